/*
 * Keeps one instance subscribed to the default EventBus. initialize builds it on the application
 * context and applies every job setting. After that, onSettingChanged reapplies the daily or
 * ongoing notification setting, or starts the lock screen, when a matching event arrives.
 * applyDefaults is separate: it writes first-run values once, guarded by the first-settings flag.
 * The rain/snow and severe-alert jobs are set only in initialize, and no change event reapplies
 * them.
 */
package com.studio.weather.util;

import android.content.Context;
import android.content.Intent;

import com.studio.weather.data.events.SettingChangedEvent;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.jobs.AfternoonNotificationJob;
import com.studio.weather.jobs.MorningNotificationJob;
import com.studio.weather.jobs.OngoingNotificationJob;
import com.studio.weather.jobs.RainSnowReminderJob;
import com.studio.weather.jobs.SevereAlertsJob;
import com.studio.weather.services.OngoingNotificationService;
import com.studio.weather.ui.lockscreen.LockScreenController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Applies the stored settings at start: each background job is scheduled while its setting is on
 * and cancelled while it is off, again whenever one of those settings changes.
 */
public class AppSettings {

    /**
     * Only the newest instance stays registered, so each event is handled once.
     */
    private static AppSettings instance;
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        // initialize may be called again: the previous subscriber is unregistered first, or both
        // would react to every event.
        if (instance != null)
            EventBus.getDefault().unregister(instance);
        // The application context is kept, so this long-lived singleton holds no activity.
        instance = new AppSettings(context.getApplicationContext());
        EventBus.getDefault().register(instance);

        instance.applyDailyNotification();
        instance.applyOngoingNotification();
        if (WeatherSettings.isRainSnowAlarmEnabled(context))
            RainSnowReminderJob.schedule();
        else
            RainSnowReminderJob.cancelJob();
        if (WeatherSettings.isSevereAlertsEnabled(context))
            SevereAlertsJob.schedule();
        else
            SevereAlertsJob.cancelJob();
    }

    // Settings of the first start; the getters' defaults hold for the rest.
    public static void applyDefaults(Context context) {
        // Only the first call after install gets past this check, because the flag is cleared at
        // the end.
        if (!WeatherSettings.isFirstSettings(context))
            return;
        WeatherSettings.setDailyNotificationMorning(context, 8, 0);
        WeatherSettings.setDailyNotificationAfternoon(context, 18, 0);
        WeatherSettings.setUnlockType(context, "slideUpward");
        WeatherSettings.setFirstSettings(context, false);
    }

    @Subscribe
    public void onSettingChanged(SettingChangedEvent event) {
        // Events of any other type are ignored.
        switch (event.getType()) {
            case DAILY_NOTIFICATION_ENABLE:
                applyDailyNotification();
                break;
            case ONGOING_NOTIFICATION_ENABLE:
                applyOngoingNotification();
                // The service shows or removes the notification at once.
                OngoingNotificationService.enqueueNotificationService(context, new Intent());
                break;
            case LOCK_SCREEN_ENABLE:
                // Turning the lock screen off does nothing here.
                if (WeatherSettings.isLockScreenEnabled(context))
                    LockScreenController.start(context);
                break;
        }
    }

    /**
     * The morning and afternoon jobs share one setting, so they are always scheduled or cancelled
     * together.
     */
    private void applyDailyNotification() {
        if (WeatherSettings.isDailyNotificationEnabled(context)) {
            MorningNotificationJob.schedule(context);
            AfternoonNotificationJob.schedule(context);
        } else {
            MorningNotificationJob.cancelJob();
            AfternoonNotificationJob.cancelJob();
        }
    }

    private void applyOngoingNotification() {
        if (WeatherSettings.isOngoingNotificationEnabled(context))
            OngoingNotificationJob.schedule(context);
        else
            OngoingNotificationJob.cancelJob();
    }
}
