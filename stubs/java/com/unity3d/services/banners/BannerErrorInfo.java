// Stand-in for the Unity Ads SDK's banner error (the SDK is not served by any registry here).
package com.unity3d.services.banners;

public final class BannerErrorInfo {
    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
