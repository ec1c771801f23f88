/*
 * Checked exception carrying only a message, with a fixed serialVersionUID.
 */
package org.n.account.core.exception;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class NoAvailableUserException extends Exception {

	public static final long serialVersionUID = 1L;

	public NoAvailableUserException(String msg) {
		super(msg);
	}
}
