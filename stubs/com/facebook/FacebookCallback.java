// Stand-in for facebook-common's FacebookCallback: Facebook's sign-in can't be had here.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
