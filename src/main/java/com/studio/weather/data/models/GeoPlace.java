/*
 * Public-field place holder whose coordinates are kept as strings rather than numbers.
 */
package com.studio.weather.data.models;

public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
