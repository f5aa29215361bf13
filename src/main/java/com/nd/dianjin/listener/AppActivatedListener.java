/*
 * Receives the DianJinPlatform activation state constants reported after install and activation
 * replies.
 */
package com.nd.dianjin.listener;

public interface AppActivatedListener {
  /**
   * 激活状态回调
   */
  void onAppActivatedResponse(int state);
}
