/*
 * Group of forecast points with a summary and an icon. The widget reads getData() for its hourly
 * and daily rows and shows up to four entries of each.
 */
package com.studio.weather.data.models.weather;

import java.util.List;

public class DataBlock {

    private String summary;
    private String icon;
    private List<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
