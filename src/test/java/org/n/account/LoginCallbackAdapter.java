/*
 * Lets tests poll a sign-in: only success and failure act, setting the shared done[0] to true or
 * false and keeping the failure code in errorCode; the three prepare hooks do nothing.
 */
package org.n.account;

import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.model.Account;

/** Records the outcome of a sign-in in done[0]. */
public class LoginCallbackAdapter implements ILoginCallback {

    private final Boolean[] done;
    public int errorCode;

    public LoginCallbackAdapter(Boolean[] done) {
        this.done = done;
    }

    @Override public void onPreLogin(int type) { }
    @Override public void onPrePrepare(int type) { }
    @Override public void onPrepareFinish() { }
    @Override public void onLoginSuccess(Account account) { done[0] = true; }
    @Override public void onLoginFailed(int code, String message) { errorCode = code; done[0] = false; }
}
