/*
 * Public-field wrapper for a list of PlacesOSM results; the list is null until it is assigned.
 */
package com.studio.weather.data.models;

import java.util.ArrayList;

public class ResultOpenStreetMap {
    public ArrayList<PlacesOSM> placesOSMArrayList;
}
