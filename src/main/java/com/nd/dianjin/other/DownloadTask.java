package com.nd.dianjin.other;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 一个 APK 下载任务：HTTP GET，已有部分文件时用 Range 续传
 */
public class DownloadTask extends BackgroundTask {

    private static final int STOPPED = -1;

    private final Context context;
    private final URL url;
    private final String name;
    private final File file;
    private final DownloadTaskListener listener;
    private volatile float progress;
    private volatile long fileSize;
    private volatile boolean waiting;
    private volatile boolean stopped;

    public DownloadTask(Context context, String url, String dir, String fileName, DownloadTaskListener listener)
            throws MalformedURLException {
        this.context = context;
        this.url = new URL(url);
        this.name = fileName;
        String apkName = StorageUtils.getApkFileName(url);
        if (apkName == null) {
            throw new MalformedURLException("not an apk: " + url);
        }
        this.file = new File(dir, apkName);
        this.listener = listener;
    }

    public String getUrl() {
        return url.toString();
    }

    public String getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void start(String name, boolean force, Object... params) {
        stopped = false;
        submitTask(name, force, params);
    }

    public void stop() {
        stopped = true;
    }

    public static String getErrorMessage(Context context, int code) {
        return code == 1 ? "存储空间不足" : "下载失败";
    }

    @Override
    public Object doInBackground(Object... params) {
        // one transfer per file at a time: a resumed task waits for the stopped one to let go
        synchronized (getFilePath().intern()) {
            try {
                return download();
            } catch (Exception e) {
                Logger.warn("DownloadTask", getUrl() + ": " + e);
                return stopped ? STOPPED : 2;
            }
        }
    }

    private int download() throws Exception {
        if (stopped) {
            return STOPPED;
        }
        file.getParentFile().mkdirs();
        long have = file.isFile() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int status = connection.getResponseCode();
        if (status == 416) {
            connection.disconnect();
            fileSize = have;
            return 4;
        }
        if (status == HttpURLConnection.HTTP_OK) {
            have = 0;
        } else if (status != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            return 2;
        }
        long length = connection.getContentLength();
        fileSize = length < 0 ? -1 : have + length;
        if (length > 0 && file.getParentFile().getUsableSpace() < length) {
            connection.disconnect();
            return 1;
        }
        publishProgress();
        InputStream in = connection.getInputStream();
        FileOutputStream out = new FileOutputStream(file, have > 0);
        try {
            byte[] buffer = new byte[8192];
            long lastPublish = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (stopped) {
                    return STOPPED;
                }
                out.write(buffer, 0, n);
                have += n;
                if (fileSize > 0) {
                    progress = have * 100f / fileSize;
                }
                if (System.currentTimeMillis() - lastPublish > 200) {
                    lastPublish = System.currentTimeMillis();
                    publishProgress(Boolean.TRUE);
                }
            }
        } finally {
            FileUtils.close(out);
            FileUtils.close(in);
            connection.disconnect();
        }
        if (fileSize > 0 && have < fileSize) {
            return 2;
        }
        fileSize = have;
        progress = 100;
        return 0;
    }

    @Override
    public void onProgress(Object[] params) {
        if (stopped) {
            return;
        }
        if (params.length == 0) {
            listener.onTransferStarted(this);
        }
        listener.onTaskProgress(this);
    }

    @Override
    public void onResult(Object result, String name) {
        if (stopped || !(result instanceof Integer) || (Integer) result == STOPPED) {
            return;
        }
        listener.onTaskResult(this, (Integer) result);
    }
}
