/*
 * Lazily makes one analytics Tracker per TrackerName, each built from the ga_trackingId string
 * resource, and keeps it in mTrackers, so every later call with that name returns the same
 * Tracker.
 */
package com.mireza.find5pigs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands out one analytics Tracker per name.
 */
public class GoogleAnalyticsApp extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * synchronized so two callers cannot both miss the map and make two trackers for one name.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }
}
