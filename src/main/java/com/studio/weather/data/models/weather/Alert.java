/*
 * Read-only weather alert with a title, a description, a severity, time and expiry values and a
 * link. The class has no setters, so nothing in it can assign these fields.
 */
package com.studio.weather.data.models.weather;

public class Alert {

    private String title;
    private String description;
    private String severity;
    private long time;
    private long expires;
    private String uri;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSeverity() {
        return severity;
    }

    public long getTime() {
        return time;
    }

    public long getExpires() {
        return expires;
    }

    public String getUri() {
        return uri;
    }
}
