// Stand-in for the maker's private library org.interlaken.common.
package org.interlaken.common.utils;

import android.content.Context;

public class ContextHelper {

    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }
}
