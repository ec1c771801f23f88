package org.n.account.net.impl;

import org.n.account.net.NetException;

public interface INetParser<T> {

    /**
     * isOK tells the parser whether the request succeeded, so it can turn an error body into a
     * NetException.
     */
    T parse(boolean isOK, String response) throws NetException;

}
