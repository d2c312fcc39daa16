/*
 * Sets up the application process: the static block loads the native library when the class loads.
 * onCreate logs the start and then stops early in the BrightSDK process; in other processes it
 * goes on to set up the Facebook SDK, startup manager, preferences, file service and background
 * work. WorkManager takes its configuration from this class, and the static trackEvent forwards
 * through the Companion to EventTracker.
 */
package com.ixnebex.speedtesttv.main;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import app.system.AppLog;
import app.system.DeviceInfo;
import util.StartupManager;

import com.facebook.FacebookSdk;
import com.ixnebex.speedtesttv.database.FileService;

import java.util.Date;

import prefs.AppPreferences;
import sdk.BrightSdkHelper;
import work.WorkScheduler;
import tracking.EventTracker;

public final class NetpulseTvApp extends Application implements Configuration.Provider {

    static {
        // Runs once, when the class is loaded, so it happens before onCreate in each process that
        // creates this Application.
        System.loadLibrary("native-lib");
    }

    public static final class Companion {

        private Companion() {
        }

        public final void trackEvent(Context context, String eventName) {
            EventTracker.INSTANCE.trackEvent(context, eventName);
        }
    }

    public static final NetpulseTvApp.Companion companion = new NetpulseTvApp.Companion();

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.log("NetpulseTvApp", "Internet Speed Test - Android TV started....");

        // nothing else is set up inside the BrightSDK process
        if (BrightSdkHelper.Companion.isBrightSdkProcess()) {
            AppLog.log("NetpulseTvApp", "BrightSDK process is running.");

            return;
        }

        AppLog.log("NetpulseTvApp", "LAST BOOT at " + new Date(DeviceInfo.INSTANCE.getBootTime()));

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        // initialize runs before refresh, and both go through getInstance with this context.
        StartupManager.Companion.getInstance(this).initialize();
        StartupManager.Companion.getInstance(this).refresh();

        // Resets the stored status to -1 on each start of a process that is not the BrightSDK one.
        AppPreferences.getInstance(this).setStatus(-1);

        FileService.Companion.getInstance(this).deleteAdPriority();

        WorkScheduler.INSTANCE.schedule(this, "sync_data_usage");
    }

    /**
     * WorkManager is initialised on first use with the default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Static entry point so activities can log an event without going through the companion field.
     */
    public static final void trackEvent(Context context, String eventName) {
        companion.trackEvent(context, eventName);
    }
}
