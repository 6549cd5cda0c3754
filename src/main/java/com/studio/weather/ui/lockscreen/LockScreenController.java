/*
 * Registers a receiver for screen-off broadcasts, once per application context. The receiver
 * starts LockScreenActivity each time the screen turns off while the lock-screen setting is on.
 * The setting is read at every broadcast, so turning it off needs no unregistering.
 */
package com.studio.weather.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.studio.weather.data.prefs.WeatherSettings;

/**
 * While the lock-screen setting is on, the lock screen opens each time the screen turns off.
 */
public class LockScreenController {

    private static Context registeredContext;

    public static void start(Context context) {
        // The application context is used so the receiver outlives any activity that calls start.
        Context appContext = context.getApplicationContext();
        // One receiver per application.
        if (registeredContext == appContext)
            return;
        registeredContext = appContext;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!WeatherSettings.isLockScreenEnabled(context))
                    return;
                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                // Starting an activity from a context that is not an activity needs a new task.
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockScreen);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
