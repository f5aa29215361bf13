/*
 * Reports APK download, install and confirm events to a stat server and keeps the statistic table
 * so events that were not acknowledged can be sent again. Each send builds a JSON body, posts it
 * through NetworkUtil to the URL from buildStatUrl, and treats a non-empty response as success. A
 * download row is stored with status 0 when its report got no response and with status 1 when it
 * did; install paths set matching rows to 2. sendDownloadInstalledFeedback batches every row not
 * at 1, then on success deletes rows at 2 and moves rows at 0 to 1. The ad type for each file
 * comes from the adType table.
 */
package com.jalvatia.monitor;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatia.config.SdkConfig;
import com.jalvatia.device.ConfigStore;
import com.jalvatia.device.DeviceInfo;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.Logger;

public class FeedbackReporter {

	/**
	 * JSON keys shared by every event body; KEY_APK wraps the batched array sent by
	 * sendDownloadInstalledFeedback.
	 */
	public static final String KEY_FILE_NAME = "apkname";

	public static final String KEY_PACKAGE_NAME = "packagename";

	public static final String KEY_TIME = "time";

	public static final String KEY_TYPE = "event";

	public static final String KEY_APK = "apk";

	// upload download status
	public static final int EVENT_DOWNLOAD_FINISHED = 1;

	/**
	 * Install status 2 in the table equals this event code, which is why batched rows at status 2
	 * can be sent with their status as the event type.
	 */
	public static final int EVENT_INSTALL_FINISHED = 2;
	
	public static final int EVENT_DOWNLOAD_CONFIRM_OK = 1000;
	
	public static final int EVENT_DOWNLOAD_CONFIRM_CANCEL = 1001;

	// database record status, every download event may have several status
	// represent.
	public static final int STATUS_IDLE = 0;

	/**
	 * Status 1 marks a download whose report got a non-empty response; such rows are skipped by
	 * the batch upload.
	 */
	public static final int STATUS_UPLOAD_DOWNLOADED = 1;

	public static final int STATUS_UPLOAD_INSTALLED = 2;

	/**
	 * getAdType falls back to DOWNLOAD_BANNER_TYPE when no adType row matches a file.
	 */
	public static final int DOWNLOAD_INNER_TYPE = 0;

	public static final int DOWNLOAD_BANNER_TYPE = 1;


	public static final int DOWNLOAD_FULLAD_TYPE = 2;

	public static final int DOWNLOAD_MOREGAME_TYPE = 3;// 更多游戏广告下载

	private static final String TAG = FeedbackReporter.class.getSimpleName();

	/**
	 * 生成上报url，通用于下载，安装，点击确认下载
	 * 
	 * @return 统一的url
	 */
	private String buildStatUrl(Context context) {
		DeviceInfo device = DeviceInfo.getInstance();
		// Initialises DeviceInfo from this context when nothing has set it up yet, so the reads
		// below have an instance.
		if (null == device) {
			DeviceInfo.init(context);
			device = DeviceInfo.getInstance();
		}
		// HashMap gives no fixed iteration order, so the parameters appear in the query string in
		// no set order.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("v", "3"); // 协议版本
		params.put("uid", device.getUid()); // 设备码
		params.put("ckid", device.getChkID()); // 校验码
		params.put("dt", device.IsPad() ? "Android_Pad" : "Android");
		params.put("osv", device.getOSV()); // 操作系统版本
		params.put("os", device.getModel()); // 操作系统名称
		params.put("jb", "0");
		params.put("sr", device.getScreen());
		params.put("ori", String.valueOf(device.getOrientation()));
		params.put("gps", "0,0");
		params.put("net", device.getNetworkType());
		// 从对应的配置中取出来
		ConfigStore sdkConfig = new ConfigStore(context);
		params.put("app", sdkConfig.getStringConfig("app", ""));
		params.put("appv", sdkConfig.getStringConfig("appv", ""));
		params.put("cc", device.getCountry());
		params.put("lang", device.getLanuage());
		params.put("sdk", SdkConfig.SDK_VERSION);
		params.put("dev", "");
		params.put("puid", "");
		params.put("wmac", device.getMac());
		params.put("isp", device.getOperator());
		params.put("fshv", "10");

		// One clock reading feeds both rnd and the at code, so the two values always agree.
		final long ts = System.currentTimeMillis();
		params.put("rnd", String.valueOf(ts));
		params.put("at", DeviceUtils.getVerificationCode(params.get("app"),
				params.get("ckid"), String.valueOf(ts)));
		params.put("test", SdkConfig.IS_TEST_DATA ? "1" : "0");
	
		StringBuilder result = new StringBuilder();
		Set<String> keys = params.keySet();
		// Every pair, including the first, is prefixed with "&"; String.valueOf turns a null value
		// into the text "null" before encoding.
		for (String key : keys) {
			result.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key))));
		}
		// On Android File.separator is "/", which joins the base address to the parameter string.
		return "http://stat.sdkvendor.example/?socket/track" + File.separator
				+ result;
	}
	
	/**
	 * Returns the filename of the first statistic row for the package, or null when there is none
	 * or the cursor is null; it also cancels the notification whose id is stored in that row.
	 */
	private String getFileNameByPackage(Context context, String packageName) {
		String fileName = null;
		final DownloadDatabase db = DownloadDatabase.getInstance(context);
		final Cursor cursor = db.query(DownloadDatabase.STATISTIC_TABLE_NAME, new String[]{"*"},
				DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME + "=?", 
				new String[]{String.valueOf(packageName)}, null, null, null);
		if (null != cursor) {
			final int count = cursor.getCount();
			if (count == 0) {
				cursor.close();
			} else {
				while (cursor.moveToNext()) {
					fileName = cursor.getString(cursor
							.getColumnIndexOrThrow(DownloadDatabase.CONFIG_FIELD_FILENAME));
					try {
						final int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow
								(DownloadDatabase.CONFIG_FIELD_NOTIFICATIONID));
						final NotificationManager manager = (NotificationManager) 
								context.getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(notificationId);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					// Only the first matching row is used.
					break;
				}
				cursor.close();
			}
		}
		return fileName;
	}
	
	private void insertStatistic(Context context, File file, String packageName, int status,
			int notificationId) {
		final DownloadDatabase db = DownloadDatabase.getInstance(context);
		// A row is inserted only when no row with the same file name or package already has this
		// status, so repeated reports of one state do not add duplicates.
		final Cursor cursor = db
				.query(DownloadDatabase.STATISTIC_TABLE_NAME, new String[] {"*"},
						"(" + DownloadDatabase.CONFIG_FIELD_FILENAME + "=?"
								+ " OR "
								+ DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME + "=?"
								+ ") AND "
								+ DownloadDatabase.CONFIG_FIELD_STATUS + "=" + status,
						new String[] {String.valueOf(file.getName()), String.valueOf(packageName)},
						null, null, null);
		if (null != cursor) {
			final int count = cursor.getCount();
			if (count == 0) {
				final ContentValues values = new ContentValues();
				values.put(DownloadDatabase.CONFIG_FIELD_FILENAME, file.getName());
				values.put(DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME, packageName);
				values.put(DownloadDatabase.CONFIG_FIELD_STATUS, status);
				// An id of 0 is replaced by the hash of the APK's absolute path; any non-zero id
				// is kept.
				int notifyId = notificationId == 0 ? file.getAbsolutePath().hashCode() : notificationId;
				values.put(DownloadDatabase.CONFIG_FIELD_NOTIFICATIONID, notifyId);
				db.insert(DownloadDatabase.STATISTIC_TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}
	
	/**
	 * Sets the status on every row matching either the file name or the package, whatever its
	 * previous status was.
	 */
	private void updateStatistic(Context context, String fileName, String packageName,
			int opType) {
		final DownloadDatabase db = DownloadDatabase.getInstance(context);
		final ContentValues values = new ContentValues();
		values.put(DownloadDatabase.CONFIG_FIELD_STATUS,opType);
		db.update(DownloadDatabase.STATISTIC_TABLE_NAME, values, DownloadDatabase.CONFIG_FIELD_FILENAME + "=?"
			+ " OR " + DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME
			+ "=?", new String[]{String.valueOf(fileName), String.valueOf(packageName)});
	}
	
	/**
	 * 读取下载文件对应的广告类型
	 * @return 广告类型
	 */
	private int getAdType(Context context, String fileName) {
		int result = DOWNLOAD_BANNER_TYPE;
		final Cursor cursor = DownloadDatabase.getInstance(context).query(DownloadDatabase.ADTYPE_TABLE_NAME
				, new String[]{DownloadDatabase.CONFIG_FIELD_ID, DownloadDatabase.CONFIG_FIELD_ADTYPE}
				, DownloadDatabase.CONFIG_FIELD_FILENAME + "=?",
				new String[]{String.valueOf(fileName)}, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				while (cursor.moveToNext()) {
					result = cursor.getInt(cursor.getColumnIndex(DownloadDatabase.CONFIG_FIELD_ADTYPE));
					break;
				}
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Removes only rows that match the name or the package and also have status equal to opType.
	 */
	private void deleteStatistic(Context context, String fileName, String packageName,
			int opType) {
		final DownloadDatabase db = DownloadDatabase.getInstance(context);
		db.delete(DownloadDatabase.STATISTIC_TABLE_NAME, 
				"(" + DownloadDatabase.CONFIG_FIELD_FILENAME + "=?" + " OR " +
				DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME + "=?"
				+ ") AND " + DownloadDatabase.CONFIG_FIELD_STATUS + "=" + opType,
				new String[]{String.valueOf(fileName), String.valueOf(packageName)});
	}
	
	/**
	 * The confirm event is only sent and logged; no statistic row is written, so a failed send is
	 * not retried.
	 */
	public void sendConfirmFeedback(Context context, boolean isCancel, String fileName) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(FeedbackReporter.KEY_FILE_NAME, fileName);
			jsonObject.put(FeedbackReporter.KEY_PACKAGE_NAME, "2G/3G");
			jsonObject.put(FeedbackReporter.KEY_TIME, System.currentTimeMillis());
			jsonObject.put(FeedbackReporter.KEY_TYPE, isCancel ?
					FeedbackReporter.EVENT_DOWNLOAD_CONFIRM_CANCEL : FeedbackReporter.EVENT_DOWNLOAD_CONFIRM_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final NetworkUtil client = new NetworkUtil();
		final String rsp = client.performRequest(buildStatUrl(context), null, false, null, jsonObject.toString().getBytes());
		Logger.i(TAG, "rsp : " + rsp);
	}

	/**
	 * A failure to parse the archive leaves the package name empty. Returns false only when the
	 * JSON cannot be built; a failed send still returns true after storing the row for a later
	 * retry.
	 */
	public boolean sendDownloadFeedback(Context context, File apk, int notificationId) {
		final PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_PERMISSIONS);
		} catch (Exception e) {
			e.printStackTrace();
			packageInfo = null;
		}
		String packageName = "";
		if (null != packageInfo) {
			packageName = packageInfo.packageName;
		}
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(FeedbackReporter.KEY_FILE_NAME, apk.getName());
			jsonObject.put(FeedbackReporter.KEY_PACKAGE_NAME, packageName);
			jsonObject.put(FeedbackReporter.KEY_TIME, System.currentTimeMillis());
			jsonObject.put(FeedbackReporter.KEY_TYPE, FeedbackReporter.EVENT_DOWNLOAD_FINISHED);
			jsonObject.put("adtype", getAdType(context, apk.getName()));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		final NetworkUtil client = new NetworkUtil();
		final String rsp = client.performRequest(buildStatUrl(context), null, false, null, jsonObject.toString().getBytes());
		Logger.i(TAG, "rsp : " + rsp);
		// An empty response stores status 0, so the batch upload later sends the row again as a
		// finished download; a non-empty one stores 1.
		insertStatistic(context, apk, packageName, TextUtils.isEmpty(rsp) ? FeedbackReporter.STATUS_IDLE : FeedbackReporter.STATUS_UPLOAD_DOWNLOADED,
				notificationId);
		return true;
	}

	/**
	 * Returns false when the table is empty or no row needs sending, and true once a request has
	 * gone out, even if its response was empty.
	 */
	public boolean sendDownloadInstalledFeedback(Context context) {
		final DownloadDatabase db = DownloadDatabase.getInstance(context);
		final Cursor cursor = db.query(DownloadDatabase.STATISTIC_TABLE_NAME, new String[]{"*"}, null
				, null, null, null, null);
		if (null != cursor) {
			if (cursor.getCount() == 0) {
				cursor.close();
				return false;
			}
		} else {
			return false;
		}
		final JSONObject jsonObject = new JSONObject();
		int index = 0;
		final JSONArray array = new JSONArray();
		while (cursor.moveToNext()) {
			final int opType = cursor.getInt(cursor
					.getColumnIndexOrThrow(DownloadDatabase.CONFIG_FIELD_STATUS));
			// Downloads that were already acknowledged are left out of the batch.
			if (opType == STATUS_UPLOAD_DOWNLOADED) {
				continue;
			}
			final JSONObject tmpObject = new JSONObject();
			try {
				tmpObject.put(FeedbackReporter.KEY_FILE_NAME, cursor.getString(
						cursor.getColumnIndexOrThrow(DownloadDatabase.CONFIG_FIELD_FILENAME)));
				tmpObject.put(FeedbackReporter.KEY_PACKAGE_NAME, cursor.getString(
						cursor.getColumnIndexOrThrow(DownloadDatabase.CONFIG_FIELD_PACKAGE_NAME)));
				// Status 0 is sent as EVENT_DOWNLOAD_FINISHED (1) and status 2 is sent as is, for
				// example rows at 0 and 2 produce events 1 and 2.
				tmpObject.put(FeedbackReporter.KEY_TYPE,
						opType == FeedbackReporter.STATUS_IDLE ?
						FeedbackReporter.EVENT_DOWNLOAD_FINISHED : opType);
				tmpObject.put(FeedbackReporter.KEY_TIME, System.currentTimeMillis());
				tmpObject.put("adtype", getAdType(context, cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase
					.CONFIG_FIELD_FILENAME))));
				// index advances only after an object is built, so a row that fails leaves no gap
				// in the array.
				array.put(index++, tmpObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObject.put(FeedbackReporter.KEY_APK, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		if (array.length() == 0) {
			Logger.i(TAG, "empty json array!");
			return false;
		}
		final NetworkUtil client = new NetworkUtil();
		final String rsp = client.performRequest(buildStatUrl(context), null, false ,null, jsonObject.toString().getBytes());
		Logger.i(TAG, "rsp : " + rsp);
		// The delete runs before the update; on success a table holding rows at 0 and 2 ends with
		// the 2 removed and the 0 changed to 1.
		if (!TextUtils.isEmpty(rsp)) {
			// 删除上报过的记录
			db.delete(DownloadDatabase.STATISTIC_TABLE_NAME, DownloadDatabase.CONFIG_FIELD_STATUS
					+ "=" + STATUS_UPLOAD_INSTALLED, null);
			// 改变没有没有上报安装的记录
			final ContentValues values = new ContentValues();
			values.put(DownloadDatabase.CONFIG_FIELD_STATUS, STATUS_UPLOAD_DOWNLOADED);
			db.update(DownloadDatabase.STATISTIC_TABLE_NAME, values, DownloadDatabase.CONFIG_FIELD_STATUS
					+ "=" + STATUS_IDLE, null);
		}
		return true;
	}

	/**
	 * Marks the rows as status 2 before sending, so a failed send leaves them for the batch
	 * upload; they are deleted only on a non-empty response, which is also the return value.
	 */
	public boolean sendInstallFeedback(Context context, String packageName) {
		final String fileName = getFileNameByPackage(context, packageName);
		if (fileName == null) {
			return false;
		}
		updateStatistic(context, fileName, packageName, STATUS_UPLOAD_INSTALLED);
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(FeedbackReporter.KEY_FILE_NAME, fileName);
			jsonObject.put(FeedbackReporter.KEY_PACKAGE_NAME, packageName);
			jsonObject.put(FeedbackReporter.KEY_TIME, System.currentTimeMillis());
			jsonObject.put(FeedbackReporter.KEY_TYPE, FeedbackReporter.EVENT_INSTALL_FINISHED);
			jsonObject.put("adtype", getAdType(context, fileName));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		final NetworkUtil client = new NetworkUtil();
		final String rsp = client.performRequest(buildStatUrl(context), null, false, null, jsonObject.toString().getBytes());
		Logger.i(TAG, "rsp : " + rsp);
		if (!TextUtils.isEmpty(rsp)) {
			deleteStatistic(context, fileName, packageName, STATUS_UPLOAD_INSTALLED);
		}
		return !TextUtils.isEmpty(rsp);
	}

	/**
	 * Marks the rows installed without sending anything, leaving the report to
	 * sendDownloadInstalledFeedback.
	 */
	public boolean updateRecordAfterApkIntalled(Context context, String packageName) {
		final String fileName = getFileNameByPackage(context, packageName);
		if (fileName == null) {
			return false;
		}
		updateStatistic(context, fileName, packageName, STATUS_UPLOAD_INSTALLED);
		return true;
	}
}
