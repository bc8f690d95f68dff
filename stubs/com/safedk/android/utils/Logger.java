// Stand-in for SafeDK's logger (an ad-SDK monitor that no registry serves): called members only.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
