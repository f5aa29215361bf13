/*
 * Three argument-free callbacks for start, stop and finish.
 */
package com.nd.dianjin.other;

public interface StateListener {

  void onStart();

  void onStop();

  void onFinish();

}
