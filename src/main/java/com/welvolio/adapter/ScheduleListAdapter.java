/*
 * Renders a mixed list in which String entries become section header rows. Every other entry is
 * treated as a schedule map and shown with its date, time slot, hotel and name. A new view is
 * inflated on every call and convertView is never reused, so the two row layouts cannot get mixed
 * up.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.domain.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleListAdapter extends BaseAdapter {

	private List items = new ArrayList();
	Context context;
	
	public ScheduleListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the entry, as getItemId does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		View view = null;
		// The row type is decided per entry, so any non-String entry must be a Map<String, String>
		// or the cast below fails.
		if(item instanceof String) {
			view = LayoutInflater.from(context).inflate(R.layout.item_seperator, null);
			TextView titleText = (TextView)view.findViewById(R.id.title);
			titleText.setText(item.toString());
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_schedule2, null);
			TextView dateText = (TextView)view.findViewById(R.id.title);
			TextView timeText = (TextView)view.findViewById(R.id.schedule_time2);
			TextView nameText = (TextView)view.findViewById(R.id.name);
			TextView hotelText = (TextView)view.findViewById(R.id.schedule_hotel);
			
			@SuppressWarnings("unchecked")
			Map<String, String> aSchedule = (Map<String, String>)item;
			
			try {
				// orderDate in yyyy-MM-dd form is shown as month and day without padding, so 03
				// and 09 become 3月9日. A ParseException leaves the title as inflated.
				String orderDate = aSchedule.get("orderDate");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(orderDate);
				sdf = new SimpleDateFormat("M月d日");
				dateText.setText(sdf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// time must be an integer string. It is passed to Schedule.getTimeStr, and the result
			// is wrapped in full-width brackets.
			timeText.setText("（" + Schedule.getTimeStr(Integer.parseInt(aSchedule.get("time"))) + "）");
			hotelText.setText(aSchedule.get("hotel"));
			nameText.setText(aSchedule.get("name"));
		} 
		
		return view;
	}
	
	

}
