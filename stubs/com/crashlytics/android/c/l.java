// Stands in for the Crashlytics core kit and its builder, under the names the app calls them by:
// the disabled flag is accepted and nothing is reported.
package com.crashlytics.android.c;

public class l {

    public static class a_2 {

        public a_2 a(boolean disabled) {
            return this;
        }

        public l a() {
            return new l();
        }
    }
}
