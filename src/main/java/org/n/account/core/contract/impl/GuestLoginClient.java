/*
 * Registers or logs in a guest account through AccountApiManager and relays each stage to an
 * ILoginCallback. realLogin reports the prepare phase at once, then sends the guest registration
 * request. Its network callback maps the request start to onPreLogin, success to persisting the
 * account and then onLoginSuccess, and failure to onLoginFailed with the server's code and
 * message. login and onActivityResult only pass through to AbstractLoginApi, while onResume and
 * onDestroy do nothing.
 */
package org.n.account.core.contract.impl;

import android.content.Intent;
import android.os.Bundle;

import org.n.account.core.contract.AbstractLoginApi;
import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.model.Account;
import org.n.account.net.impl.INetCallback;

/**
 * 游客登录/注册实现
 *
 */
public class GuestLoginClient extends AbstractLoginApi {

    public static final String TAG = "account.guest";

    public GuestLoginClient(ContextProxy proxy, int loginType) {
        super(proxy, loginType);
    }

    @Override
    public void realLogin(final ILoginCallback callback) {
        // A guest needs no input, so prepare is reported as both started and finished before any
        // request; onPrepareFinish is called a second time when the result arrives.
        if(callback != null) {
            callback.onPrePrepare(loginType);
            callback.onPrepareFinish();
        }

        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.registerGuest("1", new INetCallback<Account>() {
            @Override
            public void onStart() {
                if(callback != null) {
                    callback.onPreLogin(loginType);
                }
            }

            @Override
            public void onSuccess(Account account) {
                // Persisting runs even when no callback was given, and it comes before the success
                // callback.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void login(Bundle bundle, ILoginCallback callback) {
        super.login(bundle, callback);
    }
}
