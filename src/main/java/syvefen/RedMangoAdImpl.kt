/*
 * Shows one image banner from the ad data and rotates through the provider's banners by priority
 * across displays, keeping the last shown priority in the repository under the provider id.
 * displayAd builds a Glide listener and then launches a coroutine in the activity's lifecycle
 * scope. That coroutine picks a banner, clears Glide's caches, adds a fresh ImageView to the
 * container and loads the banner image at adSize. A successful load reports a display event and
 * makes the view clickable, which sends a click event and opens the banner's click URL. A failed
 * load or a thrown exception asks the callback for the next ad.
 */
package syvefen

import ads.AdManagerCallback
import ads.AdProvider
import ads.AdProviderFactory
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.speedtest.model.AdBanner
import app.speedtest.model.AdData
import app.speedtest.model.AdDimen
import app.system.AppLog
import app.system.ImageUrlBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RedMangoAdImpl(
    private val activity: Activity,
    private val listener: AdManagerCallback?,
    private val adData: AdData,
) : AdProvider {

    /**
     * The cast needs the activity to be a LifecycleOwner, or construction throws
     * ClassCastException; coroutines started here are cancelled when that lifecycle is destroyed.
     */
    private val scope = (activity as LifecycleOwner).lifecycleScope

    /**
     * Both lateinit fields are set only inside loadAd's coroutine, so the Glide listener and the
     * click path depend on it having run.
     */
    private lateinit var adBanner: AdBanner
    private lateinit var adView: ImageView

    private val adSize: AdDimen
    private var repository: CommonRepository =
        CommonRepository.getInstance(activity.applicationContext)

    init {
        // Only the first banner size entry is used; an empty bannerSizes list throws at
        // construction.
        adSize = AdProviderFactory.getAdDimen(adData.bannerSizes.first().size)

        AppLog.log(TAG, "init() - AdData - $adData")
    }


    private fun notifyAdLoaded() {
        // The listener hears onAdClickDisabled only when this flag is exactly "1"; any other
        // value, including null, stays silent.
        val adClickDisable = adData.bannerSizes.first().syveFen.first().isAdClickDisable
        if (adClickDisable == "1") {
            listener?.onAdClickDisabled()
        }
    }

    private fun createAdView(container: FrameLayout): ImageView {
        val imageView = ImageView(activity).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            isFocusable = true
        }

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        container.addView(imageView, params)

        notifyAdLoaded()

        return imageView
    }


    class BannerComparator : Comparator<AdBanner> {
        /**
         * Sorting with this puts the lowest priority first.
         */
        override fun compare(b1: AdBanner, b2: AdBanner) = b1.priority.compareTo(b2.priority)
    }

    private fun getFallbackBanner(): AdBanner {
        val banners = adData.bannerSizes.first().syveFen.first().banners
        // A null banner list yields a default AdBanner, but an empty non-null list throws, which
        // loadAd's catch handles.
        return banners?.first() ?: AdBanner()
    }

    private fun pickBanner(): AdBanner {
        val id = adData.bannerSizes.first().syveFen.first().id

        val banners = adData.bannerSizes.first().syveFen.first().banners?.sortedWith(BannerComparator())

        // Rotation and saving happen only with two or more banners; otherwise the fallback is
        // returned and nothing is stored.
        if ((banners?.size ?: 0) > 1) {

            val currentPriority = repository.getCurrentBannerPriority(id)

            // Rotate to the next banner by priority, wrapping around to the first one
            val nextBanner =
                banners?.filter { it.priority > currentPriority }.let {
                    if (!it.isNullOrEmpty())
                        it.first()
                    else {
                        banners?.first() ?: AdBanner()
                    }
                }


            // Saving the chosen priority lets the next display continue the rotation from here.
            repository.saveCurrentPriorityForBanner(id, nextBanner.priority)

            return nextBanner
        } else {

            return getFallbackBanner()
        }
    }


    private fun setAdListener(container: FrameLayout): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>,
                isFirstResource: Boolean
            ): Boolean {
                AppLog.log(TAG, "setAdListener().onLoadFailed()")
                // Returning false lets Glide go on with its own failure handling on the target.
                listener?.displayNextAd(4)
                container.removeView(adView)
                return false
            }

            override fun onResourceReady(
                res: Drawable?,
                model: Any?,
                target: Target<Drawable?>,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                AppLog.log(TAG, "setAdListener().onResourceReady() Ad size - ${res?.bounds?.width()}x${res?.bounds?.height()}")

                onAdDisplay()

                // The click handler is attached only once the image is ready.
                adView.setOnClickListener { onAdClick() }

                return false
            }
        }
    }

    private fun loadAd(
        container: FrameLayout,
        requestListener: RequestListener<Drawable>,
    ) {

        scope.launch {
            try {

                // The banner is chosen before the view exists so openInBrowser later reads the one
                // actually loaded.
                adBanner = pickBanner()


                // Glide's clearDiskCache must run off the main thread, hence the IO context; the
                // later load caches again with DiskCacheStrategy.ALL.
                withContext(Dispatchers.IO) {
                    Glide.get(activity).clearDiskCache()
                }


                // createAdView also sends the click-disabled signal, so that goes out before the
                // image result is known.
                adView = createAdView(container)

                // clearMemory has to run on the main thread, which is where lifecycleScope resumes
                // after withContext.
                Glide.get(activity).clearMemory()

                Glide.with(activity)
                    .load(ImageUrlBuilder.build(adBanner.imageUrl, emptyMap()))
                    .listener(requestListener)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .override(adSize.width, adSize.height)
                    .into(adView)


            } catch (e: Exception) {
                // Any exception raised while picking or loading, such as an empty banner list,
                // ends here and hands over to the next ad.
                AppLog.log(TAG, "requestAd() - error - $e")
                listener?.displayNextAd(4)
            }
        }
    }

    override fun getAdConfig(): app.speedtest.model.AdProvider {
        return adData.bannerSizes.first().syveFen.first()
    }

    override fun displayAd(adContainer: FrameLayout) {
        // Each call adds another ImageView to the container; only a failed load removes one.
        loadAd(adContainer, setAdListener(adContainer))
    }

    fun releaseResources() {}

    override fun destroy() {
        releaseResources()
    }

    fun onAdClick() {
        AppLog.log(TAG, "onAdClick()")
        // The click event is sent in the background without waiting, and the browser opens at
        // once.
        scope.launch(Dispatchers.IO) {
            val myRepo = CommonRepository.getInstance(
                    activity.applicationContext
            )
            myRepo.sendAdEvent("click", adData)
        }
        openInBrowser()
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

    fun openInBrowser() {

        try {
            // If adBanner was never assigned, the access throws and the outer catch only logs it.
            val uri = Uri.parse(adBanner.clickUrl)

            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setPackage("com.android.chrome")
            }

            // Prefer Chrome, fall back to any app that can handle the link
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Clearing the package lets the system pick any handler; a second failure reaches
                // the outer catch.
                intent.setPackage(null)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            AppLog.log(TAG, "open() - $e")
        }
    }

    companion object {
        private const val TAG = "AdRedMangoImpl"
    }
}
