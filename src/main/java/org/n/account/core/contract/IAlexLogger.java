/*
 * Receives log events as an int id plus a Bundle, and state as a Bundle.
 */
package org.n.account.core.contract;

import android.os.Bundle;

@NotProguard
public interface IAlexLogger {
    void log(int logId, Bundle args);

    void setState(Bundle args);
}
