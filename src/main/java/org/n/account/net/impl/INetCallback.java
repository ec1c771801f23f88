/*
 * Declares lifecycle hooks: start, finish, a typed success result, or failure code and message.
 */
package org.n.account.net.impl;

public interface INetCallback<T> {

    void onStart();

    void onFinish();

    void onSuccess(T result);

    void onFailure(int errcode, String errmsg);

}
