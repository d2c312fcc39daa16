package com.ixnebex.speedtesttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.ui.SpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The speed-test screen shows an image banner from the stand-in's ad priority. */
@RunWith(RobolectricTestRunner.class)
public class AdJobTest {

    /** The colour of the stand-in's first RedMango banner (stubs/server/ads/redmango-1.png). */
    static final int RED_MANGO_1 = 0xFFD32F2F;

    private TvHost host;

    @Before
    public void setUp() throws Exception {
        // Closed in tearDown even when a test fails, so no host carries over into the next test.
        host = new TvHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The banner image shown in the screen's ad container, or null while there is none. */
    static ImageView banner(Activity screen) {
        return banner((ViewGroup) screen.findViewById(R.id.adViewContainer));
    }

    /** The banner image shown in an ad container, or null while there is none. */
    static ImageView banner(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only an ImageView holding a bitmap counts, so views without a loaded image are
            // skipped.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /** The colour of the banner shown, 0 while there is none. */
    static int bannerColor(Activity screen) {
        ImageView banner = banner(screen);
        // 0 cannot equal a banner colour, since those all have an alpha of FF.
        return banner == null ? 0 : ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void speedTestScreenShowsImageBannerAfterSdkProvidersFail() throws Exception {
        Activity screen = host.launch(SpeedTestActivity.class);
        // Waits up to 60 s, since the SDK providers are tried and must fail before the image
        // banner appears.
        assertTrue(host.runUntil(() -> banner(screen) != null, 60_000));
        assertEquals(RED_MANGO_1, bannerColor(screen));
        // under the start button, where the remote reaches it
        assertSame(banner(screen), screen.findViewById(R.id.start_stop_test_iv).focusSearch(View.FOCUS_DOWN));
        // The first source's ad_click_disable is "0" in the served priority, so no overlay covers
        // the banner.
        assertNull(screen.findViewById(R.id.ad_disabler_view));
        assertTrue(host.runUntil(() -> host.server.adEvents.size() == 1, 60_000));
        // A single display is reported, and the same as_id "5" is counted in today's local tally
        // below.
        assertEquals(Map.of("event", "display", "pf_id", "1", "pg_id", "1", "as_id", "5"), host.server.adEvents.get(0));
        CommonRepository repository = CommonRepository.Companion.getInstance(host.app);
        assertEquals(1, (int) TvHost.inBackground(() -> repository.getTodayAdDisplayCount("5")));

        banner(screen).performClick();
        // The click opens the banner's link in a browser, and then a second event, a click, is
        // reported.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/redmango/1", browser.getDataString());
        assertTrue(host.runUntil(() -> host.server.adEvents.size() == 2, 60_000));
        assertEquals("click", host.server.adEvents.get(1).get("event"));
    }
}
