/*
 * Plain holder for a native ad's click data: download URL, landing URL and an int interact type,
 * set and read without checks; the int starts at 0 and the strings at null.
 */
package com.ab.ads.abadinterface.entity;

public class ABAdNativeData {

    private String downloadUrl;
    private int interactType;
    private String landingUrl;

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public int getInteractType() {
        return this.interactType;
    }

    public String getLandingUrl() {
        return this.landingUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

}
