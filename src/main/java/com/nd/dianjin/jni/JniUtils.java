/*
 * Loads the native library named DianJin-jni on first use of the class and declares its native
 * entry points, alongside two Java helpers that turn the screen size and the package name into
 * byte arrays.
 */
package com.nd.dianjin.jni;

import android.content.Context;
import android.view.Display;

import com.nd.dianjin.other.SystemUtils;

public class JniUtils {
  static {
    try {
      System.loadLibrary("DianJin-jni");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public static native byte[] a(Context context, byte[] adId);
  public static native byte[] a();
  public static native byte[] b(Context context, byte[] deviceId, byte[] times, byte[] pkName);
  public static native byte[] c();
  public static native int b();
  public static native byte[] d();
  public static native int h();
  public static native int i();
  public static native byte[] g();
  public static native byte[] e();
  public static native byte[] f();

  /**
   * @return "shorter side:longer side"
   */
  public static byte[] getScreenSizeBytes(Context context) {
    // Puts the shorter side first whatever the orientation: a 1920×1080 display gives width 1080
    // and height 1920, so the result is the bytes of "1080:1920", the same as for 1080×1920.
    Display display = SystemUtils.getDefaultDisplay2(context);
    int W = display.getWidth();
    int H = display.getHeight();
    int width = W;
    int height = H;
    if (W > H) {
      width = H;
      height = display.getWidth();
    }
    return (width + ":" + height).getBytes();
  }

  public static byte[] getPackageNameBytes(Context context) {
    String pkName = context.getPackageName();
    if (pkName == null || pkName.equals("")) {
      pkName = context.getPackageName();
    }
    // Encoded with the platform default charset.
    return pkName.getBytes();
  }
}
