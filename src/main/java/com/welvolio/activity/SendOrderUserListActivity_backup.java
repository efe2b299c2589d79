/*
 * Shows the users who signed up for one send order, whose id comes from the launching intent, as a
 * pull-to-refresh, load-more list fed by the listSendOrderUser.do request. loadData fetches pages
 * into listData, and the inner adapter renders each row from that shared list of string maps. Each
 * row offers actions to open its media detail, open the user's profile, call, chat, or pick this
 * user. Picking posts selectSendOrderUser.do, marks the row's map with select "1", and sets a
 * result intent carrying the chosen user's fields.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.RefreshAndLoadMoreListView;
import com.welvolio.view.RefreshAndLoadMoreListView.OnRefreshListener;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendOrderUserListActivity_backup extends BaseActivity implements OnClickListener {
	private RefreshAndLoadMoreListView listView;

	/**
	 * Also cleared in onAfter after every request, so the next call counts as load-more unless
	 * onRefresh sets it again.
	 */
	private boolean isRefresh = true;// 是否下拉刷新，反之为上拉加载更多
	/**
	 * Blocks overlapping load-more requests: set in onLoadMore and cleared in onAfter whether the
	 * request succeeds or fails.
	 */
	private boolean isLoad = false;
	/**
	 * Last page actually appended. Load-more asks for pageNo + 1 and only advances when rows come
	 * back. Example: after a refresh pageNo is 1, so load-more asks for 2; if 10 rows return it
	 * becomes 2, but if 0 return it stays 1 and the next attempt asks for 2 again.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	
	private View lEmpty;

	/**
	 * One flat string map per user row, shared by the adapter and every click handler; the select
	 * handler writes the "select" key into these maps.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private SendOrderAdapter sendOrderAdapter;
	
	private String sendOrderId;
	/**
	 * Read from the intent (default -1) and handed back unchanged in the result intent after a
	 * selection.
	 */
	private int clickPostion = -1;

	@Override
	public void loadData() {
		// pageNo, pageSize and sendOrderId are sent as request parameters; a refresh first resets
		// pageNo to 1.
		HttpParams params = new HttpParams();
		if (isRefresh) {
			pageNo = 1;
			params.put("pageNo", pageNo, true);
		}
		else {
			params.put("pageNo", pageNo + 1, true);
		}
		params.put("pageSize", pageSize, true);
		params.put("sendOrderId", sendOrderId, true);

		OkGo.<String> post(MyApplication.serverUrl + "listSendOrderUser.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				isLoad = false;
				isRefresh = false;
				if (listView != null) {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showError(msg);
			}

			@Override
			public void onSuccess(int returnCode, String msg, JSONObject object, String response) throws Exception {
				// Only returnCode 1 touches the list; any other code shows the server message and
				// leaves the rows as they were.
				if (returnCode == 1) {
					JSONArray sendOrderUsers = object.getJSONArray("sendOrderUsers");
					// A refresh replaces the rows, while load-more appends after the existing
					// ones.
					if (isRefresh)
						listData.clear();
					else {
						if (sendOrderUsers.length() > 0)
							pageNo++;
					}
					for (int i = 0; i < sendOrderUsers.length(); i++) {
						Map<String, String> userInfoMap = JsonUtils.jsonToMap(sendOrderUsers.getJSONObject(i));
						listData.add(userInfoMap);
					}

					// Notified once after all new rows are appended, so the list redraws in one
					// pass.
					sendOrderAdapter.notifyDataSetChanged();
					if (listData.isEmpty()) {
						lEmpty.setVisibility(View.VISIBLE);
						ToastUtil.showEmpty("");
					}
					else {
						lEmpty.setVisibility(View.GONE);
					}
				}
				else
					ToastUtil.showError(msg);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_order_user_list);
		setTitleMessage("");
		setBackButton();
		sendOrderId = getIntent().getStringExtra("sendOrderId");
		clickPostion = getIntent().getIntExtra("clickPostion", -1);
		listView = (RefreshAndLoadMoreListView) findViewById(R.id.refreshAndLoadMoreListView);
		sendOrderAdapter = new SendOrderAdapter();
		listView.setAdapter(sendOrderAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				// Positions above 0 are shifted down by one, so position 1 reads index 0; position
				// 0 also reads index 0.
				if (postion > 0) {
					postion -= 1;
				}
				Map<String, String> dynamicInfoMap = listData.get(postion);
				Map<String, Object> valueMap = new HashMap<String, Object>();
			}
		});
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onLoadMore() {
				// With exactly 3 rows loaded, load-more only stops the indicators and sends no
				// request.
				if (listData.size() == 3) {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}
				else {
					if (!isLoad) {
						isLoad = true;
						isRefresh = false;
						loadData();
					}
				}
			}

			@Override
			public void onRefresh() {
				// Unlike load-more, refresh is not guarded by isLoad and always fires a request.
				isRefresh = true;
				loadData();
			}
		});

		listView.showRefreshView();

		loadData();
	}

	/**
	 * Caches the views of one inflated row so a recycled row skips the findViewById lookups.
	 */
	class SendOrderViewHolder {
		View lUser;// 用户信息
		VipImageView ivAvatar;// 用户头像
		TextView tvName;// 用户名称
		TextView tvAddress;// 用户所在省市地址
		TextView tvSubmitTime;// 报名时间
		View lVideo;
		ImageView ivVideo;
		TextView tvPrice;
		ImageView ivVideoPlay;
		ImageView ivTeleTextPlay;
		TextView tvCall;
		TextView tvChat;
		TextView tvSelect;
	}

	class SendOrderAdapter extends BaseAdapter {// 继承listiview的适配器
		public int getCount() {
			return listData.size();// 返回总共需要显示的条数
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Inflates or reuses a row, fills it from listData at this position, and rebinds all click
		 * listeners to this row's map, because recycled views still hold listeners from earlier
		 * rows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SendOrderViewHolder viewHolder;
			if (convertView == null) {// 如果是第1次显示，缓存池没有，需要初始化布局
				viewHolder = new SendOrderViewHolder();
				convertView = LayoutInflater.from(getApplicationContext().getApplicationContext()).inflate(R.layout.item_send_order_user, null);
				viewHolder.lUser = convertView.findViewById(R.id.lUser);
				viewHolder.ivAvatar = (VipImageView) convertView.findViewById(R.id.ivAvatar);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				viewHolder.tvSubmitTime = (TextView) convertView.findViewById(R.id.tvSubmitTime);
				viewHolder.lVideo = convertView.findViewById(R.id.lVideo);
				viewHolder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder.ivVideoPlay = (ImageView) convertView.findViewById(R.id.ivVideoPlay);
				viewHolder.ivTeleTextPlay = (ImageView) convertView.findViewById(R.id.ivTeleTextPlay);
				viewHolder.tvCall = (TextView) convertView.findViewById(R.id.tvCall);
				viewHolder.tvChat = (TextView) convertView.findViewById(R.id.tvChat);
				viewHolder.tvSelect = (TextView) convertView.findViewById(R.id.tvSelect);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (SendOrderViewHolder) convertView.getTag();
			}
			final Map<String, String> item = listData.get(position);

			viewHolder.ivAvatar.setImage(item.get("userAvatar"), 38);

			// String concatenation turns a missing key into the text "null" here and in the lines
			// below.
			viewHolder.tvName.setText(RoleNames.getRoleName(item.get("userRole")) + " " + item.get("userName"));

			viewHolder.tvAddress.setText(item.get("userProvince") + " " + item.get("userCity"));

			viewHolder.tvSubmitTime.setText(item.get("submitTime") + "");

			viewHolder.tvPrice.setText(item.get("price"));

			// dynamicInfo is a JSON string whose "type" picks the preview. For any other type the
			// image and play icons keep whatever a recycled row last showed. A parse failure is
			// caught and printed, and the row still gets its other fields and listeners.
			try {
				JSONObject dynamicInfoJson = new JSONObject(item.get("dynamicInfo"));
				String type = dynamicInfoJson.getString("type");
				if (TextUtils.equals(type, "2")) {
					// 视频
					ImageLoader2.loadImage(dynamicInfoJson.getString("images"), viewHolder.ivVideo);
					viewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
					viewHolder.ivTeleTextPlay.setVisibility(View.GONE);
				}
				else if (TextUtils.equals(type, "3")) {
					// 图文
					ImageLoader2.loadImage(dynamicInfoJson.getString("images"), viewHolder.ivVideo);
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
					viewHolder.ivTeleTextPlay.setVisibility(View.VISIBLE);
				}
				else if (TextUtils.equals(type, "1")) {
					// 多张图片时取第一张
					ImageLoader2.loadImage(dynamicInfoJson.getString("images").split(",")[0], viewHolder.ivVideo);
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
					viewHolder.ivTeleTextPlay.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			viewHolder.lVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Copies every dynamicInfo field into the extras, adds isAutoPlay, and
						// opens the detail screen with request code 0x64.
						Map<String, Object> valueMap = new HashMap<String, Object>();
						Map<String, String> contentItem = JsonUtils.jsonToMap(new JSONObject(item.get("dynamicInfo")));
						Iterator<String> iter = contentItem.keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							valueMap.put(key, contentItem.get(key));
						}
						valueMap.put("isAutoPlay", true);
						startIntentForResult(HunYuCycleDynamicDetailActivity.class, valueMap, 0x64);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			viewHolder.lUser.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator.openUserProfile(SendOrderUserListActivity_backup.this, item.get("userAccessToken"), item.get("userRole"));
				}
			});

			viewHolder.tvCall.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.callPhone(SendOrderUserListActivity_backup.this, item.get("userPhone"));
				}
			});

			viewHolder.tvChat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatLauncher.startChat(SendOrderUserListActivity_backup.this, item.get("userId"), item.get("userAvatar"), RoleNames.getRoleName(item.get("userRole")) + "" + item.get("userName"));
				}
			});
			// A select value of "1" means this user is already chosen: the listener is cleared so
			// a recycled row cannot fire an old handler, and the text is grayed. Other values get
			// the red style and a confirm dialog.
			if (TextUtils.equals(item.get("select"), "1")) {
				viewHolder.tvSelect.setOnClickListener(null);
				viewHolder.tvSelect.setText("");
				viewHolder.tvSelect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_theme_gray));
			}
			else {
				viewHolder.tvSelect.setText("");
				viewHolder.tvSelect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.app_theme2_red));
				viewHolder.tvSelect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						new AlertDialog(SendOrderUserListActivity_backup.this).builder().setTitle("").setMsg("" + viewHolder.tvName.getText().toString() + "")
								.setPositiveButton("", new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Confirming posts the order id together with this row's
										// sendOrderUserId.
										HttpParams params = new HttpParams();
										params.put("sendOrderId", sendOrderId, true);
										params.put("sendOrderUserId", item.get("sendOrderUserId"), true);

										OkGo.<String> post(MyApplication.serverUrl + "selectSendOrderUser.do").tag(SendOrderUserListActivity_backup.this).params(params)
												.execute(new ProgressJsonCallback(SendOrderUserListActivity_backup.this, "") {
													@Override
													public void onSuccess(int returnCode, String msg, JSONObject object, String response) throws Exception {
														// Any code other than 1 shows the message and leaves
														// the row unselected with no result set.
														if (returnCode != 1) {
															ToastUtil.showError(msg);
															return;
														}
														// Marks the shared map locally, so the redraw shows
														// the row as chosen without reloading from the
														// server.
														item.put("select", "1");
														sendOrderAdapter.notifyDataSetChanged();
														// The result carries the order id, the
														// passed-through position and the chosen user's id,
														// token, avatar, role, name and phone. setResult
														// does not close the screen, which stays open behind
														// the dialog.
														Intent intent = new Intent();
														intent.putExtra("sendOrderId", sendOrderId);
														intent.putExtra("clickPostion", clickPostion);
														intent.putExtra("selectUserId", item.get("userId"));
														intent.putExtra("selectUserAccessToken", item.get("userAccessToken"));
														intent.putExtra("selectUserAvatar", item.get("userAvatar"));
														intent.putExtra("selectUserRole", item.get("userRole"));
														intent.putExtra("selectUserName", item.get("userName"));
														intent.putExtra("selectUserPhone", item.get("userPhone"));
														setResult(RESULT_OK, intent);

														showAlertDialog("");
													}
												});
									}
								}).setNegativeButton("", new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
				});
			}

			return convertView; // 返回该行的视图
		}
	}
}
