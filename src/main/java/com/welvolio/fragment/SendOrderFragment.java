/*
 * Shows a paged list of send orders that can be filtered by province and role, with
 * pull-to-refresh, load-more, and per-row actions that depend on the order's state and on whether
 * the current user posted it. onCreate fills the fixed province and role option lists.
 * onCreateView wires the views, restores the saved filters, and starts the first load. loadData
 * posts the filters and page number to the list endpoint and merges the returned rows into
 * sendOrders, which SendOrderAdapter renders. The owner of an order opens
 * SendOrderUserListActivity with request code 111, and onActivityResult marks that row as having a
 * selected user. Other users submit a price through PriceDialog, which uses the row recorded in
 * selectedIndex.
 */
package com.welvolio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.activity.SendOrderUserListActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.ActionSheetDialog.OnSheetItemClickListener;
import com.welvolio.view.ActionSheetDialog.SheetItemColor;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendOrderFragment extends BaseFragment implements OnClickListener {

	/**
	 * Serves both as the pull-to-refresh container and as the source of load-more callbacks.
	 * loadData's callback stops both indicators.
	 */
	private SwipeRefreshView refreshLayout;
	private View provinceButton;
	private View roleButton;
	private TextView provinceText;
	private TextView roleText;
	private ListView orderList;
	private View emptyView;
	PopupWindow provincePopup;
	PopupWindow rolePopup;
	ListView provinceList;
	ListView roleList;
	private SendOrderAdapter orderAdapter;

	/**
	 * Cleared by the first loadData call. Because it is a field, a later onCreateView on the same
	 * fragment neither shows the spinner nor reloads, and the rows already in sendOrders are kept.
	 */
	private boolean initialLoad = true;
	/**
	 * Chooses the request mode: true asks for page 1 and replaces the list, false asks for the
	 * next page and appends. Each finished request sets it back to false.
	 */
	private boolean reloadFromStart = true;
	/**
	 * Number of the last page that was appended. Load-more asks for pageNo + 1 and advances only
	 * when that page has rows. Example: with pageNo 3, the request asks for 4; if it returns 10
	 * rows pageNo becomes 4, and if it returns 0 rows pageNo stays 3, so the next load-more asks
	 * for 4 again.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * One map per order, converted from server JSON. The adapter, the row click handlers and
	 * onActivityResult all index it by list position, so positions must stay aligned with the
	 * ListView rows.
	 */
	private List<Map<String, String>> sendOrders = new ArrayList<Map<String, String>>();

	/**
	 * Position of the row whose action button was tapped last. PriceDialog's submit uses it to
	 * find the order id and later marks that row as responded.
	 */
	private int selectedIndex = -1;
	/**
	 * Sent as the province parameter. The province popup highlights the entry whose "text" equals
	 * this string exactly.
	 */
	private String selectedProvince = "全国";
	/**
	 * Role code sent as the role parameter. onCreateView replaces codes 0 and 1 with 2, the first
	 * code offered in the role list.
	 */
	private int selectedRole = 2;

	/**
	 * Created on the first qualifying action-button tap and reused afterwards. Its own buttons
	 * refer back to this field.
	 */
	PriceDialog priceDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The list is built in onCreate rather than onCreateView, so recreating the view does not
		// append a second copy. The first entry matches the default selectedProvince.
		Map<String, String> p = new HashMap<String, String>();
		p.put("text", "全国");
		provinces.add(p);
		
		p = new HashMap<String, String>();
		p.put("text", "北京市");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "天津市");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "河北省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "山西省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "内蒙古自治区");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "辽宁省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "吉林省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "黑龙江省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "上海市");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "江苏省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "浙江省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "安徽省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "福建省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "江西省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "山东省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "河南省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "湖北省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "湖南省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "广东省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "广西壮族自治区");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "海南省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "重庆市");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "四川省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "贵州省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "云南省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "西藏自治区");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "陕西省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "甘肃省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "青海省");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "宁夏回族自治区");
		provinces.add(p);
		p = new HashMap<String, String>();
		p.put("text", "新疆维吾尔自治区");
		provinces.add(p);
		
		// Role options for codes 2 through 28 inclusive, 27 entries in all. Each keeps its code as
		// a string under "role" so the popup can parse it back to an int.
		for (int i = 2; i <= 28; i++) {
			Map<String, String> r = new HashMap<String, String>();
			r.put("text", RoleNames.getRoleNameByCode(String.valueOf(i)));
			r.put("role", String.valueOf(i));
			roles.add(r);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View ret = inflater.inflate(R.layout.fragment_send_order, null);
		
		emptyView = ret.findViewById(R.id.empty);
		provinceButton = ret.findViewById(R.id.province_dropdown_btn);
		roleButton = ret.findViewById(R.id.role_dropdown_btn);		
		provinceButton.setOnClickListener(this);
		roleButton.setOnClickListener(this);

		provinceText = (TextView) ret.findViewById(R.id.province_text);
		roleText = (TextView) ret.findViewById(R.id.role_text);
		
		refreshLayout = (SwipeRefreshView) ret.findViewById(R.id.swipe_container);
		orderList = (ListView) ret.findViewById(R.id.list);
		orderAdapter = new SendOrderAdapter();
		orderList.setAdapter(orderAdapter);
		// A row tap only does something for the order's owner, meaning the stored access token
		// equals the order's sendOrderUserAccessToken. The tapped position travels as clickPostion
		// so onActivityResult can update that row.
		orderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<String, String> m = sendOrders.get(arg2);
				Map<String, Object> params = new HashMap<String, Object>();
				if (TextUtils.equals(AppPreferenceStore.getAccessToken(),
						m.get("sendOrderUserAccessToken"))) {
					
					params.put("sendOrderId", m.get("sendOrderId"));
					params.put("clickPostion", arg2);
					
					openActivityForResult(SendOrderUserListActivity.class, params, 111);
				}
			}
		});
		// 管理员长按删除
		if (MyApplication.isAdmin()) {
			// Each sheet item posts the same sendOrderId to a different endpoint. Success only
			// shows the server message; the local list is left unchanged until the next reload.
			orderList.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {

					final Map<String, String> m = sendOrders.get(arg2);

					ActionSheetDialog asd = new ActionSheetDialog(getActivity())
					.builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("删除发单并扣除积分", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {

							HttpParams params = new HttpParams();
							params.put("sendOrderId", m.get("sendOrderId"));

							OkGo.<JSONObject>post(MyApplication.baseUrl + "handleSendOrder.do")
							.tag(getActivity())
							.params(params)
							.execute(new ProgressJsonCallback(getActivity(), "提交数据") {
								
								@Override
								public void onSuccess(int result, String message, JSONObject jo, String tag)
										throws Exception {
									
									ToastUtil.showMessage(message);
								}

							});
						}

					}).addSheetItem("直接删除", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {

							HttpParams params = new HttpParams();
							params.put("sendOrderId", m.get("sendOrderId"));

							OkGo.<JSONObject>post(MyApplication.baseUrl + "handleSendOrderDelete.do")
							.tag(getActivity())
							.params(params)
							.execute(new ProgressJsonCallback(getActivity(), "提交数据") {
								
								@Override
								public void onSuccess(int result, String message, JSONObject jo, String tag)
										throws Exception {
									
									ToastUtil.showMessage(message);
								}

							});
						}

					});

					asd.show();

					// Returns false, so the long press is reported as not consumed.
					return false;
				}
			});
		}

		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_blue_bright, R.color.black,
				android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark,
				android.R.color.holo_purple);
		// Passes the page size to the custom refresh view.
		refreshLayout.setItemCount(pageSize);
		refreshLayout.measure(0, 0);
		if (initialLoad) {
			refreshLayout.setRefreshing(true);
		}
		// A pull-to-refresh reloads from page 1, while the load-more listener below appends the
		// next page.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				reloadFromStart = true;
				loadData();
			}
		});
		refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				reloadFromStart = false;
				loadData();
			}
		});
		
		// The province filter comes from the saved preference first. Failing that, it uses the
		// user's own province from the cached user-info JSON, but only when result is 1 and
		// data.info.province exists. Any missing key or parse error is caught, and the default set
		// just below stays.
		String prov = AppPreferenceStore.getSendOrderProvince();
		if (!TextUtils.isEmpty(prov)) {
			selectedProvince = prov;
			provinceText.setText(selectedProvince);
		} else {
			selectedProvince = "全国";
			provinceText.setText(selectedProvince);
			try {
				String userInfo = AppPreferenceStore.getUserInfo();
				if (!TextUtils.isEmpty(userInfo)) {
					JSONObject jo = new JSONObject(userInfo);
					int result = jo.getInt("result");
					String message = jo.getString("message");
					if (result == 1) {
						JSONObject data = jo.getJSONObject("data");
						JSONObject my = data.getJSONObject("info");
						selectedProvince = my.getString("province");
						provinceText.setText(selectedProvince);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The role filter comes from the saved preference, or else from the user's own role. Codes
		// 0 and 1 are then mapped to 2, so the label and request always use a code from the role
		// list's range start.
		String role = AppPreferenceStore.getSendOrderRole();
		if (!TextUtils.isEmpty(role)) {
			selectedRole = Integer.parseInt(role);
		} else {
			selectedRole = AppPreferenceStore.getRole();
		}
		if (selectedRole == 1 || selectedRole == 0) {
			selectedRole = 2;
		}
		roleText.setText(RoleNames.getRoleNameByCode(String.valueOf(selectedRole)));

		// Only the first view creation loads automatically. Later loads come from refresh,
		// load-more or a filter change.
		if (initialLoad) {
			loadData();
		}

		return ret;
	}
	
	/**
	 * Sends one list request built from the current filters and paging state. The request is
	 * tagged with this fragment. reloadFromStart decides whether the rows replace or extend
	 * sendOrders.
	 */
	private void loadData() {
		initialLoad = false;
		
		HttpParams params = new HttpParams();
		// Example: a refresh resets pageNo to 1 and asks for page 1; a load-more with pageNo 2
		// asks for page 3 and leaves pageNo unchanged until rows arrive.
		if (reloadFromStart) {
			pageNo = 1;
			params.put("pageNo", pageNo);
		} else {
			params.put("pageNo", pageNo + 1);
		}
		params.put("pageSize", pageSize);
		params.put("province", selectedProvince);
		params.put("role", selectedRole);
		
		OkGo.<JSONObject>post(MyApplication.baseUrl + "listHunyuCycleSendOrder.do")
		.tag(this)
		.params(params)
		.execute(new JsonCallback() {
			
			@Override
			public void onAfter(String tag, Exception e) {
				// After the request, the load mode goes back to append and both the load-more and
				// pull-to-refresh indicators are stopped.
				super.onAfter(tag, e);

				reloadFromStart = false;
				refreshLayout.setLoading(false);
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
			
			@Override
			public void onError(String tag) {
				super.onError(tag);
				
				ToastUtil.showMessage(tag);
			}
			
			@Override
			public void onSuccess(int result, String message, JSONObject jo, String tag) throws Exception {
				
				// Only result 1 touches the list. Any other result just shows the server message
				// and leaves sendOrders as it was.
				if (result == 1) {
					
					JSONArray sos = jo.getJSONArray("sendOrders");
					
					// A fresh load clears the old rows before appending and keeps pageNo at 1. A
					// load-more advances pageNo only for a non-empty page.
					if (reloadFromStart) {
						sendOrders.clear();
					} else {
						if (sos.length() > 0) {
							++pageNo;
						}
					}
					
					for (int i = 0; i < sos.length(); i++) {
						Map<String, String> so = JsonUtils.jsonToMap(sos.getJSONObject(i));
						sendOrders.add(so);
					}
					
					orderAdapter.notifyDataSetChanged();
					
					// The empty view shows only when no rows remain at all. An empty page added to
					// a non-empty list instead shows the all-loaded tip.
					if (sendOrders.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						if (sos.length() == 0) {
							ToastUtil.showTip("数据已加载完");
						}
					}

				} else {
					ToastUtil.showMessage(message);
				}
			}
		});
	}
	
	/**
	 * Requests both an animated scroll and a direct selection of row 0, so a filter change shows
	 * the reloaded list from its top.
	 */
	private void scrollListToTop() {
		orderList.smoothScrollToPositionFromTop(0, 0, 1000);
		orderList.setSelection(0);
	}

	/**
	 * Province options, filled in onCreate. Each map holds only a "text" key, which is also the
	 * value sent to the server.
	 */
	private List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
	@SuppressLint("InflateParams")
	private void toggleProvincePopup() {

		// The popup is built on first use. It takes the button's width at that moment and keeps it
		// for later opens.
		if (provincePopup == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View tview = layoutInflater.inflate(R.layout.dropdown_list, null);
			provincePopup = new PopupWindow(tview, provinceButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);

			provincePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_popup_bg));
			provincePopup.setFocusable(true);
			provincePopup.setOutsideTouchable(true);
			// The popup is made focusable just above, so outside touches fall through (false) to
			// PopupWindow's own outside-touch handling. They would be swallowed only if it were
			// not focusable.
			provincePopup.setTouchInterceptor(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						if (provincePopup.isFocusable()) {

						} else {
							return true;
						}
					}
					return false;
				}
			});
			
			provinceList = (ListView) tview.findViewById(R.id.list);
			MapListAdapter ta = new MapListAdapter(getActivity(), provinces, new MapListAdapter.ItemBinder() {
				
				@Override
				public void handle(MapListAdapter.ViewHolder vh, Map<String, String> item, int position) {
					vh.textViews.get(0).setText(item.get("text"));
					
					// Highlights by exact text match. A province restored from user info that is
					// not in this list leaves every entry grey.
					boolean selected = TextUtils.equals(selectedProvince, provinces.get(position).get("text"));
					vh.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getContext(),
							selected ? R.color.colorPrimary : R.color.dark_grey_text));
				}
			}, R.layout.tait_list_item);
			provinceList.setDivider(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.divider));
			provinceList.setAdapter(ta);
			provinceList.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					
					// A selection closes the popup, updates the label and the field, persists the
					// choice, and reloads from page 1 with the spinner shown.
					provincePopup.dismiss();
					
					provinceText.setText(provinces.get(arg2).get("text"));
					selectedProvince = provinces.get(arg2).get("text");
					
					AppPreferenceStore.setSendOrderProvince(selectedProvince);
					
					reloadFromStart = true;
					
					scrollListToTop();
					refreshLayout.setRefreshing(true);
					loadData();
				}
			});
		}

		// The same button both opens and closes the popup.
		if (!provincePopup.isShowing()) {
			provincePopup.showAsDropDown(provinceButton);
		} else {
			provincePopup.dismiss();
		}
	}
	
	/**
	 * Role options, filled in onCreate with "text" and "role" keys.
	 */
	private List<Map<String, String>> roles = new ArrayList<Map<String, String>>();
	@SuppressLint("InflateParams")
	private void toggleRolePopup() {

		if (rolePopup == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View tview = layoutInflater.inflate(R.layout.dropdown_list, null);
			rolePopup = new PopupWindow(tview, roleButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);

			rolePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_popup_bg));
			rolePopup.setFocusable(true);
			rolePopup.setOutsideTouchable(true);
			rolePopup.setTouchInterceptor(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						if (rolePopup.isFocusable()) {

						} else {
							return true;
						}
					}
					return false;
				}
			});
			
			roleList = (ListView) tview.findViewById(R.id.list);
			MapListAdapter ta = new MapListAdapter(getActivity(), roles, new MapListAdapter.ItemBinder() {
				
				@Override
				public void handle(MapListAdapter.ViewHolder vh, Map<String, String> item, int position) {
					vh.textViews.get(0).setText(item.get("text"));
					
					// Compares codes as ints, so the highlighted entry follows selectedRole even
					// when it came from preferences.
					boolean selected = selectedRole == Integer.parseInt(roles.get(position).get("role"));
					vh.textViews.get(0).setTextColor(ContextCompat.getColor(MyApplication.getContext(),
							selected ? R.color.colorPrimary : R.color.dark_grey_text));
				}
			}, R.layout.tait_list_item);
			roleList.setDivider(ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.divider));
			roleList.setAdapter(ta);
			roleList.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					rolePopup.dismiss();
					
					roleText.setText(roles.get(arg2).get("text"));
					// Stores the parsed code, and saves it back as a string because onCreateView
					// parses the saved preference with Integer.parseInt.
					selectedRole = Integer.parseInt(roles.get(arg2).get("role"));
					
					AppPreferenceStore.setSendOrderRole(String.valueOf(selectedRole));
					
					reloadFromStart = true;
					
					scrollListToTop();
					refreshLayout.setRefreshing(true);
					loadData();
				}
			});
		}

		if (!rolePopup.isShowing()) {
			rolePopup.showAsDropDown(roleButton);
		} else {
			rolePopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id between the two filter buttons.
		if (v.getId() == R.id.province_dropdown_btn) {
			toggleProvincePopup();
		} else if (v.getId() == R.id.role_dropdown_btn) {
			toggleRolePopup();
		}
	}
	
	/**
	 * Renders sendOrders directly. Any change to that list must be followed by
	 * notifyDataSetChanged, as loadData, PriceDialog and onActivityResult do.
	 */
	class SendOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return sendOrders.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return sendOrders.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored as the view's tag, so every field shown
			// below is reassigned on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_item_send_order, null);

				holder.avatar = (VipImageView) convertView.findViewById(R.id.avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
				holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
				holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				holder.roleText = (TextView) convertView.findViewById(R.id.role_text);
				holder.priceText = (TextView) convertView.findViewById(R.id.price_text);
				holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
				holder.commentLayout = convertView.findViewById(R.id.comment_layout);
				holder.commentText = (TextView) convertView.findViewById(R.id.comment_text);
				holder.acceptedLayout = convertView.findViewById(R.id.accepted_layout);
				holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
				holder.actionButton = (TextView) convertView.findViewById(R.id.action_button);
				holder.selectedLayout = convertView.findViewById(R.id.selected_layout);
				holder.selectedAvatar = (VipImageView) convertView.findViewById(R.id.selected_avatar);
				holder.selectedNameText = (TextView) convertView.findViewById(R.id.selected_name_text);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> m = sendOrders.get(position);

			holder.avatar.setImage(m.get("sendOrderUserAvatar"), 32);
			holder.nameText.setText(RoleNames.getRoleNameByCode(m.get("sendOrderUserRole")) + " " + m.get("sendOrderUserName"));
			holder.timeText.setText(m.get("submitTime"));
			// A scheduleDate in yyyy-MM-dd form is reformatted to the year/month/day pattern with
			// unit characters. If parsing fails, the raw string is shown.
			String d = m.get("scheduleDate");
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				d = sdf.format(new SimpleDateFormat("yyyy-MM-dd").parse(m.get("scheduleDate")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.dateText.setText(d + " " + Schedule.getTimeStr(Integer.parseInt(m.get("time"))));
			holder.roleText.setText(RoleNames.getRoleNameByCode(m.get("role")));
			holder.priceText.setText(m.get("price"));
			holder.addressText.setText(m.get("province") + " " + m.get("city") + " " + m.get("county") + " " + m.get("address"));

			if (!TextUtils.isEmpty(m.get("comment"))) {
				holder.commentText.setText(m.get("comment"));
				holder.commentLayout.setVisibility(View.VISIBLE);
			} else {
				holder.commentLayout.setVisibility(View.GONE);
			}
			
			// State "1" shows the responder count and an action button, "2" shows the selected
			// user and a status icon, and "3" shows the cancelled label with the button hidden.
			final String state = m.get("state");
			
			if (TextUtils.equals(state, "1")) {
				holder.acceptedLayout.setVisibility(View.VISIBLE);
				holder.selectedLayout.setVisibility(View.GONE);

				holder.statusText.setText("已有" + m.get("personCount") + "人抢单");

				holder.actionButton.setVisibility(View.VISIBLE);
				// qiangdan "1" marks that the current user has already responded; PriceDialog sets
				// it after a successful submit. Otherwise the owner gets the view label and
				// everyone else gets the respond label.
				if (TextUtils.equals("1", m.get("qiangdan"))) {
					holder.actionButton.setText("已抢单");
					holder.actionButton.setBackgroundResource(R.drawable.second_action_button_bg);
				} else {
					if (TextUtils.equals(AppPreferenceStore.getAccessToken(),
							m.get("sendOrderUserAccessToken"))) {
						holder.actionButton.setText("查看");
					} else {
						holder.actionButton.setText("抢单");
						holder.actionButton.setBackgroundResource(R.drawable.action_button_bg);
					}
				}

				holder.statusIcon.setVisibility(View.GONE);
			} else if (TextUtils.equals(state, "2")) {
				holder.acceptedLayout.setVisibility(View.GONE);
				holder.selectedLayout.setVisibility(View.VISIBLE);

				holder.selectedAvatar.setImage(m.get("selectUserAvatar"), 32);
				holder.selectedNameText.setText(RoleNames.getRoleNameByCode(m.get("selectUserRole")) + " "
						+ m.get("selectUserName") + " 抢单成功");

				holder.statusIcon.setVisibility(View.VISIBLE);
				// The icon differs depending on whether the current user is the one selected.
				if (TextUtils.equals(AppPreferenceStore.getAccessToken(),
						m.get("selectUserAccessToken"))) {
					holder.statusIcon.setImageResource(R.drawable.qiangdan_2);
				} else {
					holder.statusIcon.setImageResource(R.drawable.qiangdan_3);
				}
			} else if (TextUtils.equals(state, "3")) {
				holder.acceptedLayout.setVisibility(View.VISIBLE);
				holder.selectedLayout.setVisibility(View.GONE);

				holder.statusText.setText("订单已取消");

				holder.actionButton.setVisibility(View.GONE);

				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setImageResource(R.drawable.qiangdan_1);
			}

			// Records the position for PriceDialog before branching. The owner opens the responder
			// list with request code 111. Anyone else gets the price dialog only when the order is
			// in state "1" and qiangdan is "0".
			holder.actionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					if (TextUtils.equals(AppPreferenceStore.getAccessToken(),
							m.get("sendOrderUserAccessToken"))) {
						
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("sendOrderId", m.get("sendOrderId"));
						params.put("clickPostion", selectedIndex);
						
						openActivityForResult(SendOrderUserListActivity.class, params, 111);
					} else {
						if (TextUtils.equals("1", m.get("state"))) {
							if (TextUtils.equals("0", m.get("qiangdan"))) {
								if (priceDialog == null) {
									priceDialog = new PriceDialog(getActivity());
								}
								if (!priceDialog.isShowing()) {
									priceDialog.show();
								}
							}
						}
					}
				}
			});

			// The poster's avatar and name open the poster's home page. The two listeners further
			// down do the same for the selected user.
			holder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ActivityNavigator.startUserHome(getActivity(),
							m.get("sendOrderUserAccessToken"),
							m.get("sendOrderUserRole"));
				}
			});
			holder.nameText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ActivityNavigator.startUserHome(getActivity(),
							m.get("sendOrderUserAccessToken"),
							m.get("sendOrderUserRole"));
				}
			});
			holder.selectedAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ActivityNavigator.startUserHome(getActivity(),
							m.get("selectUserAccessToken"),
							m.get("selectUserRole"));
				}
			});
			holder.selectedNameText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ActivityNavigator.startUserHome(getActivity(),
							m.get("selectUserAccessToken"),
							m.get("selectUserRole"));
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so getView looks each one up only when a row view is first
	 * inflated.
	 */
	class ViewHolder {

		VipImageView avatar;
		TextView nameText;
		TextView timeText;
		TextView dateText;
		TextView roleText;
		TextView priceText;
		TextView addressText;
		View commentLayout;
		TextView commentText;
		View acceptedLayout;
		TextView statusText;
		TextView actionButton;
		View selectedLayout;
		VipImageView selectedAvatar;
		TextView selectedNameText;
		ImageView statusIcon;
	}
	
	/**
	 * Collects a price for the order at selectedIndex and posts it with that order's id. The input
	 * is pre-filled with the last price that was accepted.
	 */
	class PriceDialog extends BaseDialog {

		public PriceDialog(Context context) {
			super(context, R.style.AppTheme_BaseDialog);
		}
		
		@SuppressLint("InflateParams")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			LayoutInflater inflater = LayoutInflater.from(SendOrderFragment.this.getActivity());
			View v = inflater.inflate(R.layout.dialog_send_order_price, null, false);
			// 得到加载view
			// 加载布局
			setContentView(v);
			
			final EditText e = (EditText) v.findViewById(R.id.price);
			// Pre-filled with the price saved after the last successful submit.
			e.setText(AppPreferenceStore.getSendOrderPrice());
			
			Button b = (Button) v.findViewById(R.id.cancel_btn);
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 关闭对话框
					if (priceDialog.isShowing()) {
						priceDialog.dismiss();
					}
				}
			});
			
			b = (Button) v.findViewById(R.id.submit_btn);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					final String price = e.getText().toString().trim();
					// Blank or whitespace-only input is rejected here, before any request is sent.
					if (TextUtils.isEmpty(price)) {
						ToastUtil.showMessage("请输入合作价格");
						return;
					}
					
					HttpParams params = new HttpParams();
					params.put("sendOrderId", sendOrders.get(selectedIndex).get("sendOrderId"));
					params.put("price", price);
					
					OkGo.<JSONObject>post(MyApplication.baseUrl + "addSendOrderUser.do")
					.tag(SendOrderFragment.this)
					.params(params)
					.execute(new ProgressJsonCallback(SendOrderFragment.this.getActivity(), "提交抢单") {
						
						@Override
						public void onSuccess(int result, String message, JSONObject jo, String tag)
								throws Exception {
							
							// On success the dialog closes and the row is marked as responded, so
							// the adapter shows the already-responded label without a reload. The
							// price is also saved for next time. The server message is shown as an
							// alert on both success and failure.
							if (result == 1) {
								
								// 关闭对话框
								if (priceDialog.isShowing()) {
									priceDialog.dismiss();
								}

								sendOrders.get(selectedIndex).put("qiangdan", "1");
								orderAdapter.notifyDataSetChanged();
								
								AppPreferenceStore.setSendOrderPrice(price);
							}
							
							SendOrderFragment.this.showAlert(message);
						}
						
					});
				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK
				&& requestCode == 111) {

			int clickPostion = data.getIntExtra("clickPostion", -1);
			if (clickPostion != -1 && clickPostion < sendOrders.size()) {
				sendOrders.get(clickPostion).put("state", "2");
				
				sendOrders.get(clickPostion).put("selectUserAccessToken",
						data.getStringExtra("selectUserAccessToken"));
				sendOrders.get(clickPostion).put("selectUserAvatar",
						data.getStringExtra("selectUserAvatar"));
				sendOrders.get(clickPostion).put("selectUserRole",
						data.getStringExtra("selectUserRole"));
				sendOrders.get(clickPostion).put("selectUserName",
						data.getStringExtra("selectUserName"));
				
				orderAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
