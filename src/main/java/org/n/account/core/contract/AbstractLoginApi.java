/*
 * Base for login clients: it keeps the context proxy, login type and callback, and sends both
 * login overloads to the subclass's realLogin, the Bundle overload dropping its params. The inner
 * LoginCallback turns a network request's callbacks into ILoginCallback calls: start becomes
 * onPreLogin with the stored type, success optionally persists the account and then calls
 * onPrepareFinish and onLoginSuccess, and failure calls onPrepareFinish then onLoginFailed. The
 * other LoginApi hooks are empty here, and onResume and onDestroy stay abstract.
 */
package org.n.account.core.contract;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.n.account.core.AccountSDK;
import org.n.account.core.constant.Constant;
import org.n.account.core.model.Account;
import org.n.account.net.impl.INetCallback;

public abstract class AbstractLoginApi implements LoginApi {

    public ILoginCallback loginCallback;

    public ContextProxy activity;

    public int loginType;

    public Bundle alexBundle;

    public AbstractLoginApi(ContextProxy proxy, @Constant.LoginType int type) {
        activity = proxy;
        loginType = type;
        // alexBundle stays null unless an Alex log watcher is set when the client is built, so
        // subclasses must null-check it.
        if (AccountSDK.getAlexLogWatcher() != null) {
            alexBundle = new Bundle();
        }
    }

    @Override
    public void login(ILoginCallback callback) {
        // Stored before realLogin so code running after realLogin returns can still reach the
        // callback.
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

    /**
     * Reports a request to the login callback, storing the account first when it is signed in.
     */
    public class LoginCallback implements INetCallback<Account> {

        public final ILoginCallback callback;
        public final boolean persist;

        public LoginCallback(ILoginCallback callback, boolean persist) {
            this.callback = callback;
            this.persist = persist;
        }

        @Override
        public void onStart() {
            if (callback != null) {
                callback.onPreLogin(loginType);
            }
        }

        @Override
        public void onSuccess(Account account) {
            // Persisting runs before the callback is told of success; a null account with persist
            // true would throw here.
            if (persist) {
                account.persist(activity.getContext(), true);
            }
            // onPrepareFinish always comes before the success or failure report.
            if (callback != null) {
                callback.onPrepareFinish();
                callback.onLoginSuccess(account);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (callback != null) {
                callback.onPrepareFinish();
                callback.onLoginFailed(code, message);
            }
        }

        @Override
        public void onFinish() {

        }
    }
}
