// Stand-in for the maker's private analytics module: a logger that sends nothing.
package org.alex.analytics.biz.logger.general;

import android.os.Bundle;

public class AppEventsLogger {

    public AppEventsLogger(String name) {
    }

    public void logEvent(int eventId, Bundle bundle) {
    }

    public void setState(String key, String value, String old) {
    }

    public void setState(String key, int value, int old) {
    }

    public void setState(String key, boolean value, boolean old) {
    }
}
