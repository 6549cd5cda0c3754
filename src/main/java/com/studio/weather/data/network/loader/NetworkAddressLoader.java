/*
 * Finds the device's address from its public IP in two stages that call each other. loadAddress
 * queries the IP-lookup service with a stored API key. requestIpLookup asks the proxy for a key
 * when none is stored or the first unusable answer arrives, and onApiKeyResponse stores that key
 * and calls loadAddress again. A parsed answer is saved to the repository as City, Country, and
 * the callback gets the current address id. Each path that gives up reports an empty string. The
 * retry counter and loading flag are instance state, so overlapping lookups on one instance share
 * one retry budget.
 */
package com.studio.weather.data.network.loader;

import android.content.Context;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.network.AddressCallback;
import com.studio.weather.data.network.HttpRequester;
import com.studio.weather.data.network.WeatherUrls;
import com.studio.weather.util.JsonParser;
import com.utils.Logger;

/**
 * Looks up the address of the current location from the network by IP
 * and persists it through the address repository.
 */
public class NetworkAddressLoader {

    private final AddressCallback callback;
    private AddressRepository repository;
    /**
     * Set by the first key lookup and never cleared, so only the first unparsable address answer
     * per instance leads to a fresh key request.
     */
    private boolean triedFallback = false;
    /**
     * True from sending a request until its response handler starts; each retry sets it again.
     */
    public volatile boolean loading = false;
    /**
     * Counts sends across both stages; it is reset on success and when giving up, and a failure is
     * retried only while it is below 2.
     */
    private int retryCount = 0;

    public NetworkAddressLoader(AddressCallback callback) {
        this.repository = DataManager.getInstance().getAddressRepository();
        this.callback = callback;
    }

    public void loadAddress(final Context context) {
        Logger.warn("");
        if (context == null) {
            if (callback != null) callback.onAddressResult("");
            return;
        }
        if (repository == null) {
            // DataManager is initialised here when the repository was not available at
            // construction.
            DataManager.getInstance().init(context);
            repository = DataManager.getInstance().getAddressRepository();
        }

        String apiKey = WeatherSettings.getApiKey(context);
        if (apiKey.isEmpty()) {
            requestIpLookup(context);
            return;
        }
        loading = true;
        retryCount++;
        // Sent without the decode step and without cancelling other requests under the same tag.
        new HttpRequester().enqueueTaggedRequest(
                WeatherUrls.buildIpFindUrl(apiKey),
                "GET_ADDRESS_FROM_NETWORK",
                false,
                response -> onAddressResponse(context, response));
    }

    private void onApiKeyResponse(Context context, Object resultObj) {
        loading = false;
        if (resultObj instanceof Exception) {
            if (retryCount < 2) {
                requestIpLookup(context);
                return;
            }
            retryCount = 0;
            if (callback != null) callback.onAddressResult("");
            return;
        }

        boolean hasApiKey = false;
        try {
            String apiKey = String.valueOf(resultObj);
            Logger.warn("apiKey length: " + apiKey.length());
            // Only a non-empty key that differs from the stored one counts; getting the stored key
            // back is handled like a failure.
            if (!apiKey.isEmpty() && !apiKey.equals(WeatherSettings.getApiKey(context))) {
                hasApiKey = true;
                WeatherSettings.setApiKey(context, apiKey);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        if (hasApiKey) {
            // The counter restarts, so the address stage gets its own two attempts with the new
            // key.
            retryCount = 0;
            loadAddress(context);
        } else {
            if (retryCount < 2) {
                requestIpLookup(context);
            } else {
                retryCount = 0;
                if (callback != null) callback.onAddressResult("");
            }
        }
    }

    private void requestIpLookup(final Context context) {
        triedFallback = true;
        loading = true;
        retryCount++;
        new HttpRequester().enqueueRequest(
                WeatherUrls.buildIpLookupUrl(),
                "GET_ADDRESS_FROM_NETWORK",
                true,
                response -> onApiKeyResponse(context, response));
    }

    private void onAddressResponse(Context context, Object resultObj) {
        loading = false;
        if (resultObj instanceof Exception) {
            // Trace with a stored key: the first send makes retryCount 1, a failure retries
            // through loadAddress and makes it 2, and a second failure resets it and reports an
            // empty string.
            if (retryCount < 2) {
                loadAddress(context);
            } else {
                retryCount = 0;
                if (callback != null) callback.onAddressResult("");
            }
            return;
        }

        String result = String.valueOf(resultObj);
        Logger.debug(result);
        boolean hasAddress = false;
        Address address = null;
        if (!result.isEmpty()) {
            try {
                address = JsonParser.fromJson(result, Address.class);
                address.setFormattedAddress(formatCityCountry(address));
                hasAddress = true;
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (hasAddress) {
            retryCount = 0;
            if (repository != null) {
                repository.saveAddress(address.getFormattedAddress(), address.getCountry(),
                        address.getLatitude(), address.getLongitude(), false);
            }
            if (callback != null && repository != null) {
                Address current = repository.getCurrentAddress();
                if (current != null) {
                    // Unlike AddressResolver, the text passed is empty and the caller gets only
                    // the current address id.
                    callback.onAddressResult("", current.getId());
                } else {
                    callback.onAddressResult("");
                }
            }
        } else {
            // The first unparsable answer asks for a fresh key instead of retrying with the same
            // one.
            if (!triedFallback) {
                requestIpLookup(context);
                return;
            }
            if (retryCount < 2) {
                loadAddress(context);
            } else {
                retryCount = 0;
                if (callback != null) callback.onAddressResult("");
            }
        }
    }

    // Formats the address as "City, Country".
    private String formatCityCountry(Address place) {
        // For "Lyon" and "France" this gives "Lyon, France". A null city gives "France".
        String formatted = (place.getCity() == null ? "" : place.getCity() + ", ") + place.getCountry();
        return formatted.trim();
    }
}
