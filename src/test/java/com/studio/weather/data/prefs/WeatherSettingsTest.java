/*
 * Checks the static settings helpers on the Robolectric application context. It covers four
 * things: each setter that posts an event posts the expected type on the default EventBus in call
 * order, removing a notification location clears it from both daily lists, location id strings
 * parse as comma-separated numbers, and the two daily notification times have defaults and are set
 * independently. The test object is itself the subscriber, and both of its handlers append to one
 * list, which the event test compares against the expected sequence.
 */
package com.studio.weather.data.prefs;

import static com.studio.weather.data.events.LocationEventType.*;
import static com.studio.weather.data.events.SettingEventType.*;
import static com.studio.weather.data.prefs.WeatherSettings.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;

import com.studio.weather.data.events.LocationChangedEvent;
import com.studio.weather.data.events.SettingChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Shared by both handlers, so setting and location events land here in one list in the order
     * they are delivered.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onSetting(SettingChangedEvent event) {
        events.add(event.getType());
    }

    @Subscribe
    public void onLocation(LocationChangedEvent event) {
        events.add(event.getType());
    }

    @Test
    public void theSettersThatPostPostTheirEvents() {
        // Registering just before the setters and unregistering right after records only the
        // events these nine calls produce.
        EventBus.getDefault().register(this);
        setTemperatureUnit(c, "F");
        setWindSpeedUnit(c, "Mph");
        setTimeFormat(c, "12h");
        setPressureUnit(c, "inHg");
        setPrecipitationUnit(c, "in");
        setOngoingNotificationEnabled(c, true);
        setDailyNotificationEnabled(c, false);
        setLockScreenEnabled(c, true);
        setCurrentLocationEnabled(c, false);
        EventBus.getDefault().unregister(this);

        // Nine setter calls give ten entries because the last call, setCurrentLocationEnabled, is
        // followed by two events: ADDRESS_LIST_CHANGED, then CURRENT_LOCATION_ENABLE.
        assertEquals(asList(TEMPERATURE_UNIT_CHANGED, WIND_SPEED_UNIT_CHANGED, TIME_FORMAT_CHANGED,
                PRESSURE_FORMAT_CHANGED, PRECIPITATION_FORMAT_CHANGED, ONGOING_NOTIFICATION_ENABLE,
                DAILY_NOTIFICATION_ENABLE, LOCK_SCREEN_ENABLE, ADDRESS_LIST_CHANGED, CURRENT_LOCATION_ENABLE), events);
    }

    @Test
    public void removeNotificationLocationRemovesTheIdFromBothDailyLists() {
        // "2" is placed in both lists so that one removal call has to clear it from each; morning
        // keeps "1" and afternoon ends empty.
        setMorningNotificationLocations(c, new ArrayList<>(asList("1", "2")));
        setAfternoonNotificationLocations(c, new ArrayList<>(asList("2")));
        removeNotificationLocation(c, "2");

        assertEquals(asList("1"), getMorningNotificationLocations(c));
        assertTrue(getAfternoonNotificationLocations(c).isEmpty());
    }

    @Test
    public void locationIdListsParseBareCommaSeparatedNumbers() {
        // The bare form "12,34" yields both ids as longs, 12 and 34.
        setSevereAlertsLocations(c, "12,34");
        assertEquals(asList(12L, 34L), getSevereAlertsLocations(c));
        // Parsing stops at the first piece that is not a bare number.
        setSevereAlertsLocations(c, "12, 34");
        assertEquals(asList(12L), getSevereAlertsLocations(c));
    }

    @Test
    public void dailyNotificationTimesDefaultTo8And18AndEachSetterKeepsTheOther() {
        // With nothing stored, morning reads 8:00 and afternoon 18:00.
        assertEquals(8, getDailyNotificationMorning(c).hours);
        assertEquals(18, getDailyNotificationAfternoon(c).hours);
        assertEquals(0, getDailyNotificationAfternoon(c).minutes);

        setDailyNotificationMorning(c, 7, 30);
        setDailyNotificationAfternoon(c, 19, 0);
        // Morning minutes are read after the afternoon setter has run, so this shows setting one
        // slot leaves the other untouched.
        assertEquals(30, getDailyNotificationMorning(c).minutes);
        assertEquals(19, getDailyNotificationAfternoon(c).hours);
    }
}
