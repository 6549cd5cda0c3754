/*
 * Queues GET requests on the application's shared Volley request queue and hands each outcome to a
 * ResponseCallback as one Object, either a String body or the VolleyError. The two public methods
 * build the same request and differ only on success. enqueueRequest passes the body through
 * AddressPreferences.decodeResponse before delivery, while enqueueTaggedRequest delivers it as
 * received. Both can first cancel the queued requests that share the tag. Both map a null body to
 * an empty string, so callers tell success from failure with an instanceof Exception check.
 */
package com.studio.weather.data.network;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.studio.weather.BaseApplication;
import com.studio.weather.util.AddressPreferences;
import com.utils.Logger;

/**
 * Sends all HTTP requests through Volley.
 */
public class HttpRequester {

    /**
     * Used for responses that need decoding; the callback gets the decoded text, or an empty
     * string when decoding yields null.
     */
    public void enqueueRequest(String url, String tag, boolean cancelPrevious, ResponseCallback callback) {
        Logger.info("URL: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> notifyDecodedString(callback, response),
                error -> notifyVolleyError(callback, error)) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is read as UTF-8 whatever charset the response headers declare.
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Five-second timeout with one retry; Volley adds timeout times the multiplier of 1.0 for
        // the retry, so the second attempt waits up to 10 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Responses are not written to Volley's cache, so each call goes to the network.
        request.setShouldCache(false);
        try {
            if (cancelPrevious) {
                // Cancelling by tag before adding means only the newest request with this tag
                // delivers a result, because Volley does not deliver responses for cancelled
                // requests.
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {
        }
    }

    public void enqueueTaggedRequest(String url, String tag, boolean cancelPrevious, ResponseCallback callback) {
        Logger.info("URL: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> notifyString(callback, response),
                error -> notifyError(callback, error)) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, "UTF-8");
                    return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        request.setShouldCache(false);
        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception ignored) {
        }
    }

    private static void notifyString(ResponseCallback callback, String response) {
        if (callback != null) {
            callback.onResponse(response == null ? "" : response);
        }
    }

    /**
     * The error is logged and then delivered as the VolleyError object itself, which callers
     * detect with instanceof Exception.
     */
    private static void notifyError(ResponseCallback callback, VolleyError error) {
        Logger.warn("VolleyError:\n" + error);
        if (callback != null) {
            callback.onResponse(error);
        }
    }

    private static void notifyDecodedString(ResponseCallback callback, String response) {
        String decoded = AddressPreferences.decodeResponse(response);
        if (callback != null) {
            callback.onResponse(decoded == null ? "" : decoded);
        }
    }

    private static void notifyVolleyError(ResponseCallback callback, VolleyError error) {
        Logger.warn("VolleyError:\n" + error);
        if (callback != null) {
            callback.onResponse(error);
        }
    }
}
