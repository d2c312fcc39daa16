// Stand-in for the Unity Ads SDK's banner size (the SDK is not served by any registry here).
package com.unity3d.services.banners;

import android.content.Context;

public final class UnityBannerSize {
    private UnityBannerSize() {}

    public static UnityBannerSize getDynamicSize(Context context) {
        return new UnityBannerSize();
    }
}
