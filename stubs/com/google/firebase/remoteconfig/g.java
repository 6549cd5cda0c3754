// Stands in for Firebase Remote Config's settings and their builder, under the names the app
// calls them by.
package com.google.firebase.remoteconfig;

public class g {

    private final boolean developerMode;

    g(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean a() {
        return developerMode;
    }

    public static class a_2 {

        private boolean developerMode;

        public a_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public g a() {
            return new g(developerMode);
        }
    }
}
