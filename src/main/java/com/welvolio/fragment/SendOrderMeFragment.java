/*
 * Lists the orders the current user has sent, filtered by a type argument and loaded page by page
 * from listMeSendOrder.do. Each row shows the schedule, role, price, location, comment and head
 * count. Depending on the order's state, the row shows either the pending actions with a cancel
 * option or the chosen user with call and chat buttons. Tapping one of the user's own orders opens
 * a user-picker screen for result 111, and the returned choice turns the row into state 2 in
 * place. Cancelling posts cancelSendOrder.do and marks the row state 3 locally, without reloading
 * the list.
 */
package com.welvolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.activity.SendOrderUserListActivity;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发单记录
 * 
 */
public class SendOrderMeFragment extends BaseFragment implements View.OnClickListener {
	private SwipeRefreshView swipeRefresh;// 刷新控件
	private ListView listView;
	private OrderAdapter adapter;
	private View emptyView;
	/**
	 * Set to false by the first load, so a later onCreateView on the same fragment instance keeps
	 * the loaded orders instead of fetching again.
	 */
	private boolean firstLoad = true;
	/**
	 * True requests page 1 and replaces the list; false requests page pageNo + 1 and appends to
	 * it. onAfter sets it back to false after every request, so only onRefresh and the initial
	 * value start from the top.
	 */
	private boolean refreshFromStart = true;// 刷新从头开始还是翻页
	/**
	 * The last page that was loaded. It advances only when a load-more response has rows. For
	 * example, from pageNo 1 a load-more asks for page 2: ten rows move pageNo to 2, while zero
	 * rows leave it at 1, so the next load-more asks for page 2 again.
	 */
	private int pageNo = 1;// 当前页码
	private int pageSize = 10;// 每页显示的条数
	private List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	/**
	 * Defaults to 1 when no arguments are given and is sent to the server as "type".
	 */
	private int type = 1;// 类型

	@Override
	public void onClick(View v) {

	}

	public static SendOrderMeFragment newInstanceByType(int type) {
		SendOrderMeFragment fragment = new SendOrderMeFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("type", 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentRoot = inflater.inflate(R.layout.fragment_send_order_me, null);
		emptyView = (View) fragmentRoot.findViewById(R.id.empty_layout);

		swipeRefresh = (SwipeRefreshView) fragmentRoot.findViewById(R.id.swipe_container);
		listView = (ListView) fragmentRoot.findViewById(R.id.listView);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = orders.get(position);

				Map<String, Object> values = new HashMap<String, Object>();
				// Only an order whose sender token matches the logged-in user's token opens the
				// picker; tapping anyone else's order does nothing. The row position travels under
				// "clickPostion" and comes back in onActivityResult.
				if (TextUtils.equals(AppPreferenceStore.getAccessToken(), item.get("sendOrderUserAccessToken"))) {
					values.put("sendOrderId", item.get("sendOrderId"));
					values.put("clickPostion", position);
					openActivityForResult(SendOrderUserListActivity.class, values, 111);
				}
			}
		});

		swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefresh.setColorSchemeResources(R.color.theme, android.R.color.holo_blue_bright,
				R.color.black, android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefresh.setItemCount(pageSize);
		swipeRefresh.measure(0, 0);

		// The spinner is shown before the first request starts, and onAfter clears it when the
		// request finishes.
		swipeRefresh.setRefreshing(true);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshFromStart = true;
				loadSendOrders();
			}
		});

		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				refreshFromStart = false;
				loadSendOrders();
			}
		});

		if (firstLoad) {
			loadSendOrders();
		}

		return fragmentRoot;
	}

	private void loadSendOrders() {
		// Cleared on the first call, whatever the outcome, so a failed first load is not retried
		// by a new view.
		firstLoad = false;
		HttpParams params = new HttpParams();
		if (refreshFromStart) {
			// A refresh also rewinds the page counter, so a load-more after it asks for page 2.
			pageNo = 1;// 重置为从第一页开始
			params.put("pageNo", 1);
		} else {
			params.put("pageNo", pageNo + 1);
		}
		params.put("pageSize", pageSize);
		params.put("type", type);

		OkGo.<String> post(MyApplication.serverUrl + "listMeSendOrder.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int resultCode, String description, JSONObject result, String s) throws Exception {
				// A result code of 1 means the list was returned; any other code only shows the
				// server's description.
				if (resultCode == 1) {
					JSONArray sendOrders = result.getJSONArray("sendOrders");
					if (refreshFromStart) {
						orders.clear();
					} else {
						if (sendOrders.length() > 0) {
							pageNo++;// 翻页时才加一页
						}
					}
					for (int i = 0; i < sendOrders.length(); i++) {
						JSONObject jo = sendOrders.getJSONObject(i);
						Map<String, String> map = JsonUtils.jsonToMap(jo);
						orders.add(map);
					}
					adapter.notifyDataSetChanged();
					// The empty view depends on the whole list, not on this page alone. A
					// non-empty list whose latest page had no rows shows the end-of-data toast
					// instead.
					if (orders.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						if (sendOrders.length() == 0) {
							ToastUtil.show("数据已加载完");
						}
					}
				} else {
					ToastUtil.showError(description);
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showError(msg);
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				refreshFromStart = false;
				swipeRefresh.setLoading(false);
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);// 依此停止刷新和加载图标
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 111 is handled. The position is checked against -1 and
		// the current list size before the row is changed.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case 111:
				int position = data.getIntExtra("clickPostion", -1);
				if (position != -1 && position < orders.size()) {
					// Sets state 2 and copies the chosen user's token, avatar, role and name into
					// the row, so the next bind shows the selected-user section.
					orders.get(position).put("state", "2");
					orders.get(position).put("selectUserAccessToken", data.getStringExtra("selectUserAccessToken"));
					orders.get(position).put("selectUserAvatar", data.getStringExtra("selectUserAvatar"));
					orders.get(position).put("selectUserRole", data.getStringExtra("selectUserRole"));
					orders.get(position).put("selectUserName", data.getStringExtra("selectUserName"));
					adapter.notifyDataSetChanged();
				}
				break;
			}

		}
	}

	/**
	 * Reads the fragment's orders list directly, so it must be notified after every change to that
	 * list. Every item id is 0.
	 */
	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are reused: the view lookups are done once and kept in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_send_order_me, null);

				holder.cancelView = (TextView) convertView.findViewById(R.id.cancelView);
				holder.scheduleText = (TextView) convertView.findViewById(R.id.scheduleText);
				holder.roleText = (TextView) convertView.findViewById(R.id.roleText);

				holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
				holder.locationText = (TextView) convertView.findViewById(R.id.locationText);

				holder.commentLayout = convertView.findViewById(R.id.commentLayout);
				holder.commentText = (TextView) convertView.findViewById(R.id.commentText);

				holder.pendingActions = (View) convertView.findViewById(R.id.pendingActions);
				holder.personCountText = (TextView) convertView.findViewById(R.id.personCountText);
				holder.statusView = (TextView) convertView.findViewById(R.id.statusView);

				holder.selectedUserLayout = (View) convertView.findViewById(R.id.selectedUserLayout);
				holder.selectedUserAvatar = (VipImageView) convertView.findViewById(R.id.selectedUserAvatar);
				holder.selectedUserNameText = (TextView) convertView.findViewById(R.id.selectedUserNameText);
				holder.callButton = (TextView) convertView.findViewById(R.id.callButton);
				holder.chatButton = (TextView) convertView.findViewById(R.id.chatButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> item = orders.get(position);

			// State 1 shows the cancel view in gray and state 3 shows it in red, both with pending
			// actions visible; state 2 hides them and shows the selected-user section.
			if (TextUtils.equals("1", item.get("state"))) {
				holder.cancelView.setVisibility(View.VISIBLE);
				holder.cancelView.setText("");
				holder.cancelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_gray));

				holder.pendingActions.setVisibility(View.VISIBLE);
				holder.selectedUserLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("3", item.get("state"))) {
				holder.cancelView.setVisibility(View.VISIBLE);
				holder.cancelView.setText("");
				holder.cancelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

				holder.pendingActions.setVisibility(View.VISIBLE);
				holder.selectedUserLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("2", item.get("state"))) {
				holder.cancelView.setVisibility(View.GONE);
				holder.pendingActions.setVisibility(View.GONE);
				holder.selectedUserLayout.setVisibility(View.VISIBLE);
			}

			// The listener is bound again on each bind to the current row's map. It acts only
			// while the order is in state 1, so an order that is already cancelled or assigned
			// ignores taps.
			holder.cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.equals("1", item.get("state"))) {
						new AlertDialog(getActivity()).builder()
								.setTitle("")
								.setMsg("确定要取消订单？")
								.setPositiveButton("", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										HttpParams params = new HttpParams();
										params.put("sendOrderId", item.get("sendOrderId"));
										OkGo.<String> post(MyApplication.serverUrl + "cancelSendOrder.do").tag(SendOrderMeFragment.this).params(params)
												.execute(new ProgressJsonCallback(getActivity(), "") {

													@Override
													public void onSuccess(int resultCode, String description, JSONObject result, String extra)
															throws Exception {
														// The row's map is changed in place, so after the
														// refresh it shows the state-3 look: red cancel
														// view, pending actions visible and status view
														// hidden.
														item.put("state", "3");
														adapter.notifyDataSetChanged();
														ToastUtil.show("取消订单成功！");
													}
												});
									}
								}).setNegativeButton("", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
				}
			});

			// Starts from the raw date, so if parsing as yyyy-MM-dd or formatting throws, the
			// unformatted server value is still shown.
			String dateStr = item.get("scheduleDate");
			try {
				dateStr = new SimpleDateFormat("").format(new SimpleDateFormat("yyyy-MM-dd").parse(item.get("scheduleDate")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The time must be an integer string; a missing or non-numeric value throws
			// NumberFormatException here.
			holder.scheduleText.setText(dateStr + " " + Schedule.getTimeStr(Integer.parseInt(item.get("time"))));

			holder.roleText.setText(RoleNames.getRoleNameByCode(item.get("role")));

			holder.priceText.setText(item.get("price"));

			holder.locationText.setText(item.get("province") + " " + item.get("city") + " " + item.get("county") + " " + item.get("address"));

			// The comment section is shown only when the comment is non-empty.
			if (!TextUtils.isEmpty(item.get("comment"))) {
				holder.commentText.setText(item.get("comment"));
				holder.commentLayout.setVisibility(View.VISIBLE);
			} else {
				holder.commentLayout.setVisibility(View.GONE);
			}

			holder.personCountText.setText("" + item.get("personCount") + "");

			// A second pass over the state controls the status view and, for state 2, fills the
			// selected user's avatar and label and wires the call and chat buttons to that user's
			// phone and id.
			String state = item.get("state");
			if (TextUtils.equals(state, "1")) {// 待处理
				holder.pendingActions.setVisibility(View.VISIBLE);
				holder.selectedUserLayout.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(state, "2")) {
				holder.pendingActions.setVisibility(View.GONE);
				holder.selectedUserLayout.setVisibility(View.VISIBLE);

				holder.selectedUserAvatar.setImage(item.get("selectUserAvatar"), 32);
				holder.selectedUserNameText.setText(RoleNames.getRoleNameByCode(item.get("selectUserRole")) + " " + item.get("selectUserName"));

				holder.callButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.showCallDialog(getActivity(), item.get("selectUserPhone"));
					}
				});

				holder.chatButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatLauncher.startChat(getActivity(), item.get("selectUserId"), item.get("selectUserAvatar"),
								RoleNames.getRoleNameByCode(item.get("selectUserRole")) + "" + item.get("selectUserName"));
					}
				});
			} else if (TextUtils.equals(state, "3")) {
				holder.pendingActions.setVisibility(View.VISIBLE);
				holder.selectedUserLayout.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.GONE);
			}

			// Bound for every state; it opens the home page of whoever is stored as the selected
			// user on this row.
			holder.selectedUserAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startUserHome(getActivity(), item.get("selectUserAccessToken"), item.get("selectUserRole"));
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the row views found once in getView and cached in the row's tag.
	 */
	class ViewHolder {
		TextView cancelView;
		TextView scheduleText;
		TextView roleText;

		TextView priceText;
		TextView locationText;

		View commentLayout;
		TextView commentText;

		View pendingActions;// 待处理区域
		TextView personCountText;
		TextView statusView;

		View selectedUserLayout;
		VipImageView selectedUserAvatar;
		TextView selectedUserNameText;
		TextView callButton;
		TextView chatButton;
	}
}
