// Stand-in for the AdColony SDK's banner listener (the SDK is not served by any registry here);
// members keep the caller's obfuscated names.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    /** onClicked. */
    public void g(AdColonyAdView ad) {}

    /** onRequestFilled. */
    public abstract void k(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {}
}
