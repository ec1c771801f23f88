/*
 * Each call creates a new OkNetClient bound to the given context.
 */
package org.n.account.net;

import android.content.Context;

import org.n.account.net.impl.INetClient;

/**
 * <p>description：network client 外界通过client拿到实现封装类
 */
public class NetClientFactory {

    public static <T> INetClient provideClient(Context context) {
        return new OkNetClient(context);
    }
}
