/*
 * Binds a list of string maps to grid cells that all come from one layout holding two alternative
 * sub-layouts, where the "type" value "2" shows the second sub-layout and any other value shows
 * the first. setItems swaps in the list and refreshes the grid. getView reuses cells through a
 * holder kept in the view tag, fills in the image and title, and attaches a click handler that
 * passes the item's dynamicId to ActivityNavigator.launchWithParams with the detail activity
 * class.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.activity.HunYuCycleDynamicDetailActivity;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdapter2 extends BaseAdapter {

	private Activity activity;

	/**
	 * Holds the views of both sub-layouts, because a recycled cell can switch from one type to the
	 * other.
	 */
	class DynamicViewHolder {
		View root;

		View typeTwoLayout;
		ImageView typeTwoImage;
		TextView typeTwoTitle;

		View typeOneLayout;
		ImageView typeOneImage;
		TextView typeOneTitle;
	}

	/**
	 * 需要对外的Items
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	public DynamicAdapter2(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the caller's list reference as is, so later edits to that list appear at the next
	 * refresh; notifyDataSetChanged makes the grid call getCount and getView again.
	 */
	public void setItems(List<Map<String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the boxed position rather than the map, so callers must index the list
		// themselves to get the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new DynamicViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_userhome_home_work_griditem, null);
			viewHolder.root = convertView
					.findViewById(R.id.item_container);

			viewHolder.typeTwoLayout = convertView
					.findViewById(R.id.item_container_2);
			viewHolder.typeTwoImage = (ImageView) convertView
					.findViewById(R.id.dynamic_item_image2);

			viewHolder.typeOneLayout = convertView
					.findViewById(R.id.item_container_1);
			viewHolder.typeOneImage = (ImageView) convertView
					.findViewById(R.id.dynamic_item_image1);
			viewHolder.typeOneTitle = (TextView) convertView
					.findViewById(R.id.dynamic_item_text1);

			viewHolder.typeTwoTitle = (TextView) convertView
					.findViewById(R.id.dynamic_item_small_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DynamicViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's map.
		final Map<String, String> item = items.get(position);

		// TextUtils.equals handles null, so an item with no "type" key uses the first layout, as
		// "1" would; only "2" selects the second.
		if (TextUtils.equals(item.get("type"), "2")) {
			// Both visibilities are set on every bind, because a recycled cell may still be
			// showing the other layout.
			viewHolder.typeTwoLayout.setVisibility(View.VISIBLE);
			viewHolder.typeOneLayout.setVisibility(View.GONE);
			ImageLoader2.loadImageNoCache(item.get("image"),
					viewHolder.typeTwoImage);
			viewHolder.typeTwoTitle.setText(item.get("title"));
		} else {
			viewHolder.typeTwoLayout.setVisibility(View.GONE);
			viewHolder.typeOneLayout.setVisibility(View.VISIBLE);
			ImageLoader2.loadImageNoCache(item.get("image"),
					viewHolder.typeOneImage);
			viewHolder.typeOneTitle.setText(item.get("title"));
		}

		// A new listener replaces the old one on each bind, so a recycled cell opens the item it
		// now shows.
		viewHolder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("dynamicId", item.get("dynamicId"));
				ActivityNavigator.launchWithParams(activity,
						HunYuCycleDynamicDetailActivity.class, args);
			}
		});

		return convertView;
	}

}
