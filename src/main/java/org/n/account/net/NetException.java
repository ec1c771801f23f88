package org.n.account.net;

import org.n.account.core.contract.NotProguard;

/**
 * A failed request or reply, with its {@link NetCode} or the server's error code.
 */
@NotProguard
public class NetException extends Exception {

    public int errorCode;

    public NetException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
