/*
 * Posts a notification for each alert of the addresses chosen for severe alerts whose key was not
 * stored by the last run. It then stores the keys of every alert seen in this run. An alert is
 * therefore told once while it stays listed, and told again if it drops out and returns.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.util.helper.NotificationHelper;
import com.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Tells each new severe weather alert of the chosen locations once.
 */
public class SevereAlertsService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SevereAlertsService.class, 1004, work);
    }

    @Override
    protected void onHandleWork(Intent work) {
        // Alerts already told, as "addressId:time" keys; only the alerts still given are kept.
        List<String> sent = Arrays.asList(PreferenceUtils.getValue(this, ".SEVERE_ALERTS_SENT", "").split(","));
        StringBuilder given = new StringBuilder();
        for (Address address : AddressWeatherLoader.load(this,
                AddressWeatherLoader.getAddresses(WeatherSettings.getSevereAlertsLocations(this)), true)) {
            // An address without an alert list adds no keys, so its earlier keys drop out of the
            // stored list.
            if (address.getWeatherEntity().getAlerts() == null) continue;
            for (Alert alert : address.getWeatherEntity().getAlerts()) {
                String key = address.getId() + ":" + alert.getTime();
                given.append(key).append(",");
                if (!sent.contains(key)) {
                    // The notification id is the key's hash, so the same alert always reuses one
                    // id.
                    NotificationHelper.notify(this, key.hashCode(), alert.getTitle(), address.getFormattedAddress(), false);
                }
            }
        }
        // Overwrites the stored list; a run with no alerts stores an empty string, which the next
        // split reads as a single empty key that matches no alert.
        PreferenceUtils.setValue(this, ".SEVERE_ALERTS_SENT", given.toString());
    }
}
