/*
 * Runs the speed test screen: the start/stop button starts or stops NetworkMonitor, and progress
 * comes back both as EventBus events and as numbered Handler messages. These move a rotating
 * needle, fill a 15-step progress bar, blink and colour four quality bubbles and show ping and
 * jitter. The needle angles, progress count, bubble state, finished flag and ad status are fields
 * shared by these paths, alongside global flags in TestState. A finished test sweeps the needle
 * back, fades the gauge out and opens ResultsActivity with the test id. onCreate must create the
 * ad manager before binding views and build the Handler before any test starts, since both are
 * dereferenced with !!.
 */
package com.ixnebex.speedtesttv.ui

import android.Manifest
import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ads.AppAdManager
import base.BaseActivity
import com.bumptech.glide.Glide
import com.ixnebex.speedtesttv.R
import com.ixnebex.speedtesttv.main.NetpulseTvApp
import com.ixnebex.speedtesttv.repo.CommonRepository
import com.ixnebex.speedtesttv.ui.datausage.DataUsageActivity
import com.ixnebex.speedtesttv.ui.datausage.DataUsageSettingsActivity
import com.ixnebex.speedtesttv.ui.settings.SettingsActivity
import com.ixnebex.speedtesttv.utils.AppException
import app.system.AppLog
import common.AppPermissions
import app.system.NetworkUtils
import common.TestState
import app.system.PermissionHelper
import consent.OptInDialog
import dialog.MessageDialog
import events.AdDisplayEvent
import events.EventBusHelper
import events.PingFinishEvent
import events.PingStartEvent
import events.SpeedTestCancelEvent
import events.SpeedTestExceptionEvent
import events.SpeedTestFinishEvent
import events.SpeedTestStartEvent
import events.TaskFinishEvent
import events.TaskStartEvent
import events.TopSpeedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.speedtest.model.ActiveResult
import app.speedtest.model.PingJitter
import network.NetworkMonitor
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.PrefsManager
import usage.UsageManagerHelper
import app.views.ViewIds
import java.util.Timer
import java.util.TimerTask
import kotlin.math.log10

/**
 * View fields are nullable and filled once in bindViews, and most methods dereference them with
 * !!, so those methods must run after onCreate has bound the layout. The nested animation
 * listeners read needleLayout, downloadStatusLayout, uploadStatusLayout, networkParamsLayout,
 * adsLayoutMiddle and startStopTestImage through their activity reference.
 */
class SpeedTestActivity : BaseActivity() {
    private var progressBarBgLayout: RelativeLayout? = null
    private var testDurationBar: ProgressBar? = null
    var needleImage: ImageView? = null
        private set
    private var downloadSymbolImage: ImageView? = null
    private var uploadSymbolImage: ImageView? = null
    private var dialLayout: LinearLayout? = null
    private var progressBarLayout: RelativeLayout? = null
    var needleLayout: LinearLayout? = null
        private set
    var downloadStatusLayout: LinearLayout? = null
        private set
    var uploadStatusLayout: LinearLayout? = null
        private set
    var networkParamsLayout: LinearLayout? = null
        private set
    private var dlSpeedText: TextView? = null
    private var ulSpeedText: TextView? = null
    private var pingText: TextView? = null
    private var jitterText: TextView? = null
    private var titleText: TextView? = null
    private var downloadText: TextView? = null
    private var uploadText: TextView? = null
    private var messageText: TextView? = null
    var startStopTestImage: ImageView? = null
        private set
    /**
     * Last angle the download animation reached. Each new download animation starts here, and its
     * end listener stores the target back, so successive speed updates sweep on from the previous
     * position.
     */
    private var downloadRotation = 0f
    /**
     * Timer that posts Handler message 8 to blink the bubbles. At most one is live, because
     * startSpeedTest calls cancelTimer before scheduling a new one.
     */
    private var repeatTimer: Timer? = null
    var messageHandler: Handler? = null
        private set
    private var isTestRunning = false
    private var bubbleSdImage: ImageView? = null
    private var bubbleHdImage: ImageView? = null
    private var bubble4kImage: ImageView? = null
    private var bubble8kImage: ImageView? = null
    /**
     * 0 means all bubbles show the red image and 1 means all show the unselected image;
     * toggleBubbles flips between the two.
     */
    private var bubbleStatus = 0
    /**
     * Number of speed updates shown since the bar was last shown or hidden, one per download or
     * upload result, against a bar maximum of 15.
     */
    private var progressCount = 0
    /**
     * Last upload angle; resetNeedleToZero sweeps back to zero from this value.
     */
    private var uploadRotation = 0f
    private var adContainer: FrameLayout? = null
    private var adController: AppAdManager? = null
    /**
     * Id taken from SpeedTestFinishEvent and passed to ResultsActivity as the speed_test_id extra.
     */
    private var speedTestId: Long = 0
    private var pingLottieView: com.airbnb.lottie.LottieAnimationView? = null
    private var pingDialLayout: LinearLayout? = null
    private var needleRootLayout: LinearLayout? = null
    private var pingAnimLayout: androidx.constraintlayout.widget.ConstraintLayout? = null
    private var messageDialog: MessageDialog? = null
    /**
     * Set when the finish event arrives and cleared in openResultsActivity; onResume reads it to
     * decide between opening results and restoring the idle state.
     */
    private var speedTestFinished = false
    var adsLayoutMiddle: LinearLayout? = null
        private set
    private var wifiWarningText: TextView? = null
    /**
     * Text for the error dialog, chosen from the exception type in onSpeedTestException; exception
     * types that match no branch keep the previous text.
     */
    private var errorMessage: String = ""
    /**
     * Starts at 1 so the first resume calls showAd(true); openResultsActivity sets it to 2.
     */
    private var adStatus = 1
    /**
     * Assigned only when initBrightSdk shows the consent dialog, so on other paths it stays
     * uninitialized and must not be read.
     */
    private lateinit var consentDialog: OptInDialog


    /**
     * Order matters here: adController must exist before bindViews hands it the ad container, and
     * views must be bound before hideTestLayouts and bindClickListeners dereference them. testFlag
     * is set to 0 here and read again in onDestroy to decide which helper to release.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_start_test)
        adController = AppAdManager(this)

        PrefsManager.get(this).setTestFlag(0)
        EventBusHelper.register(this)
        // The permission check runs only on API levels above LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            requestRequiredPermissions()
        }
        bindViews()
        hideTestLayouts()
        initHandler()
        bindClickListeners()
        AppLog.log(TAG, "onCreate()")
        initBrightSdk(savedInstanceState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPingFinish(eventPingFinish: PingFinishEvent) {
        val ping = eventPingFinish.result.ping
        val jitter = eventPingFinish.result.jitter
        // Appends the ms unit unless the value is N.A. in any case, e.g. ping "23" shows "23 ms"
        // while "n.a." is shown as is; afterwards the ping animation gives way to the dial again.
        pingText!!.text = ping + if (ping.equals("N.A.", ignoreCase = true)) "" else " ms"
        jitterText!!.text = jitter + if (jitter.equals("N.A.", ignoreCase = true)) "" else " ms"
        setPingAnimation(false)
        AppLog.log(TAG, "onPingFinish()")
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Refreshed from NetworkMonitor on every resume instead of keeping the value from before
        // the pause.
        isTestRunning = isTestInProgress()
        // Runs on every resume, so the ad request mode depends on the adStatus left by the
        // previous showAd call or by openResultsActivity.
        refreshAd()
        // The restore and results paths run only when isTestRunning is false. A finished test
        // therefore opens results on resume only in that state.
        if (!isTestRunning) {
            if (speedTestFinished) {
                clearNeedleAnimation()
                // speedTestFinished is cleared inside openResultsActivity, so results open once
                // per finished test.
                openResultsActivity()
            } else {
                resumeTestState()
                startStopTestImage!!.isEnabled = true
            }
        }
        // The warning is visible exactly when NetworkUtils reports a Wi-Fi connection; INVISIBLE
        // keeps its layout space otherwise.
        wifiWarningText?.visibility =
            if (NetworkUtils.isWifiConnected(applicationContext)) View.VISIBLE else View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        AppLog.log(TAG,"onDestroy()")

        // Unregistering first stops EventBus from delivering further events to this activity while
        // it tears down the timer, the TestState activity flags, monitoring, the dialog and the
        // current ad.
        EventBusHelper.unregister(this)
        cancelTimer()
        TestState.isDownloadActive = false
        TestState.isUploadActive = false
        stopNetworkMonitoring()
        dismissDialog()
        adController!!.destroyCurrentAd()

        // Releases CommonRepository when testFlag is 0, the value onCreate sets, and
        // UsageManagerHelper when it is 1; any other value releases neither.
        when(PrefsManager.get(this).testFlag()){
            0 -> CommonRepository.release()
            1 -> UsageManagerHelper.release()
        }

        super.onDestroy()
        NetpulseTvApp.trackEvent(this, "onDestroy() on SpeedTestActivity")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // A result for request code 1001 whose arrays have matching lengths is consumed here
        // without reading grantResults; every other result goes to the superclass.
        if (requestCode != 1001 || grantResults.size != permissions.size) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDisplayAd(eventDisplayAd: AdDisplayEvent) {
        AppLog.log(TAG, "onEventDisplayAd()")
        // Both this event and Handler message 9 end in onAdDisplayed.
        onAdDisplayed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestCancel(eventCancel: SpeedTestCancelEvent) {
        AppLog.log(TAG, "onSpeedTestCancel()")
        // A cancel event closes the screen; onDestroy then stops monitoring and releases
        // resources.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestStart(eventStart: SpeedTestStartEvent) {
        AppLog.log(TAG, "onSpeedTestStart()")
        // Same steps as Handler message 3: re-enables the button, stops the blinking, shows the
        // gauge area and starts the progress bar from zero.
        startStopTestImage!!.isEnabled = true
        showTestPreparingState()
        showProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopSpeedChanged(eventTop: TopSpeedEvent) {
        // testType 1 drives the download needle and 2 the upload needle; other values are ignored.
        when (eventTop.testType) {
            1 -> showDownloadResult(eventTop.speed)
            2 -> showUploadResult(eventTop.speed)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestException(eventException: SpeedTestExceptionEvent) {
        AppLog.log(TAG, "onSpeedTestException()")
        when (eventException.exception) {
            is AppException.ConnectionInterruptedException ->
                errorMessage = getString(R.string.please_try_again)

            is AppException.NoInternetConnectionException ->
                errorMessage = getString(R.string.oops_no_internet_connection)

            is AppException.ApiServerFailedException -> errorMessage = getString(R.string.server_failure)
            is AppException.TestServerFailedException -> errorMessage = getString(R.string.server_failure)
            is AppException.UnknownException -> errorMessage = getString(R.string.some_error_occurred)
        }
        // After the message is chosen, resetTestUi returns the screen to the idle state and shows
        // that message in a dialog.
        resetTestUi()
    }

    // shows the finished state, then resets the start button and needle after a short delay
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestFinish(eventFinish: SpeedTestFinishEvent) {
        AppLog.log(TAG, "onSpeedTestFinish()")
        // The coroutine belongs to lifecycleScope, so if the activity is destroyed during the 2500
        // ms delay the later steps do not run. The reset sweep started here leads through
        // animateNeedleReset and fadeOutTestViews to ResultsActivity.
        lifecycleScope.launch {
            speedTestId = eventFinish.speedTestId
            speedTestFinished = true
            // The button stays disabled until onResume re-enables it on its idle path, which runs
            // once speedTestFinished has been cleared.
            startStopTestImage!!.isEnabled = false
            hideProgress()
            resetNeedleToZero()
            delay(2500)
            AppLog.log(TAG, "onSpeedTestFinish() after 2 sec")
            switchStartStopImage("stop")
            needleImage!!.rotation = TestState.needleStartAngle()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestTaskFinish(taskFinishEvent: TaskFinishEvent) {
        AppLog.log(TAG, "onSpeedTestTaskFinish() task - " + taskFinishEvent.task)
        val task = taskFinishEvent.task
        if (task == 1) {
            hideProgress()
            // Task 1 is the download phase. The needle falls back from the last
            // download angle before the next phase starts.
            animateNeedleStop(downloadRotation, 0f)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedTestTaskStart(taskStartEvent: TaskStartEvent) {
        AppLog.log(TAG, "onSpeedTestTaskStart() task - " + taskStartEvent.task)
        val task = taskStartEvent.task
        // Task 2 restarts the bar from zero, so upload updates are counted separately from
        // download ones; other tasks change nothing.
        if (task == 2) {
            showProgress()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPingStart(eventPingStart: PingStartEvent) {
        AppLog.log(TAG, "onPingStart()")
        setPingAnimation(true)
    }

    /**
     * All three fades last 500 ms. Only the needle_layout tag has an action in
     * ViewFadeOutListener, so the end of that fade opens ResultsActivity.
     */
    private fun fadeOutTestViews() {
        fadeOutView(dialLayout, 500, "dial_layout")
        fadeOutView(progressBarLayout, 500, "progress_bar_layout")
        fadeOutView(needleLayout, 500, "needle_layout")
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // Assigns FULLSCREEN alone to systemUiVisibility, which replaces any other visibility
        // flags set on the decor view.
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Skipped when savedInstanceState is present, so a recreated activity does not show the
     * consent dialog again. The dialog appears when PrefsManager.consent() is nonzero, and the
     * user's choice is saved through CommonRepository as 1 for opt-in or 0 otherwise, on
     * Dispatchers.IO.
     */
    private fun initBrightSdk(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            AppLog.log(TAG, "initBrightSdk() savedInstanceState is not NULL")
            return
        }
        if (PrefsManager.get(this).consent() != 0) {
            consentDialog = OptInDialog(this) { isUserOptIn: Boolean ->
                AppLog.log(TAG, "initBrightSdk() isUserOptIn - $isUserOptIn")
                lifecycleScope.launch(Dispatchers.IO) {
                    val userOptInStatus = if (isUserOptIn) {
                        1
                    } else {
                        0
                    }
                    CommonRepository.getInstance(applicationContext)
                        .saveUserOptInPreference(userOptInStatus)
                }
            }
            consentDialog.show()
        }
    }

    private fun bindViews() {
        adsLayoutMiddle = findViewById(R.id.ads_layout_middle)
        adContainer = findViewById(R.id.adViewContainer)
        // adController!! requires onCreate to have created the manager before this call.
        adController!!.setAdContainer(adContainer!!)
        downloadStatusLayout = findViewById(R.id.download_status_layout)
        uploadStatusLayout = findViewById(R.id.upload_status_layout)
        dialLayout = findViewById(R.id.dial_layout)
        needleLayout = findViewById(R.id.needle_layout)
        progressBarLayout = findViewById(R.id.progress_bar_layout)
        networkParamsLayout = findViewById(R.id.network_params_layout)
        progressBarBgLayout = findViewById(R.id.progress_bar_bg_layout)
        testDurationBar = findViewById(R.id.test_duration_pb)
        // With a maximum of 15 the bar is full after 15 speed updates; ProgressBar clamps any
        // larger progress to the maximum.
        testDurationBar?.max = 15
        startStopTestImage = findViewById(R.id.start_stop_test_iv)
        needleImage = findViewById(R.id.needle_iv)
        downloadSymbolImage = findViewById(R.id.download_symbol_iv)
        uploadSymbolImage = findViewById(R.id.upload_symbol_iv)
        bubbleSdImage = findViewById(R.id.bubble_sd_iv)
        bubbleHdImage = findViewById(R.id.bubble_hd_iv)
        bubble4kImage = findViewById(R.id.bubble_4k_iv)
        bubble8kImage = findViewById(R.id.bubble_8k_iv)
        titleText = findViewById(R.id.title_tv)
        messageText = findViewById(R.id.message_tv)
        messageText?.setSingleLine(true)
        dlSpeedText = findViewById(R.id.dl_speed_tv)
        ulSpeedText = findViewById(R.id.ul_speed_tv)
        downloadText = findViewById(R.id.download_text_tv)
        uploadText = findViewById(R.id.upload_text_tv)
        pingText = findViewById(R.id.ping_tv)
        jitterText = findViewById(R.id.jitter_tv)
        pingAnimLayout = findViewById(R.id.ping_anim_layout)
        pingLottieView = findViewById(R.id.ping_lottie_anim_view)
        // pingDialLayout and dialLayout are bound to the same dial_layout view, so ping animation
        // visibility changes also act on the view the fade chain animates.
        pingDialLayout = findViewById(R.id.dial_layout)
        needleRootLayout = findViewById(R.id.needle_root_layout)
        wifiWarningText = findViewById(R.id.wifi_warning_tv)
        // The data usage entry is shown only on API 23 and above, with an animated GIF loaded by
        // Glide; below that it is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<RelativeLayout>(ViewIds.dataUsageLayout)?.visibility = View.VISIBLE
            Glide.with(this).asGif().load(R.drawable.ott).into(findViewById<ImageView>(ViewIds.ottImage))
        } else {
            findViewById<RelativeLayout>(ViewIds.dataUsageLayout)?.visibility = View.GONE
        }
        val settingsButton = findViewById<ImageView>(ViewIds.settingsImage)
        settingsButton.visibility = View.GONE
    }

    private fun isTestInProgress(): Boolean {
        // Asks NetworkMonitor each time instead of reading a field, so every caller gets the
        // current state.
        return NetworkMonitor.isTestRunning(applicationContext)
    }

    private fun refreshAd() {
        // adStatus holds whatever showAd returns. Only 1 and 2 trigger another ad request on
        // resume, so any other returned value stops further calls.
        if (adStatus == 1) {
            // Example: after openResultsActivity sets 2, the next resume takes the second branch,
            // calls showAd(false) and keeps whatever value it returns.
            adStatus = adController!!.showAd(true)
        } else if (adStatus == 2) {
            adStatus = adController!!.showAd(false)
        }
    }

    /**
     * Hides the gauge parts, then starts the intro chain: the end of the dial fade-in fades in the
     * button, the end of that fades in the needle and both status layouts, and the end of the
     * upload status fade fades in the network params and the middle ad layout. titleText is GONE
     * and not part of the chain.
     */
    private fun hideTestLayouts() {
        adsLayoutMiddle!!.visibility = View.INVISIBLE
        titleText!!.visibility = View.GONE
        dialLayout!!.visibility = View.INVISIBLE
        progressBarLayout!!.visibility = View.INVISIBLE
        startStopTestImage!!.visibility = View.INVISIBLE
        needleLayout!!.visibility = View.INVISIBLE
        downloadStatusLayout!!.visibility = View.INVISIBLE
        uploadStatusLayout!!.visibility = View.INVISIBLE
        networkParamsLayout!!.visibility = View.INVISIBLE
        fadeInView(dialLayout, 500, "dial_iv")
    }

    /**
     * Returns the screen to idle after an error. Clearing isRetestRequested stops resumeTestState
     * from restarting the test, both direction icons go back to grey, the blinking and needle
     * animation stop, and the dialog's OK moves focus to the start button if it is enabled.
     */
    private fun resetTestUi() {
        startStopTestImage!!.isEnabled = true
        switchStartStopImage("stop")
        TestState.isRetestRequested = false
        progressBarLayout!!.visibility = View.INVISIBLE
        messageText!!.visibility = View.INVISIBLE
        downloadSymbolImage!!.setImageResource(R.drawable.dl3x)
        downloadText!!.setTextColor(resources.getColor(R.color.colorGrey))
        uploadSymbolImage!!.setImageResource(R.drawable.ul3x)
        uploadText!!.setTextColor(resources.getColor(R.color.colorGrey))
        cancelTimer()
        clearNeedleAnimation()
        resetBubbles()
        needleImage!!.rotation = TestState.needleStartAngle()
        showDialog(errorMessage, "OK", null,
            onPositiveClick = {
                // Focus start/stop button
                startStopTestImage?.let { btn ->
                    if (btn.isEnabled) btn.requestFocus()
                }
            },
            onNegativeClick = null
        )
    }

    /**
     * Rotates about the needle's own centre from fromAngle to toAngle, applied on top of the
     * view's rotation property, and fillAfter keeps the final angle once the animation ends. The
     * end listener records the target in downloadRotation as the start point for the next update.
     * startAnimation replaces any animation still running on the needle.
     */
    private fun animateDownloadNeedle(fromAngle: Float, toAngle: Float) {
        val rotateAnimation = RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = TestState.needleAnimDuration()
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.fillAfter = true
        rotateAnimation.isFillEnabled = true
        rotateAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                setDownloadRotation(toAngle)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        needleImage!!.startAnimation(rotateAnimation)
    }

    /**
     * Uses TestState.needleResetDuration. Its end zeroes the stored angles and calls
     * fadeOutTestViews, its only caller, so this sweep is what leads from the finish event to
     * ResultsActivity.
     */
    private fun animateNeedleReset(fromAngle: Float, toAngle: Float) {
        val rotateAnimation = RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = TestState.needleResetDuration()
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.fillAfter = true
        rotateAnimation.isFillEnabled = true
        rotateAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                resetNeedleAngles()
                fadeOutTestViews()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        needleImage!!.startAnimation(rotateAnimation)
    }

    /**
     * Same rotation as the download animation, but the end angle is recorded in uploadRotation,
     * from which resetNeedleToZero later sweeps back.
     */
    private fun animateUploadNeedle(fromAngle: Float, toAngle: Float) {
        val rotateAnimation = RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = TestState.needleAnimDuration()
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.fillAfter = true
        rotateAnimation.isFillEnabled = true
        rotateAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                setUploadRotation(toAngle)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        needleImage!!.startAnimation(rotateAnimation)
    }

    private fun openDataUsage() {
        // Opens DataUsageActivity when PermissionHelper reports usage-stats access, and
        // DataUsageSettingsActivity otherwise.
        if (PermissionHelper.isUsageStatsAllowed(this)) {
            startActivity(Intent(this, DataUsageActivity::class.java))
        } else {
            startActivity(Intent(this, DataUsageSettingsActivity::class.java))
        }
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
    }

    private fun openResultsActivity() {
        // Setting 2 makes the next refreshAd call showAd(false). setAdsEnabled(true) hides the ad
        // container, and setButtonsEnabled(true) re-enables the settings and data usage entries
        // that startSpeedTest disabled.
        adStatus = 2
        setAdsEnabled(true)
        speedTestFinished = false
        setButtonsEnabled(true)
        val intent = Intent(this, ResultsActivity::class.java)
        intent.putExtra("speed_test_id", speedTestId)
        AppLog.log(TAG, "openResultsActivity() id - $speedTestId")
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
    }

    /**
     * Clears any running animation before a fixed 1000 ms fall. The listener does nothing, so
     * downloadRotation keeps its last value.
     */
    private fun animateNeedleStop(fromAngle: Float, toAngle: Float) {
        needleImage!!.clearAnimation()
        val rotateAnimation = RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 1000
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.fillAfter = true
        rotateAnimation.isFillEnabled = true
        rotateAnimation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        needleImage!!.startAnimation(rotateAnimation)
    }

    private fun resetNeedleToZero() {
        needleImage!!.clearAnimation()
        // Starts from uploadRotation; when no upload update has arrived that value is 0 and the
        // sweep shows no movement.
        animateNeedleReset(uploadRotation, 0f)
    }

    private fun resetBubbles() {
        // Status 0 makes the next toggleBubbles call switch to the unselected images.
        bubbleStatus = 0
        bubbleSdImage!!.setImageResource(R.drawable.bubble_red)
        bubbleHdImage!!.setImageResource(R.drawable.bubble_red)
        bubble4kImage!!.setImageResource(R.drawable.bubble_red)
        bubble8kImage!!.setImageResource(R.drawable.bubble_red)
    }

    /**
     * Runs when the reset sweep ends; zeroing both stored angles makes the next test's first
     * animations start from zero.
     */
    private fun resetNeedleAngles() {
        needleImage!!.rotation = TestState.needleStartAngle()
        downloadRotation = 0f
        uploadRotation = 0f
    }

    /**
     * Makes the dial, bar and needle layouts visible and opaque again, undoing the alpha of 0 left
     * by a finished test's fade-out. progressBarLayout is then hidden again, so only its alpha
     * stays restored.
     */
    private fun prepareTestViews() {
        cancelTimer()
        clearNeedleAnimation()
        resetBubbles()
        dialLayout!!.visibility = View.VISIBLE
        progressBarLayout!!.visibility = View.VISIBLE
        needleLayout!!.visibility = View.VISIBLE
        dialLayout!!.alpha = 1f
        progressBarLayout!!.alpha = 1f
        needleLayout!!.alpha = 1f
        progressBarLayout!!.visibility = View.INVISIBLE
        messageText!!.visibility = View.INVISIBLE
    }

    /**
     * Branches are checked in order and the first match wins, e.g. tsDL -1 together with tsUL -100
     * only updates the download side. Speeds are shown only while the matching TestState flag is
     * set, so results that arrive after stopSpeedTest cleared the flags are dropped. The -300
     * branch also needs TestState.isNeedleResetEnabled().
     */
    private fun handleActiveResult(activeResult: ActiveResult) {
        if (activeResult.tsDL == -1L) {
            if (TestState.isDownloadActive) {
                showDownloadResult(activeResult.speedDL)
            }
        } else if (activeResult.tsUL == -1L) {
            if (TestState.isUploadActive) {
                showUploadResult(activeResult.speedUL)
            }
        } else if (activeResult.tsUL == -200L) {
            needleImage!!.rotation = TestState.needleStartAngle()
        } else if (activeResult.tsUL == -100L) {
            switchStartStopImage("stop")
            needleImage!!.rotation = TestState.needleStartAngle()
        } else if (activeResult.tsUL == -300L && TestState.isNeedleResetEnabled()) {
            startStopTestImage!!.isEnabled = false
            resetNeedleToZero()
        }
    }

    private fun updatePingJitter(pingJitter: PingJitter) {
        val ping = pingJitter.ping
        val jitter = pingJitter.jitter
        // Same unit rule as onPingFinish, but the ping animation is left as it is.
        pingText!!.text = ping + if (ping.equals("N.A.", ignoreCase = true)) "" else " ms"
        jitterText!!.text = jitter + if (jitter.equals("N.A.", ignoreCase = true)) "" else " ms"
    }

    @SuppressLint("HandlerLeak")
    fun initHandler() {
        // Handler() binds to the looper of the calling thread, so, created from onCreate, its
        // messages run on the main thread; this lets the Timer thread hand the bubble toggles over
        // to the UI thread.
        messageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // Code 3 matches onSpeedTestStart, 4 and 6 both hide the bar, 7 re-enables the
                // button and shows the error dialog, and 10 shows the ping animation only when
                // arg1 is 1 and hides it otherwise; unknown codes are ignored.
                when (msg.what) {
                    1 -> {
                        // msg.obj must be an ActiveResult for code 1 and a PingJitter for code 2,
                        // otherwise the cast throws ClassCastException.
                        val activeResult = msg.obj as ActiveResult
                        handleActiveResult(activeResult)
                    }

                    2 -> {
                        val pingJitter = msg.obj as PingJitter
                        updatePingJitter(pingJitter)
                    }

                    3 -> {
                        startStopTestImage!!.isEnabled = true
                        showTestPreparingState()
                        showProgress()
                    }

                    4 -> hideProgress()
                    5 -> showProgress()
                    6 -> hideProgress()
                    7 -> {
                        startStopTestImage!!.isEnabled = true
                        resetTestUi()
                    }

                    8 -> toggleBubbles()
                    9 -> onAdDisplayed()
                    10 -> {
                        val showPingAnim = msg.arg1 == 1
                        setPingAnimation(showPingAnim)
                    }
                }
            }
        }
    }

    private fun onAdDisplayed() {}

    fun setDownloadRotation(downloadRotation: Float) {
        this.downloadRotation = downloadRotation
    }

    fun setUploadRotation(uploadRotation: Float) {
        this.uploadRotation = uploadRotation
    }

    fun showDialog(
        title: String?,
        positive: String?,
        negative: String?,
        onPositiveClick: (() -> Unit)?,
        onNegativeClick: (() -> Unit)?
    ) {
        // Does nothing once the activity is finishing. At most one dialog is kept: one still
        // showing is dismissed and replaced. title and positive must be non-null or !! throws
        // NullPointerException; negative and both callbacks may be null.
        if (isFinishing) return
        messageDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        messageDialog = MessageDialog(this, title!!, positive!!, negative,
            onPositiveClick, onNegativeClick)
        messageDialog!!.show()
    }

    fun startNetworkMonitoring() {
        NetworkMonitor.start(applicationContext)
    }

    private fun bindClickListeners() {
        // The running state is re-read on every click, so the button's action follows
        // NetworkMonitor and not the image currently shown.
        startStopTestImage!!.setOnClickListener { view ->
            isTestRunning = isTestInProgress()
            needleImage!!.rotation = TestState.needleStartAngle()
            // When isTestRunning is false this branch starts a test. The "start" image set here is
            // the stop-test selector, meaning the button now acts as a stop control.
            if (!isTestRunning) {
                // The button stays disabled until onSpeedTestStart or Handler message 3 re-enables
                // it, so repeated presses are ignored while the test starts.
                startStopTestImage!!.isEnabled = false
                switchStartStopImage("start")
                startSpeedTest()
            } else {
                switchStartStopImage("stop")
                stopSpeedTest()
            }
        }
        findViewById<ImageView>(ViewIds.settingsImage)?.setOnClickListener { view -> openSettings() }
        findViewById<RelativeLayout>(ViewIds.dataUsageLayout)?.setOnClickListener { view -> openDataUsage() }
    }

    private fun hideProgress() {
        // Zeroing progressCount here means the next increment starts the count from one.
        progressCount = 0
        testDurationBar!!.progress = progressCount
        testDurationBar!!.visibility = View.INVISIBLE
        progressBarBgLayout!!.visibility = View.INVISIBLE
    }

    private fun fadeInView(
        view: View?,
        duration: Long,
        tag: String
    ) {
        // Alpha is set to 0 before the view becomes visible, so it does not appear at full opacity
        // first. The listener continues the intro chain according to the tag. A null view throws
        // NullPointerException.
        view!!.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(ViewChainAnimationListener(tag, this))
    }

    private fun showProgress() {
        // Showing the bar restarts the count, so every phase fills the bar from zero.
        progressCount = 0
        testDurationBar!!.progress = progressCount
        testDurationBar!!.visibility = View.VISIBLE
        progressBarBgLayout!!.visibility = View.VISIBLE
    }

    private fun fadeOutView(view: View?, duration: Long, tag: String) {
        // The view ends at alpha 0 but keeps its visibility; prepareTestViews restores alpha 1 for
        // the next test.
        view!!.alpha = 1f
        view.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(ViewFadeOutListener(tag, this))
    }

    // speed test related
    private fun speedToAngle(speed: Float): Float {
        // Maps speed on a log scale at 60 degrees per decade of speed times ten: 0.1 gives 0, 1
        // gives 60, 10 gives 120, 100 gives 180, values just under 1000 approach 240, and 1000 or
        // more is fixed at 240. Below 0.1 the angle stays 0, and NaN fails every comparison, so it
        // also gives 0.
        var angle = 0f
        if (!(speed < 0.1)) {
            if (speed < 1000) {
                angle = (log10((speed * 10).toDouble()) * 60).toFloat()
            } else if (speed >= 1000) {
                angle = 240f
            }
        }
        return angle
    }

    private fun scheduleRepeatingTimer(delay: Long) {
        // The first tick is immediate and then one follows every delay ms. The task runs on the
        // Timer's own thread and only posts message 8, leaving the image changes to the Handler.
        repeatTimer = Timer()
        repeatTimer!!.schedule(object : TimerTask() {
            override fun run() {
                messageHandler!!.sendEmptyMessage(8)
            }
        }, 0, delay)
    }

    /**
     * The bubbles blink until showTestPreparingState cancels the timer. Shown results are zeroed
     * and the settings and data usage entries disabled before NetworkMonitor starts.
     */
    private fun startSpeedTest() {
        cancelTimer()
        scheduleRepeatingTimer(TestState.bubbleBlinkInterval())
        progressBarLayout!!.visibility = View.INVISIBLE
        messageText!!.visibility = View.VISIBLE
        resetResultValues()
        setButtonsEnabled(false)
        startNetworkMonitoring()
    }

    private fun showTestPreparingState() {
        // Stops the blinking and leaves every bubble red with status 0, so updateBubbles colours
        // them from a known state, and the waiting message gives way to the progress area.
        cancelTimer()
        resetBubbles()
        messageText!!.visibility = View.INVISIBLE
        progressBarLayout!!.visibility = View.VISIBLE
    }

    private fun stopSpeedTest() {
        // The TestState activity flags are cleared first, so late results reaching
        // handleActiveResult are ignored. animateDownloadNeedle(0f, 0f) replaces any running
        // needle animation with one that stays at 0, and its end sets downloadRotation to 0.
        TestState.isDownloadActive = false
        TestState.isUploadActive = false
        cancelTimer()
        resetResultValues()
        resetBubbles()
        progressBarLayout!!.visibility = View.INVISIBLE
        messageText!!.visibility = View.INVISIBLE
        animateDownloadNeedle(0f, 0f)
        setButtonsEnabled(true)
        stopNetworkMonitoring()
    }

    private fun setPingAnimation(show: Boolean) {
        displayPingAnimation(show)
    }

    /**
     * Each request flag is cleared before it is acted on, so it is handled once. A retest starts a
     * new test, or stops the one NetworkMonitor reports as running. Shown results are zeroed on
     * every call.
     */
    private fun resumeTestState() {
        resetResultValues()
        if (TestState.isResetRequested) {
            TestState.isResetRequested = false
            prepareTestViews()
        }
        if (TestState.isRetestRequested) {
            TestState.isRetestRequested = false
            prepareTestViews()
            uploadSymbolImage!!.setImageResource(R.drawable.ul3x)
            uploadText!!.setTextColor(resources.getColor(R.color.colorGrey))
            isTestRunning = isTestInProgress()
            needleImage!!.rotation = TestState.needleStartAngle()
            if (!isTestRunning) {
                switchStartStopImage("start")
                startSpeedTest()
            } else {
                stopSpeedTest()
            }
        }
    }

    private fun requestRequiredPermissions() {
        // Returns without asking when all four permissions are granted; otherwise requests the
        // AppPermissions.REQUIRED set under code 1001, the code onRequestPermissionsResult checks
        // for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CHANGE_NETWORK_STATE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.FOREGROUND_SERVICE
            ) == PackageManager.PERMISSION_GRANTED) return
        ActivityCompat.requestPermissions(this, AppPermissions.REQUIRED, 1001)
    }

    private fun cancelTimer() {
        // Timer.cancel discards scheduled runs, and nulling the field lets later calls skip
        // through the null check.
        if (repeatTimer != null) {
            repeatTimer!!.cancel()
            repeatTimer = null
        }
    }

    private fun clearNeedleAnimation() {
        needleImage?.clearAnimation()
    }

    private fun stopNetworkMonitoring() {
        NetworkMonitor.stop(applicationContext)
    }

    /**
     * Zeroes the shown values, the stored needle angles and the bar's progress but not
     * progressCount, so the next increment continues the old count unless showProgress or
     * hideProgress runs first.
     */
    private fun resetResultValues() {
        AppLog.log(TAG, "clearPrevResultValues()")
        dlSpeedText!!.text = "0.00"
        ulSpeedText!!.text = "0.00"
        pingText!!.text = "0 ms"
        jitterText!!.text = "0 ms"
        downloadRotation = 0f
        uploadRotation = 0f
        testDurationBar!!.progress = 0
    }

    private fun switchStartStopImage(state: String) {
        AppLog.log(TAG, "switchImageAccordingToTestStatus() - $state")
        // Strings other than start or stop, in any case, change nothing.
        if (state.equals("start", ignoreCase = true)) {
            startStopTestImage!!.setImageResource(R.drawable.selector_stop_test)
        } else if (state.equals("stop", ignoreCase = true)) {
            startStopTestImage!!.setImageResource(R.drawable.selector_start_test)
        }
    }

    private fun setBubblesUnselected() {
        // Status 1 tells toggleBubbles that the unselected images are showing.
        bubbleStatus = 1
        bubbleSdImage!!.setImageResource(R.drawable.bubble_unsel)
        bubbleHdImage!!.setImageResource(R.drawable.bubble_unsel)
        bubble4kImage!!.setImageResource(R.drawable.bubble_unsel)
        bubble8kImage!!.setImageResource(R.drawable.bubble_unsel)
    }

    /**
     * Each timer tick alternates between red and unselected, which makes the bubbles blink from
     * startSpeedTest until the test starts.
     */
    private fun toggleBubbles() {
        if (bubbleStatus == 0) {
            setBubblesUnselected()
        } else {
            resetBubbles()
        }
    }

    /**
     * Example: 10.0 shows "10.0", animates from the last download angle to 120 + 2 = 122 degrees,
     * colours the bubbles and advances the bar one step. The 2-degree offset is added to every
     * target, so a speed of 0 still rotates to 2.
     */
    private fun showDownloadResult(downloadSpeed: Double) {
        dlSpeedText!!.text = downloadSpeed.toString()
        downloadSymbolImage!!.setImageResource(R.drawable.dl_sel3x)
        downloadText!!.setTextColor(resources.getColor(R.color.colorBlue))
        val toAngle = speedToAngle(downloadSpeed.toFloat()) + 2f
        animateDownloadNeedle(downloadRotation, toAngle)
        updateBubbles(downloadSpeed)
        incrementProgress()
    }

    /**
     * Swaps the dial and needle for the Lottie ping animation and back again; pauseAnimation stops
     * it on its current frame rather than rewinding.
     */
    private fun displayPingAnimation(show: Boolean) {
        AppLog.log(TAG, "displayPingAnimation() - $show")
        if (show) {
            pingDialLayout!!.visibility = View.INVISIBLE
            needleRootLayout!!.visibility = View.INVISIBLE
            pingLottieView!!.playAnimation()
            pingAnimLayout!!.visibility = View.VISIBLE
        } else {
            pingLottieView!!.pauseAnimation()
            pingAnimLayout!!.visibility = View.INVISIBLE
            pingDialLayout!!.visibility = View.VISIBLE
            needleRootLayout!!.visibility = View.VISIBLE
        }
    }

    private fun incrementProgress() {
        progressCount = progressCount + 1
        testDurationBar!!.progress = progressCount
    }

    private fun setButtonsEnabled(isEnabled: Boolean) {
        // Views are looked up through ViewIds on each call, and one that is not found is skipped
        // by the safe call.
        findViewById<ImageView>(ViewIds.settingsImage)?.isEnabled = isEnabled
        findViewById<RelativeLayout>(ViewIds.dataUsageLayout)?.isEnabled = isEnabled
    }

    /**
     * Multiplies by 1000 and compares against each bubble's band: a value within the band, bounds
     * included, gives yellow, above the upper bound gives green, and below the lower bound leaves
     * the bubble's current image. Example: 4.2 gives 4200, so SD turns green, HD yellow, and 4K
     * and 8K keep the image they had.
     */
    private fun updateBubbles(downloadSpeed: Double) {
        val speedInKbps = downloadSpeed * 1000
        if (speedInKbps >= 400 && speedInKbps <= 800) {
            bubbleSdImage!!.setImageResource(R.drawable.bubble_yellow)
        } else if (speedInKbps > 800) {
            bubbleSdImage!!.setImageResource(R.drawable.bubble_green)
        }
        if (speedInKbps >= 3000 && speedInKbps <= 5000) {
            bubbleHdImage!!.setImageResource(R.drawable.bubble_yellow)
        } else if (speedInKbps > 5000) {
            bubbleHdImage!!.setImageResource(R.drawable.bubble_green)
        }
        if (speedInKbps >= 16800 && speedInKbps <= 25600) {
            bubble4kImage!!.setImageResource(R.drawable.bubble_yellow)
        } else if (speedInKbps > 25600) {
            bubble4kImage!!.setImageResource(R.drawable.bubble_green)
        }
        if (speedInKbps >= 65000 && speedInKbps <= 100000) {
            bubble8kImage!!.setImageResource(R.drawable.bubble_yellow)
        } else if (speedInKbps > 100000) {
            bubble8kImage!!.setImageResource(R.drawable.bubble_green)
        }
    }

    /**
     * Mirrors the download path for the upload needle and text colour, but leaves the bubbles
     * unchanged.
     */
    private fun showUploadResult(uploadSpeed: Double) {
        ulSpeedText!!.text = uploadSpeed.toString()
        uploadSymbolImage!!.setImageResource(R.drawable.ul_sel3x)
        uploadText!!.setTextColor(resources.getColor(R.color.colorGreen))
        val toAngle = speedToAngle(uploadSpeed.toFloat()) + 2f
        animateUploadNeedle(uploadRotation, toAngle)
        incrementProgress()
    }

    private fun setAdsEnabled(isEnabled: Boolean) {
        // Passes the negation, so true hides the ad container and false shows it.
        adController!!.setAdContainerVisible(!isEnabled)
    }

    /**
     * Dismisses any dialog and drops the reference; onDestroy calls this.
     */
    private fun dismissDialog() {
        messageDialog?.let {
            it.dismiss()
            messageDialog = null
        }
    }

    /**
     * Each tag names the view whose fade-in just ended and decides what fades in next. Tags with
     * no branch, such as needle_layout and download_status_layout, and the empty ads_layout_middle
     * branch end the chain there; a cancelled animation takes no step.
     */
    private class ViewChainAnimationListener(
        private val chainTag: String,
        private val activity: SpeedTestActivity
    ) : AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            when (chainTag) {
                "upload_status_layout" -> {
                    activity.fadeInView(activity.networkParamsLayout, 200, "network_params_layout")
                    activity.fadeInView(activity.adsLayoutMiddle, 200, "ads_layout_middle")
                }

                "ads_layout_middle" -> {}

                "start_stop_test_iv" -> {
                    activity.startStopTestImage?.requestFocus()
                    activity.fadeInView(activity.needleLayout, 100, "needle_layout")
                    activity.fadeInView(activity.downloadStatusLayout, 300, "download_status_layout")
                    activity.fadeInView(activity.uploadStatusLayout, 300, "upload_status_layout")
                }

                "dial_iv" -> activity.fadeInView(activity.startStopTestImage, 200, "start_stop_test_iv")
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Only the end of the needle_layout fade acts, opening ResultsActivity; the dial and bar fades
     * started next to it, with the same 500 ms duration, end without effect.
     */
    private class ViewFadeOutListener(
        private val tag: String,
        private val activity: SpeedTestActivity
    ) : AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            when (tag) {
                "dial_iv" -> {}

                "needle_layout" -> activity.openResultsActivity()
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        private const val TAG = "SpeedTestActivity"
    }
}
