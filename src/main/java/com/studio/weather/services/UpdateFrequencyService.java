/*
 * Loads the weather of every stored address without cached data, one address at a time on this
 * worker thread. Only after every load has ended or timed out does it refresh all widgets.
 */
package com.studio.weather.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.studio.weather.appwidgets.base.WidgetRefresher;
import com.studio.weather.data.DataManager;

/**
 * Refreshes the stored weather of every saved address, then the widgets.
 */
public class UpdateFrequencyService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UpdateFrequencyService.class, 1001, work);
    }

    @Override
    protected void onHandleWork(Intent work) {
        // Each address may wait up to the loader's timeout, so many addresses lengthen this run.
        AddressWeatherLoader.load(this, DataManager.getInstance().getAddressRepository().getAddresses(), false);
        WidgetRefresher.refreshAll(this);
    }
}
