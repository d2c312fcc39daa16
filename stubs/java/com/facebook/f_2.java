// Stand-in for the Facebook SDK's settings entry (FacebookSdk, obfuscated f_2): the served
// facebook-core throws without a Facebook app id, so these setters only keep their values.
package com.facebook;

public final class f_2 {
    /** FacebookSdk auto-init enabled. */
    public static boolean autoInitEnabled;
    /** Automatic app-event logging enabled. */
    public static boolean autoLogAppEventsEnabled;
    /** Advertiser-id collection enabled. */
    public static boolean advertiserIdCollectionEnabled;

    private f_2() {}

    /** setAutoInitEnabled. */
    public static void D(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /** setAutoLogAppEventsEnabled. */
    public static void E(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    /** setAdvertiserIDCollectionEnabled. */
    public static void C(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }
}
