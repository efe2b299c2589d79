/*
 * Drives a splash ad through TTAdFactory.loadSplashAd and checks what reaches its listeners.
 * load() builds an ABAdSlot for one code id with the current slotContainer, then stores the result
 * in loaded or adds a "failed <code>" entry to events. Each test then shows the ad and reads
 * events or the container's children.
 */
package com.ab.ads.adapter.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABSplashInteractionListener;
import com.ab.ads.abadinterface.listener.loader.SplashAdLoadListener;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.bytedance.sdk.openadsdk.TTAdNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A TT/CSJ splash through the SDK's TT factory, answered by the network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TTSplashTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own Activity, container,
     * events list and loaded ad.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Not final, because showIntoAViewGroupTwice sets it to null before load(), which gives a slot
     * with no container.
     */
    private FrameLayout slotContainer = container;
    private final List<String> events = new ArrayList<>();
    private ABSplashAd loaded;

    private void load(String codeId) {
        // The container is put in the window before loading, so whatever the ad adds under it sits
        // in the activity's view tree when the tagged views are clicked.
        activity.setContentView(container);
        ABAdSlot slot = new ABAdSlot();
        slot.setContext(activity);
        slot.setContainer(slotContainer);
        slot.setAbPlatformId("ab-splash");
        // Only the kTTPlatform entry is mapped, so the empty code id in noCodeId reaches the
        // factory through this map.
        slot.setUnionPlacementMap(Collections.singletonMap(AdPlatform.kTTPlatform, codeId));
        AdExtra extra = new AdExtra();
        extra.setABAdReqLinkData(new ABAdReqLinkData());
        new TTAdFactory(activity, new TTAdNative(activity), "tt-app", null).loadSplashAd(slot, extra, new SplashAdLoadListener() {
            @Override
            public void loadSucceeded(ABSplashAd ad, AdExtra adExtra) {
                loaded = ad;
            }

            // During loading only loadFailed writes to events, so a failed load leaves exactly one
            // entry, as noCodeId checks.
            @Override
            public void loadFailed(int code, String message, AdExtra adExtra) {
                events.add("failed " + code);
            }

            // The AdExtraVo callbacks are left empty; only loadSucceeded and loadFailed affect the
            // tests.
            @Override
            public void onAdLoadSucceeded(ABSplashAd ad, AdExtraVo extraVo) {
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
            }
        });
        // Runs the tasks queued on the main looper, so a callback posted there has fired before
        // load() returns and the asserts read loaded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowClickSkip_reachesTheSdkListener() {
        load("887000001");
        assertNotNull(loaded);
        loaded.setInteractionListener(new ABSplashInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClicked(View view, ABAdNativeData data) { events.add("click"); }
            public void onAdExposure() { events.add("exposure"); }
            public void onAdDismiss() { events.add("dismiss"); }
        });
        loaded.showAd();
        // Once shown, the ad is expected to report itself as no longer valid.
        assertTrue(!loaded.isAdValid());

        // The views are found in container by their "ad" and "close" tags, and the clicks come in
        // that order, giving click and then dismiss.
        container.findViewWithTag("ad").performClick();
        container.findViewWithTag("close").performClick();

        // Show and exposure both come from showAd, before either click.
        assertEquals(List.of("show", "exposure", "click", "dismiss"), events);
    }

    @Test
    public void showIntoAViewGroupTwice_keepsTheFirstShow() {
        slotContainer = null;
        load("887000001");
        // The second call into the same ViewGroup must not add another view, so the container has
        // one child after two calls.
        loaded.showAd(container);
        loaded.showAd(container);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void noCodeId_failsThroughTheLoadListener() {
        load("");
        assertNull(loaded);
        assertEquals(List.of("failed " + TTAdNative.NO_AD), events);
    }
}
