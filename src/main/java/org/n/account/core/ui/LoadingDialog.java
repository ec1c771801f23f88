/*
 * Full-screen dialog that shows a progress layout with one line of text. Touching outside never
 * closes it, and Back-cancel follows the constructor flag, which defaults to false.
 */
package org.n.account.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.n.account.core.R;

/**
 * 登录加载框
 */

public class LoadingDialog extends Dialog {

  /**
   * 调用方法如下：<br>
   * LoadingDialog dialog = new LoadingDialog(context);<br>
   * dialog.setMsg(msg);<br>
   * dialog.show();
   */
  public LoadingDialog(Context context) {
    this(context, false);
  }

  public LoadingDialog(Context context, boolean cancelable) {
    super(context, R.style.AccountCoreDialog);
    setContentView(R.layout.cd_loading_progress);
    // FLAG_ALT_FOCUSABLE_IM lets the dialog be shown without interacting with the input method.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams
        .FLAG_ALT_FOCUSABLE_IM);
    setCanceledOnTouchOutside(false);
    setCancelable(cancelable);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * 设置加载框显示的文字
   */
  public void setMsg(String msg) {
    // Looks up R.id.content in the layout set by the constructor on every call.
    TextView content = findViewById(R.id.content);
    content.setText(msg);
  }

  /**
   * Takes a string resource id rather than literal text.
   */
  public void setMsg(int msg) {
    TextView content = findViewById(R.id.content);
    content.setText(msg);
  }

}
