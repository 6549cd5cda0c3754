/*
 * Fetches forecast data through the proxy and stores it per location id in the address repository.
 * loadWeather decides whether stored data can be reused and otherwise calls requestWeather, while
 * requestHourlyWeather fetches the forecast for a given time. Both response handlers accept an
 * entity only when it has a non-empty timezone, and they retry once using a counter shared by both
 * kinds of request. Accepted entities go to saveWeatherEntity, which writes them on an RxJava io
 * thread and reports back on the main thread. The callbacks carry only the location id, not the
 * data.
 */
package com.studio.weather.data.network.loader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.studio.weather.data.DataManager;
import com.studio.weather.data.local.db.AddressRepository;
import com.studio.weather.data.prefs.WeatherSettings;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.data.network.HttpRequester;
import com.studio.weather.data.network.WeatherCallback;
import com.studio.weather.data.network.WeatherUrls;
import com.studio.weather.util.JsonParser;
import com.utils.Logger;

/**
 * Loads current and hourly-by-time forecast data, persisting it through the repository.
 */
public class WeatherLoader {

    private final Context context;
    private final AddressRepository repository;
    private final WeatherCallback callback;
    private final String language;
    /**
     * Shared by current and hourly requests of this instance; a failure is retried only while it
     * is below 2, and it is reset on success or when giving up.
     */
    private int retryCount = 0;

    public WeatherLoader(Context context, WeatherCallback callback) {
        this.context = context;
        this.repository = DataManager.getInstance().getAddressRepository();
        this.callback = callback;
        // The hourly URL and the stored hourly entity use this captured language. requestWeather,
        // the current entity it stores and needsRefresh read the setting again on each call.
        this.language = WeatherSettings.getLanguage(context);
    }

    /**
     * Same as the other constructor but uses the given repository instead of the one from
     * DataManager.
     */
    public WeatherLoader(Context context, WeatherCallback callback, AddressRepository repository) {
        this.context = context;
        this.repository = repository;
        this.callback = callback;
        this.language = WeatherSettings.getLanguage(context);
    }

    /**
     * Loads the weather for the given location, optionally reusing locally-cached data.
     * @param locationId    Identifier of the target location.
     * @param latitude      Target latitude.
     * @param longitude     Target longitude.
     * @param useCachedData If true, reuse stored data while it is still fresh; otherwise always request it.
     */
    public void loadWeather(long locationId, double latitude, double longitude, boolean useCachedData) {
        // Without a repository nothing can be checked or stored, and this path reports completion
        // rather than an error.
        if (repository == null) {
            if (callback != null) callback.onWeatherComplete("", locationId);
            return;
        }

        if (useCachedData) {
            Address address = repository.getAddress(locationId);
            if (address == null) {
                // An unknown location id also reports completion without any request.
                if (callback != null) callback.onWeatherComplete("", locationId);
                return;
            }
            WeatherEntity weatherEntity = address.getWeatherEntity();
            // Missing stored data, or data without a currently block, goes to the network.
            if (weatherEntity != null && weatherEntity.getCurrently() != null) {
                // Example: data stored 10 minutes ago is 600000 ms old, under the 900000 ms limit,
                // and is reused when needsRefresh is false; at 20 minutes it is fetched again.
                long now = System.currentTimeMillis();
                // Stored data younger than 15 minutes is reused.
                if (now - weatherEntity.getUpdated() < 900000L && !needsRefresh(address, weatherEntity)) {
                    Logger.warn("\nUse data in DB");
                    if (callback != null) callback.onWeatherComplete("", locationId);
                    return;
                }
            }
        }
        requestWeather(locationId, latitude, longitude);
    }

    private void requestWeather(long locationId, double latitude, double longitude) {
        retryCount++;
        // The tag includes the location id and cancelPrevious is false, so requests for different
        // locations, or repeated loads for one location, do not cancel each other.
        new HttpRequester().enqueueRequest(
                WeatherUrls.buildCurrentWeatherUrl(latitude, longitude, WeatherSettings.getLanguage(context)),
                "GET_WEATHER_DATA" + locationId,
                false,
                response -> onWeatherResponse(locationId, latitude, longitude, response));
    }

    private void onWeatherResponse(long locationId, double latitude, double longitude, Object resultObj) {
        if (resultObj instanceof Exception) {
            // Trace: the first send sets retryCount to 1, a failure retries and sets it to 2, and
            // a second failure resets it and reports an error.
            if (retryCount < 2) {
                requestWeather(locationId, latitude, longitude);
            } else {
                retryCount = 0;
                if (callback != null) callback.onWeatherError("", locationId);
            }
            return;
        }

        String result = String.valueOf(resultObj);
        boolean hasWeather = false;
        WeatherEntity weatherEntity = null;
        try {
            if (!result.isEmpty()) {
                weatherEntity = JsonParser.fromJson(result, WeatherEntity.class);
                // A parsed entity without a timezone counts as unusable and is retried like a
                // network failure.
                if (weatherEntity != null && weatherEntity.getTimezone() != null && !weatherEntity.getTimezone().isEmpty()) {
                    hasWeather = true;
                    // This timestamp is what loadWeather later compares with the 15-minute limit.
                    weatherEntity.setUpdated(System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        if (hasWeather) {
            retryCount = 0;
            saveWeatherEntity(locationId, weatherEntity, false);
        } else if (retryCount < 2) {
            requestWeather(locationId, latitude, longitude);
        } else {
            retryCount = 0;
            if (callback != null) callback.onWeatherError("", locationId);
        }
    }

    /**
     * Fetches the weather for a specific time.
     */
    public void requestHourlyWeather(long locationId, double latitude, double longitude, long seconds) {
        retryCount++;
        // Uses the language captured at construction, while requestWeather reads the setting at
        // send time.
        new HttpRequester().enqueueRequest(
                WeatherUrls.buildTimeMachineUrl(latitude, longitude, seconds, language),
                "REQUEST_TAG_HOURLY_BY_TIME" + locationId,
                false,
                response -> onHourlyResponse(locationId, latitude, longitude, seconds, response));
    }

    private void onHourlyResponse(long locationId, double latitude, double longitude, long seconds, Object resultObj) {
        if (resultObj instanceof Exception) {
            if (retryCount < 2) {
                requestHourlyWeather(locationId, latitude, longitude, seconds);
            } else {
                retryCount = 0;
                if (callback != null) callback.onWeatherError("", locationId);
            }
            return;
        }

        String result = String.valueOf(resultObj);
        Logger.warn("getHourlyDataByTime: \n" + result);
        boolean success = false;
        WeatherEntity weatherEntity = null;
        try {
            if (!result.isEmpty()) {
                weatherEntity = JsonParser.fromJson(result, WeatherEntity.class);
                if (weatherEntity != null && weatherEntity.getTimezone() != null && !weatherEntity.getTimezone().isEmpty()) {
                    success = true;
                    weatherEntity.setLanguage(language);
                    weatherEntity.setUpdated(System.currentTimeMillis());
                    // The entity is marked as a by-time forecast with its requested seconds before
                    // it is saved.
                    weatherEntity.setIsHourlyByTime(true);
                    weatherEntity.setTimeHourlyByTime(seconds);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        if (success) {
            retryCount = 0;
            saveWeatherEntity(locationId, weatherEntity, true);
        } else if (retryCount < 2) {
            requestHourlyWeather(locationId, latitude, longitude, seconds);
        } else {
            retryCount = 0;
            if (callback != null) callback.onWeatherError("", locationId);
        }
    }

    @SuppressLint("CheckResult")
    private void saveWeatherEntity(long locationId, WeatherEntity weatherEntity, boolean hourly) {
        // Nothing can be stored, so the callback is told of an error.
        if (weatherEntity == null || repository == null) {
            if (callback != null) callback.onWeatherError("", locationId);
            return;
        }
        // The Disposable returned by subscribe is not kept, which the CheckResult suppression
        // allows; the repository write runs on an io thread and the callback on the main thread.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveInBackground(weatherEntity, hourly, locationId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> onSaveSuccess(locationId, saved), throwable -> onSaveError(locationId, throwable));

    }

    private void saveInBackground(WeatherEntity weatherEntity, boolean hourly, long locationId, ObservableEmitter<Boolean> emitter) {
        // The language is set again just before writing: hourly entities keep the captured
        // language, and current ones take the setting as it is at save time, which needsRefresh
        // later compares with.
        weatherEntity.setLanguage(hourly ? language : WeatherSettings.getLanguage(context));
        if (!hourly) {
            // An exception thrown by either write is passed by Observable.create to onError, so it
            // reaches onSaveError and becomes onWeatherError.
            repository.saveWeather(locationId, weatherEntity);
        } else {
            repository.saveHourlyWeather(locationId, weatherEntity);
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onSaveSuccess(long locationId, Boolean saved) {
        if (callback != null) callback.onWeatherComplete("", locationId);
    }

    private void onSaveError(long locationId, Throwable throwable) {
        Logger.warn(throwable.getMessage());
        if (callback != null) callback.onWeatherError("", locationId);
    }

    // Data must be refreshed when the language has changed or the stored location is 2 km or more away.
    private boolean needsRefresh(Address address, WeatherEntity weatherEntity) {
        // String.valueOf turns a missing stored language into the text null, which forces a
        // refresh unless the setting is that same text.
        boolean languageChanged = weatherEntity != null
                && !String.valueOf(weatherEntity.getLanguage()).equals(WeatherSettings.getLanguage(context));
        if (languageChanged) {
            Logger.warn("Must refresh weather data when language has been changed.");
            return true;
        }

        if (address == null || weatherEntity == null) {
            return false;
        }

        Location start = new Location("");
        start.setLatitude(address.getLatitude());
        start.setLongitude(address.getLongitude());

        Location end = new Location("");
        end.setLatitude(weatherEntity.getLatitude());
        end.setLongitude(weatherEntity.getLongitude());

        // distanceTo gives meters; 0.02 degrees of latitude is about 2.2 km, so stored data whose
        // coordinates are that far from the address is refreshed.
        float distanceMeters = start.distanceTo(end);
        if (distanceMeters >= 2000) {
            Logger.warn("distanceTo > 2km : " + distanceMeters);
            return true;
        }
        return false;
    }
}
