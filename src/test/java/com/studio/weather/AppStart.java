/*
 * Starts the main activity under Robolectric and waits up to about 20 seconds for the temperature
 * field to fill. It then prints the address, temperature, summary and date fields.
 */
package com.studio.weather;

import android.widget.TextView;

import com.studio.weather.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mody.notepad.todolist.R;

// The README's start command (no test pattern matches the name): prints the main screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView temperature = activity.findViewById(R.id.tv_temperature);
        // Each pass sleeps 50 ms and runs the pending main-looper tasks, so results posted to the
        // main thread get applied. After 400 passes it prints whatever is there.
        for (int i = 0; i < 400 && temperature.length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // labels and ids are paired by index.
        String[] labels = {"Address", "Temperature", "Summary", "Date"};
        int[] ids = {R.id.tv_address, R.id.tv_temperature, R.id.tv_summary, R.id.tv_date};
        for (int i = 0; i < ids.length; i++)
            System.out.println(labels[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
    }
}
