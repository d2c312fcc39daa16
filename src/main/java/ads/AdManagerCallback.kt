package ads

// What an ad provider reports back to AppAdManager.
interface AdManagerCallback {
    // Moves on to the next queued provider; prevAdStatus tells how the previous one ended.
    fun displayNextAd(prevAdStatus: Int)

    // The provider's config asks for clicks on the ad to be blocked.
    fun onAdClickDisabled()
}
