// Stand-in for the AdColony SDK's ad size (the SDK is not served by any registry here).
package com.adcolony.sdk;

public final class AdColonyAdSize {
    /** BANNER (the caller's obfuscated name). */
    public static final AdColonyAdSize c = new AdColonyAdSize();

    private AdColonyAdSize() {}
}
