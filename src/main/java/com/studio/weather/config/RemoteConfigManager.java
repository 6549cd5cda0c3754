/*
 * Wraps Firebase Remote Config for radar, bottom bar and API app id settings, returning built-in
 * values while no client exists. fetchConfig creates the client on first use and starts an
 * asynchronous fetch. The completion callback then activates the fetched values so later getter
 * calls see them. Until activation, the getters return the XML defaults set during initialization.
 */
package com.studio.weather.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.utils.Logger;

import mody.notepad.todolist.R;

public class RemoteConfigManager {

    /**
     * Created lazily by getInstance, and the same object holds the client for the whole process.
     */
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Returned by getApiAppIds when the remote value is missing, empty or yields no entries.
     */
    private static final String[] fallbackPackages = new String[]{
            "com.sample.weather",
            "com.weather.forecast.weatherchannel",
            "com.example.weather.radar.widget",
            "com.meteo.weather.forecast.radar.v2",
            "com.example.weather.radar.widget.live"
    };

    public static RemoteConfigManager getInstance() {
        if (instance == null)
            instance = new RemoteConfigManager();
        return instance;
    }

    /**
     * These getters read the client once it exists; before fetchConfig has created it, they return
     * the hard-coded string or false.
     */
    public String getRadarDomain() {
        return remoteConfig != null ? remoteConfig.getString("radar_domain") : "http://radar.weatherapp.example/en/radar-mobile";
    }

    public String getRadarAppId() {
        return remoteConfig != null ? remoteConfig.getString("radar_app_id") : "com.graph.weather.forecast.channel";
    }

    public boolean isRadarAppIdEnabled() {
        // Only an exact value of 1 enables a flag; 0, 2 or a missing key all read as false.
        return remoteConfig != null && remoteConfig.getLong("enable_radar_app_id") == 1;
    }

    public boolean isBottomBarHidden() {
        return remoteConfig != null && remoteConfig.getLong("hide_bottom_bar") == 1;
    }

    public boolean isRadarHidden() {
        return remoteConfig != null && remoteConfig.getLong("hide_radar") == 1;
    }

    public String[] getApiAppIds() {
        String[] apiAppIds = null;
        try {
            if (remoteConfig != null) {
                String apiAppIdsStr = remoteConfig.getString("api_app_ids");
                if (!TextUtils.isEmpty(apiAppIdsStr)) {
                    // Splitting does not trim, so "a, b" gives "a" and " b"; trailing empty pieces
                    // are dropped, so "a," gives just "a".
                    if (apiAppIdsStr.contains(",")) {
                        apiAppIds = apiAppIdsStr.split(",");
                    } else {
                        apiAppIds = new String[]{apiAppIdsStr};
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }

        // Example: a value of "," splits into an empty array, which falls back to the built-in
        // list here.
        if (apiAppIds == null || apiAppIds.length <= 0)
            apiAppIds = fallbackPackages;
        return apiAppIds;
    }

    private boolean initRemoteConfig(Context context) {
        try {
            // Firebase must be initialized with the application context before getInstance can
            // return a client.
            FirebaseApp.initializeApp(context.getApplicationContext());
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // The getters return the defaults from this XML resource until a fetched config is
            // activated.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            return true;
        } catch (Exception ex) {
            Logger.log(ex);
            return false;
        }
    }

    public void fetchConfig(Context context) {
        // Initializes only when no client exists yet; if that fails, nothing is fetched and the
        // getters keep returning built-in values.
        if (remoteConfig == null && !initRemoteConfig(context))
            return;

        boolean developerMode = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // Developer mode is turned off during initialization, so fetched values are cached for
        // 3600 seconds and repeat calls within that hour are served from the cache.
        long cacheExpiration = developerMode ? 0 : 3600;
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this::onFetchComplete);
    }

    /**
     * Activation makes the fetched values live; a failed fetch is only logged, and the previously
     * active or default values stay in use.
     */
    private void onFetchComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            if (remoteConfig != null)
                remoteConfig.activateFetched();
        } else {
            Logger.logError("Fetch Failed");
        }
    }

}
