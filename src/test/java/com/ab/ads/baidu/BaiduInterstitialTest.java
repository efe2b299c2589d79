package com.ab.ads.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.ModuleHandlerImpl;
import com.ab.ads.abadinterface.ABInterstitialAd;
import com.ab.ads.abadinterface.entity.ABAdNativeData;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdInteractType;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.adlistener.ABInterstitialInteractionListener;
import com.ab.ads.abadinterface.listener.loader.InterstitialAdLoadListener;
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

/** A Baidu interstitial through the module the SDK starts (BDApplication -> BDAdapterMaker -> adapter). */
@RunWith(RobolectricTestRunner.class)
public class BaiduInterstitialTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private ABInterstitialAd loaded;

    private void load(String placementId) {
        new BDApplication().init(activity.getApplication(), new ModuleHandlerImpl(), "bd-app");
        ABAdSlot slot = new ABAdSlot();
        slot.setContext(activity);
        slot.setContainer(new FrameLayout(activity));
        slot.setAbPlatformId("ab-inter");
        slot.setUnionPlacementMap(Collections.singletonMap(AdPlatform.kBDPlatform, placementId));
        AdExtra extra = new AdExtra();
        extra.setABAdReqLinkData(new ABAdReqLinkData());
        new BDAdapterMaker().createAdapter(activity, "bd-app", null, null).loadInterstitialAd(slot, extra, new InterstitialAdLoadListener() {
            @Override
            public void loadSucceeded(ABInterstitialAd ad, AdExtra adExtra) {
                loaded = ad;
            }

            @Override
            public void loadFailed(int code, String message, AdExtra adExtra) {
                events.add("failed " + code);
            }

            @Override
            public void onAdLoadSucceeded(ABInterstitialAd ad, AdExtraVo extraVo) {
            }

            @Override
            public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadShowClickClose_reachesTheSdkListener() {
        load("bd-inter-1");
        assertNotNull(loaded);
        loaded.setInteractionListener(new ABInterstitialInteractionListener() {
            public void onAdShow(View view, AdInteractType type) { events.add("show " + type); }
            public void onAdClose() { events.add("close"); }
            public void onAdClicked(View view, AdInteractType type, ABAdNativeData data) { events.add("click"); }
        });
        loaded.showView();

        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screen.findViewWithTag("ad").performClick();
        screen.findViewWithTag("close").performClick();

        assertEquals(List.of("show kWeb", "click", "close"), events);
    }

    @Test
    public void noPlacementId_failsThroughTheLoadListener() {
        load("");
        assertNull(loaded);
        assertEquals(List.of("failed " + AdConstants.CODE_10001), events);
    }
}
