package com.nd.dianjin.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载引擎的任务记录：每个下载地址一行（名称、状态、进度）
 */
public class DownloadDatabase {

    public static class DownloadRecord {
        public String url;
        public String name;
    }

    private static final String TABLE = "download_task";

    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "dianjin_download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE
                            + " (url TEXT PRIMARY KEY, name TEXT, state TEXT, progress TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static String getSavePath(Context context) {
        return AppConfig.getInstance().getDownloadPath(context);
    }

    public static void saveDownloading(Context context, String url, String name) {
        save(context, url, name, "downloading", null);
    }

    public static void saveWaiting(Context context, String url, String name) {
        save(context, url, name, "waiting", null);
    }

    public static void savePaused(Context context, String url, String progress) {
        save(context, url, null, "pause", progress);
    }

    private static synchronized void save(Context context, String url, String name, String state, String progress) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        if (name != null) {
            values.put("name", name);
        }
        if (progress != null) {
            values.put("progress", progress);
        }
        SQLiteDatabase db = db(context);
        if (db.update(TABLE, values, "url = ?", new String[]{url}) == 0) {
            values.put("url", url);
            db.insert(TABLE, null, values);
        }
    }

    public static synchronized void deleteRecord(Context context, String url) {
        db(context).delete(TABLE, "url = ?", new String[]{url});
    }

    public static synchronized List<DownloadRecord> loadRecords(Context context) {
        List<DownloadRecord> records = new ArrayList<DownloadRecord>();
        Cursor cursor = db(context).query(TABLE, new String[]{"url", "name"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.url = cursor.getString(0);
                record.name = cursor.getString(1);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * "pause"、"waiting" 或 "downloading"；没有记录时为 null
     */
    public static String getState(Context context, String url) {
        return getColumn(context, url, "state");
    }

    /**
     * 暂停时的进度(0..100)，可能为空
     */
    public static String getProgress(Context context, String url) {
        return getColumn(context, url, "progress");
    }

    private static synchronized String getColumn(Context context, String url, String column) {
        Cursor cursor = db(context).query(TABLE, new String[]{column}, "url = ?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static synchronized void close(Context context) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
