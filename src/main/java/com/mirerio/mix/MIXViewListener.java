package com.mirerio.mix;

/**
 * MIXView 的回调,在工作线程上调用(不是 UI 线程)
 */
public interface MIXViewListener {
  /** 该广告位的广告已预加载 */
  void mixViewPreloadSucceed(String tag);

  /** 该广告位没有广告可展示 */
  void mixViewNoAdWillPresent(String tag);

  /** 广告已展示(页面报告了曝光) */
  void mixViewDidShowAd(String tag);

  /** 广告展示失败 */
  void mixViewDidFailtoShowAd(String tag);
}
