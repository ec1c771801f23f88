/*
 * Receives account errors with an app context, code and message, and logout notices.
 */
package org.n.account.core.contract;

import android.content.Context;

/**
 * Global Account Exception handling
 */
@NotProguard
public interface IExceptionHandler {

    void handleException(Context appCxt, int what, String msg);

    void onLogout();
}
