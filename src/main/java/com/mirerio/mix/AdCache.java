package com.mirerio.mix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class AdCache {
    
    private static Context context = null;
    
    private static String cacheDir = null;
    private static boolean storageAvailable = true;
    private static boolean cacheDirReady = false;
    private static boolean cacheDirIsNew = false;
    
    protected static void init(Context context, String appPackage) {
        AdCache.context = context;
        
        PackageManager pm = context.getPackageManager();
        int permission = pm.checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", AdCache.context.getPackageName());
        if(permission != PackageManager.PERMISSION_GRANTED){
            storageAvailable = false;
            MixLog.error("You need to grant the permission : MOUNT_UNMOUNT_FILESYSTEMS.");
        }
        
        permission = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", AdCache.context.getPackageName());
        if(permission != PackageManager.PERMISSION_GRANTED){
            storageAvailable = false;
            MixLog.error("You need to grant the permission : WRITE_EXTERNAL_STORAGE.");
        }
        
        String storageState = Environment.getExternalStorageState();
        if(storageState.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = Environment.getExternalStorageDirectory().getPath() + "/GuoHeMIX/cache/" + appPackage + "/";
            File file = new File(cacheDir);
            if(!file.exists()) {
                cacheDirIsNew = true;
                cacheDirReady = file.mkdirs();
                MixLog.info("Create MIX cache directory " + file.getPath() + (cacheDirReady ? " : success" : " : failed"));
            } else {
                cacheDirReady = true;
            }
        } else {
            MixLog.warn("The device doesn't have SD card.");
            storageAvailable = false;
        }
        
        if(storageAvailable && cacheDirReady && !cacheDirIsNew){
            final long maxCacheSize = 1024L * 1024L *5L;//5M
            final File folder = new File(cacheDir);
            if(folderSize(folder) >= maxCacheSize){
                deleteRecursively(folder);
            }
        }
    }
    
    protected static boolean isCached(AdData ad){
        boolean returnValue = false;
        if(storageAvailable) {
            File headerFile = cacheFile(ad, ".header");
            File bodyFile = cacheFile(ad, ".body");
            if(headerFile != null && bodyFile != null && headerFile.exists() && bodyFile.exists()) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    protected static void storeAd(AdData ad) {
        if((!storageAvailable) || (ad.adId == null) || (ad.updateTime == 0)) {
            return;
        }
        
        FileOutputStream fos = null;
        try {
            File headerFile = cacheFile(ad, ".header");
            File bodyFile = cacheFile(ad, ".body");
            if(headerFile == null || bodyFile == null) {
                MixLog.warn("Invalid cache file name for ad :" + ad.adId);
                return;
            }
            headerFile.createNewFile();
            if(ad.body != null) {
                fos = new FileOutputStream(bodyFile);
                fos.write(ad.body.getBytes("UTF-8"));
                MixLog.info("Store ad successfully, the ID is :" + ad.adId);
            }
        } catch(Exception e) {
            MixLog.warn("An error occured while storing the ad information." + e.toString());
        } finally {
            if(fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch(Exception e) {
                    MixLog.warn("Close file stream error." + e.toString());
                }
            }
        }
    }
    
    protected static String loadStoredBody(AdData ad){
        if(!storageAvailable){
            return null;
        }
        
        FileInputStream fis = null;
        ByteArrayOutputStream bytes = null;
        try {
            File bodyFile = cacheFile(ad, ".body");
            if(bodyFile != null && bodyFile.exists()) {
                fis = new FileInputStream(bodyFile);
                byte[] readbytes = new byte[4096];
                bytes = new ByteArrayOutputStream();
                int readcount = -1;
                
                while((readcount = fis.read(readbytes)) != -1) {
                    bytes.write(readbytes, 0, readcount);
                }
                
                MixLog.info("Get stored Ad successfully, the ID is:" + ad.adId + " @" + ad.placementId);
                return bytes.toString("UTF-8");
            }
        }  catch(Exception e) {
            MixLog.warn("An error occured while get the stored ad information with stored ad." + e.toString());
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch(Exception e) {
                    MixLog.warn("Close file stream error." + e.toString());
                }
            }
        }
        return null;
    }
    
    /**
     * Reads the activate user flag and clears it.
     * @return "1": first run; "0": not first run or the flag couldn't be read.
     */
    protected static String consumeActivityFlag(){
        String activityIsNew = String.valueOf(1);
        try{
            SharedPreferences sharedPre = context.getSharedPreferences("mix_user_data", Context.MODE_PRIVATE);
            int openFlag = sharedPre.getInt("activity_flag", 1);
            if(openFlag != 0){
                sharedPre.edit().putInt("activity_flag", 0).commit();//not first run
            } else {
                activityIsNew = String.valueOf(0);
            }              
        } catch(Exception e){
            MixLog.error("Read activity flag error.");
            activityIsNew = String.valueOf(0);
        }
        return activityIsNew;
    }
    
    /**
     * check if the process track report is due
     * @return true: no track date stored, a week has passed since the last one, or it couldn't be read; false: less than a week has passed.
     */
    protected static boolean checkProcessTrackDue(){
        boolean isDue = false;
        try{
            SharedPreferences sharedPre = context.getSharedPreferences("mix_user_data", Context.MODE_PRIVATE);
            Date nowDate = new Date();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String trackDate = sharedPre.getString("process_track_date", null);
            if(trackDate != null){
                Date processDate = simpleDate.parse(trackDate);
                MixLog.info("Last process track time is :", trackDate);
                long diff = 7*24*3600*1000;//One week
                if(processDate.getTime() + diff <= nowDate.getTime()){
                    sharedPre.edit().putString("process_track_date", simpleDate.format(nowDate)).commit();
                    isDue = true;
                }
            } else {
                sharedPre.edit().putString("process_track_date", simpleDate.format(nowDate)).commit();
                isDue = true;
            }
        } catch(Exception e){
            MixLog.error("Read process track date error.");
            isDue = true;
        }
        return isDue;
    }
    
    protected static String getDownloadDir(){
        if(!storageAvailable){
            return null;
        }
        String storageState = Environment.getExternalStorageState();        
        if(storageState.equals(Environment.MEDIA_MOUNTED)) {
            String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/GuoHeMIX/download/";
            File file = new File(downloadPath);
            if(!file.exists()) {
                file.mkdirs();
            }
            return downloadPath;
        }
        return null;
    }
    
    private static File cacheFile(AdData ad, String suffix) {
        String name = "MIX" + "_" + ad.adId + "_" + ad.placementId + "_" + ad.updateTime + suffix;
        try {
            File base = new File(cacheDir).getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            if(file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch(IOException e) {
            MixLog.warn("Resolve cache file error." + e.toString());
        }
        return null;
    }
    
    private static long folderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += folderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }
    
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                deleteRecursively(file);
            }
        } else {
            f.delete();
        }
    }
}
