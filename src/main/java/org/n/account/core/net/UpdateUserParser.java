/*
 * Parser for user-update responses whose parse ignores its input and always returns null, so
 * callers never get a User from it.
 */
package org.n.account.core.net;

import android.content.Context;

import org.n.account.core.model.User;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetException;

public class UpdateUserParser extends AbstractNetParser<User> {

    public UpdateUserParser(Context context) {
        super(context);
    }

    @Override
    public User parse(String raw) throws NetException {
        return null;
    }
}
