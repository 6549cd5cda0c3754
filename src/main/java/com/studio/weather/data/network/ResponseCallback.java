package com.studio.weather.data.network;

/**
 * Receives a request's body as a String, or the error object on failure.
 */
public interface ResponseCallback {
    void onResponse(Object result);
}
