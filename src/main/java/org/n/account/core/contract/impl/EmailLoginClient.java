package org.n.account.core.contract.impl;

import android.os.Bundle;

import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.Account;

/**
 * 邮箱注册/登录客户端: signs up like the phone client, with the code mailed, and also signs an
 * address in with its password.
 *
 */
@NotProguard
public class EmailLoginClient extends PhoneLoginClient {

    public static final String TAG = "account.email";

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
}
