/*
 * Starts the app process: onCreate logs, notifies DexBridge, then a static helper installs
 * MultiDex, runs the framework Application.onCreate and initializes Swrve Unity support.
 */
package com.ralleto.trailerparkboys.tpb_swrvesupport;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.swrve.sdk.SwrveUnityCommon;

public class SwrveMultiDexUnityApplication extends Application {
    public static void safedk_SwrveMultiDexUnityApplication_onCreate_0a3fb7c402e80027871ecc2530c09c56(SwrveMultiDexUnityApplication application) {
        // MultiDex is installed first, so classes in secondary dex files can load before later
        // startup calls use them.
        MultiDex.install(application);
        application.super$onCreate();

        // Swrve setup runs only after the base onCreate has completed.
        SwrveUnityCommon.onCreate(application);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ralleto/trailerparkboys/tpb_swrvesupport/SwrveMultiDexUnityApplication;->onCreate()V");
        // DexBridge is notified before any other startup step runs.
        DexBridge.appClassOnCreateBefore(this);
        safedk_SwrveMultiDexUnityApplication_onCreate_0a3fb7c402e80027871ecc2530c09c56(this);
    }

    // Lets the static helper reach Application.onCreate()
    private void super$onCreate() {
        super.onCreate();
    }
}
