/*
 * Reports an error message through up to three outputs, chosen by the code and only while the
 * static enabled flag is true.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ErrorReporter {
  public static boolean enabled = true;

  public static void showError(Context context, String msg, int code) {
    if (enabled) {
      // The code counts outputs: 1 logs, 2 logs and shows a toast, 3 also logs under a tag ending
      // in a colon; codes above 3, or 0 and below, do nothing.
      if (code > 3) {
        // 无效错误代码
        return;
      }

      if (code > 0) {
        logError(context, msg);
        --code;
      }
      if (code > 0) {
        showToast(context, msg);
        --code;
      }
      if (code > 0) {
        logErrorTagged(context, msg);
        --code;
      }
    }
  }

  private static void logError(Context context, String msg) {
    Log.e("点动错误提示", msg);
  }

  private static void showToast(Context context, String msg) {
    Toast.makeText(context, "点动错误提示:" + msg, Toast.LENGTH_LONG).show();
  }

  private static void logErrorTagged(Context context, String msg) {
    Log.e("点动错误提示:", msg);
  }
}
