// Stand-in for Swrve's bridge to the Unity engine, which no registry serves: it starts no SDK and
// only logs that it started for the application it was handed.
package com.swrve.sdk;

import android.app.Application;
import android.util.Log;

public class SwrveUnityCommon {
    private static final String TAG = "SwrveUnityCommon";

    public static void onCreate(Application application) {
        Log.i(TAG, "started for " + application.getPackageName());
    }
}
