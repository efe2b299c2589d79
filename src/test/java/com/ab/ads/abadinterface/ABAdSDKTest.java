/*
 * Robolectric tests of ABAdSDK.initSdk through TestSdk. A full init reports one success, yields a
 * factory and enables only the platforms whose app ids were given. An init without a domain
 * reports one failure and yields no factory. A third test seeds a strategy for ad index 1 and
 * checks that it is cleared after init, still present after nine minutes of main-looper time, and
 * cleared again at ten.
 */
package com.ab.ads.abadinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.enums.AdPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ABAdSDK.initSdk as MyApplication calls it, and the strategy it keeps fresh. */
@RunWith(RobolectricTestRunner.class)
public class ABAdSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The SDK keeps state in singletons that live across tests in one JVM; resetting them
        // keeps each result independent of test order.
        TestSdk.reset();
    }

    @Test
    public void init_enablesTheNamedPlatforms_andTheFactoryIsReady() {
        List<String> events = TestSdk.init(app, new ABAdInfo.Builder().setABAppId("ab-app")
                .setABDomain(TestSdk.DOMAIN).setTTAppId("tt-app").build());

        assertEquals(Collections.singletonList("ok"), events);
        assertNotNull(ABAdSDK.createAdFactory(app));
        AbAdConfigManager config = AbAdConfigManager.getInstance();
        assertTrue(config.isPlatformContain(AdPlatform.kABPlatform));
        assertTrue(config.isPlatformContain(AdPlatform.kTTPlatform));
        // No GDT app id was given, so that platform stays off.
        assertTrue(!config.isPlatformContain(AdPlatform.kGDTPlatform));
    }

    @Test
    public void init_withoutDomain_failsAndGivesNoFactory() {
        List<String> events = TestSdk.init(app, new ABAdInfo.Builder().setABAppId("ab-app").build());

        // Exactly one event: a failure and no success.
        assertEquals(Collections.singletonList("failed"), events);
        assertNull(ABAdSDK.createAdFactory(app));
    }

    @Test
    public void strategyRefresh_atInitAndEveryTenMinutes_dropsAStrategyTheServerDoesNotGive() throws Exception {
        // Seeded before init, so the refresh done at init is what empties it.
        AbAdConfigManager.getInstance().updateSortList(splashSort());
        TestSdk.init(app, new ABAdInfo.Builder().setABAppId("ab-app").setABDomain(TestSdk.DOMAIN).build());
        // the config request (code 104) gets no strategy here: its path and keys are hidden strings
        TestSdk.waitFor(() -> AbAdConfigManager.getInstance().getListByAdIdx(1).isEmpty());

        AbAdConfigManager.getInstance().updateSortList(splashSort());
        // idleFor advances the main looper's clock and runs tasks due by then. At nine minutes the
        // seeded [0] is still there; the tenth minute brings the periodic refresh that clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(Collections.singletonList(0), AbAdConfigManager.getInstance().getListByAdIdx(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestSdk.waitFor(() -> AbAdConfigManager.getInstance().getListByAdIdx(1).isEmpty());
    }

    private static Map<Integer, List<Integer>> splashSort() {
        Map<Integer, List<Integer>> sort = new HashMap<>();
        // A mutable ArrayList rather than the fixed-size list singletonList returns.
        sort.put(1, new ArrayList<>(Collections.singletonList(0)));
        return sort;
    }
}
