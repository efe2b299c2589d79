/*
 * Adapts one ad platform's native loader to the ABAdInternalFactory load calls, so that each
 * request for a banner, interstitial, splash, reward, full-screen, draw, native, express, audio or
 * linkage ad becomes a NativeAdLoader run over platform ids taken from the slot. Each load method
 * first checks its inputs and resolves a Context, either from the slot or from the weakly held
 * constructor context, and reports parameter or context problems straight to the listener. It then
 * builds a new NativeAdLoader, stores it in the shared adLoader field, and calls fetchAd, which
 * starts the request held in that field. On success the callback reads results back from adLoader,
 * wraps them in the matching adapter type and passes them to the listener with the request's
 * extra; loader failures are passed on unchanged.
 */
package com.ab.ads.adapter.adbrightadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import decoder.StringDecoder;

import com.ab.ads.AdConstants;
import com.ab.ads.AdLoader;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABDrawExpressVideoAd;
import com.ab.ads.abadinterface.ABFactoryPlatformInterface;
import com.ab.ads.abadinterface.ABFullScreenVideoAd;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.ABNativeExpressAd;
import com.ab.ads.abadinterface.BannerDestroyInterface;
import com.ab.ads.abadinterface.entity.ABAdSize;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.entity.ABFullScreenInfo;
import com.ab.ads.abadinterface.entity.ABRewardInfo;
import com.ab.ads.abadinterface.listener.loader.AudioAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.BannerAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.DrawExpressVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.FullScreenVideoLoadListener;
import com.ab.ads.abadinterface.listener.loader.InterstitialAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.NativeExpressAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.RewardVideoAdLoadListener;
import com.ab.ads.abadinterface.listener.loader.SplashAdLoadListener;
import com.ab.ads.abnativead.ABAdNative;
import com.ab.ads.abnativead.ABAdNativeExpress;
import com.ab.ads.abnativead.NativeAdLoader;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.enums.AdPlatformType;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.Logger;
import com.bellalor.commonlib.utils.PrefsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现了广告抽象接口，提供不同广告类型的广告实例接口
 */
public class BellaLorAdFactoryAdapter implements
        ABAdInternalFactory, ABFactoryPlatformInterface
{
    /**
     * Tag passed to Logger.error when the weakly held context has been cleared; being static, it
     * is shared by every instance.
     */
    private static final String logTag   = StringDecoder.decode(new byte[] {}, "");
    /**
     * Loader for the latest request. Every load method replaces it before calling fetchAd, and the
     * success callbacks read their results from this field rather than from their request
     * argument, so results come from whichever loader was assigned here last.
     */
    protected NativeAdLoader adLoader ;

    /**
     * Held weakly so this factory does not keep the context alive; each method that loads with it
     * checks get() for null and fails with CODE_CONTEXT_NULL before any loader is built.
     */
    private WeakReference<Context> contextRef;

    /**
     * Passed unchanged to each BrightBannerAdapter created in loadBannerAd; this class never calls
     * it itself.
     */
    private BannerDestroyInterface bannerDestroyer;

    /**
     * Only stores the two collaborators; nothing is loaded until one of the load methods runs.
     */
    public BellaLorAdFactoryAdapter(Context context, BannerDestroyInterface bannerDestroyer)
    {
        contextRef = new WeakReference<>(context);
        this.bannerDestroyer = bannerDestroyer;
    }

    /**
     * Has no body; the only banner teardown hook this class hands on is the bannerDestroyer given
     * to each BrightBannerAdapter.
     */
    @Override
    public void destroyBannerAd()
    {
    }

    /**
     * Has no body, so it releases nothing held by this factory.
     */
    @Override
    public void destroyInterstitialAd()
    {

    }

    /**
     * Reads the app id from preferences under StringConfig.Keys.appId on every call, so a value
     * stored after construction is still returned.
     */
    @Override
    public String getAppId()
    {
        return  PrefsUtils.getString(StringConfig.Keys.appId);
    }



    /**
     * Fixed platform type reported for every ad this factory produces.
     */
    @Override
    public AdPlatformType getPlatform()
    {
        return AdPlatformType.BELLALOR;
    }




    /**
     * Loads with the constructor context and wraps only the first returned ad as an
     * ABBrightNativeAdapter.
     */
    @Override
    public void loadAudioAd(final ABAdSlot slot, final AdExtra extra, final AudioAdLoadListener listener)
    {
        // The loader takes a list of ids; single-slot methods such as this one pass a one-element
        // list holding slot.getAbPlatformId().
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());
        Context context = contextRef.get();
        // The constructor context may have been collected; in that case CODE_CONTEXT_NULL is
        // reported with the caller's extra and the method returns before any loader is created.
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }

        // The false flag is passed by every single-id method; only loadLinkageAd passes true.
        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            // Left empty here and in every other load method, so only onLoadFail carries failures
            // to the listener.
            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                // Results are pulled from the adLoader field once loading succeeds; the size check
                // below guards the ads.get(0) call.
                final List<ABAdNative> ads = adLoader.setup();
                if(listener!=null&&ads.size()>0){
                    ABBrightNativeAdapter material  =new ABBrightNativeAdapter(ads.get(0), slot, extra);
                    // The listener receives the request's extra, not the extra passed into this
                    // method.
                    listener.loadSucceeded(material, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    // Code and message are passed on exactly as the loader reported them.
                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        // Must come after the assignment above, because fetchAd starts whatever adLoader holds at
        // that moment.
        fetchAd(slot, extra);
    }

    /**
     * Requires the slot's context to be an Activity, since BrightBannerAdapter is built with one;
     * any other context, including null, fails with CODE_PARAM_ERROR.
     */
    @Override
    public void loadBannerAd(final ABAdSlot slot, final AdExtra extra, final BannerAdLoadListener listener)
    {
        Context context = slot.getContext();
        if(!(context instanceof Activity)){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR, extra);
            return;
        }

        final Activity activity = (Activity) context;
        final ViewGroup container = slot.getContainer();

        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());

        // Built with the slot's context, so contextRef is not consulted for banners.
        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                final List<ABAdNative> ads = adLoader.setup();
                // An empty result is reported as CODE_NO_AD; otherwise only the first ad is
                // wrapped, together with the bannerDestroyer and the request's extra.
                if(ads.size()>0){
                    final BrightBannerAdapter material = new BrightBannerAdapter(
                            ads.get(0), activity, container, slot, bannerDestroyer, request.getExtra());
                    if (listener != null) {

                        listener.loadSucceeded(material, request.getExtra());
                    }
                }else{
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * 请求广告
     */
    private final void fetchAd(ABAdSlot slot, AdExtra extra) {

        // Starts the request on the adLoader field, passing that loader to its own loadAd along
        // with slot and extra; results arrive later through the listener given to its constructor.
        try {
            if(adLoader != null){
                adLoader.loadAd(adLoader, slot, extra);

            }else{
                // Logs when there is no loader to start.
                Logger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true);
            }
        } catch (Exception e) {
            // Any exception from loadAd is logged and its stack trace printed, so it never reaches
            // the caller of the load method.
            Logger.errorCaller( StringDecoder.decode(new byte[]{}, ""), false);
            e.printStackTrace();
        }
    }


    /**
     * Unlike the single-ad methods, every returned ad is wrapped, each as a
     * BrightDrawExpressAdapter.
     */
    @Override
    public void loadDrawExpressAd(ABAdSlot slot, final AdExtra extra, final DrawExpressVideoLoadListener listener)
    {
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());
        // Fixed from the slot before loading, so every wrapper from this request shares the same
        // width and height.
        final ABAdSize size = new ABAdSize(slot.getWidth(), slot.getHeight());

        Context context = contextRef.get();
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }
        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                final List<ABAdNative> ads = adLoader.setup();
                if(listener!=null){
                    // No ads give an empty list, which is still delivered through loadSucceeded.
                    List<com.ab.ads.abadinterface.ABDrawExpressVideoAd> result = wrapDrawExpressVideoAds(ads, size, slot, request.getExtra());

                    listener.loadSucceeded(result, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Builds full-screen video ads; rejects a slot with zero width or height before any loading
     * starts.
     */
    @Override
    public void loadFullScreenVideoAd(final ABAdSlot slot,
            final AdExtra extra, final FullScreenVideoLoadListener listener)
    {
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());
        // Carries width, height and orientation from the slot to each BrightFullScreenAdapter.
        final ABFullScreenInfo adSize = new ABFullScreenInfo();

        adSize.setHeight(slot.getHeight());
        adSize.setWidth(slot.getWidth());
        adSize.setOrientation(slot.getOrientation());
        // For example, a slot of 1080 by 0 fails here with CODE_PARAM_ERROR and no loader is
        // created.
        if(slot.getWidth()==0 || slot.getHeight()==0){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR+StringDecoder.decode(new byte[]{}, ""), extra);
            return;
        }
        Context context = contextRef.get();
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }
        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                final List<ABAdNative> ads = adLoader.setup();
                if(listener!=null){
                    List<ABFullScreenVideoAd> result = wrapFullScreenVideoAds(ads, adSize, slot, request.getExtra());
                    // Only the first wrapper is delivered; any further ads returned by setup are
                    // wrapped and then dropped.
                    if(result!=null&&result.size()>0){

                        listener.loadSucceeded(result.get(0), request.getExtra());
                    }

                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Requires both an Activity context and a non-null container, each rejected with
     * CODE_PARAM_ERROR.
     */
    @Override
    public void loadInterstitialAd(ABAdSlot slot, final AdExtra extra,final InterstitialAdLoadListener listener)
    {
        Context context = slot.getContext();
        if(!(context instanceof Activity)){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR, extra);
            return;
        }
        final Activity activity = (Activity) context;
        final ViewGroup container = slot.getContainer();
        if (container == null){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR, extra);
            return;
        }
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());

        // Built with the Activity itself rather than the weakly held context.
        adLoader = new NativeAdLoader(
                activity, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                final List<ABAdNative> ads = adLoader.setup();
                // Empty results become CODE_NO_AD; otherwise the first ad is wrapped with the
                // Activity and container checked above.
                if(ads.size()>0){
                    final BrightInterstitialAdapter material = new BrightInterstitialAdapter(
                            ads.get(0), activity, container, slot, request.getExtra());
                    if (listener != null) {

                        listener.loadSucceeded(material, request.getExtra());
                    }
                }else{
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Loads from several platform ids at once, using at most the first three and passing true as
     * the loader flag.
     */
    @Override
    public void loadLinkageAd(List<String> platformIds, final ABAdSlot slot, final AdExtra extra, final NativeAdLoadListener listener)
    {
        List<String> appIds = new ArrayList<>();
        Context context = contextRef.get();
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }

        // For example, five ids a to e give appIds [a, b, c]; two ids are copied as given, and an
        // empty list still yields a loader with no ids.
        if(platformIds.size()>3){
            for(int i=0; i<3; i++){
                appIds.add(platformIds.get(i));
            }
        }else{
            appIds.addAll(platformIds);
        }
        adLoader = new NativeAdLoader(
                context, appIds, true, new AdLoader.AdLoadListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadError(int code, String error){

            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                Logger.warn(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true);
                final List<ABAdNative> deliveries = adLoader.setup();
                if(listener!=null){
                    // Every returned ad is wrapped as an ABBrightNativeAdapter, in the order setup
                    // gives them.
                    listener.loadSucceeded(wrapNativeAds(deliveries, slot, request.getExtra()), request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });

        this.fetchAd(slot, extra);
    }

    /**
     * Same flow as loadAudioAd, but the whole result list is delivered instead of just the first
     * ad.
     */
    @Override
    public void loadNativeAd(final ABAdSlot slot, final AdExtra extra, final NativeAdLoadListener listener)
    {
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());

        Context context = contextRef.get();
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }

        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                final List<ABAdNative> deliveries = adLoader.setup();
                if(listener!=null){
                    // wrapNativeAds turns a null list into null and an empty list into an empty
                    // list, and either is passed to loadSucceeded.
                    listener.loadSucceeded(wrapNativeAds(deliveries, slot, request.getExtra()), request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Express variant: results come from a different loader accessor and are wrapped with one size
     * taken from the slot.
     */
    @Override
    public void loadNativeExpressAd(final ABAdSlot slot, final AdExtra extra, final NativeExpressAdLoadListener listener)
    {
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());

        Context context = contextRef.get();
        if(context == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }

        // Shared by every ABBrightNativeExpressAdapter built from this request.
        final ABAdSize size = new ABAdSize(slot.getWidth(), slot.getHeight());

        adLoader = new NativeAdLoader(
                context, adAppList, false, new AdLoader.AdLoadListener() {


            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadError(int code, String error){

            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                Logger.warn(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true);

                // Express ads are read with getNativeExpressAds instead of setup and yield
                // ABAdNativeExpress items.
                final List<ABAdNativeExpress> deliveries = adLoader.getNativeExpressAds();
                if(listener!=null){
                    listener.loadSucceeded(wrapNativeExpressAds(deliveries, size, slot, request.getExtra()), request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }

        });
        this.fetchAd(slot, extra);
    }




    /**
     * Requires an Activity context and reward info on the slot; either missing fails with
     * CODE_PARAM_ERROR.
     */
    @Override
    public void loadRewardVideoAd(final ABAdSlot slot, final AdExtra extra,final RewardVideoAdLoadListener listener)
    {
        Context context = slot.getContext();
        if(!(context instanceof Activity)){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR, extra);
            return;
        }
        final Activity activity = (Activity) context;
        // Checked before loading because every reward adapter is built with this info.
        final ABRewardInfo rewardInfo = slot.getRewardInfo();
        if (rewardInfo == null){
            listener.loadFailed(AdConstants.CODE_PARAM_ERROR, AdConstants.TEXT_PARAM_ERROR, extra);
            return;
        }
        List<String> adAppList = new ArrayList<>();
        adAppList.add(slot.getAbPlatformId());

        // Built with the Activity, not the weakly held context.
        adLoader = new NativeAdLoader(
                activity, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                Logger.warn(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true);
                final List<ABAdNative> ads = adLoader.setup();
                if(ads.size()>0){
                    final ABBrightRewardVideoAdapter material = new ABBrightRewardVideoAdapter(
                            ads.get(0), activity, rewardInfo, slot, request.getExtra());
                    if (listener != null) {

                        listener.loadSucceeded(material, request.getExtra());
                        // Called right after loadSucceeded in the same callback, so the ad is
                        // reported as cached as soon as it is wrapped.
                        listener.onAdRewardVideoCached();
                    }
                }else{
                    // No returned ads become CODE_NO_AD with the request's extra.
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Builds a splash ad; the loader uses the weakly held context, while the slot's context goes
     * to the fallback container and the splash adapter.
     */
    @Override
    public void loadSplashAd(final ABAdSlot slot, final AdExtra extra,final SplashAdLoadListener listener)
    {
        String abAppId = slot.getAbPlatformId();
        // Used for the FrameLayout below and later passed to BellaLorSplashAdapter, not to the
        // loader.
        Context context = slot.getContext();

        final ViewGroup container;
        // Without a container on the slot, a new FrameLayout that fills its parent is created; it
        // is not attached to any parent here.
        if(slot.getContainer() == null){
            container = new FrameLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            container = slot.getContainer();
        }

        List<String> adAppList = new ArrayList<>();
        adAppList.add(abAppId);

        // The loader needs the constructor context; if it has been collected, CODE_CONTEXT_NULL is
        // reported before any loader exists.
        Context context1 = contextRef.get();
        if(context1 == null){
            Logger.error(logTag, StringDecoder.decode(new byte[]{}, ""), true);
            listener.loadFailed(AdConstants.CODE_CONTEXT_NULL, AdConstants.TEXT_CONTEXT_NULL, extra);
            return;
        }

        adLoader = new NativeAdLoader(
                context1, adAppList, false, new AdLoader.AdLoadListener() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(int code, String error){
            }

            @Override
            public void onLoadSuccess(AdLoader request) {
                Logger.warn(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), true);
                final List<ABAdNative> ads = adLoader.setup();

                if(ads.size()>0){
                    if(listener!=null){
                        ABAdNative ads_ = ads.get(0);
                        // Only the first ad is used, and it is flagged as a splash before being
                        // wrapped.
                        ads_.setSplash(true);
                        BellaLorSplashAdapter abSplashAdapte = new BellaLorSplashAdapter(slot, ads_, context, container, request.getExtra());
                        listener.loadSucceeded(abSplashAdapte, request.getExtra());
                    }
                }else{
                    // No returned ads become CODE_NO_AD with the request's extra.
                    listener.loadFailed(AdConstants.CODE_NO_AD, AdConstants.TEXT_NO_AD, request.getExtra());
                }
            }

            @Override
            public void onLoadFail(AdLoader request, int code, String error){
                if (listener != null) {

                    listener.loadFailed(code, error, request.getExtra());
                }
            }
        });
        fetchAd(slot, extra);
    }

    /**
     * Returns null for a null list, otherwise one BrightFullScreenAdapter per ad in order; all
     * share the context read from contextRef at call time, which is null if it has been collected
     * since loading began.
     */
    private List<ABFullScreenVideoAd> wrapFullScreenVideoAds(List<ABAdNative> list,
            ABFullScreenInfo size, ABAdSlot slot, AdExtra socketHelper)
    {
        Context context = contextRef.get();

        if(list == null){
            return null;
        }else{
            List<ABFullScreenVideoAd> result = new ArrayList<>();
            for (ABAdNative materialMetaData : list){
                result.add(new BrightFullScreenAdapter(context, materialMetaData, size, slot,socketHelper));
            }
            return result;
        }
    }

    /**
     * Same shape as wrapFullScreenVideoAds: null in gives null out, otherwise one
     * BrightDrawExpressAdapter per ad, all with the same size and the current contextRef value.
     */
    private List<ABDrawExpressVideoAd> wrapDrawExpressVideoAds(List<ABAdNative> list, ABAdSize size,
            ABAdSlot slot, AdExtra socketHelper)
    {
        Context context = contextRef.get();
        if(list == null){
            return null;
        }else{
            List<ABDrawExpressVideoAd> result = new ArrayList<>();
            for (ABAdNative materialMetaData : list){
                result.add(new BrightDrawExpressAdapter(materialMetaData, context, size, slot, socketHelper));
            }
            return result;
        }
    }


    /**
     * Needs no context; null in gives null out, and each ABAdNativeExpress becomes one
     * ABBrightNativeExpressAdapter sharing the given size.
     */
    private List<ABNativeExpressAd> wrapNativeExpressAds(List<ABAdNativeExpress> list, ABAdSize size, ABAdSlot slot, AdExtra socketHelper)
    {
        if(list == null){
            return null;
        }else{
            List<ABNativeExpressAd> result = new ArrayList<>();
            for (ABAdNativeExpress materialMetaData : list){
                result.add(new ABBrightNativeExpressAdapter(materialMetaData, size, slot, socketHelper));
            }
            return result;
        }
    }

    /**
     * Null in gives null out and an empty list gives an empty list; otherwise each ad becomes one
     * ABBrightNativeAdapter, in order.
     */
    private List<ABNativeAd> wrapNativeAds(List<ABAdNative> list, ABAdSlot slot, AdExtra socketHelper)
    {
        if(list == null){
            return null;
        }else{
            List<ABNativeAd> result = new ArrayList<>();
            for (ABAdNative materialMetaData : list){
                result.add(new ABBrightNativeAdapter(materialMetaData, slot, socketHelper));
            }
            return result;
        }
    }

}
