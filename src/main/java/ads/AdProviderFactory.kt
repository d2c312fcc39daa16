package ads

import android.app.Activity
import app.speedtest.model.AdData
import app.speedtest.model.AdDimen
import app.speedtest.model.AdPriority
import syvefen.AdColonyImpl
import syvefen.AdMobImpl
import syvefen.AdQurekaImpl
import syvefen.RedMangoAdImpl
import syvefen.UnityAdImpl
import java.util.LinkedList
import java.util.Queue

// Builds the provider queue for the current screen from the fetched ad priority.
object AdProviderFactory {

    /**
     * One provider per ad source of the screen's page, in priority order. Each gets an AdData
     * whose only banner size holds only that source; sources with an unknown name are skipped.
     */
    fun create(
        priority: AdPriority,
        activity: Activity,
        callback: AdManagerCallback,
        useTestZone: Boolean
    ): Queue<AdProvider> {
        val queue: Queue<AdProvider> = LinkedList()
        // Only the page whose screenName equals the activity's simple class name is used. No match
        // gives an empty queue.
        val page = priority.pages.firstOrNull { it.screenName == activity.javaClass.simpleName }
            ?: return queue
        for (bannerSize in page.bannerSizes) {
            for (provider in bannerSize.syveFen) {
                // Each provider gets a copy with one banner size holding one source, so whoever
                // reads the first size's first source finds this provider.
                val adData = AdData(
                    priority.platformId.toString(),
                    page.id.toString(),
                    provider.isAdClickDisable == "1",
                    listOf(bannerSize.copy(bannerSize.id, bannerSize.size, listOf(provider)))
                )
                // Names must match exactly, including case. Qureka and RedMango take no
                // useTestZone.
                val adProvider = when (provider.name) {
                    "AdMob" -> AdMobImpl(activity, callback, useTestZone, adData)
                    "AdColony" -> AdColonyImpl(activity, callback, useTestZone, adData)
                    "Unity" -> UnityAdImpl(activity, callback, useTestZone, adData)
                    "Qureka" -> AdQurekaImpl(activity, callback, adData)
                    "RedMango" -> RedMangoAdImpl(activity, callback, adData)
                    else -> null
                }
                adProvider?.let { queue.add(it) }
            }
        }
        return queue
    }

    // "320x50" -> AdDimen(320, 50).
    fun getAdDimen(size: String): AdDimen {
        // Input with no "x" throws IndexOutOfBoundsException. A side that is not an integer throws
        // NumberFormatException.
        val parts = size.split("x")
        return AdDimen(parts[0].trim().toInt(), parts[1].trim().toInt())
    }
}
