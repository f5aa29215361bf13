/*
 * Builds file paths under the app's external files directory. If that directory is unavailable, it
 * shows a toast and falls back to internal storage. It also extracts file names from URL-like
 * strings.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class BBXUtils {
	public static String getDocFilePath(Context context,String filename) {
		File sddir = context.getExternalFilesDir("");
		if (sddir == null) {
			Toast.makeText(context, "请插入SD卡。", Toast.LENGTH_LONG).show();
			sddir = context.getFilesDir();
		}
		return sddir.getAbsolutePath() + "/" + filename;
	}
	
	/**
	 * Same logic and result as getDocFilePath.
	 */
	public static String getDownloadFilePath(Context context,String filename) {
		File sddir = context.getExternalFilesDir("");
		if (sddir == null) {
			Toast.makeText(context, "请插入SD卡。", Toast.LENGTH_LONG).show();
			sddir = context.getFilesDir();
		}
		return sddir.getAbsolutePath() + "/" + filename;
	}
	
	/**
	 * The leading "/" guarantees lastIndexOf finds a slash. So "a/b/c.mp4" gives "c.mp4", "c.mp4"
	 * also gives "c.mp4", and a trailing slash gives "".
	 */
	public static String getFileName(String url) {
		url = "/"+url;
		int pos = url.lastIndexOf('/');
		return url.substring(pos+1, url.length());
	}

	/**
	 * Cuts at the last dot, so "x.tar.gz" gives "x.tar". A name with no dot is returned unchanged.
	 */
	public static String getFileNameWithoutExtension(String url) {
		String filename = getFileName(url);
		int pos = filename.lastIndexOf('.');
		if (pos >= 0) filename = filename.substring(0, pos);
		return filename;
	}
}
