/*
 * A point as latitude and longitude, kept under a location field.
 */
package com.studio.weather.ui.search.models;

public class Geometry {
    public Location location;

    public static class Location {
        public double lat;
        public double lng;
    }
}
