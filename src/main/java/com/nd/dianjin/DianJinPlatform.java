/*
 * Static entry point to the SDK. initialize must run first: it stores the application context,
 * prepares SdkStorage, fills AppConfig with the app id, key, an optional manifest channel and a
 * public key, starts PackageChangedService and sets up the float view. The float-view style and
 * position setters and destroy work through sContext, while showOfferWall launches
 * OfferAppActivity with the orientation, style and current default app type as enum ordinals.
 * destroy stops the service, clears the image cache, closes the download database, saves the
 * DownloadStore and tears down the float view.
 */
package com.nd.dianjin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.other.DownloadDatabase;
import com.nd.dianjin.other.ImageMemoryCache;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.FloatViewManager;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.SdkStorage;
import com.nd.dianjin.service.PackageChangedService;

/**
 * 点金平台
 * <ul>
 * <strong>本类的主要功能有:</strong>
 * <li>初始化点金平台(必须)</li>
 * <li>点金积分墙入口(必须)</li>
 * <li>自定义点金悬浮窗(可选)</li>
 * <li>应用激活监听器(可选)</li>
 * <li>点金积分墙状态监听器(可选)</li>
 * </ul>
 * 
 */
public class DianJinPlatform {
    /**
     * 点金积分墙类型
     * 
     */
    public enum DefaultAppType {
        /**
         * showOfferWall passes the ordinal as defaultAppType: APPLICATION is 0 and GAME is 1, so
         * reordering these constants changes what is sent.
         */
        APPLICATION, GAME
    }

    /**
     * 积分墙朝向
     * 
     */
    public enum Oriention {
        /** 横向 */
        LANDSCAPE, /** 纵向 */
        PORTRAIT, /** 无(随重力感应) */
        SENSOR
    }

    /**
     * 积分墙风格(颜色)
     * 
     */
    public enum OfferWallStyle {
        /** 蓝色 */
        BLUE, /** 褐色 */
        BROWN, /** 橙色 */
        ORANGE, /** 粉色 */
        PINK
    }

    /**
     * Holds the application context rather than the caller's context, and stays null until
     * initialize runs.
     */
    public static Context sContext;

    /** 从服务获取应用大厅列表类型 软件 */
    public static final int REQUEST_SOFTWARE = 1;
    /** 从服务获取应用大厅列表类型 游戏 */
    public static final int REQUEST_GAME = 2;
    /** 从服务获取应用大厅列表类型 全部应用 包含软件和游戏 */
    public static final int REQUEST_ALLAPP = 0;
    public static final int DIANJIN_ERROR = -1;
    public static final int DIANJIN_SUCCESS = 0;
    public static final int DIANJIN_ERROR_REQUES_CONSUNE = 6001;
    public static final int DIANJIN_ERROR_BALANCE_NO_ENOUGH = 6002;
    public static final int DIANJIN_ERROR_ACCOUNT_NO_EXIST = 6003;
    public static final int DIANJIN_ERROR_ORDER_SERIAL_REPEAT = 6004;
    public static final int DIANJIN_ERROR_BEYOND_LARGEST_AMOUNT = 6005;
    public static final int DIANJIN_RETURN_CONSUME_ID_NO_EXIST = 6006;
    public static final int DIANJIN_ERROR_GET_BALANCE_FAILED = 5001;

    /** 点金对接成功 */
    public static final short APP_ACTIVATED_SUCESS = 7;
    /** 点金对接失败 */
    public static final short APP_ACTIVATED_ERROR = 8;
    /** 点金已对接 */
    public static final short APP_ACTIVATED_DUPLICATION = 9;

    public static final byte DIANJIN_OFFERWALL_DESTROY = 0x0;
    public static final byte DIANJIN_OFFERWALL_START = 0x1;

    /**
     * Read on each showOfferWall call, so a change affects only offer walls opened afterwards;
     * defaults to APPLICATION.
     */
    private static DefaultAppType sDefaultAppType = DefaultAppType.APPLICATION;

    /**
     * 
     * 初始化点金对象。
     * 
     * @param context
     *            上下文
     * @param appID
     *            开发者的应用ID
     * @param appSecret
     *            与应用ID对应的密钥
     */
    public static void initialize(Context context, int appID, String appSecret) {
        sContext = context.getApplicationContext();
        SdkStorage.init(sContext, appSecret, "dianjin_sdk");
        Logger.log("initialize", "getFilesDir().getAbsolutePath()=" + sContext.getFilesDir().getParent());
        try {
            // Bundle.getInt returns 0 for a missing key, so a manifest without the entry yields
            // channel 0; an app with no meta-data at all leaves metaData null, the exception is
            // swallowed, and AppConfig.channel keeps its previous value.
            ApplicationInfo appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            String channel = String.valueOf(appInfo.metaData.getInt("dianjin_channel"));
            Logger.log("channel", "channel=" + channel);
            if (!TextUtils.isEmpty(channel)) {
                AppConfig.getInstance().channel = channel;
            }
        } catch (Exception e) {
        }
        AppConfig.getInstance().appId = appID;
        AppConfig.getInstance().appKey = appSecret;
        SharedPreferences store = sContext.getSharedPreferences("publickey", Context.MODE_PRIVATE);
        // A key saved under "key" in the publickey preferences wins; the built-in hex string is
        // used only when nothing has been saved there.
        AppConfig.getInstance().publicKey = store.getString("key", "B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305");
        // The service is started on every initialize call and stopped only by destroy.
        Intent intent = new Intent(sContext, PackageChangedService.class);
        sContext.startService(intent);
        // The float view is set up last, after AppConfig has been filled.
        FloatViewManager.getInstance(sContext).init();
    }

    /**
     * 
     * 设置点金悬浮窗的风格（颜色）。
     * 
     * @param style
     *            风格。
     * @see OfferWallStyle
     */
    public static void setFloatViewOfferWallStyle(OfferWallStyle style) {
        // Uses sContext, so initialize must have run first; setFloatViewInitialPosition below
        // relies on it in the same way.
        FloatViewManager.getInstance(sContext).setOfferWallStyle(style);
    }

    /**
     * 
     * 设置点金悬浮窗的初始位置。
     * 
     * @param x
     *            设置启动的位置x
     * @param y
     *            设置启动的位置y
     */
    public static void setFloatViewInitialPosition(int x, int y) {
        FloatViewManager.getInstance(sContext).setInitialPosition(x, y);
    }

    /**
     * 
     * 显示点金悬浮窗。
     * 
     * @param context
     *            上下文
     */
    public static void showDianJinFloatView(Context context) {
        // Uses the caller's context rather than sContext for the FloatViewManager lookup.
        FloatViewManager.getInstance(context).setVisible(true);
    }

    /**
     * 
     * 隐藏点金悬浮窗。
     * 
     * @param context
     *            上下文
     */
    public static void hideDianJinFloatView(Context context) {
        FloatViewManager.getInstance(context).setVisible(false);
    }

    /**
     * 
     * 设定应用激活的监听器。
     * 
     * @param appActivatedListener
     *            应用激活监听器
     * @see AppActivatedListener
     */
    public static void setAppActivatedListener(AppActivatedListener appActivatedListener) {
        PackageChangedBroadcastReceiver.setActivatedListener(appActivatedListener);
    }

    public static void destroy() {
        // Builds its Intent from sContext and calls stopService on it, so destroy needs a prior
        // initialize.
        Intent intent = new Intent(sContext, PackageChangedService.class);
        sContext.stopService(intent);
        ImageMemoryCache.getInstance().clearAll();
        DownloadDatabase.close(sContext);
        DownloadStore.getInstance().save();
        FloatViewManager.getInstance(sContext).destroy();
    }

    /**
     * 
     * 设置默认积分墙类型。
     * 
     * @param defaultType
     *            积分墙类型。
     * @see DefaultAppType
     */
    public static void setDefaultAppType(DefaultAppType defaultType) {
        sDefaultAppType = defaultType;
    }

    /**
     * 
     * 显示点金积分墙。
     * 
     * @param context
     *            上下文
     * @param oriention
     *            积分墙屏幕朝向
     * @see DianJinPlatform#Oriention
     */
    public static void showOfferWall(Context context, Oriention oriention) {
        // Defaults the style to ORANGE.
        showOfferWall(context, oriention, OfferWallStyle.ORANGE);
    }

    /**
     * 
     * 显示点金积分墙。
     * 
     * @param context
     *            上下文
     * @param oriention
     *            积分墙屏幕朝向
     * @param style
     *            积分墙风格
     * @see DianJinPlatform#Oriention
     */
    public static void showOfferWall(Context context, Oriention oriention, OfferWallStyle style) {
        Intent intent = new Intent(context, OfferAppActivity.class);
        // Enums travel as ordinals, e.g. PORTRAIT as 1 and PINK as 3, so the receiving activity
        // must map them back in declaration order.
        intent.putExtra("oriention", oriention.ordinal());
        intent.putExtra("style", style.ordinal());
        intent.putExtra("defaultAppType", sDefaultAppType.ordinal());
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 
     * 积分墙状态监听器。
     * 
     * @param listener
     *            积分墙状态监听器
     * @see OfferWallStateListener
     */
    public static void setOfferWallStateListener(OfferWallStateListener listener) {
        // Passed straight to OfferAppActivity.setStateListener; this class keeps no reference of
        // its own.
        OfferAppActivity.setStateListener(listener);
    }

}
