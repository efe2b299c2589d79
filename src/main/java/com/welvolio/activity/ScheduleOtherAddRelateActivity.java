/*
 * Shows the schedules a new entry can be related to and returns the one the user taps. loadData
 * fetches listScheduleOtherRelate.do and flattens the response into listDatas. Each month becomes
 * a header map holding only "month", followed by that month's entry maps. RelateAdapter and the
 * click listener both tell a header from an entry by whether the "month" key is present. Tapping
 * an entry sends scheduleId and a formatted date label back through setResult. Tapping a header
 * does nothing.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleOtherAddRelateActivity extends BaseActivity {

	private ListView listView;
	private TextView tvEmpty;

	private RelateAdapter adapter;
	/**
	 * Shared by loadData, the adapter and the click listener; a ListView position is an index into
	 * this list.
	 */
	private List<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();

	/**
	 * Sends no parameters; onCreate calls it only after the adapter is attached, so
	 * notifyDataSetChanged reaches the ListView.
	 */
	@Override
	protected void loadData() {
		super.loadData();

		HttpParams params = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl + "listScheduleOtherRelate.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载数据") {

			// Shows the failure message after the base callback's own handling.
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.show(message);
			}

			@Override
			public void onSuccess(int code, String message, JSONObject data, String jsonResult) throws Exception {
				if (code == 1) {
					JSONArray arrMonth = data.getJSONArray("schedules");
					// An empty "schedules" array only reveals tvEmpty and leaves listDatas as it
					// was.
					if (arrMonth.length() == 0) {
						tvEmpty.setVisibility(View.VISIBLE);
					} else {
						tvEmpty.setVisibility(View.GONE);

						// Flattening example: two months with 3 and 2 entries give 7 rows: header,
						// 3 entries, header, 2 entries.
						for (int i = 0; i < arrMonth.length(); i++) {
							JSONObject objMonth = arrMonth.getJSONObject(i);
							Map<String, String> mapMonth = new HashMap<String, String>();
							mapMonth.put("month", objMonth.getString("month"));
							listDatas.add(mapMonth);

							JSONArray arrDate = objMonth.getJSONArray("list");
							// Entry maps keep the keys the server sent; the adapter reads
							// scheduleDate, time, specificTime, type, lunar, week, address,
							// plannerName, plannerPhone and company.
							List<Map<String, String>> datas = JsonUtils.jsonArrayToMapList(arrDate);
							listDatas.addAll(datas);

						}
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.show(message);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_other_add_relate);
		setTitleMessage("选择关联档期");
		setBackButton();

		adapter = new RelateAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = listDatas.get(position);
				// Header rows have no scheduleId, so taps on them are ignored.
				if (!map.containsKey("month")) {
					try {
						String date = map.get("scheduleDate");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date d = sdf.parse(date);

						String time = map.get("time");
						String specificTime = map.get("specificTime");
						// An empty or "00:00" specificTime falls back to the time type name.
						// Otherwise specificTime is used, so "14:30" yields "yyyy年MM月dd日 14:30".
						if (TextUtils.isEmpty(specificTime) || TextUtils.equals(specificTime, "00:00")) {
							time = Schedule.getTimeStr(Integer.parseInt(time));
						} else {
							time = specificTime;
						}
						date = new SimpleDateFormat("yyyy年MM月dd日").format(d) + " " + time;

						String scheduleId = map.get("scheduleId");

						// These two keys are what ScheduleOtherAddActivity.onActivityResult reads.
						Intent intent = new Intent();
						intent.putExtra("scheduleId", scheduleId);
						intent.putExtra("scheduleDate", date);
						setResult(RESULT_OK, intent);
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		loadData();
	}

	/**
	 * Binds both header rows and entry rows from the same item layout, toggling which section is
	 * visible.
	 */
	class RelateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position only; the data is always read from listDatas directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is built once per inflated view and kept in its tag. Recycled views can
			// have shown either row kind, so every bind resets both sections' visibility.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_schedule_other_add_relate_item, null);

				holder.lScheduleMonth = convertView.findViewById(R.id.l_schedule_month);
				holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);

				holder.lScheduleDate = convertView.findViewById(R.id.l_schedule_date);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

				holder.ivRightTop = (ImageView) convertView.findViewById(R.id.iv_right_top);

				holder.tvLunar = (TextView) convertView.findViewById(R.id.tv_lunar_week);
				holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);

				holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);

				holder.lPlanner = convertView.findViewById(R.id.l_planner);
				holder.tvPlannerName = (TextView) convertView.findViewById(R.id.tv_planner_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = listDatas.get(position);
			if (map.containsKey("month")) {
				holder.lScheduleMonth.setVisibility(View.VISIBLE);
				holder.lScheduleDate.setVisibility(View.GONE);

				String month = map.get("month");
				holder.tvMonth.setText(month);
			} else {
				holder.lScheduleMonth.setVisibility(View.GONE);
				holder.lScheduleDate.setVisibility(View.VISIBLE);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = simpleDateFormat.parse(map.get("scheduleDate"));
					// Only the day of the month is shown, e.g. "5日", since the month comes from
					// the header row.
					SimpleDateFormat sdf = new SimpleDateFormat("d日");
					holder.tvDate.setText(sdf.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Here only an empty value falls back to the time type name, so "00:00" is
				// displayed as text.
				String time = map.get("specificTime");
				if (TextUtils.isEmpty(time)) {
					holder.tvTime.setText("(" + Schedule.getTimeStr(Integer.parseInt(map.get("time"))) + ")");
				} else {
					holder.tvTime.setText("(" + time + ")");
				}

				// The badge is hidden for every other type so a recycled row does not keep it.
				Integer type = Integer.valueOf(map.get("type"));
				if (type == 2) {
					holder.ivRightTop.setVisibility(View.VISIBLE);
					holder.ivRightTop.setImageResource(R.drawable.relate_schedule_badge);
				} else {
					holder.ivRightTop.setVisibility(View.GONE);
				}

				holder.tvLunar.setText(map.get("lunar") + " " + Schedule.getWeekStr(Integer.valueOf(map.get("week"))));
				holder.tvAddress.setText(map.get("address"));

				String plannerName = map.get("plannerName");
				// The literal text "null" is cleared so it is not displayed.
				if (TextUtils.equals(plannerName, "null")) {
					plannerName = "";
				}
				// Names longer than five characters are cut, e.g. "ABCDEFG" becomes "ABCDE".
				if (!TextUtils.isEmpty(plannerName) && plannerName.length() > 5) {
					plannerName = plannerName.substring(0, 5);
				}
				holder.tvPlannerName.setText(plannerName);

				String plannerPhone = map.get("plannerPhone");
				// The phone is not displayed, but it keeps the planner row visible when the name
				// is empty.
				if (TextUtils.isEmpty(plannerPhone) && TextUtils.isEmpty(plannerName)) {
					holder.lPlanner.setVisibility(View.GONE);
				} else {
					holder.lPlanner.setVisibility(View.VISIBLE);
				}

				String company = map.get("company");
				// Same "null" handling as the planner name; the company view is hidden when
				// nothing remains.
				if (TextUtils.equals(company, "null")) {
					company = "";
				}
				if (!TextUtils.isEmpty(company)) {
					holder.tvCompany.setVisibility(View.VISIBLE);
				} else {
					holder.tvCompany.setVisibility(View.GONE);
				}
				holder.tvCompany.setText(company);

			}

			return convertView;
		}

		/**
		 * Caches the row's views so getView does not call findViewById on every bind.
		 */
		class ViewHolder {
			public View lScheduleMonth;
			public TextView tvMonth;
			public View lScheduleDate;
			public TextView tvDate;
			public TextView tvTime;
			public ImageView ivRightTop;
			public TextView tvLunar;
			public TextView tvAddress;
			public TextView tvCompany;
			public View lPlanner;
			public TextView tvPlannerName;

		}

	}

}
