/*
 * A short-lived screen that carries out one login of the type in its launch intent and reports
 * through lnFinish, which closes it and posts the result to LNAccountHelper. onCreate builds the
 * account SDK once per process, then either finishes at once or starts that type's flow. SDK
 * callbacks, the phone register screen's result or a delayed Facebook check then call lnFinish.
 * When loginApi is kept, it receives the activity's resume, result, permission and destroy events.
 */
package com.lorsalin.now.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.interlaken.common.impl.BaseXalContext;
import org.n.account.core.AccountSDK;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.ui.view.PhoneRegisterActivity;

public abstract class LNBaseLogInActivity extends Activity implements ILoginCallback {

    public int loginType = 0;

    public LoginApi loginApi;

    /**
     * Process-wide flag, so only the first login screen builds the account SDK.
     */
    public static boolean initialized;

    public Handler handler = new Handler();

    public static int getLoginType(LNBaseLogInActivity activity) {
        return activity.loginType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before reading the intent, so a missing intent reports its failure with type 0.
        loginType = 0;
        initAccountSdk();
        Intent intent = getIntent();
        if (intent == null) {
            lnFinish(false);
        } else {
            loginType = intent.getIntExtra(LNAccountHelper.KEY_LOGIN_TYPE, 0);

            // An already logged-in account of any type satisfies a guest request at once.
            if (loginType == Constant.LoginType.GUEST
                    && NjordAccountManager.isLogined(BaseXalContext.getContext())) {
                lnFinish(true);
            } else {
                switch (loginType) {
                    case Constant.LoginType.GUEST:
                        try {
                            LoginApi.Factory.create(this, Constant.LoginType.GUEST).login(this);
                        } catch (NotAllowLoginException e) {

                        }
                        break;
                    case Constant.LoginType.FACEBOOK:
                        // Only the Facebook API is stored in loginApi, so only its flow receives
                        // the forwarded lifecycle events. The guest API is used once and dropped.
                        loginApi = null;
                        try {
                            loginApi = LoginApi.Factory.create(this, Constant.LoginType.FACEBOOK);
                        } catch (NotAllowLoginException e) {

                        }
                        if (loginApi != null) {
                            loginApi.login(this);
                        }
                        break;
                    case Constant.LoginType.WECHAT:
                        onLoginWeChat();
                        break;
                    case Constant.LoginType.PHONE:
                        // Request code 101 is matched in onActivityResult, where isPhoneLogined
                        // decides success.
                        startActivityForResult(new Intent(this, PhoneRegisterActivity.class), 101);
                        break;
                    default:
                        lnFinish(false);
                        break;
                }
            }
        }
    }

    /**
     * finish() runs first, then the result goes through the helper's main-looper handler, so the
     * host callback fires after this call returns. A repeated call is dropped because the helper
     * clears its callback after the first delivery.
     */
    public final void lnFinish(boolean isSuccess) {
        finish();
        LNAccountHelper.postResult(isSuccess ? 1 : 0, loginType);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginApi != null) {
            loginApi.onResume();
        }
    }

    public abstract void onLoginWeChat();
    public abstract void onInitWeChatSDK();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginApi != null) {
            loginApi.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 101) {
            lnFinish(LNAccountHelper.isPhoneLogined());
        }


        // After any activity result during a Facebook login, a check 3 seconds later finishes with
        // the Facebook logged-in state. It is skipped if the screen is already finishing, for
        // example because onLoginSuccess came first.
        if (loginType == Constant.LoginType.FACEBOOK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (getLoginType(LNBaseLogInActivity.this) == Constant.LoginType.FACEBOOK) {
                        lnFinish(LNAccountHelper.isFacebookLogined());
                    }
                }
            }, 3000);
        }

    }

    @Override
    public void onPreLogin(int type) { }

    @Override
    public void onPrePrepare(int type) { }

    @Override
    public void onPrepareFinish() { }

    @Override
    public void onLoginSuccess(Account account) {
        lnFinish(true);
    }

    @Override
    public void onLoginFailed(int error, String msg) {
        lnFinish(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (loginApi != null) {
            loginApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks keeps the delayed Facebook check from running after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (null != loginApi) {
            loginApi.onDestroy();
        }
    }

    private void initAccountSdk() {
        if (initialized) {
            return;
        }
        // Set before the build, so a build that throws is not tried again in this process.
        initialized = true;
        Context context = BaseXalContext.getContext();
        // The WeChat hook runs before the SDK build; one config object serves as configuration,
        // exception handler and log watcher.
        onInitWeChatSDK();
        LNAccountConfig config = new LNAccountConfig();
        try {
            AccountSDK.newBuilder(context)
                    .initConfiguration(config)
                    .setProfileScopes(new int[]{
                            0
                    })
                    .setExceptionHandler(config)
                    .setIsV5Prop(true)
                    .putAlexLogWatcher(config)
                    .build();
        } catch (Exception e) {

        }
    }
}
