/*
 * Lists school courses with image, name and optional price, and opens the course detail screen on
 * tap. Before showing them, setItems walks the list in pairs. Where exactly one entry of a pair
 * has a name over 11 characters, it adds a trailing line break to the other entry's price, or to
 * its name when that entry has no price key.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

public class SchoolCourseAdapter extends BaseAdapter {

	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	
	private Context context;
	
	public SchoolCourseAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list and changes its maps in place.
	 */
	public void setItems(List<Map<String, String>> list) {
		items = list;
		
		// The extra i++ makes each pass take items i and i + 1, giving pairs (0,1), (2,3) and so
		// on, and an unpaired last item is left alone. For names of 8 and 14 characters, the
		// 8-character entry gains the break.
		for(int i = 0; i < items.size(); i++) {
			Map<String, String> aRow = items.get(i);
			i++;
			if (i < items.size()) {
				Map<String, String> aRowRight = items.get(i);
				String nameLeft = aRow.get("name");
				String nameRight = aRowRight.get("name");
				// 判断两个课程的长度各有不同,不相等时候
				if (nameLeft.length() <= 11 && nameRight.length() > 11) {
					if(aRow.containsKey("price")) {
						aRow.put("price", aRow.get("price") + "\n");
					} else {
						nameLeft = nameLeft + "\n";
					}
				} else if (nameLeft.length() > 11 && nameRight.length() <= 11) {
					if(aRowRight.containsKey("price")) {
						aRowRight.put("price", aRowRight.get("price") + "\n");
					} else {
						nameRight = nameRight + "\n";
					}
				}
				// Names are written back even when unchanged. Both entries in a pair need a name,
				// or the length call throws.
				aRow.put("name", nameLeft);
				aRowRight.put("name", nameRight);
				}
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SchoolCourseViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new SchoolCourseViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_school_course, null);
			holder.rowView = view.findViewById(R.id.item_view);
			holder.courseImage = (ImageView)view.findViewById(R.id.course_image);
			holder.nameText = (TextView)view.findViewById(R.id.name);
			holder.priceText = (TextView)view.findViewById(R.id.course_price);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SchoolCourseViewHolder)view.getTag();
		}
		
		final Map<String, String> item = items.get(position);
		
		ImageLoader2.displayImage(item.get("courseImage"), holder.courseImage);
		holder.nameText.setText(item.get("name"));
		// An absent or empty price hides the label. A price holding only the added line break is
		// not empty, so it still shows and keeps the padding line.
		if(item.containsKey("price") && !TextUtils.isEmpty(item.get("price"))) {
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText(item.get("price"));
		} else {
			holder.priceText.setVisibility(View.GONE);
		}
		// Set again on each bind so a recycled row opens the course it now shows.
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
	
	class SchoolCourseViewHolder {
		View rowView;
		ImageView courseImage;
		TextView nameText, priceText;
	}

}
