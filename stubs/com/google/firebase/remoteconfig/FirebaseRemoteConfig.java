// Stands in for Firebase Remote Config. Its values are the defaults the app ships (an XML
// resource of <entry><key/><value/></entry>); a fetch completes at once with success and brings
// no new values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int defaultsResId) {
        try (XmlResourceParser parser = FirebaseApp.context.getResources().getXml(defaultsResId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName()))
                    key = parser.nextText().trim();
                else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName()))
                    values.put(key, parser.nextText().trim());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * The expiration is ignored here; Firebase uses it to decide whether cached values are fresh
     * enough to skip a network fetch.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Empty here; Firebase makes the last fetched values the active ones.
     */
    public void activateFetched() {
    }
}
