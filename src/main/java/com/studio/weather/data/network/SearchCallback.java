/*
 * Callbacks for a place search, keyed by the query string: a search result, an OpenStreetMap
 * result, or a failure message.
 */
package com.studio.weather.data.network;

import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.ui.search.models.ResultSearch;

public interface SearchCallback {
    void onSearchResult(String query, ResultSearch result);

    void onOsmResult(String query, ResultOpenStreetMap resultOpenStreetMap);

    void onSearchFailed(String query, String msg);
}
