/*
 * Robolectric tests of the splash screen's timed hand-over: after TestState.splashDuration it
 * starts SpeedTestActivity, whose main views end up visible and fully opaque, while a splash
 * paused before then starts nothing.
 */
package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixnebex.speedtesttv.ui.SplashActivity;
import com.ixnebex.speedtesttv.ui.SpeedTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import common.TestState;

/** The app starts, the splash hands over to the speed-test screen, which fades in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensSpeedTestScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Sleeps past the splash duration with a 300 ms margin, then runs pending main-thread
        // work, where the hand-over is expected.
        Thread.sleep(TestState.splashDuration + 300);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SpeedTestActivity.class.getName(), next.getComponent().getClassName());

        // The screen is built from the intent the splash started, so it receives whatever the
        // splash put in it.
        SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class, next).setup().get();
        // Three seconds of looper time let the fade-in finish, so alpha can be compared with 1
        // exactly.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (int id : new int[] {R.id.dial_layout, R.id.start_stop_test_iv, R.id.download_status_layout,
                R.id.upload_status_layout, R.id.network_params_layout}) {
            View view = screen.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(1f, view.getAlpha(), 0f);
        }
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        Thread.sleep(TestState.splashDuration + 300);
        ShadowLooper.idleMainLooper();
        // Once the splash is paused, its pending hand-over must start no activity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
