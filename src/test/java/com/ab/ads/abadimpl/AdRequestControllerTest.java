/*
 * Checks how ad requests are ordered, cut short and limited. Each test resets TestSdk, builds a
 * fresh activity and factory, drives one load through the factory or a loader directly, and
 * records each outcome as a string in events; the asserts compare that list exactly. Strategy and
 * cache state are written into the AbAdConfigManager singleton. Two helpers build
 * ABAdInternalFactory proxies: one plays the AB platform answering no ad with a chosen frequency
 * result, the other wraps the TT factory and records how many ads each request asks for.
 */
package com.ab.ads.abadimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.nativead.NativeAdLoader;
import com.ab.ads.abadimpl.splash.SplashLoader;
import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABSplashAd;
import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.TestSdk;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.adapter.KsAdsAdapter;
import com.ab.ads.entity.ABAdCacheBean;
import com.ab.ads.entity.ABAdFrequencyResult;
import com.ab.ads.entity.ABAdPlacementSort;
import com.ab.ads.entity.ABAdReqLinkData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.ab.ads.enums.AdPlatformType;
import com.ab.ads.enums.AdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of AdRequestController, SortCache and AbAdConfigManager under the loaders. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestControllerTest {
    private Activity activity;
    private ABAdFactory factory;
    /**
     * Every listener callback appends exactly one string, so an extra or repeated callback makes
     * the list longer and fails the exact-list asserts.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory is taken from TestSdk only after the reset, so it is built on the state this
        // test starts from.
        factory = TestSdk.factory(activity);
    }

    /**
     * Builds a slot on the test activity with a new FrameLayout container. The tests pass 5000 ms
     * for loads meant to finish and 0 to force the timeout.
     */
    private ABAdSlot slot(String abId, int timeout, Map<AdPlatform, String> ids) {
        return new ABAdSlot.Builder().setTimeout(timeout).setAbPlatformId(abId).setContext(activity)
                .setContainer(new FrameLayout(activity)).setUnionPlacementMap(ids).build();
    }

    /**
     * Shared by the splash tests: a success records the platform the ad came from, a failure
     * records the error code.
     */
    private final ABSplashAdListener splash = new ABSplashAdListener() {
        @Override
        public void onAdLoadSucceeded(ABSplashAd ad, AdExtraVo extraVo) {
            events.add("ad from " + ad.getAdSourcePlatform());
        }

        @Override
        public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
            events.add("failed " + code);
        }
    };

    /** the strategy the server sends for one AB placement: the union channels in order */
    private static void placementSort(String abId, boolean flowOn, String... channels) {
        // channels is read in pairs of platform type and union place id. For example "2","887001"
        // gives one channel. An odd count would throw when channels[i + 1] is read.
        ABAdPlacementSort sort = new ABAdPlacementSort();
        sort.setFlow_switch(flowOn);
        List<ABAdPlacementSort.Channel> list = new ArrayList<>();
        for (int i = 0; i < channels.length; i += 2) {
            ABAdPlacementSort.Channel channel = new ABAdPlacementSort.Channel();
            channel.setPlatform_type(Integer.parseInt(channels[i]));
            channel.setUnion_place_id(channels[i + 1]);
            // Both flags are set to true on every channel, so the strategies in these tests differ
            // only in their flow switch and channel order.
            channel.setSelect(true);
            channel.setReview_status(true);
            list.add(channel);
        }
        sort.setChannels(list);
        // Each call hands over a new single-entry map holding only this placement.
        AbAdConfigManager.getInstance().setPlacementSortMap(new HashMap<>(Collections.singletonMap(abId, sort)));
    }

    @Test
    public void waterfall_movesOnPastAPlatformWithNoAd() throws Exception {
        // GDT first with an id it has no ad for, then TT
        placementSort("ab-w", true, "1", "", "2", "887001");
        factory.loadSplashAd(slot("ab-w", 5000, new HashMap<>()), splash);
        // The load finishes asynchronously, so the test waits for the first event. The assert then
        // checks that no other event came with it.
        TestSdk.waitFor(() -> !events.isEmpty());

        // A single success from TT shows that the first channel's no-ad answer led on to the next
        // channel rather than to a failure.
        assertEquals(Collections.singletonList("ad from " + AdPlatform.kTTPlatform), events);
    }

    @Test
    public void waterfall_stopsAtTheTimeout_andLaterAnswersAreDropped() throws Exception {
        Map<AdPlatform, String> ids = new HashMap<>();
        ids.put(AdPlatform.kTTPlatform, "887001");
        // With a 0 ms timeout the deadline passes at once. The looper is run, the test sleeps 200
        // ms so late platform answers can arrive, and the looper is run again to deliver anything
        // they posted.
        factory.loadSplashAd(slot("ab-t", 0, ids), splash);
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // Exactly one CODE_TIMEOUT failure and nothing after it shows that answers arriving after
        // the timeout are dropped.
        assertEquals(Collections.singletonList("failed " + AdConstants.CODE_TIMEOUT), events);
    }

    @Test
    public void flowSwitchOff_failsAtOnceWithFlowClosed() {
        placementSort("ab-f", false, "2", "887001");
        // There is no wait here: the failure must already be recorded when loadSplashAd returns,
        // before any platform is asked.
        factory.loadSplashAd(slot("ab-f", 5000, new HashMap<>()), splash);

        assertEquals(Collections.singletonList("failed " + AdConstants.CODE_FLOW_CLOSED), events);
    }

    /** an AB platform whose server answers "no ad" with the given frequency-control result */
    private ABAdInternalFactory abAnswering(final ABAdFrequencyResult frequency) {
        // The proxy implements both interfaces. getPlatform reports BELLALOR. loadNativeAd fills
        // the AdExtra with placement ab-q, the given frequency result, a sort map and an empty
        // count list, then answers CODE_NO_AD through the listener on the same call. Every other
        // method returns null.
        return (ABAdInternalFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ABAdInternalFactory.class, com.ab.ads.abadinterface.ABFactoryPlatformInterface.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getPlatform")) return AdPlatformType.BELLALOR;
                    if (method.getName().equals("loadNativeAd")) {
                        AdExtra extra = (AdExtra) args[1];
                        // The placement id matches the slot built in loadThreeNativeAds.
                        extra.setPlacementId("ab-q");
                        extra.setAdFrequencyResult(frequency);
                        extra.setFunnel(frequency.isFunnel());
                        extra.setSortMap(Collections.singletonMap("ab-q", Arrays.asList(1, 2)));
                        extra.setCountList(new ArrayList<Map<Integer, Integer>>());
                        ((NativeAdLoadListener) args[2]).loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, extra);
                    }
                    return null;
                });
    }

    /**
     * Turns on the impression flag and funnel and sets the remaining count. For example, funnel(1)
     * against a slot asking for three ads should let only one be requested.
     */
    private ABAdFrequencyResult funnel(int remaining) {
        ABAdFrequencyResult frequency = new ABAdFrequencyResult();
        frequency.setImpression_flag(true);
        frequency.setFunnel(true);
        frequency.setTotal_remain_impression_count(remaining);
        return frequency;
    }

    private void loadThreeNativeAds(ABAdFrequencyResult frequency) throws Exception {
        loadThreeNativeAds(frequency, new ArrayDeque<ABAdInternalFactory>());
    }

    /**
     * The slot asks for 3 ads and carries both GDT and TT ids. The AB proxy goes to the loader's
     * constructor and unions is the queue passed to loadAds; the one-argument overload passes an
     * empty queue.
     */
    private void loadThreeNativeAds(ABAdFrequencyResult frequency, Deque<ABAdInternalFactory> unions) throws Exception {
        Map<AdPlatform, String> ids = new HashMap<>();
        ids.put(AdPlatform.kGDTPlatform, "gdt-native");
        ids.put(AdPlatform.kTTPlatform, "tt-native");
        ABAdSlot slot = slot("ab-q", 5000, ids);
        slot.setAdCount(3);
        new NativeAdLoader(abAnswering(frequency), new ArrayList<Integer>(), activity)
                .loadAds(slot, unions, new ABNativeAdListener() {
                    @Override
                    public void onAdLoadSucceeded(List<ABNativeAd> ads, AdExtraVo extraVo) {
                        events.add(ads.size() + " from " + ads.get(0).getAdSourcePlatform());
                    }

                    @Override
                    public void onAdLoadFailed(int code, String message, AdExtraVo extraVo) {
                        events.add("failed " + code);
                    }
                });
        // Waits for the first callback; each test then asserts that it was the only one.
        TestSdk.waitFor(() -> !events.isEmpty());
    }

    @Test
    public void frequencyFunnel_capsTheRequestsAtTheRemainingImpressions() throws Exception {
        // three ads asked for, one impression left: GDT is asked for one and TT not at all
        loadThreeNativeAds(funnel(1));
        // With one impression left the request is capped at 1, GDT fills it, and TT is never
        // reached, so a single success of one ad comes from GDT.
        assertEquals(Collections.singletonList("1 from " + AdPlatform.kGDTPlatform), events);
    }

    @Test
    public void frequencyFunnel_noImpressionLeft_failsWithoutAskingThePlatforms() throws Exception {
        // With zero impressions remaining, the only event is a CODE_FREQUENCY_NO_AD failure, and
        // no success comes from the union ids in the slot.
        loadThreeNativeAds(funnel(0));
        assertEquals(Collections.singletonList("failed " + AdConstants.CODE_FREQUENCY_NO_AD), events);
    }

    /** the TT stand-in as a platform that fills one ad a request; notes the ad count each request carries */
    private ABAdInternalFactory ttFillingOne(final List<Integer> asked) {
        // Wraps the first factory that createFactories builds for TT. Before each loadNativeAd is
        // forwarded, it records the ad_count of the newest union request entry and sets the slot's
        // need count to 1, so each call fills one ad. Every method goes on to the real factory
        // through reflection.
        final ABAdInternalFactory tt = ABAdFactoryImpl.createFactories(AdType.NATIVE_AD.getAdType(),
                Collections.singletonMap(AdPlatform.kTTPlatform, "tt-native")).getFirst();
        return (ABAdInternalFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ABAdInternalFactory.class, com.ab.ads.abadinterface.ABFactoryPlatformInterface.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("loadNativeAd")) {
                        List<ABAdReqLinkData.ABAdUnionReqData> sent = ((AdExtra) args[1]).getABAdReqLinkData().getABAdUnionReqDataList();
                        asked.add(sent.get(sent.size() - 1).getAd_count());
                        ((ABAdSlot) args[0]).setNeedCount(1);
                    }
                    return method.invoke(tt, args);
                });
    }

    @Test
    public void waterfall_eachPlatformIsAskedForTheAdsStillMissing() throws Exception {
        // three ads asked for, the AB platform has none, each TT request fills one
        List<Integer> asked = new ArrayList<>();
        // Three wrappers share one list, so the counts they record appear in the order the
        // platforms were asked.
        loadThreeNativeAds(new ABAdFrequencyResult(), new ArrayDeque<>(Arrays.asList(ttFillingOne(asked), ttFillingOne(asked), ttFillingOne(asked))));

        // The counts run 3, 2, 1: each platform is asked for the ads still missing after the
        // previous ones filled one each. The three ads then arrive together as one success.
        assertEquals(Arrays.asList(3, 2, 1), asked);
        assertEquals(Collections.singletonList("3 from " + AdPlatform.kTTPlatform), events);
    }

    @Test
    public void adCache_handsOutAnUnexpiredAdOnce_andDropsExpiredOnes() {
        AbAdConfigManager config = AbAdConfigManager.getInstance();
        long now = System.currentTimeMillis();
        // An expiry of now - 1 is already past, so nothing is handed out for it. The fresh entry
        // expires 60000 ms, one minute, ahead.
        config.putCacheAd("slot", "old", new ABAdCacheBean(105, "{}", "", null, false, now - 1), new AdExtra());
        assertNull(config.getCacheBean("slot"));

        ABAdCacheBean fresh = new ABAdCacheBean(105, "{}", "", null, false, now + 60000);
        config.putCacheAd("slot", "fresh", fresh, new AdExtra());
        assertSame(fresh, config.getCacheBean("slot"));
        // The second read is null because handing out a cached ad removes it, so each ad is served
        // once.
        assertNull(config.getCacheBean("slot"));
    }

    @Test
    public void argumentChecks_theFirstPlatformMustBeTheABPlatform() {
        Deque<ABAdInternalFactory> unionsOnly = new ArrayDeque<>();
        // A queue whose only entry is a KsAdsAdapter, with no AB platform at its head.
        unionsOnly.add(new KsAdsAdapter(activity, "ks-app", null));
        try {
            new SplashLoader(null, new ArrayList<Integer>(), activity).requestSplashAds(slot("ab-a", 5000, new HashMap<>()), unionsOnly, splash);
            fail("a queue without the AB platform first is refused");
        } catch (RuntimeException expected) {
        }
        try {
            new SplashLoader(null, new ArrayList<Integer>(), activity).requestSplashAds(slot("ab-a", 5000, new HashMap<>()), new ArrayDeque<ABAdInternalFactory>(), splash);
            fail("an empty queue is refused");
        } catch (RuntimeException expected) {
        }
        // Both refusals are thrown on the same call, and the empty list shows the listener was
        // never called.
        assertTrue(events.isEmpty());
    }
}
