/*
 * Runs a form for adding or editing an "other" schedule entry. onCreate fills the form from Intent
 * extras, or from today's date and time type 2 when no date is passed. The date view callback, the
 * TimeSelectDialog and the result from ScheduleOtherAddRelateActivity each update the shared
 * fields date, time, tvSpecificTime and scheduleId. submit reads those fields and posts them to
 * addScheduleOther.do. On code 1 it refreshes the notifier and returns RESULT_OK to the caller.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.LunarDate;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.ScheduleDateView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ScheduleOtherAddActivity extends BaseActivity {

	@ID("sd_view")
	private View lDate;
	private TextView tvDate;
	private TextView tvDateDesc;
	private ScheduleDateView scheduleDateView;
	private TextView tvSpecificTime;
	private EditText edtRelateSchedule;

	private EditText edtTitle;
	private EditText edtContent;

	private String date;
	/**
	 * Time type code rendered through Schedule.getTimeStr; 2 is the default both here and when the
	 * Intent has no "scheduleTime".
	 */
	private Integer time = 2;
	/**
	 * Stays true only when the screen opened without a date, so the first date pick opens the time
	 * dialog once; a passed-in date clears it, and the dialog then only opens from the time label.
	 */
	private boolean isFirstTime = true;

	/**
	 * Empty or null selects the "添加日程" title; the value is sent unchanged as scheduleOtherId.
	 */
	private String scheduleOtherId = "";
	private String scheduleId = "";
	private String alarms = "";

	private static final int REQUEST_CODE_SCHEDULE = 111;

	/**
	 * Stores the raw yyyy-MM-dd string and type in the fields submit sends, then shows it as
	 * yyyy年MM月dd日 plus the time string, and the lunar date plus the weekday.
	 */
	private void showDate(String mDate, int type) {
		try {
			date = mDate;
			time = type;
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(mDate);
			SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			tvDate.setText(fSimpleDateFormat.format(d) + " " + Schedule.getTimeStr(type));
			LunarDate mLunarDate = new LunarDate(d);
			tvDateDesc.setText(mLunarDate.toString() + " " + Schedule.getWeekStr(DateUtil.getWeek(d)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty title stops here with a toast and no request; the other fields are sent as they
	 * stand.
	 */
	private void submit() {
		String title = edtTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			ToastUtil.show("请输入事项说明");
			return;
		}

		HttpParams params = new HttpParams();
		params.put("scheduleOtherId", scheduleOtherId);
		params.put("scheduleDate", date);
		params.put("scheduleTime", time.intValue());
		// Holds "00:00" unless a time was picked or passed in.
		params.put("specificTime", tvSpecificTime.getText().toString().trim());
		params.put("scheduleId", scheduleId);
		params.put("title", title);
		params.put("content", edtContent.getText().toString());
		params.put("alarms", alarms);
		// Tagging the request with this activity lets OkGo cancel it by tag; code 1 is handled as
		// success.
		OkGo.<String>post(MyApplication.baseUrl + "addScheduleOther.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {

			@Override
			public void onSuccess(int code, String message, JSONObject data, String jsonResult) throws Exception {
				if (code == 1) {
					ToastUtil.show(message);
					ScheduleNotifier.refresh(getApplicationContext());
					// setResult must come before finish so the caller's onActivityResult sees
					// RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					showAlertDialog(message);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The relate picker only sets RESULT_OK together with an Intent, so data is non-null here.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCHEDULE) {
			scheduleId = data.getStringExtra("scheduleId");
			// This extra is the already-formatted label built by the picker, not a yyyy-MM-dd
			// date.
			edtRelateSchedule.setText(data.getStringExtra("scheduleDate"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.sd_view) {
			scheduleDateView.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.tv_specific_time) {
			TimeSelectDialog dialog = new TimeSelectDialog(this);
			dialog.show();
		} else if (v.getId() == R.id.edt_relate_schedule) {
			ActivityNavigator.launchForResult(this, ScheduleOtherAddRelateActivity.class, REQUEST_CODE_SCHEDULE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_other_add);
		setBackButton();

		scheduleOtherId = getIntent().getStringExtra("scheduleOtherId");
		// A missing id means a new entry, an id means an edit.
		setTitleMessage(TextUtils.isEmpty(scheduleOtherId) ? "添加日程" : "编辑日程");

		date = getIntent().getStringExtra("scheduleDate");
		time = getIntent().getIntExtra("scheduleTime", 2);
		String specificTime = getIntent().getStringExtra("specificTime");
		// "00:00" doubles as "no specific time"; the dialog treats it as unset and starts at
		// 12:00.
		if (TextUtils.isEmpty(specificTime)) {
			specificTime = "00:00";
		}
		tvSpecificTime.setText(specificTime);
		scheduleId = getIntent().getStringExtra("scheduleId");
		if (!TextUtils.isEmpty(scheduleId)) {
			// The relate label is only filled when an existing related schedule id came in.
			edtRelateSchedule.setText(getIntent().getStringExtra("date"));
		}
		edtTitle.setText(getIntent().getStringExtra("title"));
		edtContent.setText(getIntent().getStringExtra("content"));
		alarms = getIntent().getStringExtra("alarms");

		lDate.setOnClickListener(this);
		tvSpecificTime.setOnClickListener(this);
		edtRelateSchedule.setOnClickListener(this);

		// With no date, today is shown with type 2 and isFirstTime stays true for the first pick.
		if (TextUtils.isEmpty(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			showDate(sdf.format(new Date()), 2);
			scheduleDateView.setEmptyClickHideView();
		} else {
			showDate(date, time);
			scheduleDateView.setVisibility(View.GONE);
			isFirstTime = false;

		}
		// Each pick re-renders the labels and overwrites date and time through showDate.
		scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {

			@Override
			public void selectDate(String date, int timeType) {
				showDate(date, timeType);
				if (isFirstTime) {
					isFirstTime = false;

					// 弹出时间选择框
					TimeSelectDialog dialog = new TimeSelectDialog(ScheduleOtherAddActivity.this);
					dialog.show();
				}
			}
		});
		setTitleButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}

	/**
	 * Lets the user pick an hour and minute in 24-hour mode and writes the result as HH:mm into
	 * tvSpecificTime, which submit reads.
	 */
	class TimeSelectDialog extends BaseDialog {

		public TimeSelectDialog(Context context) {
			super(context, 2131820797);
		}

		public TimeSelectDialog(Context context, int themeResId) {
			super(context, 2131820797);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LayoutInflater inflater = LayoutInflater.from(ScheduleOtherAddActivity.this);
			View view = inflater.inflate(R.layout.activity_schedule_timeselect_dialog, null, false);
			setContentView(view);

			final TimePicker timePick = (TimePicker) view.findViewById(R.id.time_pick);
			timePick.setIs24HourView(true);

			// Seeds the picker from the label, e.g. "08:30" gives 8 and 30; empty, "00:00" or a
			// string without exactly one colon keeps 12:00, and a bad minute after a good hour
			// keeps the parsed hour with minute 0.
			String time = tvSpecificTime.getText().toString().trim();
			int hour = 12;
			int minute = 0;
			if (!TextUtils.isEmpty(time) && !TextUtils.equals(time, "00:00")) {
				try {
					String[] timeStrs = time.split(":");
					if (timeStrs.length == 2) {
						hour = Integer.parseInt(timeStrs[0]);
						minute = Integer.parseInt(timeStrs[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			timePick.setCurrentHour(hour);
			timePick.setCurrentMinute(minute);
			timePick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				}
			});

			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			Button btnOk = (Button) view.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing focus commits a value still being typed into the picker before it
					// is read.
					timePick.clearFocus();
					int hour = timePick.getCurrentHour();
					int minute = timePick.getCurrentMinute();
					// Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05".
					String timeStr = (hour >= 10 ? hour : "0" + hour) + ":" + (minute >= 10 ? minute : "0" + minute);
					tvSpecificTime.setText(timeStr);
					tvSpecificTime.setTextColor(getResources().getColor(R.color.black));
					dismiss();
				}
			});
		}

	}

}
