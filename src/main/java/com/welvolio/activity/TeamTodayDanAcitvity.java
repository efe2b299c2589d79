/*
 * Shows one team's schedules for a chosen day, with a placeholder image when the day has none.
 * currentDate is the single piece of state: onCreate sets it to today, the previous and next
 * labels shift it by one day, and the date label opens a picker that replaces it. Each change
 * rewrites the heading and calls loadTodayDanList, which posts the team id and day and, on
 * success, refills the list and switches between list and image. Tapping a row opens
 * ScheduleDetailActivity for that schedule.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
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

public class TeamTodayDanAcitvity extends BaseActivity {
	private TextView tvCurrentDate;
	private TextView tvBeforeDate;
	private TextView tvAfterDate;
	private ImageView ivTodayDan;
	/**
	 * Day being shown; each date action reads and replaces it, so it must be set before any click,
	 * which onCreate does.
	 */
	private Date currentDate;
	private MapListAdapter todayDanAdapter;
	private ListView todayDanlistView;
	/**
	 * Shared with the adapter by reference; it is cleared and refilled in place, never reassigned,
	 * so notifyDataSetChanged sees the new rows.
	 */
	private List<Map<String, String>> todayDanList = new ArrayList<Map<String, String>>();
	/**
	 * Request format with two-digit month and day; the second format is for the heading and leaves
	 * month and day unpadded.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat simpleDateFormatChina = new SimpleDateFormat("yyyy年M月d日");
	
	/**
	 * Sends the team id from AppPreferenceStore and currentDate as a day string. The request is
	 * tagged with this activity, so OkGo can cancel it by that tag.
	 */
	private void loadTodayDanList() {
		HttpParams params = new HttpParams();
		params.put("teamId", AppPreferenceStore.getTeamId());
		params.put("scheduleDate", simpleDateFormat.format(currentDate));
		
		OkGo.post(MyApplication.baseUrl + "teamTodayDanScheduleList.do")
				.tag(this)
				.params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String rows) throws Exception {
						// The list is only cleared once a successful response arrives, so after an
						// error the previous day's rows stay on screen.
						todayDanList.clear();
						JSONArray scheduleArr = data.getJSONArray("schedules");
						todayDanList.addAll(JsonUtils.jsonArrayToMapList(scheduleArr));
						todayDanAdapter.notifyDataSetChanged();
						// An empty result hides the list and shows ivTodayDan instead; any rows
						// reverse that.
						if(todayDanList.isEmpty()) {
							todayDanlistView.setVisibility(View.GONE);
							ivTodayDan.setVisibility(View.VISIBLE);
						} else {
							todayDanlistView.setVisibility(View.VISIBLE);
							ivTodayDan.setVisibility(View.GONE);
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
			// Steps back one calendar day through DateUtil, then updates the heading and reloads.
			currentDate = DateUtil.addToDate(currentDate, Calendar.DATE, -1);
			tvCurrentDate.setText(simpleDateFormatChina.format(currentDate)); 
			loadTodayDanList();
		} else if(v.getId() == R.id.tv_current_date) {
			DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// Builds a yyyy-MM-dd string from the picker values; the picker's month is
					// zero-based, so 1 is added, and values below 10 get a leading zero. Example:
					// monthOfYear 0 and dayOfMonth 7 give month 01 and day 07.
					StringBuilder sb = new StringBuilder();
					sb.append(year).append("-").append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-")
					.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date tempDate;
					// On ParseException only the stack trace is printed; currentDate, heading and
					// list stay unchanged.
					try {
						tempDate = simpleDateFormat.parse(sb.toString());
						currentDate = tempDate;
						tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
						loadTodayDanList();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			};
			// Date.getYear counts from 1900 and getMonth is zero-based like the picker's month, so
			// only the year needs adjusting.
			DatePickerDialog dialog = new DatePickerDialog(this, listener, currentDate.getYear() + 1900,
					currentDate.getMonth(), currentDate.getDate())
            {
                @Override
                protected void onStop()
                {
                }//不调用父类的 onStop
            };

            // Both flags let the user close the picker by tapping outside it or pressing back.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
		} else if(v.getId() == R.id.tv_after_date) {
			currentDate = DateUtil.addToDate(currentDate, Calendar.DATE, 1);
			tvCurrentDate.setText(simpleDateFormatChina.format(currentDate)); 
			loadTodayDanList();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamtodaydan);
		setTitleMessage("今日有单");
		setBackButton();
		tvBeforeDate.setOnClickListener(this);
		tvCurrentDate.setOnClickListener(this);
		tvAfterDate.setOnClickListener(this);
		todayDanAdapter = new MapListAdapter(this.getApplicationContext(), todayDanList,
				new ItemBinder() {
					@Override
					public void handle(ViewHolder holder, Map<String, String> data, int pos) {
						holder.textViews.get(0).setText(data.get("name"));
						holder.textViews.get(1).setText(Schedule.getTimeStr(Integer.parseInt(data.get("time"))));
						holder.textViews.get(2).setText(data.get("hotel"));
					}
				}, R.layout.activity_teamcenter_todaydan_item);
		todayDanlistView.setAdapter(todayDanAdapter);
		todayDanlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> tempMap = todayDanList.get(position);
				Intent intent = new Intent(TeamTodayDanAcitvity.this, ScheduleDetailActivity.class);
				// String.valueOf never returns null: a missing scheduleId is passed on as the text
				// null.
				intent.putExtra("scheduleId", String.valueOf(tempMap.get("scheduleId")));
				intent.putExtra("teamCheck", true);
				startActivityForResult(intent, 123);
			}
		});
		
		// The adapter already exists here, which matters because the success callback calls
		// notifyDataSetChanged on it.
		currentDate = new Date();
		tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
		loadTodayDanList();
	}
}
