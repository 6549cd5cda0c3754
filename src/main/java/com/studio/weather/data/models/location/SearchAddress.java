package com.studio.weather.data.models.location;

import java.util.List;

/**
 * A cached remote search: its normalized key and the places it found.
 */
public class SearchAddress {

    private String key;
    private List<SearchAddressEntity> results;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<SearchAddressEntity> getResults() {
        return results;
    }

    public void setResults(List<SearchAddressEntity> results) {
        this.results = results;
    }
}
