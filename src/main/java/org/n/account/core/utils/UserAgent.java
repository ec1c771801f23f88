/*
 * Builds a browser-style user-agent string from the Android release, default locale, device model
 * and build id. It strips the result to printable ASCII and caches it in a static field for later
 * calls.
 */
package org.n.account.core.utils;

import android.os.Build;

import java.util.Locale;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class UserAgent {

  /*
   * Cached UA string.
   */
  public static String cachedUserAgentString = null;

  /**
   * Builds a browser-like user-agent string from the device build information and caches it.
   *
   * @return UA String
   */

  public static synchronized String getCurrentUserAgent() {
    // Once set, the cached string is returned even if the locale changes later; assigning null to
    // the public field forces a rebuild on the next call.
    if (cachedUserAgentString != null) {
      return cachedUserAgentString;
    }

    StringBuilder userAgentSB = new StringBuilder();
    userAgentSB.append("Mozilla/5.0 (Linux; Android ");

    String version = Build.VERSION.RELEASE;
    if (version.length() > 0) {
      userAgentSB.append(version);
    } else {
      // default to "1.0"
      userAgentSB.append("1.0");
    }

    userAgentSB.append("; ");

    Locale loc = Locale.getDefault();
    userAgentSB.append(loc.toString());

    userAgentSB.append("; ");

    String model = Build.MODEL;
    if (model.length() > 0) {
      userAgentSB.append(model);
    }

    userAgentSB.append(" Build/").append(Build.ID);
    userAgentSB.append(") ");

    userAgentSB.append("AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
    cachedUserAgentString = filterNonAsciiString(userAgentSB.toString());
    return cachedUserAgentString;
  }

  public static String filterNonAsciiString(String str) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      // Only characters 32 through 126 are kept, which drops control characters and anything
      // non-ASCII, such as an accented letter in a model name.
      if (c >= 32 && c <= 126) {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
