/*
 * Holds a single shared download queue of AppBeans, plus two id lists for installable and
 * downloading apps, and persists the whole object through SdkStorage to the file named by
 * AppConfig. getInstance first tries the saved copy, repairs any null lists in it, and otherwise
 * starts empty. Beans in the queue are keyed by download URL. The downloading and downloaded views
 * are computed from each bean's current state, and updateDownloadData refreshes those states
 * through AppListManager. Changes reach storage only when save is called.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.TextUtils;

import com.nd.dianjin.other.AppInstallInfo.AppInstallState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadStore implements Serializable {

    /**
     * Must stay fixed so that files written earlier still deserialize into this class.
     */
    private static final long serialVersionUID = -4202798650605491231L;

    private static final String TAG = "DownloadListDataManager";

    /**
     * Static, so it is not part of the serialized state; it is filled by getInstance.
     */
    private static DownloadStore sDownloadListDataManager = null;

    // 可安装的AppId
    private ArrayList<Integer> mInstallAppIdList = new ArrayList<Integer>();

    // 下载中的AppId
    private ArrayList<Integer> mDownloadingAppIdList = new ArrayList<Integer>();

    // 下载队列
    List<AppBean> mDownloadAppList = new ArrayList<AppBean>();

    private DownloadStore() {
    }

    public int getDownloadSize() {
        return mDownloadAppList.size();
    }

    /**
     * Logs every stored id before the membership test; the int is boxed, so the comparison is by
     * value.
     */
    public boolean isAppInstallable(int val) {
        for (int i : mInstallAppIdList) {
            Logger.debug("isAppInstallable", "appId=" + val + "----appId1=" + i);
        }
        return mInstallAppIdList.contains(val);
    }

    public boolean isAppDownloading() {
        return mDownloadingAppIdList.size() != 0;
    }

    /**
     * Ignores ids already present, so the list never holds duplicates.
     */
    public void addDownloadingAppId(int val) {
        if (!mDownloadingAppIdList.contains(val)) {
            mDownloadingAppIdList.add(val);
        }
    }

    public void removeDownloadingAppId(int appId) {
        for (int appId1 : mInstallAppIdList) {
            Logger.debug("removeDownloadingAppId", "appId=" + appId + "----appId1=" + appId1);
        }
        // The cast to Object selects remove(Object), which removes the value; without it,
        // remove(int) would treat appId as an index.
        mDownloadingAppIdList.remove((Object) appId);
    }

    /**
     * The two id lists are emptied at once, but queued beans stay in the queue. Only their states
     * change, and later, on a background thread.
     */
    public void clear() {
        clearDownloadingAppList();

        clearInstallableAppList();

        clearDownloadingListBean();
    }

    public void clearDownloadingAppList() {
        mDownloadingAppIdList.clear();
    }

    public void clearInstallableAppList() {
        for (int i : mInstallAppIdList) {
            Logger.debug("clearInstallableAppList", "----appId1=" + i);
        }
        mInstallAppIdList.clear();
    }

    public void removeInstallableAppId(int val) {
        // The Object cast removes the id value rather than the element at that index.
        mInstallAppIdList.remove((Object) val);
    }

    public void addInstallableAppId(int val) {
        if (!mInstallAppIdList.contains(val)) {
            mInstallAppIdList.add(val);
        }
    }

    /**
     * Returns before any bean is changed, because the state update runs on a new thread.
     */
    private void clearDownloadingListBean() {
        DownloadListResetTask task = new DownloadListResetTask(this);
        new Thread(task).start();
    }

    /**
     * Keeps every bean that is not installed and not downloaded-awaiting-install. Together with
     * getDownloadedList, this splits the queue into two disjoint lists.
     */
    public List<AppBean> getDownloadingList() {
        List<AppBean> list = new ArrayList<AppBean>();
        for (AppBean bean : mDownloadAppList) {
            if (bean.getAppInstallState() != AppInstallState.APP_INSTALLED &&
                bean.getAppInstallState() != AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                list.add(bean);
            }
        }
        return list;
    }

    public void updateDownloadData(Context context) {
        for (AppBean bean : mDownloadAppList) {
            AppListManager.updateAppState(context, bean);
        }
    }

    public List<AppBean> getDownloadedList() {
        List<AppBean> list = new ArrayList<AppBean>();
        for (AppBean bean : mDownloadAppList) {
            if (bean.getAppInstallState() == AppInstallState.APP_INSTALLED ||
                bean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. When the saved file yields
     * null, a fresh empty store is used instead.
     */
    public synchronized static DownloadStore getInstance() {
        if (sDownloadListDataManager == null) {
            Logger.warn(TAG, "sDownloadListDataManager == null");
            sDownloadListDataManager = (DownloadStore) SdkStorage.readObject(AppConfig.getInstance().downloadListFile);
            if (sDownloadListDataManager != null)
                sDownloadListDataManager.initDownloadListManager();
        }

        // 使用默认设置
        if (sDownloadListDataManager == null) {
            sDownloadListDataManager = new DownloadStore();
        }
        return sDownloadListDataManager;
    }

    /**
     * Field initializers do not run on deserialization, so a list absent from the saved data would
     * be null here until replaced.
     */
    private void initDownloadListManager() {
        if (mInstallAppIdList == null) {
            mInstallAppIdList = new ArrayList<Integer>();
        }
        if (mDownloadingAppIdList == null) {
            mDownloadingAppIdList = new ArrayList<Integer>();
        }
        if (mDownloadAppList == null) {
            mDownloadAppList = new ArrayList<AppBean>();
        }
    }

    public void save() {
        SdkStorage.writeObject(AppConfig.getInstance().downloadListFile, this);
    }

    public void removeDownloadBean(AppBean bean) {
        if (bean != null)
            mDownloadAppList.remove(bean);
    }
    /**
     * Removes only the first bean with that URL. The break is required because continuing a
     * for-each after a removal would throw ConcurrentModificationException. Null or empty URLs are
     * ignored.
     */
    public void removeDownloadBean(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            for (AppBean bean : mDownloadAppList) {
                if (downloadUrl.equals(bean.getDownloadUrl())) {
                    mDownloadAppList.remove(bean);
                    break;
                }
            }
        }
    }

    /**
     * Throws for a null URL instead of returning null; the message includes the null value.
     */
    public AppBean getDownloadBeanByUrl(String downloadUrl) {
        if (downloadUrl == null)
            throw new NullPointerException("url is" + downloadUrl);

        for (AppBean bean : mDownloadAppList) {
            if (downloadUrl.equals(bean.getDownloadUrl())) {
                return bean;
            }
        }

        return null;
    }

    /**
     * A bean with the same URL is replaced in its old position. For example, the queue [A, B, C]
     * plus B' with B's URL becomes [A, B', C]. A new URL is appended at the end.
     */
    public void addDownloadBean(AppBean downloadBean) {
        if (downloadBean == null)
            throw new NullPointerException("bean is " + downloadBean);

        int indexOf = -1;
        // 移除下载列表中相同地址的AppBean
        AppBean oldBean = getDownloadBeanByUrl(downloadBean.getDownloadUrl());
        if (downloadBean != null && oldBean !=null) {
            indexOf = mDownloadAppList.indexOf(oldBean);
            removeDownloadBean(oldBean);
        }
        if (indexOf != -1) {
            mDownloadAppList.add(indexOf, downloadBean);
        } else {
            mDownloadAppList.add(downloadBean);
        }
    }

    /**
     * Returns the first bean whose package name equals the argument, or null if none matches.
     */
    public AppBean getDownloadBeanByPackageName(String pkgName) {
        for (AppBean bean : mDownloadAppList) {
            if (bean.getPackageName().equals(pkgName)) {
                return bean;
            }
        }

        return null;
    }
}
