package com.studio.weather.util.helper;

import android.content.Context;

import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataPoint;
import com.studio.weather.util.AddressPreferences;

import mody.notepad.todolist.R;

/**
 * The daily notification's step for one address: its name, temperature and summary.
 */
public class WidgetUpdater {

    public static void update(Context context, int n, Address address) {
        // An address whose weather never loaded gets no notification.
        if (address.getWeatherEntity() == null || address.getWeatherEntity().getCurrently() == null) return;
        DataPoint currently = address.getWeatherEntity().getCurrently();
        // The n-th address of a run has its own id, so the addresses of one slot do not replace each other.
        NotificationHelper.notify(context, 100 + n, address.getFormattedAddress(),
                context.getString(R.string.daily_notification_text,
                        AddressPreferences.formatTemperature(context, currently.getTemperature()), currently.getSummary()),
                false);
    }
}
