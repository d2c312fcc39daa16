/*
 * Shows banner ads from a queue of ad providers inside a FrameLayout container that the host
 * AppCompatActivity supplies. showAd marks display as ready and, on the first ad, fetches the ad
 * priority on the IO dispatcher before calling executeAdDisplay; later calls run executeAdDisplay
 * directly. executeAdDisplay builds the provider queue from AdProviderFactory when it is empty,
 * makes the container visible and starts displayNextAd. displayNextAd polls providers one at a
 * time and skips any that reached its daily display cap. Providers call back through
 * AdManagerCallback to move on after a failed request or to cover the ad with a click-absorbing
 * view.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.system.AppLog
import app.speedtest.model.AdPriority
import com.ixnebex.speedtesttv.R
import com.ixnebex.speedtesttv.repo.CommonRepository
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppAdManager(
    private val activity: Activity
) : AdManagerCallback {

    /**
     * displayNextAd returns early while this is null, so setAdContainer has to be called before
     * showAd can put an ad on screen.
     */
    private var adContainer: FrameLayout? = null
    private var currentAd: AdProvider? = null
    private var useTestZone: Boolean = false
    private var adPriority: AdPriority? = null

    //0 - Not ready, 1 - ready
    private var adPriorityStatus: Int = 0

    //0 - Not ready, 1 - ready
    private var adDisplayStatus: Int = 0
    /**
     * Providers not yet tried; polling removes them, so the queue shrinks as ads are shown or
     * skipped.
     */
    private var adQueue: Queue<AdProvider> = LinkedList()
    /**
     * The activity must be an AppCompatActivity so that its lifecycleScope can be used. Any other
     * activity makes this cast throw when the manager is constructed.
     */
    private val scope = (activity as AppCompatActivity).lifecycleScope
    private val repository =
        CommonRepository.getInstance(activity.applicationContext)

    companion object {
        private fun onDisablerClicked(view: View?) {
            AppLog.log(tag = "AppAdManager", msg = "adClickDisablerView.onClicked()!!!")
        }
    }

    /**
     * Covers the container with a full-size clickable view so taps reach the disabler listener and
     * not the ad; if a view with this id is already there, it is only brought to the front, so
     * repeated calls add no duplicate.
     */
    private fun addClickDisablerView(context: Context, layout: FrameLayout) {
        val adClickDisablerView = layout.findViewById<View>(R.id.ad_disabler_view)
        if (adClickDisablerView != null) {
            AppLog.log(tag = "AppAdManager", msg = "addViewToDisableClicks() - view added already.")
            adClickDisablerView.bringToFront()
            return
        }

        val disablerView = View(context).apply {
            this.id = R.id.ad_disabler_view
        }
        val layoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        disablerView.setOnClickListener {
            onDisablerClicked(it)
        }
        layout.addView(disablerView, layoutParam)
        disablerView.bringToFront()
    }

    private fun loadSyveFen(priority: AdPriority) {
        // The queue is refilled only when empty, so a partly used queue keeps its remaining order
        // across showAd calls.
        if (adQueue.isEmpty()) {
            adQueue = AdProviderFactory.create(priority, activity, this, useTestZone)
            AppLog.log(tag = "AppAdManager", msg = "ad provider count - ${adQueue.size}")
        }
    }

    // Returns 1 if the ad priority isn't ready, 2 if display isn't ready, 3 once display has started.
    private fun executeAdDisplay(): Int {
        if (adPriorityStatus == 0) {
            AppLog.log(tag = "AppAdManager", msg = "executeAdDisplay() - adPriority not ready")
            return 1
        }
        if (adDisplayStatus == 0) {
            AppLog.log(tag = "AppAdManager", msg = "executeAdDisplay() - adDisplay not ready")
            return 2
        }
        // A status of 1 only records that the fetch returned non-null; the null branch still
        // returns 1 if the field is null by now.
        adPriority?.let {
            loadSyveFen(it)
            setAdContainerVisible(visible = true)
            displayNextAd(prevAdStatus = 0)
        } ?: kotlin.run {
            AppLog.log(tag = "AppAdManager", msg = "executeAdDisplay() - adPriority is null")
            return 1
        }
        return 3
    }

    private fun fetchAdPriority() {
        scope.launch {
            // The also-block writes adPriority on the IO thread, and the status is derived from
            // that field: null gives 0, anything else gives 1.
            val priorityStatus = withContext(Dispatchers.IO) {
                CommonRepository.getInstance(activity.applicationContext)
                    .fetchAdPriority().also { adPriority = it }
                return@withContext if (adPriority == null) 0 else 1
            }
            // lifecycleScope resumes on the main thread, so the status is stored and display
            // starts there.
            adPriorityStatus = priorityStatus
            executeAdDisplay()
        }
    }

    private fun shouldDisplayAd(adProvider: app.speedtest.model.AdProvider): Boolean {
        val currCount = repository.getTodayAdDisplayCount(adProvider.id)
        val maxCount = adProvider.maxDisplayCountPerDay
        AppLog.log(tag = "AppAdManager", msg = "shouldDisplayAd(${adProvider.name}) - "
                + "currCount - $currCount | maxCount - $maxCount")
        // With currCount 3 and maxCount 3 this returns false and the provider is skipped; with
        // maxCount 0 no ad from that provider is ever shown.
        return currCount < maxCount
    }

    override fun displayNextAd(prevAdStatus: Int) {
        AppLog.log(tag = "AppAdManager", msg = "displayNextAd() - Prev. ad - $prevAdStatus")
        // The previous ad is destroyed before the container check, so it is torn down even when
        // nothing new can be shown.
        currentAd?.destroy()
        if (adContainer == null) {
            AppLog.log(tag = "AppAdManager", msg = "displayNextAd() - No ad container found.")
            return
        }
        // A skipped provider is already polled out, so the recursion moves on. For a queue [A, B]
        // where A is at its cap, B is displayed and the queue ends empty.
        if (adQueue.size > 0) {
            currentAd = adQueue.poll()
            val adConfig = currentAd!!.getAdConfig()
            if (shouldDisplayAd(adConfig)) {
                currentAd?.displayAd(adContainer!!)
            } else {
                AppLog.log(
                    tag = "AppAdManager",
                    msg = "displayNextAd() - ${adConfig.name} " +
                            "reached max ad display count ${adConfig.maxDisplayCountPerDay}"
                )
                displayNextAd(prevAdStatus = 0)
            }
        } else {
            AppLog.log(tag = "AppAdManager", msg = "displayNextAd() - No more ads to display.")
        }
    }

    /**
     * Providers call this when their config disables clicks.
     */
    override fun onAdClickDisabled() {
        AppLog.log(tag = "AppAdManager", msg = "onAdClickDisabled() - Ad click is disabled.")
        adContainer?.let { addClickDisablerView(activity, it) }
    }


    fun destroyCurrentAd() {
        currentAd?.destroy()
    }

    /**
     * Returns 4 when the first ad is still waiting on the asynchronous priority fetch. Otherwise
     * it returns the 1/2/3 result of executeAdDisplay.
     */
    fun showAd(isFirstAd: Boolean): Int {
        adDisplayStatus = 1
        // Old ad views are cleared before any new request adds its view.
        adContainer?.removeAllViewsInLayout()
        return if (isFirstAd) {
            fetchAdPriority()
            4
        } else {
            executeAdDisplay()
        }
    }

    fun setAdContainer(adContainer: FrameLayout) {
        this.adContainer = adContainer
    }

    fun setAdContainerVisible(visible: Boolean) {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        adContainer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
