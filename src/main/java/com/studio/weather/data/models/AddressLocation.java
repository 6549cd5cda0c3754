/*
 * Public-field holder for one reverse-geocode result, listed in CurrentLocation.results.
 */
package com.studio.weather.data.models;

import com.studio.weather.ui.search.models.Components;
import com.studio.weather.ui.search.models.Geometry;

import java.util.ArrayList;

public class AddressLocation {
    public String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;
}
