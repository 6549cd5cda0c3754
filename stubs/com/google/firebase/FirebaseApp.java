// Stands in for Firebase's FirebaseApp: it keeps the application context for the remote-config
// stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static Context context;

    public static void initializeApp(Context context) {
        FirebaseApp.context = context;
    }
}
