/*
 * Builds a vertically listed calendar in which each row is one month: a title, an order count and
 * an income summary above a seven-column grid of day cells. Each month bind creates a
 * DayCellAdapter. Its loadMonth pads the month to whole weeks starting on Sunday, merges the
 * caller's per-day data by date string, and fills lunar labels from a shared cache. loadLunarCache
 * restores that cache from app preferences and saveLunarCache writes it back. loadMonth also adds
 * the pixel height of each month before currentMonth into scrollHeight, which setData resets and
 * getScrollHeight reports. Tapping a day opens one schedule's detail screen, or a selection dialog
 * when there are several.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.activity.ScheduleDetailActivity;
import com.welvolio.activity.ScheduleOtherDetailActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LunarCalendar;
import com.welvolio.view.ScheduleCalendarSelectDialog;
import com.welvolio.view.ScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	float density = 1F;
	
	private int cellHeight = 0;// 日历单元格高
	int headerHeight 	= 0;	// 月标题高度
	int topMargin 		= 0;	// 月标题日历部分间隔
	private int scrollHeight	= 0;// 当前月份之前各月的总高度
	
	/**
	 * Month in yyyy-MM form. Months whose string sorts before it count toward scrollHeight, and
	 * zero padding makes string order match calendar order.
	 */
	String currentMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
	
	int screenLongSide;
	/**
	 * Pixel slack left after seven cells and both side margins. It is applied as the day grid's
	 * right margin when it is positive.
	 */
	private int marginRight = 0;

	/**
	 * Lunar label for each yyyy-MM-dd day string, shared by all month grids so a date is computed
	 * only once. loadLunarCache replaces this map and saveLunarCache persists it.
	 */
	private Map<String, String> lunarCache = new HashMap<String, String>();
	
	public CalendarAdapter(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		
		// The two sides are swapped when needed, so sizing uses the short side in either
		// orientation.
		int screenHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenLongSide = screenWidth;
		if(screenHeight > screenWidth) {
			screenLongSide = screenHeight;
			screenHeight = screenWidth;
		}
		// 此时 screenHeight 为屏幕短边
		
		density = context.getResources().getDisplayMetrics().density;
		// Seven equal cells fit the short side minus a 10dp margin on each side, and integer
		// division drops the remainder. If the short side is 1080px and dip2px(10) gives 30,
		// cellHeight is (1080 - 60) / 7 = 145.
		cellHeight = (screenHeight - DensityUtil.dip2px(context, 10) * 2) / 7;
		headerHeight 	= DensityUtil.dip2px(context, 48);
		topMargin 		= DensityUtil.dip2px(context, 20);
		
		// This is the remainder of that division, less one. With the numbers above it is 1080 -
		// 1015 - 60 = 5, then 5 - 2 + 1 = 4px.
		marginRight = (screenHeight - (cellHeight * 7) 
				- (DensityUtil.dip2px(context, 10) * 2)) - 2 + 1;
		
		Log.e("ScheduleCalendarAdapter", "cellHeight=" + cellHeight + " density=" + density 
				+ " screenHeight=" + screenLongSide + " screenWidth=" + screenHeight
				+ " marginRight=" + marginRight);
	}
	
	/**
	 * Returns the height that loadMonth has summed since the last setData for months before
	 * currentMonth. It grows as those months' grids are bound.
	 */
	public int getScrollHeight() {
		Log.e("ScheduleCalendarAdapter", "滚动Adapter高度：" + scrollHeight);
		return scrollHeight;
	}
	
	/**
	 * Month rows. Each map needs monthTitle, count, totalPrice, month (yyyy-MM) and days (a list
	 * of day maps), because getView calls toString on them without null checks.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MonthViewHolder holder;
		View view;
		// Recycled rows keep their holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		if(convertView == null) {
			holder = new MonthViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
			holder.monthTitle = (TextView)view.findViewById(R.id.calendar_monthTitle);
			holder.countText = (TextView)view.findViewById(R.id.count);
			holder.totalPriceText = (TextView)view.findViewById(R.id.calendar_totalPrice);
			holder.dayGrid = (ScrollGridView)view.findViewById(R.id.calendar_dayGrid);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MonthViewHolder)view.getTag();
		}
		
		Map<String, Object> item = dataList.get(position);
		
		holder.monthTitle.setText(item.get("monthTitle").toString());
		
		String count = item.get("count").toString();
		// An empty or zero count hides the label, and an empty or zero income below does the same,
		// so a month without orders shows only its title.
		if(TextUtils.isEmpty(count) || TextUtils.equals(count, "0")) {
			holder.countText.setText("");
			holder.countText.setVisibility(View.GONE);
		} else {
			holder.countText.setText("共计 " + count + " 单");
			holder.countText.setVisibility(View.VISIBLE);
		}
		
		String totalPrice = item.get("totalPrice").toString();
		if(TextUtils.isEmpty(totalPrice) || TextUtils.equals(totalPrice, "0")) {
			holder.totalPriceText.setText("");
			holder.totalPriceText.setVisibility(View.GONE);
		} else {
			holder.totalPriceText.setText("收入 " +totalPrice + " 元");
			holder.totalPriceText.setVisibility(View.VISIBLE);
		}
		
		String month = item.get("month").toString();
		
		// Only a positive slack is applied; otherwise the grid's existing layout parameters are
		// left as they are.
		if(marginRight > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, marginRight, 0);
			holder.dayGrid.setLayoutParams(lp);
		}
		// A fresh day adapter is built on every bind, and its loadMonth call is what adds this
		// month to scrollHeight.
		DayCellAdapter mAdapter = new DayCellAdapter();
		mAdapter.loadMonth(month, (List<Map<String, Object>>)item.get("days"));
		holder.dayGrid.setAdapter(mAdapter);
		
		return view;
	}
	
	class MonthViewHolder {
		TextView monthTitle, countText, totalPriceText;
		ScrollGridView dayGrid;
	}
	class DayViewHolder {
		View dayCell;
		View cellBackground;
		TextView dayNumberText, lunarText, newFlagText, payStateText, countText, yuliuText, 
			bujiedanText, demoText;
		ImageView alarmIcon;
		TextView wenjuanCountText;
	}
	/**
	 * Supplies the cells of one month grid: blank cells before the first day and after the last,
	 * and one map per date.
	 */
	class DayCellAdapter extends BaseAdapter {
		private List<Map<String, Object>> dayList = new ArrayList<Map<String, Object>>();
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Today's yyyy-MM-dd string. loadMonth sets it, and getView compares each cell's day
		 * against it to pick the text colour.
		 */
		private String today = "";
		
		public DayCellAdapter() {
			
		}
		
		/**
		 * Every cell starts with the same keys set to empty strings so getView can call toString
		 * on them. Blank padding cells keep day empty.
		 */
		private Map<String, Object> createEmptyDay() {
			Map<String, Object> one = new LinkedHashMap<String, Object>();
			one.put("day", "");
			one.put("lunar", "");
			one.put("payState", "");
			one.put("yuliu", "");
			one.put("count", "");
			one.put("bujiedan", "");
			one.put("demo", "");
			one.put("alarm", "");
			one.put("wenjuanNewCount", "");
			return one;
		}
		
		public void loadMonth(String month, List<Map<String, Object>> monthData) {
			today = sdf.format(new Date());
			try {
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
				// month must parse as yyyy-MM. A parse failure is caught below and leaves the grid
				// with no cells.
				java.util.Date monthDate = sdf2.parse(month);
				Date start = DateUtil.getMonthStart(monthDate);
				Date end = DateUtil.getMonthEnd(monthDate);
				
				// Date.getDay gives 0 for Sunday through 6 for Saturday. A month starting on a
				// Wednesday therefore gets three blank cells, and the grid's first column is
				// Sunday.
				int startWeek = start.getDay();
				for(int i = 0; i < startWeek; i++) {
					dayList.add(createEmptyDay());
				}
				while(start.getTime() < end.getTime()) {
					String dayStr = sdf.format(start);
					Map<String, Object> singleDay = createEmptyDay();
					singleDay.put("day", dayStr);
					
					
					String lunarDate = lunarCache.get(dayStr);
					// Empty or absent cache entries are computed and stored. On the first day of a
					// lunar month, the month name plus 月 replaces the day text.
					if(TextUtils.isEmpty(lunarDate)) {
						LunarCalendar.LunarDay lunarDay = LunarCalendar.getLunarDay(start);
						lunarDate = lunarDay.getDayText();
						if(lunarDay.getDayOfMonth() == 1) {
							lunarDate = lunarDay.getMonthText() + "月";
						}
						lunarCache.put(dayStr, lunarDate);
					}
					singleDay.put("lunar", lunarDate);
					

					// Each monthData entry whose day matches this date overwrites the defaults,
					// and when several match, later ones win on shared keys. Every entry must have
					// a day key.
					for(Map<String, Object> eachDay : monthData) {
						String day = eachDay.get("day").toString();
						if(TextUtils.equals(day, dayStr)) {
							singleDay.putAll(eachDay);
						}
					}
					
					dayList.add(singleDay);
					start = DateUtil.add(start, Calendar.DAY_OF_MONTH, 1);
				}
				
				// Pads the last week out to Saturday: a month ending on a Thursday (4) gets 6 - 4
				// = 2 blanks.
				int endWeek = end.getDay();
				for(int i = 0; i < 6 - endWeek; i++) {
					dayList.add(createEmptyDay());
				}
				
				// Only months that sort strictly before currentMonth add to the offset. With a
				// 144px header, a 60px margin and 145px cells, a 35-cell month adds 144 + 60 + 5 *
				// 145 = 929.
				if(currentMonth.compareTo(month) > 0) {
					scrollHeight += headerHeight;
					Log.e("ScheduleCalendarAdapter", "scrollHeight1=" + scrollHeight);
					scrollHeight += topMargin;
					Log.e("ScheduleCalendarAdapter", "scrollHeight2=" + scrollHeight);
					scrollHeight += (dayList.size() / 7) * cellHeight;
					Log.e("ScheduleCalendarAdapter", "scrollHeight3=" + scrollHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public int getCount() {
			return dayList.size();
		}

		@Override
		public Object getItem(int position) {
			return dayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DayViewHolder holder;
			View view;
			if(convertView == null) {
				holder = new DayViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_calendar_day, null);
				holder.dayCell = view.findViewById(R.id.item_view);
				holder.cellBackground = view.findViewById(R.id.calendar_day_bg);
				holder.dayNumberText = (TextView)view.findViewById(R.id.calendar_day_number);
				holder.lunarText = (TextView)view.findViewById(R.id.calendar_day_lunar1);
				holder.newFlagText = (TextView)view.findViewById(R.id.calendar_day_newFlag);
				holder.payStateText = (TextView)view.findViewById(R.id.calendar_day_payState);
				holder.countText = (TextView)view.findViewById(R.id.count);
				holder.yuliuText = (TextView)view.findViewById(R.id.calendar_day_yuliu);
				holder.bujiedanText = (TextView)view.findViewById(R.id.calendar_day_bujiedan);
				holder.demoText = (TextView)view.findViewById(R.id.calendar_day_demo);
				holder.alarmIcon = (ImageView)view.findViewById(R.id.calendar_day_alarm);
				holder.wenjuanCountText = (TextView)view.findViewById(R.id.calendar_day_wenjuan_count);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (DayViewHolder)view.getTag();
			}
			
			// Recycled cells are reset to white first. The colour for days with entries and the
			// grey for bujiedan then override it, with bujiedan applied last.
			holder.cellBackground.setBackgroundColor(context.getResources().getColor(
					R.color.white));

			final Map<String, Object> item = dayList.get(position);
			final DayViewHolder clickHolder = holder;
			String day = item.get("day").toString();
			String dayNumber = "";
			// Drops the leading zero of the day of month, so a day ending in 07 shows 7 and one
			// ending in 17 shows 17.
			if(!TextUtils.isEmpty(day)) {
				dayNumber = day.substring(day.charAt(day.length() - 2) == '0' ? day.length() - 1 
						: day.length() - 2, day.length());
			}
			holder.dayNumberText.setText(dayNumber);
			holder.lunarText.setText(item.get("lunar").toString());

			holder.dayNumberText.setTextColor(context.getResources().getColor(R.color.secondary_text));
			holder.lunarText.setTextColor(context.getResources().getColor(R.color.secondary_text));
			// Today's cell gets the highlight colour, but any day with entries in list switches to
			// white text on pink instead.
			if(TextUtils.equals(day, today)) {
				holder.dayNumberText.setTextColor(context.getResources().getColor(R.color.calendar_today));
				holder.lunarText.setTextColor(context.getResources().getColor(R.color.calendar_today));
			}
			Object listObj = item.get("list");
			if(listObj != null && ((List)listObj).size() > 0) {
				holder.cellBackground.setBackgroundColor(Color.parseColor("#FFCCCC"));
				holder.dayNumberText.setTextColor(context.getResources().getColor(R.color.white));
				holder.lunarText.setTextColor(context.getResources().getColor(R.color.white));
			}
			
			// At most one of these labels is made visible. The priority is demo, bujiedan,
			// newFlag, yuliu, then payState, and the first non-empty value wins.
			holder.demoText.setVisibility(View.GONE);
			holder.bujiedanText.setVisibility(View.GONE);
			holder.yuliuText.setVisibility(View.GONE);
			holder.payStateText.setVisibility(View.GONE);
			if(item.get("demo") != null && !TextUtils.isEmpty(item.get("demo").toString())) {
				holder.demoText.setVisibility(View.VISIBLE);
				holder.demoText.setText(item.get("demo").toString());
			} else if(item.get("bujiedan") != null && !TextUtils.isEmpty(item.get("bujiedan").toString())) {
				holder.bujiedanText.setVisibility(View.VISIBLE);
				holder.bujiedanText.setText(item.get("bujiedan").toString());
				
				holder.cellBackground.setBackgroundColor(Color.parseColor("#DDDDDD"));
				
			} else if(item.get("newFlag") != null && !TextUtils.isEmpty(item.get("newFlag").toString())) {
				holder.newFlagText.setVisibility(View.VISIBLE);
				holder.newFlagText.setText(item.get("newFlag").toString());
			} else if(item.get("yuliu") != null && !TextUtils.isEmpty(item.get("yuliu").toString())) {
				holder.yuliuText.setVisibility(View.VISIBLE);
				holder.yuliuText.setText(item.get("yuliu").toString());
			} else if(item.get("payState") != null && !TextUtils.isEmpty(item.get("payState").toString())) {
				holder.payStateText.setVisibility(View.VISIBLE);
				holder.payStateText.setText(item.get("payState").toString());
				
			}
			
			holder.alarmIcon.setVisibility(View.GONE);
			if(item.get("alarm") != null && TextUtils.equals(item.get("alarm").toString(), "1")) {
				holder.alarmIcon.setVisibility(View.VISIBLE);
			}
			
			// The count badge appears only for two or more orders. A non-numeric count makes
			// parseInt throw.
			String count = item.get("count").toString();
			if(TextUtils.isEmpty(count) || TextUtils.equals(count, "0")
					|| Integer.valueOf(Integer.parseInt(count)) <= 1) {
				holder.countText.setVisibility(View.GONE);
			} else {
				holder.countText.setVisibility(View.VISIBLE);
				holder.countText.setText(count + "单");
			}
			
			// Any non-zero count is parsed and shown as a number, so a value such as 05 displays
			// as 5.
			String wenjuanCount = item.get("wenjuanNewCount").toString();
			if(TextUtils.isEmpty(wenjuanCount) || TextUtils.equals(wenjuanCount, "0")) {
				holder.wenjuanCountText.setVisibility(View.GONE);
			} else {
				Integer count1 = Integer.parseInt(wenjuanCount);
				holder.wenjuanCountText.setVisibility(View.VISIBLE);
				holder.wenjuanCountText.setText(String.valueOf(count1));
			}
			
			// Tapping clears the new-count badge in both the data map and the view, then acts on
			// list. One entry opens its detail screen, several open a selection dialog, and a
			// missing or empty list does nothing more.
			holder.dayCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.put("wenjuanNewCount", "0");
					clickHolder.wenjuanCountText.setVisibility(View.GONE);
					
					Object listObj = item.get("list");
					if(listObj != null) {
						List list = (List)listObj;
						if(list.size() == 1) {
							Map<String, Object> oldItem = (Map<String, Object>)list.get(0);
							Intent intent = null;
							String id = "scheduleId";
							// scheduleId takes precedence over scheduleOtherId, and an entry with
							// neither is ignored. The detail screen is started for a result with
							// request code 10011.
							if (oldItem.containsKey("scheduleId")) {
								intent = new Intent(activity, ScheduleDetailActivity.class);
							} else if (oldItem.containsKey("scheduleOtherId")) {
								id = "scheduleOtherId";
								intent = new Intent(activity, ScheduleOtherDetailActivity.class);
							} else {
								return;
							}
							
							intent.putExtra(id, oldItem.get(id).toString());
							activity.startActivityForResult(intent, 10011);
						} else if(list.size() > 1) {
							ScheduleCalendarSelectDialog aDialog = new ScheduleCalendarSelectDialog(activity);
							aDialog.show();
							aDialog.setData(activity, list);
						}
					}
				}
			});
			
				
			return view;
		}
		
	}
	
	/**
	 * Replaces the whole lunar cache with the map stored in preferences. When called before months
	 * are bound, it lets loadMonth reuse saved labels. Bad JSON is printed and leaves the current
	 * cache in place.
	 */
	public void loadLunarCache() {
		long start = System.currentTimeMillis();
		
		String lunarCacheStr = AppPreferenceStore.getScheduleCalendarLunar();
		if(!TextUtils.isEmpty(lunarCacheStr)) {
			try {
				JSONObject joLunar = new JSONObject(lunarCacheStr);
				lunarCache = JsonUtils.jsonToMap(joLunar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	
		long end = System.currentTimeMillis();
		Log.e("ScheduleCalendarAdapter", "loadCacheLunarData时间：" + (end - start));
	}
	/**
	 * Writes every cached entry, including those computed during binding, back to preferences as
	 * one JSON object. Failures are printed and ignored.
	 */
	public void saveLunarCache() {
		long start = System.currentTimeMillis();
		
		try {
			JSONObject joLunar = new JSONObject();
			for(String key : lunarCache.keySet()) {
				String value = lunarCache.get(key);
				joLunar.put(key, value);
			}
			AppPreferenceStore.setScheduleCalendarLunar(joLunar.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long end = System.currentTimeMillis();
		Log.e("ScheduleCalendarAdapter", "saveCacheLunarData时间：" + (end - start));
	}
	
	/**
	 * Keeps the caller's list itself, restarts the scroll offset at zero and sets the cut-off
	 * month, which defaults to the current month when none is given. It then asks the list to
	 * rebind.
	 */
	public void setData(List<Map<String, Object>> dataList, String currentMonth_) {
		this.dataList = dataList;
		scrollHeight = 0;
		if(! TextUtils.isEmpty(currentMonth_)) {
			this.currentMonth = currentMonth_;
		} else {
			this.currentMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		}
		notifyDataSetChanged();
	}
}
