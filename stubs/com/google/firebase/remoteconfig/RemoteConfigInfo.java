// Stands in for Firebase Remote Config's info object (the settings in force).
package com.google.firebase.remoteconfig;

public class RemoteConfigInfo {

    private final g settings;

    RemoteConfigInfo(g settings) {
        this.settings = settings;
    }

    public g a() {
        return settings;
    }
}
