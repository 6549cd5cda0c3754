/*
 * Launcher screen showing the displayed address's name, current temperature, summary and date,
 * with a button that opens the location search. Each resume, and each address-list change posted
 * on the event bus, rereads the stored addresses. With none stored and current location on, it
 * finds the device's address from the last known network location, or from the network loader when
 * there is none. Showing an address also starts a weather load with cached data allowed. When it
 * completes, the screen is redrawn if that address is still the displayed one.
 */
package com.studio.weather.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.events.LocationChangedEvent;
import com.studio.weather.data.events.LocationEventType;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.data.network.AddressCallback;
import com.studio.weather.data.network.WeatherCallback;
import com.studio.weather.data.network.loader.AddressResolver;
import com.studio.weather.data.network.loader.NetworkAddressLoader;
import com.studio.weather.data.network.loader.WeatherLoader;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.base.BaseActivity;
import com.studio.weather.ui.search.SearchLocationActivity;
import com.studio.weather.util.AddressPreferences;
import com.studio.weather.util.ZonedDateFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import mody.notepad.todolist.R;

/**
 * Launcher screen: the displayed address with its current weather, and a button to the search.
 */
public class MainActivity extends BaseActivity implements AddressCallback, WeatherCallback {

    private TextView tvAddress, tvTemperature, tvSummary, tvDate;
    private AddressRepository repository;
    /**
     * The number of addresses at the last refresh; it is -1 until the first refresh, so the first
     * refresh never changes the displayed address.
     */
    private int addressCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvAddress = findViewById(R.id.tv_address);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvSummary = findViewById(R.id.tv_summary);
        tvDate = findViewById(R.id.tv_date);
        findViewById(R.id.btn_add_location).setOnClickListener(v ->
                startActivity(new Intent(this, SearchLocationActivity.class)));
        repository = DataManager.getInstance().getAddressRepository();
        WeatherSettings.setScreenHeight(this, getResources().getDisplayMetrics().heightPixels);
        // Registered for the activity's whole life and unregistered in onDestroy, so address-list
        // events also arrive while the activity is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLocationChanged(LocationChangedEvent event) {
        // Other location event types are ignored.
        if (event.getType() == LocationEventType.ADDRESS_LIST_CHANGED)
            refresh();
    }

    private void refresh() {
        List<Address> addresses = repository.getAddresses();
        // An address added on the search screen becomes the displayed one.
        if (addressCount >= 0 && addresses.size() > addressCount)
            WeatherSettings.setLocationDisplayed(this, addresses.get(addresses.size() - 1).getId());
        addressCount = addresses.size();
        if (!addresses.isEmpty())
            showAddress(getDisplayedAddress(this), true);
        else if (WeatherSettings.isCurrentLocationEnabled(this))
            findCurrentAddress();
    }

    /**
     * Falls back to the first stored address when the saved id matches none, and returns null when
     * none is stored; the services and the lock screen use it too.
     */
    public static Address getDisplayedAddress(Context context) {
        AddressRepository repository = DataManager.getInstance().getAddressRepository();
        Address address = repository.getAddress(WeatherSettings.getLocationDisplayed(context));
        if (address != null)
            return address;
        List<Address> addresses = repository.getAddresses();
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    private void findCurrentAddress() {
        Location location = null;
        // Without coarse location permission, or with no last known network fix, the address comes
        // from the network loader; no permission is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null)
            new AddressResolver(this).resolveAddress(this, location.getLatitude(), location.getLongitude());
        else
            new NetworkAddressLoader(this).loadAddress(this);
    }

    private void showAddress(Address address, boolean load) {
        if (address == null)
            return;
        tvAddress.setText(address.getFormattedAddress());
        WeatherEntity weather = address.getWeatherEntity();
        // An address whose weather is not loaded yet shows only its name.
        boolean hasWeather = weather != null && weather.getCurrently() != null;
        tvTemperature.setText(hasWeather ? AddressPreferences.formatTemperature(this, weather.getCurrently().getTemperature()) : "");
        tvSummary.setText(hasWeather ? weather.getCurrently().getSummary() : "");
        // The date is formatted in the forecast's timezone, not the device's.
        tvDate.setText(hasWeather ? ZonedDateFormatter.formatDayAndDate(this, weather.getTimezone()) : "");
        // Callers pass false when redrawing after a load, so a finished load does not start
        // another one.
        if (load)
            new WeatherLoader(this, this).loadWeather(address.getId(), address.getLatitude(), address.getLongitude(), true);
    }

    @Override
    public void onAddressResult(String address) {
        // An empty result and a failure both show the no-location label; the given string is never
        // shown.
        tvAddress.setText(R.string.lbl_no_location);
    }

    @Override
    public void onAddressResult(String address, long addressId) {
        // A null lookup leaves the screen unchanged, since showAddress ignores null.
        showAddress(repository.getAddress(addressId), true);
    }

    @Override
    public void onWeatherComplete(String key, long addressId) {
        Address displayed = getDisplayedAddress(this);
        // Loads for an address that is no longer displayed are dropped; the address is read again
        // so the redraw shows the newly stored weather.
        if (displayed != null && displayed.getId() == addressId)
            showAddress(displayed, false);
    }

    /**
     * Errors leave the screen as it was.
     */
    @Override
    public void onWeatherError(String message, long addressId) {
    }
}
