package com.ixnebex.speedtesttv.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnebex.speedtesttv.R;
import com.ixnebex.speedtesttv.main.NetpulseTvApp;
import com.ixnebex.speedtesttv.repo.CommonRepository;

import common.TestState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows our app splash image. The splash is scheduled after a time of given duration. After this
 * time we start the main activity.
 */
public final class SplashActivity extends AppCompatActivity {

    private SplashActivity activity;

    private Timer timer;

    static {
        new Companion();
    }

    private Handler handler;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * This is called when this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetpulseTvApp.trackEvent(this, "onDestroy() on SplashActivity");
    }

    /**
     * This is called when this activity goes into background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Leaving before the timeout must not start the speed test screen later.
        cancelTimer();
        finish();
    }

    /**
     * Starts the SpeedTestActivity
     */
    private void startSpeedTestActivity() {
        Intent speedTestIntent = new Intent(activity, SpeedTestActivity.class);

        // go to SpeedTestActivity
        startActivity(speedTestIntent);

        // clear activity transitions
        overridePendingTransition(0, 0);
    }

    /**
     * This is called when splash was shown for the scheduled time. Called by time splash handler.
     */
    public static void onSplashTimeout(SplashActivity activity) {
        activity.startSpeedTestActivity();
    }

    /**
     * This is called upon creation of new Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setContentView(R.layout.activity_splash);

        hideSystemUi();
        enableImmersiveMode();

        activity = this;

        // The handler must exist before the timer is scheduled, because the timer task reads it
        // through getHandler.
        createHandler();

        // clean up timer if it exists
        cancelTimer();

        scheduleSplash(TestState.splashDuration);

        CommonRepository.Companion.getInstance(getApplicationContext()).updateFcmToken();
    }

    /**
     * Hide system UI elements on this activity.
     */
    public final void hideSystemUi() {
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Schedule our timer am desired time span
     */
    private void scheduleSplash(long durationMillis) {
        timer = new Timer();

        // The task runs on the Timer's own thread. It sends message 1 so that the activity is
        // started on the handler's thread.
        timer.schedule(new TimerTask() {
            public void run() {
                getHandler().sendEmptyMessage(1);
            }
        }, durationMillis);
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Cancel current timer instance if any.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Enable immersive mode.
     */
    public final void enableImmersiveMode() {
        int currentApiVersion = Build.VERSION.SDK_INT;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This work only for android 4.4+
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(5894);

            // Re-apply the flags whenever the system bars become visible again.
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public final void onSystemUiVisibilityChange(int visibility) {
                    restoreSystemUi(decorView, 5894, visibility);
                }
            });
        }
    }

    private static final void restoreSystemUi(View decorView, final int flags, int visibility) {
        // The flags are applied again only when the fullscreen bit has been cleared, meaning the
        // system bars have come back.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Create handler for splash completed event.
     */
    @SuppressLint("HandlerLeak")
    public final void createHandler() {
        // The no-argument Handler binds to the current thread's looper. Since onCreate calls this,
        // that is the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 is the only message handled. It is the splash timeout sent by
                    // scheduleSplash.
                    case 1: {
                        SplashActivity.onSplashTimeout(SplashActivity.this);
                        break;
                    }
                }
            }
        };
    }

    /**
     * This is called when this activity is shown to the user again.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Override method which is called when this activity gets the focus changed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When the window gains focus, re-apply the immersive flags.
        super.onWindowFocusChanged(hasFocus);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The flags are reapplied only when focus is gained. Losing focus leaves them
            // unchanged.
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }

    /**
     * We handle back key by not doing something.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * This is called when this activity is no longer visible. Can happen when user clicks home key
     * or another activity in front of this one went over the whole screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
