/*
 * Robolectric tests that call GdtAdapter.loadRewardVideoAd directly with a slot carrying a GDT
 * placement id and reward info, and record the listener callbacks in events. One test loads,
 * shows, clicks the ad view and then the close view in the latest dialog, and checks the full
 * callback order, including a reward of 10. The other gives an empty placement id and expects only
 * a failure with code 5004.
 */
package com.ab.ads.adapter.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ab.ads.abadinterface.ABRewardVideoAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABRewardVideoInteractionListener;
import com.ab.ads.abadinterface.listener.loader.RewardVideoAdLoadListener;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A GDT reward video through the SDK's GDT adapter, answered by the network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GdtRewardVideoTest {
    /**
     * JUnit makes a new instance for each test, so each one gets a freshly set-up activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by loadSucceeded, so it stays null when loading fails.
     */
    private ABRewardVideoAd loaded;

    private void load(String gdtPlacementId) {
        ABAdSlot slot = new ABAdSlot();
        slot.setContext(activity);
        slot.setAbPlatformId("ab-reward");
        slot.setUniqueId("u-1");
        // GDT is the only entry, so the given id is the one placement the adapter can use.
        slot.setUnionPlacementMap(Collections.singletonMap(AdPlatform.kGDTPlatform, gdtPlacementId));
        ABRewardInfo reward = new ABRewardInfo();
        reward.setRewardUserId("user-7");
        reward.setRewardName("积分");
        reward.setRewardAmount(10);
        slot.setRewardInfo(reward);
        AdExtra extra = new AdExtra();
        extra.setABAdReqLinkData(new ABAdReqLinkData());
        new GdtAdapter(activity, "gdt-app", null).loadRewardVideoAd(slot, extra, new RewardVideoAdLoadListener() {
            @Override
            public void loadSucceeded(ABRewardVideoAd ad, AdExtra adExtra) {
                loaded = ad;
            }

            @Override
            public void loadFailed(int code, String message, AdExtra adExtra) {
                events.add("failed " + code);
            }

            // Recorded during load, which is why "cached" comes first in the expected list.
            @Override
            public void onAdRewardVideoCached() {
                events.add("cached");
            }

            // The AdExtraVo callbacks record nothing, so the expected lists hold only the other
            // callbacks.
            @Override
            public void onAdLoadSucceeded(ABRewardVideoAd ad, AdExtraVo extraVo) {
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
            }
        });
        // Runs the tasks posted to the main thread so the load callbacks have arrived before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowClickClose_reachesTheSdkListener() {
        load("gdt-reward-1");
        assertNotNull(loaded);
        assertTrue(loaded.isAdValid());
        // Set after load, so every event recorded from here on comes from showing and the clicks.
        loaded.setInteractionListener(new ABRewardVideoInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClose() { events.add("close"); }
            public void onAdClick(ABAdNativeData data) { events.add("click"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError(int code, String msg) { events.add("error"); }
            public void onRewardVerify(boolean verify, ABRewardInfo info) { events.add("reward " + verify + " " + info.getRewardAmount()); }
        });
        loaded.showRewardVideoAd();

        // The shown ad is taken as the most recent dialog; its views are found by the tags "ad"
        // and "close".
        Dialog screen = ShadowDialog.getLatestDialog();
        View decor = screen.getWindow().getDecorView();
        decor.findViewWithTag("ad").performClick();
        decor.findViewWithTag("close").performClick();

        // Fixes the order: show, then the click, then complete and the verified reward (10, as set
        // on the slot), with close last.
        assertEquals(List.of("cached", "show", "click", "complete", "reward true 10", "close"), events);
        assertTrue(loaded.hasShown());
    }

    @Test
    public void noPlacementId_failsThroughTheLoadListener() {
        // An empty id fails with code 5004 before anything is cached, so loaded stays null.
        load("");
        assertEquals(null, loaded);
        assertEquals(List.of("failed 5004"), events);
    }
}
