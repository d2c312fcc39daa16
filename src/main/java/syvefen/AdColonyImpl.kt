/*
 * Wraps the AdColony banner SDK as an AdProvider. Construction configures the SDK with the app id
 * and a zone, using the test zone when the flag is set. displayAd requests a banner with a
 * listener bound to the given container. On fill, the listener adds the view centered, sends a
 * "display" event to the repository on IO and checks the click-disable flag. On no fill, it asks
 * the manager for the next ad with status 2. The ad config always comes from the first syveFen
 * entry of the first banner size.
 */
package syvefen

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.speedtest.model.AdData
import app.system.AppLog
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import ads.AdManagerCallback
import ads.AdProvider
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdColonyImpl(
    private val activity: Activity,
    private val listener: AdManagerCallback?,
    private val useTestZone: Boolean,
    private val adData: AdData
) : AdProvider {

    /**
     * Set in onRequestFilled so destroy can release the shown view.
     */
    private var ad: AdColonyAdView? = null
    private val scope = (activity as AppCompatActivity).lifecycleScope


    /**
     * The SDK is configured once per instance, with the same zone selection that requestAd uses.
     */
    init {
        var zoneId = "YOUR_ADCOLONY_ZONE_ID"
        if (useTestZone)
            zoneId = "YOUR_ADCOLONY_TEST_ZONE_ID"
        AdColony.configure(activity, "YOUR_ADCOLONY_APP_ID", zoneId)
    }

    companion object

    private fun checkClickDisabled() {
        // first() throws on an empty list. Only the exact string "1" triggers the manager's
        // click-disabler overlay.
        val adClickDisable = adData.bannerSizes.first().syveFen.first().isAdClickDisable
        if (adClickDisable == "1") {
            listener?.onAdClickDisabled()
        }
    }

    private fun requestAd(adListener: AdColonyAdViewListener) {
        // Exceptions from the request or from the getZone lookup are logged and not rethrown. In
        // that case the listener is never called, and no callback reaches the manager.
        try {
            var zoneId = "YOUR_ADCOLONY_ZONE_ID"
            if (useTestZone)
                zoneId = "YOUR_ADCOLONY_TEST_ZONE_ID"
            AdColony.requestAdView(zoneId, adListener, AdColonyAdSize.BANNER)
            AppLog.log(tag = "AdColonyImpl", msg = "requestAd() - AdColony : Zone ID - "
                    + AdColony.getZone(zoneId).getZoneID())
        }
        catch (e: Exception) {
            AppLog.log(tag = "AdColonyImpl", msg = "requestAd() - error - $e")
        }
    }

    private fun createListener(adContainer: FrameLayout): AdColonyAdViewListener {
        return object : AdColonyAdViewListener() {
            override fun onClicked(ad: AdColonyAdView) {
                AppLog.log(tag = "AdColonyImpl", msg = "onClicked() - AdColony")
                super.onClicked(ad)
                onAdClick()
            }

            override fun onRequestFilled(ad: AdColonyAdView) {
                // The view is stored before it is added, so destroy reaches it once it is on
                // screen.
                setAd(ad)
                AppLog.log(tag = "AdColonyImpl", msg = "onRequestFilled() - AdColony : Ad load successfully !")
                val flp = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                flp.gravity = Gravity.CENTER
                adContainer.addView(ad, flp)
                getAd()?.clearFocus()
                // The display event is sent only after the view is in the container. The click
                // check runs last, so the manager's overlay goes on top of this view.
                onAdDisplay()
                checkClickDisabled()
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                super.onRequestNotFilled(zone)
                AppLog.log(tag = "AdColonyImpl", msg = "onRequestNotFilled() - AdColony : Failed to load ad.")
                // The manager then destroys this provider's current view and polls the next
                // provider in its queue.
                listener?.displayNextAd(prevAdStatus = 2)
            }
        }
    }

    override fun getAdConfig(): app.speedtest.model.AdProvider {
        // Same entry that checkClickDisabled reads and that the manager uses for its daily cap.
        return adData.bannerSizes.first().syveFen.first()
    }

    override fun displayAd(adContainer: FrameLayout) {
        requestAd(createListener(adContainer))
    }

    override fun destroy() {
        destroyAdView()
    }

    fun destroyAdView() {
        ad?.destroy()
    }

    fun getAd(): AdColonyAdView? {
        return ad
    }

    fun onAdClick() {
        AppLog.log(tag = "AdColonyImpl", msg = "onAdClick()")
        // Runs on IO in the activity's lifecycle scope, so the event send is cancelled if that
        // lifecycle ends first.
        scope.launch(Dispatchers.IO) {
            CommonRepository.getInstance(activity.applicationContext)
                .sendAdEvent(eventType = "click", adData = adData)
        }
    }

    fun onAdDisplay() {
        AppLog.log(tag = "AdColonyImpl", msg = "onAdDisplay()")
        scope.launch(Dispatchers.IO) {
            CommonRepository.getInstance(activity.applicationContext)
                .sendAdEvent(eventType = "display", adData = adData)
        }
    }

    fun setAd(adView: AdColonyAdView) {
        ad = adView
    }
}
