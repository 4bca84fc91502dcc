package com.melnerel.statisticslib;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import unnamed.FlurryStatistics;
import unnamed.GAStatistics;

/**
 * Singleton facade that forwards events to Flurry and Google Analytics. Events are sent only while
 * the last recorded connection state is online; otherwise they are dropped, not queued.
 */
public class Statistics implements IStatistics {
    private static IStatistics instance;

    /**
     * Stays null until the first updateEnabledState call. Every log method treats null the same as
     * offline.
     */
    @Nullable private Boolean connected = null;
    private boolean logToLogcat = false;
    private ConnectivityManager connectivityManager = null;
    private final ConnectionChangesBroadcastReceiver connectionChangesReceiver = new ConnectionChangesBroadcastReceiver();
    private final IntentFilter networkIntentFilter = new IntentFilter();

    /**
     * These configs are static, so they persist across init calls. A later init with a null key
     * keeps the earlier config instead of clearing it.
     */
    private static FlurryStatistics flurryConfig;
    private static GAStatistics gaConfig;

    private Statistics (){
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /** Get one shared instance. */
    public static IStatistics getInstance(){
        if (instance == null) instance = new Statistics();
        return instance;
    }

    @Override
    public void init(@Nullable String flurryApiKey, @Nullable String gaTrackingId, @NonNull Context context){
        // Runs first so that connected is set before any event can be logged.
        updateEnabledState(context);

        if (flurryApiKey != null) flurryConfig = new FlurryStatistics(flurryApiKey);
        if (gaTrackingId != null){
            gaConfig = new GAStatistics(gaTrackingId);
            // Each init with a tracking id replaces both the config and the tracker. getGATracker
            // then returns the new one.
            gaConfig.tracker = GoogleAnalytics.getInstance(context).newTracker(gaConfig.trackingId);
            gaConfig.tracker.enableExceptionReporting(true);
        }
    }

    /**
     * Starts the Flurry session and, on API 24+, registers the connectivity receiver.
     */
    @Override
    public void open(@NonNull Context context){
        if (flurryConfig != null) FlurryAgent.onStartSession(context, flurryConfig.apiKey);
        updateEnabledState(context);
        // Registration is gated on the same SDK check as the unregister in close, so the two calls
        // stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.registerReceiver(connectionChangesReceiver, networkIntentFilter);
    }

    /**
     * Ends the Flurry session and, on API 24+, unregisters the connectivity receiver.
     */
    @Override
    public void close(@NonNull Context context){
        // The Flurry session is ended whenever it was started, whatever the connection state.
        if (flurryConfig != null) FlurryAgent.onEndSession(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.unregisterReceiver(connectionChangesReceiver);
    }

    /**
     * Sends a simple event to Flurry and GA (as the GA event action).
     * */
    public synchronized void log(@NonNull String category){
        // Covers both offline and never-checked states. Nothing is buffered for later.
        if (connected != null && connected) {
            if (flurryConfig != null) FlurryAgent.logEvent(category);
            if (gaConfig != null) gaConfig.tracker.send(new HitBuilders.EventBuilder().setAction(category).build());
            logParams(category, null);
        }
    }

    /**
     * Sends an event with a single key/value parameter.
     *
     * @param category event name
     * @param key parameter key
     * @param value parameter value
     */
    @Override
    public synchronized void log(@NonNull String category, @NonNull String key, @NonNull String value){
        if (connected != null && connected) {
            if (flurryConfig != null) {
                Map<String, String> map = new HashMap<>();
                map.put(key, value);
                FlurryAgent.logEvent(category, map);
            }
            if (gaConfig != null) gaConfig.log(category, key, value);
            if (logToLogcat) {
                HashMap<String,String> map = new HashMap<>();
                map.put(key,value);
                logParams(category, map);
            }
        } else {
            if (logToLogcat) new StringBuilder("log: (no connection) ignoring:\t\t ").append(category).append("\t:\t ").append(key)
                    .append(" = ").append(value).append(".");
        }

    }

    /**
     * Sends an event with several parameters.
     *
     * Same as log/3, but with parameters support
     *
     * @param category event name for Flurry, event category at GA
     * @param params parameters; at GA each key is sent as the event action and its value as the event label
     */
    public void log(@NonNull String category, @NonNull HashMap<String,String> params){
        synchronized (this) {
            if (connected != null && connected) {
                if (flurryConfig != null) FlurryAgent.logEvent(category,params);
                if (gaConfig != null) {
                    // Sends one GA hit per entry. For example, three params give one Flurry event
                    // and three GA events that share the category.
                    for (String key : params.keySet()) {
                        gaConfig.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(key)
                                .setLabel(params.get(key)).build());
                    }
                }
                logParams(category, params);
            } else {
                // Only the first entry in HashMap iteration order is described, together with the
                // total count.
                if (logToLogcat && !params.isEmpty() && params.entrySet().iterator().hasNext()){
                    Map.Entry<String,String>  p = params.entrySet().iterator().next();
                    new StringBuilder("log: (no connection) ignoring ").append(category).append("\t:\t ").append(p.getKey())
                            .append(" = ").append(p.getValue()).append("... (total param count = ").append(params.size())
                            .append(")");
                }
            }
        }

    }

    @Override
    public void logScreenName(@NonNull String screenName){
        if (connected != null && connected){
            if (flurryConfig != null) flurryConfig.logScreenName(screenName);
            if (gaConfig != null) gaConfig.logScreenName(screenName);
            logParams("Screen: " + screenName, null);
        } else {
            if (logToLogcat) new StringBuilder("log: (no connection) ignoring Screen:\t\t ").append(screenName).append(".");
        }

    }

    /**
     * Allows logs for debug purposes
     * @param enabled true = allow debug log
     */
    @Override
    public void setLogToLogcatEnabled(boolean enabled){
        logToLogcat = enabled;
    }

    /**
     * Refreshes the connection state; log calls are ignored while offline.
     */
    @Override
    public void updateEnabledState(@NonNull Context context){
        final Boolean prevConnected = connected;
        connected = isOnline(context);
        if (logToLogcat) {
            new StringBuilder("updateEnabledState: isConnected = ").append(connected);
            // Warns only on a change to offline, or when the first check finds no network.
            // Repeated offline checks stay quiet.
            if (!connected && (prevConnected == null || prevConnected)) {
                Log.w("statisticsLib", "No Internet connection! log(...) calls will be ignored");
            }
        }
    }

    @Override
    @Nullable
    public Tracker getGATracker(){
        if (gaConfig != null) return gaConfig.tracker;
        else return null;
    }

    /** @return true if device is online */
    public boolean isOnline(@NonNull Context context) {
        // The service is looked up once and cached. Later calls ignore the context passed in.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection ConstantConditions
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Does nothing for null or empty params.
     */
    private void logParams (String category, HashMap<String,String> params){
        if (logToLogcat && params != null && params.size() > 0){
            String parameters = category + "\t:\t ";
            for (String key: params.keySet()){
                parameters += key + " = " + params.get(key) + "; ";
            }
        }
    }
}
