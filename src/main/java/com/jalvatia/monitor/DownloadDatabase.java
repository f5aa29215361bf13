/*
 * Keeps one process-wide SQLite helper over the dlconfig database and offers thin insert, update,
 * delete and query wrappers that each open the writable database when called. onCreate builds four
 * tables (config, statistic, subConfig, adType) that reuse the same _id, filename and status
 * column names. onUpgrade drops all four tables and rebuilds them, so any version bump discards
 * every stored row. The no-argument query turns config rows, ordered by _id, into a DownloadInfo
 * array, while other code in the package passes the statistic and adType table names to the
 * generic query, insert, update and delete.
 */
package com.jalvatia.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatia.device.Logger;

public class DownloadDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dlconfig.db";
	/**
	 * Raising this number triggers onUpgrade on existing installs, which wipes every table rather
	 * than migrating rows.
	 */
	private static final int DATABASE_VERSION = 4;
	public static final String CONFIG_TABLE_NAME = "config";
	
	/**
	 * Column names are shared between tables, so renaming one constant changes every CREATE
	 * statement and every query that uses it.
	 */
	public static final String CONFIG_FIELD_FILENAME = "filename";
	
	public static final String CONFIG_FIELD_FILEPATH = "filepath";
	
	public static final String CONFIG_FIELD_URL = "url";
	
	public static final String CONFIG_FIELD_SECTION_START = "start";
	
	public static final String CONFIG_FIELD_SECTION_END = "end";
	
	public static final String CONFIG_FIELD_TARGET_FILENAME = "target";
	
	public static final String CONFIG_FIELD_SECTIONID = "sid";
	
	/**
	 * Only the subConfig table declares this column, together with sid, start, end and target.
	 */
	public static final String CONFIG_FIELD_DOWNLOAD_SIZE = "downloaded";
	
	public static final String CONFIG_FIELD_TOTALSIZE = "totalsize";
	
	public static final String CONFIG_FIELD_STATUS = "status";
	
	public static final String CONFIG_FIELD_LAST_NETTYPE = "lastnettype";
	
	public static final String CONFIG_FIELD_ID = "_id";
	
	public static final String CONFIG_FIELD_MULTITHREAD = "multithread";
	
	public static final String CONFIG_FIELD_PACKAGE_NAME = "packagename";
	
	/**
	 * Stored per statistic row; FeedbackReporter later cancels the notification with this id when
	 * it looks up the row by package.
	 */
	public static final String CONFIG_FIELD_NOTIFICATIONID = "notificationId";
	
	public static final String ADTYPE_TABLE_NAME = "adType";
	
	public static final String CONFIG_FIELD_ADTYPE = "adtype";
	
	public static final String STATISTIC_TABLE_NAME = "statistic";
	
	public static final String SUBCONFIG_TABLE_NAME = "subConfig";
	
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static DownloadDatabase instance = null;
	
	private DownloadDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the Context from the first call reaches SQLiteOpenHelper; contexts passed on later
	 * calls are ignored.
	 */
	public static DownloadDatabase getInstance(Context context) {
		if (null == instance) {
			instance = new DownloadDatabase(context);
		}
		return instance;
	}
	
	/**
	 * Returns the number of rows removed; a null whereClause removes every row in the table.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(table, nullColumnHack, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.i("ArchiveDownloadDatabase", "onCreate");
		// create a table to store download info.
		final String createConfigTable = "CREATE TABLE " + CONFIG_TABLE_NAME + " (" + 
				CONFIG_FIELD_ID + " INTEGER PRIMARY KEY," +
				CONFIG_FIELD_FILENAME + " TEXT," +
				CONFIG_FIELD_FILEPATH + " TEXT," +
				CONFIG_FIELD_URL + " TEXT," +
				CONFIG_FIELD_TOTALSIZE + " INTEGER," +
				CONFIG_FIELD_STATUS + " INTEGER," +
				CONFIG_FIELD_LAST_NETTYPE + " INTEGER);";
		db.execSQL(createConfigTable);
		// Holds one row per reported APK event; FeedbackReporter moves the status column through
		// 0, 1 and 2 and deletes rows once they are reported.
		final String createStatisticTable = "CREATE TABLE " + STATISTIC_TABLE_NAME + " (" +
				CONFIG_FIELD_ID + " INTEGER PRIMARY KEY," +
				CONFIG_FIELD_FILENAME + " TEXT," +
				CONFIG_FIELD_PACKAGE_NAME + " TEXT," +
				CONFIG_FIELD_STATUS + " INTEGER," +
				CONFIG_FIELD_NOTIFICATIONID + " INTEGER);";
		db.execSQL(createStatisticTable);
		final String createSubConfigTable = "CREATE TABLE " + SUBCONFIG_TABLE_NAME + " (" +
				CONFIG_FIELD_ID + " INTEGER PRIMARY KEY," +
				CONFIG_FIELD_FILENAME + " TEXT," +
				CONFIG_FIELD_FILEPATH + " TEXT," +
				CONFIG_FIELD_URL + " TEXT," +
				CONFIG_FIELD_TARGET_FILENAME + " TEXT," +
				CONFIG_FIELD_SECTIONID + " INTEGER," +
				CONFIG_FIELD_SECTION_START + " INTEGER," +
				CONFIG_FIELD_SECTION_END + " INTEGER," +
				CONFIG_FIELD_DOWNLOAD_SIZE + " INTEGER," +
				CONFIG_FIELD_STATUS + " INTEGER," +
				CONFIG_FIELD_LAST_NETTYPE + " INTEGER);";
		db.execSQL(createSubConfigTable);
		// Maps a downloaded file name to an ad type integer that FeedbackReporter reads back when
		// it builds event bodies.
		final String createAdTypeTable = "CREATE TABLE " + ADTYPE_TABLE_NAME + " (" +
				CONFIG_FIELD_ID + " INTEGER PRIMARY KEY," +
				CONFIG_FIELD_FILENAME + " TEXT," +
				CONFIG_FIELD_ADTYPE + " INTEGER);";
		db.execSQL(createAdTypeTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i("ArchiveDownloadDatabase", "onUpgrade");
		// IF EXISTS lets the upgrade succeed even when an older schema lacks one of the tables;
		// onCreate then rebuilds the full current schema.
		final String dropConfigTable = "DROP TABLE IF EXISTS " + CONFIG_TABLE_NAME;
		db.execSQL(dropConfigTable);
		final String dropStatisticTable = "DROP TABLE IF EXISTS " + STATISTIC_TABLE_NAME;
		db.execSQL(dropStatisticTable);
		final String dropSubConfigTable = "DROP TABLE IF EXISTS " + SUBCONFIG_TABLE_NAME;
		db.execSQL(dropSubConfigTable);
		final String dropAdTypeTable = "DROP TABLE IF EXISTS " + ADTYPE_TABLE_NAME;
		db.execSQL(dropAdTypeTable);
		onCreate(db);
	}
	
	/**
	 * Opens the writable database even for reads; the caller owns the returned cursor and has to
	 * close it.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy
			, String having, String orderBy) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Returns null when the config table is empty, and also when the query throws SQLException
	 * before the array is built; otherwise the array length equals the cursor count.
	 */
	public DownloadInfo[] query() {
		DownloadInfo[] result = null;
		final SQLiteDatabase db = getWritableDatabase();
		Cursor cursor;
		try {
			cursor = db.query(CONFIG_TABLE_NAME, new String[] { "*" }, null, null,
					null, null, CONFIG_FIELD_ID + " ASC");
			if (null == cursor) {
				return null;
			}
			final int count = cursor.getCount();
			// An empty table yields null, not a zero-length array, so callers must check for null.
			if (count == 0) {
				cursor.close();
				return null;
			}
			result = new DownloadInfo[count];
			int i = 0;
			while (cursor.moveToNext()) {
				result[i] = new DownloadInfo();
				result[i].setFilename(cursor.getString(cursor
						.getColumnIndexOrThrow(CONFIG_FIELD_FILENAME)));
				result[i].setFilePath(cursor
						.getString(cursor.getColumnIndexOrThrow(CONFIG_FIELD_FILEPATH)));
				result[i].setDownloadUrl(cursor
						.getString(cursor.getColumnIndexOrThrow(CONFIG_FIELD_URL)));
				// Read with getInt to match the int fileSize field in DownloadInfo.
				result[i].setFileSize(cursor.getInt(cursor
						.getColumnIndexOrThrow(CONFIG_FIELD_TOTALSIZE)));
				result[i].setDownloadStatus(cursor.getInt((cursor
						.getColumnIndexOrThrow(CONFIG_FIELD_STATUS))));
				result[i].setLastNetType(cursor.getInt(cursor
						.getColumnIndexOrThrow(CONFIG_FIELD_LAST_NETTYPE)));
				i++;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the number of rows changed; a null whereClause updates every row.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs);
	}
}
