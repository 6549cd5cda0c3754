// Stands in for Firebase Remote Config, under the name the app calls it by. Its values are the
// defaults the app ships (an XML resource of <entry><key/><value/></entry>); a fetch completes at
// once with success and brings no new values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static a_2 instance;
    private final Map<String, String> values = new HashMap<>();
    private g settings = new g.a_2().a();

    public static a_2 a() {
        if (instance == null)
            instance = new a_2();
        return instance;
    }

    public void a(g settings) {
        this.settings = settings;
    }

    public void a(int defaultsResId) {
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

    public String a(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long b(String key) {
        try {
            return Long.parseLong(a(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public RemoteConfigInfo c() {
        return new RemoteConfigInfo(settings);
    }

    public Task<Void> a(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public void b() {
    }
}
