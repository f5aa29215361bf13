package com.nd.dianjin.other;

import com.nd.dianjin.other.AppInstallInfo.AppInstallState;

import java.io.Serializable;

/**
 * 积分墙上的一个应用
 */
public class AppBean implements Serializable {

    private static final long serialVersionUID = 4306170254738614452L;

    int id;
    String name;
    String packageName;
    String version;
    int size;
    String iconUrl;
    String downloadUrl;
    String desc;
    String operate;
    float money;
    String moneyUnit;
    String moneyName;
    String earnedDesc;
    /** 本设备激活(获得奖励)的时间，0 表示未激活 */
    long activeTime;
    boolean needRegister;
    private float progress;
    private AppInstallState appInstallState = AppInstallState.APP_NOT_INSTALLED;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getSize() {
        return size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getOperate() {
        return operate;
    }

    public float getMoney() {
        return money;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public String getEarnedDesc() {
        return earnedDesc;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActivationTime(long time) {
        activeTime = time;
    }

    public boolean isNeedRegister() {
        return needRegister;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public AppInstallState getAppInstallState() {
        return appInstallState;
    }

    public void setAppInstallState(AppInstallState state) {
        this.appInstallState = state;
    }
}
