/*
 * Fetching news here only asks the remote config manager singleton to fetch its config.
 */
package com.studio.weather.helpers;

import android.content.Context;

import com.studio.weather.config.RemoteConfigManager;

public class NewsHelper {

    public static void fetchNews(Context context) {
        RemoteConfigManager.getInstance().fetchConfig(context);
    }
}
