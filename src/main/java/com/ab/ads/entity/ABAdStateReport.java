/*
 * Carries one ad state report: a numeric report type, a params string, the app and placement ids
 * on this SDK's side, the source platform with its app and placement ids, a record id, a creative
 * id, optional reward info and a gdt_trans_id value. It is a plain mutable holder in which every
 * field starts null or 0 and is filled by setters.
 */
package com.ab.ads.entity;

import com.ab.ads.abadinterface.entity.ABRewardInfo;

public class ABAdStateReport {

    /**
     * AB 上报类型
     */
    private int abReportType;

    /**
     * Kept as a single String; any structure inside it is up to whoever builds the report.
     */
    private String params;

    /**
     * AB 广告应用ID
     */
    private String abAppId;

    /**
     * AB 广告位ID
     */
    private String abPlatformId;

    /**
     * 广告来源
     */
    private String union_type;

    /**
     * 第三方应用ID
     */
    private String union_app_id;

    /**
     * 第三方广告位ID
     */
    private String union_place_id;

    /**
     * 记录ID
     */
    private String unique_id;

    /**
     * 创意ID
     */
    private String creative_uid;

    /**
     * 奖励信息
     */
    private ABRewardInfo mRewardInfo;

    /**
     * Typed as Object, so any value can be stored and readers must cast it to the type they
     * expect.
     */
    private Object gdt_trans_id;

    public String getAbAppId() {
        return abAppId;
    }

    public void setAbAppId(String abAppId) {
        this.abAppId = abAppId;
    }

    public String getAbPlatformId() {
        return abPlatformId;
    }

    public void setAbPlatformId(String abPlatformId) {
        this.abPlatformId = abPlatformId;
    }

    public int getAbReportType() {
        return abReportType;
    }

    public void setAbReportType(int abReportType) {
        this.abReportType = abReportType;
    }

    public String getCreative_uid() {
        return creative_uid;
    }

    /**
     * The parameter is named creative_id, but the value goes into creative_uid and is read back by
     * getCreative_uid.
     */
    public void setCreative_uid(String creative_id) {
        this.creative_uid = creative_id;
    }

    public Object getGdt_trans_id() {
        return gdt_trans_id;
    }

    public void setGdt_trans_id(Object gdt_trans_id) {
        this.gdt_trans_id = gdt_trans_id;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Returns null unless setRewardInfo was called. The object is held by reference, so later
     * changes to it show through this report.
     */
    public ABRewardInfo getRewardInfo() {
        return mRewardInfo;
    }

    public void setRewardInfo(ABRewardInfo rewardInfo) {
        mRewardInfo = rewardInfo;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public String getUnion_place_id() {
        return union_place_id;
    }

    public void setUnion_place_id(String union_place_id) {
        this.union_place_id = union_place_id;
    }

    public String getUnion_type() {
        return union_type;
    }

    public void setUnion_type(String union_type) {
        this.union_type = union_type;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

}
