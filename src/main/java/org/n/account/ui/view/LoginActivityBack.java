/*
 * Shows the account login screen, logs a page exposure event when it is created, and hides each
 * provider button whose login type Utils.allowLogin rejects. A tap on a provider button reaches
 * login, which maps the view id to a numeric login type, builds an optional extras bundle for
 * phone or email input, and asks LoginApi.Factory for a LoginApi. The ILoginCallback passed to it
 * shows and dismisses loading, then either switches to the verification-code panel (EMAIL, PHONE)
 * or hands off to handleLoginSuccess or handleLoginFailed. The loginApi field is shared with
 * onActivityResult, onRequestPermissionsResult and onDestroy, which forward to it once it exists.
 */
package org.n.account.ui.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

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
 * 说明：登录界面
 */
public class LoginActivityBack extends BaseLoginActivity {
    /**
     * Login type chosen by the most recent login call. It is read later inside the callback and by
     * handleLoginFailed to pick the provider wording, so it must be set before the request starts.
     */
    public int loginType;
    /**
     * Profile scopes from the launching intent's "profile_scopes" extra, handed to the profile
     * center when no jump target is configured.
     */
    public int[] scopes;
    /**
     * Optional destination after login, read from "jump_config_data". JumpConfigData.NO_JUMP
     * suppresses any jump, and a null value or a missing component falls back to the profile
     * center.
     */
    public JumpConfigData jumpConfigData;

    public LinearLayout mSloganLayout;

    // 登录api
    public LoginApi loginApi;
    /**
     * One input is shared by the phone and email flows; login reads its text as the user name for
     * either one.
     */
    public EditText edPhoneEmail;
    public EditText edPhoneEmailCode;
    /**
     * Login panel and verification panel; onLoginSuccess hides the first and shows the second for
     * EMAIL and PHONE.
     */
    public View llPhoneEmailLogin;
    public View llPhoneEmailVerify;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout id from AccountSDK takes precedence over the bundled layout. Any
        // Throwable from inflation is swallowed, so later view lookups may return null, which
        // initViews guards against.
        try {
            if (AccountSDK.getCustomLoginLayoutId() != 0) {
                setContentView(AccountSDK.getCustomLoginLayoutId());
            } else {
                setContentView(R.layout.aty_new_login);
            }
        } catch (Throwable ignore) {
        }
        if (jumpConfigData != null) {
            Bundle data = jumpConfigData.data;
            if (data != null) {
                data.getInt("sta_key_p_login", -1);
            }
        }
        // The exposure bundle is only built when a log watcher is registered, and is logged under
        // XALEX_SHOW.
        if (AccountSDK.getAlexLogWatcher() != null) {
            Bundle expData = new Bundle();
            expData.putString("name_s", "account_login_page"); // 登录页面曝光
            // 透传需要
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("key_jump_data")) {
                Bundle jumpData = intent.getBundleExtra("key_jump_data");
                if(jumpData != null) {
                    Bundle alexBundle = jumpData.getBundle("key_alex_data");
                    if (alexBundle != null) {
                        // 持续透传原始的key
                        Set<String> keySet = alexBundle.keySet();
                        // Every key of the forwarded "key_alex_data" bundle is copied as a string
                        // next to "name_s", so a forwarded "name_s" key overwrites the page name.
                        // Values that are not strings come back from getString as null.
                        for (String key : keySet) {
                            expData.putString(key, alexBundle.getString(key));
                        }
                    }
                }
            }
            AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_SHOW, expData);
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        scopes = intent.getIntArrayExtra("profile_scopes");
        jumpConfigData = (JumpConfigData) intent.getParcelableExtra("jump_config_data");
    }

    @Override
    public void initViews() {
        super.initViews();

        // Each view is looked up through Utils.findView and null-checked before use, because a
        // custom layout may leave any of them out.
        View splitLayout = Utils.findView(this, R.id.split_layout);
        View accountKitLayout = Utils.findView(this, R.id.account_kit_layout);
        View fbButton = Utils.findView(this, R.id.login_with_fb_btn);
        View gpButton = Utils.findView(this, R.id.login_with_gp_btn);
        View sloganLayout = Utils.findView(this, R.id.login_slogan_layout);
        edPhoneEmail = Utils.findView(this, R.id.login_ed_phone_email);
        edPhoneEmailCode = Utils.findView(this, R.id.login_ed_code);
        llPhoneEmailLogin = Utils.findView(this, R.id.ll_phone_email_login);// 登录界面
        llPhoneEmailVerify = Utils.findView(this, R.id.ll_phone_email_verify);// 验证码界面

        // Slogan rows are only generated when the container exists and is a LinearLayout, because
        // buildSloganLayout adds children with LinearLayout params.
        if (sloganLayout != null && sloganLayout instanceof LinearLayout) {
            mSloganLayout = (LinearLayout) sloganLayout;
            buildSloganLayout();
        }

        // The split line and the account-kit area are hidden only when both ACCOUNTKIT_PHONE (phone
        // button) and ACCOUNTKIT_EMAIL (email button) are disallowed; if either is allowed, both
        // stay visible.
        if (!Utils.allowLogin(Constant.LoginType.ACCOUNTKIT_PHONE) && !Utils.allowLogin(Constant.LoginType.ACCOUNTKIT_EMAIL)) {
            if (splitLayout != null) {
                splitLayout.setVisibility(View.GONE);
            }
            if (accountKitLayout != null) {
                accountKitLayout.setVisibility(View.GONE);
            }
        }
        if (!Utils.allowLogin(Constant.LoginType.FACEBOOK) && fbButton != null) {
            fbButton.setVisibility(View.GONE);
        }
        if (!Utils.allowLogin(Constant.LoginType.GOOGLE) && gpButton != null) {
            gpButton.setVisibility(View.GONE);
        }
    }

    private void buildSloganLayout() {
        if (mSloganLayout == null) {
            return;
        }
        // One white TextView with a bullet drawable is appended for each entry of
        // account_login_slogan. A 5dp value, converted to pixels, serves as both the drawable gap
        // and the top margin, which is 15px on a 3.0-density screen.
        String[] slogans = getResources().getStringArray(R.array.account_login_slogan);
        if (slogans != null && slogans.length > 0) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, getResources().getDisplayMetrics());
            for (String slogan : slogans) {
                TextView textView = new TextView(this);

                textView.setText(slogan);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(0xFFFFFFFF);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_white_point, 0, 0, 0);
                textView.setCompoundDrawablePadding(padding);
                textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = padding;
                mSloganLayout.addView(textView, params);
            }
        }
    }

    /**
     * Ids that match no branch keep the default FACEBOOK, the same type as the Facebook button.
     * PHONE and EMAIL read the shared text field, and phone requests always carry nation code "86".
     */
    public void login(View view) {
        int id = view.getId();
        loginType = Constant.LoginType.FACEBOOK;
        Bundle extra = null;
        if (id == R.id.login_with_fb_btn) {
            loginType = Constant.LoginType.FACEBOOK;
        } else if (id == R.id.login_with_gp_btn) {
            loginType = Constant.LoginType.GOOGLE;
        } else if (id == R.id.login_with_phone_btn) {
            loginType = Constant.LoginType.ACCOUNTKIT_PHONE;
        } else if (id == R.id.login_with_email_btn) {
            loginType = Constant.LoginType.ACCOUNTKIT_EMAIL;
        } else if (id == R.id.login_with_phone) {
            loginType = Constant.LoginType.PHONE;
            // set Bundle
            extra = new Bundle();
            String phone = edPhoneEmail.getText().toString();
            if (!checkPhone(phone)) {
                return;
            }
            extra.putString("user_name", phone);
            extra.putString("nation_code", "86");
        } else if (id == R.id.login_with_email) {
            loginType = Constant.LoginType.EMAIL;
            // set Bundle
            extra = new Bundle();
            String email = edPhoneEmail.getText().toString();
            if (!checkPhone(email)) {
                return;
            }
            extra.putString("user_name", email);
        }
        // The API of an earlier tap is released. If the factory throws NotAllowLoginException,
        // loginApi is null, so nothing happens.
        if (loginApi != null) {
            loginApi.onDestroy();
        }
        try {
            loginApi = LoginApi.Factory.create(this, loginType);
        } catch (NotAllowLoginException e) {
            loginApi = null;
        }
        if (loginApi != null) {
            loginApi.login(extra, new ILoginCallback() {
                @Override
                public void onPrePrepare(int type) {
                    // Only Google uses the two-argument showLoading; onPrepareFinish dismisses it
                    // again.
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
                public void onLoginSuccess(Account account) {
                    dismissLoading();
                    // For email and phone, success means a code was sent, not that the user is
                    // signed in. A NEED_TOAST message goes to the exception handler, if one is set,
                    // and the code panel is shown instead of finishing the screen.
                    if (loginType == Constant.LoginType.EMAIL || loginType == Constant.LoginType.PHONE) {
                        // login success 需要输入验证码
                        if (AccountSDK.getExceptionHandler() != null) {
                            AccountSDK.getExceptionHandler().handleException(
                                    LoginActivityBack.this.getApplicationContext()
                                    , NetCode.NEED_TOAST, "code is send"
                            );
                        }
                        llPhoneEmailLogin.setVisibility(View.GONE);
                        llPhoneEmailVerify.setVisibility(View.VISIBLE);
                    } else {
                        handleLoginSuccess();
                    }
                }

                @Override
                public void onLoginFailed(int errCode, String errMsg) {
                    dismissLoading();
                    handleLoginFailed(errCode);
                }
            });
        }
    }

    /**
     * Click handler of the code panel: sends the entered code for the account that login sent it
     * to, and ends as the other sign-ins do. The panel shows only after login created loginApi.
     */
    public void verifyCode(View view) {
        loginApi.verifyAccount(edPhoneEmailCode.getText().toString(), new ILoginCallback() {
            @Override
            public void onPrePrepare(int type) {
            }

            @Override
            public void onPrepareFinish() {
                dismissLoading();
            }

            @Override
            public void onPreLogin(int type) {
                showLoading("");
            }

            @Override
            public void onLoginSuccess(Account account) {
                dismissLoading();
                handleLoginSuccess();
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                dismissLoading();
                handleLoginFailed(errCode);
            }
        });
    }

    /**
     * whenLoginSuccessJumpTo runs first. Only if it returns false does the configured component or
     * the profile center open, and the activity finishes in every case.
     */
    private void handleLoginSuccess() {
        CerHelper.getInstance().isNewUser();
        boolean performJump = whenLoginSuccessJumpTo();
        if (!performJump) {
            if (!JumpConfigData.NO_JUMP.equals(jumpConfigData)) {
                if (jumpConfigData != null && jumpConfigData.componentName != null) {
                    Intent intent = new Intent();
                    intent.setComponent(jumpConfigData.componentName);
                    Bundle extras = jumpConfigData.data;
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    // If the target activity cannot be started, the failure is ignored and the
                    // screen still finishes.
                    try {
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                } else {
                    AccountUIHelper.jumpProfileCenter(LoginActivityBack.this, scopes);
                }
            }
        }
        finish();
    }

    /**
     * Every failure is reported under code NEED_TOAST with a message chosen by errCode.
     * NET_CONNECTION_ERROR becomes a network error, ERROR_AUTHORIZATION an authorization error
     * naming Facebook or Google, and anything else an unknown error with the code appended;
     * errCode 500, for example, gives the message followed by "(500)". An ERROR_AUTHORIZATION
     * error for any other login type reports nothing, and no message is produced without a
     * registered exception handler.
     */
    private void handleLoginFailed(int errCode) {
        if (AccountSDK.getExceptionHandler() != null) {
            if (errCode == NetCode.NET_CONNECTION_ERROR) {
                AccountSDK.getExceptionHandler().handleException(
                        LoginActivityBack.this.getApplicationContext()
                        , NetCode.NEED_TOAST
                        , getString(R.string.common_network_error, getString(R.string.sign))
                );
            } else if (errCode == ILoginCallback.ERROR_AUTHORIZATION) {
                int loginResId = 0;
                if (loginType == Constant.LoginType.FACEBOOK) {
                    loginResId = R.string.facebook;
                } else if (loginType == Constant.LoginType.GOOGLE) {
                    loginResId = R.string.google;
                }
                if (loginResId != 0) {
                    AccountSDK.getExceptionHandler().handleException(
                            LoginActivityBack.this.getApplicationContext()
                            , NetCode.NEED_TOAST
                            , getString(R.string.error_authorization, getString(loginResId))
                    );
                }
            } else {
                AccountSDK.getExceptionHandler().handleException(
                        LoginActivityBack.this.getApplicationContext()
                        , NetCode.NEED_TOAST
                        , TextUtils.concat(getString(R.string.common_unknown_error, getString(R.string.sign)), "(", String.valueOf(errCode), ")")
                                .toString()
                );
            }
        }
    }

    @Override
    public void onDestroy() {
        // The login API is released before the base class tears down the activity.
        if (loginApi != null) {
            loginApi.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the LoginApi created by the latest login call; when none exists they
        // are dropped.
        if (loginApi != null) {
            loginApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (loginApi != null) {
            loginApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean checkPhone(String phone) {
        return true;
    }
}
