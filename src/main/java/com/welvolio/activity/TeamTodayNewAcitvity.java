/*
 * Shows one team's newly added, reserved or deleted schedules for a chosen day, each row tagged
 * with a coloured status label. currentDate is the only state: onCreate sets it to today, the
 * previous and next labels move it one day, and the date label opens a picker that replaces it.
 * Every change updates the heading and calls loadTodayNewList, which posts the team id and day
 * and, on success, refills the list and hides it when empty. Tapping a row opens
 * ScheduleDetailActivity for that schedule.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.MapListAdapter.ItemBinder;
import com.welvolio.adapter.MapListAdapter.ViewHolder;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamTodayNewAcitvity extends BaseActivity {
	private TextView tvCurrentDate;
	private TextView tvBeforeDate;
	private TextView tvAfterDate;
	/**
	 * Day being shown; all three date actions read and replace it, so onCreate sets it before the
	 * listeners can fire.
	 */
	private Date currentDate;
	private MapListAdapter todayNewAdapter;
	private ListView todayNewlistView;
	/**
	 * Shared with the adapter by reference and only changed in place, so notifyDataSetChanged
	 * picks up the new rows.
	 */
	private List<Map<String, String>> todayNewList = new ArrayList<Map<String, String>>();
	/**
	 * Request format pads month and day to two digits; the display format below does not pad them.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat simpleDateFormatChina = new SimpleDateFormat("yyyy年M月d日");
	
	/**
	 * Sends the stored team id and currentDate as a day string; the request is tagged with this
	 * activity so OkGo can cancel it by that tag.
	 */
	private void loadTodayNewList() {
		HttpParams params = new HttpParams();
		params.put("teamId", AppPreferenceStore.getTeamId());
		params.put("scheduleDate", simpleDateFormat.format(currentDate));
		
		OkGo.post(MyApplication.baseUrl + "teamTodayNewScheduleList.do")
				.tag(this)
				.params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
						// The old rows are cleared only on success, so after an error they stay
						// visible.
						todayNewList.clear();
						JSONArray scheduleArr = data.getJSONArray("schedules");
						todayNewList.addAll(JsonUtils.jsonArrayToMapList(scheduleArr));
						todayNewAdapter.notifyDataSetChanged();
						// An empty day just hides the list; no placeholder is shown here.
						if(todayNewList.isEmpty()) {
							todayNewlistView.setVisibility(View.GONE);
						} else {
							todayNewlistView.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onError(String msg) {
						super.onError(msg);
						ToastUtil.showToast(msg);
					}
					
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						// The title progress shown here is hidden again in onAfter.
						showTitleProgress();
					}
					
					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						hideTitleProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.tv_before_date) {
			// Moves one calendar day back through DateUtil, then refreshes heading and list.
			currentDate = DateUtil.addToDate(currentDate, Calendar.DATE, -1);
			tvCurrentDate.setText(simpleDateFormatChina.format(currentDate)); 
			loadTodayNewList();
		} else if(v.getId() == R.id.tv_current_date) {
			DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// Builds a yyyy-MM-dd string from the picker values; the zero-based month gets
					// 1 added and values under 10 get a leading zero. Example: monthOfYear 8 and
					// dayOfMonth 3 give month 09 and day 03.
					StringBuilder sb = new StringBuilder();
					sb.append(year).append("-").append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-")
					.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date tempDate;
					// On ParseException only the stack trace is printed and the current day stays
					// as it was.
					try {
						tempDate = simpleDateFormat.parse(sb.toString());
						currentDate = tempDate;
						tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
						loadTodayNewList();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			};
			// Date.getYear counts from 1900 and getMonth is zero-based like the picker, so only
			// the year is adjusted.
			DatePickerDialog dialog = new DatePickerDialog(this, listener, currentDate.getYear() + 1900,
					currentDate.getMonth(), currentDate.getDate())
            {
                @Override
                protected void onStop()
                {
                }//不调用父类的 onStop
            };

            // Both flags let the user dismiss the picker by tapping outside it or pressing back.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
		} else if(v.getId() == R.id.tv_after_date) {
			currentDate = DateUtil.addToDate(currentDate, Calendar.DATE, 1);
			tvCurrentDate.setText(simpleDateFormatChina.format(currentDate)); 
			loadTodayNewList();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamtodaynew);
		setTitleMessage("今日新增");
		setBackButton();
		tvBeforeDate.setOnClickListener(this);
		tvCurrentDate.setOnClickListener(this);
		tvAfterDate.setOnClickListener(this);
		// The adapter only has to exist before the first response, and loadTodayNewList is called
		// last in onCreate.
		currentDate = new Date();
		tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
		todayNewAdapter = new MapListAdapter(this.getApplicationContext(), todayNewList,
				new ItemBinder() {
					@Override
					public void handle(ViewHolder holder, Map<String, String> data, int pos) {
						holder.textViews.get(0).setText(data.get("name"));
						holder.textViews.get(1).setText("（" + data.get("submitDate") + "）");
						// Integer.parseInt throws NumberFormatException if time is missing or not
						// numeric.
						int time = Integer.parseInt(data.get("time"));
						holder.textViews.get(2).setText(data.get("scheduleDate") + " " + Schedule.getTimeStr(time));
						// Status priority: any non-empty del value wins and shows the deleted
						// badge; otherwise type 2 shows reserved; everything else shows new.
						// Example: del empty and type 2 gives reserved, while del set gives
						// deleted whatever the type. Each branch sets both text and background, so
						// a reused row view never keeps the previous row's badge.
						if(!TextUtils.isEmpty(data.get("del"))) {
							holder.textViews.get(3).setText("删除");
							holder.textViews.get(3).setBackgroundResource(2131166357);
						} else if(TextUtils.equals(data.get("type"), "2")) {
							holder.textViews.get(3).setText("预留");
							holder.textViews.get(3).setBackgroundResource(2131166359);
						} else {
							holder.textViews.get(3).setText("新增");
							holder.textViews.get(3).setBackgroundResource(2131166358);
						}
					}
				}, R.layout.activity_teamcenter_todaynew_item);
		todayNewlistView.setAdapter(todayNewAdapter);
		todayNewlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> tempMap = todayNewList.get(position);
				Intent intent = new Intent(TeamTodayNewAcitvity.this, ScheduleDetailActivity.class);
				// String.valueOf never returns null, so a missing scheduleId is sent as the text
				// null.
				intent.putExtra("scheduleId", String.valueOf(tempMap.get("scheduleId")));
				intent.putExtra("teamCheck", true);
				startActivityForResult(intent, 123);
			}
		});
		
		loadTodayNewList();
	}
}
