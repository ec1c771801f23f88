/*
 * Checked exception with a message and a public loginType. loginType is left at 0 when the
 * one-argument constructor is used.
 */
package org.n.account.core.exception;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class NotAllowLoginException extends Exception {

	public int loginType;
	public NotAllowLoginException(String msg) {
		super(msg);
	}
	
	public NotAllowLoginException(int type, String msg) {
		super(msg);
		this.loginType = type;
	}
}
