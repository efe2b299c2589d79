package com.ab.ads.abadinterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ab.ads.abadinterface.entity.ABAdInfo;
import com.ab.ads.abadinterface.listener.ABInitListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * SDK set-up for the tests: a fresh SDK state and init as the app does (the factory starts the
 * SDK's own modules).
 */
public final class TestSdk {
    /**
     * Nothing answers on port 9 of the loopback address, so requests to the AB domain fail
     * locally.
     */
    public static final String DOMAIN = "http://127.0.0.1:9/";

    private TestSdk() {
    }

    /** forgets the SDK singletons' state left by an earlier test */
    public static void reset() throws Exception {
        // ABAdSDKManager keeps its state in the instance field "manager" of its singleton, so the
        // singleton is passed as the receiver. The field names must match the SDK's, or
        // getDeclaredField throws NoSuchFieldException.
        Field manager = ABAdSDKManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(ABAdSDKManager.getInstance(), null);
        // AbAdConfigManager's singleton is the static "mInstance", so the receiver is null.
        Field config = AbAdConfigManager.class.getDeclaredField("mInstance");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** initSdk with the given app ids; returns the init listener's events */
    public static List<String> init(Context context, ABAdInfo info) {
        final List<String> events = new ArrayList<>();
        ABAdSDK.initSdk(context, info, new ABInitListener() {
            @Override
            public void onInitSuccess(ABAdManager adManager) {
                events.add("ok");
            }

            @Override
            public void onInitFailed(String info) {
                events.add("failed");
            }
        });
        // Idling runs the callbacks initSdk posted to the main looper, so they are in the list
        // before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    /** init with the AB app and the TT and GDT apps; the app's factory */
    public static ABAdFactory factory(Activity activity) {
        init(activity.getApplication(), new ABAdInfo.Builder().setABAppId("ab-app").setABDomain(DOMAIN)
                .setTTAppId("tt-app").setGDTAppId("gdt-app").build());
        // This is null when init failed.
        return ABAdSDK.createAdFactory(activity);
    }

    /** runs the main looper (answers of the SDK's background requests, stand-in answers) until cond */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The loop makes at most 500 rounds of a 10 ms sleep, about 5 s in all. The sleep lets
        // background threads post their answers, and idle runs them.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", cond.getAsBoolean());
    }
}
