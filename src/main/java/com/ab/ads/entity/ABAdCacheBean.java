/*
 * Mutable holder for one cached ad load result: the ad data or an error code and message, optional
 * attached data and extras, whether it is currently being shown, and when it expires. The fields
 * are package-private, so classes in this package can read and write them directly as well as
 * through the accessors.
 */
package com.ab.ads.entity;

public class ABAdCacheBean {

    int requestCode;    //广告加载错误码
    String data;     //广告数据
    String msg;       //广告加载错误描述
    Object attach;    //广告附加数据
    /**
     * Not set by the constructor; stays null until setAdExtra is called.
     */
    AdExtra mAdExtra;
    boolean isUsing;   //当前缓存的广告是否正在展示
    long expiryTime;  //当前缓存的广告的过期时间

    /**
     * Takes every field except the extras, which start as null.
     */
    public ABAdCacheBean(int requestCode, String data, String msg,Object attach,
                         boolean isUsing, long expiryTime) {
        this.requestCode = requestCode;
        this.data = data;
        this.msg = msg;
        this.attach = attach;
        this.isUsing = isUsing;
        this.expiryTime = expiryTime;
    }

    public AdExtra getAdExtra() {
        return mAdExtra;
    }

    public Object getAttach() {
        return attach;
    }

    public String getData() {
        return data;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getMsg() {
        return msg;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setAdExtra(AdExtra adExtra) {
        mAdExtra = adExtra;
    }

    public void setAttach(Object attach) {
        this.attach = attach;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }
}
