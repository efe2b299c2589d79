/*
 * Pairs a JSON parameter string with a unique id, the same two values ABAdSlot carries as
 * jsonParam and unique_id; both start as null.
 */
package com.ab.ads.abadinterface.entity;

public class ABRewardVideoInfo {

    private String jsonParam;

    private String uniqueId;

    public String getJsonParam() {
        return this.jsonParam;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

}
