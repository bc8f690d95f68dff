// Stand-in for SafeDK's bridge (an ad-SDK monitor that no registry serves): it monitors nothing and
// only logs that the app class's onCreate has begun.
package com.safedk.android.internal;

import android.app.Application;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Logger.d("appClassOnCreateBefore " + application.getClass().getName());
    }
}
