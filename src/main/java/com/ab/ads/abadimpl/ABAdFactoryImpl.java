/*
 * Serves each ad kind by building a new loader per request. The AB platform's internal factory
 * goes first, followed by a queue of union-platform factories ordered by the config's sort list
 * for that ad type. The constructor publishes the application context and this instance in static
 * fields, then starts the platform modules if no adapter maker is registered yet. makeFactory uses
 * a registered maker whose platform number matches; if there is none, it builds GDT or TT adapters
 * directly and registers their report providers. Every factory handed to a loader is kept so that
 * the destroy calls reach it, and the banner-destroyed flag is shared through
 * BannerDestroyInterface.
 */
package com.ab.ads.abadimpl;

import android.content.Context;

import com.ab.ads.AdConstants;
import com.ab.ads.AdModuleInitializer;
import com.ab.ads.abadimpl.audio.AudioAdLoader;
import com.ab.ads.abadimpl.banner.BannerAdLoader;
import com.ab.ads.abadimpl.drawvideo.DrawVideoAdLoader;
import com.ab.ads.abadimpl.fullscreenvideo.FullScreenVideoLoader;
import com.ab.ads.abadimpl.interstitial.InterstitialLoader;
import com.ab.ads.abadimpl.linkage.NativeLoader;
import com.ab.ads.abadimpl.nativead.NativeAdLoader;
import com.ab.ads.abadimpl.nativeexpress.NativeExpressAdLoader;
import com.ab.ads.abadimpl.reward.RewardVideoLoader;
import com.ab.ads.abadimpl.splash.SplashLoader;
import com.ab.ads.abadinterface.ABAdFactory;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.AbAdConfigManager;
import com.ab.ads.abadinterface.AdapterMakerInterface;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.ReportDataInterface;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABAudioAdListener;
import com.ab.ads.abadinterface.listener.ABBannerAdListener;
import com.ab.ads.abadinterface.listener.ABDrawExpressVideoListener;
import com.ab.ads.abadinterface.listener.ABFullScreenVideoListener;
import com.ab.ads.abadinterface.listener.ABInterstitialAdListener;
import com.ab.ads.abadinterface.listener.ABNativeAdListener;
import com.ab.ads.abadinterface.listener.ABNativeExpressAdListener;
import com.ab.ads.abadinterface.listener.ABRewardVideoAdListener;
import com.ab.ads.abadinterface.listener.ABSplashAdListener;
import com.ab.ads.adapter.gdt.GdtAdapter;
import com.ab.ads.adapter.tt.TTAdFactory;
import com.ab.ads.baidu.BDApplication;
import com.ab.ads.bellalor.BellalorApplication;
import com.ab.ads.bellalor.modulebase.ModuleBaseApplication;
import com.ab.ads.enums.AdType;
import com.ab.ads.ks.KSApplication;
import com.ab.ads.report.GdtReportDataProvider;
import com.ab.ads.report.TtReportDataProvider;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * 广告工厂：每种广告交给对应的 Loader，AB 自有平台排第一（作为 Loader 的外部 factory），
 * 其后是按策略排序的联盟平台。平台适配器由登记的模块制造（模块由这里启动）；没有模块的广点通、穿山甲由这里直接创建。
 */
public class ABAdFactoryImpl implements ABAdFactory, BannerDestroyInterface {

    /** 工厂能加载的广告种类 */
    public enum AdFactoryType {
        SPLASH, REWARD_VIDEO, FULLSCREEN_VIDEO, NATIVE, LINKAGE, NATIVE_EXPRESS, BANNER, INTERSTITIAL, DRAW_EXPRESS, AUDIO
    }

    /**
     * Static so that the static queue builders can create adapters. The latest constructor sets
     * it, and makeFactory returns null while it is unset.
     */
    private static Context appContext;
    /**
     * Refers to the most recently constructed instance. Every adapter made by makeFactory receives
     * it, so a newer instance takes over the shared banner flag.
     */
    private static BannerDestroyInterface destroyChecker;
    private final Context context;
    /**
     * Every factory this instance gave to a loader. Each load adds newly made factories and
     * nothing removes them, so the list only grows.
     */
    private final List<ABAdInternalFactory> usedFactories = new ArrayList<>();
    /**
     * Each banner load resets this to false; destroyBannerAd or an adapter calling setIsDestroy
     * sets it to true.
     */
    private boolean bannerDestroyed;

    public ABAdFactoryImpl(Context context) {
        this.context = context;
        // Falls back to the given context when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        destroyChecker = this;
        // Runs after appContext is assigned, because each module's init receives appContext.
        startModules();
    }

    /** 启动树中的模块（尚无模块登记时），各带其平台的 app id，与 initModule 一样先 preInit 再 init */
    private static void startModules() {
        AbAdConfigManager config = AbAdConfigManager.getInstance();
        // A non-empty maker list means modules have already registered, so later constructions
        // skip initializing them again.
        if (!config.getAdapterMakerInterfaceList().isEmpty()) {
            return;
        }
        ModuleHandlerImpl handler = new ModuleHandlerImpl();
        AdModuleInitializer[] modules = {new ModuleBaseApplication(), new BellalorApplication(), new BDApplication(), new KSApplication()};
        // This array runs parallel to modules: index i pairs a module with its app id, and the
        // first two modules both get the AB app id.
        String[] appIds = {config.getAbAppid(), config.getAbAppid(), config.getBdAppId(), config.getKsAppId()};
        for (int i = 0; i < modules.length; i++) {
            // For each module, preInit runs before init.
            modules[i].preInit(config.getPreInitBean());
            modules[i].init(appContext, handler, appIds[i]);
        }
    }

    /** 某类广告的联盟平台队列（策略排序；没有策略时按广告位给了 id 的平台） */
    public static Deque<ABAdInternalFactory> createFactories(int adType, Map<AdPlatform, String> unionPlacementMap) {
        return createQueue(AbAdConfigManager.getInstance().getListByAdIdx(adType), unionPlacementMap);
    }

    /** 频控下发的某广告位的平台队列 */
    public static Deque<ABAdInternalFactory> createFactoriesForPlacement(String placementId, Map<AdPlatform, String> unionPlacementMap) {
        return createQueue(AbAdConfigManager.getInstance().getListByAdPlacementId(placementId), unionPlacementMap);
    }

    private static Deque<ABAdInternalFactory> createQueue(List<Integer> sort, Map<AdPlatform, String> unionPlacementMap) {
        Deque<ABAdInternalFactory> queue = new ArrayDeque<>();
        // Copies the sort list so the fallback additions below never touch the config's own list;
        // a null list becomes empty.
        List<Integer> order = sort == null ? new ArrayList<Integer>() : new ArrayList<>(sort);
        // With no sort list, platforms are taken in enum order, keeping those that have a union
        // placement id in the slot and that the config contains. A map with GDT and TT ids, both
        // contained, gives the order [1, 2].
        if (order.isEmpty() && unionPlacementMap != null) {
            for (AdPlatform platform : AdPlatform.values()) {
                if (unionPlacementMap.get(platform) != null && AbAdConfigManager.getInstance().isPlatformContain(platform)) {
                    order.add(platform.ordinal());
                }
            }
        }
        for (Integer type : order) {
            // Skips null entries and the AB platform, because the caller supplies the AB factory
            // separately as the loader's first factory.
            if (type == null || type == AdPlatform.kABPlatform.ordinal()) {
                continue;
            }
            ABAdInternalFactory factory = makeFactory(type);
            // A platform with neither a maker nor a built-in adapter yields null and is left out,
            // so the returned queue may be empty.
            if (factory != null) {
                queue.add(factory);
            }
        }
        return queue;
    }

    private static ABAdInternalFactory makeFactory(int platformType) {
        // Returns null before any instance has been constructed.
        if (appContext == null) {
            return null;
        }
        // Looks up the union app id by platform number; the AB platform uses the AB app id
        // instead.
        String appId = AbAdConfigManager.getInstance().getUnionAppIdMap().get(platformType);
        if (platformType == AdPlatform.kABPlatform.ordinal()) {
            appId = AbAdConfigManager.getInstance().getAbAppid();
        }
        // The first registered maker whose platform number matches wins, and its adapter is given
        // the shared destroy checker.
        for (AdapterMakerInterface maker : AbAdConfigManager.getInstance().getAdapterMakerInterfaceList()) {
            if (maker.getPlatform() != null && maker.getPlatform().getPlatformType() == platformType) {
                return maker.createAdapter(appContext, appId, destroyChecker, null);
            }
        }
        // The GDT and TT fallbacks are reached only when no maker matched.
        if (platformType == AdPlatform.kGDTPlatform.ordinal()) {
            registerReports(new GdtReportDataProvider());
            return new GdtAdapter(appContext, appId, destroyChecker);
        }
        if (platformType == AdPlatform.kTTPlatform.ordinal()) {
            registerReports(new TtReportDataProvider());
            return new TTAdFactory(appContext, new TTAdNative(appContext), appId, destroyChecker);
        }
        return null;
    }

    /** 直接创建的平台也登记它的上报数据提供者（模块登记的平台由模块自己登记） */
    private static void registerReports(ReportDataInterface provider) {
        // Edits the config's provider list in place. A provider whose platform is already present
        // stops the add, so repeated factory creation registers at most one provider per platform.
        List<ReportDataInterface> providers = AbAdConfigManager.getInstance().getModuleReportDataList();
        for (ReportDataInterface registered : providers) {
            if (registered.getPlatform() == provider.getPlatform()) {
                return;
            }
        }
        providers.add(provider);
    }

    /** AB 自有平台的工厂；模块未登记时为 null */
    private ABAdInternalFactory abFactory() {
        // Every call makes a new AB factory and records it for the destroy calls.
        ABAdInternalFactory factory = makeFactory(AdPlatform.kABPlatform.ordinal());
        if (factory != null) {
            usedFactories.add(factory);
        }
        return factory;
    }

    private Deque<ABAdInternalFactory> unions(AdType type, ABAdSlot slot) {
        // The whole queue is recorded before the loader consumes it, so destroy calls also reach
        // union factories that never served an ad.
        Deque<ABAdInternalFactory> queue = createFactories(type.getAdType(), slot.getUnionPlacementMap());
        usedFactories.addAll(queue);
        return queue;
    }

    private static List<Integer> sortOf(AdType type) {
        // Returns the same sort list createFactories reads; it is also passed to the loader
        // itself.
        return AbAdConfigManager.getInstance().getListByAdIdx(type.getAdType());
    }

    @Override
    public void loadSplashAd(ABAdSlot slot, ABSplashAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        // Without an AB factory the request fails at once with CODE_FAIL, and no union platform is
        // tried. Every load method below follows this pattern.
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new SplashLoader(ab, sortOf(AdType.SPLASH_AD), context).requestSplashAds(slot, unions(AdType.SPLASH_AD, slot), listener);
    }

    @Override
    public void loadRewardVideoAd(ABAdSlot slot, ABRewardVideoAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new RewardVideoLoader(ab, sortOf(AdType.REWARD_VIDEO_AD), context).requestRewardVideoAds(slot, unions(AdType.REWARD_VIDEO_AD, slot), listener);
    }

    @Override
    public void loadFullScreenVideoAd(ABAdSlot slot, ABFullScreenVideoListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new FullScreenVideoLoader(ab, sortOf(AdType.FULLSCREEN_VIDEO_AD), context).loadFullScreenVideo(slot, unions(AdType.FULLSCREEN_VIDEO_AD, slot), listener);
    }

    @Override
    public void loadNativeAd(ABAdSlot slot, ABNativeAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new NativeAdLoader(ab, sortOf(AdType.NATIVE_AD), context).loadAds(slot, unions(AdType.NATIVE_AD, slot), listener);
    }

    @Override
    public void loadLinkageAd(List<String> adIds, ABAdSlot slot, ABNativeAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        // Linkage ads use the native ad type for both the sort list and the union queue.
        new NativeLoader(ab, sortOf(AdType.NATIVE_AD), context).loadNative(adIds, slot, unions(AdType.NATIVE_AD, slot), listener);
    }

    @Override
    public void loadNativeExpressAd(ABAdSlot slot, ABNativeExpressAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        // Native express ads also use the native ad type's sort list and queue.
        new NativeExpressAdLoader(ab, sortOf(AdType.NATIVE_AD), context).loadAds(slot, unions(AdType.NATIVE_AD, slot), listener);
    }

    @Override
    public void loadBannerAd(ABAdSlot slot, ABBannerAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        // Cleared before the new banner loader, which receives this instance as its destroy
        // interface, starts loading.
        bannerDestroyed = false;
        new BannerAdLoader(ab, sortOf(AdType.BANNER_AD), context, this).loadAds(slot, unions(AdType.BANNER_AD, slot), listener);
    }

    @Override
    public void destroyBannerAd() {
        // The flag is set before the factories are told, so any check of isDestroy during their
        // teardown already sees true.
        bannerDestroyed = true;
        // Reaches only factories created through this instance.
        for (ABAdInternalFactory factory : usedFactories) {
            factory.destroyBannerAd();
        }
    }

    @Override
    public void destroyInterstitialAd() {
        for (ABAdInternalFactory factory : usedFactories) {
            factory.destroyInterstitialAd();
        }
    }

    @Override
    public void loadInterstitialAd(ABAdSlot slot, ABInterstitialAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new InterstitialLoader(ab, sortOf(AdType.INTERSTITIAL), context).loadInterstitial(slot, unions(AdType.INTERSTITIAL, slot), listener);
    }

    @Override
    public void loadDrawExpressAd(ABAdSlot slot, ABDrawExpressVideoListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new DrawVideoAdLoader(ab, sortOf(AdType.DRAW_VIDEO_AD), context).requestDrawVideoAd(slot, unions(AdType.DRAW_VIDEO_AD, slot), listener);
    }

    @Override
    public void loadAudioAd(ABAdSlot slot, ABAudioAdListener listener) {
        ABAdInternalFactory ab = abFactory();
        if (ab == null) {
            listener.onAdLoadFailed(AdConstants.CODE_FAIL, AdConstants.DESC_FAIL, null);
            return;
        }
        new AudioAdLoader(ab, sortOf(AdType.AUDIO_AD), context).requestAudioAd(slot, unions(AdType.AUDIO_AD, slot), listener);
    }

    @Override
    public boolean isDestroy() {
        // Reports the banner-destroyed flag.
        return bannerDestroyed;
    }

    @Override
    public void setIsDestroy(boolean destroyed) {
        this.bannerDestroyed = destroyed;
    }
}
