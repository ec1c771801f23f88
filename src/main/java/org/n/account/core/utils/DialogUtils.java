package org.n.account.core.utils;

import android.app.Dialog;

/**
 * Shows and dismisses dialogs without crashing when their window is already gone.
 */
public class DialogUtils {

  public static void showDialog(Dialog dialog) {
    if (dialog == null) {
      return;
    }
    try {
      dialog.show();
    } catch (Exception ignored) {
    }
  }

  public static void dismissDialog(Dialog dialog) {
    if (dialog == null) {
      return;
    }
    try {
      dialog.dismiss();
    } catch (Exception ignored) {
    }
  }
}
