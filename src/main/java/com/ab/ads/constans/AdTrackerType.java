/*
 * Integer codes naming the measurement tracker attached to an ad, with 0 meaning none and 5
 * meaning unknown.
 */
package com.ab.ads.constans;

public interface AdTrackerType {
    /***监测类型**/
    public static final int AD_TRACKER_TYPE_NONE     = 0x0; //无
    public static final int AD_TRACKER_TYPE_MOAT     = 0x1; //Moat
    public static final int AD_TRACKER_TYPE_AB       = 0x2; //AB
    public static final int AD_TRACKER_TYPE_IAS      = 0x3; //IAS
    public static final int AD_TRACKER_TYPE_DV       = 0x4; //DV
    public static final int AD_TRACKER_TYPE_UNKNOWN  = 0x5; //未知
}
