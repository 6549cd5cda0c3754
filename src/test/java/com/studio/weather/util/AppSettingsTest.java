/*
 * Checks that job scheduling follows the settings. scheduled() gives one character per tag in TAGS
 * order: 'x' when JobManager holds a request for that tag, '-' when it holds none. Rain/snow and
 * severe alerts take effect once AppSettings.initialize runs. The ongoing and daily setters change
 * scheduling directly, as the last assertion shows without another initialize.
 */
package com.studio.weather.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.studio.weather.data.prefs.WeatherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * The order of these tags fixes the character positions the expected strings rely on.
     */
    private static final String[] TAGS = {"job_morning_notification", "job_afternoon_notification",
            "job_ongoing_notification_tag", "job_rain_snow_reminder_tag", "job_severe_alerts_tag"};

    private static String scheduled() {
        StringBuilder s = new StringBuilder();
        for (String tag : TAGS)
            s.append(JobManager.instance().getAllJobRequestsForTag(tag).isEmpty() ? '-' : 'x');
        return s.toString();
    }

    @Test
    public void jobsFollowTheirSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // defaults: daily notifications on, the rest off
        assertEquals("xx---", scheduled());

        WeatherSettings.setRainSnowAlarmEnabled(context, true);
        WeatherSettings.setSevereAlertsEnabled(context, true);
        AppSettings.initialize(context);
        assertEquals("xx-xx", scheduled());

        WeatherSettings.setOngoingNotificationEnabled(context, true);
        WeatherSettings.setDailyNotificationEnabled(context, false);
        // Turning ongoing on and daily off flips the first three positions, from "xx-" to "--x",
        // while the last two stay scheduled.
        assertEquals("--xxx", scheduled());
    }
}
