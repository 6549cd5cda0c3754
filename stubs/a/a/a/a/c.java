// Stands in for Fabric (the crash-report service's kit loader), under the name the app calls it by:
// it accepts the kit and sends nothing.
package a.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, com.crashlytics.android.a_2 kit) {
    }
}
