/*
 * Runs a place search for a query. search sends a geocode request through the proxy.
 * onSearchResponse then reports the parsed result, reports a failure, or hands the query to a
 * Nominatim search whose answer onOpenStreetMapResponse reports. Each response path calls at most
 * one callback method and passes the original query, so answers can be matched to searches.
 */
package com.studio.weather.data.network.loader;

import android.text.TextUtils;

import com.studio.weather.data.models.PlacesOSM;
import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.data.network.HttpRequester;
import com.studio.weather.data.network.SearchCallback;
import com.studio.weather.data.network.WeatherUrls;
import com.studio.weather.ui.search.models.ResultSearch;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.JsonParser;
import com.utils.AndroidUtils;
import com.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for addresses/places, first through Google's geocode API and falling back
 * to OpenStreetMap when the query limit is exceeded or the first result has no usable
 * address components.
 */
public class AddressSearcher {

    private final SearchCallback callback;

    public AddressSearcher(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Sent with cancelPrevious under the SEARCH_ADDRESS tag, so a new search cancels both an
     * earlier geocode request and a pending OpenStreetMap fallback, which uses the same tag.
     */
    public void search(final String query) {
        new HttpRequester().enqueueRequest(
                WeatherUrls.buildGeocodeUrl(query),
                "SEARCH_ADDRESS",
                true,
                response -> onSearchResponse(query, response));
    }

    private void onSearchResponse(String query, Object resultObj) {
        if (resultObj instanceof Exception) {
            if (callback != null) callback.onSearchFailed(query, "");
            return;
        }

        String result = String.valueOf(resultObj);
        Logger.debug("resultString:\n" + result);
        // The quota check runs on the raw text before parsing, so a limit response goes to
        // OpenStreetMap whatever else it contains.
        if (result.contains("OVER_QUERY_LIMIT")) {
            searchOpenStreetMap(query);
            return;
        }

        ResultSearch resultSearch = JsonParser.fromJson(result, ResultSearch.class);
        if (resultSearch == null || AndroidUtils.isEmpty(resultSearch.results)) {
            if (callback != null) callback.onSearchFailed(query, "");
        } else if (hasNoResults(resultSearch)) {
            searchOpenStreetMap(query);
        } else if (callback != null) {
            callback.onSearchResult(query, resultSearch);
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the first result has no address
     * components, or when its first component has both an empty long_name and an empty short_name;
     * one non-empty name keeps the Google result.
     */
    private boolean hasNoResults(ResultSearch resultSearch) {
        return AndroidUtils.isEmpty(resultSearch.results.get(0).address_components)
                || TextUtils.isEmpty(resultSearch.results.get(0).address_components.get(0).long_name)
                && TextUtils.isEmpty(resultSearch.results.get(0).address_components.get(0).short_name);
    }

    private void searchOpenStreetMap(final String query) {
        // The query is URL-encoded, so "New York" becomes "New+York". limit=10 caps the results.
        String url = "https://nominatim.openstreetmap.org/search?format=json&limit=10&q=" + AddressPreferences.urlEncode(query);
        // The Nominatim body is used as received, without the decode step applied to proxy
        // responses, and cancelPrevious is false, so the fallback cancels nothing itself.
        new HttpRequester().enqueueTaggedRequest(url, "SEARCH_ADDRESS", false,
                response -> onOpenStreetMapResponse(query, response));
    }

    private void onOpenStreetMapResponse(String query, Object resultObj) {
        if (resultObj instanceof Exception) {
            if (callback != null) callback.onSearchFailed(query, "");
            return;
        }

        try {
            String result = String.valueOf(resultObj);
            Logger.debug("resultString:\n" + result);
            ResultOpenStreetMap resultOpenStreetMap = new ResultOpenStreetMap();
            // An empty JSON array still reaches onOsmResult with an empty list; a null list makes
            // the ArrayList copy throw, which ends in onSearchFailed.
            List<PlacesOSM> places = JsonParser.fromJsonList(result, PlacesOSM.class);
            resultOpenStreetMap.placesOSMArrayList = new ArrayList<>(places);
            // OSM places go to onOsmResult, Google results to onSearchResult and failures to
            // onSearchFailed.
            if (callback != null) callback.onOsmResult(query, resultOpenStreetMap);
        } catch (Exception e) {
            Logger.error(e);
            if (callback != null) callback.onSearchFailed(query, "");
        }
    }
}
