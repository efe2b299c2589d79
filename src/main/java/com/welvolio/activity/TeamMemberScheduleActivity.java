/*
 * Shows one team member's schedules in a list grouped by month; the member's token and name come
 * from the launching intent. loadData fetches the current schedules, and parseData rebuilds
 * listDatas from scratch as runs of a month header map (date, monthCount) followed by Schedule
 * objects. Pulling the RefreshableView calls loadMoreData, which fetches page pageNo of historical
 * schedules and inserts them at the top. Both paths share listDatas, pageNo and scheduleCount with
 * the ScheduleAdapter2 created in onCreate.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMemberScheduleActivity extends BaseActivity{

	private ScrollListView listView;
	/**
	 * A raw list mixing Map month headers and Schedule rows; the code tells them apart with
	 * instanceof Map.
	 */
	private List listDatas = new ArrayList();
	private ScheduleAdapter2 adapter;
	/**
	 * The next history page to request: loadData resets it to 1, and loadMoreData advances it only
	 * when a page returns months.
	 */
	private int pageNo = 1;
	private int pageSize = 30;
	/**
	 * The running total of Schedule rows: parseData resets it, and both parsers add one for each
	 * schedule.
	 */
	private int scheduleCount = 0;
	private String accessToken=null;
	RefreshableView refreshableView;
	@SuppressWarnings({ "unchecked", "unused" })
	private void loadMoreData() {
		HttpParams params = new HttpParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("userAccessToken", accessToken);
		OkGo.<String>post(MyApplication.baseUrl+"historyListTeamMemberSchedule2.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onError(String s) {
				super.onError(s);
				ToastUtil.showToast(s);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
				if (code == 1) {
					JSONArray array = data.getJSONArray("schedules");
					// An empty page leaves pageNo unchanged, so the next pull asks for the same
					// page again.
					if (array.length() != 0) {
						pageNo = pageNo + 1;
					} else {
						ToastUtil.showMessage("没有更多数据");
					}

					// Becomes true as soon as any month in this page already has a header in
					// listDatas, and stays true for the rest of the loop.
					boolean useOldKey = false;
					// New rows are collected apart so the page keeps its own order when prepended
					// as one block; for example, month A with 2 schedules and month B with 1 gives
					// [A header, s, s, B header, s].
					List newRows = new ArrayList();
					for (int i = 0; i < array.length(); i++) {
						String monthStr = array.getJSONObject(i).getString("date");
						Map monthHeader = new HashMap();
						monthHeader.put("date", monthStr);
						JSONArray scheduleArray = array.getJSONObject(i).getJSONArray("list");
						monthHeader.put("monthCount", String.valueOf(scheduleArray.length()));
						newRows.add(monthHeader);
						Iterator it = listDatas.iterator();
						while (it.hasNext()) {
							Object row = it.next();
							if (row instanceof Map) {
								String key = (String) ((Map) row).get("date");
								if (TextUtils.equals(key, monthStr)) {
									useOldKey = true;
									break;
								}
							}
						}
						for (int x = 0; x < scheduleArray.length(); x++) {
							JSONObject scheduleJson = scheduleArray.getJSONObject(x);
							Schedule schedule = new Schedule();
							schedule = JsonUtils.jsonToObject(scheduleJson, Schedule.class);
							newRows.add(schedule);
							scheduleCount += 1;
						}
					}
					// When a returned month overlapped, the current first row of listDatas is
					// removed before the new block is prepended.
					if (useOldKey) {
						listDatas.remove(0);
					}
					// Inserting at index 0 places the older history above the rows already shown.
					listDatas.addAll(0, newRows);
					adapter.notifyDataSetChanged();
				} else {
					showLongToast(msg);
				}
			}
		});
	}

	/**
	 * Returns silently on empty input or any parse exception. A result other than 1 shows a toast
	 * without clearing, so the previous list stays in both cases.
	 */
	private void parseData(String jsonData) {
		try {
			if (TextUtils.isEmpty(jsonData)) {
				return;
			}

			JSONObject jsonBaseBean = new JSONObject(jsonData);
			int result = jsonBaseBean.getInt("result");
			if (result != 1) {
				showLongToast("加载数据失败");
				return;
			}
			JSONObject dataObj = jsonBaseBean.getJSONObject("data");
			JSONArray arr = dataObj.getJSONArray("schedules");

			// The list is cleared only after the result check, so a failed load does not blank the
			// screen.
			listDatas.clear();
			scheduleCount = 0;

			// An empty schedule array still notifies the adapter so that the cleared list is
			// displayed.
			if (arr.length() == 0) {
				adapter.notifyDataSetChanged();
				return;
			}

			for (int i = 0; i < arr.length(); i++) {
				String str = arr.getJSONObject(i).getString("date");
				Map map = new HashMap();
				map.put("date", str);
				JSONArray scheduleArray = arr.getJSONObject(i).getJSONArray("list");
				map.put("monthCount", String.valueOf(scheduleArray.length()));
				listDatas.add(map);
				for (int x = 0; x < scheduleArray.length(); x++) {
					JSONObject scheduleJson = scheduleArray.getJSONObject(x);
					Schedule schedule = new Schedule();
					schedule = JsonUtils.jsonToObject(scheduleJson, Schedule.class);
					listDatas.add(schedule);
					scheduleCount += 1;
				}
				// The running total is checked after every month, so the last month decides the
				// height: fewer than 7 schedules gives wrap-content (-2), and 7 or more gives
				// match-parent (-1). For months of 3 and 5, the list wraps after the first month
				// and matches parent after the second, with a total of 8.
				if (scheduleCount < 7) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
					listView.setLayoutParams(params);
				}else{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
					listView.setLayoutParams(params);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			return;
		}

	}
	
	@Override
	protected void loadData() {
		HttpParams params = new HttpParams();
		// pageNo is reset so that history paging restarts whenever the current list is reloaded.
		pageNo = 1;
		params.put("userAccessToken", accessToken);
		OkGo.<String>post(MyApplication.baseUrl+"listTeamMemberSchedule2.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}

			@Override
			public void onError(String s) {
				super.onError(s);
				ToastUtil.showToast(s);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String dataRaw) throws Exception {
				// parseData checks the result code itself from the raw body, so code is not
				// examined here.
				parseData(dataRaw);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_schedule);
		this.setBackButton();
		this.setTitleMessage(getIntent().getStringExtra("name")+" 档期列表");
		// The token must be read before loadData runs at the end of onCreate, since both requests
		// send it.
		accessToken=getIntent().getStringExtra("accessToken");
		adapter = new ScheduleAdapter2(TeamMemberScheduleActivity.this,	getApplicationContext(), listDatas);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
				// position indexes listDatas directly: month headers ignore the tap, and Schedule
				// rows open the detail screen with request code 123.
				Object item = listDatas.get(position);
				if (!(item instanceof Map)){
					Schedule schedule = (Schedule) item;
					Intent intent = new Intent(TeamMemberScheduleActivity.this,ScheduleDetailActivity.class);
					intent.putExtra("scheduleId",String.valueOf(schedule.getScheduleId()));
					intent.putExtra("teamCheck", true);
					startActivityForResult(intent, 123);
				}
			}
		});
		
		// 刷新组件
		this.refreshableView.setRefreshText("松开加载历史档期","下拉可加载历史档期");
		this.refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				loadMoreData();
			}
		});
		loadData();

	}
}
