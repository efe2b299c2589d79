/*
 * Shows the team's ranking of schedule counts per member for a chosen month or year. The range is
 * held in startMonth and endMonth and sent as yyyy-MM strings: both point to the same month for a
 * single month, or to January and December of one year for a whole year. The five header labels
 * set the range to last year, the previous month, a picked month, the next month or this year,
 * then reload through loadPaiHangList. The exception is tapping previous or next in year mode,
 * which only resets the label to today's month. Year mode is recognised by a January start and a
 * December end, which a single month never has.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeamPaiHangActivity extends BaseActivity {
	private MapListAdapter paiHangAdapter;
	/**
	 * Backs the adapter by reference; responses clear and refill it in place.
	 */
	private List<Map<String, String>> paiHangList = new ArrayList<Map<String,String>>();
	private ListView paiHanglistView;
	private TextView tvCurrentMonth;
	/**
	 * After a month or year tap, both ends are the first of a month at midnight; onCreate and the
	 * year-mode reset in previous/next set them to the current moment instead.
	 */
	private Date startMonth;
	private Date endMonth;
	private TextView tvQuNian;
	private TextView tvShangYue;
	private TextView tvXiaYue;
	private TextView tvJinNian;

	//创建DateFormat对象，用来格式化日期
	SimpleDateFormat simpleDateFormatYYYYMM = new SimpleDateFormat("yyyy-MM");
	SimpleDateFormat simpleDateFormatChina = new SimpleDateFormat("yyyy年M月d日");
	SimpleDateFormat simpleDateFormatYYYYMMChina = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Turns the built "yyyy-MM-dd HH:mm:ss" strings back into Dates; a failed parse throws
	 * ParseException, which each caller catches.
	 */
	SimpleDateFormat simpleDateFormatYYYYMMParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Month picker dialog: the title tracks the selected year and month as the spinners move, and
	 * onStop is overridden with an empty body so the superclass's onStop does not run.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{

		public CustomerDatePickerDialog(Context context,OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		
		public void onDateChanged(DatePicker view, int year, int month, int day){
		    super.onDateChanged(view, year, month, day);
		    // The month argument is zero-based, so 0 is shown as 1.
		    setTitle(year+"年"+(month+1)+"月");    
		}
		@Override  
		protected void onStop() {  
		}	

	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null when
	 * there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
	     if (group != null) {
	          for (int i = 0, j = group.getChildCount(); i < j; i++) {
	              View child = group.getChildAt(i);
	              if (child instanceof DatePicker) {
	                   return (DatePicker) child;
	              } else if (child instanceof ViewGroup) {
	                   DatePicker result = findDatePicker((ViewGroup) child);
	                   if (result != null)
	                    return result;
	              }
	          }
	     }
	     return null;
	}
	
	private void loadPaiHangList() {
		HttpParams params = new HttpParams();
		// teamId comes from the preference store; with one month selected, both month params are
		// the same string.
		params.put("teamId", AppPreferenceStore.getTeamId());
		params.put("startMonth", simpleDateFormatYYYYMM.format(startMonth));
		params.put("endMonth", simpleDateFormatYYYYMM.format(endMonth));
		OkGo.<String>post(MyApplication.baseUrl+"listScheduleRank.do")
		.tag(this)
		.params(params)
		.execute(new JsonCallback() {
			// onBefore and onAfter show and hide the title-bar progress indicator around the
			// request.
			@Override
			public void onAfter(String s, Exception e){
				super.onAfter(s, e);
				hideTitleProgress();
			}
			
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showError(msg);
			}
			@Override
			public void onSuccess(int result, String message, JSONObject data, String rawBody) throws Exception {
				// Rows are replaced, not appended, and the adapter is told to redraw.
				paiHangList.clear();
				List<Map<String, String>> resList = JsonUtils.jsonArrayToMapList(data.getJSONArray("scheduleRanks"));
				paiHangList.addAll(resList);
				paiHangAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.tvQuNian) {
			// Date.getYear counts from 1900, so adding 1900 gives the calendar year and the extra
			// -1 picks last year; the range runs from its January 1 to December 1.
			String startDateStr = (new Date().getYear()+1900-1)+"-01-01 00:00:00";
			String endDateStr = (new Date().getYear()+1900-1)+"-12-01 00:00:00";
			try {
				startMonth = simpleDateFormatYYYYMMParse.parse(startDateStr);
				endMonth = simpleDateFormatYYYYMMParse.parse(endDateStr);
				tvCurrentMonth.setText((new Date().getYear()+1900-1)+"年");
				loadPaiHangList();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else if (view.getId() == R.id.tvShangYue) {
			// In year mode there is no single month to step from, so the range collapses to the
			// current month and only the label changes; the list is not reloaded here.
			if(startMonth.getMonth() == 0 && endMonth.getMonth() == 11){
				startMonth = new Date();
				endMonth = startMonth;
				tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
				return;
			}
			// stepping back by the day of the month lands on the last day of the previous month
			startMonth = DateUtil.addToDate(startMonth, 5, -startMonth.getDate());
			endMonth = startMonth;
			// Snapping to day 1 keeps the shown month consistent: one day back from, say, March 1
			// is February's last day, which lies in February.
			String startDateStr = simpleDateFormatYYYYMM.format(startMonth)+"-01 00:00:00";
			String endDateStr = simpleDateFormatYYYYMM.format(endMonth)+"-01 00:00:00";
			try {
				startMonth = simpleDateFormatYYYYMMParse.parse(startDateStr);
				endMonth = simpleDateFormatYYYYMMParse.parse(endDateStr);
				tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
				loadPaiHangList();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
		} else if (view.getId() == R.id.tvCurrentMonth) {
			DatePickerDialog.OnDateSetListener ondateset = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based and padded to two digits: index 2 gives "03", so
					// both ends parse to the first of that month.
					String value = year + "-" + (monthOfYear + 1 < 10 ? "0"+ (monthOfYear+1) : (monthOfYear+1));
					tvCurrentMonth.setText(year+"年"+(monthOfYear+1 < 10 ? "0"+ (monthOfYear+1):(monthOfYear+1))+"月");
					try {
						startMonth = simpleDateFormatYYYYMMParse.parse(value+"-01 00:00:00");
						endMonth = simpleDateFormatYYYYMMParse.parse(value+"-01 00:00:00");
						loadPaiHangList();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
			};
			// The picker opens on the selected month, or on today's month when a whole year is
			// selected, because a year has no single month to show.
			int currentYear = startMonth.getYear()+1900;
			int currentMonth = startMonth.getMonth();
			if(startMonth.getMonth() == 0 && endMonth.getMonth() == 11){
				currentYear  = new Date().getYear()+1900;
				currentMonth = new Date().getMonth();
			}
			// The day passed is startMonth's day; the code after show tries to hide the day
			// column.
			DatePickerDialog dialog = new CustomerDatePickerDialog(this, ondateset, currentYear, currentMonth, startMonth.getDate());
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.setTitle("");		
			dialog.show();
			// The search runs after show because the dialog builds its content when it is first
			// shown.
			ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();
			DatePicker dpk = findDatePicker(rootView);
			// hide the day column so only year and month can be picked
			if(dpk!=null)
			if((dpk != null) && (dpk.getChildAt(0)!=null))
			   if((dpk != null) && (((ViewGroup) dpk.getChildAt(0)).getChildAt(0)!=null))
			      if((dpk != null) && (((ViewGroup) ((ViewGroup) dpk.getChildAt(0)).getChildAt(0)).getChildAt(2)!=null))
			        ((ViewGroup) ((ViewGroup) dpk.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		
			
		} else if (view.getId() == R.id.tvXiaYue) {
			// Same year-mode reset as the previous-month branch, again with no reload.
			if(startMonth.getMonth() == 0 && endMonth.getMonth() == 11){
				startMonth = new Date();
				endMonth = startMonth;
				tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
				return;
			}
			// moving to day 32 counted from the first of the month lands in the next month
			startMonth = DateUtil.addToDate(startMonth, 5, 32 - startMonth.getDate());
			// From day 10 the step adds 22 days: after a 31-day month that is the next month's day
			// 1, after a 30-day month it is day 2; the snap below then moves it to day 1.
			endMonth = startMonth;
			String startDateStr = simpleDateFormatYYYYMM.format(startMonth)+"-01 00:00:00";
			String endDateStr = simpleDateFormatYYYYMM.format(endMonth)+"-01 00:00:00";
			try {
				startMonth = simpleDateFormatYYYYMMParse.parse(startDateStr);
				endMonth = simpleDateFormatYYYYMMParse.parse(endDateStr);
				tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
				loadPaiHangList();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		} else if (view.getId() == R.id.tvJinNian) {
			// This year: January 1 to December 1 of the current calendar year, labelled by the
			// year alone.
			String startDateStr = (new Date().getYear()+1900)+"-01-01 00:00:00";
			String endDateStr = (new Date().getYear()+1900)+"-12-01 00:00:00";
			try {
				startMonth = simpleDateFormatYYYYMMParse.parse(startDateStr);
				endMonth = simpleDateFormatYYYYMMParse.parse(endDateStr);
				tvCurrentMonth.setText((new Date().getYear()+1900)+"年");
				loadPaiHangList();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_paihang);
		setTitleMessage("单量排行");
		setBackButton();
		// Starts in single-month mode on the current month, so the first load sends this month as
		// both ends.
		startMonth =  new Date();
		endMonth = startMonth;
		tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
		
		tvQuNian.setOnClickListener(this);
		tvShangYue.setOnClickListener(this);
		tvCurrentMonth.setOnClickListener(this);
		tvXiaYue.setOnClickListener(this);
		tvJinNian.setOnClickListener(this);
		tvQuNian.setOnClickListener(this);
		tvShangYue.setOnClickListener(this);
		tvCurrentMonth.setOnClickListener(this);
		tvXiaYue.setOnClickListener(this);
		tvJinNian.setOnClickListener(this);
		paiHangAdapter = new MapListAdapter(getApplicationContext(), paiHangList,new MapListAdapter.ItemBinder() {
			public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
				holder.texts.get(0).setText(item.get("name"));
				// Each row shows the member name and the count with a fixed suffix.
				holder.texts.get(1).setText(item.get("number") + "单");
			}
		}, R.layout.page_booking_paihan_item);
		paiHanglistView.setAdapter(paiHangAdapter);
		loadPaiHangList();
	}	
}
