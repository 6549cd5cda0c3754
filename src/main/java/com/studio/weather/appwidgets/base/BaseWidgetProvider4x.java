/*
 * Builds each home-screen widget's RemoteViews from one stored address and its current weather,
 * and turns taps on the previous and next buttons into address rotation. onUpdate and
 * WidgetRefresher.refreshAll call updateWidget for each widget id. updateWidget takes the layout
 * from the subclass, wires both buttons to broadcasts back to the same provider class, looks up
 * the address kept for that widget or else the first stored one, and pushes the views. onReceive
 * catches those broadcasts and hands the widget id to WidgetAddressRotator.
 */
package com.studio.weather.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.studio.weather.appwidgets.WidgetAddressRotator;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataPoint;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.ZonedDateFormatter;

import java.util.List;

import mody.notepad.todolist.R;

/**
 * Widget showing one saved address with its weather; previous and next buttons step the address.
 * Subclasses pick the layout by size class and say how many rows it has.
 */
public abstract class BaseWidgetProvider4x extends AppWidgetProvider {

    /**
     * Actions of the broadcasts that the previous and next buttons send; onReceive compares the
     * incoming action against these exact strings.
     */
    public static final String ACTION_PREVIOUS_ADDRESS = "com.studio.weather.appwidgets.PREVIOUS_ADDRESS";
    public static final String ACTION_NEXT_ADDRESS = "com.studio.weather.appwidgets.NEXT_ADDRESS";

    /**
     * Four fixed cells per row. populateViews stops at the shorter of this array and the forecast
     * list, so any forecast entries beyond four are not shown.
     */
    private static final int[] HOURLY_IDS = {R.id.tv_widget_hour_1, R.id.tv_widget_hour_2, R.id.tv_widget_hour_3, R.id.tv_widget_hour_4};
    private static final int[] DAILY_IDS = {R.id.tv_widget_day_1, R.id.tv_widget_day_2, R.id.tv_widget_day_3, R.id.tv_widget_day_4};

    /**
     * Replaced by each updateWidget call, so it holds only the views this instance built last.
     */
    protected RemoteViews remoteViews;

    public abstract int getLayoutId(Context context);

    /**
     * populateViews draws the hourly row when this is at least 3 and the daily row when it is at
     * least 4.
     */
    public abstract int getRowCount();

    // Size classes by screen height in pixels: large from 1280, x-large from 1920, xx-large from 2560.
    public boolean isLarge(Context context) {
        // Example: a stored height of 2000 makes isLarge and isXLarge true and isXXLarge false.
        return getScreenHeight(context) >= 1280;
    }

    public boolean isXLarge(Context context) {
        return getScreenHeight(context) >= 1920;
    }

    public boolean isXXLarge(Context context) {
        return getScreenHeight(context) >= 2560;
    }

    private int getScreenHeight(Context context) {
        int height = WeatherSettings.getScreenHeight(context);
        // A stored height of 0 or less falls back to the live display height in pixels.
        return height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts routed to onUpdate and the
        // other callbacks before the custom actions are checked.
        super.onReceive(context, intent);
        // When the extra is missing this is INVALID_APPWIDGET_ID, which is passed on to the
        // rotator unchanged.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Both branches need DataManager.init to have opened the store, because
        // getAddressRepository returns the field that init sets.
        if (ACTION_PREVIOUS_ADDRESS.equals(intent.getAction()))
            new WidgetAddressRotator(DataManager.getInstance().getAddressRepository()).showPreviousAddress(context, widgetId);
        else if (ACTION_NEXT_ADDRESS.equals(intent.getAction()))
            new WidgetAddressRotator(DataManager.getInstance().getAddressRepository()).showNextAddress(context, widgetId);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The buttons are wired before the address lookup, so they still work when no address is
        // stored.
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_previous, getActionIntent(context, ACTION_PREVIOUS_ADDRESS, widgetId));
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_next, getActionIntent(context, ACTION_NEXT_ADDRESS, widgetId));

        Address address = getAddress(context, widgetId);
        // With no address, or no current data, the address and weather views keep whatever the
        // layout defines.
        if (address != null) {
            remoteViews.setTextViewText(R.id.tv_widget_address, address.getFormattedAddress());
            WeatherEntity weather = address.getWeatherEntity();
            if (weather != null && weather.getCurrently() != null) {
                DataPoint currently = weather.getCurrently();
                remoteViews.setTextViewText(R.id.tv_widget_temperature, AddressPreferences.formatTemperature(context, currently.getTemperature()));
                remoteViews.setTextViewText(R.id.tv_widget_summary, currently.getSummary());
                remoteViews.setTextViewText(R.id.tv_widget_time, formatTime(context, currently.getTime(), weather.getTimezone()));
            }
        }
        // updateAppWidget replaces the widget's whole view, so every value has to be set again on
        // each update.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    // Fills the hourly row of the 3-row sizes and also the daily row of the 4-row sizes.
    protected void populateViews(Context context, RemoteViews remoteViews, int widgetId) {
        Address address = getAddress(context, widgetId);
        if (address == null || address.getWeatherEntity() == null)
            return;
        WeatherEntity weather = address.getWeatherEntity();
        if (getRowCount() >= 3 && weather.getHourly() != null) {
            List<DataPoint> hours = weather.getHourly().getData();
            // Example: with three hourly entries the first three cells are filled and the fourth
            // keeps its layout text.
            for (int i = 0; i < HOURLY_IDS.length && i < hours.size(); i++) {
                remoteViews.setTextViewText(HOURLY_IDS[i], formatTime(context, hours.get(i).getTime(), weather.getTimezone())
                        + " " + AddressPreferences.formatTemperature(context, hours.get(i).getTemperature()));
            }
        }
        if (getRowCount() >= 4 && weather.getDaily() != null) {
            List<DataPoint> days = weather.getDaily().getData();
            for (int i = 0; i < DAILY_IDS.length && i < days.size(); i++) {
                // Each day shows the short weekday name (pattern EEE), then the maximum
                // temperature and then the minimum.
                remoteViews.setTextViewText(DAILY_IDS[i], ZonedDateFormatter.formatWithZone(days.get(i).getTime() * 1000, weather.getTimezone(), "EEE")
                        + " " + AddressPreferences.formatTemperature(context, days.get(i).getTemperatureMax())
                        + " " + AddressPreferences.formatTemperature(context, days.get(i).getTemperatureMin()));
            }
        }
    }

    // The address kept for the widget, else the first saved one.
    private Address getAddress(Context context, int widgetId) {
        AddressRepository repository = DataManager.getInstance().getAddressRepository();
        // getAddressId gives -1 when nothing is kept for this widget. No row has that id, so the
        // fallback below runs.
        Address address = repository.getAddress(WidgetAddressStore.getAddressId(context, widgetId));
        if (address == null) {
            List<Address> addresses = repository.getAddresses();
            // getAddresses lists the current-location row first, so that row is the fallback when
            // it exists; with no addresses at all the method returns null.
            if (!addresses.isEmpty())
                address = addresses.get(0);
        }
        return address;
    }

    private String formatTime(Context context, long epochSeconds, String timezone) {
        // Seconds times 1000 gives the milliseconds the formatter takes. A time of 14:05 prints as
        // 2:05 PM with the 12-hour setting and as 14:05 otherwise.
        return ZonedDateFormatter.formatWithZone(epochSeconds * 1000, timezone, WeatherSettings.is12HourFormat(context) ? "h:mm a" : "HH:mm");
    }

    private PendingIntent getActionIntent(Context context, String action, int widgetId) {
        // Targeting getClass() sends the broadcast to the concrete provider subclass, which
        // handles it in its inherited onReceive.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        // The previous and next intents share a request code but differ in action, so they stay
        // two separate pending intents. FLAG_UPDATE_CURRENT refreshes this extra when one is
        // reused.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The widget id as request code keeps one intent per widget.
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
