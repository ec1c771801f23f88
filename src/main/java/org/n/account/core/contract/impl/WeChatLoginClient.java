/*
 * Logs in with a WeChat authorization code. login takes the code from the Bundle's "code" key and
 * sends it to the server through AccountApiManager, overriding the base login without calling it,
 * which is why realLogin is left empty. Progress and results reach the ILoginCallback: prepare
 * starts at once, the request start maps to onPreLogin, success persists the account before
 * onLoginSuccess, and failure reports onLoginFailed. onResume and onDestroy do nothing.
 */
package org.n.account.core.contract.impl;

import android.os.Bundle;

import org.n.account.core.contract.AbstractLoginApi;
import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.model.Account;
import org.n.account.net.impl.INetCallback;

/**
 * 微信登录/注册实现
 *
 */
public class WeChatLoginClient extends AbstractLoginApi {

    public static final String TAG = "account.wechat";

    public WeChatLoginClient(ContextProxy proxy, int loginType) {
        super(proxy, loginType);
    }

    @Override
    public void realLogin(final ILoginCallback callback) {

    }

    @Override
    public void login(Bundle bundle, final ILoginCallback callback) {
        if(callback != null) {
            callback.onPrePrepare(loginType);
        }

        // A null bundle ends the attempt after closing prepare, so the callback gets neither
        // success nor failure.
        if (bundle == null) {
            if(callback != null) {
                callback.onPrepareFinish();
            }
            return;
        }

        // A missing key gives null, which is sent to registerWeChat as is.
        String authCode = bundle.getString("code");

        AccountApiManager apiManager = new AccountApiManager(activity.getContext());
        apiManager.registerWeChat(authCode, new INetCallback<Account>() {
            @Override
            public void onStart() {
                if(callback != null) {
                    callback.onPreLogin(loginType);
                }
            }

            @Override
            public void onSuccess(Account account) {
                // The account is persisted even when no callback was given, and before
                // onLoginSuccess is called.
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
                    // The server code is dropped; every WeChat failure reaches the callback as
                    // ERROR_NET, with the server message kept.
                    callback.onLoginFailed(ILoginCallback.ERROR_NET, message);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
