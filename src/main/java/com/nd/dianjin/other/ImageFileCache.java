/*
 * Caches bitmaps as PNG files in a dianjin/imgCache folder, on external storage when it is mounted
 * and otherwise under the app's cache directory. Each file is named after the last path segment of
 * its URL plus ".macache". Reads decode the file and delete any that fail to decode. Writes are
 * skipped when external storage is mounted with 10 MB or less free. The constructor trims the
 * oldest files by modification time when the cache grows past 10 MB or free space runs low.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存
 *
 */
public class ImageFileCache {
    /**
     * Bytes per megabyte, used by the size limits and by getAvailableSizeMb.
     */
    private int megabyte = 1024 * 1024;

    private Context context;

    /**
     * 构造函数
     */
    public ImageFileCache(Context context) {
        this.context = context;
        // 清理文件缓存 ,大于10兆的情况下 清理
        trimCache(getCacheDirectory());
    }

    /**
     * 从文件缓存中获取bitmap
     *
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url) {
        String dir = getCacheDirectory();
        String cacheFile = dir + "/" + toCacheFileName(url);
        File newFile = new File(cacheFile);
        Bitmap bitmap = null;
        if (newFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cacheFile);
            // A file that cannot be decoded is deleted, so a later putBitmap can write it again.
            if (null == bitmap) {
                newFile.delete();
            } else {
                FileUtils.touch(cacheFile);
            }
        }
        return bitmap;
    }

    /**
     * 将bitmap放入文件缓存
     *
     * @param bitmap
     * @param url
     */
    public void putBitmap(Bitmap bitmap, String url) {
        if (bitmap != null) {
            if (isSdCardMounted()) {
                // More than 10 MB must be free, so exactly 10 MB free skips saving; without
                // external storage the app cache is written with no space check.
                if (10 < getAvailableSizeMb()) {
                    saveBitmap(bitmap, url);
                }
            } else {
                saveBitmap(bitmap, url);
            }
        }
    }

    /**
     * 将bitmap存入文件缓存
     *
     * @param bitmap
     * @param url
     */
    private void saveBitmap(Bitmap bitmap, String url) {
        String fileName = toCacheFileName(url);
        String dir = getCacheDirectory();
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String cacheFile = dir + "/" + fileName;
        File newFile = new File(cacheFile);
        Logger.debug("file1", "file path" + newFile.getAbsolutePath());
        try {
            // FileOutputStream truncates an existing file, so a second save replaces the earlier
            // image.
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            OutputStream outStream = new FileOutputStream(newFile);
            // PNG is lossless, so the quality argument of 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Logger.warn("ImageFileCache", "FileNotFoundException");
        } catch (IOException e) {
            Logger.warn("ImageFileCache", "IOException");
        }
    }

    private boolean trimCache(String dir) {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        // A missing or empty directory gives true without any trimming.
        if (files == null || files.length <= 0) {
            return true;
        }

        // Calculate the size used. 统计cache空间的大小 into the variable size.
        if (isSdCardMounted()) {
            // Only files whose names contain ".macache" are counted toward the size.
            int size = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(".macache")) { // 仅计算自己的cache文件
                    size += files[i].length();
                }
            }

            // Delete the oldest 40% of files if the cache is larger than 10M
            // or less than 10M of free space is left
            if (size > megabyte * 10 || 10 > getAvailableSizeMb()) {
                // The count is based on every file in the folder, e.g. 20 files give (int)(8 + 1)
                // = 9 and 1 file gives 1; entries without ".macache" are skipped inside that
                // count, so fewer may be deleted.
                int removeFactor = (int) (0.4 * files.length + 1);

                // 排序 start
                Arrays.sort(files, new FileModifiedComparator());

                for (int i = 0; i < removeFactor; i++) {
                    if (files[i].getName().contains(".macache")) {
                        files[i].delete();
                    }
                }
            }

            // Report whether more than 10M of free space is left
            if (getAvailableSizeMb() > 10) {
                return true;
            } else {
                return false;
            }
        }
        // When external storage is not mounted, the internal cache is never trimmed.
        return true;
    }

    private String toCacheFileName(String url) {
        String[] strs = url.split("/");
        return strs[strs.length - 1] + ".macache";
    }

    private int getAvailableSizeMb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Multiplying as doubles avoids int overflow of blocks times block size; the result is
        // truncated to whole megabytes, e.g. 2,621,440 blocks of 4096 bytes give 10240.
        return (int) ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()
                / megabyte);
    }

    public String getCacheDirectory() {
        String cacheDir = "";
        String baseDir = getExternalRootPath();
        // An empty base path signals that external storage is not mounted.
        if (baseDir.equals("")) {
            cacheDir = context.getCacheDir() + "/dianjin/imgCache";
        } else {
            cacheDir = baseDir + "/" + "dianjin/imgCache";
        }
        return cacheDir;
    }

    /**
     * 判断sd卡是否存在
     *
     * @return
     */
    private boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回外部存储根目录
     *
     * @return
     */
    private String getExternalRootPath() {
        boolean isMount = isSdCardMounted();
        return isMount ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }

    /**
     * 按照文件修改时间排序
     *
     */
    class FileModifiedComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareByModified((File) a, (File) b);
        }

        private FileModifiedComparator() {
        }

        public int compareByModified(File a, File b) {
            // Returns 1, 0 or -1 so the sort orders files oldest first.
            return a.lastModified() > b.lastModified() ? 1 : a.lastModified() == b
                    .lastModified() ? 0 : -1;
        }
    }
}
