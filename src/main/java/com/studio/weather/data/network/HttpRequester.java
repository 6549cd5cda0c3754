package com.studio.weather.data.network;

import com.a.a.a.i;
import com.a.a.j;
import com.a.a.n;
import com.a.a.s;
import com.studio.weather.BaseApplication;
import com.studio.weather.util.AddressPreferences;
import com.utils.Logger;

/**
 * Sends all HTTP requests through Volley.
 */
public class HttpRequester {

    /**
     * The body is passed through decodeResponse before reaching the callback. Callers use this for
     * proxy URLs and use enqueueTaggedRequest for direct third-party URLs. The callback receives
     * either a String or the error object, and callers tell them apart with instanceof Exception.
     */
    public void enqueueRequest(String url, String tag, boolean cancelPrevious, ResponseCallback callback) {
        Logger.info("URL: " + url);
        i request = new i(0, url,
                response -> notifyDecodedString(callback, response),
                error -> notifyVolleyError(callback, error)) {
            @Override
            protected n<String> a(j response) {
                try {
                    // The body is always read as UTF-8, whatever the response headers say.
                    String json = new String(response.b, "UTF-8");
                    return n.a(json, com.a.a.a.e.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.a(new com.a.a.e(5000, 1, 1.0f));
        request.a(false);
        try {
            // Dropping requests queued under the same tag means only the newest request of that
            // kind stays pending.
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            // If queueing throws, the exception is swallowed and neither callback runs.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {
        }
    }

    /**
     * This is the same as enqueueRequest, except that the body reaches the callback without
     * decodeResponse.
     */
    public void enqueueTaggedRequest(String url, String tag, boolean cancelPrevious, ResponseCallback callback) {
        Logger.info("URL: " + url);
        i request = new i(0, url,
                response -> notifyString(callback, response),
                error -> notifyError(callback, error)) {
            @Override
            protected n<String> a(j response) {
                try {
                    String json = new String(response.b, "UTF-8");
                    return n.a(json, com.a.a.a.e.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.a(new com.a.a.e(5000, 1, 1.0f));
        request.a(false);
        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {
        }
    }

    private static void notifyString(ResponseCallback callback, String response) {
        if (callback != null) {
            // A null body becomes "", so callers can test isEmpty without a null check.
            callback.onResponse(response == null ? "" : response);
        }
    }

    private static void notifyError(ResponseCallback callback, s error) {
        Logger.warn("VolleyError:\n" + error);
        if (callback != null) {
            callback.onResponse(error);
        }
    }

    private static void notifyDecodedString(ResponseCallback callback, String response) {
        // The body is decoded before the callback check. A null decode result is passed on as "".
        String decoded = AddressPreferences.decodeResponse(response);
        if (callback != null) {
            callback.onResponse(decoded == null ? "" : decoded);
        }
    }

    private static void notifyVolleyError(ResponseCallback callback, s error) {
        Logger.warn("VolleyError:\n" + error);
        if (callback != null) {
            callback.onResponse(error);
        }
    }
}
