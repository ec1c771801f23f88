/*
 * Callback contract for an authorization step, reporting its start, a token on success or a
 * message on error, each tagged with the login type.
 */
package org.n.account.core.contract.impl;

import org.n.account.core.contract.NotProguard;

/**
 * 授权回调
 *
 */
@NotProguard
public interface IAuthCallback {
    void onStart(int loginType);
    void onSuccess(int loginType, String token);
    void onError(int loginType, String message);
}
