/*
 * Login screens are opened by an implicit intent whose action is the app package name followed by
 * .njord.account.login, carrying a target component and optional extras. After login,
 * whenLoginSuccessJumpTo starts that target with those extras and CLEAR_TOP.
 */
package org.n.account.core.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.utils.Utils;

@NotProguard
public abstract class BaseLoginActivity extends BaseActivity {

  public static final String KEY_JUMP_COMP = "key_jump_comp";
  public static final String KEY_JUMP_DATA = "key_jump_data";
  public static final String KEY_ALEX_DATA = "key_alex_data";
  public ComponentName jumpComponentName;

  /**
   * Does nothing and returns false when the activity was not started with the login action or has
   * no target component. Otherwise it starts the target and returns true.
   */
  public boolean whenLoginSuccessJumpTo() {
    String action = getIntent().getAction();
    if (!TextUtils.equals(action, getPackageName() + ".njord.account.login")) {
      return false;
    }
    jumpComponentName = getIntent().getParcelableExtra(KEY_JUMP_COMP);
    if (jumpComponentName == null) {
      return false;
    }
    Intent intent = new Intent();
    intent.setComponent(jumpComponentName);
    Bundle bundle = getIntent().getBundleExtra(KEY_JUMP_DATA);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Utils.startActivity(this, intent);
    return true;
  }

  public static void start(Context ctx, ComponentName jumpComp, Bundle alexData) {
    Intent intent = new Intent(ctx.getPackageName() + ".njord.account.login");
    intent.putExtra(KEY_JUMP_COMP, jumpComp);
    intent.putExtra(KEY_JUMP_DATA, alexData);
    Utils.startActivity(ctx, intent);
  }

  public static void start(Context ctx) {
    Intent intent = new Intent(ctx.getPackageName() + ".njord.account.login");
    // An empty class name still gives a non-null ComponentName, so whenLoginSuccessJumpTo passes
    // its null check and starts an intent aimed at it.
    intent.putExtra(KEY_JUMP_COMP, new ComponentName(ctx, ""));
    Utils.startActivity(ctx, intent);
  }

  public static void start(Context ctx, Bundle alexData) {
    Intent intent = new Intent(ctx.getPackageName() + ".njord.account.login");
    intent.putExtra(KEY_JUMP_COMP, new ComponentName(ctx, ""));
    Bundle b = new Bundle();
    // The caller's bundle is nested under KEY_ALEX_DATA, so the jump target receives it as one
    // bundle extra rather than as flat extras.
    b.putBundle(KEY_ALEX_DATA, alexData);
    intent.putExtra(KEY_JUMP_DATA, b);
    Utils.startActivity(ctx, intent);
  }
}
