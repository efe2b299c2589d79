/*
 * Describes a rewarded ad request: reward name and amount, a user id, an extra string, a transId
 * of any type, and the display width, height and orientation. ABAdSlot carries it in its
 * rewardInfo field, and every value passes through its accessors unchanged.
 */
package com.ab.ads.abadinterface.entity;

public class ABRewardInfo {

    private String extra;

    private float height;

    /**
     * Not normalized, so it stays 0 until set, even when the slot holding this object normalizes
     * its own orientation.
     */
    private int orientation;

    private int rewardAmount;

    private String rewardName;

    /**
     * Read and written through getRewardUserId and setRewardUserId, which do not follow the field
     * name.
     */
    private String userId;

    /**
     * Typed Object, so any id type is stored as given and readers have to cast it.
     */
    private Object transId;

    private float width;

    public String getExtra() {
        return this.extra;
    }

    public float getHeight() {
        return this.height;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getRewardAmount() {
        return this.rewardAmount;
    }

    public String getRewardName() {
        return this.rewardName;
    }

    public String getRewardUserId() {
        return this.userId;
    }

    public Object getTransId() {
        return this.transId;
    }

    public float getWidth() {
        return this.width;
    }

    public void setExtra(String extra){
        this.extra = extra;
    }

    public void setHeight(float height){
        this.height = height;
    }

    public void setOrientation(int orientation){
        this.orientation = orientation;
    }

    public void setRewardAmount(int rewardAmount){
        this.rewardAmount = rewardAmount;
    }

    public void setRewardName(String rewardName){
        this.rewardName = rewardName;
    }

    public void setRewardUserId(String userId) {
        this.userId = userId;
    }

    public void setTransId(Object transId){
        this.transId = transId;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
