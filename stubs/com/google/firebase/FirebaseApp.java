// Stands in for Firebase's FirebaseApp, under the name the app calls it by: it keeps the
// application context for the remote-config stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static Context context;

    public static void a(Context context) {
        FirebaseApp.context = context;
    }
}
