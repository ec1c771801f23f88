/*
 * Holds the game's status-collector hook and tells whether the default locale's country is in a
 * fixed European list. It also stores personalized-ad consent in a private preferences file,
 * reached through BaseXalContext's context.
 */
package com.sylatec.library;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.interlaken.common.impl.BaseXalContext;

public class SylaTecSDK {

    public static UnityStatusCollectorInterface unityStatusCollectorInterface;

    private static final List<String> EUROPE = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    public static boolean isEurope() {
        // Goes by the locale's country, not by location. A language-only locale has an empty
        // country, which is never in the list. Upper-casing with Locale.US keeps the comparison
        // stable under locales such as Turkish.
        return EUROPE.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public static boolean isPersonalizedAdEnable() {
        // False until setPersonalizedAdAgree has stored a value.
        return BaseXalContext.getContext().getSharedPreferences("sylatec_sdk", Context.MODE_PRIVATE)
                .getBoolean("personalized_ad", false);
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        BaseXalContext.getContext().getSharedPreferences("sylatec_sdk", Context.MODE_PRIVATE).edit()
                .putBoolean("personalized_ad", agree).apply();
    }
}
