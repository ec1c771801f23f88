package org.n.account.core.exception;

import org.n.account.core.contract.NotProguard;

/**
 * Error indicating that there was an authentication failure when performing a Request.
 */
@NotProguard
public class AuthFailureError extends Exception {
	/**
	 * Carries only a message; no cause is chained.
	 */
	public AuthFailureError(String exceptionMessage) {
		super(exceptionMessage);
	}
}
