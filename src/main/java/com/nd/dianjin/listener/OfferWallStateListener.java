package com.nd.dianjin.listener;

/**
 * 积分墙状态监听器：1 打开(DIANJIN_OFFERWALL_START)，0 关闭(DIANJIN_OFFERWALL_DESTROY)
 */
public interface OfferWallStateListener {

    void onOfferWallState(int state);
}
