/*
 * Shows a paged list of users with pull-to-refresh and load-more. loadData posts pageNo and
 * pageSize to the endpoint named in method, which is fansList.do unless the "title" extra selects
 * another. Refresh resets pageNo to 1 and load-more increments it. onSuccess clears the list only
 * for page 1 and appends otherwise, while onError steps pageNo back. The server's total stops
 * load-more once the list size equals it, and tapping a row opens that user's home.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansAcitivity extends BaseActivity {

	private SwipeRefreshView	swipeRefreshView;
	private ListView			listView;
	MapListAdapter				adapter		= null;
	private List<Map<String, String>>	listDatas	= new ArrayList<>();
	
	/**
	 * One-based number of the page requested next. It is changed by refresh, load-more and the
	 * error rollback.
	 */
	private int 				pageNo 		= 1;
	private int 				pageSize 	= 20;
	/**
	 * Stays at -1 until the first response arrives, so before then it cannot equal the list size
	 * and load-more is not blocked.
	 */
	private int 				total 		= -1;

	/**
	 * Lets the "all loaded" toast appear only once per activity.
	 */
	private boolean 			isShowHint	= true;
	/**
	 * Endpoint name appended to baseUrl. onCreate may replace it based on the title extra.
	 */
	private String 				method 		= "fansList.do";

	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		OkGo.post(MyApplication.baseUrl + method).tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String body, Exception e) {
				super.onAfter(body, e);
				// Runs after both success and error, so both the load-more and refresh spinners
				// are always cleared.
				swipeRefreshView.setLoading(false);
				if (swipeRefreshView.isRefreshing())
					swipeRefreshView.setRefreshing(false);
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				// Undoes the increment made by onLoadMore, so the same page is requested again
				// next time. Page 1 is never lowered.
				if (pageNo > 1)
					pageNo--;
				ToastUtil.showError(error);
			}
			
			@Override
			public void onSuccess(int code, String body, JSONObject object, String message) throws Exception {
				// Page 1 replaces the list and later pages append to it. For example, with
				// pageSize 20, after pages 1 and 2 the list holds up to 40 rows.
				if (pageNo == 1)
					listDatas.clear();
				total = object.getInt("total");

				JSONArray jsonArray = object.getJSONArray("users");

				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
					listDatas.add(map);
				}
				// A page with no users still refreshes the adapter, but a toast says there is no
				// more data.
				if (jsonArray.length() == 0) {
					ToastUtil.showToast("无更多数据！");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ab.ads.R.layout.activity_fans_list);
		setTitleMessage("粉丝");

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitleMessage(title);
			// The title is matched by exact text. Any other non-empty title changes only the
			// header and keeps fansList.do.
			if (TextUtils.equals("新的粉丝", title)) {
				method = "getNewsFriendFansList.do";
			} else if (TextUtils.equals("附近推荐", title)) {
				method = "getNewsFriendCityList.do";
			}
		}
		
		setBackButton();
		adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder,Map<String, String> map, int position) {
				((VipImageView) holder.avatars.get(0)).setImage(map.get("avatar"), 38);
				holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(map.get("role")) + " " + map.get("name"));
				holder.textViews.get(1).setText(map.get("province") + " " + map.get("city"));
				// The team label is hidden when teamName is empty or missing. Otherwise it is set
				// back to VISIBLE, because row views are reused.
				if (TextUtils.isEmpty(map.get("teamName"))) {
					holder.textViews.get(2).setVisibility(View.GONE);
				} else {
					holder.textViews.get(2).setVisibility(View.VISIBLE);
					holder.textViews.get(2).setText(map.get("teamName"));
				}
				DynamicListAdapter.bindAttentionButton(FansAcitivity.this, holder.textViews.get(3), map, null);
			}
		}, com.ab.ads.R.layout.rmtc_list_item);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = listDatas.get(position);
				// Opens the tapped user's home using the row's accessToken and role.
				ActivityNavigator.startUserHome(FansAcitivity.this, map.get("accessToken"), map.get("role"));
			}
		});

		swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
		// 设置进度动画的颜色
		swipeRefreshView.setColorSchemeResources(com.ab.ads.R.color.primary, android.R.color.holo_blue_bright, R.color.black, android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefreshView.setItemCount(pageSize);
		swipeRefreshView.measure(0, 0);
		// The spinner is shown before the first loadData, and onAfter hides it.
		swipeRefreshView.setRefreshing(true);
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				loadData();
			}
		});
		swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Compared by equality with the server total. For example, with total 45, after
				// pages of 20, 20 and 5 rows the size is 45, so no further request is sent.
				if (total == listDatas.size()) {
					swipeRefreshView.setLoading(false);
					if (swipeRefreshView.isRefreshing())
						swipeRefreshView.setRefreshing(false);

					if (isShowHint) {
						isShowHint = false;
						ToastUtil.showToast("数据已加载完");
					}
					return;
				}
				pageNo++;
				loadData();
			}
		});
		loadData();
	}
}
