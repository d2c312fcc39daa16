// Stand-in for the AdMob SDK's banner size (the SDK is not served by any registry here).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
