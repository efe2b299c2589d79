/*
 * Shows a paged list of users found for one role, schedule date and time slot, loaded from the
 * server's plannerSearchSchedule.do endpoint. Pull-to-refresh, load-more and a search broadcast
 * all go through loadSchedules, which sends the shared pageNo; the response callback uses the same
 * pageNo to decide whether to replace the list or append to it. Two receivers are registered when
 * the view is created and unregistered when it is destroyed. Their action names end with the role,
 * so each role's fragment hears only its own search and scroll-to-top broadcasts.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchScheduleFragment extends BaseFragment {
    /**
     * Replaced by a new instance on each onCreateView, so onDestroyView always unregisters the
     * most recently registered receiver.
     */
    SearchReceiver searchReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;

    private SwipeRefreshView swipeRefresh;
    private ListView listView;
	MapListAdapter adapter = null;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * One-based page sent to the server. Pull-to-refresh and a search broadcast reset it to 1,
	 * load-more increments it before requesting, and a response for page 1 clears the list first.
	 */
	private int pageNo = 1;// 当前第几页
	private int pageSize = 20;// 每页几条
	/**
	 * Starts at -1 so the load-more check "totalCount == items.size()" cannot match before the
	 * first response, because a list size is never negative.
	 */
	private int totalCount = -1;// 总条数
	private View emptyView;// 空试图

	private int selectedPosition;// 选中的第几个item
	/**
	 * Defaults to 2 when no arguments are given; also used as the suffix of both broadcast actions
	 * and sent as the "role" parameter.
	 */
	private int role = 2;// 用户角色
	/**
	 * An empty date means no search has been made yet, so onCreateView skips the initial load
	 * until a search broadcast supplies a date.
	 */
	private String scheduleDate = "";// 档期日期
	private int scheduleTime;// 档期时间
	/**
	 * While this is true, the end-of-data toast may still be shown. Showing it sets the flag to
	 * false, and nothing in this class sets it back, so the toast appears at most once per
	 * fragment instance.
	 */
	private boolean endToastShown = true;// 控制结束提示只显示一次

	/**
	 * Gives only a role, so the list stays empty until a search broadcast arrives.
	 */
	public static SearchScheduleFragment newInstanceByRole(int role) {
		SearchScheduleFragment fragment = new SearchScheduleFragment();
		Bundle args = new Bundle();
		args.putInt("role", role);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Also gives the date and time, so onCreate stores them and onCreateView starts loading at
	 * once.
	 */
	public static SearchScheduleFragment newInstanceByRoleDateTime(int role, String scheduleDate, int time) {
		SearchScheduleFragment fragment = new SearchScheduleFragment();
		Bundle args = new Bundle();
		args.putInt("role", role);
		args.putString("scheduleDate", scheduleDate);
		args.putInt("time", time);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			role = args.getInt("role", 2);
			// The time is read only when a date was supplied; otherwise scheduleTime keeps its
			// default of 0.
			if (args.containsKey("scheduleDate")) {
				scheduleDate = args.getString("scheduleDate");
				scheduleTime = args.getInt("time");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		searchReceiver = new SearchReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// With role 2, this listens for "action_planner_search_schedule2".
		intentFilter.addAction("action_planner_search_schedule" + role);
		// On Android 13 and above, registration takes an export flag; RECEIVER_NOT_EXPORTED stops
		// other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(searchReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(searchReceiver, intentFilter);
		}

		scrollTopReceiver = new ScrollTopReceiver();
		IntentFilter intentFilterScrollTop = new IntentFilter();
		intentFilterScrollTop.addAction("searchScheduleScrollTopFragment" + role);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(scrollTopReceiver, intentFilterScrollTop, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(scrollTopReceiver, intentFilterScrollTop);
		}

		View fragmentRoot = inflater.inflate(R.layout.fragment_search_schedule, null);
		emptyView = fragmentRoot.findViewById(R.id.emptyView);

		swipeRefresh = (SwipeRefreshView) fragmentRoot.findViewById(R.id.swipe_container);
		listView = (ListView) fragmentRoot.findViewById(R.id.listView);

		// Fills each row: imageViews[0] shows the avatar, and textViews[0..3] show the name,
		// price, team or role label, and the attention button.
		adapter = new MapListAdapter(getActivity().getApplicationContext(), items, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(com.welvolio.adapter.MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
				final VipImageView avatar = (VipImageView) (View) holder.imageViews.get(0);
				avatar.setImage(item.get("avatar"), 38);

				holder.textViews.get(0).setText(item.get("name"));

				String priceText = TextUtils.equals("", item.get("price")) ? item.get("price") : "" + item.get("price") + "";
				holder.textViews.get(1).setText(priceText);

				String teamName = item.get("teamName");
				// A non-empty teamName wins. Otherwise the role code is turned into a display
				// name, so a row with no team shows its role's name.
				String roleName = TextUtils.isEmpty(teamName) ? RoleNames.getRoleNameByCode(String.valueOf(item.get("role"))) : teamName;
				holder.textViews.get(2).setText(roleName);

				DynamicListAdapter.bindAttentionButton(getActivity(), holder.textViews.get(3), item, null);
			}
		}, R.layout.item_schedule);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				Map<String, String> item = items.get(position);
				// Opens the tapped user's home page using that row's accessToken and role.
				ActivityNavigator.startUserHome(getActivity(), item.get("accessToken"), item.get("role"));
				StatisticsUtil.onEvent("");
			}
		});

		swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefresh.setColorSchemeResources(R.color.theme, android.R.color.holo_blue_bright,
				R.color.black, android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefresh.setItemCount(10);
		swipeRefresh.measure(0, 0);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Setting page 1 makes onSuccess clear the old rows before adding the fresh ones.
				pageNo = 1;
				loadSchedules();
			}
		});

		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Everything is loaded once the list size equals the server total. For example,
				// with a total of 35 and 20 rows per page, page 2 adds 15 rows to reach 35, and
				// the next load-more stops here instead of asking for page 3.
				if (totalCount == items.size()) {
					// No request is made on this path, so onAfter will not run; both indicators
					// must be cleared here.
					swipeRefresh.setLoading(false);
					if (swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
					if (endToastShown) {
						endToastShown = false;
						ToastUtil.show("数据已加载完");
					}
				} else {
					// pageNo is advanced before the request so that loadSchedules sends the next
					// page.
					pageNo++;
					loadSchedules();
				}
			}
		});

		if (!TextUtils.isEmpty(scheduleDate)) {
			loadSchedules();
		}

		return fragmentRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(searchReceiver);
		getActivity().unregisterReceiver(scrollTopReceiver);
	}

	/**
	 * Sends the current page together with the province and city saved in preferences and the
	 * current date, time and role. The request is tagged with this fragment so it can be grouped
	 * by owner.
	 */
	private void loadSchedules() {
		HttpParams params = new HttpParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("province", AppPreferenceStore.getProvince());
		params.put("city", AppPreferenceStore.getCity());
		params.put("scheduleDate", scheduleDate);
		params.put("time", scheduleTime);
		params.put("role", role);

		OkGo.<String> post(MyApplication.serverUrl + "plannerSearchSchedule.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int resultCode, String description, JSONObject result, String extra) throws Exception {
				// Page 1 replaces the list; later pages are appended to it.
				if (pageNo == 1) items.clear();

				// The total is refreshed on every page, and load-more compares it with the list
				// size.
				totalCount = result.getInt("total");
				JSONArray users = result.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					Map<String, String> map = JsonUtils.jsonToMap(users.getJSONObject(i));
					items.add(map);
				}

				// The empty view is hidden first and shown again only when page 1 comes back with
				// no users. An empty later page just shows a no-more-data toast.
				emptyView.setVisibility(View.GONE);
				if (users.length() == 0) {
					if (pageNo == 1) {
						ToastUtil.show("未查询到数据！");
						emptyView.setVisibility(View.VISIBLE);
					} else {
						ToastUtil.show("无更多数据！");
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				// Shows the spinner for page-1 loads that did not start from the pull gesture,
				// such as the initial load or a search broadcast.
				if (pageNo == 1 && !swipeRefresh.isRefreshing()) {// 首次自动请求数据时显示刷新图标
					swipeRefresh.setRefreshing(true);
				}
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				// Runs after success or error, clearing both the load-more and refresh indicators.
				swipeRefresh.setLoading(false);
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);// 依此停止刷新和加载图标
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showError(msg);
			}
		});
	}

	/**
	 * 
	 * 搜索档期广播接收者
	 * 
	 */
	class SearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Role and time default to 2 when the broadcast lacks them.
			int role = intent.getIntExtra("role", 2);
			String scheduleDate = intent.getStringExtra("scheduleDate");
			int time = intent.getIntExtra("time", 2);
			// A broadcast with the same date and time as the current search is ignored, so
			// repeated broadcasts do not reload the list.
			if (TextUtils.equals(scheduleDate, SearchScheduleFragment.this.scheduleDate) && time == SearchScheduleFragment.this.scheduleTime) {
				// Do nothing.
			} else {
				// The new date and time are stored even if the role differs, but a reload from
				// page 1 happens only for this fragment's role.
				SearchScheduleFragment.this.scheduleDate = scheduleDate;
				SearchScheduleFragment.this.scheduleTime = time;
				if (role == SearchScheduleFragment.this.role) {
					pageNo = 1;
					loadSchedules();
				}
			}
		}
	}

	/**
	 * 滚动顶部广播接收者
	 */
	class ScrollTopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Jumps to the first row and then scrolls smoothly to position 0, bringing the list
			// back to the top.
			listView.setSelection(0);
			listView.setSelectionAfterHeaderView();
			listView.smoothScrollToPosition(0);
		}
	}

}
