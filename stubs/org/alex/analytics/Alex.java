// Stand-in for the maker's private analytics module (org.alex.analytics): sends nothing.
package org.alex.analytics;

import android.app.Application;
import android.os.Bundle;

import org.alex.analytics.biz.logger.general.AppEventsLogger;

public class Alex {

    public interface InitCallback {
        void onCollectStatus(Bundle data);
    }

    public static void init(Application app, Class<?> callback) {
    }

    public static void registerCallBack(InitCallback callback) {
    }

    public static AppEventsLogger newLogger(String name) {
        return new AppEventsLogger(name);
    }
}
