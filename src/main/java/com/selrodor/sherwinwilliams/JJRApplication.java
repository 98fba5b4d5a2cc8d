/*
 * Prepares shared services once per process. onCreate sets up the ImageLoader singleton before any
 * screen can load an image. getDefaultTracker builds one Google Analytics Tracker the first time
 * it is asked and returns that same object to every later caller.
 */
package com.selrodor.sherwinwilliams;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The app's Application: readies ImageLoader for the drawer header and holds the analytics tracker.
 */
public class JJRApplication extends Application
{
    /**
     * This stays null until the first getDefaultTracker call, and after that it is never replaced.
     */
    private Tracker mTracker;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The default configuration is built from this Application context, which lives as long as
        // the process, so the loader does not hold on to any activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The app's Google Analytics tracker, made on first use from res/xml/global_tracker.xml.
     */
    synchronized public Tracker getDefaultTracker()
    {
        // The null check and the assignment run together under the method's lock, so concurrent
        // first calls cannot each build a tracker.
        if (mTracker == null)
        {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
