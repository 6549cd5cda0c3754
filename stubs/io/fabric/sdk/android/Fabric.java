// Stands in for Fabric (the crash-report service's kit loader): it accepts the kit and sends
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
