/*
 * Checks that RemoteConfigManager's API app ids start as a built-in list of five. After
 * fetchConfig and an idle main looper, they become three shipped default values.
 */
package com.studio.weather.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void apiAppIdsComeFromShippedDefaultsAfterFetch() {
        // the app fetches at start; begin from a manager that has not fetched yet
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
        // With the singleton field cleared, getInstance builds a new manager, so these ids are its
        // built-in ones from before any fetch.
        String[] builtIn = RemoteConfigManager.getInstance().getApiAppIds();
        assertEquals("com.sample.weather", builtIn[0]);
        assertEquals(5, builtIn.length);

        RemoteConfigManager.getInstance().fetchConfig(RuntimeEnvironment.getApplication());
        // The fetch finishes through the main looper, so the ids are read only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{"com.example.forecast.daily", "com.example.forecast.live",
                "com.example.forecast.widget"}, RemoteConfigManager.getInstance().getApiAppIds());
    }
}
