package com.studio.weather.data.network;

import com.android.volley.toolbox.HurlStack;

/**
 * Points every request at the server named by the system property "weather.server" (for example
 * "http://127.0.0.1:8765") by replacing its scheme, host and port. Unset, URLs stay as they are.
 */
public class ServerUrlRewriter implements HurlStack.UrlRewriter {

    @Override
    public String rewriteUrl(String originalUrl) {
        String server = System.getProperty("weather.server");
        if (server == null || server.isEmpty())
            return originalUrl;
        return originalUrl.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }
}
