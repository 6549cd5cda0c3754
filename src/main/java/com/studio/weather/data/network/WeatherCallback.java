/*
 * Told, with the address id, when its weather load finishes or fails.
 */
package com.studio.weather.data.network;

public interface WeatherCallback {
    void onWeatherComplete(String key, long addressId);

    void onWeatherError(String message, long addressId);
}
