/*
 * Checks the addresses chosen for rain and snow alarms. For each, it scans the hourly forecast
 * from the current hour up to 12 hours ahead and posts a notification when that span's highest
 * chance of precipitation meets the chance set. Weather comes through AddressWeatherLoader with
 * cached data allowed, and addresses whose weather fails to load are skipped.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataPoint;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.util.helper.NotificationHelper;

import java.util.concurrent.TimeUnit;

import mody.notepad.todolist.R;

/**
 * Tells, for each chosen location, when the chance of rain or snow in the coming hours reaches
 * the chance set.
 */
public class RainSnowReminderService extends JobIntentService {

    private static final long COMING_HOURS_MILLIS = TimeUnit.HOURS.toMillis(12);

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RainSnowReminderService.class, 1003, work);
    }

    @Override
    protected void onHandleWork(Intent work) {
        // The chance setting is a whole percent stored as text and parsed on each run; text that
        // is not an integer throws NumberFormatException.
        int chance = Integer.parseInt(WeatherSettings.getRainSnowChanceOfPrecipitation(this));
        for (Address address : AddressWeatherLoader.load(this,
                AddressWeatherLoader.getAddresses(WeatherSettings.getRainSnowAlarmLocations(this)), true)) {
            DataPoint wettest = wettestComingHour(address.getWeatherEntity());
            // The probability is a 0 to 1 fraction rounded to a percent: 0.675 becomes 68, which
            // passes a setting of 68.
            if (wettest != null && Math.round(wettest.getPrecipProbability() * 100) >= chance) {
                // Adding 200 to the address id gives each address its own notification, so a new
                // check replaces that address's earlier one.
                NotificationHelper.notify(this, 200 + (int) address.getId(),
                        getString("snow".equals(wettest.getPrecipType()) ? R.string.snow_expected : R.string.rain_expected),
                        getString(R.string.rain_snow_chance, address.getFormattedAddress(),
                                Math.round(wettest.getPrecipProbability() * 100)), false);
            }
        }
    }

    // The hour, from the current one on and within COMING_HOURS_MILLIS, most likely to bring rain or snow.
    static DataPoint wettestComingHour(WeatherEntity weather) {
        if (weather.getHourly() == null || weather.getHourly().getData() == null) return null;
        long now = System.currentTimeMillis();
        DataPoint wettest = null;
        for (DataPoint point : weather.getHourly().getData()) {
            // Point times are in seconds, so they are converted to compare with the millisecond
            // clock.
            long time = TimeUnit.SECONDS.toMillis(point.getTime());
            // An hour that began within the last hour counts as the current one. At 10:30 the
            // 10:00 point qualifies, the 9:00 point does not, and points run up to 22:30. On a tie
            // the earlier point stays, because the comparison is strict.
            if (time > now - TimeUnit.HOURS.toMillis(1) && time <= now + COMING_HOURS_MILLIS
                    && (wettest == null || point.getPrecipProbability() > wettest.getPrecipProbability())) {
                wettest = point;
            }
        }
        return wettest;
    }
}
