/*
 * Kinds of location change that a LocationChangedEvent can carry.
 */
package com.studio.weather.data.events;

public enum LocationEventType {
    ADDRESS_LIST_CHANGED,
    CURRENT_LOCATION_ENABLE
}
