// Stand-in for the AdColony SDK's banner listener (the SDK is not served by any registry here).
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public void onClicked(AdColonyAdView ad) {}

    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {}
}
