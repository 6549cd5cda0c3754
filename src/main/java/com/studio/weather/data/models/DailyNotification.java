/*
 * Public hour and minute fields with no range checks; both are 0 until set.
 */
package com.studio.weather.data.models;

public class DailyNotification {
    public int hours;
    public int minutes;
}
