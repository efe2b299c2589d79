/*
 * Styles schedule grid cells from string maps and picks one of three cases: a month header when
 * the map has a "month" key, a blank cell when "scheduleDate" is empty, or a day cell. A day cell
 * dated before the moment the adapter was built gets one background with white text. Otherwise the
 * "time" code 0 to 5 picks the background, and for codes 1 to 5 so does whether "type" is "2",
 * with black text. The time line shows "specificTime" when it is present, or else
 * Schedule.getTimeStr for the time code.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.domain.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleAdapter3 extends BaseAdapter {

	class ScheduleViewHolder {
		LinearLayout container;
		TextView timeView;
		TextView titleView;
	}

	private Context context;
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Fixed when the adapter is built, so the split between past and upcoming days does not shift
	 * while the adapter lives.
	 */
	Date today = new Date();

	public ScheduleAdapter3(Context context, List<Map<String, String>> items) {
		this.items = items;
		this.context = context;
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
		ScheduleViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ScheduleViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_userhome_home_schedule_listitem_griditem, null);
			viewHolder.container = (LinearLayout) convertView
					.findViewById(R.id.item_container);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.scheduler_detail_title);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.scheduler_detail_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleViewHolder) convertView.getTag();
		}

		Map<String, String> item = items.get(position);
		// The test is on the key being present, so a "month" key mapped to null still counts as a
		// header.
		if (item.containsKey("month")) {
			String month = item.get("month");
			String year = item.get("year");
			viewHolder.container
					.setBackgroundResource(2131166324);
			// Colors are set explicitly because a recycled cell may still carry black text from an
			// upcoming day cell.
			viewHolder.titleView
					.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.timeView
					.setTextColor(context.getResources().getColor(R.color.white));
			// An empty or null year hides the time line instead of leaving a blank row.
			if (TextUtils.isEmpty(year)) {
				viewHolder.timeView.setVisibility(View.GONE);
			} else {
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(year);
			}
			viewHolder.titleView.setText(month);
		} else {
			String scheduleDate = item.get("scheduleDate");
			// Only the background and text are reset here; the text colors and the time line's
			// visibility stay as the last row to use this cell left them.
			if (TextUtils.isEmpty(scheduleDate)) {
				viewHolder.container.setBackgroundResource(2131166094);
				viewHolder.titleView.setText("");
				viewHolder.timeView.setText("");
			} else {
				String title = item.get("date");
				String time = item.get("time");
				String type = item.get("type");
				String specificTime = item.get("specificTime");

				// If parsing fails, the date stays at the current moment, which is later than the
				// reference date, so the row takes the upcoming branch.
				Date date = new Date();
				try {
					date = dateFormat.parse(scheduleDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Parsing "yyyy-MM-dd" yields midnight, so a schedule on the adapter's creation
				// day is earlier than the creation moment and is styled as past.
				if (today.getTime() > date.getTime()) {
					viewHolder.container
							.setBackgroundResource(2131166325);
					viewHolder.titleView.setTextColor(context.getResources()
							.getColor(R.color.white));
					viewHolder.timeView.setTextColor(context.getResources()
							.getColor(R.color.white));
				} else {
					// The time code must be a numeric string here; a null or non-numeric value
					// throws NumberFormatException, and nothing in this method catches it.
					Integer timeInt = Integer.parseInt(time);
					if (timeInt == 0) {
						viewHolder.container
								.setBackgroundResource(2131166321);
					} else if (timeInt == 1) {
						// Example: time "3" with type "2" gives 2131166333, while type "1" or no
						// type gives 2131166332.
						if (TextUtils.equals(type, String.valueOf(2))) {
							viewHolder.container
									.setBackgroundResource(2131166329);
						} else {
							viewHolder.container
									.setBackgroundResource(2131166328);
						}
					} else if (timeInt == 2) {
						if (TextUtils.equals(type, String.valueOf(2))) {
							viewHolder.container
									.setBackgroundResource(2131166335);
						} else {
							viewHolder.container
									.setBackgroundResource(2131166334);
						}
					} else if (timeInt == 3) {
						if (TextUtils.equals(type, String.valueOf(2))) {
							viewHolder.container
									.setBackgroundResource(2131166333);
						} else {
							viewHolder.container
									.setBackgroundResource(2131166332);
						}
					} else if (timeInt == 4) {
						if (TextUtils.equals(type, String.valueOf(2))) {
							viewHolder.container
									.setBackgroundResource(2131166331);
						} else {
							viewHolder.container
									.setBackgroundResource(2131166330);
						}
					} else if (timeInt == 5) {
						if (TextUtils.equals(type, String.valueOf(2))) {
							viewHolder.container
									.setBackgroundResource(2131166320);
						} else {
							viewHolder.container
									.setBackgroundResource(2131166319);
						}
					}
					// other time values keep the current background and colors
					if (timeInt >= 0 && timeInt <= 5) {
						viewHolder.titleView.setTextColor(context.getResources()
								.getColor(R.color.black));
						viewHolder.timeView.setTextColor(context.getResources()
								.getColor(R.color.black));
					}
				}
				// Made visible again because a header row with no year may have hidden the time
				// line in this recycled cell.
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.titleView.setText(title);
				// Past rows with no specificTime parse time here for the first time, so a bad code
				// throws in this call as well.
				if (TextUtils.isEmpty(specificTime)) {
					viewHolder.timeView.setText(Schedule.getTimeStr(Integer
							.parseInt(time)));
				} else {
					viewHolder.timeView.setText(specificTime);
				}
			}
		}
		return convertView;
	}

}
