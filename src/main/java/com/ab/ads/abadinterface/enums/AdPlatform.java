package com.ab.ads.abadinterface.enums;

/**
 * 广告平台，序号即平台编号（0 为 AB 自有平台）
 */
public enum AdPlatform {
    /**
     * Ordinals are platform numbers used as map keys and strategy entries. Reordering changes
     * every lookup.
     */
    kABPlatform,
    kGDTPlatform,
    kTTPlatform,
    kBDPlatform,
    kKSPlatform,
    kInMobiPlatform
}
