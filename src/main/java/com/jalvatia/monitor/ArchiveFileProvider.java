package com.jalvatia.monitor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded APKs to the package installer as content:// URIs (API 24 refuses file:// ones).
 */
public class ArchiveFileProvider extends ContentProvider {
	static final String APK_TYPE = "application/vnd.android.package-archive";

	static Uri uriFor(Context context, File apk) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".jalvatia.apk")
				.appendPath(apk.getName()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (ArchiveMonitorUtil.getDownloadPath() == null) {
			ArchiveMonitorUtil.initDownloadPath(getContext());
		}
		String name = uri.getLastPathSegment();
		if (name == null || name.contains(File.separator) || name.startsWith(".")) {
			throw new FileNotFoundException(String.valueOf(uri));
		}
		return ParcelFileDescriptor.open(new File(ArchiveMonitorUtil.getDownloadPath(), name),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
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
