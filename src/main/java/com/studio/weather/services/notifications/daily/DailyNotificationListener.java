package com.studio.weather.services.notifications.daily;

import com.studio.weather.data.models.Address;

/**
 * Receives the addresses of one daily-notification slot as their weather loads, then the end.
 */
public interface DailyNotificationListener {

    void onAddress(Address address);

    void onFinished();
}
