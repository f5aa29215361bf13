/*
 * A background task that marks every downloading or waiting bean in a store's queue as paused.
 * DownloadStore.clear starts it on a new thread; beans in all other states are left unchanged.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.other.AppInstallInfo.AppInstallState;

class DownloadListResetTask implements Runnable {
    final DownloadStore downloadListManager;

    DownloadListResetTask(DownloadStore downloadListManager) {
        this.downloadListManager = downloadListManager;
    }

    @Override
    public void run() {
        for (AppBean bean : downloadListManager.mDownloadAppList) {
            if (bean.getAppInstallState() == AppInstallState.APP_DOWNLOADING ||
                bean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_WAITING) {
                bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
            }
        }
    }

}
