/*
 * Drives a Baidu interstitial through the SDK's public ad factory under Robolectric and checks
 * that load, show, click and close reach the app's listeners. The load helper initialises TestSdk
 * with a Baidu app id, builds a slot that maps the Baidu platform to the given placement id, and
 * blocks until either the success callback has stored the ad in loaded or the failure callback has
 * written to events. The tests then inspect loaded and events. The load callbacks and the
 * interaction listener all append to events in the order they fire.
 */
package com.ab.ads.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.AdConstants;
import com.ab.ads.abadinterface.ABAdSDK;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.TestSdk;
import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.entity.AdExtraVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A Baidu interstitial through the app's factory, from the module it starts (BDApplication -> BDAdapterMaker -> adapter). */
@RunWith(RobolectricTestRunner.class)
public class BaiduInterstitialTest {
    /**
     * One activity per test instance: it is the slot's context and the ad's host, and it supplies
     * the application passed to TestSdk.init.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private ABInterstitialAd loaded;

    private void load(String placementId) throws Exception {
        TestSdk.reset();
        TestSdk.init(activity.getApplication(), new ABAdInfo.Builder().setABAppId("ab-app").setABDomain(TestSdk.DOMAIN)
                .setBDAppId("bd-app").build());
        Map<AdPlatform, String> ids = new HashMap<>();
        ids.put(AdPlatform.kBDPlatform, placementId);
        // The union placement map carries only the Baidu entry, so the placement id passed to load
        // is the only id the slot offers that platform.
        ABAdSlot slot = new ABAdSlot.Builder().setTimeout(5000).setAbPlatformId("ab-inter").setContext(activity)
                .setContainer(new FrameLayout(activity)).setUnionPlacementMap(ids).build();
        ABAdSDK.createAdFactory(activity).loadInterstitialAd(slot, new ABInterstitialAdListener() {
            @Override
            public void onAdLoadSucceeded(ABInterstitialAd ad, AdExtraVo extraVo) {
                loaded = ad;
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                events.add("failed " + code);
            }
        });
        // Load callbacks need not arrive within loadInterstitialAd, so the helper waits on either
        // outcome. It does not say which one occurred, so each test checks loaded and events
        // itself.
        TestSdk.waitFor(() -> loaded != null || !events.isEmpty());
    }

    @Test
    public void loadShowClickClose_reachesTheSdkListener() throws Exception {
        load("bd-inter-1");
        assertNotNull(loaded);
        loaded.setInteractionListener(new ABInterstitialInteractionListener() {
            public void onAdShow(View view, AdInteractType type) { events.add("show " + type); }
            public void onAdClose() { events.add("close"); }
            public void onAdClicked(View view, AdInteractType type, ABAdNativeData data) { events.add("click"); }
        });
        loaded.showView();

        // The interstitial shows in a dialog. Its ad and close views are found by their tags "ad"
        // and "close" in the latest dialog's window.
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.findViewWithTag("ad").performClick();
        screen.findViewWithTag("close").performClick();

        // The order is checked as well as the contents: show (reported with type kWeb), then
        // click, then close.
        assertEquals(List.of("show kWeb", "click", "close"), events);
    }

    @Test
    public void noPlacementId_failsThroughTheLoadListener() throws Exception {
        // An empty placement id must end in onAdLoadFailed with AdConstants.CODE_FAIL and no ad,
        // so events holds only the failure.
        load("");
        assertNull(loaded);
        assertEquals(List.of("failed " + AdConstants.CODE_FAIL), events);
    }
}
