/*
 * Describes a single loaded ad in a deprecated model. It holds the creative type and ids, text,
 * download, landing, click and impression links, images, audio, video and icon URLs, expiry,
 * countdown, flow id, display flags, a frequency-control result, and attached ExpressAdBean and
 * ABAdFakerResult data. It is a mutable Serializable bean. equals and hashCode both use
 * placementId alone, so a hash set or map keeps at most one Ad per placement.
 */
package com.ab.ads.entity;

import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.entity.express.ExpressAdBean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告数据结构
 */

@Deprecated
public class Ad implements Serializable {

    /**
     * A fixed value lets Java serialization keep reading streams written with it after compatible
     * field changes; changing the value makes earlier serialized Ads unreadable.
     */
    private static final long serialVersionUID = -5510026209688734576L;

    private int creativeType; // 广告样式

    private String placementId; // 广告位ID

    private String creativeUid;
    /**
     * 标题
     */
    private String title;
    /**
     * 文案
     */
    private String description;

    private String appDownloadUrl; // 广告中apk下载地址

    private String landingUrl; // 落地页url

    /**
     * 点击地址
     */
    private String clickLink;
    /**
     * 曝光地址
     */
    private String impressionLink;

    private int interactType; // 点击类型
    /**
     * 图片
     */
    private List<Image> images;

    /**
     * 音频url地址
     */
    private String audioUrl;

    /**
     * 视频url地址
     */
    private String videoUrl;
    /**
     * 图标
     */
    private String iconUrl;
    /**
     * 过期时间
     */
    private Long expiryTime;

    private String impId; // 印象ID

    private boolean adGet; // 是否广告获取成功,默认false

    /**
     * 倒计时
     */
    private int countdown;

    private boolean isSplashFullscreen; // 是否是开屏拉取后的全屏样式，默认false

    private String flowUniqueId; // 当前广告的流程唯一ID

    /**
     * Starts true, unlike the other boolean flags, so isAdMark returns true until setAdMark(false)
     * is called.
     */
    private boolean isAdMark = true;

    // 第三方广告云控频控结果
    private ABAdFrequencyResult frequencyResultVO;

    /**
     * Held by reference as passed to setAdBean; it is null until set.
     */
    private ExpressAdBean mAdBean;

    /**
     * The list reference is stored as given by setABAdFakerResults, so changes the caller makes to
     * that list show here.
     */
    private List<ABAdFakerResult> mABAdFakerResults;

    /**
     * Plain string with its own snake_case accessors; it is null until setTmp_url is called.
     */
    private String tmp_url;

    /**
     * Compares only placementId, so two ads with different creatives or links but the same
     * placement count as equal. Any argument that is not an Ad, including null, gives false. The
     * argument's placementId must be non-null, because equals is called on it. If only this ad's
     * value is null, the result is false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Ad) {
            Ad ad = (Ad) object;
            return ad.getPlacementId().equals(getPlacementId());
        } else {
            return false;
        }
    }

    public List<ABAdFakerResult> getABAdFakerResults() {
        return mABAdFakerResults;
    }

    public ExpressAdBean getAdBean() {
        return mAdBean;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getClickLink() {
        return clickLink;
    }

    public int getCountdown() {
        return countdown;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public String getCreativeUid() {
        return creativeUid;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a boxed Long, so it is null when no expiry was set; unboxing that result directly
     * would throw NullPointerException.
     */
    public Long getExpiryTime() {
        return expiryTime;
    }

    public String getFlowUniqueId() {
        return flowUniqueId;
    }

    public ABAdFrequencyResult getFrequencyResultVO() {
        return frequencyResultVO;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getImpId() {
        return impId;
    }

    public String getImpressionLink() {
        return impressionLink;
    }

    public int getInteractType() {
        return interactType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTitle() {
        return title;
    }

    public String getTmp_url() {
        return tmp_url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Matches equals by hashing placementId alone, which puts equal ads in the same hash bucket.
     * placementId must be set before the ad is hashed, because a null value throws here. Changing
     * it after the ad is stored in a hash-based collection leaves the entry filed under its old
     * hash.
     */
    @Override
    public int hashCode() {
        return placementId.hashCode();
    }

    public boolean isAdGet() {
        return adGet;
    }

    public boolean isAdMark() {
        return isAdMark;
    }

    public boolean isSplashFullscreen() {
        return isSplashFullscreen;
    }

    public void setABAdFakerResults(List<ABAdFakerResult> ABAdFakerResults) {
        this.mABAdFakerResults = ABAdFakerResults;
    }

    public void setAdBean(ExpressAdBean adBean) {
        this.mAdBean = adBean;
    }

    public void setAdGet(boolean adGet) {
        this.adGet = adGet;
    }

    public void setAdMark(boolean adMark) {
        isAdMark = adMark;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setClickLink(String clickLink) {
        this.clickLink = clickLink;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setCreativeType(int creativeType) {
        this.creativeType = creativeType;
    }

    public void setCreativeUid(String creativeUid) {
        this.creativeUid = creativeUid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiryTime(Long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setFlowUniqueId(String flowUniqueId) {
        this.flowUniqueId = flowUniqueId;
    }

    public void setFrequencyResultVO(ABAdFrequencyResult frequencyResultVO) {
        this.frequencyResultVO = frequencyResultVO;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public void setImpressionLink(String impressionLink) {
        this.impressionLink = impressionLink;
    }

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSplashFullscreen(boolean splashFullscreen) {
        isSplashFullscreen = splashFullscreen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTmp_url(String tmp_url) {
        this.tmp_url = tmp_url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
