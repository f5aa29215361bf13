package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.ResourceHelper;

/**
 * 详情页的下载操作栏：下载进度条加一个随下载状态变化的大按钮
 */
public class DetailActionBar extends LinearLayout implements View.OnClickListener {

    private final OfferWallStyle style;
    private final DownloadBar downloadBar;
    private final Button actionButton;
    private AppBean appBean;

    public DetailActionBar(Context context, OfferWallStyle style) {
        super(context);
        this.style = style;
        setOrientation(VERTICAL);
        int padding = DensityUtil.dipToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        downloadBar = new DownloadBar(context, DownloadBar.ColorStyle.values()[style.ordinal()]);
        addView(downloadBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionButton = new Button(context);
        actionButton.setTextSize(16);
        actionButton.setOnClickListener(this);
        addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 44)));
    }

    public AppBean getAppBean() {
        return appBean;
    }

    public void refreshByAppBean(AppBean appBean) {
        this.appBean = appBean;
        AppInstallState state = appBean.getAppInstallState();
        downloadBar.setDownloadStatus(appBean);
        actionButton.setText(textOf(state));
        ResourceHelper.setOfferWallButtonStyle(getContext(), actionButton, style,
                state != AppInstallState.APP_INSTALLED);
    }

    public void setProgress(float progress) {
        downloadBar.setProgress(progress);
    }

    private static String textOf(AppInstallState state) {
        switch (state) {
            case APP_CAN_UPDATE:
                return "升级";
            case APP_DOWNLOAD_PAUSE:
                return "继续下载";
            case APP_DOWNLOADING:
                return "暂停下载";
            case APP_DOWNLOAD_WAITING:
                return "等待中";
            case APP_DOWNLOADED_NOT_INSTALL:
                return "安装";
            case APP_INSTALLED:
                return "已安装";
            default:
                return "立即下载";
        }
    }

    @Override
    public void onClick(View v) {
        switch (appBean.getAppInstallState()) {
            case APP_CAN_UPDATE:
            case APP_NOT_INSTALLED:
                AppInstaller.install(getContext(), appBean);
                break;
            case APP_DOWNLOAD_PAUSE:
                AppInstaller.resume(getContext(), appBean);
                break;
            case APP_DOWNLOADING:
            case APP_DOWNLOAD_WAITING:
                AppInstaller.pause(getContext(), appBean.getDownloadUrl());
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                DownloadStore.getInstance().addInstallableAppId(appBean.getId());
                if (!InstallHelper.installDownloadedApk(getContext(), appBean.getDownloadUrl())) {
                    AppInstaller.install(getContext(), appBean);
                }
                break;
            default:
                break;
        }
    }
}
