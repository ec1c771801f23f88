/*
 * Reads string resources by name and caches non-empty values in a shared map guarded by the class
 * lock.
 */
package com.lorsalin.now.lib;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class LNConfigurationUtils {

    public static final HashMap<String, String> cache = new HashMap<>(5);

    public static String getConfigString(Context context, String key) {

        String value = null;
        synchronized (LNConfigurationUtils.class) {
            value = cache.get(key);
        }

        // Empty results are never cached, so a missing resource is looked up again on each call
        // and returned as an empty string.
        if(TextUtils.isEmpty(value)){
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            value = id == 0 ? "" : context.getResources().getString(id);
            if (!TextUtils.isEmpty(value)) {
                synchronized (LNConfigurationUtils.class) {
                    cache.put(key, value);
                }
            }
        }

        return value;
    }
}
