package com.studio.weather.data.models;

/**
 * A city of the device's country, imported from that country's asset.
 */
public class LocalCity extends City {
}
