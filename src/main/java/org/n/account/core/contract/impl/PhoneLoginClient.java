/*
 * Drives a two-step phone login. login stores the Bundle before handing off to AbstractLoginApi,
 * and realLogin reads user_name and nation_code from it and asks the server to register the phone.
 * On success that step keeps the returned Account in mAccount without persisting it. verifyAccount
 * then sends mAccount with the user's code, and only the verified account is persisted. Every
 * network stage maps onto ILoginCallback the same way: start to onPreLogin, success and failure
 * each to onPrepareFinish and then the result. onDestroy drops the pending account.
 */
package org.n.account.core.contract.impl;

import android.content.Intent;
import android.os.Bundle;

import org.n.account.core.contract.AbstractLoginApi;
import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;
import org.n.account.net.impl.INetCallback;

/**
 * 手机登录客户端
 *
 */
@NotProguard
public class PhoneLoginClient extends AbstractLoginApi {

    public static final String TAG = "account.phone";
    /**
     * Account from the registration step, held for verifyAccount; null until registration
     * succeeds, and null again after onDestroy.
     */
    public Account mAccount;
    /**
     * Set by login; realLogin reads it and stops early when it is null.
     */
    public Bundle bundle;

    public PhoneLoginClient(ContextProxy proxy, int loginType) {
        super(proxy, loginType);
    }

    @Override
    public void realLogin(final ILoginCallback callback) {
        if(callback != null) {
            callback.onPrePrepare(loginType);
        }

        // Without a bundle there is nothing to register, so prepare is closed and neither success
        // nor failure is reported.
        if (bundle == null) {
            if(callback != null) {
                callback.onPrepareFinish();
            }
            return;
        }

        // Either key may be missing, in which case Bundle.getString yields null, and that null is
        // passed on unchecked.
        String userName = bundle.getString("user_name");
        String nationCode = bundle.getString("nation_code");

        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.registerPhone(userName, loginType, "1", nationCode, new INetCallback<Account>() {
            @Override
            public void onStart() {
                if(callback != null) {
                    callback.onPreLogin(loginType);
                }
            }

            @Override
            public void onSuccess(Account account) {
                // The account is kept unpersisted for verifyAccount, yet onLoginSuccess is still
                // called, so callers see a success at both the registration and the verification
                // step.
                mAccount = account;
                if(callback != null) {
                    callback.onPrepareFinish();
                    callback.onLoginSuccess(account);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if(callback != null) {
                    callback.onPrepareFinish();
                    callback.onLoginFailed(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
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
        // With the pending account dropped, verification needs a fresh registration first.
        mAccount = null;
    }

    @Override
    public void login(Bundle bundle, ILoginCallback callback) {
        // Stored first so that realLogin, whenever it runs, reads the current bundle.
        this.bundle = bundle;
        super.login(bundle, callback);
    }

    @Override
    public void verifyAccount(String verificationCode, final ILoginCallback callback) {
        if(callback != null) {
            callback.onPrePrepare(loginType);
        }

        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.verifyCode(mAccount, verificationCode, loginType, new INetCallback<Account>() {
            @Override
            public void onStart() {
                if(callback != null) {
                    callback.onPreLogin(loginType);
                }
            }

            @Override
            public void onSuccess(Account account) {
                // The account persisted here is the one returned by verifyCode, not mAccount.
                account.persist(activity.getContext(), true);
                if(callback != null) {
                    callback.onPrepareFinish();
                    callback.onLoginSuccess(account);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if(callback != null) {
                    callback.onPrepareFinish();
                    callback.onLoginFailed(code, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
