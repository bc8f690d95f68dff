/*
 * Records app analytics events such as opens, purchases, store views, tags, key-value pairs and
 * time spent in a local database, then hands them to a flush layer for sending. Every startSession
 * overload funnels into startSDK, which checks its input, builds fresh user and app data,
 * recreates two single-thread executors, and queues initialize on sPubQueue. initialize wires the
 * preferences, network manager, database, flush layer and start-config callback, then startRequest
 * gets a device id before the start configuration is requested. Public tracking calls return early
 * until sContext is set, then queue work on sPubQueue. That work runs after initialize, filters
 * each event, adds a header, stores the result and calls dumpEvents.
 */
package com.syrira.syriraSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.syrira.syriraSDK.a.a.b_2;
import com.syrira.syriraSDK.a.b.a.e;
import com.syrira.syriraSDK.api.EventListener;
import com.syrira.syriraSDK.api.StartListener;
import com.syrira.syriraSDK.d.a.c;
import com.syrira.syriraSDK.d.b.b;
import com.syrira.syriraSDK.pricing.model.StoreItem;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.b.a;
import com.syrira.syriraSDK.utils.d;
import com.syrira.syriraSDK.utils.f;
import com.syrira.syriraSDK.utils.f$1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "unused", "Convert2Diamond"})
public class Syrira {

    // Created lazily under the class lock in getInstance. The task queued by startSDK calls
    // initialize through this field.
    private static Syrira instance;

    // Threads made by sPubQueue and pool are placed in these two groups. The names only label the
    // groups.
    private final ThreadGroup API_THREAD_GROUP = new ThreadGroup("wp_api");
    private final ThreadGroup OUTGOING_THREAD_GROUP = new ThreadGroup("wp_outgoing");

    public boolean restartMode;
    // When set, dumpEvents returns before reaching the flush layer, so stored events stay in the
    // database.
    public boolean blockRequests;
    // Stays null until initialize runs on sPubQueue; getSkus and getOriginalSkus fall back to
    // identity results while it is null.
    public com.syrira.syriraSDK.pricing.a_2 sPricingCenter;
    public b_2 sSessionHandler;
    public c analytics;
    // Checked first by transmitMessage, so while it is set no event of any type is stored.
    public boolean lockSDK;
    // Built in initialize with a callback that calls mDatabaseLayer.a(). The same instance is
    // shared with the analytics object, the start-config callback and the flush layer.
    public com.syrira.syriraSDK.a.b.a.d networkManager;
    private StartListener mStartListener;
    // Single worker thread, so initialize and every queued tracking task run one at a time in
    // submission order. A call made right after startSession therefore runs after the wiring it
    // depends on.
    private ScheduledThreadPoolExecutor sPubQueue;
    // In this class only its shutdown state is read, by dumpEvents.
    private ScheduledThreadPoolExecutor pool;
    private Context sContext;
    private com.syrira.syriraSDK.a.a.c userData;
    private com.syrira.syriraSDK.a.a.a_2 applicationData;
    private com.syrira.syriraSDK.a.a.a.c mDatabaseLayer;
    // Set in initialize when the stored username differs from the new one. setUsernameRequestStart
    // clears it, so it only affects one start request.
    private boolean isUserNameChanged;
    private com.syrira.syriraSDK.d.c.a xnEventBuilder;
    private com.syrira.syriraSDK.c.a mStartConfigCallback;
    private b mFlushLayer;
    // May be null. An entry of "*" excludes every event type in isExcludedEvent.
    private ArrayList<String> excludeEvents;
    // Store shown by the last impression; trackStoreExit clears it so the next impression does not
    // close it a second time.
    private String mStoreName;
    private long mStoreImpressionTimeStamp;
    // Shared by the impression, purchase-intent and exit events so they can be grouped. A new id
    // is made on each impression, or lazily when none exists yet.
    private String mStoreSessionId;
    private long sOnResumeTime;
    private d googleAdvertisingHelper;
    // Milliseconds of foreground time gathered over several pauses and not yet reported.
    private long sTime;
    private com.syrira.syriraSDK.a.b.a.a.a_2 mDataLoader;
    // Runs once an advertising id arrives. The id is stored under "device_id", so the next
    // startRequest uses the stored value and does not ask again before continuing the start
    // request.
    private final d.a googleAdvCallback = new d.a() {
        @Override
        public final void a(String advId) {
            userData.b = advId;
            sSessionHandler.a("device_id", advId);
            setUsernameRequestStart();
        }
    };

    // Resume and pause hooks registered with the shared lifecycle observer. Time accumulates in
    // sTime across pauses and is only reported once it passes 15000. For example, 12000 elapsed
    // stays pending, and another 5000 makes 17000, which is tracked as 17 seconds and resets sTime
    // to 0.
    private final a_2.b coreSdkMonitor = new a_2.a() {
        @Override
        public final void a() {
            // Also reset in startSDK, so the first pause measures time from the start of the
            // session.
            sOnResumeTime = SystemClock.elapsedRealtime();
        }

        @Override
        public final void b() {
            // Both values come from elapsedRealtime, so changes to the wall clock do not affect
            // the result.
            long diff = SystemClock.elapsedRealtime() - sOnResumeTime;
            sTime += diff;

            if (sTime > 15000L) {
                // toSeconds truncates, so 17999 ms is reported as 17 and the extra 999 ms is
                // discarded when sTime is reset.
                trackTime(TimeUnit.MILLISECONDS.toSeconds(sTime));
                sTime = 0L;
            } else {
                a.b("Tracked time: " + sTime);
                a.b("Tracked time is less than 15 seconds so isn't written to database");
            }
            
            // Runs on every pause, whether or not time was reported, on the thread that delivers
            // the pause rather than on sPubQueue.
            dumpEvents();
        }
    };

    private Syrira() {
    }

    private boolean firstRunChecker() {
        // Defaults to true when the key has never been written; trackFirstRun writes false once
        // FIRST_RUN has been built.
        return sSessionHandler.a_7("is xanadu app first launched", true);
    }

    public static Syrira getInstance() {
        synchronized (Syrira.class) {
            if (instance == null) {
                instance = new Syrira();
            }
            return instance;
        }
    }

    // Reads the boolean "syrira_debug" from the application's manifest meta-data. A missing
    // bundle, a missing key or a NameNotFoundException all give false.
    private boolean getMetaDataBoolean(Context context) {
        boolean debug = false;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = app.metaData;
            debug = b != null && b.getBoolean("syrira_debug");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return debug;
    }

    // Runs on sPubQueue. The order matters: sSessionHandler must exist before the username is
    // compared, and the flush layer and start-config callback must reference each other before
    // startRequest can trigger a flush.
    private void initialize(Context context, String packageName, String username, HashMap<String, String> kvp) {
        // The lifecycle observer is shared and created once; a(context) runs only when it is
        // created.
        if (a_2.a_4 == null) {
            (a_2.a_4 = new a_2()).a(context);
        }
        a_2 lifecycleObserver = a_2.a_4;
        mDataLoader = new com.syrira.syriraSDK.a.b.a.a.a_2(context);
        com.syrira.syriraSDK.utils.a_2 analyticsStorage = new com.syrira.syriraSDK.utils.a_2(applicationData.a_5);

        // The observer's list is shared, so scanning and adding happen under its lock.
        // coreSdkMonitor is a final field of the singleton, so repeated starts find it and
        // register it only once, which keeps time from being counted twice.
        synchronized (lifecycleObserver.a_6) {
            Iterator<a_2.b> it = lifecycleObserver.a_6.iterator();
            boolean isVacant = true;
            while (it.hasNext()) {
                if (it.next().hashCode() == coreSdkMonitor.hashCode()) {
                    isVacant = false;
                    break;
                }
            }
            if (isVacant) lifecycleObserver.a_6.add(coreSdkMonitor);
        }

        f connectivityHelper = f.a(sContext);
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivityHelper.a_6.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 24 and later a default-network callback is registered, and dumpEvents reads the
        // a_5 flag instead of querying the network. An exception from registration is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                connectivityManager.registerDefaultNetworkCallback(new f$1(connectivityHelper));
                connectivityHelper.a_5 = false;
            } catch (Exception ex) {
                connectivityHelper.a_5 = false;
            }
        }

        // Preference file names are built from the package name, for example
        // "com.example.app.xnd_sdk_prefs" and "com.example.app.xnd_sdk_map_prefs".
        com.syrira.syriraSDK.a.a.b.a xnSettings = new com.syrira.syriraSDK.a.a.b.a(sContext, packageName + ".xnd_sdk_prefs", analyticsStorage);
        sSessionHandler = new b_2(xnSettings);

        com.syrira.syriraSDK.a.a.b.b xnMapSettings = new com.syrira.syriraSDK.a.a.b.b(sContext, packageName + ".xnd_sdk_map_prefs", analyticsStorage);
        b_2 xnMapSessionHandler = new b_2(xnMapSettings);
        networkManager = new e(com.syrira.syriraSDK.utils.b_2.a, userData, applicationData,
                new com.syrira.syriraSDK.a.b.a.b_2() {
                    @Override
                    public final void a() {
                        // mDatabaseLayer is only assigned a few lines below, so this guard covers
                        // a callback that fires before then.
                        if (mDatabaseLayer != null) mDatabaseLayer.a();
                    }
                });

        com.syrira.syriraSDK.utils.c locationHelper = new com.syrira.syriraSDK.utils.c(context);
        Locale deviceLocale = locationHelper.a();
        // "ZZ" is used as the country when no locale is available.
        userData.f = deviceLocale != null ? deviceLocale.getCountry() : "ZZ";
        // Without a known location the coordinates default to 0.0, 0.0, so userData.a_5 is never
        // null after this point.
        Location lastLocation = new Location("");
        double longitude = locationHelper.a_4 == null ? 0.0 : locationHelper.a_4.getLongitude();
        double latitude = locationHelper.a_4 != null ? locationHelper.a_4.getLatitude() : 0.0;
        lastLocation.setLongitude(longitude);
        lastLocation.setLatitude(latitude);
        userData.a_5 = lastLocation;
        mDatabaseLayer = new com.syrira.syriraSDK.a.a.a.b(context, analyticsStorage);
        mFlushLayer = new b();

        mStartConfigCallback = new com.syrira.syriraSDK.c.a(mDatabaseLayer, sSessionHandler, xnMapSessionHandler,
                mFlushLayer, userData, applicationData, networkManager);
        // The flush layer and the start-config callback reference each other. All of these fields
        // are set before startRequest, the first step that can reach the flush layer.
        mFlushLayer.a_7 = mStartConfigCallback;
        mFlushLayer.a_4 = mDatabaseLayer;
        mFlushLayer.a_10 = sPubQueue;
        mFlushLayer.a_5 = networkManager;
        mFlushLayer.a_8 = new com.syrira.syriraSDK.d.b.a();
        // One permit with fair ordering, so at most one holder at a time, served in arrival order.
        mFlushLayer.a_11 = new Semaphore(1, true);
        mFlushLayer.a_9 = new ArrayList<>();
        sPricingCenter = new com.syrira.syriraSDK.pricing.a_2(mDatabaseLayer, xnMapSessionHandler);
        xnEventBuilder = new com.syrira.syriraSDK.d.c.a();
        analytics = new c(networkManager, sSessionHandler, userData, applicationData);

        // The listener and kvp are copied only here; a listener set after initialize has run does
        // not reach the start-config callback.
        if (mStartListener != null) mStartConfigCallback.a_4 = mStartListener;
        if (kvp != null) mStartConfigCallback.a_5 = kvp;

        googleAdvertisingHelper = new d(googleAdvCallback);
        String tempUsername;
        // A null or empty name becomes "wp_anonymous".
        if (TextUtils.isEmpty(username)) {
            tempUsername = "wp_anonymous";
        } else {
            tempUsername = username;
        }

        // Compared before the new name is stored. With nothing stored yet, "wp_anonymous" differs
        // from null and counts as a change.
        isUserNameChanged = !tempUsername.equals(sSessionHandler.a("username"));
        sSessionHandler.a("username", tempUsername);

        userData.c = tempUsername;
        userData.g = TimeZone.getDefault().getID();
        userData.d = SyriraUtils.getCarrier(context);
        userData.e = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        applicationData.c = SyriraUtils.getAppVersion(context);
        applicationData.d = "5.0.0";
        // Produces "SyriraSDK-5.0.0/Android/5.0.0".
        applicationData.e = String.format("SyriraSDK-%s/Android/%s", "5.0.0", "5.0.0");

        // The availability result is discarded.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        startRequest(sContext);
    }

    private void setUsernameRequestStart() {
        // Consumed once: only the first start request after a username change sets a_15.
        // mStartConfigCallback.a() runs either way.
        if (isUserNameChanged) {
            mStartConfigCallback.a_15 = true;
            isUserNameChanged = false;
        }
        mStartConfigCallback.a();
    }

    // Without a stored device id, the helper is asked with the context and the flow continues in
    // googleAdvCallback. Otherwise it continues here on the same thread.
    private void startRequest(Context context) {
        if (sSessionHandler == null) return;

        String deviceId = sSessionHandler.a("device_id");

        if (deviceId == null) {
            googleAdvertisingHelper.a(context);
        } else {
            userData.b = deviceId;
            setUsernameRequestStart();
        }
    }

    // Checks and field setup run under the instance lock on the caller's thread; the heavy wiring
    // is queued. A null context or a null or empty token throws IllegalArgumentException before
    // any state changes.
    private synchronized Syrira startSDK(Context context, String syriraId, String applicationToken, String gaid, Locale locale, String userName,
                                          boolean useBuffers, HashMap<String, String> kvpMap, int billingLocale) {

        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }
        if (applicationToken == null || applicationToken.length() == 0) {
            throw new IllegalArgumentException("valid appToken is required");
        }

        a.a = getMetaDataBoolean(context);
        final String packageName = context.getPackageName();

        a.a("---------------- Syrira SDK v" + "5.0.0" + " -----------------");
        a.a("Starting session...");
        a.a("AppToken : " + applicationToken);
        a.a("PackageName : " + packageName);
        a.a("BaseURL : " + com.syrira.syriraSDK.utils.b_2.a);
        a.a("ImagesURL : " + com.syrira.syriraSDK.utils.b_2.b);
        a.a("UserName : " + userName);
        a.a("FlatBuffer : " + useBuffers);
        if (kvpMap != null) // NOT REQUIRED (Can be null)
            a.a("Kvp :" + kvpMap.toString());

        a.a("BillingLocalePrice : " + billingLocale);
        a.a("------------------------------------------------------------------------------------");

        // The application context is kept rather than the caller's context. From here on sContext
        // is non-null, which is what the public tracking methods test.
        sContext = context.getApplicationContext();
        // Fresh objects on every start, so values gathered by an earlier start are dropped.
        userData = new com.syrira.syriraSDK.a.a.c();
        applicationData = new com.syrira.syriraSDK.a.a.a_2(packageName, applicationToken);
        // A locale whose toString is empty, such as new Locale(""), is treated like null and
        // replaced by the device default.
        if (locale == null || TextUtils.isEmpty(locale.toString())) {
            userData.a_7 = Locale.getDefault();
        } else {
            userData.a_7 = locale;
        }

        applicationData.a = useBuffers;
        // A new random id for every start, passed as the last header argument in getMessageHeader.
        userData.h = UUID.randomUUID().toString();
        userData.a = billingLocale;

        sOnResumeTime = SystemClock.elapsedRealtime();
        sTime = 0L;

        // A repeated start shuts down the previous executors; their queued work still runs.
        if (sPubQueue != null) sPubQueue.shutdown();
        if (pool != null) pool.shutdown();
        // One thread per executor. On API 21 and later, cancelled scheduled tasks are removed from
        // the queue at once instead of staying until their delay ends.
        sPubQueue = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(API_THREAD_GROUP, r);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sPubQueue.setRemoveOnCancelPolicy(true);
        }
        pool = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(OUTGOING_THREAD_GROUP, r);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pool.setRemoveOnCancelPolicy(true);
        }

        // initialize receives the caller's context as well as the stored application context.
        sPubQueue.execute(() -> {
            instance.initialize(context, packageName, userName, kvpMap);
        });
        return this;
    }


    // Events are dropped while lockSDK is set, when excluded, or when no syrira_id is stored yet.
    // Dropping only logs and never retries.
    private void transmitMessage(JSONObject payload, EventListener<?> listener) {
        if (lockSDK) {
            a.b("Syrira SDK is Locked for this User(no TrackEvents, no SendEvents)");
            return;
        }

        // Exclusion is checked before the syrira_id check, so excluded events never reach the
        // database.
        if (isExcludedEvent(payload)) return;

        try {
            // Until a "syrira_id" is stored, events are not saved and are not queued for later.
            if (sSessionHandler.a("syrira_id") != null) {
                JSONObject msgHeader = getMessageHeader();
                JSONObject rawMessage = com.syrira.syriraSDK.d.c.a.a(msgHeader, payload);
                mDatabaseLayer.a(rawMessage);

                if (listener != null) {
                    // The listener is keyed by the header's clientId, so the flush layer can find
                    // it in its a_8 map.
                    String callbackId = msgHeader.getString("clientId");
                    registerListener(callbackId, listener);
                }

                // A flush is attempted after every stored event.
                dumpEvents();
            } else {
                a.b("SyriraID is empty. Unable to save this event into the Database : " + payload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Queued on sPubQueue; calls made before any start are ignored.
    public synchronized void addTag(final String value) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking ADD TAG EVENT *******");
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(value), null);
        });
    }

    /**
     * Debug-only initialization entry point; always throws {@link IllegalArgumentException}.
     * Use one of the startSession methods instead.
     */
    public synchronized Syrira customStartSession(Context context, String id, String applicationToken, String gaid, Locale locale,
                                                   String userName, boolean useBuffersFlag, HashMap<String, String> kvpMap, boolean debugMode, int billingLocale) {
        throw new IllegalArgumentException("You are must call this function only on debug mode. You should call startSession(Context" +
                " context, String appToken, Locale locale, String userName, HashMap<String, String> kvpMap) instead.");
    }


    // Called from sPubQueue after each stored event and from the pause hook. The checks run in
    // order: network, pool shutdown, userData.a_8, then blockRequests; the flush layer is reached
    // only when all of them pass.
    public void dumpEvents() {
        a.a("dumpEvents");

        f connectivity = f.a(sContext);
        boolean isConnected;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the cached flag set by the network callback is used instead of
            // asking ConnectivityManager.
            isConnected = connectivity.a_5;
        } else {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) connectivity.a_6.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        if (!isConnected) {
            a.d("dumpEvents no network");
            return;
        }

        // A null pool passes this check; only an executor that was shut down stops the flush.
        if (pool != null && pool.isShutdown()) {
            a.d(" pool.isShutdown()");
            return;
        }
        if (userData != null && userData.a_8) {
            if (blockRequests) {
                a.d("SDK has blockRequests");
                return;
            }
            mFlushLayer.a();
            return;
        }
        // Reached both when userData is null and when its a_8 flag is false.
        a.d("userData == null");
    }

    // Same as trackOpen but without the once-per-day check.
    public synchronized void forceTrackOpen() {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking OPEN *******");
            sSessionHandler.a_6("last_open_date");
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(userData), null);
        });
    }

    // Falls back to building the loader from sContext if initialize has not yet created it.
    public com.syrira.syriraSDK.a.b.a.a.a_2 getDataLoader() {
        if (mDataLoader == null) {
            mDataLoader = new com.syrira.syriraSDK.a.b.a.a.a_2(sContext);
        }
        return mDataLoader;
    }

    public ArrayList<String> getExcludeEvents() {
        return excludeEvents;
    }

    // A new random UUID is generated on every call, so each message gets its own value.
    // userData.a_7 must be set, which startSDK does.
    public JSONObject getMessageHeader() {
        return com.syrira.syriraSDK.d.c.a.a(userData.c, userData.a_6, applicationData.b,
                applicationData.a_5, "5.0.0", userData.g, applicationData.c,
                UUID.randomUUID().toString(), userData.a_7.toString(), userData.b, userData.h);
    }

    // A null or empty group list is ignored. The listener goes into the flush layer's a_6 slot and
    // replaces any earlier one; the message itself carries no listener.
    public void getOffers(List<String> userGroupId, EventListener<?> listener) {
        if (sContext == null || xnEventBuilder == null || userGroupId == null || userGroupId.isEmpty()) {
            return;
        }

        sPubQueue.execute(() -> {
            if (mFlushLayer != null) {
                mFlushLayer.a_6 = listener;
            }
            transmitMessage(com.syrira.syriraSDK.d.c.a.b(userGroupId), null);
        });
    }

    // Known SKUs whose originals are null or empty are left out, and unknown SKUs map to
    // themselves. For example, with a_7 holding x -> [] and no entry for y, the input [x, y]
    // returns {y: [y]}.
    public synchronized HashMap<String, ArrayList<String>> getOriginalSkus(ArrayList<String> skuList) {
        HashMap<String, ArrayList<String>> oldSkusMap = new HashMap<>();

        if (skuList == null || skuList.isEmpty() || sContext == null || sPricingCenter == null) {
            return oldSkusMap;
        }

        for (String skuId : skuList) {
            ArrayList<String> originals;
            if (sPricingCenter.a_7.containsKey(skuId)) {
                originals = sPricingCenter.a_7.get(skuId);
                if (originals == null || originals.isEmpty()) continue;
            } else {
                // Unknown SKUs map to themselves
                originals = new ArrayList<>();
                originals.add(skuId);
            }

            oldSkusMap.put(skuId, originals);
        }

        a.b("XNpricing fetchOriginalSkus map size: " + oldSkusMap.size());
        return oldSkusMap;
    }

    public String getSdkVersion() {
        return "5.0.0";
    }

    // Returns the stored value and stores it plus one. The first call returns 0 and the next
    // returns 1. apply writes the value to disk in the background.
    public long getSequence() {
        long sequence = sSessionHandler.a.getLong("sequence", 0L);
        SharedPreferences.Editor edit = sSessionHandler.a.edit();
        edit.putLong("sequence", sequence + 1);
        edit.apply();
        return sequence;
    }

    // Before initialization every SKU maps to itself, for example [p1] returns {p1: p1}. After
    // initialization the pricing center builds the map.
    public synchronized HashMap<String, String> getSkus(List<String> oldSkuList) {
        HashMap<String, String> newSkusMap = new HashMap<>();

        if (oldSkuList == null || oldSkuList.isEmpty()) {
            return newSkusMap;
        }

        if (sContext == null || sPricingCenter == null) {
            for (String sku : oldSkuList) {
                newSkusMap.put(sku, sku);
            }
            return newSkusMap;
        }

        return sPricingCenter.a(oldSkuList);
    }

    public com.syrira.syriraSDK.c.a getStartConfigCallback() {
        return mStartConfigCallback;
    }

    // Like getOffers, but the listener goes into the flush layer's c slot.
    public void getUserStatus(List<String> userGroupId, EventListener<?> listener) {
        if (sContext == null || xnEventBuilder == null || userGroupId == null || userGroupId.isEmpty()) {
            return;
        }

        sPubQueue.execute(() -> {
            if (mFlushLayer != null) {
                mFlushLayer.c = listener;
            }
            transmitMessage(com.syrira.syriraSDK.d.c.a.c(userGroupId), null);
        });
    }

    // For INAPP_ACTION and DP_EVENT the action name is also checked. Any event whose type equals
    // an entry, or any event at all when "*" is present, is excluded. A missing "type", payload or
    // action throws JSONException, which leads to false.
    public boolean isExcludedEvent(JSONObject eventObject) {
        try {
            String eventType = eventObject.getString("type");
            // Action events are also matched by their action name
            if (eventType.equals("INAPP_ACTION") || eventType.equals("DP_EVENT")) {
                String action = eventObject.getJSONObject("payload").getString("action");
                if (SyriraUtils.checkEqualsExcluded(action, excludeEvents)) return true;
            }
            // Check event exclude
            if (!(excludeEvents == null || excludeEvents.isEmpty())) {
                for (String event : excludeEvents) {
                    if (eventType.equals(event) || event.equals("*")) return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isUserInPricingControlGroup() {
        if (instance == null || sContext == null) {
            return false;
        }
        // Defaults to false when the key has never been written.
        return sSessionHandler.a_7("pricing_control_group", false);
    }

    // Listeners are kept in a set for each callback id, so adding the same listener twice keeps
    // one copy. mFlushLayer must exist, which is true only after initialize.
    @SuppressWarnings("unchecked")
    public void registerListener(String callbackId, EventListener<?> listener) {
        com.syrira.syriraSDK.d.b.a map = mFlushLayer.a_8;
        Set<EventListener<?>> listeners = (Set<EventListener<?>>) map.get(callbackId);
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
        map.put(callbackId, listeners);
    }

    public void removeStartListener() {
        this.mStartListener = null;
    }

    public synchronized void removeTag(final String value) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            transmitMessage(com.syrira.syriraSDK.d.c.a.b(value), null);
        });
    }

    public void setExcludeEvents(ArrayList<String> excludeEventsList) {
        // The list is stored by reference, so later edits by the caller change filtering right
        // away.
        this.excludeEvents = excludeEventsList;
    }

    public void setOfferTagListener(EventListener<?> listener) {
        // A null listener is ignored, so passing null cannot clear the current one.
        if (listener == null) return;

        if (mFlushLayer != null) {
            mFlushLayer.b_3 = listener;
        }
    }

    public void setStartListener(StartListener listener) {
        // A null listener is ignored; removeStartListener is how the field is cleared.
        if (listener == null) return;

        this.mStartListener = listener;
    }

    /**
     * Simple Syrira SDK initialization method.
     *
     * @param context  Application context.
     * @param appToken Syrira App Token.
     * @param locale   User locale; the device default is used when null or empty.
     * @param userName User name.
     */
    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName) {
        // Uses the defaults: no kvp, flat buffers off, billing locale 0.
        return startSDK(context, null, appToken, null, locale, userName, false, null, 0);
    }

    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName, int billingLocale) {
        return startSDK(context, null, appToken, null, locale, userName, false, null, billingLocale);
    }

    /**
     * Syrira SDK initialization method(with KVP).
     *
     * @param context  Application context.
     * @param appToken Syrira App Token.
     * @param locale   User locale; the device default is used when null or empty.
     * @param userName User name.
     * @param kvpMap   Key-value pairs for the start configuration.
     */
    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName, HashMap<String, String> kvpMap) {
        return startSDK(context, null, appToken, null, locale, userName, false, kvpMap,0);
    }

    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName, HashMap<String, String> kvpMap,int billingLocale) {
        return startSDK(context, null, appToken, null, locale, userName, false, kvpMap, billingLocale);
    }

    /**
     * Syrira SDK initialization method(with KVP).
     *
     * @param context        Application context.
     * @param appToken       Syrira App Token.
     * @param locale         User locale; the device default is used when null or empty.
     * @param userName       User name.
     * @param useBuffersFlag Flat Buffer.
     * @param kvpMap         Key-value pairs for the start configuration.
     */
    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName, boolean useBuffersFlag, HashMap<String, String> kvpMap) {
        return startSDK(context, null, appToken, null, locale, userName, useBuffersFlag, kvpMap, 0);
    }

    public synchronized Syrira startSession(Context context, String appToken, Locale locale, String userName, boolean useBuffersFlag, HashMap<String, String> kvpMap,int billingLocale) {
        return startSDK(context, null, appToken, null, locale, userName, useBuffersFlag, kvpMap, billingLocale);
    }

    /**
     * @deprecated use {@link #trackAction(String, Object)}
     */
    @Deprecated
    public synchronized void trackAction(String actionName) {
        trackAction(actionName, null);
    }

    // An empty action name is dropped before anything is queued.
    public synchronized void trackAction(final String actionName, final Object parameters) {
        if (sContext == null) return;

        if (TextUtils.isEmpty(actionName)) {
            a.b("Action is empty");
            return;
        }

        sPubQueue.execute(() -> {
            a.b("******* Tracking INAPP_ACTION *******");
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(actionName, parameters), null);
        });
    }

    // No field is checked; every value is passed to the builder as given.
    public void trackBalance(final String name, final long has, final long added, final String currency) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking BALANCE *******");
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(name, has, added, currency), null);
        });
    }

    // The download timestamp is written once and reused afterwards. The first-launch flag is
    // cleared before transmitMessage, so a FIRST_RUN dropped by the lock, an exclusion or a
    // missing syrira_id is not built again.
    public synchronized void trackFirstRun() {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            boolean isFirstLaunch = firstRunChecker();

            if (isFirstLaunch) {
                a.b("******* Tracking FIRST_RUN *******");

                String downloadTimestamp = sSessionHandler.a("downloaded timestamp");
                if (downloadTimestamp == null) {
                    downloadTimestamp = String.valueOf(System.currentTimeMillis());
                    sSessionHandler.a("downloaded timestamp", downloadTimestamp);
                }
                String firstRunTimestamp = String.valueOf(System.currentTimeMillis());
                a.b("Download TimeStamp: " + downloadTimestamp);
                a.b("First run Timestamp: " + firstRunTimestamp);

                JSONObject message = com.syrira.syriraSDK.d.c.a.a(downloadTimestamp, firstRunTimestamp);
                sSessionHandler.a("is xanadu app first launched", false);
                transmitMessage(message, null);
            } else {
                a.b("FIRST_RUN already tracked. No FIRST_RUN is stored.");
            }
        });
    }

    // An empty key or value is ignored; otherwise the pair is wrapped in a one-entry map.
    public synchronized void trackKVP(final String key, final String value) {
        if (sContext == null) return;

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        trackKVP(map);
    }

    // The map is not checked for null or empty before it is queued.
    public synchronized void trackKVP(final HashMap<String, String> map) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking KVP Event *******");
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(com.syrira.syriraSDK.utils.a.b.a(map), "WP_TRACK_KVP_COMMAND"), null);
        });
    }

    // Tracks at most one OPEN per calendar day in the default time zone. A missing
    // "last_open_date" reads as 0, the epoch, so the first call always tracks. Day 10 followed by
    // day 10 is skipped, and day 10 followed by day 11 is tracked.
    public synchronized void trackOpen() {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            Date lastSessionDateStarted = new Date(sSessionHandler.a.getLong("last_open_date", 0));
            Date currentDate = new Date(System.currentTimeMillis());
            Calendar lastOpen = Calendar.getInstance();
            lastOpen.setTime(lastSessionDateStarted);
            Calendar current = Calendar.getInstance();
            current.setTime(currentDate);

            if (lastOpen == null || current == null) {
                throw new IllegalArgumentException("The date must not be null");
            }
            if (!(lastOpen.get(Calendar.ERA) == current.get(Calendar.ERA) &&
                    lastOpen.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                    lastOpen.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR))) {
                a.b("******* Tracking OPEN *******");
                sSessionHandler.a_6("last_open_date");
                transmitMessage(com.syrira.syriraSDK.d.c.a.a(userData), null);
            }
        });
    }

    public synchronized void trackPurchase(final double revenue, final String currency, final String orderId, final String productId, final String receipt, final String skuDetails) {
        // The (HashMap) cast picks the kvp overload; a bare null would be ambiguous with the
        // String payload overload.
        trackPurchase(revenue, currency, orderId, productId, receipt, skuDetails, (HashMap) null);
    }

    // Passes a null kvp map through to the full overload.
    public synchronized void trackPurchase(double revenue, String currency, String orderId, String productId, String receipt, String skuDetails, String payload) {
        trackPurchase(revenue, currency, orderId, productId, receipt, skuDetails, payload, null);
    }

    public synchronized void trackPurchase(final double revenue, final String currency, final String orderId, final String productId, final String receipt, final String skuDetails, final String payload, final HashMap<String, String> kvpMap) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking PURCHASE *******");
            // A revenue of exactly 0, or an empty currency, order id, product id or receipt, stops
            // here with messages only. skuDetails is not checked.
            if (revenue == 0 || TextUtils.isEmpty(currency) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(receipt)) {
                if (revenue <= 0) a.b("Revenue should be a positive int value.");
                if (TextUtils.isEmpty(orderId)) a.b("Google order id is empty.");
                if (TextUtils.isEmpty(productId)) a.b("ProductId(SKU id) is empty.");
                if (TextUtils.isEmpty(receipt)) a.b("PurchaseToken is empty.");
                return;
            }
            // The pricing center's result for the product id goes into the purchase message.
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(revenue, currency, orderId, productId, receipt, skuDetails, sPricingCenter.a(productId), payload, kvpMap), null);
        });
    }

    public synchronized void trackPurchase(final double revenue, final String currency, final String orderId, final String productId, final String receipt, final String skuDetails, final HashMap<String, String> kvpMap) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking PURCHASE *******");
            if (revenue == 0 || TextUtils.isEmpty(currency) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(receipt)) {
                if (revenue <= 0) a.b("Revenue should be a positive int value.");
                if (TextUtils.isEmpty(orderId)) a.b("Google order id is empty.");
                if (TextUtils.isEmpty(productId)) a.b("ProductId(SKU id) is empty.");
                if (TextUtils.isEmpty(receipt)) a.b("PurchaseToken is empty.");
                return;
            }
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(revenue, currency, orderId, productId, receipt, skuDetails, sPricingCenter.a(productId), null, kvpMap), null);
        });
    }

    // Reuses the current store session id and creates one if no impression has made it yet.
    public synchronized void trackPurchaseIntent(final StoreItem item) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking PURCHASE INTENT Event *******");
            if (TextUtils.isEmpty(mStoreSessionId)) {
                mStoreSessionId = UUID.randomUUID().toString();
            }
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(item, mStoreSessionId), null);
        });
    }

    public synchronized void trackStoreExit(final String productId) {
        if (sContext == null) return;

        // Cleared on the caller's thread at once, so an impression that follows does not emit a
        // second exit for the same store.
        mStoreName = null;
        sPubQueue.execute(() -> {
            a.b("******* Tracking STORE_EXIT Event *******");
            if (TextUtils.isEmpty(mStoreSessionId)) {
                mStoreSessionId = UUID.randomUUID().toString();
            }
            // Measured from the last impression. If none has run, the timestamp is 0 and the value
            // is the time since boot.
            long secondsSpent = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - mStoreImpressionTimeStamp);
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(productId, mStoreSessionId, secondsSpent), null);

        });
    }

    public synchronized void trackStoreImpression(final String sku, final List<StoreItem> items) {
        if (sContext == null) return;

        // The previous store's exit is queued before this impression's task, so it still sees the
        // old session id and timestamp. Impression A followed by impression B queues exit(A), then
        // impression(B).
        if (!TextUtils.isEmpty(mStoreName)) {
            trackStoreExit(mStoreName);
        }
        mStoreName = sku;

        sPubQueue.execute(() -> {
            a.b("******* Tracking STORE_IMPRESSION Event *******");
            mStoreSessionId = UUID.randomUUID().toString();
            mStoreImpressionTimeStamp = SystemClock.elapsedRealtime();
            transmitMessage(com.syrira.syriraSDK.d.c.a.a(sku, items, mStoreSessionId), null);
        });
    }

    // Also called by the pause hook with totals above 15 seconds.
    public synchronized void trackTime(final long seconds) {
        if (sContext == null) return;


        sPubQueue.execute(() -> {
            a.b("******* Tracking TIME_SPENT *******");
            a.b("Tracked time: " + seconds);
            transmitMessage(com.syrira.syriraSDK.d.c.a.c(String.valueOf(seconds)), null);
        });
    }

    public synchronized void trackUserProfile(final HashMap<String, String> values) {
        if (sContext == null) return;

        sPubQueue.execute(() -> {
            a.b("******* Tracking USER PROFILE *******");
            // A null or empty map is reported and nothing is sent.
            if (values != null && !values.isEmpty()) {
                String payloadData = com.syrira.syriraSDK.utils.a.b.a(values);
                transmitMessage(com.syrira.syriraSDK.d.c.a.a(payloadData, "WP_USER_PROFILE_EVENT"), null);
            } else {
                a.a("trackUserProfile payloadMap is empty");
            }
        });
    }

    public void unregisterListener(String callbackId) {
        // Removes every listener stored under that callback id; mFlushLayer must already exist.
        if (mFlushLayer.a_8 != null) mFlushLayer.a_8.a(callbackId);
    }
}
