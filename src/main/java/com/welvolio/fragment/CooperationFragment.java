/*
 * Shows the users and teams that cooperate under one role in two grids, with an empty state and
 * "more" links for further pages. loadCooperation posts the role to listCooperation.do, refills
 * both shared lists in place, sets the section visibility from the returned totals, and broadcasts
 * the cooperation-open flag and URL to the host activity. The per-list loaders fetch the next page
 * and append to the same lists. Receivers are registered in onCreate with role-suffixed actions
 * and removed in onDestroy. Role 2 loads at once; other roles load only on a refresh broadcast or
 * a pull-to-refresh.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.UserListAdapter;
import com.welvolio.activity.CooperationSearchScheduleActivity;
import com.welvolio.activity.PlannerSearchScheduleActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationFragment extends BaseFragment implements View.OnClickListener {
	private int role;
	private TextView userMoreText;
	private TextView teamMoreText;
	private Button recommendButton;
	private ScrollGridView teamGrid;
	private TextView videoTutorialView;
	private ScrollGridView userGrid;
	/**
	 * These two lists are the same objects the adapters hold, so they are only cleared and
	 * refilled, never replaced.
	 */
	private List<Map<String, String>> users = new ArrayList<>();
	private List<Map<String, String>> teams = new ArrayList<>();
	/**
	 * Stays true until the first successful full load; it decides both the blocking progress
	 * dialog and whether RefreshReceiver triggers a load.
	 */
	private boolean firstLoad = true;
	private RefreshReceiver refreshReceiver;
	private ScheduleSearchReceiver scheduleReceiver;
	private SwipeRefreshLayout refreshLayout;
	private NestedScrollView scrollView;
	private UserListAdapter userAdapter;
	private MapListAdapter teamAdapter;
	private View teamSection;
	private View userMoreView;
	private View teamMoreView;
	/**
	 * -1 until a response arrives; each total is compared with its list's size to show or hide the
	 * "more" link.
	 */
	private int userTotalCount = -1;
	private int teamTotal = -1;
	private View emptyView;
	/**
	 * Next page to request, which starts at 2 because the full load already returns page one;
	 * loadCooperation resets both pages to 2.
	 */
	private int userPage = 2;
	private int teamPage = 2;

	private void loadCooperation() {
		HttpParams params = new HttpParams();
		params.put("role", role, new boolean[0]);
		OkGo.post(MyApplication.baseUrl + "listCooperation.do").tag(this).params(params)
				.execute(new JsonCallback() {
			@Override
			public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
				// Cleared before any parsing, so a response that fails below still counts as the
				// first load.
				firstLoad = false;
				users.clear();
				teams.clear();
				userPage = 2;
				teamPage = 2;

				JSONArray usersArray = data.getJSONArray("users");
				users.addAll(JsonUtils.jsonArrayToMapList(usersArray));
				userTotalCount = data.getInt("userTotal");

				JSONArray teamsArray = data.getJSONArray("teams");
				teams.addAll(JsonUtils.jsonArrayToMapList(teamsArray));
				teamTotal = data.getInt("teamTotal");

				// When both totals are 0 only the empty view changes; the "more" links and team
				// section keep their previous visibility, and the recommend button is hidden
				// unless the stored role is 1.
				if (userTotalCount == 0 && teamTotal == 0) {
					emptyView.setVisibility(View.VISIBLE);
					if (AppPreferenceStore.getRole() != 1)
						recommendButton.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					// Example: userTotal 25 with 10 users returned gives 25 > 10, so the "more"
					// link shows.
					if (userTotalCount > users.size()) {
						userMoreView.setVisibility(View.VISIBLE);
					} else {
						userMoreView.setVisibility(View.GONE);
					}
					if (teamTotal > teams.size()) {
						teamMoreView.setVisibility(View.VISIBLE);
					} else {
						teamMoreView.setVisibility(View.GONE);
					}

					// The whole team block is hidden when no teams exist, even if users do.
					if (teamTotal == 0) {
						teamSection.setVisibility(View.GONE);
					} else {
						teamSection.setVisibility(View.VISIBLE);
					}
				}
				userAdapter.notifyDataSetChanged();
				teamAdapter.notifyDataSetChanged();

				// The host activity gets these values through a broadcast rather than a direct
				// call; both keys must be present or getString throws before the broadcast is
				// sent.
				String cooperationOpen = data.getString("cooperationOpen");
				String cooperationUrl = data.getString("cooperationUrl");

				Intent intent = new Intent("com.welvolio.activity.CooperationActivity.ACTION_OPEN");
				intent.putExtra("cooperationOpen", cooperationOpen);
				intent.putExtra("cooperationUrl", cooperationUrl);
				getActivity().sendBroadcast(intent);
			}

			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.show(message);
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				// Later reloads come from the swipe gesture, which shows its own spinner, so the
				// dialog appears only before the first success.
				if (firstLoad)
					showProgress("加载中");
			}

			@Override
			public void onAfter(String t, Exception e) {
				super.onAfter(t, e);
				dismissProgress();
				// Runs on success and on failure, so the swipe spinner never stays stuck.
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * The role travels in the arguments Bundle so onCreate can read it back.
	 */
	public static CooperationFragment newInstance(int role) {
		CooperationFragment fragment = new CooperationFragment();
		Bundle args = new Bundle();
		args.putInt("role", role);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			// A missing key gives role 2; with no arguments at all role stays 0.
			role = args.getInt("role", 2);
		}

		refreshReceiver = new RefreshReceiver();
		// The role suffix keeps each instance from reacting to another role's broadcasts.
		IntentFilter filter = new IntentFilter("cooperationFragment" + role);
		getActivity().registerReceiver(refreshReceiver, filter);

		scheduleReceiver = new ScheduleSearchReceiver();
		filter = new IntentFilter("com.welvolio.activity.CooperationActivity.ACTION_SCHEDULE_SEARCH" + role);
		getActivity().registerReceiver(scheduleReceiver, filter);

		// Only role 2 loads here; other roles wait for a "cooperationFragment" broadcast or a
		// swipe.
		if (role == 2)
			loadCooperation();
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cooperation, null);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.titleBG, android.R.color.holo_blue_bright, R.color.black,
				android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);

		scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
		// Pull-to-refresh is only allowed while the content is scrolled to the top
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				refreshLayout.setEnabled(scrollView.getScrollY() == 0);
			}
		});

		// The empty-state view shown when both totals are 0.
		emptyView = rootView.findViewById(R.id.userTotal);
		userMoreView = rootView.findViewById(R.id.userMoreView);
		teamMoreView = rootView.findViewById(R.id.teamMoreView);

		teamMoreText = (TextView) rootView.findViewById(R.id.teamMoreText);
		userMoreText = (TextView) rootView.findViewById(R.id.userMoreText);

		teamMoreText.setOnClickListener(this);
		userMoreText.setOnClickListener(this);

		teamSection = rootView.findViewById(R.id.teamSection);

		recommendButton = (Button) rootView.findViewById(R.id.recommendButton);
		recommendButton.setOnClickListener(this);

		videoTutorialView = (TextView) rootView.findViewById(R.id.video_tutorial);
		videoTutorialView.setOnClickListener(this);

		// Both adapters wrap the field lists, so notifyDataSetChanged after a refill is enough to
		// redraw.
		userAdapter = new UserListAdapter(getActivity(), getActivity().getApplicationContext(), users);
		userGrid = (ScrollGridView) rootView.findViewById(R.id.userGrid);
		userGrid.setAdapter(userAdapter);

		// Each team cell shows the logo and name; tapping it opens that team's home page with its
		// teamId.
		teamAdapter = new MapListAdapter(getActivity(), teams, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder viewHolder, final Map<String, String> item, int position) {
				ImageLoader2.loadThumbnail100(item.get("logo"), viewHolder.logoViews.get(0));
				viewHolder.nameViews.get(0).setText(item.get("name"));

				viewHolder.itemViews.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityNavigator.startCooperationTeamHome(getActivity(), item.get("teamId"));
					}
				});
			}
		}, R.layout.item_team_100_home);

		teamGrid = (ScrollGridView) rootView.findViewById(R.id.teamGrid);
		teamGrid.setAdapter(teamAdapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadCooperation();
			}
		});

		return rootView;
	}

	/**
	 * Posts role and the current teamPage, appends the result, and increments teamPage only on
	 * success, so a failed page is requested again on the next tap.
	 */
	private void loadMoreTeams() {
		HttpParams params = new HttpParams();
		params.put("role", role, new boolean[0]);
		params.put("pageNo", teamPage, new boolean[0]);
		OkGo.post(MyApplication.baseUrl + "listCooperationTeamPage.do").tag(this).params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
						teamPage++;
						JSONArray teamsArray = data.getJSONArray("teams");
						teams.addAll(JsonUtils.jsonArrayToMapList(teamsArray));
						teamTotal = data.getInt("teamTotal");

						// Hides the link once the loaded count reaches the total, e.g. 20 of 20.
						teamMoreView.setVisibility(teamTotal > teams.size() ? View.VISIBLE : View.GONE);
						teamAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.show(message);
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showProgress("加载中");
					}

					@Override
					public void onAfter(String t, Exception e) {
						super.onAfter(t, e);
						dismissProgress();
					}
				});
	}

	/**
	 * Same paging as loadMoreTeams for users. Example: total 25, page 2 adds 10 (20 loaded, link
	 * stays), page 3 adds 5 (25 loaded, link hidden, userPage becomes 4).
	 */
	private void loadMoreUsers() {
		HttpParams params = new HttpParams();
		params.put("pageNo", userPage, new boolean[0]);
		params.put("role", role, new boolean[0]);
		OkGo.post(MyApplication.baseUrl + "listCooperationUserPage.do").tag(this).params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
						userPage++;
						JSONArray usersArray = data.getJSONArray("users");
						users.addAll(JsonUtils.jsonArrayToMapList(usersArray));
						userTotalCount = data.getInt("userTotal");

						userMoreView.setVisibility((userTotalCount > users.size()) ? View.VISIBLE : View.GONE);
						userAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.show(message);
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showProgress("加载中");
					}

					@Override
					public void onAfter(String t, Exception e) {
						super.onAfter(t, e);
						dismissProgress();
					}
				});
	}

	/**
	 * Cancelling by this tag drops pending requests from all three loaders, whose callbacks would
	 * otherwise touch this fragment's views.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(refreshReceiver);
		getActivity().unregisterReceiver(scheduleReceiver);
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.userMoreText) {
			loadMoreUsers();
		} else if (view.getId() == R.id.teamMoreText) {
			loadMoreTeams();
		} else if (view.getId() == R.id.recommendButton) {
			// The recommend action is broadcast with the role instead of handled here.
			Intent intent = new Intent("com.welvolio.fragment.CooperationFragment.ACTION_TO_RECOMMEND");
			intent.putExtra("role", role);
			getActivity().sendBroadcast(intent);
		} else if (view.getId() == R.id.video_tutorial) {
			Map<String, Object> map = new HashMap<>();
			map.put("title", "视频教程");
			map.put("href", MyApplication.videoTutorialUrl);
			map.put("isNoBack", true);
			// WebActivity receives the title, tutorial URL and isNoBack flag as extras.
			openActivityWithExtras(WebActivity.class, map);
		}
	}

	/**
	 * Loads only while firstLoad is true, so repeated broadcasts after a successful load do
	 * nothing; a missing role extra counts as 2.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int role = intent.getIntExtra("role", 2);
			if (role == CooperationFragment.this.role && firstLoad) {
				loadCooperation();
			}
		}
	}

	/**
	 * Chooses the schedule search screen by the current data: the planner search when no users are
	 * loaded, otherwise the cooperation search, both given this fragment's role.
	 */
	class ScheduleSearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int role = intent.getIntExtra("role", 2);
			if (role == CooperationFragment.this.role) {
				Map<String, Object> map = new HashMap<>();
				map.put("role", CooperationFragment.this.role);
				if (users.isEmpty()) {
					openActivityWithExtras(PlannerSearchScheduleActivity.class, map);
				} else {
					openActivityWithExtras(CooperationSearchScheduleActivity.class, map);
				}
			}
		}

	}
}
