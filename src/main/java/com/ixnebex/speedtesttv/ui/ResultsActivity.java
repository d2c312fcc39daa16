package com.ixnebex.speedtesttv.ui;

import ads.AppAdManager;

import result.AdDialog;
import app.result.ResultViewModel;

import app.system.AppLog;
import common.TestState;
import app.system.NetworkUtils;
import app.system.PermissionHelper;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.ixnebex.speedtesttv.R;
import com.ixnebex.speedtesttv.main.NetpulseTvApp;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageActivity;
import com.ixnebex.speedtesttv.ui.datausage.DataUsageSettingsActivity;
import com.ixnebex.speedtesttv.ui.report.ReportActivity;

import kotlin.Unit;

import app.speedtest.entity.SpeedTestResult;
import data.DataSource;

/**
 * This Activity MUST be started with an intent that contains an extra with the 'speed_test_id' of
 * the given test.
 */
public class ResultsActivity extends AppCompatActivity {

    /**
     * Fade-in through animation.
     */
    private static final long FADE_IN_ANIM_DURATION = 500;

    /**
     * The speed test ID.
     */
    private long speedTestId;

    /**
     * The ViewModel.
     */
    private ResultViewModel viewModel;

    /**
     * The loaded speed test result.
     */
    private SpeedTestResult speedTestResult;

    /**
     * The data source.
     */
    private DataSource dataSource;

    /**
     * The speed test id key for saving the instance state
     */
    private static final String SAVE_STATE_SPEED_TEST_ID_KEY = "speed_test_id";

    /**
     * Ad banner frame layout and ad manager to display banner ads.
     */
    private AppAdManager adManager;

    /**
     * Ad frame layout.
     */
    private FrameLayout adViewContainer;

    /**
     * The activity's go-to action.
     */
    ImageView startStopTestIv;

    /**
     * The SD quality bubble ImageView.
     */
    ImageView bubbleSdIv;

    /**
     * The HD quality bubble ImageView.
     */
    ImageView bubbleHdIv;

    /**
     * The 4k quality bubble ImageView.
     */
    ImageView bubble4kIv;

    /**
     * The 8k quality bubble ImageView.
     */
    ImageView bubble8kIv;

    /**
     * The title text view.
     */
    TextView titleTv;

    /**
     * The download speed value text view.
     */
    TextView dlSpeedTv;

    /**
     * The upload speed value text view.
     */
    TextView ulSpeedTv;

    /**
     * The ping value text view.
     */
    TextView pingTv;

    /**
     * The jitter value text view.
     */
    TextView jitterTv;

    /**
     * The operator name text view.
     */
    TextView operatorNameTv;

    /**
     * The ip address text view.
     */
    TextView ipAddressTv;

    /**
     * The MY resut button.
     */
    private Button btnMyResult;

    /**
     * The my average button.
     */
    private Button btnMyAverage;

    /**
     * The WiFi warning text view.
     */
    private TextView wifiWarningTv;

    /**
     * The show data usage layout.
     */
    private RelativeLayout layoutShowDataUsage;

    /**
     * The ad dialog.
     */
    private AdDialog adDialog;

    /**
     * Initiates ad banner and loads an ad.
     */
    private void initAds() {
        adManager.setAdContainer(adViewContainer);

        adManager.showAd(true);
    }

    /**
     * Fade-in animation.
     *
     * @param v        the view to fade in.
     * @param duration the desired animation duration.
     */
    private void fadeIn(View v, long duration, final String tag) {
        // prepare fade in animation
        v.setAlpha(0.0f);
        v.setVisibility(View.VISIBLE);

        v.animate()
                .alpha(1.0f)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switch (tag) {
                            case "operator_name_tv":
                            case "ip_address_tv":
                            case "title_tv":

                                break;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Evaluates speed test result and populates views accordingly.
     */
    private void populateResults() {
        updateTexts();
        updateBubbles();
    }

    /**
     * Gets or retrieves saved instance fields.
     *
     * @param savedInstanceState saved instance bundle.
     */
    private void getSavedInstanceFields(Bundle savedInstanceState) {
        // A stored id of 0 counts as missing, so the intent extra is used instead. Both sources
        // use the same "speed_test_id" key.
        if (savedInstanceState != null) {
            speedTestId = savedInstanceState.getLong(SAVE_STATE_SPEED_TEST_ID_KEY, 0);
            if (speedTestId == 0) {
                speedTestId = getIntent().getLongExtra(SAVE_STATE_SPEED_TEST_ID_KEY, 0);
            }

            AppLog.log("ResultsActivity", "getSavedInstanceFields() savedInstanceState | id - " + speedTestId);
        } else {
            speedTestId = getIntent().getLongExtra(SAVE_STATE_SPEED_TEST_ID_KEY, 0);

            AppLog.log("ResultsActivity", "getSavedInstanceFields() getIntent | id - " + speedTestId);
        }
    }

    /**
     * Hide system UI elements on this activity.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();

        // hide the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Binds views.
     */
    @SuppressWarnings("ConstantConditions")
    private void bindViews() {
        adViewContainer = findViewById(R.id.adViewContainer);

        titleTv = findViewById(R.id.title_tv);
        ipAddressTv = findViewById(R.id.ip_address_tv);
        startStopTestIv = findViewById(R.id.start_stop_test_iv);

        titleTv.setVisibility(View.GONE);

        operatorNameTv = findViewById(R.id.operator_name_tv);
        operatorNameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        operatorNameTv.setSelected(true);
        operatorNameTv.setSingleLine(true);
        operatorNameTv.setVisibility(View.INVISIBLE);

        ipAddressTv.setVisibility(View.GONE);

        fadeIn(operatorNameTv, FADE_IN_ANIM_DURATION, "operator_name_tv");

        bubbleSdIv = findViewById(R.id.bubble_sd_iv);
        bubbleHdIv = findViewById(R.id.bubble_hd_iv);
        bubble4kIv = findViewById(R.id.bubble_4k_iv);
        bubble8kIv = findViewById(R.id.bubble_8k_iv);

        dlSpeedTv = findViewById(R.id.dl_speed_tv);
        ulSpeedTv = findViewById(R.id.ul_speed_tv);
        pingTv = findViewById(R.id.ping_tv);
        jitterTv = findViewById(R.id.jitter_tv);
        btnMyResult = findViewById(R.id.btn_my_result);
        btnMyAverage = findViewById(R.id.btn_my_average);
        layoutShowDataUsage = findViewById(R.id.layout_show_data_usage);
        wifiWarningTv = findViewById(R.id.wifi_warning_tv);

        // The data usage entry is shown only on API 23 (M) and above. On older versions it is
        // hidden, though its click listener is still set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutShowDataUsage.setVisibility(View.VISIBLE);
            Glide.with(this).
                    asGif().
                    load(R.drawable.ott)
                    .into((ImageView) findViewById(R.id.iv_show_data_usage));
        } else {
            layoutShowDataUsage.setVisibility(View.GONE);
        }

        layoutShowDataUsage.setOnClickListener(this::onDataUsageClick);
    }

    private void onDataUsageClick(View view) {
        openDataUsage();
    }

    /**
     * Called after the ad dialog; flags that a new test should start and ends the activity.
     */
    private Unit exitAfterAd() {
        // The flag is set before finish so that the screen returned to can see that a new test was
        // requested.
        TestState.isRetestRequested = true;

        finish();

        return null;
    }

    /**
     * Starts new speed test and finishes activity.
     */
    private void onStartStopClick(View view) {
        // The download speed is passed to the ad dialog, and exitAfterAd runs once the dialog is
        // done.
        adDialog.showAd(speedTestResult.getDownloadSpeed(), this::exitAfterAd);
    }

    /**
     * Opens MY RESULT report.
     */
    private void onMyResultClick(View view) {
        // Report type 1 means MY RESULT. ReportActivity reads it from the "report_type" extra.
        openReport(1);
    }

    /**
     * Opens MY AVERAGE report.
     */
    private void onMyAverageClick(View view) {
        // Report type 2 means MY AVERAGE.
        openReport(2);
    }

    /**
     * Handles observed speed test results.
     *
     * @param result the speed test result.
     */
    private void onResultLoaded(SpeedTestResult result) {
        // The observer can fire more than once. Each time, the click listeners are bound again and
        // the ad is requested again.
        speedTestResult = result;

        // Click listeners are bound only after a result arrives. Until then the start button does
        // nothing, which keeps speedTestResult non-null in onStartStopClick.
        bindClickListeners();
        initAds();
        populateResults();
    }

    /**
     * Open's data usage activity.
     */
    private void openDataUsage() {
        Intent intent;

        // Without usage access, the user is sent to the settings screen instead of the data usage
        // screen.
        if (PermissionHelper.isUsageStatsAllowed(this)) {
            intent = new Intent(this, DataUsageActivity.class);
        } else {
            intent = new Intent(this, DataUsageSettingsActivity.class);
        }

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Binds click listeners.
     */
    private void bindClickListeners() {
        startStopTestIv.setOnClickListener(this::onStartStopClick);
        btnMyResult.setOnClickListener(this::onMyResultClick);
        btnMyAverage.setOnClickListener(this::onMyAverageClick);
    }

    /**
     * Updated text views with values from current speed test.
     */
    private void updateTexts() {
        String downloadSpeed = String.valueOf(speedTestResult.getDownloadSpeed());
        dlSpeedTv.setText(downloadSpeed);

        String uploadSpeed = String.valueOf(speedTestResult.getUploadSpeed());
        ulSpeedTv.setText(uploadSpeed);

        String ping = speedTestResult.getPing();
        // The " ms" suffix is skipped when the value is "N.A." (any letter case). A null ping
        // would throw here.
        pingTv.setText(ping + (speedTestResult.getPing().equalsIgnoreCase("N.A.") ? "" : " ms"));

        String jitter = speedTestResult.getJitter();
        // Same rule as for ping: no unit is added to "N.A.".
        jitterTv.setText(jitter + (!speedTestResult.getJitter().equalsIgnoreCase("N.A.") ? " ms" : ""));

        operatorNameTv.setText(speedTestResult.getOperatorName());
        ipAddressTv.setText(speedTestResult.getIpAddress());
    }

    /**
     * Handles the ViewModel observer.
     */
    private void observeViewModel() {
        viewModel.getResults().observe(this, this::onResultLoaded);
    }

    /**
     * Makes the WiFi connection warning visible or invisible
     *
     * @param visible true if warning should be visible.
     */
    private void setWifiWarningVisible(boolean visible) {
        wifiWarningTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // With a width of 0, the weight alone sets how much of the row the warning takes. A weight
        // of 0 makes it take no space when hidden.
        float weight;
        if (visible) {
            weight = 600.0f;
        } else {
            weight = 0.0f;
        }

        // Replacing the layout params drops any margins set in the layout file.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);

        wifiWarningTv.setLayoutParams(layoutParams);
    }

    /**
     * Opens the ReportActivity.
     *
     * @param reportType the report type this activity should show.
     */
    private void openReport(int reportType) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("report_type", reportType);
        startActivity(intent);
    }

    /**
     * Updates the bubble views, depending on the current speed test result.
     */
    private void updateBubbles() {
        // Multiplies the download speed by 1000 before comparing it to the thresholds. For
        // example, a speed of 4.2 gives 4200, which makes the SD bubble green and the HD bubble
        // yellow (3000 to 5000). Both ends of each yellow range are inclusive. A bubble below its
        // lower bound is left untouched and keeps the image set in the layout.
        double kbps = speedTestResult.getDownloadSpeed() * 1000.0;

        if (kbps >= 400 && kbps <= 800) {
            bubbleSdIv.setImageResource(R.drawable.bubble_yellow);
        } else if (kbps > 800) {
            bubbleSdIv.setImageResource(R.drawable.bubble_green);
        }

        if (kbps >= 3000 && kbps <= 5000) {
            bubbleHdIv.setImageResource(R.drawable.bubble_yellow);
        } else if (kbps > 5000) {
            bubbleHdIv.setImageResource(R.drawable.bubble_green);
        }

        if (kbps >= 16800 && kbps <= 25600) {
            bubble4kIv.setImageResource(R.drawable.bubble_yellow);
        } else if (kbps > 25600) {
            bubble4kIv.setImageResource(R.drawable.bubble_green);
        }

        if (kbps >= 65000 && kbps <= 100000) {
            bubble8kIv.setImageResource(R.drawable.bubble_yellow);
        } else if (kbps > 100000) {
            bubble8kIv.setImageResource(R.drawable.bubble_green);
        }
    }

    /**
     * Handle back pressed action.
     */
    @Override
    public void onBackPressed() {
        // Clearing isRetestRequested is what tells a back press apart from a restart through
        // exitAfterAd.
        TestState.isRetestRequested = false;

        // set onResume() flag to true
        TestState.isResetRequested = true;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_results);

        getSavedInstanceFields(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ResultViewModel.class);

        adManager = new AppAdManager(this);
        adDialog = new AdDialog(this);

        dataSource = new DataSource();

        bindViews();
        // Gives the start button the initial focus so it can be reached with a remote D-pad.
        startStopTestIv.requestFocus();
        observeViewModel();

        // Zero means no id was found, so the activity closes. Views and the observer are already
        // set up at this point.
        if (speedTestId == 0) {
            AppLog.log("ResultsActivity", "onCreate() - failed to get speed test id.");
            finish();
        } else {
            viewModel.fetchSpeedTest(speedTestId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The ad and the data source are released before super.onDestroy.
        adManager.destroyCurrentAd();
        dataSource.clear();
        super.onDestroy();

        NetpulseTvApp.trackEvent(this, "onDestroy() on ResultActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSystemUi();

        // Keeps the screen on while results are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The warning is re-checked on every resume, since the connection may have changed while
        // the activity was in the background.
        setWifiWarningVisible(NetworkUtils.isWifiConnected(getApplicationContext()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id is stored so that a recreated activity can reload the same test.
        outState.putLong(SAVE_STATE_SPEED_TEST_ID_KEY, speedTestId);
        super.onSaveInstanceState(outState);
    }
}
