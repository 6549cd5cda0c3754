package com.studio.weather.services;

import android.content.Context;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.network.WeatherCallback;
import com.studio.weather.data.network.loader.WeatherLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads the weather of addresses on a service's worker thread. WeatherLoader answers on the main
 * thread, so each load is waited for, at most LOAD_TIMEOUT_SECONDS.
 */
class AddressWeatherLoader {

    private static final long LOAD_TIMEOUT_SECONDS = 30;

    // The stored addresses with these ids; unknown ids are left out.
    static List<Address> getAddresses(List<Long> ids) {
        List<Address> addresses = new ArrayList<>();
        for (long id : ids) {
            Address address = DataManager.getInstance().getAddressRepository().getAddress(id);
            if (address != null) addresses.add(address);
        }
        return addresses;
    }

    // Returns the addresses, read again, whose weather is stored once loading ends.
    static List<Address> load(Context context, List<Address> addresses, boolean useCachedData) {
        AddressRepository repository = DataManager.getInstance().getAddressRepository();
        List<Address> loaded = new ArrayList<>();
        for (Address address : addresses) {
            CountDownLatch latch = new CountDownLatch(1);
            new WeatherLoader(context, new WeatherCallback() {
                @Override
                public void onWeatherComplete(String key, long addressId) {
                    latch.countDown();
                }

                @Override
                public void onWeatherError(String message, long addressId) {
                    latch.countDown();
                }
            }).loadWeather(address.getId(), address.getLatitude(), address.getLongitude(), useCachedData);
            try {
                latch.await(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                break;
            }
            Address updated = repository.getAddress(address.getId());
            if (updated != null && updated.getWeatherEntity() != null) loaded.add(updated);
        }
        return loaded;
    }
}
