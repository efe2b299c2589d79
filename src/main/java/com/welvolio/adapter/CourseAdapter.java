/*
 * Shows a list of courses held as string maps, loading each row's image, name, optional price and
 * view count. Tapping a row opens the course detail screen with its schoolCourseId, and setItems
 * swaps in a new list and refreshes the views.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.activity.SchoolDetailActivity;
import com.welvolio.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	
	private Context context;
	
	public CourseAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setItems(List<Map<String, String>> list) {
		items = list;
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getView reads rows from items directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CourseViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new CourseViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_course, null);
			holder.rowView = view.findViewById(R.id.item_view);
			holder.courseImage = (ImageView)view.findViewById(R.id.course_image);
			holder.nameText = (TextView)view.findViewById(R.id.name);
			holder.priceText = (TextView)view.findViewById(R.id.course_price);
			holder.lookCountText = (TextView)view.findViewById(R.id.course_lookCount);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CourseViewHolder)view.getTag();
		}
		
		final Map<String, String> item = items.get(position);
		
		ImageLoader2.displayImage(item.get("courseImage"), holder.courseImage);
		
		holder.nameText.setText(item.get("name"));
		
		
		// Only type 2 shows a price, prefixed with ¥. type must be present and numeric, or
		// parseInt throws. Both branches set visibility because a recycled row may carry the other
		// state.
		if(Integer.valueOf(Integer.parseInt(item.get("type"))) == 2) {
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText("¥" + item.get("price"));
		} else {
			holder.priceText.setVisibility(View.GONE);
		}
		
		holder.lookCountText.setText(item.get("lookCount"));
		
		// The listener is set again on every bind, so a recycled row opens the course it now
		// shows.
		holder.rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SchoolDetailActivity.class);
				intent.putExtra("schoolCourseId", item.get("schoolCourseId"));
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	class CourseViewHolder {
		View rowView;
		ImageView courseImage;
		TextView nameText, priceText, lookCountText;
	}

}
