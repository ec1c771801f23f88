/*
 * Shows a full-screen progress dialog with a message that can be set. The constructor inflates
 * loading_progress before setMsg looks up R.id.content. Touching outside never cancels it, and the
 * one-argument form also blocks the back key. FLAG_ALT_FOCUSABLE_IM lets the window sit without
 * interacting with the soft keyboard.
 */
package org.n.account.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.n.account.ui.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.AccountUIDialog);
        setContentView(R.layout.loading_progress);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Looks the view up on every call. This works at any time after construction.
     */
    public void setMsg(String msg){
        TextView contentTextView = findViewById(R.id.content);
        contentTextView.setText(msg);
    }

    public void setMsg(int res){
        TextView contentTextView = findViewById(R.id.content);
        contentTextView.setText(res);
    }

}
