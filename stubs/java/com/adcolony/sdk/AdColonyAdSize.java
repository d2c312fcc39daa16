// Stand-in for the AdColony SDK's ad size (the SDK is not served by any registry here).
package com.adcolony.sdk;

public final class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();

    private AdColonyAdSize() {}
}
