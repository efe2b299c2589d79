/*
 * Shows a team's home page to a visitor. onCreate fires three OkGo POSTs tagged with the activity:
 * team info, the first page of the dynamic feed, and the access count. Four tabs (dynamics,
 * members, videos, contract prices) and a "more info" panel share one scroll view. Selecting a tab
 * sets its underline, text colour and visible content view, and fetches that tab's list only while
 * its backing list is empty. The dynamic feed pages on scroll-to-bottom, guarded by isLoad, pageNo
 * and total. Member and contract data become echelon groups, each rendered by an inner adapter
 * that nests a MapListAdapter per row.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.CircleImageView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游客访问的梦想团主页
 * 
 */
public class TeamHomePlannerVisitorActivity extends BaseActivity {
	/**
	 * Scroll view whose callbacks drive dynamic paging when the bottom is reached and show or hide
	 * the floating call button while scrolling.
	 */
	private ScrollBottomScrollView scrollView;
	private CircleImageView ivLogo;
	private TextView tvTeamName, tvDongTai, tvMember, tvShiping, tvContract,
			tvPhone, tvAddress, tvIntro, tvTotalAccessCount, tvMoreInfo;

	private View lDongTai, lMember, lShiping, lContract, lDongTaiLine,
			lMemberLine, lShipingLine, lContractLine, lLoadMore, lView, lCall;
	private ImageView ivCall;

	/**
	 * Filled from the team info response.
	 */
	private String homeUrl;

	private DynamicListAdapter dynamicAdapter;// 动态列表
	private LinearListView dynamicListView; // 动态列表视图

	/**
	 * After onCreate runs, screenWidth holds the smaller of the display's two dimensions, because
	 * of the comparison that follows the two assignments.
	 */
	int screenWidth;// 手机屏幕宽度
	int screenHeight;// 手机屏幕高度

	/**
	 * Both are null until the team info request succeeds; phone is what the call dialog dials and
	 * decides whether the call button may be shown.
	 */
	private String logo, phone;

	// 动态分页
	private int pageNo = 1;
	/**
	 * pageNo is the next page to request and grows by one on each successful response; total is
	 * the server's item count, which loadDynamic compares with dynamicList's size to stop paging;
	 * isLoad keeps scroll-to-bottom from starting a second request while one is in flight. With
	 * pageSize 10 and total 25, pages 1, 2 and 3 are fetched; once the list holds 25 items, a call
	 * with pageNo 4 returns without a request.
	 */
	private int pageSize = 10;
	private int total = 0;
	private boolean isLoad = false;
	/**
	 * Backing list shared with dynamicAdapter; parseDynamic appends to it and never clears it.
	 */
	private List<Map<String, String>> dynamicList = new ArrayList<Map<String, String>>();

	// 视频视图
	private DynamicListAdapter videoAdapter;// 视频列表
	private LinearListView videoListView; // 视频列表视图
	/**
	 * Replaced wholesale by parseVideo on each video load.
	 */
	private List<Map<String, String>> videoList = new ArrayList<Map<String, String>>();// 视频集合

	// 梦想团成员列表
	TeamMemberAdapter teamMemberAdapter;// 梦想团成员列表
	private LinearListView teamMemberListView; // 梦想团成员列表视图
	/**
	 * Each entry holds an "echelonName" String and a "userList" List of member maps, built by
	 * parseTeamMemeber and read by TeamMemberAdapter.
	 */
	private List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();// 梦想团成员集合

	// 梦想团合同价格表
	ContractAdapter contractAdapter;// 合同价格表
	private LinearListView contractListView; // 合同价格表视图
	/**
	 * Same shape as memberList: an "echelonName" String plus a "userList" of contact maps, built
	 * by parseContract and read by ContractAdapter.
	 */
	private List<Map<String, Object>> contractList = new ArrayList<Map<String, Object>>();// 合同价格表列表

	/**
	 * Each tab method, and the more-info branch in onClick, leaves exactly one of these five views
	 * visible.
	 */
	private View dynamicView, teamMemberView, vidoeView, contractView,
			teamInfoView;// 动态视图，团队成员，视频，价格表，梦想团信息视图

	/**
	 * Sent as "id" to the team info, member and contract endpoints, and as "teamId" to the
	 * dynamic, video and access endpoints.
	 */
	private String teamId = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Routes each click to a tab switch, a call dialog or the info panel, then records a
	 * statistics event. key stays null for any other view, so nothing is recorded for it.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		String key = null;
		if (id == R.id.l_dongtai) {
			setSelect1();
			key = "6team_2_03_dynamic";
		} else if (id == R.id.l_member) {
			setSelect2();
			key = "6team_2_04_memeber";
		} else if (id == R.id.l_video) {
			setSelect3();
			key = "6team_2_05_zuoping";
		} else if (id == R.id.l_contract) {
			setSelect5();
			key = "6team_2_06_price";
		} else if (v.getId() == R.id.l_call || v.getId() == R.id.iv_call) {
			// Without a login the method returns before recording the event, so only calls that
			// reach the dialog are counted.
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}
			AppUtils.showCallDialog(TeamHomePlannerVisitorActivity.this, phone);
			key = "6team_2_09_callkefu";
		} else if (v.getId() == R.id.tv_phone) {// 打电话
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}
			AppUtils.showCallDialog(TeamHomePlannerVisitorActivity.this, phone);
			key = "6team_2_09_callkefu";
		} else if (v.getId() == R.id.tv_more_info) {
			// 更多信息
			lDongTaiLine.setVisibility(View.GONE);
			// The info panel clears every tab underline and colour; it needs no request because
			// its rows were filled from the team info response.
			lMemberLine.setVisibility(View.GONE);
			lShipingLine.setVisibility(View.GONE);
			lContractLine.setVisibility(View.GONE);

			tvDongTai.setTextColor(getResources().getColor(R.color.black));
			tvMember.setTextColor(getResources().getColor(R.color.black));
			tvShiping.setTextColor(getResources().getColor(R.color.black));
			tvContract.setTextColor(getResources().getColor(R.color.black));

			// 梦想团信息
			dynamicView.setVisibility(View.GONE);
			teamMemberView.setVisibility(View.GONE);
			vidoeView.setVisibility(View.GONE);
			contractView.setVisibility(View.GONE);
			teamInfoView.setVisibility(View.VISIBLE);
			key = "6team_2_02_more";
		}
		// One event per handled click; the share button records its own event separately.
		if (key != null)
			StatisticsUtil.recordEvent(key);
	}

	/**
	 * Adapters are attached before any request is sent, so the callbacks can notify list views
	 * that already have their adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_home_planner_visitor);
		setBackButton();
		setTitleMessage(getIntent().getStringExtra("name") + "主页");

		// teamId comes from the "teamId" intent extra; the title is built from the "name" extra
		// plus "主页".
		teamId = getIntent().getStringExtra("teamId");

		// 得到屏幕宽度
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Keep the smaller dimension in screenWidth whichever way the device is held.
		if (screenWidth > screenHeight)
			screenWidth = screenHeight;

		// The activity itself is the click listener for tabs, call buttons, the phone text and the
		// more-info link; all of them are routed through onClick.
		lDongTai.setOnClickListener(this);
		lMember.setOnClickListener(this);
		lShiping.setOnClickListener(this);
		lContract.setOnClickListener(this);
		ivCall.setOnClickListener(this);
		lCall.setOnClickListener(this);

		tvPhone.setOnClickListener(this);

		tvMoreInfo.setOnClickListener(this);

		// Dynamics and videos both use DynamicListAdapter, each with its own list and the same
		// setHideTeamView(true) setting.
		dynamicAdapter = new DynamicListAdapter(this, dynamicList);
		dynamicAdapter.setHideTeamView(true);
		dynamicListView.setAdapter(dynamicAdapter);
		dynamicListView.setDivider(R.drawable.transbackground);

		// 梦想团成员
		teamMemberAdapter = new TeamMemberAdapter();
		teamMemberListView.setAdapter(teamMemberAdapter);

		videoAdapter = new DynamicListAdapter(this, videoList);
		videoAdapter.setHideTeamView(true);
		videoListView.setAdapter(videoAdapter);
		videoListView.setDivider(R.drawable.transbackground);
		// 合同
		contractAdapter = new ContractAdapter();
		contractListView.setAdapter(contractAdapter);

		// 梦想团信息
		HttpParams params = new HttpParams();
		// Team info request. Only result 1 updates the header, the info rows, the call button
		// visibility and the share button; any other result leaves the page unchanged without a
		// message.
		params.put("id", teamId);
		OkGo.post(MyApplication.apiRootUrl + "teamInfo.do").tag(this).params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int result, String message,
							JSONObject json, String data) throws Exception {
						if (result == 1) {
							JSONObject j = json.getJSONObject("teamInfo");
							logo = j.getString("logo");
							String name = j.getString("name");
							phone = j.getString("phone");
							String intro = j.getString("intro");
							String address = j.getString("address");

							homeUrl = j.getString("homeUrl");

							tvTeamName.setText(name);
							tvPhone.setText(phone);
							tvAddress.setText(address);

							// The logo is loaded with the no-cache variant, so an updated team
							// logo is fetched again on each visit.
							ImageLoader2.loadImageNoCache(logo, ivLogo);

							initInfo(2131231873, "客服电话", phone);
							initInfo(2131231686, "地址", address);

							if (!TextUtils.isEmpty(intro) && intro.length() <= 0)
								tvIntro.setGravity(Gravity.RIGHT);

							tvIntro.setText(intro);

							// 没有电话则隐藏拨号按钮
							if (TextUtils.isEmpty(phone)) {
								// With no phone, both the drop-down and the floating call button
								// are hidden; the scroll listener and loadDynamic's onAfter also
								// test phone, so they never show the button again.
								findViewById(R.id.drop_down).setVisibility(
										View.GONE);
								lCall.setVisibility(View.GONE);
							}
							// 如果电话和地址和简介都为空则隐藏更多信息按钮
							if (TextUtils.isEmpty(phone)
									&& TextUtils.isEmpty(address)
									&& TextUtils.isEmpty(intro)) {
								// More info is hidden only when phone, address and intro are all
								// empty, because the panel would have nothing to show.
								tvMoreInfo.setVisibility(View.GONE);
							}
							// The share fields are read before the title button is set, so a
							// missing key throws here and no share button appears.
							final String shareTitle = j.getString("shareTitle");
							final String shareUrl = j.getString("shareUrl");
							final String shareLogo = j.getString("shareLogo");
							// The share button exists only after team info succeeds. Its click
							// opens the share popup with empty start and success callbacks and
							// records the share event.
							setTitleButton(R.drawable.title_share,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											new SharePopupWindow(
													TeamHomePlannerVisitorActivity.this,
													TeamHomePlannerVisitorActivity.this,
													shareTitle, null, shareLogo,
													shareUrl,
													new ShareHelper.ShareCallback() {
														@Override
														public void success() {
														}

														@Override
														public void start() {
														}
													}).show(TeamHomePlannerVisitorActivity.this);
											StatisticsUtil
													.recordEvent("6team_2_01_share");
										}
									});
						}
					}
				});

		// 加载梦想团动态
		loadDynamic();

		// 访问量
		HttpParams httpParams2 = new HttpParams();
		// Access-count request. Sent in parallel with team info and the first dynamic page, it
		// reads totalAccessCount without checking result and shows it as "访问量：" plus the number.
		httpParams2.put("teamId", teamId);
		OkGo.post(MyApplication.apiRootUrl + "accessTeamHome.do").tag(this)
				.params(httpParams2).execute(new JsonCallback() {
					@Override
					public void onSuccess(int result, String message,
							JSONObject json, String data) throws Exception {
						int totalAccessCount = json
								.getInt("totalAccessCount");// 总点击数
						tvTotalAccessCount.setText("访问量：" + totalAccessCount);
					}
				});
		// 设置滚动监听
		scrollView
				.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
					// Any scroll shows the call button again if a phone number is known.
					@Override
					public void scroll(int l, int t, int oldl, int oldt) {
						if (!TextUtils.isEmpty(phone))
							lCall.setVisibility(View.VISIBLE);
					}

					@Override
					public void scrollBottom() {
						// The next dynamic page is loaded only while the dynamics underline is
						// visible, so reaching the bottom of another tab loads nothing; isLoad is
						// set before the call so repeated bottom events don't start parallel
						// requests.
						if (lDongTaiLine.getVisibility() == View.VISIBLE) {
							if (!isLoad) {
								isLoad = true;
								loadDynamic();
							}
						}
						// At the bottom the call button is hidden, presumably so it doesn't cover
						// the last items.
						lCall.setVisibility(View.GONE);
					}
				});
	}

	// 加载梦想团动态
	private void loadDynamic() {
		// Without a network the method returns without a request or a message.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			return;
		}
		// 判断数据是否加载完成
		if (pageNo != 1 && total == dynamicList.size()) {
			// Before the first page (pageNo 1) the request is always sent. After that, an equal
			// count means every item has arrived. For example, if the first response had total 0,
			// pageNo is 2 and the list size is 0, so the method returns here every time.
			isLoad = false;
			return;
		}
		// Request fields: teamId, the current pageNo and pageSize 10.
		HttpParams params = new HttpParams();
		params.put("teamId", teamId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		OkGo.post(MyApplication.apiRootUrl + "listTeamDynamic.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showTitleProgress();
						// The load-more footer appears only for pages after the first; onAfter
						// hides it again.
						if (pageNo > 1) {
							lLoadMore.setVisibility(View.VISIBLE);
						}
					};

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						hideTitleProgress();
						// onAfter resets isLoad after success and error alike, so a failed page
						// can be retried by scrolling to the bottom again.
						isLoad = false;
						// 有电话则显示拨号按钮
						if (!TextUtils.isEmpty(phone))
							lCall.setVisibility(View.VISIBLE);
						lLoadMore.setVisibility(View.GONE);
					};

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.showToast(message);
					}

					@Override
					public void onSuccess(int ret, String msg, JSONObject json,
							String data) throws Exception {
						// The page counter advances on every onSuccess, before parseDynamic reads
						// the result code inside the data string.
						pageNo++;
						parseDynamic(data);
					}
				});
	}

	/**
	 * 解析梦想团动态的json数据
	 */
	private void parseDynamic(String result) {
		// The data string is parsed again as a full envelope with "result" and "data". total is
		// overwritten with each page's value, and new items go through
		// DynamicListAdapter.addUniqueDynamics into dynamicList. Any exception is printed and
		// swallowed, so the list view is left as it was.
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject j = new JSONObject(result);
				int code = j.getInt("result");
				if (code == 1) {
					JSONObject data = j.getJSONObject("data");
					total = data.getInt("total");
					DynamicListAdapter.addUniqueDynamics(
							data.getJSONArray("dynamics"), dynamicList);
					// addViews is called after the append so the linear list view shows the rows
					// just added.
					dynamicListView.addViews();
				} else {
					showLongToast("加载数据失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载梦想团成员列表
	private void loadMemberList() {
		// Members are fetched in one request with no paging; parseTeamMemeber replaces the whole
		// list.
		HttpParams params = new HttpParams();
		params.put("id", teamId);
		OkGo.post(MyApplication.apiRootUrl + "teamMemberList.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showTitleProgress();
					};

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						hideTitleProgress();
					};

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.showToast(message);
					}

					@Override
					public void onSuccess(int ret, String msg, JSONObject json,
							String data) throws Exception {
						parseTeamMemeber(data);
					}
				});
	}

	// 加载梦想团合同列表
	private void loadContractList() {
		// Contract prices are fetched in one request, keyed by "id"; parseContract replaces the
		// whole list.
		HttpParams params = new HttpParams();
		params.put("id", teamId);
		OkGo.post(MyApplication.apiRootUrl + "teamHomeContractList.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showTitleProgress();
					};

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						hideTitleProgress();
					};

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.showToast(message);
					}

					@Override
					public void onSuccess(int ret, String msg, JSONObject json,
							String data) throws Exception {
						parseContract(data);
					}
				});
	}

	// 加载视频列表视图
	private void loadVideoList() {
		// Videos are fetched in one request, keyed by "teamId"; parseVideo replaces the whole
		// list.
		HttpParams params = new HttpParams();
		params.put("teamId", teamId);
		OkGo.post(MyApplication.apiRootUrl + "listPlannerTeamVideo.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showTitleProgress();
					};

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						hideTitleProgress();
					};

					@Override
					public void onError(String message) {
						super.onError(message);
						ToastUtil.showToast(message);
					}

					@Override
					public void onSuccess(int ret, String msg, JSONObject json,
							String data) throws Exception {
						parseVideo(data);
					}
				});
	}

	/**
	 * 解析梦想团合同价格表的json数据
	 */
	private void parseContract(String result) {
		// Builds one group map per element of data.members: the echelonName plus a list of maps
		// converted from its userList. For example, members [{echelonName:"A", userList:[u1, u2]}]
		// becomes one entry {echelonName:"A", userList:[map(u1), map(u2)]}. If result isn't 1, the
		// server message is shown as a long toast.
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject j = new JSONObject(result);
				int code = j.getInt("result");
				String msg = j.getString("message");
				if (code == 1) {
					JSONArray contractArr = j.getJSONObject("data")
							.getJSONArray("members");
					// Cleared before refilling, so a repeated load doesn't duplicate groups.
					contractList.clear();
					for (int i = 0; i < contractArr.length(); i++) {
						JSONObject contractObj = contractArr.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("echelonName",
								contractObj.getString("echelonName"));

						JSONArray yearArr = contractObj
								.getJSONArray("userList");
						// This local list shadows the field of the same name inside the loop,
						// which is why the field is reached through this.contractList.
						List<Map<String, String>> contractList = new ArrayList<Map<String, String>>();
						for (int j1 = 0; j1 < yearArr.length(); j1++) {
							Map<String, String> contractMap = JsonUtils
									.jsonToMap(yearArr.getJSONObject(j1));
							contractList.add(contractMap);
						}
						map.put("userList", contractList);
						this.contractList.add(map);
					}
					// Notifies the contract list view once, after every group has been added.
					contractListView.notifyChange();
				} else {
					showLongToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析梦想团成员的json数据
	 */
	private void parseTeamMemeber(String result) {
		// Same envelope and group shape as parseContract, read from data.members; failures are
		// printed and leave the list in whatever state was reached.
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject j = new JSONObject(result);
				int code = j.getInt("result");
				String msg = j.getString("message");
				if (code == 1) {
					JSONArray teamMemberArr = j.getJSONObject("data")
							.getJSONArray("members");
					memberList.clear();
					for (int i = 0; i < teamMemberArr.length(); i++) {
						JSONObject teamMemberObj = teamMemberArr
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("echelonName",
								teamMemberObj.getString("echelonName"));

						JSONArray yearArr = teamMemberObj
								.getJSONArray("userList");
						// The local memberList shadows the field, so the field is updated through
						// this.memberList.
						List<Map<String, String>> memberList = new ArrayList<Map<String, String>>();
						for (int j1 = 0; j1 < yearArr.length(); j1++) {
							Map<String, String> memberMap = JsonUtils
									.jsonToMap(yearArr.getJSONObject(j1));
							memberList.add(memberMap);
						}
						map.put("userList", memberList);
						this.memberList.add(map);
					}
					teamMemberListView.notifyChange();
				} else {
					showLongToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析视频列表的json数据
	 */
	private void parseVideo(String result) {
		// Replaces videoList with every entry of data.videos converted to maps, then notifies the
		// video list view.
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject j = new JSONObject(result);
				int code = j.getInt("result");
				String msg = j.getString("message");
				if (code == 1) {
					JSONObject data = j.getJSONObject("data");
					videoList.clear();
					videoList.addAll(JsonUtils.jsonArrayToMapList(data
							.getJSONArray("videos")));
					videoListView.notifyChange();
				} else {
					showLongToast(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSelect1() {
		// Selects the dynamics tab. A refetch happens only when dynamicList is empty, and
		// loadDynamic may still return early, as with an earlier empty first page. Every tab
		// method ends by scrolling to the top.
		lDongTaiLine.setVisibility(View.VISIBLE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);

		tvDongTai.setTextColor(getResources().getColor(R.color.jiacu_ziti));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.black));
		// 梦想团动态
		dynamicView.setVisibility(View.VISIBLE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		// 加载
		if (dynamicList.isEmpty()) {
			loadDynamic();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Selects the members tab and fetches members only if none are held yet.
	 */
	private void setSelect2() {
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.VISIBLE);
		lShipingLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);

		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.jiacu_ziti));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.black));
		// 梦想团成员
		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.VISIBLE);
		vidoeView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		// 加载
		if (memberList.isEmpty()) {
			loadMemberList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Selects the videos tab and fetches the video list only if it is empty.
	 */
	private void setSelect3() {
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.VISIBLE);
		lContractLine.setVisibility(View.GONE);

		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.jiacu_ziti));
		tvContract.setTextColor(getResources().getColor(R.color.black));
		// 视频
		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.VISIBLE);
		contractView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		// 加载视频列表视图
		if (videoList.isEmpty()) {
			loadVideoList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Selects the contract tab and fetches contract groups only if none are held yet.
	 */
	private void setSelect5() {
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.VISIBLE);

		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.jiacu_ziti));
		// 合同价格表
		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		contractView.setVisibility(View.VISIBLE);
		teamInfoView.setVisibility(View.GONE);
		// 加载合同列表
		if (contractList.isEmpty()) {
			loadContractList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * 梦想团成员列表适配器
	 */
	class TeamMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One row per echelon group: a header with the echelon name and a GridView of that group's
		 * members. A fresh MapListAdapter is built on every bind, so recycled rows always show the
		 * current group.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler viewHoler;
			// Inflated views are cached in a holder stored as the view's tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				viewHoler = new ViewHoler();
				convertView = LayoutInflater
						.from(TeamHomePlannerVisitorActivity.this
								.getApplicationContext()).inflate(
								R.layout.dream_record_team_member_item, null);
				viewHoler.lEchelon = convertView.findViewById(R.id.l_echelon);
				viewHoler.tvEchelon = (TextView) convertView
						.findViewById(R.id.tv_echelon);
				viewHoler.gridView = (GridView) convertView
						.findViewById(R.id.gridView);
				convertView.setTag(viewHoler);
			} else {
				viewHoler = (ViewHoler) convertView.getTag();
			}
			// 梯队
			String echelonName = memberList.get(position).get("echelonName")
					.toString();
			// Both branches set visibility because a recycled row may carry the previous group's
			// state; an empty name hides the whole header.
			if (TextUtils.isEmpty(echelonName)) {
				viewHoler.lEchelon.setVisibility(View.GONE);
				viewHoler.tvEchelon.setVisibility(View.GONE);
			} else {
				viewHoler.tvEchelon.setText(echelonName);
				viewHoler.tvEchelon.setVisibility(View.VISIBLE);
				viewHoler.lEchelon.setVisibility(View.VISIBLE);
			}
			// 成员列表
			List<Map<String, String>> data = (List<Map<String, String>>) memberList
					.get(position).get("userList");
			// The binder fills the member's name in black and an 80-pixel thumbnail of the avatar,
			// and makes the first view open the member's home page.
			MapListAdapter mapListAdapter = new MapListAdapter(
					TeamHomePlannerVisitorActivity.this
							.getApplicationContext(), data,
					new MapListAdapter.ItemBinder() {
						@Override
						public void handle(final MapListAdapter.ViewHolder h,
								final Map<String, String> item, int position) {
							h.textViews.get(0)
									.setText(item.get("name"));
							h.textViews.get(0)
									.setTextColor(getResources().getColor(
											R.color.black));
							ImageLoader2.loadThumbnail80(item.get("avatar"),
									h.imageViews.get(0));
							// 团员主页
							h.views.get(0).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The extras passed to HomeInfoPlannerVisitorActivity
											// are the member's accessToken, the team name and the
											// member's name.
											Map<String, String> data = new HashMap<String, String>();
											data.put("accessToken",
													item.get("accessToken"));
											// The team name is read from the header text when
											// clicked, so it stays empty if team info hasn't
											// loaded yet.
											data.put("teamName", tvTeamName
													.getText().toString());
											data.put("name", item.get("name"));
											startIntent(
													HomeInfoPlannerVisitorActivity.class,
													data);
										}
									});
						}
					}, R.layout.dream_record_team_item);
			viewHoler.gridView.setAdapter(mapListAdapter);
			return convertView;
		}

		/**
		 * Holder for one echelon row: header container, header text and the members grid.
		 */
		class ViewHoler {
			/**
			 * 梯队View
			 */
			View lEchelon;
			/**
			 * 梯队TexView
			 */
			TextView tvEchelon;
			/**
			 * 梯队成员GridView
			 */
			GridView gridView;
		}
	}

	/**
	 * 合同records列表适配器
	 */
	class ContractAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contractList.size();
		}

		@Override
		public Object getItem(int position) {
			return contractList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same row pattern as TeamMemberAdapter, but each group's contacts go into a ListView.
		 * Each line shows "name：" followed by the phone number.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler viewHoler;
			if (convertView == null) {
				viewHoler = new ViewHoler();
				convertView = LayoutInflater
						.from(TeamHomePlannerVisitorActivity.this
								.getApplicationContext()).inflate(
								R.layout.dream_record_contart_item, null);
				viewHoler.lEchelon = convertView.findViewById(R.id.l_echelon);
				viewHoler.tvEchelon = (TextView) convertView
						.findViewById(R.id.tv_echelon);
				viewHoler.contractListView = (ListView) convertView
						.findViewById(R.id.list_view);
				convertView.setTag(viewHoler);
			} else {
				viewHoler = (ViewHoler) convertView.getTag();
			}
			// 梯队
			String echelonName = contractList.get(position).get("echelonName")
					.toString();
			// Visibility is set in both branches so recycled rows don't keep a previous header
			// state.
			if (TextUtils.isEmpty(echelonName)) {
				viewHoler.lEchelon.setVisibility(View.GONE);
				viewHoler.tvEchelon.setVisibility(View.GONE);
			} else {
				viewHoler.tvEchelon.setText(echelonName);
				viewHoler.tvEchelon.setVisibility(View.VISIBLE);
				viewHoler.lEchelon.setVisibility(View.VISIBLE);
			}
			// Map列表
			List<Map<String, String>> data = (List<Map<String, String>>) contractList
					.get(position).get("userList");
			MapListAdapter mapListAdapter = new MapListAdapter(
					TeamHomePlannerVisitorActivity.this
							.getApplicationContext(), data,
					new MapListAdapter.ItemBinder() {
						@Override
						public void handle(final MapListAdapter.ViewHolder h,
								final Map<String, String> item, int position) {
							h.textViews.get(0)
									.setText(item.get("name") + "：");
							h.textViews.get(1).setText(item.get("phone"));
							
							// The phone text view is passed with the contact's accessToken to
							// callPhoneBindViewByAccessToken, which handles that view's call
							// behaviour.
							callPhoneBindViewByAccessToken(
									TeamHomePlannerVisitorActivity.this,
									h.textViews.get(1), item.get("accessToken"));
						}
					}, R.layout.dream_contract_item4);
			viewHoler.contractListView.setAdapter(mapListAdapter);
			return convertView;
		}

		/**
		 * Holder for one contract row: header container, header text and the contacts list.
		 */
		class ViewHoler {
			/**
			 * 梯队View
			 */
			View lEchelon;
			/**
			 * 梯队TexView
			 */
			TextView tvEchelon;
			/**
			 * 梯队listView
			 */
			ListView contractListView;
		}
	}
}
