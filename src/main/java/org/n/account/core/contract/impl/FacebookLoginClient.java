/*
 * Signs in with Facebook in two steps. FacebookAuthHelper obtains an access token, and on success
 * AccountApiManager registers it with the account server. LoginCallback relays that server outcome
 * to the caller's callback. onActivityResult must reach the helper or the token never arrives.
 */
package org.n.account.core.contract.impl;

import android.app.Activity;
import android.content.Intent;

import org.n.account.core.contract.AbstractLoginApi;
import org.n.account.core.contract.ContextProxy;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.NotProguard;
import org.n.account.net.NetCode;

/**
 * Facebook 登录实现
 *
 */
@NotProguard
public class FacebookLoginClient extends AbstractLoginApi {

    public static final String TAG = "account.facebook";

    public FacebookAuthHelper mAuthHelper;

    public FacebookLoginClient(ContextProxy proxy, int loginType) {
        super(proxy, loginType);
    }

    @Override
    public void realLogin(final ILoginCallback callback) {
        if (callback != null) {
            callback.onPrePrepare(loginType);
        }
        // The proxy's context must be an Activity because Facebook's login is launched from it;
        // any other context throws ClassCastException here.
        mAuthHelper = new FacebookAuthHelper((Activity) activity.getContext());
        mAuthHelper.authenticate(new IAuthCallback() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onSuccess(int type, String token) {
                // The server call is made only once a token exists, and its result reaches the
                // caller through LoginCallback.
                new AccountApiManager(activity.getContext()).registerFacebook(token, "1", new LoginCallback(callback, true));
            }

            @Override
            public void onError(int type, String message) {
                // Cancel and Facebook errors both end the prepare phase and report
                // NET_UNKNOWN_ERROR, with Facebook's message or "cancel".
                if (callback != null) {
                    callback.onPrepareFinish();
                    callback.onLoginFailed(NetCode.NET_UNKNOWN_ERROR, message);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until realLogin runs, so results arriving before that are dropped.
        if (mAuthHelper != null) {
            mAuthHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
