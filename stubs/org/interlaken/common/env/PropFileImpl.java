// Stand-in for the maker's private library org.interlaken.common: a .prop file of key=value
// lines read from the app's assets; a missing file or key gives the default.
package org.interlaken.common.env;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Random;

public class PropFileImpl {

    private final Properties mProps = new Properties();

    public PropFileImpl(Context context, String file, String charset, boolean v5) {
        try (InputStream in = context.getAssets().open(file)) {
            mProps.load(new BufferedReader(new InputStreamReader(in, charset)));
        } catch (Exception ignored) {
        }
    }

    public String get(String key) {
        return mProps.getProperty(key);
    }

    public String get(String key, String def) {
        String value = mProps.getProperty(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** One of the first {@code count} comma separated hosts of the key, picked at random. */
    public String getRandomHost(String key, int count) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] hosts = value.split(",");
        return hosts[new Random().nextInt(Math.min(count, hosts.length))].trim();
    }

    public String getTestDate() {
        return "";
    }
}
