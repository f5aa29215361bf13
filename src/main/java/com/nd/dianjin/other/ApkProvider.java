package com.nd.dianjin.other;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载目录中的 APK 以 content:// 地址交给系统安装器（Android 7 起不能用 file:// 地址）
 */
public class ApkProvider extends ContentProvider {

    public static Uri getUri(Context context, File file) {
        return Uri.parse("content://" + context.getPackageName() + ".dianjin.apk/" + Uri.encode(file.getName()));
    }

    private File getFile(Uri uri) {
        return new File(AppConfig.getInstance().getDownloadPath(getContext()), new File(uri.getLastPathSegment()).getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
