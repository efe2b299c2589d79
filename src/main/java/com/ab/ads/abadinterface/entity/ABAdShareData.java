/*
 * Plain holder for an ad's share content: title, description, image URL and landing URL. Accessors
 * store and return values unchanged, so any field not set reads as null.
 */
package com.ab.ads.abadinterface.entity;

public class ABAdShareData {
    private String desc;
    private String imgUrl;
    private String landingUrl;
    private String title;

    public String getDesc() {
        return this.desc;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getLandingUrl() {
        return this.landingUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
