/*
 * Carries one ad's display and tracking data between components, both as a Parcelable and as
 * Serializable. That data covers texts, media and landing links, app details, platform and
 * creative codes, the countdown, the expiry and a frequency result. The Parcel constructor and
 * writeToParcel read and write the same fields in the same order, so changing the order or set of
 * fields on one side only corrupts every field after the change. Images, extras, the faker results
 * and the express bean are not parceled and arrive as null on the receiving side, while Java
 * serialization works through the non-transient fields instead.
 */
package com.ab.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.entity.express.ExpressAdBean;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class ABAdData implements Parcelable, Serializable{

    /**
     * A fixed serial version keeps serialized forms readable as long as this value is unchanged.
     */
    private static final long serialVersionUID = 8626151810972841570L;

    private boolean agGet;
    private boolean isSplashFullscreen;//开屏 全屏广告
    /**
     * Defaults to true for instances made by the no-argument constructor; reading a parcel
     * overwrites it with the written flag.
     */
    private boolean isAdMark=true;
    private int platformType;
    private int interactType;
    private int creativeType;
    private int countdown;
    /**
     * Boxed so that "no expiry" can be represented; the parcel encodes this with a presence byte
     * before the value.
     */
    private Long expiryTime;

    private String title;
    private String description;
    private String iconUrl;
    private String creativeUid;
    private String videoUrl;
    private String landingUrl;
    private String appDownloadUrl;
    private String appName;
    private String appPkg;
    private String tmpUrl;
    private String placementId;
    private String audioUrl;
    private String videoMd5;
    private String impId;
    /**
     * These four fields are not written to a Parcel, so they are null after a Parcel round trip.
     */
    private List<Image> images;
    private AdExtra mAdExtra;
    private List<ABAdFakerResult> mABAdFakerResults;
    private ExpressAdBean mAdBean;
    private ABAdFrequencyResult frequencyResultVO;

    /**
     * Leaves every field at its default, with isAdMark true; callers fill the rest through the
     * setters.
     */
    public ABAdData(){
    }

    protected ABAdData(Parcel in) {
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        interactType = in.readInt();
        creativeType = in.readInt();
        // Presence byte, matching writeToParcel: 0 means no expiry, any other value means a long
        // follows.
        if (in.readByte() == 0) {
            expiryTime = null;
        } else {
            expiryTime = in.readLong();
        }
        creativeUid = in.readString();
        videoUrl = in.readString();
        landingUrl = in.readString();
        appDownloadUrl = in.readString();
        appName = in.readString();
        appPkg = in.readString();
        platformType = in.readInt();
        tmpUrl = in.readString();
        placementId = in.readString();
        countdown = in.readInt();
        audioUrl = in.readString();
        videoMd5 = in.readString();
        impId = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        agGet = in.readByte() != 0;
        isSplashFullscreen = in.readByte() != 0;
        isAdMark = in.readByte() != 0;
        // Uses the frequency result class's own loader so its CREATOR can be found; gives null if
        // null was written.
        frequencyResultVO = in.readParcelable(ABAdFrequencyResult.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<ABAdData> CREATOR = new Creator<ABAdData>() {
        @Override
        public ABAdData createFromParcel(Parcel in) {
            return new ABAdData(in);
        }

        @Override
        public ABAdData[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new ABAdData[size];
        }
    };

    public List<ABAdFakerResult> getABAdFakerResults() {
        return mABAdFakerResults;
    }

    public ExpressAdBean getAdBean() {
        return mAdBean;
    }

    public AdExtra getAdExtra() {
        return mAdExtra;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAudioUrl() {
        return audioUrl;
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
     * Null when no expiry was set.
     */
    public Long getExpiryTime() {
        return expiryTime;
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

    public int getInteractType() {
        return interactType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public String getTitle() {
        return title;
    }

    public String getTmpUrl() {
        return tmpUrl;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isAdMark() {
        return isAdMark;
    }

    public boolean isAgGet() {
        return agGet;
    }

    public boolean isSplashFullscreen() {
        return isSplashFullscreen;
    }

    public void setABAdFakerResults(List<ABAdFakerResult> ABAdFakerResults) {
        mABAdFakerResults = ABAdFakerResults;
    }

    public void setAdBean(ExpressAdBean adBean) {
        mAdBean = adBean;
    }

    public void setAdExtra(AdExtra adExtra) {
        mAdExtra = adExtra;
    }

    public void setAdMark(boolean adMark) {
        isAdMark = adMark;
    }

    public void setAgGet(boolean agGet) {
        this.agGet = agGet;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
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

    public void setInteractType(int interactType) {
        this.interactType = interactType;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setSplashFullscreen(boolean splashFullscreen) {
        isSplashFullscreen = splashFullscreen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTmpUrl(String tmpUrl) {
        this.tmpUrl = tmpUrl;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        // Zero because none of the written contents are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeInt(interactType);
        dest.writeInt(creativeType);
        // Example: a null expiryTime writes only byte 0, while a value of 5000 writes byte 1
        // followed by the long 5000.
        if (expiryTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(expiryTime);
        }
        dest.writeString(creativeUid);
        dest.writeString(videoUrl);
        dest.writeString(landingUrl);
        dest.writeString(appDownloadUrl);
        dest.writeString(appName);
        dest.writeString(appPkg);
        dest.writeInt(platformType);
        dest.writeString(tmpUrl);
        dest.writeString(placementId);
        dest.writeInt(countdown);
        dest.writeString(audioUrl);
        dest.writeString(videoMd5);
        dest.writeString(impId);
        // Example: agGet true writes byte 1, which reads back as true because it is nonzero.
        dest.writeByte((byte) (agGet ? 1 : 0));
        dest.writeByte((byte) (isSplashFullscreen ? 1 : 0));
        dest.writeByte((byte) (isAdMark ? 1 : 0));
        // Written last and read last by the Parcel constructor, so a new field must be added at
        // the same position on both sides.
        dest.writeParcelable(frequencyResultVO, flags);
    }
}
