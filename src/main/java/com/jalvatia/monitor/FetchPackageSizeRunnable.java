/*
 * Finds the total size behind a URL with a GET for 'bytes=0-', stores it in the config table and
 * posts it to the handler as message 4, with the size in arg1 and the URL in obj. A size of 0 is
 * posted when no size was found or the attempts ran out. run repeats fetchPackageSize while it
 * asks for a retry, and counts the attempts in retryCount.
 */
package com.jalvatia.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.jalvatia.device.Logger;
import com.jalvatia.network.ProxyUtils;

public class FetchPackageSizeRunnable implements Runnable {

	private Context context;

	private String url;
	private Handler handler;
	private int retryCount = 0;

	public FetchPackageSizeRunnable(Context context, String url,
			Handler callBackHandler) {
		this.context = context;
		this.url = url;
		this.handler = callBackHandler;
	}

	/**
	 * 
	 * send the fetched total size to the handler
	 * 
	 * @param size
	 */
	private void sendTotalSize(int size) {
		Message msg = Message.obtain(handler, 4);
		msg.arg1 = size;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	private void saveTotalSize(String url, int totalSize) {
		// Updates totalsize on the existing config row for the URL. Otherwise it inserts a row
		// with status 0, the current network type (1 for Wi-Fi), the download folder and the
		// decoded last path segment as the file name.
		ContentValues cv;
		Cursor cursor = DownloadDatabase.getInstance(context).query("config",
				new String[] { "*" }, "url=?",
				new String[] { url }, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cv = new ContentValues();
				cv.put("totalsize", totalSize);
				DownloadDatabase.getInstance(context).update("config", cv,
						"url=?", new String[] { url });
				cursor.close();
				return;
			} else {
				cursor.close();
			}
		}

		cv = new ContentValues();
		cv.put("url", url);
		cv.put("totalsize", totalSize);
		cv.put("status", 0);
		cv.put("lastnettype", NetworkUtil.isWifiNetwork(context) ? 1
				: 0);
		cv.put("filepath", ArchiveMonitorUtil.getDownloadPath());
		cv.put("filename",
				Uri.decode(Uri.parse(url).getLastPathSegment()));
		DownloadDatabase.getInstance(context).insert("config", null, cv);
	}

	/**
	 * 
	 * fetch package size
	 * 
	 * @return the ret
	 */
	private boolean fetchPackageSize() {
		boolean ret = false;
		boolean sent = false;

		DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
		mDefaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, 5000);
		mDefaultHttpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT,
				5000);
		ProxyUtils.setProxy(context, mDefaultHttpClient);
		HttpGet getRequest = new HttpGet(url);

		getRequest.setHeader("User-Agent", "SDK3.1.0");
		// An open-ended range lets a server that supports ranges answer 206 with a Content-Range
		// header. That header supplies the total when the parsed Content-Length is 0.
		getRequest.setHeader("Range", "bytes=0-");

		try {
			HttpResponse response = mDefaultHttpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i("FetchPackageSizeRunnable", "statusCode : " + statusCode);

			if (statusCode == 200 || statusCode == 206) {
				if (response.getEntity() == null) {
					Logger.w("FetchPackageSizeRunnable",
							"response entity is null...");
				}

				// Content-Length is tried first and Content-Range only when that gives 0; both
				// values are cast to int.
				int totalSize = (int) NetworkUtil.parseContentLength(response);
				if (totalSize == 0) { // 206
					totalSize = (int) NetworkUtil.parseContentRange(response);
				}

				if (totalSize == 0) {
					Logger.w("FetchPackageSizeRunnable", "totalSize is 0");
				} else {
					Logger.i("FetchPackageSizeRunnable", "totalSize is "
							+ totalSize);

					// cache package size in database
					saveTotalSize(url, totalSize);
					sendTotalSize(totalSize);
					sent = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions ask for a retry until retryCount reaches 3, so up to four attempts run.
			ret = true;

			if (retryCount >= 3) {
				ret = false;
			}

		} finally {

			// Posts 0 whenever no size was sent and no retry is pending: a status other than 200
			// or 206, a size of 0, or a last attempt that failed.
			if (!sent && !ret) {
				sendTotalSize(0);
			}

			// release client resources
			if (mDefaultHttpClient != null) {
				mDefaultHttpClient.getConnectionManager().shutdown();
			}
		}

		return ret;
	}

	@Override
	public void run() {
		// retryCount goes up before each repeat, and fetchPackageSize reads it to decide when to
		// stop retrying.
		boolean ret = fetchPackageSize();
		while (ret) {
			retryCount += 1;
			ret = fetchPackageSize();
		}
	}

}
