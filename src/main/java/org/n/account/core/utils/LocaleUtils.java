/*
 * Switches the locale that an app's Resources use, either to a given Locale or to a language code,
 * and can restore the system default. Each update copies the current Configuration, changes its
 * locale and pushes it back with updateConfiguration, so the passed Resources object is changed in
 * place for later lookups. updateSelectedLocale first skips codes the current locale already
 * matches, then maps the code to a Locale, and the code "locale" goes to clearLocale. Exceptions
 * are swallowed, so a failure shows up as a false return or as no change.
 */
package org.n.account.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import org.n.account.core.contract.NotProguard;

public class LocaleUtils {
    public static final String TAG = "LocaleUtils";
    public static final boolean DEBUG = false;

    /**
     * 检查当前语言，是否和app msp配置的语言不一致，如果不一样更新sdk内的语言
     *
     * @return 是否改变过语言
     */
    public static boolean checkLocaleAndUpdate(Resources resources, Locale locale) {
        // Returns false for null; otherwise it updates only when the language is non-empty and the
        // locale differs from the default, e.g. en_GB against a default of en_US updates, while
        // en_US against en_US does not.
        if (locale == null) return false;
        try {
            if (!TextUtils.isEmpty(locale.getLanguage())
                    && !locale.equals(Locale.getDefault())) { // the second condition will be true if the country changed
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.locale = locale;
                // Layout direction is only set above JELLY_BEAN_MR1.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLayoutDirection(locale);
                }
                resources.updateConfiguration(configuration,
                        resources.getDisplayMetrics());
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static void clearLocale(Resources resources) {
        try {
            Configuration config = new Configuration(resources.getConfiguration());
            // Uses Locale.getDefault(), the general default, rather than the DISPLAY-category
            // default that getDefault below returns on newer versions.
            config.locale = Locale.getDefault();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception ignore) {
        }
    }

    public static boolean isUserChangeLanguage() {
        try {
            String savedLocaleStr = "";
            if (!TextUtils.isEmpty(savedLocaleStr)) {
                Locale savedLocale = getLocale(savedLocaleStr);
                if (Locale.getDefault() != savedLocale) return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Expects "language country" separated by one space: "pt BR" gives pt_BR, while "pt" has no
     * second part, so the index error is caught and Locale("pt") is built from the trimmed string.
     */
    public static Locale getLocale(String localeString) {
        try {
            String[] parts = localeString.split(" ");
            return new Locale(parts[0], parts[1]);
        } catch (Exception e) {
            return new Locale(localeString.trim());
        }
    }

    /**
     * 更改传入的 resource 语言至指定的语言。
     *
     * @param language Android App 指定的语言
     * @param resource {@link Resources}
     */
    public static boolean updateSelectedLocale(final String language,
                                               final Resources resource) {
        if (!TextUtils.isEmpty(language)) {
            boolean isUserChangeLanguage = isUserChangeLanguage();
            Locale currentLocal;
            // 语言配置和系统和用户修改后的语言配置 一致时不再更新，减少性能消耗
            if (isUserChangeLanguage) {
                currentLocal = getSavedLocale();
                if (currentLocal.getLanguage().equals(language) && (language.equals("zh") || language.equals("pt"))
                        && TextUtils.isEmpty(getSavedLocale().getCountry())) {
                    return false;
                }
            } else {
                currentLocal = Locale.getDefault();
                // Skips the update when the default already has this language, unless its country
                // is CN or BR, or the language is zh with country SG on API 23 or lower; a
                // matching code that is not two letters long always skips. Example: "en" with
                // default en_US returns false, while "zh" with default zh_CN goes on to set
                // Locale.CHINESE.
                if (currentLocal.getLanguage().equals(language)
                        && (!currentLocal.getCountry().equals("CN")
                        && !currentLocal.getCountry().equals("BR")
                        && (!language.equals("zh") || !currentLocal.getCountry().equals("SG") || Build.VERSION.SDK_INT > 23)
                        || language.length() != 2)) {
                    return false;
                }
            }
            Configuration configuration = new Configuration(resource.getConfiguration());
            boolean clear = false;
            // Codes with a region use the "-r" form, as in "zh-rTW"; any other code becomes a
            // Locale with only that language, e.g. "es" gives es.
            switch (language) {
                case "en":
                    configuration.locale = Locale.ENGLISH;
                    break;
                case "de":
                    configuration.locale = Locale.GERMAN;
                    break;
                case "ja":
                    configuration.locale = Locale.JAPAN;
                    break;
                case "zh":
                    configuration.locale = Locale.CHINESE;
                    break;
                case "zh-rCN":
                    configuration.locale = Locale.CHINA;
                    break;
                case "zh-rTW":
                    configuration.locale = Locale.TAIWAN;
                    break;
                case "ko":
                    configuration.locale = Locale.KOREA;
                    break;
                case "it":
                    configuration.locale = Locale.ITALIAN;
                    break;
                case "fr":
                    configuration.locale = Locale.FRENCH;
                    break;
                case "pt-rBR":
                    configuration.locale = new Locale("pt", "BR");
                    break;
                case "locale":
                    // 恢复为系统默认语言
                    clear = true;
                    break;
                default:
                    configuration.locale = new Locale(language);
                    break;
            }
            if (!clear) {
                resource.updateConfiguration(configuration, resource.getDisplayMetrics());
            } else {
                clearLocale(resource);
            }
            // True means an update or a reset was applied, not that the resulting locale actually
            // differs.
            return true;
        }
        return false;
    }

    public static boolean isShowChangeLangFunc(Context context) {
        String language = Locale.getDefault().getLanguage();
        // Hidden for Arabic and Farsi, and for right-to-left layout direction above
        // JELLY_BEAN_MR1.
        return !(language.equals("ar") || language.equals("fa"))
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                || context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL);
    }

    @NotProguard
    public static Locale getSavedLocale() {
        String localStr = "";
        if (TextUtils.isEmpty(localStr)) return getDefault();
        return getLocale(localStr);
    }

    @NotProguard
    public static Locale getDefault() {
        // Locale.Category arrived in API 24, but this branch uses it only from 25 on, so API 24
        // still takes the plain default.
        if (Build.VERSION.SDK_INT > 24) {
            return Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            return Locale.getDefault();
        }
    }
}
