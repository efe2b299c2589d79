/*
 * Fills five share fields from a JSON text handed to the constructor; after that the object is a
 * plain holder with accessors.
 */
package com.welvolio.domain;

import android.text.TextUtils;

import org.json.JSONObject;

public class WeixinProgramShareInfo {

    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImage;

    private String shareWebUrl;


    public WeixinProgramShareInfo(String shareInfoStr){

        // Null or empty input skips parsing, leaving all five fields null.
        if (!TextUtils.isEmpty(shareInfoStr)){
            JSONObject shareInfoObject = null;
            try {

                shareInfoObject = new JSONObject(shareInfoStr);
                // Keys are read in this order, and getString throws JSONException on a missing
                // key. The catch ends parsing there, so fields read before the missing key keep
                // their values and the rest stay null. For example, without shareDesc, the url and
                // title are set while desc, image and web url stay null.
                setShareUrl(shareInfoObject.getString("shareUrl"));
                setShareTitle(shareInfoObject.getString("shareTitle"));
                setShareDesc(shareInfoObject.getString("shareDesc"));
                setShareImage(shareInfoObject.getString("shareImage"));
                setShareWebUrl(shareInfoObject.getString("shareWebUrl"));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareWebUrl() {
        return shareWebUrl;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareWebUrl(String shareWebUrl) {
        this.shareWebUrl = shareWebUrl;
    }
}
