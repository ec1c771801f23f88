/*
 * Base screen for the account UI. onCreate applies the SDK locale, fixes portrait orientation,
 * optionally makes the window translucent and reads the caller's page origin from the intent. A
 * subclass's call to setContentView then runs initViews, initListeners and onLoad in that order,
 * so those hooks see the inflated layout. One LoadingDialog is reused across showLoading calls
 * until dismissLoading releases it, and Back always finishes the activity.
 */
package org.n.account.core.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.n.account.core.AccountSDK;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.utils.DialogUtils;
import org.n.account.core.utils.LocaleUtils;

@NotProguard
public abstract class BaseActivity extends FragmentActivity {

  public static final String XAL_PAGE_FROM = "_page_from";

  public String mPageFrom;
  public LoadingDialog mLoadingDialog;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocaleUtils.checkLocaleAndUpdate(getResources(),
        AccountSDK.getLocale());
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    if (isTranslucent()) {
      // layout/fullscreen flags, plus translucent status bar on KitKat and above
      int flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
          | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
          | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        flag |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      }
      getWindow().addFlags(flag);
    }

    // This runs last in onCreate, and an override that skips super leaves mPageFrom null.
    initIntent(getIntent());
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(layoutResID);
    initViews();
    initListeners();
    onLoad();
  }

  public void initIntent(Intent intent) {
    mPageFrom = intent.getStringExtra(XAL_PAGE_FROM);
  }

  public boolean isTranslucent() {
    return AccountSDK.windowIsTranslucent();
  }

  public void initViews() {

  }

  public void initListeners() {

  }

  public void onLoad() {

  }

  public void dismissLoading() {
    DialogUtils.dismissDialog(mLoadingDialog);
    mLoadingDialog = null;
  }

  public void showLoading(String msg) {
    showLoading(msg, false);
  }

  public void showLoading(String msg, boolean cancelable) {
    // The dialog is created once and kept. Later calls only update the message and cancel mode of
    // the same instance until dismissLoading clears it.
    if (mLoadingDialog == null) {
      mLoadingDialog = new LoadingDialog(BaseActivity.this, true);
    }
    mLoadingDialog.setMsg(msg);
    mLoadingDialog.setCancelable(cancelable);
    if (cancelable) {
      mLoadingDialog.setOnKeyListener(null);
    } else {
      // Consumes the Back key's ACTION_UP so Back cannot close the dialog, and passes ACTION_DOWN
      // and all other keys on.
      mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode,
            KeyEvent keyEvent) {
          if (keyCode == KeyEvent.KEYCODE_BACK
              && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return true;
          }
          return false;
        }
      });
    }
    DialogUtils.showDialog(mLoadingDialog);
  }

  @Override
  public void onBackPressed() {
    finish();
  }
}
