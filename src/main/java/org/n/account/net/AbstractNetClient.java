package org.n.account.net;

import org.n.account.net.impl.INetClient;

/**
 * <p>description：网络{@link T}
 */
public abstract class AbstractNetClient<T> implements INetClient<T> {

}
