package org.n.account.core.contract;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.n.account.core.AccountSDK;
import org.n.account.core.constant.Constant;

/**
 * Base login client: stores the callback before delegating so subclasses can reach it later.
 */
public abstract class AbstractLoginApi implements LoginApi {

    public ILoginCallback loginCallback;

    public ContextProxy activity;

    public int loginType;

    public Bundle alexBundle;

    public AbstractLoginApi(ContextProxy proxy, @Constant.LoginType int type) {
        activity = proxy;
        loginType = type;
        // alexBundle stays null unless a log watcher exists, so subclasses must check it before
        // use.
        if (AccountSDK.getAlexLogWatcher() != null) {
            alexBundle = new Bundle();
        }
    }

    @Override
    public void login(ILoginCallback callback) {
        loginCallback = callback;
        realLogin(callback);
    }

    @Override
    public void login(Bundle params, ILoginCallback callback) {
        login(callback);
    }

    public abstract void realLogin(ILoginCallback callback);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void verifyAccount(String account, ILoginCallback callback) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
