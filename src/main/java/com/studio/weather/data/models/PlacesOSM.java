/*
 * Read-only search result with getters only. Latitude and longitude are held as text and must be
 * parsed before they can be used as numbers.
 */
package com.studio.weather.data.models;

/**
 * One OpenStreetMap (Nominatim) search result.
 */
public class PlacesOSM {

    private String display_name;
    private String lat;
    private String lon;

    public String getDisplay_name() {
        return display_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
