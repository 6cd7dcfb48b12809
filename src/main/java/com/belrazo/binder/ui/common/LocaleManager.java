/*
 * Switches the app language by saving a language and an optional country in ConfigPrefs and
 * returning a Context whose resources use that locale. setLocale saves the pair and informs
 * BrandingManager only when it differs from the stored pair. applyStoredLocale replays the saved
 * pair.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.util.Log;

import java.util.Locale;

public class LocaleManager {
    private static Context createLocaleContext(Context activity, String language, String country) {
        // An empty or null country gives a language-only locale. As a side effect, the JVM default
        // locale also changes.
        Locale locale = TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        Context c = activity;
        // From API 17 a new configuration context is returned; on older versions the given
        // context's resources are updated in place and that same context is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
            c = activity.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return c;
    }

    public static Context setLocale(Context activity, String language, String country) {
        String lang = ConfigPrefs.getStringIn(activity, "key_mx_language", null);
        String c = ConfigPrefs.getStringIn(activity, "key_mx_country", null);
        if (!TextUtils.isEmpty(language)) {
            // This matches only when the languages are equal and the countries are both null or
            // equal. Example: stored en/null with a request for en/null reuses the stored pair,
            // while a request for en/US differs and is saved.
            if (language.equals(lang) && ((country != null || c == null) && (country == null || country.equals(c)))) {
                return createLocaleContext(activity, language, country);
            }
            Log.i("LocaleManager", "old language = {}, country = {}, new language = {}, country = {}", lang, c,
                    language, country);
            ConfigPrefs.putStringIn(activity, "key_mx_language", language);
            ConfigPrefs.putStringIn(activity, "key_mx_country", country);
            Context context = createLocaleContext(activity, language, country);
            BrandingManager.getInstance().initLocale(language, context);
            return context;
        }
        // An empty language leaves the context untouched.
        return activity;
    }

    public static Context applyStoredLocale(Context activity) {
        String lang = ConfigPrefs.getStringIn(activity, "key_mx_language", null);
        String c = ConfigPrefs.getStringIn(activity, "key_mx_country", null);
        return setLocale(activity, lang, c);
    }
}
