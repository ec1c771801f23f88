// Stand-in for the maker's private analytics module: a logger that keeps its events and states.
package org.alex.analytics.biz.logger.general;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {

    public final String name;
    public final List<Pair<Integer, Bundle>> events = new ArrayList<>();
    public final Map<String, Object> states = new HashMap<>();

    public AppEventsLogger(String name) {
        this.name = name;
    }

    public void logEvent(int eventId, Bundle bundle) {
        events.add(new Pair<>(eventId, bundle));
    }

    public void setState(String key, String value, String old) {
        states.put(key, value);
    }

    public void setState(String key, int value, int old) {
        states.put(key, value);
    }

    public void setState(String key, boolean value, boolean old) {
        states.put(key, value);
    }
}
