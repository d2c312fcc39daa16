/*
 * Shows a banner ad from the Google Mobile Ads SDK inside a FrameLayout supplied by the caller,
 * and reports how each load ends. displayAd() creates the AdView the first time it is called,
 * attaches a new AdListener and then requests an ad. On failure the listener hands control back to
 * the AdManagerCallback so another provider can be tried; on a load or an open it sends a display
 * or click event to CommonRepository on the IO dispatcher. releaseAdView() clears the stored view,
 * so the next displayAd() builds a fresh one. All configuration is read from the first provider
 * entry of the first banner size in adData.
 */
package syvefen

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import ads.AdManagerCallback
import ads.AdProvider
import app.speedtest.model.AdData
import app.system.AppLog
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The activity must be an AppCompatActivity, because the scope field casts it during construction
 * and would throw ClassCastException otherwise.
 */
class AdMobImpl(
    private val activity: Activity,
    private val listener: AdManagerCallback?,
    private val isTestMode: Boolean,
    private val adData: AdData
) : AdProvider {

    /**
     * Stays null until the first displayAd() and again after releaseAdView(). Other classes can
     * read it but only this class assigns it.
     */
    var adView: AdView? = null
        private set
    /**
     * Coroutines launched here are cancelled when the activity's lifecycle is destroyed, so a
     * pending event upload can be dropped.
     */
    private val scope: CoroutineScope = (activity as AppCompatActivity).lifecycleScope

    init {
        // Runs once per instance, so every new AdMobImpl initializes the SDK again.
        MobileAds.initialize(activity)
    }

    override fun getAdConfig(): app.speedtest.model.AdProvider {
        // Throws NoSuchElementException if adData has no banner sizes, or the first size has no
        // providers.
        return adData.bannerSizes.first().syveFen.first()
    }

    override fun displayAd(adContainer: FrameLayout) {
        // Later calls reuse the existing view, so the container gets one AdView and the
        // click-disable check runs once per view.
        if (adView == null) {
            adView = createAdView(adContainer)
            notifyIfEnabled()
        }
        // Attached on every call because the failure path removes the listener.
        attachAdListener()
        loadAd()
    }

    override fun destroy() {
        releaseAdView()
    }

    private fun createAdView(layout: FrameLayout): AdView {
        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        // isTestMode is the only thing that chooses between the two fixed unit ids.
        adView.setAdUnitId(
            if (isTestMode) {
                "ca-app-pub-3940256099942544/6300978111"
            } else {
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            }
        )
        AppLog.log(TAG, "createAdView() - AdMob : Ad Unit Id - ${adView.adUnitId}")

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.CENTER
        }
        layout.addView(adView, layoutParams)
        return adView
    }

    private fun notifyIfEnabled() {
        // Only the exact string "1" disables clicks. For example, "true" or "0" leaves clicks
        // enabled and sends no notification.
        val disable = getAdConfig().isAdClickDisable == "1"
        if (disable) {
            listener?.onAdClickDisabled()
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    private fun attachAdListener() {
        adView?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                AppLog.log(TAG, "onAdClosed() - AdMob : ad closed.")
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                AppLog.log(TAG, "onAdFailedToLoad(loadAdError) - AdMob : Failed to load ad. Error code - $loadAdError")
                // Passes error code 1 so the callback can move to the next provider.
                listener?.displayNextAd(ERROR_CODE_AD_MOB_ERROR)
                // Dropping the listener stops further callbacks for this failed load. The next
                // displayAd() attaches it again.
                adView?.setAdListener(null)
                adView?.visibility = View.INVISIBLE
            }

            override fun onAdImpression() {
                AppLog.log(TAG, "onAdImpression() - AdMob : ad impression.")
                super.onAdImpression()
            }

            override fun onAdClicked() {
                AppLog.log(TAG, "onAdClicked() - AdMob : clicked on ad.")
                super.onAdClicked()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // Code to be executed on ad loaded
                adView?.clearFocus()
                // A failed load before this one left the view invisible.
                adView?.visibility = View.VISIBLE
                AppLog.log(TAG, "onAdLoaded() - AdMob : Ad load successfully !")
                // A display event is sent once for every onAdLoaded callback.
                trackAdDisplay()
            }

            override fun onAdOpened() {
                AppLog.log(TAG, "onAdOpened() - AdMob : ad opened.")
                super.onAdOpened()
                // Clicks are counted when the ad opens, not in onAdClicked, which only logs.
                trackAdClick()
            }
        })
    }

    /**
     * After this, displayAd() builds a new view and adds it to the container passed in.
     */
    fun releaseAdView() {
        // The listener is removed first, so the destroyed view sends no more callbacks to this
        // object.
        adView?.setAdListener(null)
        adView?.destroy()
        adView = null
    }

    // Track clicks for this ad using coroutine
    fun trackAdClick() {
        AppLog.log(TAG, "onAdClick()")
        // Runs on IO with the application context, so the repository does not hold the activity
        // itself.
        scope.launch(Dispatchers.IO) {
            val repo = CommonRepository.getInstance(activity.applicationContext)
            repo.sendAdEvent("click", adData)
        }
    }
    // Track display for this ad using coroutine
    fun trackAdDisplay() {
        AppLog.log(TAG, "onAdDisplay()")
        scope.launch(Dispatchers.IO) {
            val repo = CommonRepository.getInstance(activity.applicationContext)
            repo.sendAdEvent("display", adData)
        }
    }
    companion object {
        /**
         * Error code reported to AdManagerCallback.displayNextAd when an AdMob load fails.
         */
        private const val ERROR_CODE_AD_MOB_ERROR = 1
        private const val TAG = "AdMobImpl"
    }
}
