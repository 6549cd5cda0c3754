package com.studio.weather.util;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.ui.search.models.Components;
import com.utils.AndroidUtils;
import com.utils.Logger;
import com.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

import mody.notepad.todolist.R;

/**
 * Helpers for addresses: the proxy's parameter encoding, search keys, country names, local-city
 * assets and how places and temperatures are shown.
 */
public class AddressPreferences {

    // The proxy takes its parameter, and answers, as URL-safe Base64 of the UTF-8 text.
    public static String encodeParam(String param) {
        return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // Padding is optional. Returns null when the answer is not Base64.
    public static String decodeResponse(String response) {
        try {
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    // Search keys drop accents and case, so "Páris" and "paris" are the same key.
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    public static String toSearchName(String addressName) {
        return normalize(addressName);
    }

    // The country is the last part of a display name such as "Lyon, Rhône, France".
    public static String extractCountry(String displayName) {
        String[] parts = displayName.split(",");
        return parts[parts.length - 1].trim();
    }

    public static String getCountryName(AddressComponent address) {
        for (Components component : address.address_components) {
            if (component.types != null && component.types.contains("country")) {
                return component.long_name;
            }
        }
        return "";
    }

    // Local cities of a country, in the format PlaceHelper.importLocalCities reads.
    public static String getCityData(Context context, String countryCode) {
        return readAsset(context, "cities/" + countryCode.toLowerCase(Locale.ROOT) + ".txt");
    }

    // "" when the asset is missing.
    public static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    // When off (the default), a resolved place is shown as "admin area, country".
    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceUtils.getValue(context, "full_address_enable", false);
    }

    // Forecast temperatures come in Fahrenheit; shown rounded in the chosen unit, e.g. "21°".
    public static String formatTemperature(Context context, double fahrenheit) {
        double value = WeatherSettings.isTemperatureFahrenheit(context) ? fahrenheit : (fahrenheit - 32) * 5 / 9;
        return Math.round(value) + "\u00B0";
    }

    public static boolean hasInternetConnection(Context context) {
        return AndroidUtils.isNetworkAvailable(context);
    }

    public static MaterialDialog buildErrorDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .positiveText(R.string.lbl_error_dialog_ok)
                .build();
    }

    // Handed no dialog, shows a "no connection" one.
    public static void showDialog(Context context, MaterialDialog dialog) {
        if (dialog == null) {
            dialog = buildErrorDialog(context);
            dialog.setContent(R.string.lbl_no_internet_connection);
        }
        dialog.show();
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }
}
