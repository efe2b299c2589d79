/*
 * One result entry holding a union place id, a platform type kept as a string, and a boolean
 * result. It can be parcelled or serialized. The Parcel constructor reads the same three values in
 * the same order that writeToParcel writes them, so the two must change together. ABAdDataInfo
 * carries a list of these through CREATOR.
 */
package com.ab.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ABAdFakerResult implements Parcelable ,Serializable {

    private String union_place_id;
    private String platform_type;
    private boolean result;

    public String getUnion_place_id() {
        return union_place_id;
    }

    public void setUnion_place_id(String union_place_id) {
        this.union_place_id = union_place_id;
    }

    public String getPlatform_type() {
        return platform_type;
    }

    public void setPlatform_type(String platform_type) {
        this.platform_type = platform_type;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.union_place_id);
        dest.writeString(this.platform_type);
        // The boolean is stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
    }

    public ABAdFakerResult() {
    }

    /**
     * Reads the string, the string and then the byte, mirroring writeToParcel.
     */
    protected ABAdFakerResult(Parcel in) {
        this.union_place_id = in.readString();
        this.platform_type = in.readString();
        this.result = in.readByte() != 0;
    }

    /**
     * Used by createTypedArrayList in ABAdDataInfo to rebuild each list element.
     */
    public static final Parcelable.Creator<ABAdFakerResult> CREATOR = new Parcelable.Creator<ABAdFakerResult>() {
        @Override
        public ABAdFakerResult createFromParcel(Parcel source) {
            return new ABAdFakerResult(source);
        }

        @Override
        public ABAdFakerResult[] newArray(int size) {
            return new ABAdFakerResult[size];
        }
    };
}
