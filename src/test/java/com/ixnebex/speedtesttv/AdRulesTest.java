/*
 * Robolectric tests of which banner the speed-test screen shows when the ad priority or stored ad
 * state is changed, each judged by the colour of the shown image. They cover a source at its daily
 * display cap, images that fail to load, the click-disable overlay, wrapping of the banner
 * rotation, banner size parsing and removal of the cached priority at app start. Each test uses a
 * new TvHost that is closed afterwards.
 */
package com.ixnebex.speedtesttv;

import static com.ixnebex.speedtesttv.AdJobTest.RED_MANGO_1;
import static com.ixnebex.speedtesttv.AdJobTest.banner;
import static com.ixnebex.speedtesttv.AdJobTest.bannerColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixnebex.speedtesttv.database.FileService;
import com.ixnebex.speedtesttv.repo.CommonRepository;
import com.ixnebex.speedtesttv.ui.SpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ads.AdProviderFactory;
import app.speedtest.model.AdBannerSize;
import app.speedtest.model.AdData;
import app.speedtest.model.AdDimen;
import app.speedtest.model.AdProvider;

/** Banner ad rules, on the speed-test screen's page of the stand-in's ad priority. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /** Colours of the stand-in's other banners (stubs/server/ads/). */
    private static final int RED_MANGO_3 = 0xFF1976D2;
    private static final int QUREKA_1 = 0xFFFBC02D;

    private TvHost host;
    private CommonRepository repository;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        repository = CommonRepository.Companion.getInstance(host.app);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Puts the stand-in's ad priority, with one text replaced, in the app's cache. */
    private void cachePriority(String text, String replacement) throws Exception {
        // The JSON is fetched off the main thread and edited as plain text, so the text must match
        // the served JSON exactly, spacing included; String.replace changes every occurrence.
        String json = TvHost.inBackground(() -> repository.getApiClient().getAdPriority().execute().body());
        FileService.Companion.getInstance(host.app).saveAdPriority(json.replace(text, replacement));
    }

    /** The banner colour the screen ends up showing. */
    private int shownBanner(Activity screen) throws Exception {
        assertTrue(host.runUntil(() -> banner(screen) != null, 60_000));
        return bannerColor(screen);
    }

    @Test
    public void sourceAtItsDailyCapIsSkipped() throws Exception {
        // The cap is taken from the RedMango source of the first banner size on the first page of
        // the priority the app fetches.
        AdProvider redMango = TvHost.inBackground(repository::fetchAdPriority)
                .getPages().get(0).getBannerSizes().get(0).getSyveFen().stream()
                .filter(source -> source.getName().equals("RedMango")).findFirst().get();
        AdData redMangoAd = new AdData("1", "1", false, List.of(new AdBannerSize(1, "320x50", List.of(redMango))));
        // Sends as many display events as the source's daily maximum, so today's count reaches the
        // cap and the screen falls through to Qureka's banner.
        TvHost.inBackground(() -> {
            for (int i = 0; i < redMango.getMaxDisplayCountPerDay(); i++) {
                repository.sendAdEvent("display", redMangoAd);
            }
            return null;
        });
        assertEquals(QUREKA_1, shownBanner(host.launch(SpeedTestActivity.class)));
    }

    @Test
    public void failedImageHandsOnToNextSource() throws Exception {
        // Pointing every RedMango image path at a missing file makes each of its images fail, so
        // the next source's banner appears.
        cachePriority("/ads/redmango-", "/ads/missing-");
        assertEquals(QUREKA_1, shownBanner(host.launch(SpeedTestActivity.class)));
    }

    @Test
    public void clickDisableOneCoversBanner() throws Exception {
        // Turns on the click-disable flag for RedMango only; the disabler view must then be the
        // last child of the ad container, above the banner.
        cachePriority("\"RedMango\", \"is_sdk\": 0, \"ad_click_disable\": \"0\"",
                "\"RedMango\", \"is_sdk\": 0, \"ad_click_disable\": \"1\"");
        Activity screen = host.launch(SpeedTestActivity.class);
        shownBanner(screen);
        ViewGroup container = screen.findViewById(R.id.adViewContainer);
        View overlay = container.getChildAt(container.getChildCount() - 1);
        assertEquals(R.id.ad_disabler_view, overlay.getId());
        assertTrue(overlay.hasOnClickListeners());
    }

    @Test
    public void bannerRotationWrapsRound() throws Exception {
        TvHost.inBackground(() -> {
            // Saving rotation position 2 under "5" makes the next launch show RedMango's third
            // banner, and the launch after it wraps back to the first.
            repository.saveCurrentPriorityForBanner("5", 2);
            return null;
        });
        assertEquals(RED_MANGO_3, shownBanner(host.launch(SpeedTestActivity.class)));
        assertEquals(RED_MANGO_1, shownBanner(host.launch(SpeedTestActivity.class)));
    }

    @Test
    public void adDimenParsesBannerSize() {
        // A "WIDTHxHEIGHT" text parses to an AdDimen of the two numbers.
        assertEquals(new AdDimen(728, 90), AdProviderFactory.INSTANCE.getAdDimen("728x90"));
    }

    @Test
    public void cachedPriorityIsDeletedAtStart() throws Exception {
        FileService.Companion.getInstance(host.app).saveAdPriority("{}");
        // A new process and a new onCreate run the start-up path again, which must leave no cached
        // priority behind.
        TvHost.newProcess();
        host.app.onCreate();
        assertNull(FileService.Companion.getInstance(host.app).readAdPriority());
    }
}
