/*
 * Keeps the ongoing notification in step with its setting. With the setting off, it cancels
 * notification 1. Otherwise it loads the displayed address's weather with cached data allowed,
 * waiting on this worker thread, and posts or replaces notification 1. The notification's title is
 * the temperature or the summary, and its text is the address.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataPoint;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.helper.NotificationHelper;

import java.util.Collections;
import java.util.List;

/**
 * While the ongoing notification is on, keeps a lasting notification with the displayed
 * address's current weather; off, removes it.
 */
public class OngoingNotificationService extends JobIntentService {

    /**
     * The same id is used for cancel and notify, so each run replaces or removes the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void enqueueNotificationService(Context context, Intent work) {
        // Job id 1002 differs from the other services' ids (1001, 1003, 1004), so their work
        // queues stay apart.
        enqueueWork(context, OngoingNotificationService.class, 1002, work);
    }

    @Override
    protected void onHandleWork(Intent work) {
        if (!WeatherSettings.isOngoingNotificationEnabled(this)) {
            NotificationHelper.cancel(this, NOTIFICATION_ID);
            return;
        }
        Address address = MainActivity.getDisplayedAddress(this);
        if (address == null) return;
        List<Address> loaded = AddressWeatherLoader.load(this, Collections.singletonList(address), true);
        // The notification is left untouched when there is no address, when the weather did not
        // load in time, or when there is no current point, so one from an earlier run stays.
        if (loaded.isEmpty() || loaded.get(0).getWeatherEntity().getCurrently() == null) return;

        DataPoint currently = loaded.get(0).getWeatherEntity().getCurrently();
        // The setting names what the notification shows first: the temperature (default) or the sky.
        String shown = "temperature".equals(WeatherSettings.getNotificationAppearOnOngoingNotification(this))
                ? AddressPreferences.formatTemperature(this, currently.getTemperature())
                : currently.getSummary();
        NotificationHelper.notify(this, NOTIFICATION_ID, shown, loaded.get(0).getFormattedAddress(), true);
    }
}
