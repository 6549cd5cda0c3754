/*
 * Checks the lock screen under Robolectric. With the setting on, a screen-off broadcast starts
 * LockScreenActivity, and an upward drag on its root layout finishes it; with the setting off, the
 * broadcast starts nothing. screenOff sends the broadcast, idles the main looper so the receiver
 * runs, and returns the next started activity's intent, or null.
 */
package com.studio.weather.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.studio.weather.data.prefs.WeatherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mody.notepad.todolist.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensLockScreenWhileOnSlideUpCloses() {
        WeatherSettings.setLockScreenEnabled(app, true);
        Intent intent = screenOff();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.ll_lock_screen);
        // The drag goes from y 600 down-press to y 50 release within 9 ms, a 550-pixel upward
        // slide.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 100, 50, 0));
        assertTrue(activity.isFinishing());

        WeatherSettings.setLockScreenEnabled(app, false);
        // With the setting off, no activity is started, so screenOff returns null.
        assertNull(screenOff());
    }
}
