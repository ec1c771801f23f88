/*
 * Callback with empty handlers that a caller overrides selectively; a plain success is routed to
 * the cache-aware form with fromCache false.
 */
package org.n.account.net;

import org.n.account.net.impl.INetCallback;

/**
 * <p>description：默认返回值， 不做UI操作。默认 isCache 为 false
 */
public class DefaultNetCallback<T> implements INetCallback<T> {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(T result) {
        onSuccess(false, result);
    }

    /**
     * Override this two-argument form to receive both plain and cache-aware successes.
     */
    public void onSuccess(boolean fromCache, T result) {

    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public void onFinish() {

    }

}
