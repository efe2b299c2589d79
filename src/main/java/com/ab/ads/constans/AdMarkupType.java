package com.ab.ads.constans;

/***广告物料类型**/
public interface AdMarkupType {
    public static final int AD_MARKUP_TYPE_UNKNOWN  = 0;
    public static final int AD_MARKUP_TYPE_INM_HTML = 1;  //INM HTML格式
    public static final int AD_MARKUP_TYPE_INM_JSON = 2;  //INM JSON格式
    public static final int AD_MARKUP_TYPE_PUB_JSON = 3;  //第三方 JSON格式
}
