/*
 * Integer codes naming profile field groups; the annotation is kept only in source, so the codes
 * act as plain int constants.
 */
package org.n.account.ui.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.n.account.core.contract.NotProguard;

@Retention(RetentionPolicy.SOURCE)
@NotProguard
public @interface ProfileScope {
	int ALL = 0;
	int REGION = 1;
	int WHATSUP = 2;
	int HOBBIES = 3;
	int OCCUPATION = 4;
	int EDUCATION = 5;
	int ADDRESS = 6;
}
