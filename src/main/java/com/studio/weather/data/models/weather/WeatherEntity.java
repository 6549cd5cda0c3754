/*
 * Holds one stored forecast: the answer's location, timezone, offset, current point, hourly and
 * daily blocks and alerts, plus four fields the app adds after fetching. Those four record when
 * the forecast was fetched and in which language, and for an hourly-by-time request the time asked
 * for.
 */
package com.studio.weather.data.models.weather;

import java.util.List;

/**
 * A forecast answer (temperatures in Fahrenheit, offset in hours) plus what the app adds when
 * it stores one: when it was fetched, in which language, and for hourly-by-time answers the
 * time asked for.
 */
public class WeatherEntity {

    /**
     * The answer fields below have no setters here, so nothing in this class changes them after
     * the object is filled.
     */
    private double latitude;
    private double longitude;
    private String timezone;
    private double offset;
    private DataPoint currently;
    private DataBlock hourly;
    private DataBlock daily;
    private List<Alert> alerts;

    /**
     * From here on are the app's own fields, each with a setter; until set they hold Java's
     * defaults of 0, null or false.
     */
    private long updated;
    private String language;
    /**
     * Read together with timeHourlyByTime, which only matters when this flag is true.
     */
    private boolean isHourlyByTime;
    private long timeHourlyByTime;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getOffset() {
        return offset;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isHourlyByTime() {
        return isHourlyByTime;
    }

    public void setIsHourlyByTime(boolean isHourlyByTime) {
        this.isHourlyByTime = isHourlyByTime;
    }

    public long getTimeHourlyByTime() {
        return timeHourlyByTime;
    }

    public void setTimeHourlyByTime(long timeHourlyByTime) {
        this.timeHourlyByTime = timeHourlyByTime;
    }
}
