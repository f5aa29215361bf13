package com.norvatia.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RDContext {
	//把assets里的文件复制到destPath
	public static void copyAssets(Context context, String asset, String destPath)
	{
		try {
			InputStream input = context.getAssets().open(asset);
			write(input, new File(destPath));
			input.close();
		} catch (IOException e) {
			Log.d("test", "copy " + asset + " failed: " + e);
		}
	}

	//解压到zip文件所在的目录，没有解出文件算失败
	public static boolean extractFolder(String zipPath)
	{
		File folder = new File(zipPath).getParentFile();
		try {
			ZipInputStream input = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			boolean extracted = false;
			while ((entry = input.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				write(input, file);
				extracted = true;
			}
			input.close();
			return extracted;
		} catch (IOException e) {
			Log.d("test", "extract " + zipPath + " failed: " + e);
			return false;
		}
	}

	private static void write(InputStream input, File file) throws IOException
	{
		OutputStream output = new FileOutputStream(file);
		byte data[] = new byte[4096];
		for (int count; (count = input.read(data)) != -1;) output.write(data, 0, count);
		output.close();
	}
}
