/*
 * An ad image's URL, width and height, made Parcelable so it can be passed through Android
 * parcels. The parcel constructor and writeToParcel keep the same field order.
 */
package com.ab.ads.abadinterface.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告图片：地址与宽高
 */
public class Image implements Parcelable {
    private String url;
    private int width;
    private int height;

    public Image() {
    }

    protected Image(Parcel in) {
        // Reads url, width, height in the order writeToParcel writes them; changing either order
        // without the other corrupts the read.
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Parcelable requires this to rebuild an Image, or an array of them, from a parcel.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
