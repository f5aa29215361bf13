package com.mirerio.mix;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载广告的 APK 到 MIX 下载目录,完成后询问是否安装
 */
final class ApkDownloadTask extends AsyncTask<String, Integer, File> {
  private final Context context;

  ApkDownloadTask(Context context) {
    this.context = context;
  }

  @Override
  protected File doInBackground(String... urls) {
    String dir = AdCache.getDownloadDir();
    if (dir == null) {
      dir = context.getFilesDir().getPath();
    }
    String name = urls[0].replaceFirst("[?#].*$", "");
    name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
    File file = new File(dir, name.length() == 0 || name.startsWith(".") ? "mix_download.apk" : name);
    try {
      InputStream in = new URL(urls[0]).openStream();
      try {
        OutputStream out = new FileOutputStream(file);
        try {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
      return file;
    } catch (Exception e) {
      MixLog.warn("Download apk error." + e.toString());
      file.delete();
      return null;
    }
  }

  @Override
  protected void onPostExecute(File file) {
    if (file == null) {
      Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
    } else if (MIXViewActivity.instance != null) {
      new AlertDialog.Builder(MIXViewActivity.instance)
          .setMessage("下载完成,是否安装 " + file.getName() + "?")
          .setPositiveButton("安装", new InstallDialogClickListener(MIXViewActivity.instance, file.getName(), file))
          .setNegativeButton("取消", null)
          .show();
    }
  }
}
