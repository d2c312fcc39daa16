// Stand-in for the AdColony SDK's banner view (the SDK is not served by any registry here); the
// stand-in never fills, so none is ever made.
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;

public class AdColonyAdView extends View {
    AdColonyAdView(Context context) {
        super(context);
    }

    public void destroy() {}
}
