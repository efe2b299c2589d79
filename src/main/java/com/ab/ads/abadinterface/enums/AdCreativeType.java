package com.ab.ads.abadinterface.enums;

/**
 * 创意类型（对应 constans.AdCreativeType：图文 = kSingleImage / kMultiImage，视频 = kVideo）
 */
public enum AdCreativeType {
    /**
     * ABBrightNativeAdapter never returns kUnknown, only the other three.
     */
    kUnknown,
    kSingleImage,
    kMultiImage,
    kVideo
}
