/*
 * Runs the daily-notification job: it picks the morning or afternoon slot from the current hour,
 * starts the presenter and holds the work thread until the presenter or onAddress clears running.
 * Each reported address refreshes the widgets together with a running count.
 */
package com.studio.weather.services.notifications.daily;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.utils.AndroidUtils;
import com.utils.Logger;
import com.studio.weather.appwidgets.base.WidgetRefresher;
import com.studio.weather.data.DataManager;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.util.helper.LocaleHelper;
import com.studio.weather.util.helper.WidgetUpdater;

public class DailyNotificationService extends JobIntentService implements DailyNotificationListener {

    private Context context;

    private DailyNotificationPresenter presenter;

    private DataManager dataManager;

    /**
     * Volatile so the wait loop in onHandleWork sees a write made from another thread.
     */
    private volatile boolean running = false;

    private int sentCount = 0;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DailyNotificationService.class, 15, work);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override public void onCreate() {
        super.onCreate();
        context = this;

    }

    @Override
    public void onAddress(Address address) {
        // If notifications were turned off, clears running so the waiting job returns; no widget
        // update is made.
        if (!WeatherSettings.isDailyNotificationEnabled(context)) {
            running = false;
            return;
        }
        Logger.log("address: "+address.getFormattedAddress());
        // Count of addresses reported in this run, passed to WidgetUpdater with each address.
        sentCount += 1;
        WidgetUpdater.update(context, sentCount, address);
        WidgetRefresher.refreshAll(context);
    }

    @Override
    public void onFinished() {
        running = false;
    }

    @Override protected void onHandleWork(Intent work) {
        Logger.log("");
        DataManager.getInstance().register(DailyNotificationService.this);
        dataManager = DataManager.getInstance();
        // Without an address repository there is nothing to load, so the service stops before
        // creating a presenter.
        if (dataManager.getAddressRepository() == null) {
            stopSelf();
            return;
        }

        presenter = new DailyNotificationPresenter(context, dataManager.getAddressRepository());
        presenter.attachView(DailyNotificationService.this);
        if (presenter.isEnabled()) {
            running = true;
            // Hours 00 to 11 run the morning slot and 12 to 23 the afternoon slot; the presenter
            // still checks its three-minute window.
            if (Integer.parseInt(AndroidUtils.formatDate(System.currentTimeMillis(), "HH")) < 12) {
                presenter.scheduleMorning();
            } else {
                presenter.scheduleAfternoon();
            }
            // Keep the work alive until the presenter reports it is done
            while (running);
        }
    }

    @Override public void onDestroy() {
        Logger.log("");
        // After detaching, presenter callbacks find no view, so onWeatherComplete no longer
        // advances the queue.
        if (presenter != null) presenter.detachView();
        if (dataManager != null) {
            dataManager.unregister(DailyNotificationService.this);
        }
        super.onDestroy();
    }
}
