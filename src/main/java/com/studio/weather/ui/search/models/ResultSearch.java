package com.studio.weather.ui.search.models;

import java.util.ArrayList;

/**
 * A Google geocode answer.
 */
public class ResultSearch {
    public ArrayList<AddressComponent> results;
    public String status;
}
