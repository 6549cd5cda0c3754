/*
 * Event that carries one LocationEventType. AddressRepository posts it on the default EventBus
 * after saving an address.
 */
package com.studio.weather.data.events;

public class LocationChangedEvent {

    private final LocationEventType type;

    public LocationChangedEvent(LocationEventType type) {
        this.type = type;
    }

    public LocationEventType getType() {
        return type;
    }
}
