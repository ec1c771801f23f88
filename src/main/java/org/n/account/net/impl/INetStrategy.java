/*
 * Declares request and response hooks; each returns its input's type and may throw any Exception.
 */
package org.n.account.net.impl;

public interface INetStrategy<E, T> {

    E requestStrategy(E request) throws Exception;

    T responseStrategy(T response) throws Exception;

}
