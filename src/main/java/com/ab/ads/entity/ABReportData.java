/*
 * Bundles the ids and strings of an ad report (union data, platform app and placement ids, app and
 * placement ids, platform type, ad type, os) with a flag for whether report data exists. It can
 * pass between Android components as a Parcelable or be Java-serialized. writeToParcel and the
 * Parcel constructor work as a pair: each handles the eight strings in the same fixed order,
 * followed by the flag as one byte. CREATOR hands the Parcel constructor to Android so it can
 * rebuild instances and arrays.
 */
package com.ab.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ABReportData implements Parcelable, Serializable {

    private String union_data;
    private String union_app_id;
    private String union_place_id;
    private String app_id;
    private String placement_id;
    private String platform_type;
    private String ad_type;
    private String os;
    private boolean reportDataIsExist;

    public static final Creator<ABReportData> CREATOR = new Creator<ABReportData>() {
        @Override
        public ABReportData createFromParcel(Parcel in) {
            return new ABReportData(in);
        }

        @Override
        public ABReportData[] newArray(int size) {
            return new ABReportData[size];
        }
    };

    /**
     * Used when building a report through setters; every string starts null and reportDataIsExist
     * starts false.
     */
    public ABReportData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel stores no field names,
     * so reordering or adding a field on only one side shifts every later value.
     */
    protected ABReportData(Parcel in) {
        union_data = in.readString();
        union_app_id = in.readString();
        union_place_id = in.readString();
        app_id = in.readString();
        placement_id = in.readString();
        platform_type = in.readString();
        ad_type = in.readString();
        os = in.readString();
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        reportDataIsExist = in.readByte() != 0;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getOs() {
        return os;
    }

    public boolean isReportDataIsExist() {
        return reportDataIsExist;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public String getPlatform_type() {
        return platform_type;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public String getUnion_data() {
        return union_data;
    }

    public String getUnion_place_id() {
        return union_place_id;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setReportDataIsExist(boolean reportDataIsExist) {
        this.reportDataIsExist = reportDataIsExist;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public void setPlatform_type(String platform_type) {
        this.platform_type = platform_type;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public void setUnion_data(String union_data) {
        this.union_data = union_data;
    }

    public void setUnion_place_id(String union_place_id) {
        this.union_place_id = union_place_id;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(union_data);
        parcel.writeString(union_app_id);
        parcel.writeString(union_place_id);
        parcel.writeString(app_id);
        parcel.writeString(placement_id);
        parcel.writeString(platform_type);
        parcel.writeString(ad_type);
        parcel.writeString(os);
        parcel.writeByte((byte) (reportDataIsExist ? 1 : 0));
    }
}
