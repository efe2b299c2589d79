// Stand-in for the GDT / YLH ad SDK (com.qq.e): plain, no network, nothing paid. Called members only.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

import standin.ads.AdScreen;

/** one self-rendered ad: a single picture with a title; no video, nothing to download */
public class NativeUnifiedADData {
    private final String posId;
    private final int index;
    private NativeADEventListener eventListener;
    private boolean muted = true;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "GDT 广告 " + (index + 1);
    }

    public String getDesc() {
        return posId;
    }

    public String getButtonText() {
        return "查看详情";
    }

    public String getIconUrl() {
        return "";
    }

    /**
     * Empty here, like the icon URL; the SDK returns the URL of the ad's picture.
     */
    public String getImgUrl() {
        return "";
    }

    public List<String> getImgList() {
        return new ArrayList<>();
    }

    /**
     * Fixed here; the SDK reports the picture's real size.
     */
    public int getPictureWidth() {
        return 1280;
    }

    public int getPictureHeight() {
        return 720;
    }

    /** 1 = one picture (2 video, 3 three pictures, 4 one small picture) */
    public int getAdPatternType() {
        return 1;
    }

    public boolean isAppAd() {
        return false;
    }

    /** download state of an app ad; 0 = not installed */
    public int getAppStatus() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /** a tap on any of the clickable views is a click; showing the container is the exposure */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(v -> {
                    if (eventListener != null) eventListener.onADClicked();
                });
            }
        }
        AdScreen.onShown(container, () -> {
            if (eventListener != null) eventListener.onADExposed();
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        if (option != null) muted = option.getAutoPlayMuted();
        listener.onVideoInit();
    }

    public void setVideoMute(boolean mute) {
        muted = mute;
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getVideoCurrentPosition() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void pauseVideo() {
    }

    public void resume() {
    }

    public void destroy() {
        eventListener = null;
    }
}
