/*
 * Runs Facebook's login flow for one activity. authenticate registers a callback on the shared
 * LoginManager against this helper's CallbackManager, then starts login with the read permissions
 * from CerHelper. The activity must forward onActivityResult here, because that is the only way
 * the CallbackManager receives the login result. Every outcome is reported with type 3.
 */
package org.n.account.core.contract.impl;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.net.CerHelper;

/**
 * Asks Facebook for an access token with the read permissions given to
 * {@code AccountSDK.Builder.setFacebookReadPermissions}.
 */
@NotProguard
public class FacebookAuthHelper {

    public Activity mActivity;
    public CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public FacebookAuthHelper(Activity activity) {
        mActivity = activity;
    }

    public void authenticate(final IAuthCallback callback) {
        // onStart fires before the Facebook login UI opens. Success passes the access token
        // string, and cancel reports the text "cancel".
        callback.onStart(3);
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(3, result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                callback.onError(3, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(3, error.getMessage());
            }
        });
        // A null permission array means an empty permission list rather than a failure.
        String[] permissions = CerHelper.getInstance().getFacebookReadPermissions();
        LoginManager.getInstance().logInWithReadPermissions(mActivity,
                permissions == null ? Collections.<String>emptyList() : Arrays.asList(permissions));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
