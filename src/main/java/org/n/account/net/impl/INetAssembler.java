/*
 * Declares a chainable builder contract: every setter returns an INetAssembler so calls can be
 * chained, and build() returns an INetClient.
 */
package org.n.account.net.impl;

public interface INetAssembler<REQUEST> {

    INetAssembler url(String url);

    INetAssembler method(int method);

    INetAssembler requestBody(REQUEST body);

    INetAssembler callback(INetCallback callback);

    INetAssembler parser(INetParser parser);

    INetAssembler addNetStrategy(INetStrategy strategy);

    INetClient build();

}
