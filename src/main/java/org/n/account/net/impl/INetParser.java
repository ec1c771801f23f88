package org.n.account.net.impl;

import org.n.account.net.NetException;

public interface INetParser<T> {

    /**
     * fromCache tells the parser whether the text came from a cache; an error body becomes a
     * NetException.
     */
    T parse(boolean fromCache, String response) throws NetException;

}
