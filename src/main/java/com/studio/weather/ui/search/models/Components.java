/*
 * One part of a geocoded address: long and short names plus type tags.
 */
package com.studio.weather.ui.search.models;

import java.util.ArrayList;

public class Components {
    public String long_name;
    public String short_name;
    public ArrayList<String> types;
}
