/*
 * Keeps three static app lists chosen by an int flag (0 main, 1 secondary, 2 top), each with an
 * optional size limit, and keeps each app's install state in step with the download store and the
 * installed packages. getAppList, getLimit and setLimit all map the same flag values to fields;
 * any other flag yields a null list, a -1 limit, or no change. updateAllAppStates sends every bean
 * in the three lists through updateAppState. That method takes state and progress from a matching
 * download record when the app is not installed, and otherwise from the installed package.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.TextUtils;

import com.nd.dianjin.other.AppInstallInfo.AppInstallState;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {

    private static List<AppBean> mainAppList = new ArrayList<AppBean>();
    private static List<AppBean> topAppList = new ArrayList<AppBean>();
    private static List<AppBean> secondaryAppList = new ArrayList<AppBean>();

    /**
     * A value of -1 means no limit is set; hasLimit tests for exactly this value.
     */
    private static int mainLimit = -1;
    private static int topLimit = -1;
    private static int secondaryLimit = -1;

    // flag: 0 主列表, 1 次列表, 2 顶部列表
    public static List<AppBean> getAppList(int flag) {
        // Stays null for any flag other than 0, 1 or 2.
        List<AppBean> list = null;

        switch (flag) {
            case 0:
                list = mainAppList;
                break;
            case 1:
                list = secondaryAppList;
                break;
            case 2:
                list = topAppList;
                break;
            default:
                break;
        }

        return list;
    }

    public static boolean hasLimit(int flag) {
        return getLimit(flag) != -1;
    }

    public static boolean canAddMore(int flag) {
        List<AppBean> list = getAppList(flag);

        int limit = getLimit(flag);
        // With no limit set, the limit is -1 and no size is below it, so this returns false. For
        // example, 3 apps with limit 5 gives true, and 3 apps with limit -1 gives false.
        return list.size() < limit;
    }

    public static void setLimit(int flag, int size) {
        switch (flag) {
            case 0:
                mainLimit = size;
                break;
            case 1:
                secondaryLimit = size;
                break;
            case 2:
                topLimit = size;
                break;
            default:
                break;
        }
    }

    public static int getLimit(int flag) {
        int ret = -1;

        switch (flag) {
            case 0:
                ret = mainLimit;
                break;
            case 1:
                ret = secondaryLimit;
                break;
            case 2:
                ret = topLimit;
                break;
            default:
                break;
        }
        return ret;
    }
    
    /**
     * Searches the top list first, then the secondary list, then the main list. The first bean
     * whose URL equals the argument wins, so a URL present in several lists returns the top-list
     * bean. Returns null when no list has a match.
     */
    public static AppBean getAppByUrl(String downloadUrl) {
        for (AppBean appBean : topAppList) {
            if (appBean.getDownloadUrl().equals(downloadUrl)) {
                return appBean;
            }
        }
        for (AppBean appBean : secondaryAppList) {
            if (appBean.getDownloadUrl().equals(downloadUrl)) {
                return appBean;
            }
        }
        for (AppBean appBean : mainAppList) {
            if (appBean.getDownloadUrl().equals(downloadUrl)) {
                return appBean;
            }
        }
        return null;
    }
    
    public static void updateAllAppStates(Context context) {
        for (AppBean appBean : getAppList(0)) {
            updateAppState(context, appBean); 
        }
        for (AppBean appBean : getAppList(2)) {
            updateAppState(context, appBean);
        }
        for (AppBean appBean : getAppList(1)) {
            updateAppState(context, appBean);
        }
    }
    
    /**
     * With a download record for the URL: if the app is installed and has no update, the state
     * becomes APP_INSTALLED. If it is installed with an update available, the state is left as it
     * was. If it is not installed, state and progress are copied from the record. With no record:
     * installed gives APP_CAN_UPDATE or APP_INSTALLED, and not installed resets progress to 0 and
     * sets APP_NOT_INSTALLED.
     */
    public static void updateAppState(Context context, AppBean appBean) {
        AppBean downloadBean = DownloadStore.getInstance().getDownloadBeanByUrl(appBean.getDownloadUrl());
        
        if (downloadBean != null) {
            if (InstallHelper.isAppInstalled(context, appBean.getPackageName())) {
                if (!InstallHelper.isUpdateAvailable(context, appBean)) {
                    appBean.setAppInstallState(AppInstallState.APP_INSTALLED);
                }
            } else {
                // Only logs the record's state for names containing a fixed marker; it has no
                // effect on the outcome.
                if (!TextUtils.isEmpty(downloadBean.getName()) && downloadBean.getName().contains("有缘")) {
                    Logger.info("AppListDataManager", "有缘 download status=" + downloadBean.getAppInstallState() + 
                                                  "\ndownloadBean.hashCode()=" + downloadBean.hashCode());
                }
                appBean.setAppInstallState(downloadBean.getAppInstallState());
                appBean.setProgress(downloadBean.getProgress());
            }
        } else {
            if (InstallHelper.isAppInstalled(context, appBean.getPackageName())) {
                if (InstallHelper.isUpdateAvailable(context, appBean)) {
                    appBean.setAppInstallState(AppInstallState.APP_CAN_UPDATE);
                } else {
                    appBean.setAppInstallState(AppInstallState.APP_INSTALLED);
                }
            } else {
                appBean.setProgress(0);
                appBean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
            }
        }
    }

    private static final boolean[] requesting = new boolean[3];

    /**
     * A request for this list is in flight (set by AppListService).
     */
    public static boolean isRequesting(int flag) {
        return flag >= 0 && flag < requesting.length && requesting[flag];
    }

    static void setRequesting(int flag, boolean value) {
        if (flag >= 0 && flag < requesting.length) {
            requesting[flag] = value;
        }
    }
}
