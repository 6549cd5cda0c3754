package com.studio.weather.data.models;

import java.util.ArrayList;

/**
 * A Google reverse-geocode answer.
 */
public class CurrentLocation {
    public ArrayList<AddressLocation> results;
    public String status;
}
