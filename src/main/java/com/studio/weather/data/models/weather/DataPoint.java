/*
 * Read-only forecast point used by the widget. It reads temperature for the current and hourly
 * cells, and temperatureMax and temperatureMin for the daily cells. time is multiplied by 1000
 * before it is formatted.
 */
package com.studio.weather.data.models.weather;

/**
 * One moment or day of a forecast. time is in epoch seconds, temperatures in Fahrenheit and
 * precipProbability between 0 and 1.
 */
public class DataPoint {

    /**
     * Multiplied by 1000 before ZonedDateFormatter; for example, 1700000000 seconds becomes
     * 1700000000000 milliseconds.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    /**
     * Daily cells print the maximum first and then the minimum, each through
     * AddressPreferences.formatTemperature.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double precipProbability;
    private String precipType;
    private double humidity;
    private double windSpeed;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }
}
