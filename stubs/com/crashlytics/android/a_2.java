// Stands in for Crashlytics (crash reporting) and its builder, under the names the app calls them
// by: it is built and reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.c.l;

public class a_2 {

    public static class a_3 {

        public a_3 a(l core) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
