/*
 * Shows the app's sign-in page with one button per login type and hands the chosen type to a
 * LoginApi client. initIntent reads the profile scopes and the jump target. initViews hides
 * buttons for types that Utils.allowLogin rejects and fills the slogan list. onCreate reports a
 * page exposure when a log watcher is set. On success, login() navigates according to
 * jumpConfigData and finishes; on failure it reports through the SDK exception handler. The client
 * in loginApi also receives this activity's results, permission results and destroy call.
 */
package org.n.account.ui.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.n.account.core.AccountSDK;
import org.n.account.core.constant.AlexConstant;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.core.net.CerHelper;
import org.n.account.core.ui.BaseLoginActivity;
import org.n.account.core.utils.Utils;
import org.n.account.net.NetCode;
import org.n.account.ui.R;
import org.n.account.ui.data.JumpConfigData;

/**
 * title: app登录<br>
 */
public class LoginActivity extends BaseLoginActivity {

    /**
     * Set only when the layout has a LinearLayout with the id login_slogan_layout.
     * buildSloganLayout appends to it.
     */
    public LinearLayout mSloganLayout;

    /**
     * Holds the last client created by login(). The forwarded lifecycle calls go to it.
     */
    public LoginApi loginApi;
    public JumpConfigData jumpConfigData;
    /**
     * Holds the type chosen by the last login() click. onLoginFailed reads it to pick the provider
     * name.
     */
    public int loginType;
    public int[] scopes;

    public static boolean LOGIN_DEBUG = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Throwable from inflating the custom or default layout is swallowed, so the activity
        // carries on even if no layout was set.
        try {
            //支持外部动态修改login的UI布局
            if (AccountSDK.getCustomLoginLayoutId() != 0) {
                final int layoutID = AccountSDK.getCustomLoginLayoutId();
                setContentView(layoutID);
            } else {
                setContentView(R.layout.aty_new_login);
            }
        } catch (Throwable throwable) {
        }
        if (jumpConfigData != null && jumpConfigData.data != null) {
            jumpConfigData.data.getInt("sta_key_p_login", -1);
        }
        //登录页面曝光上报
        if (AccountSDK.getAlexLogWatcher() != null) {
            // Builds the exposure event. name_s identifies the page, and every entry of
            // key_alex_data inside key_jump_data is copied as a string. Bundle.getString yields
            // null for values that are not strings.
            Bundle reportBundle = new Bundle();
            reportBundle.putString("name_s", "account_login_page");
            Intent intent = getIntent();
            if (null != intent && intent.hasExtra("key_jump_data")) {
                Bundle jumpData = intent.getBundleExtra("key_jump_data");
                if (jumpData != null) {
                    if (jumpData.getBundle("key_alex_data") != null) {
                        Bundle alexData = jumpData.getBundle("key_alex_data");
                        for (String key : alexData.keySet()) {
                            reportBundle.putString(key, alexData.getString(key));
                        }
                    }
                }
            }
            AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_SHOW, reportBundle);
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        // Both are null when the launching intent lacks the extra. A null jumpConfigData leads to
        // the profile-center default after login.
        scopes = intent.getIntArrayExtra("profile_scopes");
        jumpConfigData = intent.getParcelableExtra("jump_config_data");
    }

    @Override
    public void initViews() {
        super.initViews();
        View fbSplitLine = Utils.findView(this, R.id.split_layout);
        View accountKitLayout = Utils.findView(this, R.id.account_kit_layout);
        View fbBtn = Utils.findView(this, R.id.login_with_fb_btn);
        View gpBtn = Utils.findView(this, R.id.login_with_gp_btn);
        View sloganLayout = Utils.findView(this, R.id.login_slogan_layout);
        // The inline phone and email section of the shared layout belongs to LoginActivityBack.
        View phoneEmailLayout = Utils.findView(this, R.id.ll_phone_email_login);
        if (phoneEmailLayout != null) {
            phoneEmailLayout.setVisibility(View.GONE);
        }
        // The instanceof check also rejects null, so layouts without the slogan container skip the
        // slogans.
        if (sloganLayout != null && sloganLayout instanceof LinearLayout) {
            mSloganLayout = (LinearLayout) sloganLayout;
            buildSloganLayout();
        }
        TextView appNameTV= Utils.findView(this,R.id.tv_app);
        if (appNameTV!=null){
            appNameTV.setText(getApplicationInfo().labelRes);
        }


        // 检查支持的登录方式并显示对应的按钮
        if (!Utils.allowLogin(Constant.LoginType.ACCOUNTKIT_PHONE) && !Utils.allowLogin(Constant.LoginType.ACCOUNTKIT_EMAIL)) {
            // Reached only when both ACCOUNTKIT_PHONE and ACCOUNTKIT_EMAIL are disallowed. These
            // are the types login() assigns to the phone and email buttons.
            if (fbSplitLine != null) {
                fbSplitLine.setVisibility(View.GONE);
            }
            if (accountKitLayout != null) {
                accountKitLayout.setVisibility(View.GONE);
            }
        }
        // FACEBOOK and GOOGLE are the ones login() uses for the Facebook and Google buttons. Each
        // button is hidden on its own.
        if (!Utils.allowLogin(Constant.LoginType.FACEBOOK) && fbBtn != null) {
            fbBtn.setVisibility(View.GONE);
        }
        if (!Utils.allowLogin(Constant.LoginType.GOOGLE) && gpBtn != null) {
            gpBtn.setVisibility(View.GONE);
        }
    }

    private void buildSloganLayout() {
        if (mSloganLayout == null) {
            return;
        }
        String[] sloganArray = getResources().getStringArray(R.array.account_login_slogan);
        if (sloganArray == null || sloganArray.length <= 0) {
            return;
        }
        // Converts 5 dp to pixels. The result is used both as the gap between the bullet drawable
        // and the text and as each line's top margin. At density 2.0 it is 10 px.
        int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        // Adds one white 14 sp TextView per array entry, in array order. An empty array adds
        // nothing.
        for (String slogan : sloganArray) {
            TextView textView = new TextView(this);
            textView.setText(slogan);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.WHITE);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_white_point, 0, 0, 0);
            textView.setCompoundDrawablePadding(distance);
            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.topMargin = distance;
            mSloganLayout.addView(textView, llp);
        }
    }

    /**
     * Used as the click handler for the login buttons. Any id not listed keeps the default
     * FACEBOOK, the same as the Facebook button.
     */
    public void login(View view) {
        int id = view.getId();
        loginType = Constant.LoginType.FACEBOOK;
        if (id == R.id.login_with_fb_btn) {
            loginType = Constant.LoginType.FACEBOOK;
        } else if (id == R.id.login_with_gp_btn) {
            loginType = Constant.LoginType.GOOGLE;
        } else if (id == R.id.login_with_phone_btn) {
            loginType = Constant.LoginType.ACCOUNTKIT_PHONE;
        } else if (id == R.id.login_with_email_btn) {
            loginType = Constant.LoginType.ACCOUNTKIT_EMAIL;
        }
        // If creation throws, loginApi is null, and nothing happens.
        try {
            loginApi = LoginApi.Factory.create(this, loginType);
        } catch (NotAllowLoginException e) {
            loginApi = null;
        }
        if (loginApi != null) {
            loginApi.login(new ILoginCallback() {
                @Override
                public void onPrePrepare(int type) {
                    // Google uses the two-argument showLoading. Other types show nothing until
                    // onPreLogin.
                    if (type == Constant.LoginType.GOOGLE) {
                        showLoading("", true);
                    }
                }

                @Override
                public void onPrepareFinish() {
                    dismissLoading();
                }

                @Override
                public void onPreLogin(int type) {
                    if (type == Constant.LoginType.GOOGLE) {
                        showLoading("", true);
                    } else {
                        showLoading("");
                    }
                }

                @Override
                public void onLoginSuccess(final Account account) {
                    dismissLoading();
                    CerHelper.getInstance().isNewUser();
                    // Navigation runs only when whenLoginSuccessJumpTo() returns false. NO_JUMP
                    // skips it. A jump config with a component starts that activity with its data
                    // as extras, and launch failures are ignored. Anything else opens the profile
                    // center with scopes. The page finishes in every case.
                    if (!whenLoginSuccessJumpTo()) {
                        if (!JumpConfigData.NO_JUMP.equals(jumpConfigData)) {
                            if (jumpConfigData != null && jumpConfigData.componentName != null) {
                                // 跳转到预期的页面
                                Intent intent = new Intent();
                                intent.setComponent(jumpConfigData.componentName);
                                if (jumpConfigData.data != null) {
                                    intent.putExtras(jumpConfigData.data);
                                }
                                try {
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            } else {
                                // 默认跳转到profile页面
                                AccountUIHelper.jumpProfileCenter(LoginActivity.this, scopes);
                            }
                        }
                    }
                    finish();
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMsg) {
                    dismissLoading();
                    // Without an exception handler, failures are silent. Every message goes out
                    // with code NEED_TOAST. NET_CONNECTION_ERROR maps to the network error text.
                    // ERROR_AUTHORIZATION maps to the authorization text naming Facebook or Google,
                    // and to nothing for other types. Any other code maps to the unknown-error text
                    // with the code appended, so 17 gives "...(17)".
                    if (AccountSDK.getExceptionHandler() != null) {
                        if (errorCode == NetCode.NET_CONNECTION_ERROR) {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST,
                                    getString(R.string.common_network_error, getString(R.string.sign)));
                        } else if (errorCode == ILoginCallback.ERROR_AUTHORIZATION) {
                            int socialName = 0;
                            if (loginType == Constant.LoginType.FACEBOOK) {
                                socialName = R.string.facebook;
                            } else if (loginType == Constant.LoginType.GOOGLE) {
                                socialName = R.string.google;
                            }
                            if (socialName != 0) {
                                AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST,
                                        getString(R.string.error_authorization, getString(socialName)));
                            }
                        } else {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST,
                                    TextUtils.concat(getString(R.string.common_unknown_error, getString(R.string.sign)),
                                            "(", String.valueOf(errorCode), ")").toString());
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        // Passes onDestroy to the current client before the activity's own teardown.
        if (loginApi != null) {
            loginApi.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the current client. Before any login() click, results go
        // nowhere.
        if (loginApi != null) {
            loginApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results follow the same path and reach the client only if one has been
        // created.
        if (loginApi != null) {
            loginApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
