/*
 * Listener for a login's progress. Its error codes are negative, from -100 to -107;
 * AbstractLoginApi's LoginCallback calls onPreLogin first, then onPrepareFinish before either
 * onLoginSuccess or onLoginFailed.
 */
package org.n.account.core.contract;

import org.n.account.core.constant.Constant;
import org.n.account.core.model.Account;

@NotProguard
public interface ILoginCallback {

    int ERROR_AUTHORIZATION = -100;
    int ERROR_NET = -101;
    int ERROR_OTHER = -102;
    int ERROR_MISS_GOOGLE = -103;
    int ERROR_MISS_FACEBOOK = -104;
    int ERROR_MISS_ACCOUNTKIT = -105;
    int ERROR_USER_CANCEL_PICK_ACCOUNT = -106;
    int ERROR_USER_CANCEL_AUTHORIZATION = -107;

    void onPreLogin(@Constant.LoginType int type);

    void onPrePrepare(@Constant.LoginType int type);

    void onPrepareFinish();

    void onLoginSuccess(Account account);

    void onLoginFailed(int error, String msg);
}
