package com.studio.weather.data.models;

/**
 * A world city shipped with the app and shown before any search.
 */
public class FamousCity extends City {
}
