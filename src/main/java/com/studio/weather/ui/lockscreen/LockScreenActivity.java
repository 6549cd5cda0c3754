/*
 * Shown above the keyguard. On creation it fills in the time in 12- or 24-hour form, today's date
 * in the device timezone, and the displayed address's current temperature if one is stored. With
 * the unlock type set to slideUpward, lifting the finger more than a quarter of the layout's
 * height above where it went down closes the screen.
 */
package com.studio.weather.ui.lockscreen;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.base.BaseActivity;
import com.studio.weather.ui.main.MainActivity;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.ZonedDateFormatter;
import com.utils.AndroidUtils;

import java.util.TimeZone;

import mody.notepad.todolist.R;

/**
 * Shown over the keyguard: time, date and the displayed address's temperature. An upward slide
 * closes it.
 */
public class LockScreenActivity extends BaseActivity {

    /**
     * The Y of the last down touch, kept from the down event until the up event of the same
     * gesture.
     */
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);

        long now = System.currentTimeMillis();
        String pattern = WeatherSettings.is12HourFormat(this) ? "hh:mm a" : "HH:mm";
        ((TextView) findViewById(R.id.tv_lock_time)).setText(AndroidUtils.formatDate(now, pattern));
        ((TextView) findViewById(R.id.tv_lock_date)).setText(ZonedDateFormatter.formatDayAndDate(this, TimeZone.getDefault().getID()));
        Address address = MainActivity.getDisplayedAddress(this);
        // When no weather is stored, the temperature view keeps its layout text; nothing is loaded
        // here.
        if (address != null && address.getWeatherEntity() != null && address.getWeatherEntity().getCurrently() != null)
            ((TextView) findViewById(R.id.tv_lock_temperature)).setText(
                    AddressPreferences.formatTemperature(this, address.getWeatherEntity().getCurrently().getTemperature()));

        if ("slideUpward".equals(WeatherSettings.getUnlockType(this))) {
            findViewById(R.id.ll_lock_screen).setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    downY = event.getY();
                else if (event.getAction() == MotionEvent.ACTION_UP && downY - event.getY() > v.getHeight() / 4f)
                    finish();
                // Consuming the down event is what makes the later up event reach this listener.
                return true;
            });
        }
    }
}
