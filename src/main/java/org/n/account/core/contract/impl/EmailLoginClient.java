package org.n.account.core.contract.impl;

import android.content.Intent;
import android.os.Bundle;

import org.n.account.core.contract.AbstractLoginApi;
import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;

/**
 * 邮箱注册/登录客户端
 *
 */
@NotProguard
public class EmailLoginClient extends AbstractLoginApi {

    public static final String TAG = "account.email";
    public Account mAccount;
    public Bundle bundle;

    public EmailLoginClient(ContextProxy proxy, int loginType) {
        super(proxy, loginType);
    }

    /**
     * Signs the address up; the server mails a code, which verifyAccount then sends.
     */
    @Override
    public void realLogin(final ILoginCallback callback) {
        if (callback != null) {
            callback.onPrePrepare(loginType);
        }
        if (bundle == null) {
            if (callback != null) {
                callback.onPrepareFinish();
            }
            return;
        }
        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.registerEmail(bundle.getString("user_name"), bundle.getString("password", ""), "1",
                new LoginCallback(callback, false) {
                    @Override
                    public void onSuccess(Account account) {
                        mAccount = account;
                        super.onSuccess(account);
                    }
                });
    }

    @Override
    public void login(Bundle bundle, ILoginCallback callback) {
        this.bundle = bundle;
        super.login(bundle, callback);
    }

    @Override
    public void verifyAccount(String verificationCode, final ILoginCallback callback) {
        if (callback != null) {
            callback.onPrePrepare(loginType);
        }
        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.verifyCode(mAccount, verificationCode, loginType, new LoginCallback(callback, true));
    }

    /**
     * Signs in an address that is already registered, with its password.
     */
    public void loginEmail(Bundle bundle, final ILoginCallback callback) {
        if (callback != null) {
            callback.onPrePrepare(loginType);
        }
        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.loginEmail(bundle.getString("user_name"), bundle.getString("password"),
                new LoginCallback(callback, true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        mAccount = null;
    }
}
