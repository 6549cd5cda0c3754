/*
 * Offers two ways to apply the stored language. wrap returns a new context built from a copy of
 * the configuration and leaves the given context unchanged. applyLocale changes the context's own
 * resources in place through the deprecated updateConfiguration.
 */
package com.studio.weather.util.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.studio.weather.data.prefs.WeatherSettings;

import java.util.Locale;

/**
 * Puts the app's language (WeatherSettings.getLanguage) on a context's resources.
 */
public class LocaleHelper {

    public static Context wrap(Context context) {
        // The configuration is copied, so the original resources keep their locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // The stored value is used as a language code, and new Locale does not check it.
        config.setLocale(new Locale(WeatherSettings.getLanguage(context)));
        return context.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(new Locale(WeatherSettings.getLanguage(context)));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
