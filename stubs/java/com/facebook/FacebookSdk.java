// Stand-in for the Facebook SDK's settings entry: the served facebook-core throws without a
// Facebook app id, so these setters only keep their values.
package com.facebook;

public final class FacebookSdk {
    public static boolean autoInitEnabled;
    public static boolean autoLogAppEventsEnabled;
    public static boolean advertiserIdCollectionEnabled;

    private FacebookSdk() {}

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }
}
