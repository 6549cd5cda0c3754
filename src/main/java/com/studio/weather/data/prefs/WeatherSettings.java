/*
 * Static accessors store the weather app's user settings through PreferenceUtils. Each one pairs a
 * fixed preference key with a default that its getter returns when nothing is stored. The setters
 * for units, time format and the notification and lock-screen switches write first and then post a
 * SettingChangedEvent on the default EventBus; the current-location switch posts two
 * LocationChangedEvent values instead. Daily notification times share one JSON object that is
 * created with default times on first access and rewritten whole on each change. Location lists
 * use two encodings: JSON string arrays for the morning and afternoon notifications, and
 * comma-separated numeric ids for severe alerts and rain or snow alarms.
 */
package com.studio.weather.data.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.utils.Logger;
import com.utils.PreferenceUtils;
import com.studio.weather.data.events.LocationChangedEvent;
import com.studio.weather.data.events.LocationEventType;
import com.studio.weather.data.events.SettingChangedEvent;
import com.studio.weather.data.events.SettingEventType;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.util.constants.CityConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every value lives in preferences under a string key. A getter and its
 * setter must therefore use exactly the same key text, and renaming a key makes values saved under
 * the old name unreachable.
 */
public class WeatherSettings {

    // Set language
    public static void setLanguage(Context appContext, String language) {
        // Logs the chosen code before saving; unlike the unit setters, this method posts no event.
        Logger.debug("language: " + language);
        PreferenceUtils.setValue(appContext, "weather_language", language);
    }

    // Get weather language, defaults to the device language
    public static String getLanguage(Context context) {
        // Used only if reading the device configuration throws; otherwise the device language
        // replaces it before the stored preference is consulted.
        String locale = "en"; // default is English
        try {
            Configuration config = context.getResources().getConfiguration();
            // From Android N the configuration holds a locale list whose first entry is the
            // primary language; older releases expose a single locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = config.getLocales().get(0).getLanguage();
            else locale = config.locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device language is only the default: a language saved through setLanguage wins.
        // Until one is saved, the device language is read again on every call.
        return PreferenceUtils.getValue(context, "weather_language", locale);
    }

    // Set temperature unit
    public static void setTemperatureUnit(Context appContext, String unit) {
        PreferenceUtils.setValue(appContext, "temperature_unit", unit);
        // The unit is stored before the event is posted, so a handler that reads
        // getTemperatureUnit while processing the event finds the new unit. Every event-posting
        // setter here keeps this write-then-post order, and the event is built from its type
        // alone, so handlers must read the new state through the getters.
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.TEMPERATURE_UNIT_CHANGED));
    }

    // Get temperature unit
    public static String getTemperatureUnit(Context appContext) {
        // Defaults to Celsius; the unit is kept as a short code string, not as a number or enum.
        return PreferenceUtils.getValue(appContext, "temperature_unit", "C");
    }

    // Is temperature Fahrenheit?
    public static boolean isTemperatureFahrenheit(Context appContext) {
        String temperatureUnit = PreferenceUtils.getValue(appContext, "temperature_unit", "C");
        // Only the exact string "F" counts as Fahrenheit, so the default "C", any other code, or a
        // lowercase "f" all yield false.
        return temperatureUnit.equals("F");
    }

    // Get date pattern
    public static String getDateFormat(Context appContext) {
        // This class has no setter for this key. The default is the marker "SYSTEM_DATE_FORMAT"
        // rather than a usable pattern, so callers must recognize it before handing the value to a
        // date formatter.
        return PreferenceUtils.getValue(appContext, "date_format", "SYSTEM_DATE_FORMAT");
    }

    // Set wind speed unit
    public static void setWindSpeedUnit(Context appContext, String unit) {
        PreferenceUtils.setValue(appContext, "wind_speed_unit", unit);
        // Posts WIND_SPEED_UNIT_CHANGED after the write; the caller's string is stored as is, and
        // "Kmh" is read back when nothing has been saved.
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.WIND_SPEED_UNIT_CHANGED));
    }

    // Get wind speed unit
    public static String getWindSpeedUnit(Context appContext) {
        return PreferenceUtils.getValue(appContext, "wind_speed_unit", "Kmh");
    }

    // Set time format
    public static void setTimeFormat(Context appContext, String format) {
        PreferenceUtils.setValue(appContext, "time_format", format);
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.TIME_FORMAT_CHANGED));
    }

    // Is 12 hour format
    public static boolean is12HourFormat(Context appContext) {
        // Only "12h" selects the 12-hour clock; the default "24h", or any other stored string,
        // means 24-hour.
        String timeFormat = PreferenceUtils.getValue(appContext, "time_format", "24h");
        return timeFormat.equals("12h");
    }

    // Get time format
    public static String getTimeFormat(Context appContext) {
        // Uses the same "24h" default as is12HourFormat, so both methods agree when nothing is
        // stored.
        return PreferenceUtils.getValue(appContext, "time_format", "24h");
    }

    // get pressure unit
    public static String getPressureUnit(Context appContext) {
        return PreferenceUtils.getValue(appContext, "pressure_unit", "mBar");
    }

    // Set pressure unit
    public static void setPressureUnit(Context appContext, String unit) {
        PreferenceUtils.setValue(appContext, "pressure_unit", unit);
        // Posts the constant named PRESSURE_FORMAT_CHANGED, so listeners for pressure-unit changes
        // must subscribe to that value.
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.PRESSURE_FORMAT_CHANGED));
    }

    // Set precipitation unit
    public static void setPrecipitationUnit(Context appContext, String unit) {
        PreferenceUtils.setValue(appContext, "precipitation_unit", unit);
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.PRECIPITATION_FORMAT_CHANGED));
    }

    // Get precipitation unit
    public static String getPrecipitationUnit(Context appContext) {
        return PreferenceUtils.getValue(appContext, "precipitation_unit", "mm");
    }

    // Enable ongoing notification
    public static void setOngoingNotificationEnabled(Context appContext, boolean isEnable) {
        PreferenceUtils.setValue(appContext, "ongoing_notification_enable", isEnable);
        // The event carries only its type, so a handler learns whether the notification was
        // switched on or off by calling isOngoingNotificationEnabled.
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.ONGOING_NOTIFICATION_ENABLE));
    }

    // Is ongoing notification enabled?
    public static boolean isOngoingNotificationEnabled(Context appContext) {
        // Defaults to off, whereas the daily notification switch below defaults to on.
        return PreferenceUtils.getValue(appContext, "ongoing_notification_enable", false);
    }

    // Enable daily notification
    public static void setDailyNotificationEnabled(Context appContext, boolean isEnable) {
        PreferenceUtils.setValue(appContext, "daily_notification_enable", isEnable);
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.DAILY_NOTIFICATION_ENABLE));
    }

    // Is daily notification enabled?
    public static boolean isDailyNotificationEnabled(Context appContext) {
        // Defaults to true, so daily notifications count as enabled until
        // setDailyNotificationEnabled(false) is called.
        return PreferenceUtils.getValue(appContext, "daily_notification_enable", true);
    }

    // Is enable lock screen?
    public static boolean isLockScreenEnabled(Context appContext) {
        return PreferenceUtils.getValue(appContext, "lock_screen_enable", false);
    }

    // Enable lock screen
    public static void setLockScreenEnabled(Context appContext, boolean isEnable) {
        PreferenceUtils.setValue(appContext, "lock_screen_enable", isEnable);
        EventBus.getDefault().post(new SettingChangedEvent(SettingEventType.LOCK_SCREEN_ENABLE));
    }

    // is app settings migrated?
    public static boolean isAppSettingsMigrated(Context appContext) {
        // Defaults to false, so a fresh install reports settings as not migrated until
        // setAppSettingsMigrated(true) is called; that setter posts no event.
        return PreferenceUtils.getValue(appContext, "app_settings_migrate", false);
    }

    // set app settings migrated
    public static void setAppSettingsMigrated(Context appContext, boolean isMigrated) {
        PreferenceUtils.setValue(appContext, "app_settings_migrate", isMigrated);
    }

    // Set screen height
    public static void setScreenHeight(Context appContext, int value) {
        // Keys with a leading dot form a second naming style in this class; the dot is part of the
        // key and must match between getter and setter.
        PreferenceUtils.setValue(appContext, ".SCREEN_HEIGHT", value);
    }

    // Get screen height
    public static int getScreenHeight(Context appContext) {
        // Returns 0 when no height has been saved, so 0 means the height is unknown rather than a
        // real measurement.
        return PreferenceUtils.getValue(appContext, ".SCREEN_HEIGHT", 0);
    }

    // Is current location enabled
    public static boolean isCurrentLocationEnabled(Context appContext) {
        // Defaults to true, so current location reads as enabled until
        // setCurrentLocationEnabled(false) is called.
        return PreferenceUtils.getValue(appContext, ".CURRENT_LOCATION_ENABLE", true);
    }

    // Enable current location
    public static void setCurrentLocationEnabled(Context appContext, boolean isEnable) {
        PreferenceUtils.setValue(appContext, ".CURRENT_LOCATION_ENABLE", isEnable);
        // Posts the address-list event first and the current-location event second. Both are
        // posted after the flag is stored, so handlers of either event read the new flag.
        EventBus.getDefault().post(new LocationChangedEvent(LocationEventType.ADDRESS_LIST_CHANGED));
        EventBus.getDefault().post(new LocationChangedEvent(LocationEventType.CURRENT_LOCATION_ENABLE));
    }

    // is first time use app
    public static boolean isFirstTimeUseApp(Context appContext) {
        // Defaults to true and stays true until setFirstTimeUseApp(false) is called; reading it
        // never clears it.
        return PreferenceUtils.getValue(appContext, ".FIRST_TIME_USE_APP", true);
    }

    // first time use app
    public static void setFirstTimeUseApp(Context appContext, boolean isFirst) {
        PreferenceUtils.setValue(appContext, ".FIRST_TIME_USE_APP", isFirst);
    }

    // is first settings
    public static boolean isFirstSettings(Context appContext) {
        // Like the first-use flag, this defaults to true and changes only through its setter.
        return PreferenceUtils.getValue(appContext, ".FIRST_SETTINGS", true);
    }

    // first settings
    public static void setFirstSettings(Context appContext, boolean isFirst) {
        PreferenceUtils.setValue(appContext, ".FIRST_SETTINGS", isFirst);
    }

    // set api key
    public static void setApiKey(Context appContext, String key) {
        PreferenceUtils.setValue(appContext, ".API_KEY", key);
    }

    // get api key
    public static String getApiKey(Context appContext) {
        return PreferenceUtils.getValue(appContext, ".API_KEY", "");
    }

    // set show dialog to enable gps
    public static void setShowDialogEnableGps(Context appContext, boolean isShow) {
        PreferenceUtils.setValue(appContext, ".SHOW_DIALOG_ENABLE_GPS", isShow);
    }

    // is show dialog enable gps
    public static boolean isShowDialogEnableGps(Context appContext) {
        // Defaults to true, so the GPS prompt stays allowed until a caller stores false.
        return PreferenceUtils.getValue(appContext, ".SHOW_DIALOG_ENABLE_GPS", true);
    }

    // set show dialog to rate app
    public static void setShowDialogRateApp(Context appContext, boolean isShow) {
        PreferenceUtils.setValue(appContext, ".SHOW_DIALOG_RATE_APP", isShow);
    }

    // is show dialog rate app
    public static boolean isShowDialogRateApp(Context appContext) {
        return PreferenceUtils.getValue(appContext, ".SHOW_DIALOG_RATE_APP", true);
    }

    // set show dialog to get pro version
    public static void setShowDialogGetProVersion(Context appContext, boolean isShow) {
        PreferenceUtils.setValue(appContext, ".SHOW_DIALOG_GET_PRO_VERSION", isShow);
    }

    // is show dialog get pro version
    public static boolean isShowDialogGetProVersion(Context appContext) {
        return PreferenceUtils.getValue(appContext, ".SHOW_DIALOG_GET_PRO_VERSION", true);
    }

    // set count showing dialog rate app
    public static void setCountShowDialogRateApp(Context appContext, int value) {
        // Stores the count exactly as given; any increment is done by the caller, by reading the
        // count and then writing it back here.
        PreferenceUtils.setValue(appContext, ".COUNT_SHOW_DIALOG_RATE_APP", value);
    }

    // get count showing dialog rate app
    public static int getCountShowDialogRateApp(Context appContext) {
        // Returns 0 when no count has been saved.
        return PreferenceUtils.getValue(appContext, ".COUNT_SHOW_DIALOG_RATE_APP", 0);
    }

    // set count showing dialog get pro version
    public static void setCountShowDialogGetProVersion(Context appContext, int value) {
        PreferenceUtils.setValue(appContext, ".COUNT_SHOW_DIALOG_GET_PRO_VERSION", value);
    }

    // get count showing dialog get pro version
    public static int getCountShowDialogGetProVersion(Context appContext) {
        return PreferenceUtils.getValue(appContext, ".COUNT_SHOW_DIALOG_GET_PRO_VERSION", 0);
    }

    // Set unlock type
    public static void setUnlockType(Context appContext, String type) {
        PreferenceUtils.setValue(appContext, ".UNLOCK_TYPE", type);
    }

    // Get unlock type
    public static String getUnlockType(Context appContext) {
        // Defaults to "slideUpward" when no unlock type has been saved.
        return PreferenceUtils.getValue(appContext, ".UNLOCK_TYPE", "slideUpward");
    }

    // location is displayed
    public static void setLocationDisplayed(Context appContext, long locationId) {
        // The location id is stored as a long; getLocationDisplayed returns 0L when none has been
        // saved, so 0 stands for no chosen location.
        PreferenceUtils.setValue(appContext, ".LOCATION_DISPLAYED", locationId);

    }

    // Get location is displayed
    public static long getLocationDisplayed(Context appContext) {
        return PreferenceUtils.getValue(appContext, ".LOCATION_DISPLAYED", 0L);
    }

    // get radar layer type
    public static String getRadarLayerType(Context appContext) {
        // Falls back to CityConstants.DEFAULT_RADAR_LAYER_TYPE until a layer type is saved.
        return PreferenceUtils.getValue(appContext, ".RADAR_LAYER_TYPE", CityConstants.DEFAULT_RADAR_LAYER_TYPE);
    }

    // set radar layer type
    public static void setRadarLayerType(Context appContext, String value) {
        PreferenceUtils.setValue(appContext, ".RADAR_LAYER_TYPE", value);
    }

    // is severe alerts enabled
    public static boolean isSevereAlertsEnabled(Context appContext) {
        // Neither this switch nor its setter posts an event, unlike the unit and notification
        // setters above.
        return PreferenceUtils.getValue(appContext, "severe_alerts_enable", false);
    }

    // set severe alerts enabled
    public static void setSevereAlertsEnabled(Context appContext, boolean isEnabled) {
        PreferenceUtils.setValue(appContext, "severe_alerts_enable", isEnabled);
    }

    // Get severe alerts locations
    public static List<Long> getSevereAlertsLocations(Context appContext) {
        // Parses the comma-separated id string saved by setSevereAlertsLocations;
        // getLocationIdList describes how malformed text is handled.
        return getLocationIdList(appContext, "severe_alerts_locations");
    }

    // Set severe alert locations
    public static void setSevereAlertsLocations(Context appContext, String ids) {
        // The string is stored unchecked. It must be plain numbers separated by commas with no
        // spaces, such as "12,34"; otherwise reading it back stops at the first bad entry.
        PreferenceUtils.setValue(appContext, "severe_alerts_locations", ids);
    }

    // is rain, snow, alarm enabled
    public static boolean isRainSnowAlarmEnabled(Context appContext) {
        return PreferenceUtils.getValue(appContext, "rain_snow_alarm_enable", false);
    }

    // set rain, snow alarm enabled
    public static void setRainSnowAlarmEnabled(Context appContext, boolean isEnabled) {
        PreferenceUtils.setValue(appContext, "rain_snow_alarm_enable", isEnabled);
    }

    // Get rain, snow chance of precipitation
    public static String getRainSnowChanceOfPrecipitation(Context appContext) {
        // Kept as text with default "40", not as a number, so any numeric comparison needs a parse
        // first.
        return PreferenceUtils.getValue(appContext, "rain_snow_chance_of_precipitation", "40");
    }

    // Set rain, snow chance of precipitation
    public static void setRainSnowChanceOfPrecipitation(Context appContext, String value) {
        PreferenceUtils.setValue(appContext, "rain_snow_chance_of_precipitation", value);
    }

    // Get rain, snow alarm locations
    public static List<Long> getRainSnowAlarmLocations(Context appContext) {
        return getLocationIdList(appContext, "rain_snow_alarm_locations");
    }

    // Set rain, snow alarm locations
    public static void setRainSnowAlarmLocations(Context appContext, String ids) {
        // Uses the same comma-separated format as the severe-alert ids and is read back through
        // getLocationIdList.
        PreferenceUtils.setValue(appContext, "rain_snow_alarm_locations", ids);
    }

    // set notification type appear on ongoing notification
    public static void setNotificationAppearOnOngoingNotification(Context appContext, String type) {
        PreferenceUtils.setValue(appContext, "notification_appear_on_ongoing_notification", type);
    }

    // Get notification type appear on ongoing notification
    public static String getNotificationAppearOnOngoingNotification(Context appContext) {
        // Defaults to "temperature" when no type has been chosen.
        return PreferenceUtils.getValue(appContext, "notification_appear_on_ongoing_notification", "temperature");
    }

    // Get daily notification time morning
    public static DailyNotification getDailyNotificationMorning(Context appContext) {
        // Starting from a new DailyNotification means a read or parse failure still returns an
        // object, holding whatever hours and minutes that class initializes.
        DailyNotification dn = new DailyNotification();
        try {
            String notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            // An absent setting is first filled with defaults and then read again. On the very
            // first read this writes 8:00 morning and 18:00 afternoon, and the method returns
            // 8:00.
            if (notificationSettings.isEmpty()) {
                setDefaultDailyNotificationSettings(appContext);
                notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            }

            // The stored text has the form
            // {"morning":{"hours":8,"minutes":0},"afternoon":{"hours":18,"minutes":0}}. A missing
            // object or field throws and is only logged, leaving any field not yet assigned at its
            // initial value.
            JSONObject jObj = new JSONObject(notificationSettings);
            JSONObject jsonMorning = jObj.getJSONObject("morning");
            dn.hours = jsonMorning.getInt("hours");
            dn.minutes = jsonMorning.getInt("minutes");
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return dn;
    }

    // Get daily notification time afternoon
    public static DailyNotification getDailyNotificationAfternoon(Context appContext) {
        // Mirrors the morning getter but reads the "afternoon" object, whose default is 18:00.
        DailyNotification dn = new DailyNotification();
        try {
            String notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            if (notificationSettings.isEmpty()) {
                setDefaultDailyNotificationSettings(appContext);
                notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject jObj = new JSONObject(notificationSettings);
            JSONObject jsonAfternoon = jObj.getJSONObject("afternoon");
            dn.hours = jsonAfternoon.getInt("hours");
            dn.minutes = jsonAfternoon.getInt("minutes");
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return dn;
    }

    // Set daily notification time morning
    public static void setDailyNotificationMorning(Context appContext, int hours, int minutes) {
        try {
            String notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            // Creating the defaults first means the object holds both entries before this update.
            // This setter then changes only the morning time, and the afternoon keeps its stored
            // or default value.
            if (notificationSettings.isEmpty()) {
                setDefaultDailyNotificationSettings(appContext);
                notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject jObj = new JSONObject(notificationSettings);
            JSONObject jsonMorning = jObj.getJSONObject("morning");
            // Hours and minutes are written as given, without range checks; for example, 7 and 30
            // produce a morning time of 7:30.
            jsonMorning.put("hours", hours);
            jsonMorning.put("minutes", minutes);
            jObj.put("morning", jsonMorning);

            // The whole JSON object is written back, so the afternoon time loaded above is saved
            // unchanged next to the new morning time.
            PreferenceUtils.setValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", jObj.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // Set daily notification time afternoon
    public static void setDailyNotificationAfternoon(Context appContext, int hours, int minutes) {
        try {
            String notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            if (notificationSettings.isEmpty()) {
                setDefaultDailyNotificationSettings(appContext);
                notificationSettings = PreferenceUtils.getValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", "");
            }

            JSONObject jObj = new JSONObject(notificationSettings);
            JSONObject jsonAfternoon = jObj.getJSONObject("afternoon");
            // Same read-modify-write as the morning setter, replacing only the afternoon hours and
            // minutes.
            jsonAfternoon.put("hours", hours);
            jsonAfternoon.put("minutes", minutes);
            jObj.put("afternoon", jsonAfternoon);

            PreferenceUtils.setValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", jObj.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // set default daily notification settings
    private static void setDefaultDailyNotificationSettings(Context appContext) {
        // Runs only when the stored value is empty. A non-empty but unparsable value is never
        // replaced, so the getters keep returning an untouched DailyNotification and the setters
        // keep failing and logging.
        try {
            JSONObject jsonSettings = new JSONObject();
            JSONObject jsonMorning = new JSONObject();
            JSONObject jsonAfternoon = new JSONObject();

            jsonMorning.put("hours", 8);
            jsonMorning.put("minutes", 0);

            jsonAfternoon.put("hours", 18);
            jsonAfternoon.put("minutes", 0);

            jsonSettings.put("morning", jsonMorning);
            jsonSettings.put("afternoon", jsonAfternoon);

            // Overwrites the entire settings key, which is why it is called only when nothing has
            // been stored yet.
            PreferenceUtils.setValue(appContext, ".DAILY_NOTIFICATION_SETTINGS", jsonSettings.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }


    }

    // get morning notification locations
    public static ArrayList<String> getMorningNotificationLocations(Context appContext) {
        ArrayList<String> locations = new ArrayList<>();
        try {
            // Morning ids are stored as a JSON array of strings with "[]" as the empty default,
            // unlike the comma-separated numeric ids used for alerts.
            String locationIds = PreferenceUtils.getValue(appContext, ".MORNING_NOTIFICATION_LOCATIONS", "[]");
            JSONArray jsonArray = new JSONArray(locationIds);
            // If parsing or reading an element throws, the exception is logged and the ids
            // gathered so far are returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                locations.add(jsonArray.getString(i));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return locations;
    }

    // get afternoon notification locations
    public static ArrayList<String> getAfternoonNotificationLocations(Context appContext) {
        ArrayList<String> locations = new ArrayList<>();
        try {
            // The afternoon key ends with a space. The getter, the setter and
            // removeNotificationLocation all use that exact text, so it must stay identical in all
            // three, or saved afternoon locations will no longer be found.
            String locationIds = PreferenceUtils.getValue(appContext, ".AFTERNOON_NOTIFICATION_LOCATIONS ", "[]");
            JSONArray jsonArray = new JSONArray(locationIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                locations.add(jsonArray.getString(i));
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return locations;
    }

    // set morning notification locations
    public static void setMorningNotificationLocations(Context appContext, ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Ids are written in list order. A null list throws inside the try block, is logged,
            // and leaves the stored value unchanged.
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }

            PreferenceUtils.setValue(appContext, ".MORNING_NOTIFICATION_LOCATIONS", jsonArray.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // set afternoon notification locations
    public static void setAfternoonNotificationLocations(Context appContext, ArrayList<String> locations) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < locations.size(); i++) {
                jsonArray.put(locations.get(i));
            }

            PreferenceUtils.setValue(appContext, ".AFTERNOON_NOTIFICATION_LOCATIONS ", jsonArray.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // remove a location from the morning and afternoon notification locations
    public static void removeNotificationLocation(Context appContext, String id) {
        // Removes the id from both lists, morning first; each list is rewritten even if it does
        // not contain the id.
        removeLocationFromKey(appContext, id, ".MORNING_NOTIFICATION_LOCATIONS");
        removeLocationFromKey(appContext, id, ".AFTERNOON_NOTIFICATION_LOCATIONS ");
    }

    // Remove a location from key
    private static void removeLocationFromKey(Context appContext, String locationId, String key) {
        try {
            String locationIds = PreferenceUtils.getValue(appContext, key, "[]");
            // Builds a new array without the id instead of removing entries in place, so every
            // matching entry goes: ["3","7","3"] minus "3" becomes ["7"]. If parsing fails,
            // nothing is written.
            JSONArray jsonArray = new JSONArray(locationIds);
            JSONArray newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.getString(i).equals(locationId))
                    newJsonArray.put(jsonArray.getString(i));
            }

            // When the key was never set, this writes "[]" for it.
            PreferenceUtils.setValue(appContext, key, newJsonArray.toString());
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    // Set flag push daily notification
    public static void setFlagPushDailyNotification(Context appContext, String flag) {
        // Only one flag is kept; storing a new one replaces the previous value.
        PreferenceUtils.setValue(appContext, ".FLAG_PUSH_DAILY_NOTIFICATION", flag);
    }

    // is flag push daily notification
    public static boolean isFlagPushDailyNotification(Context appContext, String flag) {
        String flagSetByDailyNotification = PreferenceUtils.getValue(appContext, ".FLAG_PUSH_DAILY_NOTIFICATION", "");
        // True only when the given flag exactly equals the last stored flag.
        return flagSetByDailyNotification.equals(flag);

    }

    // convert string like 666,876,678 to list of location id
    private static List<Long> getLocationIdList(Context appContext, String key) {
        // Returns an empty list when the key is unset.
        List<Long> locationIds = new ArrayList<>();
        try {
            String stringValue = PreferenceUtils.getValue(appContext, key, "");
            if (!stringValue.isEmpty()) {
                // split drops trailing empty strings, so "12,34," yields [12, 34]. A leading or
                // doubled comma, however, leaves an empty token that fails to parse.
                String[] idArray = stringValue.split(",");
                for (String id : idArray) {
                    // Parsing stops at the first bad token and the exception is logged, so only
                    // the ids before it are kept. For example, "12,ab,34" gives [12], "12, 34"
                    // gives [12] because of the space, and ",12" gives an empty list.
                    locationIds.add(Long.parseLong(id));
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return locationIds;
    }
}
