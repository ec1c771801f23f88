/*
 * Declares a client that supplies a typed assembler and a no-argument execute() call.
 */
package org.n.account.net.impl;

public interface INetClient<T> {

    INetAssembler<T> newAssembler();

    void execute();

}
