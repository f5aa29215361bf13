/*
 * Downloads one byte range (section) of a URL into a file in the download folder and records
 * progress in the subConfig table, so a later run can resume. run loads the saved state through
 * initSubConfig, then calls download in a loop with a 200 ms pause between retries, and closes the
 * file at the end. download sends a ranged GET, writes the bytes at their absolute file offset and
 * posts handler messages for start, progress and finish or failure. A static lock shared by all
 * instances makes sure only one section changes the config status of the whole download.
 */
package com.jalvatia.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.jalvatia.device.Logger;
import com.jalvatia.network.ProxyUtils;

public class ArchiveSectionDownloader implements Runnable {

	/**
	 * Shared by every instance. It guards the read-compare-write in updateConfigStatus, so two
	 * concurrent sections cannot both see the old status and both post message 0.
	 */
	private static Object downloadLock = new Object(); // 顺序下载锁

	private Context context = null;
	/**
	 * Opened in the constructor on the file named after the URL's last path segment. It stays null
	 * if that name resolves outside the download folder or cannot be opened, and run then reports
	 * failure at once.
	 */
	private RandomAccessFile outputFile;

	/**
	 * Inclusive byte bounds of this section, as in the Range header; for example, 0 and 9999 cover
	 * 10000 bytes.
	 */
	private int rangeStart;
	private int rangeEnd;
	private int sectionId;
	private String fileName;
	private String filePath;
	private String url;

	/**
	 * Bytes already stored for this section, counted from rangeStart. It is restored from the
	 * database on resume, and download computes every offset and Range from it.
	 */
	private int receivedBytes;
	private Handler handler;
	/**
	 * run increments this after each failed attempt; download stops asking for retries once it
	 * reaches 3.
	 */
	private int retryCount = 0;

	/**
	 * Holds the last status written: 1 after initSubConfig, 2 on failure and 3 when the section is
	 * complete.
	 */
	private int status = 0;

	private boolean notifyProgress = true;

	public ArchiveSectionDownloader(Context context, String url,
			int sectionRangeStart, int sectionRangeEnd, int sectionId,
			Handler handler, boolean notifyProgress) {
		this.url = url;
		this.rangeStart = sectionRangeStart;
		this.rangeEnd = sectionRangeEnd;
		this.sectionId = sectionId;
		this.handler = handler;
		this.context = context;
		try {
			this.outputFile = new RandomAccessFile(resolveInDownloadPath(
					Uri.decode(Uri.parse(url).getLastPathSegment())), "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		this.notifyProgress = notifyProgress;
		Logger.i("ArchiveSectionDownloader", "id : " + sectionId
				+ ", mRangeStart : " + rangeStart + ", mRangeEnd : "
				+ rangeEnd);
	}

	/**
	 * Both paths are made canonical, which resolves '..' segments and symbolic links before the
	 * prefix test, so a name such as '../x' lands outside the base and is rejected. IOExceptions
	 * from this step are rethrown as FileNotFoundException, so the constructor's single catch
	 * handles every case.
	 */
	private static File resolveInDownloadPath(String name) throws FileNotFoundException {
		String base = ArchiveMonitorUtil.getDownloadPath();
		File file = new File(base + File.separator + name);
		String basePath;
		String targetPath;
		try {
			basePath = new File(base + File.separator).getCanonicalPath();
			targetPath = file.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		// Appending the separator stops a sibling folder whose name merely starts with the base
		// name from passing; for example, base 'dl' does not match 'dl2/x'.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new FileNotFoundException("file is outside the download folder: " + name);
		}
		return file;
	}

	/**
	 * 初始化下载配置
	 */
	private void initSubConfig() {
		status = 1;
		// Looks up the row for this url and sid. If one exists it supplies receivedBytes, so the
		// download resumes. Otherwise a new row is inserted with the range and status 1, and
		// counting starts from 0.
		Cursor c = DownloadDatabase.getInstance(context).query("subConfig",
				new String[] { "*" }, "url=? AND sid=" + sectionId, new String[] { url }, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToNext();
				filePath = c.getString(c.getColumnIndex("filepath"));
				fileName = c.getString(c.getColumnIndex("filename"));
				receivedBytes = c.getInt(c.getColumnIndex("downloaded"));
				
				try {
				  	// An empty output file means the earlier bytes are gone, so the saved count is
				  	// dropped and the section starts again at rangeStart.
				  	if (outputFile.length() == 0) {
						// 当下载监测文件被删除时
						this.receivedBytes = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				

			} else {
				filePath = ArchiveMonitorUtil.getDownloadPath();
				// The recorded name is hidden and per section: 'a.apk' with section 2 gives
				// '.a.apk_2.tmp' and the target '.a.apk_2'. The bytes themselves go to outputFile.
				fileName = "."
						+ Uri.decode(Uri.parse(url).getLastPathSegment() + "_" + sectionId + ".tmp");
				
				ContentValues cv = new ContentValues();
				cv.put("filename", fileName);
				cv.put("filepath", filePath);
				cv.put("url", url);
				cv.put("start", rangeStart);
				cv.put("end", rangeEnd);
				cv.put("status", 1);
				cv.put("lastnettype", NetworkUtil.isWifiNetwork(context) ? 1 : 0);
				cv.put("sid", sectionId);
				cv.put("target", fileName.replace(".tmp", ""));

				DownloadDatabase.getInstance(context).insert("subConfig", null, cv);

			}
			c.close();
		}
	}

	/**
	 * 更新下载状态
	 * 
	 * @param status
	 * @param downLoadedSize
	 */
	private void updateStatus(int status, int downLoadedSize) {
		// Writes the status and byte count to this section's row, matched on sid and url, and
		// keeps the in-memory status in step.
		this.status = status;
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		cv.put("downloaded", downLoadedSize);
		DownloadDatabase.getInstance(context).update("subConfig", cv,
				"sid=" + sectionId + " AND url=?", new String[] { url });
	}

	/**
	 * 发送消息到监听queue中
	 * 
	 * @param messageId
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	private void sendMessage(int messageId, int arg1, int arg2, Object obj) {
		// Message.obtain takes a pooled message bound to handler. Depending on messageId, arg1,
		// arg2 and obj carry the section id, a status or byte count, and the URL.
		Message msg = Message.obtain(handler, messageId);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private void setRequestHeaders(HttpGet getClient, int startPoint,
			int endPoint) {
		getClient
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		getClient.setHeader("User-Agent", "SDK3.1.0");
		getClient.setHeader("Content-Type", "text/html; charset=utf-8");
		// The range end is inclusive, so 'bytes=1300-1999' asks for 700 bytes.
		getClient.setHeader("Range", "bytes=" + startPoint + "-"
				+ endPoint);
	}

	/**
	 * 更新config的下载状态，有一个Section下载，整个状态全部为Downloading
	 * 
	 * @param status
	 * @return
	 */
	private boolean updateConfigStatus(int status) {
		// Returns true only when a config row for the URL exists and its status differs; the row
		// is overwritten first. A missing row or an equal status changes nothing.
		boolean isStatusChanged = false;
		Cursor cursor = DownloadDatabase.getInstance(context).query("config",
				new String[] { "_id", "status" },
				"url=?", new String[] { url }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()
					&& cursor.getInt(cursor.getColumnIndex("status")) != status) {
				ContentValues cv = new ContentValues();
				cv.put("status", status);
				DownloadDatabase.getInstance(context).update("config", cv,
						"url=?", new String[] { url });
				isStatusChanged = true;
			}
			cursor.close();
		}
		return isStatusChanged;
	}

	/**
	 * 处理下载错误
	 */
	private void reportFailure() {
		// Stores status 2 together with the bytes received so far, which initSubConfig reads back
		// on the next run, and posts message 5 with the section id and 2.
		updateStatus(2, receivedBytes);
		sendMessage(5, sectionId,
				2, url);
	}

	/**
	 * 
	 * 执行下载动作
	 * 
	 * @return
	 */
	public boolean download() {
		// A new client is made for each attempt, with a 30 s read timeout, a 10 s connect timeout
		// and proxy settings taken from the context.
		DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
		mDefaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, 30000);
		mDefaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				10000);
		ProxyUtils.setProxy(context, mDefaultHttpClient);

		boolean retry = false;
		HttpGet getRequest = new HttpGet(url);

		// When the resume point is past the inclusive end, nothing is left to fetch. For example,
		// start 1000, end 1999 and 1000 bytes received give 2000 > 1999, so completion is reported
		// without any request.
		if (rangeStart + receivedBytes > rangeEnd) {// 已经下载完成
			updateStatus(3, receivedBytes);
			sendMessage(5, sectionId,
					3, url);
		} else {
			setRequestHeaders(getRequest, rangeStart + receivedBytes, rangeEnd);
			// Under the shared lock, the first section that moves the config status to 1 posts
			// message 0. Later sections find it already at 1 and post nothing.
			if (notifyProgress) {
				synchronized (downloadLock) {
					if (updateConfigStatus(1)) {
						Logger.i("ArchiveSectionDownloader",
								"show start downloading : " + sectionId);
						sendMessage(0, 0, 0, null);
					}
				}
			}

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				HttpResponse response = mDefaultHttpClient.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				Logger.i("ArchiveSectionDownloader", "sectionId : " + sectionId
						+ ", statusCode:" + statusCode);

				if (statusCode == 200
						|| statusCode == 206) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// The read buffer is 32 KiB on Wi-Fi and 4 KiB otherwise.
						int dataBlockSize = NetworkUtil
								.isWifiNetwork(context) ? 32768
								: 4096;
						bis = new BufferedInputStream(entity.getContent());
						byte buf[] = new byte[dataBlockSize];

						// subBase is one 25th of the bytes still to fetch; 10000 remaining gives
						// 400. With fewer than 25 bytes remaining it is 0, and every read then
						// posts progress.
						int subBase = (rangeEnd - rangeStart + 1 - receivedBytes)
								/ 25;
						int count = 0;
						int temp = 0;
						int step = 0;

						Logger.i("ArchiveSectionDownloader", "subBase : "
								+ subBase + ", mReceived : " + receivedBytes
								+ ", mRangeEnd : " + rangeEnd);

						// Writes go to the absolute file offset of the resume point, so each
						// section fills its own region of the file.
						outputFile.seek(rangeStart + receivedBytes);
						// 服务器忽略Range时返回整个文件(200)，跳到本段的起点
						long skip = statusCode == 200 ? rangeStart + receivedBytes : 0;
						while (skip > 0) {
							long skipped = bis.skip(skip);
							if (skipped <= 0) {
								break;
							}
							skip -= skipped;
						}
						if (bis != null && buf != null) {
							Logger.i("ArchiveSectionDownloader",
									"start receiving data : " + sectionId);
							while (true) {
								// 只读到本段的结尾
								int left = rangeEnd + 1 - rangeStart - receivedBytes;
								count = left > 0 ? bis.read(buf, 0, Math.min(buf.length, left)) : -1;
								if (count == -1) {
									Logger.i("ArchiveSectionDownloader",
											"end receiving data : " + sectionId);
									updateStatus(3,
											receivedBytes);
									sendMessage(
											5,
											sectionId,
											3, url);
									break;
								}
								outputFile.write(buf, 0, count);
								temp = temp + count;
								receivedBytes += count;

								// progress thresholds are subBase, 3 * subBase, 5 * subBase, ...
								if (temp >= (step + 1) * subBase) {
									step += 2;
									Logger.i("ArchiveSectionDownloader",
											"mReceived : " + receivedBytes
													+ ", mSectionId : "
													+ sectionId);
									sendMessage(2,
											sectionId, receivedBytes, url);
								}
							}
						}
						entity.consumeContent();
					} else {
						Logger.w("ArchiveSectionDownloader", "response entity is null, stop download");
					}
				} else {
					// 错误状态码按下载失败处理：重试，之后上报失败
					throw new IOException("statusCode : " + statusCode);
				}

			} catch (Exception e) {
				e.printStackTrace();
				retry = true;

				// Each failure asks run for another attempt until retryCount reaches 3. Because
				// run counts up from 0, that allows four attempts before reportFailure records
				// status 2.
				if (retryCount >= 3) {
					retry = false;
					reportFailure();
				}

				Logger.i("ArchiveSectionDownloader", "Exception sectionId : "
						+ sectionId + ", retryCount : " + retryCount
						+ ", mReceived : " + receivedBytes);
			} finally {
				// Shutting down the connection manager here releases the connection even when an
				// exception was thrown.
				if (mDefaultHttpClient != null) {
					mDefaultHttpClient.clearRequestInterceptors();
					mDefaultHttpClient.getConnectionManager().shutdown();
				}
				Logger.i("ArchiveSectionDownloader", "finally --- download()  mSectionId : " + sectionId);
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// true asks run to try again. false means the section finished or failed, or that a null
		// entity ended it without any status change.
		return retry;
	}

	public int getDownloadStatus() {
		return status;
	}

	public int getSize() {
		return receivedBytes;
	}

	@Override
	public void run() {
		boolean isRet = true;
		// Resume state must be loaded before the first attempt because download works from
		// receivedBytes; the file is closed only after the last attempt.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (outputFile == null) { // 文件无法打开
			reportFailure();
			return;
		}
		initSubConfig();

		while (isRet) {
			isRet = download();
			if (isRet) {
				retryCount += 1;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			outputFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
