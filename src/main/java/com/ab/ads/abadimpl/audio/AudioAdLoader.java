/*
 * Loads a single audio ad through the shared AdRequestController flow and reports it to an
 * ABAudioAdListener. requestAudioAd checks the slot's platform ID and may put the constructor's
 * factory at the head of the factory deque. It then builds an ABLogicConfig with a count of one,
 * the sort list and a callback that wraps the caller's listener, and hands it to the inherited
 * start. doLoad asks a factory for an audio ad with innerListener, whose loadSucceeded and
 * loadFailed forward to getFetchCallback(). getContext supplies the context given at construction.
 */
package com.ab.ads.abadimpl.audio;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ab.ads.AdConstants;
import com.ab.ads.abadimpl.AdRequestController;
import com.ab.ads.abadinterface.ABAdInternalFactory;
import com.ab.ads.abadinterface.ABLogicConfig;
import com.ab.ads.abadinterface.ABLogicReturnDataCallback;
import com.ab.ads.abadinterface.ABNativeAd;
import com.ab.ads.abadinterface.entity.ABAdSlot;
import com.ab.ads.abadinterface.enums.AdPlatform;
import com.ab.ads.abadinterface.listener.ABAudioAdListener;
import com.ab.ads.abadinterface.listener.loader.AudioAdLoadListener;
import com.ab.ads.enums.AdType;
import com.ab.ads.entity.ABReportData;
import com.ab.ads.entity.AdExtra;
import com.ab.ads.entity.AdExtraVo;
import com.bellalor.commonlib.utils.PrefsUtils;
import com.bellalor.commonlib.utils.StringConfig;
import com.bellalor.commonlib.utils.StringUtils;
import prefs.PrefsConstants;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class AudioAdLoader extends AdRequestController {
    private ABAdInternalFactory factory;
    private Context context;
    private List<Integer> sortLists2;
    private String sdkKey = PrefsUtils.getString(StringConfig.Keys.SDK_KEY);

    /**
     * A null sort list is replaced with an empty one, so the config built in requestAudioAd never
     * receives null.
     */
    public AudioAdLoader(ABAdInternalFactory factory, List<Integer> sortLists2, Context context) {
        this.factory = factory;
        this.sortLists2 = sortLists2;
        if (sortLists2 == null) {
            this.sortLists2 = new ArrayList<>();
        }
        this.context = context;
    }

    @Override
    public ABReportData buildReportData(Object adInternal, Map<AdPlatform, String> platform, String adPlaceId) {
        return null;
    }

    /**
     * Routes this factory's audio result into innerListener; the adCount argument is not passed on
     * because loadAudioAd takes no count.
     */
    @Override
    public void doLoad(ABAdInternalFactory factory, final int adCount, ABAdSlot adSlot, AdExtra adExtra) {
        factory.loadAudioAd(adSlot,adExtra, innerListener);
    }

    private AudioAdLoadListener innerListener = new AudioAdLoadListener() {
        @Override
        public void onAdLoadFailed(int error, String message, AdExtraVo adExtra) {

        }

        @Override
        public void onAdLoadSucceeded(ABNativeAd nativeAd, AdExtraVo adExtra) {

        }

        @Override
        public void loadFailed(int code, String msg, AdExtra extra) {
            getFetchCallback().onLoadFail(code, msg, extra);
        }

        // Wraps the single ad in a one-element list because the fetch callback takes a list;
        // onLoadSuccess in requestAudioAd later takes element 0 back out.
        @Override
        public void loadSucceeded(ABNativeAd nativeAd, AdExtra extra) {
            List<ABNativeAd> ads = new ArrayList<>();
            ads.add(nativeAd);
            getFetchCallback().onLoadSuccess(ads, extra);
        }
    };

    /**
     * Fails at once through audioAdListener when the slot has no platform ID, before the deque is
     * touched or any load starts; on that path audioAdListener is called without a null check, so
     * it must be non-null there.
     */
    public void requestAudioAd(ABAdSlot adSlot, final Deque<ABAdInternalFactory> mABAdFactoryDeque, final ABAudioAdListener audioAdListener) {
        if (StringUtils.isNullOrEmpty(adSlot.getAbPlatformId())) {
            audioAdListener.onAdLoadFailed(AdConstants.ERROR_CODE_NO_PLATFORM_ID, AdConstants.ERROR_MSG_NO_PLATFORM_ID, null);
            return;
        }

        // offerFirst changes the caller's deque in place rather than a copy.
        if (factory != null) {
            mABAdFactoryDeque.offerFirst(factory);//如果有传入外部factory 则优先使用外部factory
        }

        ABLogicConfig config = new ABLogicConfig.Builder()
                .adCount(1)
                .adSlot(adSlot)
                .mABAdFactoryDeque(mABAdFactoryDeque)
                .adType(AdType.AUDIO_AD.getAdType())
                .mSortLists(sortLists2)
                .mCallBack(new ABLogicReturnDataCallback<ABNativeAd>() {
                    @Override
                    public void onLoadSuccess(List<ABNativeAd> ts, AdExtraVo adExtra) {
                        // An empty result list produces neither a success nor a failure callback.
                        if (audioAdListener != null && ts.size() > 0) {
                            audioAdListener.onAdLoadSucceeded(ts.get(0), adExtra);
                        }
                    }

                    @Override
                    public void onLoadFail(int code, String message, AdExtraVo adExtra) {
                        if (audioAdListener != null) {
                            audioAdListener.onAdLoadFailed(code, message, adExtra);
                        }
                    }
                }).build();
        start(config);
    }

    @NonNull
    @Override
    public String getLogTag() {
        // Uses the runtime class, so a subclass logs under its own name.
        return getClass().getName();
    }

    @NonNull
    @Override
    public String getPlacementTag() {
        return PrefsConstants.decode(new byte[]{}, "");
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }
}
