package com.mirerio.mix;

import android.util.Log;

final class MixLog{
    private final static int INFO = 20;
    private final static int WARN = 30;
    private final static int ERROR = 40;
    
    private static int logLevel = WARN;//默认打印Warn信息
    private final static String LOGTAG = "GuoHeMIX";

    public static void info(String...logs){
        if(logLevel <= INFO){
            for(String log : logs){
                Log.i(LOGTAG, log + "               ");
            }
        }
    }
    
    public static void warn(String...logs){
        if(logLevel <= WARN){
            for(String log : logs){
                Log.w(LOGTAG, log + "               ");
            }
        }
    }
    
    public static void error(String...logs){
        if(logLevel <= ERROR){
            for(String log : logs){
                Log.e(LOGTAG, log + "               ");
            }
        }
    }
}
