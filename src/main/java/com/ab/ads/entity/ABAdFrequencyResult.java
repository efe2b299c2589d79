/*
 * Frequency data for an app and placement: two id strings, two flags, a total remaining impression
 * count and a per-platform list of remaining counts. It goes between components either as a Parcel
 * or through Java serialization, and ABAdDataInfo parcels it as a nested Parcelable. The Parcel
 * format is the fixed order used by writeToParcel and the Parcel constructor. The per-platform
 * entries are only Serializable, not Parcelable, so inside a Parcel they are written by Java
 * serialization through writeList. The shown code does not tie the total count to the per-platform
 * counts.
 */
package com.ab.ads.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ABAdFrequencyResult implements Parcelable, Serializable {

	private String  app_id;
	private String  placement_id;
	private boolean funnel;
	private boolean impression_flag;//频控
	/**
	 * Parcelled as a plain int; the code here sets no bounds on it.
	 */
	private int                    total_remain_impression_count;
	/**
	 * Each entry pairs an int platform type with its own remaining count.
	 */
	private List<PlatformTypeSort> platform_type_sort;//频次

	public int getTotal_remain_impression_count() {
		return total_remain_impression_count;
	}

	public void setTotal_remain_impression_count(int total_remain_impression_count) {
		this.total_remain_impression_count = total_remain_impression_count;
	}

	public boolean isFunnel() {
		return funnel;
	}

	public void setFunnel(boolean funnel) {
		this.funnel = funnel;
	}

	public boolean isImpression_flag() {
		return impression_flag;
	}

	public void setImpression_flag(boolean impression_flag) {
		this.impression_flag = impression_flag;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getPlacement_id() {
		return placement_id;
	}

	public void setPlacement_id(String placement_id) {
		this.placement_id = placement_id;
	}

	public List<PlatformTypeSort> getPlatform_type_sort() {
		return platform_type_sort;
	}

	public void setPlatform_type_sort(List<PlatformTypeSort> platform_type_sort) {
		this.platform_type_sort = platform_type_sort;
	}

	/**
	 * Reads the same six values, in the same order, that writeToParcel writes: two strings, two
	 * boolean bytes, an int, then the platform sort list.
	 */
	protected ABAdFrequencyResult(Parcel in) {
		app_id = in.readString();
		placement_id = in.readString();
		funnel = in.readByte() != 0;
		impression_flag = in.readByte() != 0;
		total_remain_impression_count = in.readInt();
		// readArrayList needs a class loader that can resolve PlatformTypeSort, because each
		// element was written as a Serializable; a list written as null comes back as null.
		platform_type_sort = in.readArrayList(PlatformTypeSort.class.getClassLoader());
	}

	public static final Creator<ABAdFrequencyResult> CREATOR = new Creator<ABAdFrequencyResult>() {
		@Override
		public ABAdFrequencyResult createFromParcel(Parcel in) {
			return new ABAdFrequencyResult(in);
		}

		@Override
		public ABAdFrequencyResult[] newArray(int size) {
			return new ABAdFrequencyResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(app_id);
		dest.writeString(placement_id);
		dest.writeByte((byte) (funnel ? 1 : 0));
		dest.writeByte((byte) (impression_flag ? 1 : 0));
		dest.writeInt(total_remain_impression_count);
		// writeList writes each element through writeValue, which falls back to Java serialization
		// for PlatformTypeSort since it is not Parcelable.
		dest.writeList(platform_type_sort);
	}

	public ABAdFrequencyResult() {
	}

	/**
	 * Only Serializable, so it travels inside a Parcel as a serialized object and needs no
	 * CREATOR.
	 */
	public static class PlatformTypeSort implements Serializable {
		private int platform_type;
		private int remain_impression_count;

		public int getPlatform_type() {
			return platform_type;
		}

		public void setPlatform_type(int platform_type) {
			this.platform_type = platform_type;
		}

		public int getRemain_impression_count() {
			return remain_impression_count;
		}

		public void setRemain_impression_count(int remain_impression_count) {
			this.remain_impression_count = remain_impression_count;
		}
	}
}
