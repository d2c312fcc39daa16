// Stand-in for the AdColony SDK's zone (the SDK is not served by any registry here).
package com.adcolony.sdk;

public final class AdColonyZone {
    private final String id;

    AdColonyZone(String id) {
        this.id = id;
    }

    public String getZoneID() {
        return id;
    }
}
