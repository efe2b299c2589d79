/*
 * Integer codes for an ad creative's kind, with zero meaning unsupported or unknown.
 */
package com.ab.ads.constans;

/***广告创意类型**/
public interface AdCreativeType {
    public static final int AD_CREATIVE_TYPE_UNSUPPORTED_OR_UNKNOWN=0;
    public static final int AD_CREATIVE_TYPE_DISPLAY  = 1;   //图文
    public static final int AD_CREATIVE_TYPE_VIDEO    = 2;
}
