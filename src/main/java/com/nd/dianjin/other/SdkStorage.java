package com.nd.dianjin.other;

import android.content.Context;

import com.nd.dianjin.DianJinPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SDK 私有目录中的对象存储（Java 序列化）
 */
public class SdkStorage {

    private static final String DEFAULT_DIR = "dianjin_sdk";

    private static File directory;

    public static synchronized void init(Context context, String key, String dir) {
        directory = context.getDir(dir, Context.MODE_PRIVATE);
    }

    private static synchronized File getFile(String name) {
        if (directory == null && DianJinPlatform.sContext != null) {
            init(DianJinPlatform.sContext, null, DEFAULT_DIR);
        }
        return directory == null ? null : new File(directory, name);
    }

    /**
     * 读取对象，出错时返回 null
     */
    public static Object readObject(String name) {
        File file = getFile(name);
        if (file == null || !file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            Logger.warn("SdkStorage", "read " + name + " failed: " + e);
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    public static boolean writeObject(String name, Object object) {
        File file = getFile(name);
        if (file == null) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Logger.warn("SdkStorage", "write " + name + " failed: " + e);
            return false;
        } finally {
            FileUtils.close(out);
        }
    }
}
