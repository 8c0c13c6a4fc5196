/*
 * Keeps the application context in a static field from onCreate, so classes without a Context can
 * reach it through getAppContext. It also hands out one analytics tracker per TrackerName,
 * creating it on first request and reusing it afterwards.
 */
package in.calbevio;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class CalbeVioApplication extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    /**
     * Null until onCreate has run, so getAppContext returns null if it is called earlier.
     */
    private static Context mContext;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Synchronized so that two threads asking for the same name at once get a single cached
     * tracker instead of two.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
