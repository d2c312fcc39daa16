package common

/**
 * State and timings shared by the speed-test screen and the screens it hands over to.
 */
object TestState {

    /**
     * Process-wide and not persisted: these go back to false when the process restarts.
     */
    var isDownloadActive = false
    var isUploadActive = false

    /** Set by the results screen's "test again": the speed-test screen starts a new test on resume. */
    @JvmField
    var isRetestRequested = false

    /** Set by the results screen's Back: the speed-test screen comes back reset. */
    @JvmField
    var isResetRequested = false

    /** How long the splash is shown, in ms. */
    @JvmField
    var splashDuration = 2000L

    fun needleStartAngle() = 0f

    /**
     * Needle and blink timings are fixed values, not settable fields like those above.
     */
    fun needleAnimDuration() = 900L

    fun needleResetDuration() = 1000L

    fun isNeedleResetEnabled() = true

    fun bubbleBlinkInterval() = 500L
}
