// Stand-in for the AdColony SDK (not served by any registry here): fills no ad request and reports
// "not filled" to the listener, later on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private AdColony() {}

    public static void configure(Activity activity, String appId, String zoneId) {}

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestNotFilled(getZone(zoneId)));
    }

    public static AdColonyZone getZone(String zoneId) {
        return new AdColonyZone(zoneId);
    }
}
