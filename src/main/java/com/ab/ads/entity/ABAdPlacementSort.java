/*
 * Settings for one placement, carried only by Java serialization because no Parcel support is
 * defined. It holds a flow switch, a faker flag, an ordered integer list, two timeouts kept as
 * strings, a list of channels and two untyped LinkedHashMaps. Each Channel gives a union place id,
 * an int platform type, three flags and its own string timeout. Nothing here parses the timeout
 * strings or checks the maps' contents, so callers must handle formats and casts themselves. The
 * Channel platform type is an int, while ABAdFakerResult stores its platform type as a string, so
 * comparing the two needs a conversion.
 */
package com.ab.ads.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class ABAdPlacementSort implements Serializable {


	private boolean                 flow_switch;
	private List<Integer>           sort;
	/**
	 * Kept as a String; any parsing to a number happens in the caller.
	 */
	private String                  time_out_sd;
	private boolean                 faker;
	private List<ABAdPlacementSort.Channel> channels;
	private String                  total_time_out_sd;
	/**
	 * Raw map type, so keys and values come back as Object and need casts; LinkedHashMap keeps
	 * insertion order when iterated.
	 */
	private LinkedHashMap           methods;
	private LinkedHashMap           enables;


	public boolean isFlow_switch() {
		return flow_switch;
	}

	public void setFlow_switch(boolean flow_switch) {
		this.flow_switch = flow_switch;
	}

	public List<Integer> getSort() {
		return sort;
	}

	public void setSort(List<Integer> sort) {
		this.sort = sort;
	}

	public String getTime_out_sd() {
		return time_out_sd;
	}

	public void setTime_out_sd(String time_out_sd) {
		this.time_out_sd = time_out_sd;
	}

	public boolean isFaker() {
		return faker;
	}

	public void setFaker(boolean faker) {
		this.faker = faker;
	}

	public List<ABAdPlacementSort.Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<ABAdPlacementSort.Channel> channels) {
		this.channels = channels;
	}

	public String getTotal_time_out_sd() {
		return total_time_out_sd;
	}

	public void setTotal_time_out_sd(String total_time_out_sd) {
		this.total_time_out_sd = total_time_out_sd;
	}

	public LinkedHashMap getMethods() {
		return methods;
	}

	public void setMethods(LinkedHashMap methods) {
		this.methods = methods;
	}

	public LinkedHashMap getEnables() {
		return enables;
	}

	public void setEnables(LinkedHashMap enables) {
		this.enables = enables;
	}

	/**
	 * One entry of the channels list; its time_out_sd is separate from the placement-level one.
	 */
	public static class Channel implements Serializable {

		private String  union_place_id;
		private boolean faker;
		private int     platform_type;
		private boolean select;
		private boolean review_status;
		private String  time_out_sd;

		public int getPlatform_type() {
			return platform_type;
		}

		public void setPlatform_type(int platform_type) {
			this.platform_type = platform_type;
		}

		public String getTime_out_sd() {
			return time_out_sd;
		}

		public void setTime_out_sd(String time_out_sd) {
			this.time_out_sd = time_out_sd;
		}

		public String getUnion_place_id() {
			return union_place_id;
		}

		public void setUnion_place_id(String union_place_id) {
			this.union_place_id = union_place_id;
		}

		public boolean isFaker() {
			return faker;
		}

		public void setFaker(boolean faker) {
			this.faker = faker;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public boolean isReview_status() {
			return review_status;
		}

		public void setReview_status(boolean review_status) {
			this.review_status = review_status;
		}
	}
}
