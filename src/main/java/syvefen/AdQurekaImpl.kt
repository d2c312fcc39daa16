/*
 * Shows an image banner by loading the first banner's image URL with Glide into an ImageView added
 * to the caller's container. A click on the image opens the banner's click URL in a browser.
 * displayAd() starts a coroutine on the activity's lifecycle scope. It clears Glide's disk cache
 * on IO, clears the memory cache, creates the view and starts the load with a RequestListener. If
 * the setup throws or the load fails, the AdManagerCallback gets error code 4 or 5 so another
 * provider can be tried. A successful load sends a display event and only then installs the click
 * handler, which sends a click event and opens the URL.
 */
package syvefen

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import ads.AdManagerCallback
import ads.AdProvider
import app.speedtest.model.AdBanner
import app.speedtest.model.AdData
import app.system.AppLog
import app.system.ImageUrlBuilder
import com.ixnebex.speedtesttv.repo.CommonRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity must be an AppCompatActivity, because the scope field casts it during construction.
 */
class AdQurekaImpl(
    private val activity: Activity,
    private val listener: AdManagerCallback?,
    private val adData: AdData
) : AdProvider {

    /**
     * Assigned only inside requestAd's coroutine, and each request replaces it with the newest
     * view. Reading it before the first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var adView: ImageView
    private val scope: CoroutineScope = (activity as AppCompatActivity).lifecycleScope

    /**
     * Evaluated during construction, so the getAdConfig() preconditions apply when the object is
     * created. A null banner list falls back to a default AdBanner, but an empty list makes
     * first() throw.
     */
    private val adBanner: AdBanner = getAdConfig().banners?.first() ?: AdBanner()

    override fun getAdConfig(): app.speedtest.model.AdProvider {
        return adData.bannerSizes.first().syveFen.first()
    }

    override fun displayAd(adContainer: FrameLayout) {
        // Every displayAd() call adds another ImageView to the container; earlier ones are not
        // removed.
        requestAd(adContainer, createAdListener(adContainer))
    }

    /**
     * releaseAdView() does nothing, so destroy() leaves the views in the container and Glide
     * requests untouched.
     */
    override fun destroy() {
        releaseAdView()
    }

    private fun createImageView(layout: FrameLayout): ImageView {
        val imageView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        layout.addView(imageView, layoutParams)
        // Runs each time a view is created, so every displayAd() can trigger onAdClickDisabled()
        // again.
        notifyIfEnabled()
        return imageView
    }

    private fun notifyIfEnabled() {
        // Only the exact string "1" disables clicks.
        val disable = getAdConfig().isAdClickDisable == "1"
        if (disable) {
            listener?.onAdClickDisabled()
        }
    }

    private fun requestAd(layout: FrameLayout, requestListener: RequestListener<Drawable>) {
        // lifecycleScope runs on the main thread by default, so view creation and the Glide call
        // resume there after the IO block.
        scope.launch {
            try {
                // Glide's disk cache has to be cleared off the main thread
                withContext(Dispatchers.IO) {
                    // Both caches are cleared before every request, so the ALL strategy below only
                    // keeps the image until the next request.
                    Glide.get(activity).clearDiskCache()
                }
                adView = createImageView(layout)
                Glide.get(activity).clearMemory()
                Glide.with(activity)
                    .load(ImageUrlBuilder.build(adBanner.imageUrl, emptyMap()))
                    .listener(requestListener)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(adView)
            } catch (e: Exception) {
                // Catches failures from clearing the cache, creating the view or setting up Glide.
                // Failures while the image downloads go to the RequestListener instead.
                AppLog.log(TAG, "requestAd() - error - $e")
                listener?.displayNextAd(ERROR_CODE_GLIDE_ERROR)
            }
        }
    }

    private fun createAdListener(layout: FrameLayout): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                AppLog.log(TAG, "setAdListener().onLoadFailed()")
                // Error code 5, then the newest ImageView is removed. That is the view this load
                // targeted only while a single request is in flight.
                listener?.displayNextAd(ERROR_CODE_QUREKA_LOAD_FAILED)
                // remove the ad image when loading fails
                layout.removeView(adView)
                // Returning false lets Glide also notify the target of the failure.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                AppLog.log(TAG, "setAdListener().onResourceReady()")

                // track ad display here
                trackAdDisplay()

                // The click handler is set only after the image is ready, so taps during loading
                // do nothing.
                adView.setOnClickListener {
                    trackAdClick()
                }
                // Returning false lets Glide put the drawable into the ImageView.
                return false
            }
        }
    }

    fun releaseAdView() = Unit

    // Track clicks for this ad using coroutine
    fun trackAdClick() {
        AppLog.log(TAG, "onAdClick()")
        scope.launch(Dispatchers.IO) {
            val repo = CommonRepository.getInstance(activity.applicationContext)
            repo.sendAdEvent("click", adData)
        }
        // The browser opens right after the upload is launched, without waiting for the upload to
        // finish.
        openInBrowser()
    }
    // Track display for this ad using coroutine
    fun trackAdDisplay() {
        AppLog.log(TAG, "onAdDisplay()")
        scope.launch(Dispatchers.IO) {
            val repo = CommonRepository.getInstance(activity.applicationContext)
            repo.sendAdEvent("display", adData)
        }
    }

    fun openInBrowser() {
        try {
            // Any exception thrown while building or starting the intent is logged and swallowed.
            val url = adBanner.clickUrl
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A fixed browser package is tried first. If it is missing, ActivityNotFoundException
            // leads to a second try with no package set.
            intent.setPackage("com.android.chrome") // preferred default browser
            try {
                activity.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                intent.setPackage(null)
                // If no app can handle the URL, this second attempt throws and the outer catch
                // logs the error.
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            AppLog.log(TAG, "open() - $e")
        }
    }

    companion object {
        /**
         * Error code 4 is sent when requestAd's setup throws, and code 5 when Glide reports a
         * failed load.
         */
        private const val ERROR_CODE_GLIDE_ERROR = 4
        private const val ERROR_CODE_QUREKA_LOAD_FAILED = 5
        private const val TAG = "AdQurekaImpl"
    }
}
