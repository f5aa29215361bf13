package com.nd.dianjin.other;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时只输出警告和错误
 */
public class Logger {

    public static boolean DEBUG = false;

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
