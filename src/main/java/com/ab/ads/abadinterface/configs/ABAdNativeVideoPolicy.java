/*
 * Holds native video playback options; the defaults are autoplay on WIFI, muted, progress view and
 * cover image on, and user control off.
 */
package com.ab.ads.abadinterface.configs;

/**
 * 信息流视频的播放设置
 */
public class ABAdNativeVideoPolicy {

    /** 自动播放的网络条件 */
    public enum AutoPlayPolicy {
        WIFI,
        ALWAYS,
        NEVER
    }

    public AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.WIFI;
    public boolean videoMuted = true;
    public boolean progressViewEnable = true;
    public boolean userControlEnable = false;
    public boolean coverImageEnable = true;
}
