/*
 * Shows the result of a schedule search for one role on a chosen date and time slot: available
 * users, already booked users, a match percentage, advice text and share data.
 * SearchScheduleReceiver is the only input; it stores a new date and time, shows them in dateText
 * and, when the role matches, calls loadSearchSchedule. That load posts role, date and time to
 * searchCooperationSchedule.do, refills both lists and fields in place, and sets the visibility of
 * the empty view, content, share entry, booked section and start-plan button. The start-plan
 * buttons open the planner search with the same role, date and time, and the share entry opens a
 * popup built from the share fields of the last load.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.UserListAdapter;
import com.welvolio.activity.PlannerSearchScheduleActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ScrollGridView;
import com.welvolio.view.SharePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationSearchScheduleFragment extends BaseFragment implements View.OnClickListener {
	private int role;
	private Button startPlanSecondButton;
	private Button startPlanButton;
	private ScrollGridView bookedGrid;
	private ScrollGridView userGrid;
	private SearchScheduleReceiver searchReceiver;
	/**
	 * Shared with the two adapters, so they are cleared and refilled rather than replaced.
	 */
	private List<Map<String, String>> users = new ArrayList<>();
	private List<Map<String, String>> bookedUsers = new ArrayList<>();
	private UserListAdapter userAdapter;
	private UserListAdapter bookedAdapter;
	private View emptyView;
	private View contentView;
	private TextView percentText;
	private TextView adviceText;
	private View shareView;
	private View bookedView;
	/**
	 * The share fields are null until a load succeeds and are replaced by each later load.
	 */
	private String shareUrl;
	private String shareTitle;
	private String shareLogo;

	private TextView dateText;
	/**
	 * scheduleDate and time are written only by SearchScheduleReceiver and are read by both the
	 * load request and the start-plan extras.
	 */
	private String scheduleDate;
	private int time;

	/**
	 * Depends on scheduleDate and time having been set by the receiver first.
	 */
	private void loadSearchSchedule() {
		HttpParams params = new HttpParams();
		params.put("role", role, new boolean[0]);
		params.put("scheduleDate", scheduleDate, new boolean[0]);
		params.put("time", time, new boolean[0]);
		OkGo.post(MyApplication.baseUrl + "searchCooperationSchedule.do").tag(this).params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
						// Both lists are cleared before parsing, so a response missing a key
						// leaves them empty instead of mixing old and new rows.
						users.clear();
						bookedUsers.clear();

						shareUrl = data.getString("shareUrl");
						shareTitle = data.getString("shareTitle");
						shareLogo = data.getString("shareLogo");

						JSONArray usersArray = data.getJSONArray("users");
						users.addAll(JsonUtils.jsonArrayToMapList(usersArray));

						JSONArray yiDingUsersArray = data.getJSONArray("yiDingUsers");
						bookedUsers.addAll(JsonUtils.jsonArrayToMapList(yiDingUsersArray));

						userAdapter.notifyDataSetChanged();
						bookedAdapter.notifyDataSetChanged();

						int percent = data.getInt("percent");
						percentText.setText(percent + "%");
						adviceText.setText(data.getString("advice"));

						// The top start-plan button appears only at exactly 100 percent;
						// startPlanSecondButton is never hidden here.
						if (percent == 100)
							startPlanButton.setVisibility(View.VISIBLE);
						else
							startPlanButton.setVisibility(View.GONE);

						// With no users in either list the content and share entry are hidden;
						// otherwise the booked section is shown only when it has entries.
						if (users.isEmpty() && bookedUsers.isEmpty()) {
							emptyView.setVisibility(View.VISIBLE);
							contentView.setVisibility(View.GONE);
							shareView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);
							shareView.setVisibility(View.VISIBLE);
							if (bookedUsers.isEmpty()) {
								bookedView.setVisibility(View.GONE);
							} else {
								bookedView.setVisibility(View.VISIBLE);
							}
						}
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

	public static CooperationSearchScheduleFragment newInstance(int role) {
		CooperationSearchScheduleFragment fragment = new CooperationSearchScheduleFragment();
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
			role = args.getInt("role", 2);
		}

		searchReceiver = new SearchScheduleReceiver();
		// The role suffix keeps instances for different roles apart.
		IntentFilter filter = new IntentFilter("action_search_schedule" + role);
		getActivity().registerReceiver(searchReceiver, filter);
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coopearation_search_schedule, null);

		emptyView = rootView.findViewById(R.id.userTotal);
		contentView = rootView.findViewById(R.id.scrollView);
		bookedView = rootView.findViewById(R.id.bookedView);
		shareView = rootView.findViewById(R.id.shareView);

		shareView.setOnClickListener(this);

		startPlanButton = (Button) rootView.findViewById(R.id.startPlanButton);
		startPlanButton.setOnClickListener(this);

		startPlanSecondButton = (Button) rootView.findViewById(R.id.startPlanSecondButton);
		startPlanSecondButton.setOnClickListener(this);

		dateText = (TextView) rootView.findViewById(R.id.dateText);
		percentText = (TextView) rootView.findViewById(R.id.percentText);
		adviceText = (TextView) rootView.findViewById(R.id.adviceText);

		userAdapter = new UserListAdapter(getActivity(), getActivity().getApplicationContext(), users);
		userGrid = (ScrollGridView) rootView.findViewById(R.id.userGrid);
		userGrid.setAdapter(userAdapter);

		bookedAdapter = new UserListAdapter(getActivity(), getActivity().getApplicationContext(), bookedUsers);
		bookedGrid = (ScrollGridView) rootView.findViewById(R.id.bookedGrid);
		bookedGrid.setAdapter(bookedAdapter);

		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(searchReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Both buttons open the same screen with the current role, date and time.
		if (view.getId() == R.id.startPlanSecondButton || view.getId() == R.id.startPlanButton) {
			Map<String, Object> map = new HashMap<>();
			map.put("role", role);
			map.put("scheduleDate", scheduleDate);
			map.put("time", time);
			openActivityWithExtras(PlannerSearchScheduleActivity.class, map);
		} else if (view.getId() == R.id.shareView) {
			// Built from the share fields of the last successful load; before any load they are
			// null.
			SharePopupWindow window = new SharePopupWindow(getActivity(), getActivity(), shareTitle, "", shareLogo,
					shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void success() {
						}

						@Override
						public void start() {

						}
					});
			window.show(getActivity());
		}
	}

	/**
	 * A missing role or time extra counts as 2.
	 */
	class SearchScheduleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int role = intent.getIntExtra("role", 2);
			String scheduleDate = intent.getStringExtra("scheduleDate");
			int time = intent.getIntExtra("time", 2);
			// A broadcast with the same date and time as the current ones is ignored, so the same
			// search is not loaded twice; two null dates also count as equal.
			if (TextUtils.equals(scheduleDate, CooperationSearchScheduleFragment.this.scheduleDate)
					&& time == CooperationSearchScheduleFragment.this.time) {

			} else {
				// The new date and time are stored before formatting, so a parse failure still
				// leaves them in place for the load below.
				CooperationSearchScheduleFragment.this.scheduleDate = scheduleDate;
				CooperationSearchScheduleFragment.this.time = time;

				try {
					// Converts the "yyyy-MM-dd" value to a year-month-day text followed by the
					// slot label from Schedule.getTimeStr; on failure dateText keeps its old text.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月d日");
					dateText.setText(sdf1.format(sdf.parse(CooperationSearchScheduleFragment.this.scheduleDate)) + " "
							+ Schedule.getTimeStr(CooperationSearchScheduleFragment.this.time));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The date and time are stored even when the role differs, but only a matching
				// role triggers a load.
				if (role == CooperationSearchScheduleFragment.this.role) {
					loadSearchSchedule();
				}
			}
		}
	}
}
