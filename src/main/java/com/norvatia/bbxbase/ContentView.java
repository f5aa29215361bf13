/*
 * Lifecycle callbacks a content view implements: back press, pause, resume and destroy.
 */
package com.norvatia.bbxbase;

public interface ContentView {
  public void onBackPressed();
  public void onPause();
  public void onDestroy();
  public void onResume();
}
