package com.studio.weather.util.constants;

public class CityConstants {

    // Country codes that ship a local-city asset (assets/cities/<code>.txt).
    public static final String[] cityNames = {"US", "FR"};

    public static final String DEFAULT_RADAR_LAYER_TYPE = "radar";
}
