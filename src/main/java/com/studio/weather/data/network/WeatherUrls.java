/*
 * Builds the request URLs that the loaders pass to HttpRequester. Apart from the direct IP-lookup
 * URL, each builder writes an inner query of the form version=1&type=N&app_id=ID&request=TARGET,
 * where TARGET is the upstream service URL. It runs that whole string through
 * AddressPreferences.encodeParam and appends it as the single param value of the proxy endpoint.
 * Each of those builders first calls nextApiKey, so the app id comes from a round-robin over the
 * remotely configured list, with one static index shared by all callers in the process.
 */
package com.studio.weather.data.network;

import com.studio.weather.config.RemoteConfigManager;
import com.studio.weather.util.AddressPreferences;
import com.utils.Logger;

/**
 * Builds the request URLs for the weather API proxy. The app id rotates on each request.
 */
public class WeatherUrls {

    /**
     * Index of the last app id handed out; it starts at 0 but is advanced before each use, so the
     * first request uses index 1 when the list holds more than one id.
     */
    private static int keyIndex = 0;

    /**
     * Goes straight to the IP-lookup service with the given key as the auth value, bypassing the
     * proxy and leaving the app id rotation untouched.
     */
    public static String buildIpFindUrl(String apiKey) {
        return "https://ipfind.co/me" + "?auth=" + apiKey;
    }

    public static String buildIpLookupUrl() {
        String appId = nextApiKey();
        StringBuilder param = new StringBuilder();
        param.append("version=1")
                .append("&")
                .append("type=1")
                .append("&")
                .append("app_id")
                .append("=")
                .append(appId)
                .append("&")
                .append("request")
                .append("=")
                .append("https://ipfind.co/me")
                .append("?auth=")
                .append("TOH_KEY");
        Logger.debug("param:\n" + param.toString());
        return ("https://api.weatherproxy.example/" + "api.php?param=" + AddressPreferences.encodeParam(param.toString()))
                .trim();
    }

    /**
     * Coordinates use Java's default double formatting, so 48.85 and 2.35 give latlng=48.85,2.35
     * inside the inner request.
     */
    public static String buildReverseGeocodeUrl(double lat, double lon) {
        String appId = nextApiKey();
        StringBuilder param = new StringBuilder();
        param.append("version=1")
                .append("&")
                .append("type=4")
                .append("&")
                .append("app_id")
                .append("=")
                .append(appId)
                .append("&")
                .append("request")
                .append("=")
                .append("https://maps.googleapis.com/maps/api/geocode/json")
                .append("?")
                .append("latlng")
                .append("=")
                .append(lat)
                .append(",")
                .append(lon)
                .append("&key=")
                .append("TOH_KEY");
        Logger.debug("param:\n" + param.toString());
        return ("https://api.weatherproxy.example/" + "api.php?param=" + AddressPreferences.encodeParam(param.toString()))
                .trim();
    }

    /**
     * The query is encoded on its own before the inner string is built, so characters such as & or
     * = in it do not split the inner request into extra fields.
     */
    public static String buildGeocodeUrl(String query) {
        String appId = nextApiKey();
        StringBuilder param = new StringBuilder();
        param.append("version=1")
                .append("&")
                .append("type=4")
                .append("&")
                .append("app_id")
                .append("=")
                .append(appId)
                .append("&")
                .append("request")
                .append("=")
                .append("https://maps.googleapis.com/maps/api/geocode/json")
                .append("?")
                .append("address")
                .append("=")
                .append(AddressPreferences.urlEncode(query))
                .append("&key=")
                .append("TOH_KEY");
        Logger.debug("param:\n" + param.toString());

        return ("https://api.weatherproxy.example/" + "api.php?param=" + AddressPreferences.encodeParam(param.toString()))
                .trim();
    }

    /**
     * The forecast target takes latitude and longitude as one comma-separated path segment, with
     * the language as a query value.
     */
    public static String buildCurrentWeatherUrl(double lat, double lon, String langCode) {
        String appId = nextApiKey();
        return new StringBuilder()
                .append("https://api.weatherproxy.example/")
                .append("api.php?param=")
                .append(AddressPreferences.encodeParam("version=1" + "&type="
                        + "8" + "&app_id=" + appId
                        + "&request=" + "https://api.forecast.io/forecast/"
                        + "TOH_KEY" + "/" + lat + "," + lon +
                        "?lang=" + langCode))
                .toString()
                .trim();
    }

    /**
     * Same shape as the current-weather URL, with a different type value and the time in seconds
     * added as a third segment after latitude and longitude.
     */
    public static String buildTimeMachineUrl(double lat, double lon, long timeSeconds, String langCode) {
        String appId = nextApiKey();
        return new StringBuilder()
                .append("https://api.weatherproxy.example/")
                .append("api.php?param=")
                .append(AddressPreferences.encodeParam("version=1" + "&type="
                        + "9" + "&app_id=" + appId
                        + "&request=" + "https://api.forecast.io/forecast/"
                        + "TOH_KEY" + "/" + lat + "," + lon + "," + timeSeconds +
                        "?lang=" + langCode))
                .toString()
                .trim();
    }

    /**
     * Advances first and then wraps: with three configured ids successive calls return indexes 1,
     * 2, 0, 1, and with a single id every call returns index 0. The list is read from
     * RemoteConfigManager on every call, so a changed list length takes effect at once.
     */
    private static String nextApiKey() {
        keyIndex++;
        if (keyIndex >= RemoteConfigManager.getInstance().getApiAppIds().length) {
            keyIndex = 0;
        }
        return RemoteConfigManager.getInstance().getApiAppIds()[keyIndex];
    }
}
