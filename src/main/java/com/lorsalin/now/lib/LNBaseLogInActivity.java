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
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.ui.view.PhoneRegisterActivity;

public abstract class LNBaseLogInActivity extends Activity implements ILoginCallback {

    public int loginType = 0;

    public LoginApi loginApi;

    public static boolean initialized;

    public Handler handler = new Handler();

    public static int getLoginType(LNBaseLogInActivity activity) {
        return activity.loginType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = 0;
        initAccountSdk();
        Intent intent = getIntent();
        if (intent == null) {
            lnFinish(false);
        } else {
            loginType = intent.getIntExtra(LNAccountHelper.KEY_LOGINI_TYPR, 0);

            if (loginType == 11
                    && NjordAccountManager.isLogined(BaseXalContext.getContext())) {
                lnFinish(true);
            } else {
                switch (loginType) {
                    case 11:
                        try {
                            LoginApi.Factory.create(this, 11).login(this);
                        } catch (NotAllowLoginException e) {

                        }
                        break;
                    case 3:
                        loginApi = null;
                        try {
                            loginApi = LoginApi.Factory.create(this, 3);
                        } catch (NotAllowLoginException e) {

                        }
                        if (loginApi != null) {
                            loginApi.login(this);
                        }
                        break;
                    case 9:
                        onLoginWeChat();
                        break;
                    case 8:
                        startActivityForResult(new Intent(this, PhoneRegisterActivity.class), 101);
                        break;
                    default:
                        lnFinish(false);
                        break;
                }
            }
        }
    }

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
    public abstract void onInitWeChatDK();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginApi != null) {
            loginApi.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 101) {
            lnFinish(LNAccountHelper.isPhoneLogined());
        }


        if (loginType == 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (getLoginType(LNBaseLogInActivity.this) == 3) {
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
    public void onLoginFailed(int i, String s) {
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
        handler.removeCallbacksAndMessages(null);
        if (null != loginApi) {
            loginApi.onDestroy();
        }
    }

    private void initAccountSdk() {
        if (initialized) {
            return;
        }
        initialized = true;
        Context context = BaseXalContext.getContext();
        onInitWeChatDK();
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
