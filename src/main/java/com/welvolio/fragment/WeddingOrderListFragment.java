/*
 * Shows a pageable, pull-to-refresh list of wedding orders filtered by a province label and a role
 * code, both picked from lazily built drop-down popups and remembered in AppPreferenceStore.
 * onCreate fills the fixed province and role option lists, onCreateView wires the views and
 * restores the last filters, and loadData starts the first fetch once the view exists and the base
 * class reports lazy loading. Every fetch goes through requestOrders, whose callback merges rows
 * into the shared orders list using the firstPage flag and pageNo counter that refresh, load-more,
 * popup choices and activity results set just before calling it. A broadcast from elsewhere swaps
 * the province filter for the first option label.
 */
package com.welvolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.WeddingOrderAdapter;
import com.welvolio.activity.WeddingOrderDetailActivity;
import com.welvolio.activity.WeddingOrderQiangDanSetActivity;
import com.welvolio.activity.WeddingOrderUserPriceCitySelectActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ActivityUtil;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingOrderListFragment extends BaseLazyFragment
        implements View.OnClickListener {

  private SwipeRefreshView refreshLayout;
  private ListView orderListView;
  private WeddingOrderAdapter orderAdapter;
  private View loadingView;
  private View emptyView;
  /**
   * Registered in onCreateView and unregistered in onDestroy when non-null; its only effect is
   * changing the province filter and its label.
   */
  CityReceiver cityReceiver;
  private View provinceSelector;
  private TextView provinceText;

  private View roleButton;
  private TextView roleText;

  PopupWindow provincePopup;
  ListView provinceListView;

  PopupWindow rolePopup;
  ListView roleListView;

  private View qiangDanSetEntry;
  private Button priceCityButton;

  /**
   * Set at the end of onCreateView; loadData refuses to fetch until it is true, so a lazy-load
   * signal that arrives before the views exist does nothing.
   */
  private boolean viewCreated;

  /**
   * True until the first requestOrders call; onCreateView shows the spinner only while it holds,
   * and loadData checks it so the automatic initial fetch happens once.
   */
  private boolean firstLoad = true;
  /**
   * Tells requestOrders and its callback whether to restart at page 1 and replace the list (true)
   * or fetch the next page and append (false); callers set it right before each request and
   * onAfter resets it to false.
   */
  private boolean firstPage = true;
  /**
   * Number of the last page that actually returned rows; it advances only after a non-empty
   * load-more response, not when the request is sent.
   */
  private int pageNo = 1;
  private int pageSize = 10;
  /**
   * Backing list handed to the adapter; it is cleared on a first-page success and otherwise
   * appended to. Click handlers index it by list position, so it must stay in step with what the
   * adapter shows.
   */
  private List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

  /**
   * Current province filter, sent with each request and compared by text against the popup rows to
   * highlight the chosen one.
   */
  private String province = "全国";
  /**
   * Role code filter; onCreateView replaces codes 0 and 1 with 2, matching the popup range of 2 to
   * 28.
   */
  private int role = 2;

  /**
   * Filled once in onCreate; each entry maps "text" to the label that is both shown and sent as
   * the province.
   */
  private List<Map<String, String>> provinceList = new ArrayList<Map<String, String>>();
  private List<Map<String, String>> roleList = new ArrayList<Map<String, String>>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_wedding_order_list, null);

    emptyView = view.findViewById(R.id.emptyView);

    provinceSelector = view.findViewById(R.id.provinceSelector);
    roleButton = view.findViewById(R.id.roleButton);
    provinceSelector.setOnClickListener(this);
    roleButton.setOnClickListener(this);

    provinceText = (TextView) view.findViewById(R.id.provinceText);
    roleText = (TextView) view.findViewById(R.id.roleText);

    loadingView = view.findViewById(R.id.loadingView);

    priceCityButton = (Button) view.findViewById(R.id.priceCityButton);
    priceCityButton.setOnClickListener(this);

    refreshLayout = (SwipeRefreshView) view.findViewById(R.id.refreshLayout);
    orderListView = (ListView) view.findViewById(R.id.listView);
    orderAdapter = new WeddingOrderAdapter(getActivity());
    orderListView.setAdapter(orderAdapter);
    orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
      }
    });

    qiangDanSetEntry = view.findViewById(R.id.qiangDanSetEntry);
    qiangDanSetEntry.setOnClickListener(this);
    // Suppliers lose this entry, the same condition that drops the first province option in
    // onCreate.
    if (LoginChecker.isSupplier(getActivity())) {
      qiangDanSetEntry.setVisibility(View.GONE);
    }

    // Debug builds only: long-pressing a row offers a one-tap delete that posts the row's
    // weddingOrderId and shows the server message; the list is not refetched here.
    if (MyApplication.isDebugMode()) {
      orderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          final Map<String, String> order = orders.get(position);
          new ActionSheetDialog(getActivity())
              .builder()
              .setCancelable(true)
              .setCanceledOnTouchOutside(true)
              .addSheetItem("直接删除", ActionSheetDialog.SheetItemColor.Blue,
                  new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override public void onClick(int which) {

                      HttpParams params = new HttpParams();
                      params.put("weddingOrderId", order.get("weddingOrderId"));

                      OkGo.<String>post(MyApplication.baseUrl + "deleteWeddingOrder.do")
                          .tag(WeddingOrderListFragment.this.getActivity())
                          .params(params)
                          .execute(new ProgressJsonCallback(getActivity(), "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jSONObject, String data)
                                throws Exception {
                              ToastUtil.showError(message);
                            }
                          });
                    }
                  }
              )
              .show();

          return false;
        }
      });
    }

    // The detail screen opens only for orders whose orderUserAccessToken equals the logged-in
    // user's token; taps on other users' orders do nothing.
    orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        String orderUserAccessToken = orders.get(position).get("orderUserAccessToken");
        String myAccessToken = AppPreferenceStore.getAccessToken();
        if (TextUtils.equals(orderUserAccessToken, myAccessToken)) {
          Map<String, Object> paramsMap = new HashMap<String, Object>();
          paramsMap.put("weddingOrderId", orders.get(position).get("weddingOrderId"));
          openActivityWithExtras(WeddingOrderDetailActivity.class, paramsMap);
        }
      }
    });

    // ProgressBar的背景色
    refreshLayout.setProgressBackgroundColorSchemeResource(
        android.R.color.white);
    // ProgressBar转动时的颜色
    refreshLayout.setColorSchemeResources(
        R.color.text_red,
        android.R.color.holo_blue_bright,
        R.color.black,
        android.R.color.holo_orange_dark,
        android.R.color.holo_red_dark,
        android.R.color.holo_purple);
    // 设置adapter列表项的数量
    refreshLayout.setItemCount(3);
    // Measuring first gives the layout a size, so the refreshing spinner requested just below can
    // appear before the first layout pass.
    refreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

    // Only the very first display shows the spinner at once; when the view is rebuilt after a
    // fetch has already run, firstLoad is false and the spinner stays off.
    if (firstLoad) {
      refreshLayout.setRefreshing(true);
    }

    // Pull-to-refresh reloads page 1 and replaces the list; the load-more listener below asks for
    // page pageNo + 1 and appends.
    refreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {

            // 实现刷新要做的工作
            firstPage = true;
            requestOrders();
          }
        });

    refreshLayout.setOnLoadMoreListener(
        new SwipeRefreshView.OnLoadMoreListener() {
          @Override
          public void onLoadMore() {
            // 实现加载更多
            firstPage = false;
            requestOrders();
          }
        });

    // Any broadcast carrying this action switches the province filter label; it does not refetch
    // by itself.
    cityReceiver = new CityReceiver();
    IntentFilter cityFilter = new IntentFilter();
    cityFilter.addAction("com.welvolio.fragment.WeddingOrderListFragment.ACTION_JIEDAN_CITY");
    getActivity().registerReceiver(cityReceiver, cityFilter);

    // The province falls back in three steps: the value saved by the province popup, else the
    // province in the cached user info JSON when its result is 1, else the default. For example,
    // an empty saved value plus cached info with result 1 and data.info.province set makes that
    // province the filter.
    String lastSelectedProvince = AppPreferenceStore.getSendOrderProvince();
    if (!TextUtils.isEmpty(lastSelectedProvince)) {
      province = lastSelectedProvince;
      provinceText.setText(lastSelectedProvince);
    } else {
      province = "全国";
      provinceText.setText("全国");

      // Any parse failure, such as a missing data, info or province key, is printed and leaves the
      // default in place.
      try {
        String userInfoJson = AppPreferenceStore.getUserInfo();
        if (!TextUtils.isEmpty(userInfoJson)) {
          JSONObject userJson = new JSONObject(userInfoJson);
          int result = userJson.getInt("result");
          userJson.getString("message");

          if (result == 1) {
            String userProvince = userJson.getJSONObject("data").getJSONObject("info").getString("province");
            province = userProvince;
            provinceText.setText(userProvince);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // A role saved from the popup wins over the user's own role from preferences.
    String lastSelectedRole = AppPreferenceStore.getSendOrderRole();
    if (!TextUtils.isEmpty(lastSelectedRole)) {
      role = Integer.parseInt(lastSelectedRole);
    } else {
      role = AppPreferenceStore.getRole();
    }

    // Codes 0 and 1 have no row in the role popup, which starts at 2, so they are mapped to 2
    // before the label is looked up; a stored role of 1 therefore shows and sends role 2.
    if (role == 1 || role == 0) {
      role = 2;
    }
    roleText.setText(RoleNames.getRoleNameByCode(String.valueOf(role)));

    // Must be set before loadData, whose guard checks it; the fetch then runs only if the base
    // class has already set lazyLoaded.
    viewCreated = true;
    loadData();

    return view;
  }

  /**
   * Reacts to the city broadcast by changing the filter value and its label only; the list keeps
   * its rows until the next request, which then sends the new province.
   */
  class CityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // 城市设置发生改变，province需要修改
      province = "接单城市";
      provinceText.setText(province);
    }
  }

  @Override
  public void onCreate(Bundle arg0) {
    super.onCreate(arg0);

    // Runs before onCreateView, so both option lists exist before any popup is built. The first
    // entry is added only for non-suppliers, giving 33 province rows for other users and 32 for
    // suppliers.
    Map<String, String> genericCity = new HashMap<String, String>();
    if (!LoginChecker.isSupplier(getActivity())) {
      genericCity.put("text", "接单城市");
      provinceList.add(genericCity);
    }

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "全国");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "北京市");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "天津市");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "河北省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "山西省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "内蒙古自治区");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "辽宁省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "吉林省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "黑龙江省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "上海市");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "江苏省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "浙江省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "安徽省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "福建省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "江西省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "山东省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "河南省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "湖北省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "湖南省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "广东省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "广西壮族自治区");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "海南省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "重庆市");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "四川省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "贵州省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "云南省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "西藏自治区");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "陕西省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "甘肃省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "青海省");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "宁夏回族自治区");
    provinceList.add(genericCity);

    genericCity = new HashMap<String, String>();
    genericCity.put("text", "新疆维吾尔自治区");
    provinceList.add(genericCity);

    // One row per role code from 2 to 28 inclusive, 27 rows, each carrying the display name and
    // the code as a string that the role popup parses back.
    Map<String, String> genericRole = null;
    for (int i = 2; i <= 28; i++) {
      genericRole = new HashMap<String, String>();

      genericRole.put("text", RoleNames.getRoleNameByCode(String.valueOf(i)));
      genericRole.put("role", String.valueOf(i));

      roleList.add(genericRole);
    }
  }

  @Override
  public void onClick(View view) {
    // Both screen launches below use request code 101, so onActivityResult cannot tell them apart
    // and refreshes for either.
    if (view.getId() == R.id.provinceSelector) {
      toggleProvincePopup();

    } else if (view.getId() == R.id.roleButton) {
      toggleRolePopup();

    } else if (view.getId() == R.id.priceCityButton) {
      ActivityNavigator.startActivityForResult(getActivity(), WeddingOrderUserPriceCitySelectActivity.class, 101);

    } else if (view.getId() == R.id.qiangDanSetEntry) {
      // The settings screen opens only when LoginChecker.checkLogin returns true.
      if (LoginChecker.checkLogin(getActivity())) {
        ActivityNavigator.startActivityForResult(getActivity(), WeddingOrderQiangDanSetActivity.class, 101);
      }
    }
  }

  /**
   * Builds the popup on the first call and reuses it afterwards, so later calls only show or hide
   * it; a tap on the selector while it is open closes it.
   */
  private void toggleProvincePopup() {
    if (provincePopup == null) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_content, null);

      // The width copies the selector's measured width at the moment the popup is first built.
      provincePopup = new PopupWindow(view, provinceSelector.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);

      provincePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background));
      provincePopup.setFocusable(true);
      provincePopup.setOutsideTouchable(true);
      // An outside touch is swallowed only while the popup is not focusable; since it is made
      // focusable above, such touches are passed on to the popup's own handling.
      provincePopup.setTouchInterceptor(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!provincePopup.isFocusable()) {
              return true;
            }
          }
          return false;
        }
      });

      provinceListView = (ListView) view.findViewById(R.id.listView);
      MapListAdapter provinceAdapter = new MapListAdapter(getActivity(),
          provinceList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data,
                int position) {
              holder.textViews.get(0).setText(data.get("text"));
              // The row whose text equals the current province is drawn red and every other row
              // dark grey.
              if (TextUtils.equals(province, provinceList.get(position).get("text"))) {
                holder.textViews.get(0).setTextColor(
                    ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_red));
              } else {
                holder.textViews.get(0).setTextColor(
                    ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_dark_grey));
              }
            }
          },
          R.layout.city_item);
      provinceListView.setDivider(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.divider));
      provinceListView.setAdapter(provinceAdapter);
      provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

          // A choice dismisses the popup, saves the province for the next launch, jumps the list
          // to the top and reloads page 1 with the spinner shown.
          provincePopup.dismiss();

          provinceText.setText(provinceList.get(position).get("text"));
          province = provinceList.get(position).get("text");

          AppPreferenceStore.setSendOrderProvince(province);
          firstPage = true;
          scrollToTop();

          refreshLayout.setRefreshing(true);
          requestOrders();
        }
      });
    }

    if (!provincePopup.isShowing()) {
      provincePopup.showAsDropDown(provinceSelector);
    } else {
      provincePopup.dismiss();
    }
  }

  /**
   * Starts a smooth scroll and then sets the selection to row 0, which jumps straight to the top.
   */
  private void scrollToTop() {
    orderListView.smoothScrollToPositionFromTop(0, 0, 1000);
    orderListView.setSelection(0);
  }

  /**
   * Built lazily and toggled like the province popup, but anchored to and sized by the role
   * button.
   */
  private void toggleRolePopup() {
    if (rolePopup == null) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_content, null);

      rolePopup = new PopupWindow(view, roleButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);

      rolePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background));
      rolePopup.setFocusable(true);
      rolePopup.setOutsideTouchable(true);
      rolePopup.setTouchInterceptor(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!rolePopup.isFocusable()) {
              return true;
            }
          }
          return false;
        }
      });

      roleListView = (ListView) view.findViewById(R.id.listView);
      MapListAdapter roleListAdapter = new MapListAdapter(getActivity(),
          roleList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data,
                int position) {
              // The highlight compares the numeric role with each row's code parsed from its
              // "role" string, so the red row is the one whose code equals the current filter.
              holder.textViews.get(0).setText(data.get("text"));

              // 恢复上次选中的role
              if (role == Integer.parseInt(roleList.get(position).get("role"))) {
                holder.textViews.get(0).setTextColor(
                    ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_red));
              } else {
                holder.textViews.get(0).setTextColor(
                    ContextCompat.getColor(MyApplication.getAppContext(), R.color.text_dark_grey));
              }
            }
          },
          R.layout.city_item);
      roleListView.setDivider(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.divider));
      roleListView.setAdapter(roleListAdapter);
      roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

          rolePopup.dismiss();

          roleText.setText(roleList.get(position).get("text"));
          // Saved as a string because onCreateView reads it back with parseInt.
          role = Integer.parseInt(roleList.get(position).get("role"));

          AppPreferenceStore.setSendOrderRole(String.valueOf(role));

          firstPage = true;
          scrollToTop();

          refreshLayout.setRefreshing(true);
          requestOrders();
        }
      });
    }

    if (!rolePopup.isShowing()) {
      rolePopup.showAsDropDown(roleButton);
    } else {
      rolePopup.dismiss();
    }
  }

  /**
   * Sends pageNo 1 when firstPage is set, otherwise pageNo + 1 without changing pageNo yet,
   * together with pageSize 10, the province label and the role code. Clearing firstLoad here stops
   * loadData from issuing the automatic first fetch again.
   */
  private void requestOrders() {
    firstLoad = false;

    HttpParams params = new HttpParams();

    if (firstPage) {
      pageNo = 1;
      params.put("pageNo", pageNo);
    } else {
      params.put("pageNo", pageNo + 1);
    }

    params.put("pageSize", pageSize);
    params.put("province", province);
    params.put("role", role);

    OkGo.<String>post(MyApplication.baseUrl + "listWeddingOrder.do")
        .tag(this)
        .params(params)
        .execute(
            new JsonCallback() {

              @Override
              public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

                // Resets to append mode and stops both the load-more and refresh indicators on
                // success and on failure alike, so a later load-more keeps paging.
                firstPage = false;

                refreshLayout.setLoading(false);
                if (refreshLayout.isRefreshing()) {
                  refreshLayout.setRefreshing(false);
                }
              }

              @Override
              public void onError(String message) {
                super.onError(message);

                ToastUtil.showError(message);
              }

              @Override
              public void onSuccess(int result, String message,
                  JSONObject jobj, String data) throws Exception {
                // Result 1 carries a weddingOrders array, 2 shows the loading view and hides the
                // empty view, and any other code shows the server message.
                if (result == 1) {
                  JSONArray jsonArray = jobj.getJSONArray("weddingOrders");
                  // First-page responses replace the list. A load-more response moves pageNo
                  // forward only when it has rows: after page 1, a non-empty page 2 sets pageNo to
                  // 2 and the next load-more asks for 3, while an empty page 2 leaves pageNo at 1
                  // and the next load-more asks for 2 again.
                  if (firstPage) {
                    orders.clear();
                  } else {
                    if (jsonArray.length() > 0) {
                      pageNo++;
                    }
                  }

                  // Keys of orders already listed, used to skip duplicates
                  List<String> fl = new ArrayList<String>();
                      // Each order already listed contributes two keys: its id and a composite of
                      // owner token, role, date and address.
                      for (int i = 0; i < orders.size(); i++) {
                        fl.add(orders.get(i).get("weddingOrderId"));
                        fl.add(orders.get(i).get("orderUserAccessToken") + "_" + orders.get(i).get("role") + "_" + orders.get(i).get("date") + "_" + orders.get(i).get("address"));
                      }

                  for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));

                    String weddingOrderId = map.get("weddingOrderId");
                    // For token t, role 5, date d and address a this gives "t_5_d_a"; a missing
                    // field becomes the text "null", so two rows lacking the same fields still
                    // match here.
                    String orderUserToken = map.get("orderUserAccessToken") + "_" + map.get("role") + "_" + map.get("date") + "_" + map.get("address");

                    // A row is dropped when either key is already present; its keys are added at
                    // once, so repeats inside the same response are dropped too and only the first
                    // is kept.
                    if (!fl.contains(weddingOrderId) && !fl.contains(orderUserToken)) {
                      fl.add(weddingOrderId);
                      fl.add(orderUserToken);

                      orders.add(map);
                    }
                  }

                  // The whole list is passed to the adapter again after every merge.
                  orderAdapter.setOrders(orders);
                  loadingView.setVisibility(View.GONE);

                  if (orders.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                  } else {
                    emptyView.setVisibility(View.GONE);

                    // Announces the end of the data when a response has no rows but earlier rows
                    // are still listed, which after a load-more means there are no further pages.
                    if (jsonArray.length() == 0) {
                      ToastUtil.showToast("数据已加载完");
                    }
                  }
                } else if (result == 2){
                  loadingView.setVisibility(View.VISIBLE);
                  emptyView.setVisibility(View.GONE);
                } else {
                  ToastUtil.showError(message);
                }
              }
            }
        );
  }

  @Override
  protected void loadData() {
    // lazyLoaded comes from BaseLazyFragment; all three flags must hold, and because requestOrders
    // clears firstLoad, any later call of loadData does nothing.
    if (viewCreated && lazyLoaded && firstLoad) {
      requestOrders();
      ActivityUtil.initActivity(getActivity());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only successful returns with code 101 refresh, and they reload page 1 without turning the
    // spinner on first.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 101) {
        firstPage = true;
        requestOrders();
      }
    }
  }

  @Override
  public void onDestroy() {
    // Unregisters the receiver that onCreateView registered before the base teardown runs; the
    // null check covers a fragment whose view was never created.
    if (cityReceiver != null) {
      getActivity().unregisterReceiver(cityReceiver);
    }

    super.onDestroy();
  }
}
