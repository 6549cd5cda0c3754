/*
 * Event that carries one SettingEventType, fixed when the event is constructed.
 */
package com.studio.weather.data.events;

public class SettingChangedEvent {

    private final SettingEventType type;

    public SettingChangedEvent(SettingEventType type) {
        this.type = type;
    }

    public SettingEventType getType() {
        return type;
    }
}
