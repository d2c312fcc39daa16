// Stand-in for the AdMob SDK's ad listener (the SDK is not served by any registry here): no-op callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdClicked() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
