/*
 * Shows a Unity Ads banner in a container and reports its display and click events to the
 * repository. The SDK is initialised when the object is built. displayAd creates the BannerView
 * once, attaches it bottom-centre, installs a listener and requests a load. Loaded and clicked
 * callbacks send "display" and "click" events on the IO dispatcher, and a failed load asks the
 * callback for the next ad. destroy detaches and destroys the view and clears the reference, so a
 * later displayAd builds a new one.
 */
package syvefen

import ads.AdManagerCallback
import ads.AdProvider
import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.speedtest.model.AdData
import app.system.AppLog
import com.ixnebex.speedtesttv.repo.CommonRepository
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnityAdImpl(
    private val activity: Activity,
    private val listener: AdManagerCallback?,
    isDebug: Boolean,
    private val adData: AdData,
) : AdProvider {

    /**
     * Requires the activity to be a LifecycleOwner; event coroutines stop when its lifecycle ends.
     */
    private val scope = (activity as LifecycleOwner).lifecycleScope

    /**
     * Null before the first displayAd and after releaseBanner; it decides whether displayAd
     * creates a new view.
     */
    private var bannerView: BannerView? = null

    init {
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", isDebug)
    }

    private fun createBannerView(container: FrameLayout): BannerView {
        val bannerView = BannerView(
                activity,
                UNITY_PLACEMENT,
                UnityBannerSize.getDynamicSize(activity.applicationContext)
        )

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER
        }

        container.addView(bannerView, params)
        return bannerView
    }

    private fun notifyAdLoaded() {
        val adClickDisable = adData.bannerSizes.first().syveFen.first().isAdClickDisable
        // onAdClickDisabled goes out only when this flag is exactly "1".
        if (adClickDisable == "1"){
            listener?.onAdClickDisabled()
        }
    }


    private fun loadBanner() {
        bannerView?.load()
    }

    private fun setBannerListener() {
        // Each displayAd call replaces the listener with a new one.
        bannerView?.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {
                AppLog.log(TAG, "onBannerLoaded() - AdUnity : Ad load successfully !")
                onAdDisplay()
            }

            override fun onBannerClick(bannerAdView: BannerView) {
                AppLog.log(TAG, "onBannerClick() - AdUnity : Ad clicked.")
                onAdClick()
            }

            override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo?) {
                AppLog.log(TAG, "onBannerFailedToLoad() - AdUnity : Failed to load ad. Error  - " + errorInfo?.errorCode + " | " + errorInfo?.errorMessage)
                // The failed view stays attached; only releaseBanner removes it.
                listener?.displayNextAd(1)
            }

            override fun onBannerLeftApplication(bannerAdView: BannerView) {
                AppLog.log(TAG, "onBannerLeftApplication() - AdUnity : app left.")
            }
        }
    }

    override fun getAdConfig(): app.speedtest.model.AdProvider {
        return adData.bannerSizes.first().syveFen.first()
    }

    override fun displayAd(adContainer: FrameLayout) {
        // Repeated calls reuse the existing view and just reload it, so the click-disabled signal
        // fires only when a view is created.
        if (bannerView == null) {
            bannerView = createBannerView(adContainer)
            notifyAdLoaded()
        }
        setBannerListener()
        loadBanner()
    }

    fun releaseBanner() {
        // The listener is cleared before destroy so that no further callbacks reach this object.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
    }


    override fun destroy() {
        releaseBanner()
    }

    fun onAdClick() {
        // Only the event is reported here; this class opens no URL itself.
        AppLog.log(TAG, "onAdClick()")
        scope.launch(Dispatchers.IO) {
            val myRepo = CommonRepository.getInstance(
                activity.applicationContext
            )
            myRepo.sendAdEvent("click", adData)
        }
    }

    fun onAdDisplay() {
        AppLog.log(TAG, "onAdDisplay()")
        scope.launch(Dispatchers.IO) {
            val myRepo = CommonRepository.getInstance(
                activity.applicationContext
            )
            myRepo.sendAdEvent("display", adData)
        }
    }

    companion object {
        private const val UNITY_PLACEMENT = "YOUR_UNITY_PLACEMENT_ID"
        private const val TAG = "AdUnityImpl"
    }
}
