/*
 * Records one ad request flow for reporting. It holds the request context (ad type, placement,
 * per-source timeouts, flow id, SDK version strings, a first-time flag and device CPU and memory
 * readings) and a list of ABAdUnionReqData entries, one for each third-party platform request.
 * Callers fill the context through setters, append entries with setAbAdUnionReqData and read them
 * back through getABAdUnionReqDataList. copyBaseData builds a new record with the same context and
 * an empty entry list, so a new set of platform entries can be gathered for the same flow. Every
 * field type is serializable, so a whole record, entries included, can be Java-serialized.
 */
package com.ab.ads.entity;

import codec.StringDecoder4;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ABAdReqLinkData implements Serializable {

    /**
     * 广告类型
     */
    private int adType;

    /**
     * 广告位ID
     */
    private String placementId;

    /**
     * 总耗时
     */
    private int totalTimeout;

    /**
     * 自研耗时
     */
    private int abTimeout;

    /**
     * 优量汇耗时
     */
    private int gdtTimeout;

    /**
     * 穿山甲耗时
     */
    private int ttTimeout;

    /**
     * 百度耗时
     */
    private int bdTimeout;

    /**
     * 快手耗时
     */
    private int ksTimeout;

    /**
     * 流程唯一ID
     */
    private String flowUniqueId;

    /**
     * 自研SDK版本
     */
    private String ABSDKVersion = "";

    /**
     * 优量汇SDK版本
     */
    private String GDTSDKVersion = "";

    /**
     * 穿山甲SDK版本
     */
    private String TTSDKVersion = "";

    /**
     * 百度SDK版本
     */
    private String BDSDKVersion = "";

    /**
     * 快手SDK版本
     */
    private String KSSDKVersion = "";

    /**
     * 是否首次获取
     */
    private String firstTime;

    /**
     * CPU占用率
     */
    private String cpuUsage;

    /**
     * 内存使用
     */
    private String memFree;

    /**
     * 内存总计
     */
    private String memTotal;

    /**
     * Entries are kept in insertion order. The list is created with the object, so appends never
     * meet null. There is no setter, so entries come in only through setAbAdUnionReqData or by
     * changing the list that getABAdUnionReqDataList returns.
     */
    private List<ABAdUnionReqData> mABAdUnionReqDataList = new ArrayList<>();

    /**
     * Copies each context field into a new instance through its setter but leaves out
     * mABAdUnionReqDataList, so the copy starts with its own empty list. String values are shared
     * by reference, which is harmless because strings are immutable. A field added to this class
     * must also be copied here, or the copy silently keeps that field's default value.
     */
    public ABAdReqLinkData copyBaseData() {
        ABAdReqLinkData baseData = new ABAdReqLinkData();
        baseData.setAdType(adType);
        baseData.setPlacementId(placementId);
        baseData.setTotalTimeout(totalTimeout);
        baseData.setAbTimeout(abTimeout);
        baseData.setGdtTimeout(gdtTimeout);
        baseData.setTtTimeout(ttTimeout);
        baseData.setBdTimeout(bdTimeout);
        baseData.setKsTimeout(ksTimeout);
        baseData.setFlowUniqueId(flowUniqueId);

        baseData.setABSDKVersion(ABSDKVersion);
        baseData.setGDTSDKVersion(GDTSDKVersion);
        baseData.setTTSDKVersion(TTSDKVersion);
        baseData.setBDSDKVersion(BDSDKVersion);
        baseData.setKSSDKVersion(KSSDKVersion);

        baseData.setFirstTime(firstTime);

        // The device readings are copied as stored, not sampled again, so the copy reports the
        // same CPU and memory values as the source record.
        baseData.setCpuUsage(cpuUsage);
        baseData.setMemFree(memFree);
        baseData.setMemTotal(memTotal);
        return baseData;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * record.
     */
    public List<ABAdUnionReqData> getABAdUnionReqDataList() {
        return mABAdUnionReqDataList;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    public void setTotalTimeout(int totalTimeout) {
        this.totalTimeout = totalTimeout;
    }

    public int getAbTimeout() {
        return abTimeout;
    }

    public void setAbTimeout(int abTimeout) {
        this.abTimeout = abTimeout;
    }

    public int getGdtTimeout() {
        return gdtTimeout;
    }

    public void setGdtTimeout(int gdtTimeout) {
        this.gdtTimeout = gdtTimeout;
    }

    public int getTtTimeout() {
        return ttTimeout;
    }

    public void setTtTimeout(int ttTimeout) {
        this.ttTimeout = ttTimeout;
    }

    public int getBdTimeout() {
        return bdTimeout;
    }

    public void setBdTimeout(int bdTimeout) {
        this.bdTimeout = bdTimeout;
    }

    public int getKsTimeout() {
        return ksTimeout;
    }

    public void setKsTimeout(int ksTimeout) {
        this.ksTimeout = ksTimeout;
    }

    public String getFlowUniqueId() {
        return flowUniqueId;
    }

    public void setFlowUniqueId(String flowUniqueId) {
        this.flowUniqueId = flowUniqueId;
    }

    public String getABSDKVersion() {
        return ABSDKVersion;
    }

    public void setABSDKVersion(String ABSDKVersion) {
        this.ABSDKVersion = ABSDKVersion;
    }

    public String getGDTSDKVersion() {
        return GDTSDKVersion;
    }

    public void setGDTSDKVersion(String GDTSDKVersion) {
        this.GDTSDKVersion = GDTSDKVersion;
    }

    public String getTTSDKVersion() {
        return TTSDKVersion;
    }

    public void setTTSDKVersion(String TTSDKVersion) {
        this.TTSDKVersion = TTSDKVersion;
    }

    public String getBDSDKVersion() {
        return BDSDKVersion;
    }

    public void setBDSDKVersion(String BDSDKVersion) {
        this.BDSDKVersion = BDSDKVersion;
    }

    public String getKSSDKVersion() {
        return KSSDKVersion;
    }

    public void setKSSDKVersion(String KSSDKVersion) {
        this.KSSDKVersion = KSSDKVersion;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(String cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public String getMemFree() {
        return memFree;
    }

    public void setMemFree(String memFree) {
        this.memFree = memFree;
    }

    public String getMemTotal() {
        return memTotal;
    }

    public void setMemTotal(String memTotal) {
        this.memTotal = memTotal;
    }

    /**
     * Appends rather than replaces, despite the setter-style name. Passing the same object twice
     * stores it twice, and ArrayList accepts null as an element.
     */
    public void setAbAdUnionReqData(ABAdUnionReqData abAdUnionReqData) {
        mABAdUnionReqDataList.add(abAdUnionReqData);
    }

    /**
     * One entry for a single third-party platform request. Field names are snake_case, while the
     * accessors are mostly camelCase and sometimes use other words: error_reason is reached
     * through getErrorStr and setErrorStr, is_time_out through isTimeout and setTimeout, and
     * union_place_id through getUnionPlacementId. Search by field name when tracing a value.
     */
    public static class ABAdUnionReqData implements Serializable {

        /**
         * 第三方广告平台类型
         */
        private String platform_type = "";

        /**
         * 第三方广告位ID
         */
        private String union_place_id = "";

        /**
         * 第三方广告平台应用ID
         */
        private String union_app_id = "";

        /**
         * 开始请求时间
         */
        private String start_time = StringDecoder4.decode(new byte[]{}, "");

        /**
         * 结束请求时间
         */
        private String end_time = StringDecoder4.decode(new byte[]{}, "");

        /**
         * 是否获取广告
         */
        private boolean is_get_ad;

        /**
         * 第三方平台错误码
         */
        private int error_code;

        /**
         * 第三方平台错误原因
         */
        private String error_reason = "";

        /**
         * 是否过滤
         */
        private String filter_result;

        /**
         * 是否超时
         */
        private boolean is_time_out;

        /**
         * 是否可以展示广告
         */
        private boolean is_can_show;

        /**
         * Written by setBottomAd and read by isBottomAd. It is false until set.
         */
        private boolean is_bottom_ad;

        /**
         * 节点类型
         */
        private int node_type;

        /**
         * A String rather than a boolean, despite the is_ prefix. It stays null until setIs_fake
         * is called.
         */
        private String is_fake;

        /**
         * 请求结果数
         */
        private int ad_count;

        /**
         * 流程信息，节点id
         */
        private String process_info;

        /**
         * ad_count starts at 0, so an entry that never had its count set reads 0, the same as an
         * entry that recorded zero results.
         */
        public int getAd_count() {
            return ad_count;
        }

        public void setAd_count(int adCount) {
            ad_count = adCount;
        }

        /**
         * start_time and end_time are plain strings and no format is enforced, so the setters
         * store whatever they receive. Any duration worked out from them depends on the caller's
         * format.
         */
        public String getEndTime() {
            return end_time;
        }

        public void setEndTime(String endTime) {
            end_time = endTime;
        }

        /**
         * error_code defaults to 0 when never set, so 0 by itself cannot tell a success from a
         * missing value.
         */
        public int getErrorCode() {
            return error_code;
        }

        public void setErrorCode(int errorCode) {
            error_code = errorCode;
        }

        /**
         * Returns error_reason. An entry whose reason was never set gives that field's initial
         * value rather than null.
         */
        public String getErrorStr() {
            return error_reason;
        }

        public void setErrorStr(String error_reason) {
            this.error_reason = error_reason;
        }

        /**
         * filter_result has no initializer, so it reads null until setFilter_result runs.
         */
        public String getFilter_result() {
            return filter_result;
        }

        public void setFilter_result(String filter_result) {
            this.filter_result = filter_result;
        }

        public String getIs_fake() {
            return is_fake;
        }

        public void setIs_fake(String is_fake) {
            this.is_fake = is_fake;
        }

        public boolean isBottomAd() {
            return is_bottom_ad;
        }

        public void setBottomAd(boolean bottomAd) {
            is_bottom_ad = bottomAd;
        }

        public boolean isCanShow() {
            return is_can_show;
        }

        public void setCanShow(boolean canShow) {
            is_can_show = canShow;
        }

        /**
         * is_get_ad, is_time_out and is_can_show are separate flags that all start false. Nothing
         * in this class keeps them consistent with each other or with error_code.
         */
        public boolean isGetAd() {
            return is_get_ad;
        }

        public void setGetAd(boolean getAd) {
            is_get_ad = getAd;
        }

        /**
         * node_type is a bare int that starts at 0, and no range check is made on it.
         */
        public int getNodeType() {
            return node_type;
        }

        public void setNodeType(int nodeType) {
            node_type = nodeType;
        }

        public String getProcess_info() {
            return process_info;
        }

        public void setProcess_info(String process_info) {
            this.process_info = process_info;
        }

        /**
         * platform_type is initialized at declaration, so this getter returns a non-null value
         * until setPlatformType is called with null.
         */
        public String getPlatformType() {
            return platform_type;
        }

        public void setPlatformType(String platformType) {
            platform_type = platformType;
        }

        public String getStartTime() {
            return start_time;
        }

        public void setStartTime(String startTime) {
            start_time = startTime;
        }

        public boolean isTimeout() {
            return is_time_out;
        }

        public void setTimeout(boolean timeout) {
            is_time_out = timeout;
        }

        public String getUnionAppId() {
            return union_app_id;
        }

        public void setUnionAppId(String unionAppId) {
            union_app_id = unionAppId;
        }

        /**
         * Returns union_place_id. The accessor says PlacementId, while the field says place_id.
         */
        public String getUnionPlacementId() {
            return union_place_id;
        }

        public void setUnionPlacementId(String unionPlacementId) {
            union_place_id = unionPlacementId;
        }
    }
}
