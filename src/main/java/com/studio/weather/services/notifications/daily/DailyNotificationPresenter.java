/*
 * Decides whether today's morning or afternoon notification is due, marks that slot as sent, then
 * loads weather for a queue of address ids one at a time and reports each address to the attached
 * view. Loading is chained: sendNextAddress starts one load, and WeatherLoader's callback,
 * onWeatherComplete or onWeatherError, calls sendNextAddress again. The queue, the current
 * coordinates and the retry count therefore describe only the address now loading. The view gets
 * onFinished when the slot is not due or the queue runs out.
 */
package com.studio.weather.services.notifications.daily;

import android.content.Context;

import com.utils.AndroidUtils;
import com.utils.Logger;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.DailyNotification;
import com.studio.weather.data.network.WeatherCallback;
import com.studio.weather.data.network.loader.WeatherLoader;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class DailyNotificationPresenter
        extends BasePresenter<DailyNotificationListener>
        implements WeatherCallback {

    private Context context;

    private AddressRepository addressRepository;

    private WeatherLoader weatherLoader;

    /**
     * Ids of addresses still to load, stored as strings and parsed with Long.parseLong, so a
     * non-numeric entry throws; the head is removed as it is taken.
     */
    private ArrayList<String> pendingAddressIds = new ArrayList<>();
    private long currentAddressId = 0;
    /**
     * Coordinates of the address being loaded, kept so onWeatherError can retry the same request
     * without looking the address up again.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Failed-load retries for the current address; reset to zero each time sendNextAddress takes a
     * new id.
     */
    private int retryCount = 0;

    public DailyNotificationPresenter(Context context, AddressRepository addressRepository) {
        this.context = context;
        this.addressRepository = addressRepository;
        // The loader reports back through this presenter's WeatherCallback methods.
        this.weatherLoader = new WeatherLoader(context, this);
    }

    public boolean isEnabled() {
        return WeatherSettings.isDailyNotificationEnabled(context);
    }

    public void scheduleMorning() {
        if (!shouldPush(true)) {
            if (getView() != null) getView().onFinished();
            return;
        }

        // The slot is marked sent before any load starts, so a repeat run for the same slot is
        // refused by shouldPush even if every load fails.
        saveSentFlag(true);

        pendingAddressIds.clear();
        pendingAddressIds.addAll(WeatherSettings.getMorningNotificationLocations(context));
        if (pendingAddressIds.isEmpty()) {
            // With no configured locations, falls back to the first stored address; if there is
            // none, the queue stays empty and sendNextAddress finishes at once.
            addFirstAddress();
        }

        sendNextAddress();
    }

    public void scheduleAfternoon() {
        if (!shouldPush(false)) {
            if (getView() != null) getView().onFinished();
            return;
        }

        saveSentFlag(false);

        pendingAddressIds.clear();
        pendingAddressIds.addAll(WeatherSettings.getAfternoonNotificationLocations(context));
        if (pendingAddressIds.isEmpty()) {
            addFirstAddress();
        }

        sendNextAddress();
    }

    public void addFirstAddress() {
        List<Address> addresses = addressRepository.getAllAddresses();
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            Logger.log("address: "+address.getFormattedAddress());
            pendingAddressIds.add(String.valueOf(address.getId()));
        }
    }

    private void saveSentFlag(boolean morning) {
        DailyNotification dailyNotification;
        if (morning) {
            dailyNotification = WeatherSettings.getDailyNotificationMorning(context);
        } else {
            dailyNotification = WeatherSettings.getDailyNotificationAfternoon(context);
        }

        // The key is today's date plus the slot's hour and minute, built exactly as in shouldPush
        // so the two strings match; the ints are not padded, so hour 7 and minute 5 give 7:5
        // rather than 07:05.
        StringBuilder dailyNotificationTimes = new StringBuilder();
        dailyNotificationTimes.append(AndroidUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        dailyNotificationTimes.append(" ");
        dailyNotificationTimes.append(dailyNotification.hours);
        dailyNotificationTimes.append(":");
        dailyNotificationTimes.append(dailyNotification.minutes);

        WeatherSettings.setFlagPushDailyNotification(context, dailyNotificationTimes.toString());
        Logger.log("Flag: "+dailyNotificationTimes.toString());
    }

    public void sendNextAddress() {
        if (!pendingAddressIds.isEmpty()) {
            retryCount = 0;
            // Takes the head id; an address missing from the repository, or with a zero latitude
            // or longitude, is skipped by recursing to the next id.
            currentAddressId = Long.parseLong(pendingAddressIds.get(0));
            Address address = addressRepository.getAddressById(currentAddressId);
            pendingAddressIds.remove(0);
            if (address != null) {
                latitude = address.getLatitude();
                longitude = address.getLongitude();
                if (latitude != 0 && longitude != 0)
                    weatherLoader.loadWeather(currentAddressId, latitude, longitude, false);
                else
                    sendNextAddress();
            } else {
                sendNextAddress();
            }
        } else {
            if (getView() != null) getView().onFinished();
        }
    }

    // Push only within three minutes of the scheduled time and only once per scheduled slot
    private boolean shouldPush(boolean morning) {
        DailyNotification dailyNotification;
        if (morning) {
            dailyNotification = WeatherSettings.getDailyNotificationMorning(context);
        } else {
            dailyNotification = WeatherSettings.getDailyNotificationAfternoon(context);
        }

        int currentHour = Integer.parseInt(AndroidUtils.formatDate(System.currentTimeMillis(), "HH"));
        int currentMinute = Integer.parseInt(AndroidUtils.formatDate(System.currentTimeMillis(), "mm"));

        // Both times become milliseconds since midnight and are compared by absolute difference: a
        // scheduled 7:00 is 25,200,000, now at 7:02 is 25,320,000, so the difference is 120,000,
        // within the 180,000 limit.
        long timeDifference = toMillis(dailyNotification.hours, dailyNotification.minutes) - toMillis(currentHour, currentMinute);
        timeDifference = Math.abs(timeDifference);
        Logger.log("different: "+timeDifference);

        boolean notYetSent = false;
        StringBuilder dailyNotificationTimes = new StringBuilder();
        dailyNotificationTimes.append(AndroidUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        dailyNotificationTimes.append(" ");
        dailyNotificationTimes.append(dailyNotification.hours);
        dailyNotificationTimes.append(":");
        dailyNotificationTimes.append(dailyNotification.minutes);

        if (morning) {
            Logger.log("pushMorningTime: "+dailyNotificationTimes.toString().trim());
            // A stored flag equal to this key means the slot was already pushed today.
            if (WeatherSettings.isFlagPushDailyNotification(context, dailyNotificationTimes.toString().trim())) {
                notYetSent = false;
            } else {
                notYetSent = true;
            }
        } else {
            Logger.log("pushAfternoonTime: "+dailyNotificationTimes.toString().trim());
            if (WeatherSettings.isFlagPushDailyNotification(context, dailyNotificationTimes.toString().trim())) {
                notYetSent = false;
            } else {
                notYetSent = true;
            }
        }

        return timeDifference >= 0 && timeDifference <= 180000L && notYetSent;
    }

    private long toMillis(int hours, int minutes) {
        // Milliseconds since midnight; the largest input, 23:59, gives 86,340,000, well inside int
        // range.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000;
    }

    @Override
    public void onWeatherComplete(String key, long addressId) {
        // The queue advances here only while a view is attached.
        if (getView() != null) {
            getView().onAddress(addressRepository.getAddressById(addressId));
            sendNextAddress();
        }
    }

    @Override
    public void onWeatherError(String message, long addressId) {
        // Up to five retries per address, reusing the stored coordinates; after the fifth failure
        // the address is skipped but still reported to the view.
        if (retryCount < 5) {
            retryCount += 1;
            weatherLoader.loadWeather(addressId, latitude, longitude, true);
        } else {
            sendNextAddress();
            if (getView() != null) getView().onAddress(addressRepository.getAddressById(addressId));
        }
    }
}
