package ads

import android.widget.FrameLayout

// One ad source in AppAdManager's queue: its config, showing it in the container, releasing it.
interface AdProvider {
    /**
     * Returns the model type that shares this interface's simple name, so the full package is
     * spelled out.
     */
    fun getAdConfig(): app.speedtest.model.AdProvider

    fun displayAd(adContainer: FrameLayout)

    fun destroy()
}
