/*
 * Holds the settings for one network request: the client, url, method code, request body,
 * callback, parser and strategies. Subclasses or callers fill the public fields, and the client is
 * fixed at construction.
 */
package org.n.account.net;

import java.util.List;

import org.n.account.net.impl.INetAssembler;
import org.n.account.net.impl.INetCallback;
import org.n.account.net.impl.INetClient;
import org.n.account.net.impl.INetParser;
import org.n.account.net.impl.INetStrategy;

/**
 * <p>description：网络请求封装
 */
public abstract class AbstractNetAssembler<T> implements INetAssembler<T> {

    public INetClient netClient;

    public String url;

    public int method;

    public T requestBody;

    public INetCallback callback;

    public INetParser parser;

    public List<INetStrategy> netStrategies;

    public AbstractNetAssembler(INetClient netClient) {
        this.netClient = netClient;
    }
}
