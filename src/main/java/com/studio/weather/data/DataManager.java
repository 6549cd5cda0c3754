package com.studio.weather.data;

import android.content.Context;

import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.PlaceHelper;

import java.util.Locale;

/**
 * Holds the app's one address store. init opens it and, on a fresh install, imports the famous
 * cities and the local cities of the device's country.
 */
public class DataManager {

    private static DataManager instance;

    private AddressRepository repository;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (repository != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        repository = new AddressRepository(appContext);
        if (repository.getFamousCities().isEmpty()) {
            PlaceHelper.importFamousCities(appContext, AddressPreferences.readAsset(appContext, "famous_cities.txt"));
        }
        PlaceHelper.ensureLocalCities(appContext, Locale.getDefault().getCountry());
    }

    public synchronized void release(Context context) {
        if (repository != null) {
            repository.close();
            repository = null;
        }
    }

    // A service registers before using the store; it is opened if it is not yet.
    public void register(Context context) {
        init(context);
    }

    // The store stays open for the other users until release.
    public void unregister(Context context) {
    }

    public AddressRepository getAddressRepository() {
        return repository;
    }

    public AddressRepository getDatabase() {
        return repository;
    }
}
