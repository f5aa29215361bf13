package com.nd.dianjin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.PackageChangedListener;
import com.nd.dianjin.other.ReportRequestTask;

/**
 * 点金后台服务：注册应用安装/卸载和下载状态的广播接收器，并发送启动上报
 */
public class PackageChangedService extends Service {

    private final PackageChangedBroadcastReceiver packageReceiver = new PackageChangedBroadcastReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
        }
        if (AppConfig.getInstance().appKey != null) {
            AppConfig.getInstance().save(this);
        }
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        register(packageReceiver, packageFilter, true);
        register(DownloadReceiver.getInstance(), new IntentFilter(AppConfig.getInstance().downloadAction), false);
        new ReportRequestTask(new PackageChangedListener(this)).submit();
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter, boolean system) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        unregisterReceiver(DownloadReceiver.getInstance());
        super.onDestroy();
    }
}
