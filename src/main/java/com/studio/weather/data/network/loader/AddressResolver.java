/*
 * Turns a latitude/longitude pair into an address string. resolveAddress queues a reverse-geocode
 * request through the proxy, and onAddressResponse parses the first result into a full and a short
 * form. The short form replaces the full one when the full-address preference is off. Both forms
 * are saved as a GeoPlace, and the chosen one is also written to the address repository. The
 * callback gets the chosen text with the repository's current address id, or an empty string when
 * the request fails, nothing parses or no current address is stored.
 */
package com.studio.weather.data.network.loader;

import android.content.Context;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.AddressLocation;
import com.studio.weather.data.models.CurrentLocation;
import com.studio.weather.data.models.GeoPlace;
import com.studio.weather.data.network.AddressCallback;
import com.studio.weather.data.network.HttpRequester;
import com.studio.weather.data.network.WeatherUrls;
import com.studio.weather.ui.search.models.Components;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.JsonParser;
import com.studio.weather.util.PlaceHelper;
import com.utils.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reverse-geocodes coordinates to a human-readable address via Google Maps,
 * then stores the result.
 */
public class AddressResolver {

    /**
     * Taken from DataManager at construction; when it is null nothing is cached and the callback
     * only gets an empty string.
     */
    private final AddressRepository repository;
    private final AddressCallback callback;

    public AddressResolver(AddressCallback callback) {
        this.repository = DataManager.getInstance().getAddressRepository();
        this.callback = callback;
    }

    /**
     * Fetches the address for the given coordinates asynchronously.
     * @param context Context used for preferences (full address setting) and storage.
     */
    public void resolveAddress(final Context context, final double latitude, final double longitude) {
        // Sent with cancelPrevious set, so a newer resolve call cancels one still pending and only
        // its answer reaches the callback.
        new HttpRequester().enqueueRequest(
                WeatherUrls.buildReverseGeocodeUrl(latitude, longitude),
                "GET_ADDRESS_FROM_LAT_LNG",
                true,
                response -> onAddressResponse(context, latitude, longitude, response));
    }

    private void onAddressResponse(Context context, double latitude, double longitude, Object resultObj) {
        if (resultObj instanceof Exception) {
            if (callback != null) callback.onAddressResult("");
            return;
        }

        String adminAddress = "";
        String result = String.valueOf(resultObj);
        boolean hasAddress = false;
        if (!result.isEmpty()) {
            try {
                // Only the first geocode result is used; an empty or missing results list leaves
                // hasAddress false.
                CurrentLocation location = JsonParser.fromJson(result, CurrentLocation.class);
                if (location.results != null && !location.results.isEmpty()) {
                    adminAddress = formatAddressParts(location.results.get(0));
                    String shortAddress = formatAdminAddress(location.results.get(0));
                    if (!AddressPreferences.isFullAddressEnabled(context)) {
                        adminAddress = shortAddress;
                    }
                    // Set before the place is saved, so an exception thrown while saving is logged
                    // but the address is still cached and reported.
                    hasAddress = true;

                    // The US locale keeps a dot as the decimal separator on any device; the
                    // pattern rounds to four decimals, so 48.856614 becomes 48.8566 and -74.006
                    // becomes -74.0060.
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    decimalFormat.applyPattern("#.0000");
                    GeoPlace place = new GeoPlace();
                    place.latitude = decimalFormat.format(latitude);
                    place.longitude = decimalFormat.format(longitude);
                    place.full_address_name = adminAddress;
                    place.short_address_name = shortAddress;
                    PlaceHelper.savePlace(context, place);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (hasAddress) {
            cacheAddress(adminAddress, latitude, longitude);
            if (callback != null && repository != null) {
                // The id reported is whatever the repository treats as current, read back after
                // the save above.
                Address current = repository.getCurrentAddress();
                if (current != null) {
                    callback.onAddressResult(adminAddress, current.getId());
                } else {
                    callback.onAddressResult("");
                }
            } else if (callback != null) {
                callback.onAddressResult("");
            }
        } else {
            if (callback != null) callback.onAddressResult("");
        }
    }

    // Formats an admin/country-level address from Google's geocode response.
    private String formatAdminAddress(AddressLocation location) {
        // Picks the state-level and country names: for components Springfield, Illinois
        // (administrative_area_level_1) and United States (country) this gives Illinois, United
        // States; with only a country it gives United States. Any exception, such as a null
        // component list, falls back to the response's formatted_address.
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = location.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    builder.append(builder.length() > 0 ? ", " : "").append(components.get(i).long_name);
                }
            }
            return builder.toString().trim();
        } catch (Exception e) {
            Logger.error(e);
            return location.formatted_address;
        }
    }

    // Joins the names of all address components after the first one with ', '.
    private String formatAddressParts(AddressLocation location) {
        // For components 12, Main Street, Springfield, United States this gives Main Street,
        // Springfield, United States; with one component or none the result is an empty string.
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = location.address_components;
            for (int i = 1; i < components.size(); i++) {
                if (!builder.toString().isEmpty()) {
                    builder.append(", ");
                }
                builder.append(components.get(i).long_name);
            }
            return builder.toString().trim();
        } catch (Exception e) {
            Logger.error(e);
            return location.formatted_address;
        }
    }

    /**
     * Stores an empty country and true as the last flag, while NetworkAddressLoader passes false
     * for addresses it finds by IP.
     */
    private void cacheAddress(String location, double lat, double lon) {
        if (repository != null) {
            repository.saveAddress(location, "", lat, lon, true);
        }
    }
}
