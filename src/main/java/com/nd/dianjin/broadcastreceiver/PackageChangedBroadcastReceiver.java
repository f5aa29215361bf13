/*
 * Reacts to package install and removal broadcasts for apps tracked in DownloadStore. On install
 * it updates the matching AppBean according to the install policy; if the app is still listed as
 * installable, it queues an install request, a code-0 reply to that queues an activation request,
 * and a code-0 reply to the activation opens the app's launcher activity. Outcomes reach the UI
 * through the static activatedListener, which every receiver instance and callback shares. On
 * removal, a bean still marked installed falls back to downloaded-not-installed.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.other.ActivationRequestTask;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.FileUtils;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.SettingsManager;
import com.nd.dianjin.other.InstallRequestTask;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.TaskScheduler;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 *
 * 点金应用自动激活模块
 * 1、应用安装状态监测
 * 2、应用自动激活
 * 3、通知UI 界面显示激活结果
 */
public class PackageChangedBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static so that a listener set once through setActivatedListener reaches callbacks created by
     * any receiver instance; while it is null, activation results are dropped without notice.
     */
    private static AppActivatedListener activatedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fills the platform context only when nothing has set it yet, and stores the application
        // context rather than the context handed to this broadcast.
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = context.getApplicationContext();
        }
        // The data URI has the form "package:<name>", so getSchemeSpecificPart yields the bare
        // package name; every action other than ACTION_PACKAGE_ADDED is handled as a removal.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            InstallHelper.onPackageAdded(context, intent.getData().getSchemeSpecificPart());
            // Runs after InstallHelper has recorded the added package, so the activation chain
            // starts only once that bookkeeping is done.
            launchInstalledApp(context, intent.getData().getSchemeSpecificPart());
        } else {
            InstallHelper.onPackageRemoved(context, intent.getData().getSchemeSpecificPart());
            updateInstallState(intent.getData().getSchemeSpecificPart(), AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
        }
    }

    /**
     * Only a bean currently in APP_INSTALLED is moved to the given state; an unknown package or a
     * bean in any other state is left unchanged.
     */
    public void updateInstallState(String packageName, AppInstallState installState) {
        AppBean appBean = DownloadStore.getInstance().getDownloadBeanByPackageName(packageName);
        if (appBean != null && appBean.getAppInstallState() == AppInstallState.APP_INSTALLED) {
            appBean.setAppInstallState(installState);
        }
    }

    public static void setActivatedListener(AppActivatedListener listener) {
        activatedListener = listener;
    }

    /**
     * 根据安装好的应用包名打开应用主界面
     *
     * @param context
     * @param strPackageName
     */
    public void launchInstalledApp(Context context, String strPackageName) {
        // Finds the package's launcher activity by scanning every ACTION_MAIN/CATEGORY_LAUNCHER
        // activity on the device, so the body below runs once for each launcher activity the
        // package declares. Any exception ends the scan and is only logged.
        PackageManager manager = context.getPackageManager();
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : apps) {
                if (strPackageName.equals(info.activityInfo.applicationInfo.packageName)) {
                    String activityName = info.activityInfo.name;
                    AppBean appBean = DownloadStore.getInstance().getDownloadBeanByPackageName(strPackageName);
                    if (appBean != null) {
                        // 根据安装策略来调整状态
                        SettingsManager installPolicy = SettingsManager.getInstance(context);
                        // The test sees the state from before this method runs: when the policy
                        // deletes APKs after install and the bean is still
                        // downloaded-not-installed, the bean is dropped from the store, the store
                        // is saved and the file removed; otherwise the bean is marked installed.
                        // The bean object is still used below for its id.
                        if (installPolicy.isDeleteApkAfterInstalled() && appBean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                            DownloadStore.getInstance().removeDownloadBean(appBean);
                            DownloadStore.getInstance().save();
                            FileUtils.deleteDownloadedFile(context, appBean.getDownloadUrl());
                        } else {
                            appBean.setAppInstallState(AppInstallState.APP_INSTALLED);
                        }
                        // Activation is attempted only for ids the store lists as installable, and
                        // the id is taken off that list before the request is queued rather than
                        // when a reply arrives.
                        if (DownloadStore.getInstance().isAppInstallable(appBean.getId())) {
                            DownloadStore.getInstance().removeInstallableAppId(appBean.getId());
                            requestActivation(context, strPackageName, activityName, appBean);
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("PackagedChangedBroadcastReceiver", "自动打开失败");
        }
    }

    /**
     * 安装完应用后，将激活请求入队
     *
     * @param context
     * @param strPackageName
     * @param activityName
     * @param appBean
     */
    private void requestActivation(Context context, String strPackageName, String activityName, AppBean appBean) {
        // Starts the two-step chain: InstallCallback handles the install reply and, on code 0,
        // queues the activation request with an ActivationCallback built from the same package,
        // activity and bean.
        InstallCallback callback = new InstallCallback(context, strPackageName, activityName, appBean);
        InstallRequestTask installTask = new InstallRequestTask(callback, appBean.getId());
        TaskScheduler.enqueue(installTask);
    }

    /**
     * Targets the exact launcher activity found during the scan; FLAG_ACTIVITY_NEW_TASK is
     * required because the context comes from a broadcast, not from an Activity.
     */
    private void launchMainActivity(Context context, String strPackageName, String activityName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(strPackageName, activityName);
        mainIntent.setComponent(cn);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    /**
     * 激活异步回调类
     * 用于处理激活结果的回调
     */
    class ActivationCallback extends WebServiceListener {
        /**
         * Values captured when the request was queued, used to record the activation time and open
         * the app once the reply arrives.
         */
        String packageName;
        String activityName;
        AppBean appBean;
        private Context context;

        // 请求异步回调
        @Override
        public void onResponse(int resultCode, Object result) {
            // The result must be an Integer, otherwise this cast throws ClassCastException.
            onActivationResponse(resultCode, (Integer) result);
        }

        public ActivationCallback(Context context, String strPackageName, String activityName, AppBean appBean) {
            this.context = context;
            this.packageName = strPackageName;
            this.activityName = activityName;
            this.appBean = appBean;
        }

        public void onActivationResponse(int resultCode, Integer result) {
            // Code 0 records the activation time, reports APP_ACTIVATED_SUCESS and opens the app;
            // 4000 records the time and reports APP_ACTIVATED_DUPLICATION without opening it; 4001
            // and 4004 report APP_ACTIVATED_ERROR; any other code reports nothing.
            switch (resultCode) {
                case 0:
                    appBean.setActivationTime(InstallHelper.getActivationTime(context, packageName));
                    if (activatedListener != null) {
                        activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_SUCESS);
                    }
                    launchMainActivity(context, packageName, activityName);
                    break;
                case 4001:
                case 4004:
                    if (activatedListener != null) {
                        activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR);
                    }
                    break;
                case 4000:
                    appBean.setActivationTime(InstallHelper.getActivationTime(context, packageName));
                    if (activatedListener != null) {
                        activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_DUPLICATION);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 应用安装异步回调
     * 用于安装请求的回调处理
     */
    class InstallCallback extends WebServiceListener {
        /**
         * Values captured when the install request was queued and passed on to the activation
         * step.
         */
        AppBean appBean;
        String packageName;
        String activityName;
        Context context;

        @Override
        public void onResponse(int resultCode, Object result) {
            onInstallResponse(resultCode, (Integer) result);
        }

        public InstallCallback(Context context, String strPackageName, String activityName, AppBean appBean) {
            this.context = context;
            this.packageName = strPackageName;
            this.activityName = activityName;
            this.appBean = appBean;
        }

        public void onInstallResponse(int resultCode, Integer result) {
            // Only code 0 continues to activation; 3000, 3001 and every other code all report
            // APP_ACTIVATED_ERROR, so the separate cases behave exactly like the default.
            switch (resultCode) {
                case 0:
                    // 安装ok.请求激活
                    ActivationCallback callback = new ActivationCallback(context, packageName, activityName, appBean);
                    // The activation request carries the same bean id as the install request.
                    ActivationRequestTask task = new ActivationRequestTask(callback, appBean.getId());
                    TaskScheduler.enqueue(task);
                    break;
                case 3000:
                case 3001:
                    if (activatedListener != null) {
                        activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR);
                    }
                    break;
                default:
                    if (activatedListener != null) {
                        activatedListener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR);
                    }
                    break;
            }
        }
    }

}
