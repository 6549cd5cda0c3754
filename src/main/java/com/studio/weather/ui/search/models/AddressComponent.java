package com.studio.weather.ui.search.models;

import java.util.ArrayList;

/**
 * One geocode result. Results built from stored places get their location and a single
 * "country" component through insertLocation and insertComponents.
 */
public class AddressComponent {
    public String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;

    public void insertLocation(double lat, double lng) {
        geometry = new Geometry();
        geometry.location = new Geometry.Location();
        geometry.location.lat = lat;
        geometry.location.lng = lng;
    }

    public void insertComponents(String countryName) {
        Components country = new Components();
        country.long_name = countryName;
        country.short_name = countryName;
        country.types = new ArrayList<>();
        country.types.add("country");
        address_components = new ArrayList<>();
        address_components.add(country);
    }
}
