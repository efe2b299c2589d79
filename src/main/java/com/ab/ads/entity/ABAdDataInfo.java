/*
 * Holds every field of one ad and lets it travel between Android components as a Parcel and
 * through Java serialization. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so the two lists act as one format. Nested data goes along too: the
 * image list and faker results as typed lists, and the frequency result as a nested Parcelable.
 * mExpressAdBean is never written to the Parcel, so it exists only on objects built in-process.
 * All other members are plain accessors over the private fields.
 */
package com.ab.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ab.ads.abadinterface.entity.Image;
import com.ab.ads.entity.express.ExpressAdBean;

import java.io.Serializable;
import java.util.List;

public class ABAdDataInfo implements Parcelable, Serializable {

	public ABAdDataInfo() {
	}

	/**
	 * Field initializers run before this body, so the defaults for is_ad_mark, app_name and
	 * app_pkg are always replaced by the parcelled values, which may be null. Adding a field at a
	 * different position here than in writeToParcel shifts every later read and corrupts the rest
	 * of the object.
	 */
	protected ABAdDataInfo(Parcel in) {
		impression_link = in.readString();
		click_link = in.readString();
		ad_type = in.readInt();
		interact_type = in.readInt();
		creative_type = in.readInt();
		title = in.readString();
		description = in.readString();
		icon_url = in.readString();
		// Pairs with writeTypedList at the same position; a list written as null is read back as
		// null, not as an empty list.
		images = in.createTypedArrayList(Image.CREATOR);
		landing_url = in.readString();
		expiry_time = in.readLong();
		creative_uid = in.readString();
		count_down = in.readInt();
		ad_style = in.readInt();
		imp_id = in.readString();
		// Booleans travel as one byte, written as 1 or 0; any nonzero byte reads as true.
		ad_get = in.readByte() != 0;
		// The class loader of ABAdFrequencyResult is passed so the nested object can be rebuilt; a
		// null written by writeParcelable comes back as null.
		frequency_result = in.readParcelable(ABAdFrequencyResult.class.getClassLoader());
		is_splash_full_screen = in.readByte() != 0;
		logoUrl = in.readString();
		is_ad_mark = in.readByte() != 0;
		video_md5 = in.readString();
		app_download_url = in.readString();
		audio_url = in.readString();
		tmp_url = in.readString();
		video_url = in.readString();
		app_name = in.readString();
		app_pkg = in.readString();
		// Read with ABAdFakerResult.CREATOR, matching writeTypedList(faker_result) in
		// writeToParcel.
		faker_result = in.createTypedArrayList(ABAdFakerResult.CREATOR);
		placementId = in.readString();

		// These three come after placementId, matching the last three writes in writeToParcel.
		act_id = in.readString();
		label = in.readString();
		ad_name = in.readString();
	}

	/**
	 * Parcelable requires this public static CREATOR; it delegates to the Parcel constructor.
	 */
	public static final Creator<ABAdDataInfo> CREATOR = new Creator<ABAdDataInfo>() {
		@Override
		public ABAdDataInfo createFromParcel(Parcel in) {
			return new ABAdDataInfo(in);
		}

		@Override
		public ABAdDataInfo[] newArray(int size) {
			return new ABAdDataInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here is the wire format that the Parcel constructor reads; change both
		// together.
		dest.writeString(impression_link);
		dest.writeString(click_link);
		dest.writeInt(ad_type);
		dest.writeInt(interact_type);
		dest.writeInt(creative_type);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(icon_url);
		dest.writeTypedList(images);
		dest.writeString(landing_url);
		dest.writeLong(expiry_time);
		dest.writeString(creative_uid);
		dest.writeInt(count_down);
		dest.writeInt(ad_style);
		dest.writeString(imp_id);
		dest.writeByte((byte) (ad_get ? 1 : 0));
		// The flags this method received are passed on to the nested frequency result.
		dest.writeParcelable(frequency_result, flags);
		dest.writeByte((byte) (is_splash_full_screen ? 1 : 0));
		dest.writeString(logoUrl);
		dest.writeByte((byte) (is_ad_mark ? 1 : 0));
		dest.writeString(video_md5);
		dest.writeString(app_download_url);
		dest.writeString(audio_url);
		dest.writeString(tmp_url);
		dest.writeString(video_url);
		dest.writeString(app_name);
		dest.writeString(app_pkg);
		dest.writeTypedList(faker_result);
		dest.writeString(placementId);

		// Kept at the end so that older fields keep their positions in the stream.
		dest.writeString(act_id);
		dest.writeString(label);
		dest.writeString(ad_name);


	}

	//	 是否是广告标
	private boolean is_ad_mark = true;
    //展示地址
	private String impression_link;
	//点击地址
	private String click_link;
	/**
	 * Written and read as a plain int; the code here does not limit its values.
	 */
	private int    ad_type;
	//互动广告
	private int           interact_type;
	//创意的类型
	private int           creative_type;
	//	标题
	private String        title;
	//	描述
	private String        description;
	//	icon
	private String        icon_url;
	//	图片
	private List<Image>   images;
	//	落地页url
	private String        landing_url;
	// 过期时间
	private long        expiry_time;
	//	唯一标识
	private String        creative_uid;
	private int           count_down;
	private int           ad_style;

	private String        imp_id;
	private boolean       ad_get;
	private ABAdFrequencyResult frequency_result;
	/**
	 * Parcelled as one byte, like the other booleans.
	 */
	private boolean       is_splash_full_screen;//开屏标识
	private String        logoUrl;
	private String        video_md5;
	private String        app_download_url;
	private String        audio_url;
	private String        tmp_url;
	private String        video_url;
	/**
	 * Defaults to an empty string for objects made with the no-arg constructor; copies rebuilt
	 * from a Parcel take whatever was written, possibly null.
	 */
	private String app_name = "";
	private String app_pkg = "";
	/**
	 * Not part of the Parcel format, so a copy rebuilt from a Parcel has it null.
	 */
	private ExpressAdBean mExpressAdBean;
	/**
	 * Each element is an ABAdFakerResult and is parcelled through that class's own writeToParcel.
	 */
	private List<ABAdFakerResult> faker_result;

	private String act_id;
	private String label;
	private String ad_name;
	private String placementId;

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public boolean isIs_ad_mark() {
		return is_ad_mark;
	}

	public void setIs_ad_mark(boolean is_ad_mark) {
		this.is_ad_mark = is_ad_mark;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_pkg() {
		return app_pkg;
	}

	public void setApp_pkg(String app_pkg) {
		this.app_pkg = app_pkg;
	}

	/**
	 * Returns null on any instance rebuilt from a Parcel, because this field is not parcelled.
	 */
	public ExpressAdBean getExpressAdBean() {
		return mExpressAdBean;
	}

	public void setExpressAdBean(ExpressAdBean mExpressAdBean) {
		this.mExpressAdBean = mExpressAdBean;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getTmp_url() {
		return tmp_url;
	}

	public void setTmp_url(String tmp_url) {
		this.tmp_url = tmp_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getApp_download_url() {
		return app_download_url;
	}

	public void setApp_download_url(String app_download_url) {
		this.app_download_url = app_download_url;
	}

	public String getVideo_md5() {
		return video_md5;
	}

	public void setVideo_md5(String video_md5) {
		this.video_md5 = video_md5;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object.
	 */
	public List<ABAdFakerResult> getFaker_result() {
		return faker_result;
	}

	public void setFaker_result(List<ABAdFakerResult> faker_result) {
		this.faker_result = faker_result;
	}

	public boolean isAd_get() {
		return ad_get;
	}

	public void setAd_get(boolean ad_get) {
		this.ad_get = ad_get;
	}

	public ABAdFrequencyResult getFrequency_result() {
		return frequency_result;
	}

	public void setFrequency_result(ABAdFrequencyResult frequency_result) {
		this.frequency_result = frequency_result;
	}

	public boolean isIs_splash_full_screen() {
		return is_splash_full_screen;
	}

	public void setIs_splash_full_screen(boolean is_splash_full_screen) {
		this.is_splash_full_screen = is_splash_full_screen;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getCreative_type() {
		return creative_type;
	}

	public void setCreative_type(int creative_type) {
		this.creative_type = creative_type;
	}

	public int getCount_down() {
		return count_down;
	}

	public void setCount_down(int count_down) {
		this.count_down = count_down;
	}

	public int getAd_style() {
		return ad_style;
	}

	public void setAd_style(int ad_style) {
		this.ad_style = ad_style;
	}

	public String getImp_id() {
		return imp_id;
	}

	public void setImp_id(String imp_id) {
		this.imp_id = imp_id;
	}

	public String getImpression_link() {
		return impression_link;
	}

	public void setImpression_link(String impression_link) {
		this.impression_link = impression_link;
	}

	public String getClick_link() {
		return click_link;
	}

	public void setClick_link(String click_link) {
		this.click_link = click_link;
	}

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public int getInteract_type() {
		return interact_type;
	}

	public void setInteract_type(int interact_type) {
		this.interact_type = interact_type;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public String getLanding_url() {
		return landing_url;
	}

	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}

	public long getExpiry_time() {
		return expiry_time;
	}

	public void setExpiry_time(long expiry_time) {
		this.expiry_time = expiry_time;
	}

	public String getCreative_uid() {
		return creative_uid;
	}

	public void setCreative_uid(String creative_uid) {
		this.creative_uid = creative_uid;
	}


}
