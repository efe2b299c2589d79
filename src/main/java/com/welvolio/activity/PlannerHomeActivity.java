/*
 * Drives a home screen that shows an advert banner, a grid of hot members and teams for one role,
 * a row of hot new users and a paged role picker, all filtered by a province and city picked in a
 * two-column popup. onCreate binds the fixed slot views into parallel lists, builds the role
 * pages, restores the area and role, then either fetches fresh data or replays cached JSON,
 * depending on whether the stored date equals today. Each loader posts to the server, stores the
 * raw response in AppPreferenceStore and hands it to a parser that rebuilds slot visibility; on a
 * network error the parser reads the cached copy instead. The fields province, city, role and the
 * selection indices are shared by the popup, the loaders and the click handlers.
 */
package com.welvolio.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ProvinceListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.RoundImageView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerHomeActivity extends BaseActivity {
	private Banner banner;
	private RefreshableView refreshableView;
	private LinearLayout lRole_focus_indicator_container;
	private ViewPager mViewPager;

	private TextView tvArea;
	private TextView tvPerson;

	private View lSearchSchedule;

	/**
	 * 热门行业
	 */
	private List<LinearLayout> rlRMs = new ArrayList<LinearLayout>();
	/**
	 * Together with rlRMs above and tvRMs below, index i of each list addresses the same hot
	 * member slot; onCreate binds 12 slots in order, so the three lists must keep the same length
	 * and order.
	 */
	private List<RoundImageView> ivRMs = new ArrayList<RoundImageView>();
	private List<TextView> tvRMs = new ArrayList<TextView>();
	/**
	 * Collects every parsed hot user, and the teams shown in member slots, on each parse; it is
	 * appended to and never cleared here.
	 */
	private List<Map<String, String>> hotUsers = new ArrayList<Map<String, String>>();
	private TextView tvHotRole;
	private View lTeamMore;
	private View lUserMore;
	private View lInvite;
	private Button btnInvite;

	/**
	 * 热团队
	 */
	private List<LinearLayout> rlTeams = new ArrayList<LinearLayout>();
	/**
	 * Parallel with rlTeams and tvTeams, one entry per team slot; onCreate binds 9 of them.
	 */
	private List<RoundImageView> ivTeams = new ArrayList<RoundImageView>();
	private List<TextView> tvTeams = new ArrayList<TextView>();
	private TextView tvHotTeam;
	private List<Map<String, String>> teams = new ArrayList<Map<String, String>>();

	/**
	 * 热门新人
	 */
	private View lNewMore;
	/**
	 * Parallel with ivNews and tvNews, one entry per new user slot; onCreate binds 8 of them, so
	 * parsePlannerData can fill at most 8.
	 */
	private List<LinearLayout> rlNews = new ArrayList<LinearLayout>();
	private List<RoundImageView> ivNews = new ArrayList<RoundImageView>();
	private List<TextView> tvNews = new ArrayList<TextView>();
	private List<Map<String, String>> newUsers = new ArrayList<Map<String, String>>();

	/**
	 * The loading image and its frame animation are shown and run only between onBefore and
	 * onAfter of the loadMember request.
	 */
	private ImageView loadingImg = null;
	private AnimationDrawable animationDrawable = null;

	/****************** 地区选择 **********************/
	private String province;
	/**
	 * city is set to an empty string whenever province is the nationwide entry or one of the four
	 * municipalities.
	 */
	private String city;
	private PopupWindow popupwindow;

	/**
	 * selectProvince indexes provinceList, where index 0 is the nationwide entry, so the province
	 * at position i in area.json sits at i + 1; selectCity indexes that province's city list and
	 * is -1 when no city applies.
	 */
	private int selectProvince;// 当前选择的省份
	private int selectCity;// 当前选择的城市

	/**
	 * The temp indices are the preview while the popup is open: the adapters highlight these, and
	 * they are copied into the committed indices only when a city row, or a nationwide or
	 * municipality row, is tapped.
	 */
	private int tempSelectProvince;// 临时选择的省份
	private int tempSelectCity;// 临时选择的城市

	ProvinceListAdapter provinceAdapter;
	MapListAdapter cityAdapter;
	/**
	 * Each provinceList entry holds "name" and, for every entry after the nationwide one,
	 * "cityList"; municipalities get an empty cityList, and the nationwide entry has no such key.
	 * cityList holds whatever the right column currently shows.
	 */
	List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();
	List<Map<String, String>> cityList = new ArrayList<Map<String, String>>();

	private TextView tvHint;

	/******************** 轮播图 ************************/
	private List<Map<String, String>> bannerList = new ArrayList<Map<String, String>>();

	/********************** 行业选择 ****************************/
	private List<List<Map<String, Object>>> roleList = new ArrayList<List<Map<String, Object>>>();
	/**
	 * One indicator dot per role page; index i matches ViewPager page i.
	 */
	private ArrayList<ImageView> portRoleImg;
	/**
	 * Inflated page views, one per roleList entry, so the page count always equals the number of
	 * dots.
	 */
	private List<View> roleViewList = new ArrayList<View>();
	/**
	 * Pages come from roleViewList; isViewFromObject can compare by identity because
	 * instantiateItem returns the page view itself as the key.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {// 销毁指定滑动关卡

			// Removing the view on destroy lets the same view object be added again when the page
			// is instantiated later.
			arg0.removeView(roleViewList.get(arg1));
		}

		@Override
		public int getCount() {// 滑动关卡总数

			return roleViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {// 初始化滑动关卡

			// Each instantiation attaches a fresh RoleItemAdapter over roleList at the same index,
			// so grid contents always follow roleList.
			arg0.addView(roleViewList.get(arg1));// 添加关卡

			// 给gridView绑定适配器
			GridView view = (GridView) roleViewList.get(arg1)
					.findViewById(R.id.gridView);
			List<Map<String, Object>> tempList = roleList.get(arg1);
			view.setAdapter(new RoleItemAdapter(PlannerHomeActivity.this,
					tempList));

			return roleViewList.get(arg1);// 返回当前关卡数据
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {// 是否返回当前关卡

			return arg0 == arg1;
		}

	};
	/**
	 * Role code sent with loadMember and used to title the hot sections; onCreate overwrites it
	 * from preferences, and role taps overwrite it afterwards.
	 */
	private int role = 2;// 默认行业
	/**
	 * Set by the delayed callback in onResume and dismissed in onPause.
	 */
	private PopupWindow schedulePopWindow = null;
	/**
	 * Lets the delayed popup callback in onResume skip showing once the activity has paused.
	 */
	private boolean isPause = false;

	/**
	 * 加载广告
	 */
	private void loadAdvert() {
		// Posts with no parameters; a successful result is cached first, and parseAdvert then
		// reads from the cache, not from the callback argument.
		HttpParams params = new HttpParams();
		OkGo.post(MyApplication.baseUrl + "listAdvert.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onSuccess(int result, String message,
										  JSONObject obj, String data) throws Exception {
						if (result == 1) {
							AppPreferenceStore.setAdvert(data);
						}

						// Runs even when result is not 1, in which case the banner is rebuilt from
						// the previously cached adverts.
						parseAdvert();
					}
				});
	}

	/**
	 * 加载行业成员
	 */
	private void loadMember() {
		// Requests hot members and teams for the stored area and the current role.
		HttpParams params = new HttpParams();
		params.put("province", AppPreferenceStore.getProvince(), new boolean[0]);
		params.put("city", AppPreferenceStore.getCity(), new boolean[0]);
		params.put("role", role, new boolean[0]);

		// 如果是直辖市
		if (TextUtils.equals("全国",
				AppPreferenceStore.getProvince().toString())
				|| TextUtils.equals("北京市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("上海市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("天津市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("重庆市", AppPreferenceStore.getProvince()
						.toString())) {
			// The nationwide entry and the municipalities are queried by province alone, so the
			// request carries an empty city.
			params.put("city", "", new boolean[0]);

		}

		// onBefore and onAfter bracket the request with the loading animation; onSuccess caches
		// the raw data before parsing, and onError parses the cached copy instead.
		OkGo.post(MyApplication.baseUrl + "homeHotMember.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onAfter(String data, Exception arg1) {
						super.onAfter(data, arg1);
						loadingImg.setVisibility(View.INVISIBLE);
						animationDrawable.stop();
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						loadingImg.setVisibility(View.VISIBLE);
						animationDrawable.start();
					}

					@Override
					public void onError(String arg0) {
						super.onError(arg0);
						// Passing null makes parseData fall back to the last cached response.
						parseData(null);
					}

					@Override
					public void onSuccess(int result, String message,
										  JSONObject obj, String data) throws Exception {
						AppPreferenceStore.setHomeHotMember(data);
						parseData(data);
					}
				});
	}

	/**
	 * Banner hands each element of bannerList to displayImage as path, so it is read as a map and
	 * only its "image" value is loaded.
	 */
	class BannerImageLoader extends ImageLoader {

		@Override
		public void displayImage(Context context, Object path,
								 ImageView imageView) {
			Map<String, Object> city = (Map<String, Object>) path;
			ImageLoader2
					.loadImageNoCache((String) city.get("image"), imageView);
		}
	}

	/**
	 * 解析广告
	 */
	private synchronized void parseAdvert() {
		// Works only from the cached advert JSON: it needs result 1 and data.adverts; on any parse
		// error the stack trace is printed and the banner keeps its previous images.
		try {
			String advert = AppPreferenceStore.getAdvert();
			if (!TextUtils.isEmpty(advert)) {
				JSONObject obj = new JSONObject(advert);
				int result = obj.getInt("result");

				if (result == 1) {
					JSONArray adverts = obj.getJSONObject("data")
							.getJSONArray("adverts");
					// Clearing before refilling keeps the list from doubling, because onCreate
					// parses the cache and the network callback parses again.
					bannerList.clear();
					for (int i = 0; i < adverts.length(); i++) {
						Map<String, String> adver = JsonUtils.jsonToMap(adverts
								.getJSONObject(i));
						bannerList.add(adver);
					}
					banner.setImages(bannerList);
					banner.start();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析热门成员
	 */
	private void parseData(String data) {
		// A null argument means use the cached response; an empty string, either passed in or
		// cached, leaves the screen untouched.
		if (data == null) {
			data = AppPreferenceStore.getHomeHotMember();
		}
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				int result = obj.getInt("result");
				String message = obj.getString("message");

				if (result == 1) {
					JSONObject object = obj.getJSONObject("data");
					// A teamMore value of 1 shows the team "more" link; any other value hides it.
					int teamMore = object.getInt("teamMore");
					if (teamMore == 1) {
						lTeamMore.setVisibility(View.VISIBLE);
					}else{
						lTeamMore.setVisibility(View.GONE);
					}
					// The invite panel starts hidden on every successful parse and is shown again
					// below only when fewer than 8 users come back.
					lInvite.setVisibility(View.GONE);
					tvHotRole.setText("热门"
							+ RoleNames.getRoleNameByCode(String.valueOf(role)));

					// All three member rows and all 12 slots are hidden first, so a shorter result
					// leaves no stale entries; rows are shown again below according to the user
					// count.
					findViewById(R.id.user1).setVisibility(View.GONE);
					findViewById(R.id.user2).setVisibility(View.GONE);
					findViewById(R.id.user3).setVisibility(View.GONE);
					for (int i = 0; i < rlRMs.size(); i++) {
						rlRMs.get(i).setVisibility(View.INVISIBLE);
					}

					// 团队
					tvHotTeam.setText(RoleNames.getRoleNameByCode(
							String.valueOf(role)).subSequence(0, 2)
							+ "团队");
					// Team i fills team slot i; tvHotTeam above uses the first two characters of
					// the role name, so that name needs at least two characters.
					final JSONArray teamList = object.getJSONArray("teams");
					for (int i = 0; i < teamList.length(); i++) {
						final Map<String, String> team = JsonUtils.jsonToMap(teamList
								.getJSONObject(i));
						teams.add(team);
						ImageLoader2.loadThumbnail100(
								team.get("logo"), ivTeams.get(i));
						tvTeams.get(i).setText(team.get("name"));
						rlTeams.get(i).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("teamId", team.get("teamId"));
										params.put("name", team.get("name"));
										startIntent(TeamHomeActivity.class,
												params);
									}
								});
					}

					// Rows user7 to user9 follow the team count: 9 shows all three, 6 shows user8
					// and user9, 3 shows only user9, and any other count, for example 4, hides all
					// three.
					if(teamList.length() == 9){
						findViewById(R.id.user7).setVisibility(View.VISIBLE);
						findViewById(R.id.user8).setVisibility(View.VISIBLE);
						findViewById(R.id.user9).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.user7).setVisibility(View.GONE);

						if (teamList.length() < 9 && teamList.length() == 6) {
							findViewById(R.id.user8).setVisibility(View.VISIBLE);
							findViewById(R.id.user9).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.user8).setVisibility(View.GONE);
							if (!(teamList.length() < 6 && teamList.length() == 3)) {
								findViewById(R.id.user9).setVisibility(View.GONE);
							} else {
								findViewById(R.id.user9).setVisibility(View.VISIBLE);
							}
						}
					}

					// user10 is shown once there are at least 3 teams, and hidden for 0 to 2.
					if (teamList.length() < 3) {
						findViewById(R.id.user10).setVisibility(View.GONE);
					} else {
						findViewById(R.id.user10).setVisibility(View.VISIBLE);
					}

					// 行业
					final JSONArray userList = object.getJSONArray("hotUsers");
					// The "more" link appears only when exactly 12 users arrive, the number of
					// member slots.
					if (userList.length() == 12) {
						lUserMore.setVisibility(View.VISIBLE);
					} else {
						lUserMore.setVisibility(View.GONE);
					}
					// Member slots form rows of four: more than 8 users shows three rows, 5 to 8
					// shows two, 1 to 4 shows one, and 0 keeps them all hidden. For example, 6
					// users show user1 and user2.
					if (userList.length() > 8) {
						findViewById(R.id.user3).setVisibility(View.VISIBLE);
						findViewById(R.id.user2).setVisibility(View.VISIBLE);
						findViewById(R.id.user1).setVisibility(View.VISIBLE);
					} else if (userList.length() > 4) {
						findViewById(R.id.user2).setVisibility(View.VISIBLE);
						findViewById(R.id.user1).setVisibility(View.VISIBLE);
					} else if (userList.length() > 0) {
						findViewById(R.id.user1).setVisibility(View.VISIBLE);
					}


					// With fewer than 8 users the invite hint names the area: a trailing "市" is
					// cut from the city, and a municipality province replaces it, so "上海市" gives
					// "上海". Under the nationwide entry, city is empty and the prefix is empty too.
					if (userList.length() < 8) {
						lInvite.setVisibility(View.VISIBLE);

						String cityName = city;
						if (cityName.endsWith("市")) {
							cityName = cityName.substring(0, cityName.length() - 1);
						}
						if (province.endsWith("市")) {
							cityName = province.substring(0, province.length() - 1);
						}

						String roleName = RoleNames.getRoleNameByCode(String.valueOf(role));

						tvHint.setText(cityName + "地区"+ roleName + "太少了，\n赶紧邀请" + roleName + "加入吧！");
					}

					// 显示结果为当前结果减去团队的个数
					int length = userList.length();
					if(teamList.length() > 0 && teamList.length() < 3){
						length = length - teamList.length();
					}

					// Users fill slots 0 to length - 1; a tap opens the user page with the user's
					// accessToken and name.
					for (int i = 0; i < length; i++) {

						rlRMs.get(i).setVisibility(View.VISIBLE);
						final Map<String, String> userMap = JsonUtils.jsonToMap(userList
								.getJSONObject(i));
						hotUsers.add(userMap);
						ImageLoader2.loadThumbnail80(
								userMap.get("avatar"), ivRMs.get(i));
						tvRMs.get(i).setText(userMap.get("name"));
						rlRMs.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("accessToken",
										userMap.get("accessToken"));
								params.put("name", userMap.get("name"));

								startIntent(PlannerUserInfoActivity.class,
										params);

								StatisticsUtil.recordEvent("2searchschedule_1_09_hot_user");
							}
						});
					}


					// Only for 1 or 2 teams, each team goes into member slot length + j and opens
					// the team visitor page when tapped; 3 or more teams show only in the team
					// grid.
					if (teamList.length() > 0 && teamList.length() < 3) {
						for (int j = 0; j < teamList.length(); j++){
							int k = length + j;
							rlRMs.get(k).setVisibility(View.VISIBLE);
							final Map<String, String> team = JsonUtils.jsonToMap(teamList.getJSONObject(j));
							hotUsers.add(k, team);
							ImageLoader2.loadThumbnail100(team.get("logo"),
									ivRMs.get(k));
							tvRMs.get(k).setText(team.get("name"));
							rlRMs.get(k).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("teamId",
											team.get("teamId"));
									params.put("name", team.get("name"));
									startIntent(TeamHomeInfoVisitorActivity.class,
											params);

									StatisticsUtil.recordEvent("2searchschedule_1_10_hot_team");
								}
							});
						}
					}
				} else {
					// Any result other than 1 shows the server message as a toast and leaves the
					// slots unchanged.
					showLongToast(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析热门新人
	 */
	private void parsePlannerData(String data) {
		// Same null-means-cache and empty-means-nothing rule as parseData.
		if (data == null) {
			data = AppPreferenceStore.getHotPlannerMember();
		}
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				int result = obj.getInt("result");
				String message = obj.getString("message");

				if (result == 1) {
					JSONObject object = obj.getJSONObject("data");
					// moreUser equal to 1 shows the new user "more" link.
					int moreUser = object.getInt("moreUser");
					if (moreUser == 1) {
						lNewMore.setVisibility(View.VISIBLE);
					}else{
						lNewMore.setVisibility(View.GONE);
					}

					final JSONArray userList = object.getJSONArray("hotUsers");
					// Slots below the user count become visible and the rest become INVISIBLE, so
					// they keep their layout space; the second row lNew2 appears only from 8 users
					// on.
					int j = userList.length();
					for (int i = 0; i < rlNews.size(); i++) {
						rlNews.get(i).setVisibility(i < j ? View.VISIBLE : View.INVISIBLE);
					}
					if(j >= 8){
						findViewById(R.id.lNew2).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.lNew2).setVisibility(View.GONE);
					}

					// Each user fills slot i; a tap goes through ActivityNavigator with the user's
					// accessToken and role.
					for (int i = 0; i < j; i++) {
						final Map<String, String> userMap = JsonUtils.jsonToMap(userList
								.getJSONObject(i));
						newUsers.add(userMap);
						ImageLoader2.loadThumbnail80(
								userMap.get("avatar"), ivNews.get(i));
						tvNews.get(i).setText(userMap.get("name"));
						rlNews.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ActivityNavigator.startUserHome(
										PlannerHomeActivity.this,
										userMap.get("accessToken"),
										userMap.get("role"));

								StatisticsUtil.recordEvent("2searchschedule_1_11_hot_planner");
							}
						});
					}

				} else {
					showLongToast(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadMember();
		loadPlannerData();
	}

	/**
	 * 加载热门新人
	 */
	public void loadPlannerData() {
		// Applies the same area rule as loadMember, but sends no role and shows no loading
		// animation.
		HttpParams params = new HttpParams();
		params.put("province", AppPreferenceStore.getProvince(), new boolean[0]);
		params.put("city", AppPreferenceStore.getCity(), new boolean[0]);

		// 如果是直辖市
		if (TextUtils.equals("全国",
				AppPreferenceStore.getProvince().toString())
				|| TextUtils.equals("北京市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("上海市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("天津市", AppPreferenceStore.getProvince()
						.toString())
				|| TextUtils.equals("重庆市", AppPreferenceStore.getProvince()
						.toString())) {
			params.put("city", "", new boolean[0]);
		}

		OkGo.post(MyApplication.baseUrl + "homeHotPlannerMember.do").tag(this)
				.params(params).execute(new JsonCallback() {
					@Override
					public void onError(String arg0) {
						super.onError(arg0);
						parsePlannerData(null);
					}

					@Override
					public void onSuccess(int result, String message,
										  JSONObject obj, String data) throws Exception {
						AppPreferenceStore.setHotPlannerMember(data);
						parsePlannerData(data);
					}
				});
	}

	/**
	 * Shows the city, or the province for the nationwide entry and the municipalities. For
	 * example, ("北京市", "") shows "北京市", and an ordinary province with "广州市" shows "广州市".
	 */
	private void setArea(String province, String city) {
		tvArea.setText(city);

		// 如果是直辖市
		if (TextUtils.equals("北京市", province)
				|| TextUtils.equals("天津市", province)
				|| TextUtils.equals("上海市", province)
				| TextUtils.equals("重庆市", province)
				|| TextUtils.equals("全国", province)) {
			tvArea.setText(province);
		}
	}

	// 初始化弹出框， 填充自定义布局
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popupwindow,
				null, false);

		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// onClick builds this popup whenever popupwindow is null, and the touch listener below
		// nulls it again, so each such opening re-reads area.json and rebuilds both adapters; the
		// background drawable is what lets outside touches dismiss a PopupWindow.
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that reach the full-screen content view and are not taken by a list row
				// dismiss the popup; nulling it forces a rebuild on the next open, and returning
				// false lets the event pass on.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		ListView leftListView = (ListView) customView
				.findViewById(R.id.popup_left_area);
		ListView rightListView = (ListView) customView
				.findViewById(R.id.popup_right_area);

		InputStream inputStream;
		String jsonWeather;
		JSONObject jsonObject;
		try {

			// The asset is read in one call into a buffer sized by available(), then decoded as
			// UTF-8 and parsed; any failure leaves the lists as they stood after clearing.
			inputStream = getResources().getAssets().open("area.json");
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			String s = new String(buffer, "utf-8");
			jsonWeather = s;
			jsonObject = new JSONObject(jsonWeather);
			int result = jsonObject.getInt("result");
			String message = jsonObject.getString("message");

			if (result == 1) {
				JSONArray provinces = jsonObject.getJSONObject("data")
						.getJSONArray("provinces");

				// The nationwide entry is inserted first with no cityList, which shifts every
				// province down by one; this is why a matching province records i + 1.
				provinceList.clear();
				cityList.clear();
				Map<String, Object> pro = new HashMap<String, Object>();
				pro.put("name", "全国");
				provinceList.add(pro);

				for (int i = 0; i < provinces.length(); i++) {
					boolean isProvinceSelect = false;
					Map<String, Object> provinceMap = new HashMap<String, Object>();

					JSONObject tempObject = provinces.getJSONObject(i);
					String pName = tempObject.getString("name");
					provinceMap.put("name", tempObject.getString("name"));

					// 如果是当前选择的省份
					if (TextUtils.equals(province,
							tempObject.getString("name"))) {
						isProvinceSelect = true;
						selectProvince = i + 1;
					}

					List<Map<String, String>> cities = new ArrayList<Map<String, String>>();

					// 如果不是直辖市
					if (!(TextUtils.equals("北京市", pName)
							|| TextUtils.equals("上海市", pName)
							|| TextUtils.equals("天津市", pName) || TextUtils
								.equals("重庆市", pName))) {
						// Only ordinary provinces read their "citys" array; municipalities keep an
						// empty city list.
						JSONArray citys = tempObject.getJSONArray("citys");
						for (int j = 0; j < citys.length(); j++) {
							JSONObject tempObject2 = citys.getJSONObject(j);

							Map<String, String> cityMap = new HashMap<String, String>();
							cityMap.put("name", tempObject2.getString("name"));
							cities.add(cityMap);

							// selectCity is updated only inside the matching province, to the
							// index of the stored city in that province's list.
							if (isProvinceSelect) {
								if (TextUtils.equals(city,
										tempObject2.getString("name"))) {
									selectCity = j;
								}
							}
						}

						// 如果是当前选择的省份
						if (isProvinceSelect) {
							// Seeds the right column with the cities of the committed province.
							cityList.addAll(cities);
						}
					}

					provinceMap.put("cityList", cities);
					provinceList.add(provinceMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Rows are coloured by tempSelectCity, so the highlight follows the preview rather than
		// the committed choice.
		cityAdapter = new MapListAdapter(getApplicationContext(), cityList,
				new MapListAdapter.ItemBinder() {

					@Override
					public void handle( MapListAdapter.ViewHolder holder,
                                       final Map<String, String> item, final int position) {
						holder.textViews.get(0).setText(item.get("name").toString());

						// 如果是选择的地区
						if (position == tempSelectCity) {
							holder.textViews
									.get(0)
									.setTextColor(
											getResources().getColor(
													R.color.colorPrimary));
						} else {
							holder.textViews.get(0).setTextColor(Color.BLACK);
						}

						holder.views.get(0).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Commits the preview: the city index is taken, then the
										// previewed province is committed, and both names are read
										// back from the lists. cityList at this point holds the
										// previewed province's cities, so selectCity indexes it
										// correctly.
										selectCity = position;
										cityAdapter.notifyDataSetChanged();

										// 确认临时选择的省份
										selectProvince = tempSelectProvince;
										popupwindow.dismiss();

										province = provinceList.get(
												selectProvince).get("name")
												.toString();
										city = cityList.get(selectCity).get(
												"name");

										// Saves the area and sets the area alert flag, then
										// relabels the area and reloads both member sections.
										AppPreferenceStore.setProvince(province);
										AppPreferenceStore.setCity(city);
										AppPreferenceStore.setAreaAlert(true);
										setArea(province, city);
										loadData();
									}
								});
					}
				}, R.layout.popupwindow_item);
		rightListView.setAdapter(cityAdapter);

		// Province rows are coloured by tempSelectProvince.
		provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList,
				new ProvinceListAdapter.ProvinceItemHandler() {

					@Override
					public void handle(ProvinceListAdapter.ProvinceViewHolder holder,
									   final Map<String, Object> item, final int position) {
						holder.textViews.get(0).setText(item.get("name").toString());

						if (position == tempSelectProvince) {
							holder.textViews.get(0).setTextColor(getResources().getColor(R.color.colorPrimary));
						} else {
							holder.textViews.get(0).setTextColor(Color.BLACK);
						}

						holder.views.get(0).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Nationwide and municipality rows have no cities to pick,
										// so one tap commits them at once with an empty city and
										// selectCity -1.
										Map<String, Object> pMap = provinceList.get(position);

										// 如果是全国或直辖市的处理
										if (TextUtils.equals(pMap.get("name").toString(), "全国")
												|| TextUtils.equals(pMap.get("name").toString(), "北京市")
												|| TextUtils.equals(pMap.get("name").toString(), "上海市")
												|| TextUtils.equals(pMap.get("name").toString(), "天津市")
												|| TextUtils.equals(pMap.get("name").toString(), "重庆市")) {
											selectProvince = position;
											selectCity = -1;
											popupwindow.dismiss();
											province = provinceList
													.get(selectProvince).get("name")
													.toString();
											city = "";
											AppPreferenceStore.setProvince(province);
											AppPreferenceStore.setCity(city);
											AppPreferenceStore.setAreaAlert(true);

											setArea(province, city);

											loadData();

											// The city column is emptied afterwards, since these
											// entries have no cities.
											cityList.clear();
											cityAdapter.notifyDataSetChanged();
											return;
										}

										// Any other province only previews: its cities replace the
										// right column, and nothing is saved until a city is
										// tapped.
										cityList.clear();
										cityList.addAll((List<Map<String, String>>) pMap
												.get("cityList"));
										cityAdapter.notifyDataSetChanged();

										tempSelectProvince = position;

										// 如果和selectProvince不一致
										if (selectProvince != tempSelectProvince) {
											tempSelectCity = -1;
										}

										provinceAdapter.notifyDataSetChanged();
									}
								});
					}
				}, R.layout.popupwindow_item);

		leftListView.setAdapter(provinceAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		if (id == R.id.tvArea) {//地区选择
			StatisticsUtil.recordEvent("2searchschedule_1_01_area");

			// Tapping the area label while the popup is showing only closes it.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else if (popupwindow == null) {
				initmPopupWindowView();
			}

			// The provisional selection is reset to the committed one each time the popup opens,
			// which discards any unconfirmed province preview, its cities included.
			tempSelectProvince = selectProvince;
			tempSelectCity = selectCity;
			cityList.clear();
			// The nationwide entry at index 0 has no cityList key, hence the null check before
			// copying.
			if (provinceList.get(selectProvince).get("cityList") != null) {
				cityList.addAll((List<Map<String, String>>) provinceList.get(selectProvince).get("cityList"));
			}

			provinceAdapter.notifyDataSetChanged();
			cityAdapter.notifyDataSetChanged();
			// Opens 5 pixels below the area label.
			popupwindow.showAsDropDown(v, 0, 5);
		} else if (id == R.id.lSearchSchedule) {//搜日程
			// Records a stored flag before opening schedule search.
			AppPreferenceStore.putBoolean("popWindowHomeSchedule", true);
			startIntent(PlannerSearchScheduleActivity.class);

			StatisticsUtil.recordEvent("2searchschedule_1_02_searchschedule");
		} else if (id == R.id.tvPerson) {//搜团队和人员
			startIntent(PlannerSearchPersonAndTeamActivity.class);
			StatisticsUtil.recordEvent("2searchschedule_1_03_searchperson");
		} else if (id == R.id.lTeamMore) {//热点团队更多
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("role", role);
			startIntent(PlannerTeamMoreActivity.class, params);

			StatisticsUtil.recordEvent("2searchschedule_1_12_hot_team_more");
		} else if(id == R.id.lNewMore){//新人更多
			startIntent(PlannerUserMoreActivity.class);

			StatisticsUtil.recordEvent("2searchschedule_1_13_hot_planner_more");
		}else if (id == R.id.lUserMore) {
			Map<String, Object> params = new HashMap<String, Object>();
			// The stored area is passed as is, so a municipality or the nationwide entry arrives
			// with an empty city.
			params.put("province", AppPreferenceStore.getProvince());
			params.put("city", AppPreferenceStore.getCity());
			params.put("role", role);
			startIntent(PlannerHomeHotMoreActivity.class, params);//热门更多

		} else if (id == R.id.btnInvite) {
			startIntent(InviteContractActivity.class);
		} else if(id == R.id.role2){
			// Each role button sets role and reloads only the member section; the new user row
			// does not depend on role.
			role = 2;
			loadMember();

			StatisticsUtil.recordEvent("2searchschedule_1_05_host");
		}else if(id == R.id.role3){
			role = 3;
			loadMember();

			StatisticsUtil.recordEvent("2searchschedule_1_06_shexiang");
		}else if(id == R.id.role4){
			role = 4;
			loadMember();

			StatisticsUtil.recordEvent("2searchschedule_1_07_sheying");
		}else if(id == R.id.role5){
			role = 5;
			loadMember();

			StatisticsUtil.recordEvent("2searchschedule_1_08_huazhuang");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: slot lists and area must exist before the first parse or load, and
		// the role is resolved before any data is requested.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planner_home);

		banner = (Banner) findViewById(R.id.banner);
		loadingImg = (ImageView) findViewById(R.id.ivLoading);
		// The loading image's drawable must be an AnimationDrawable, or this cast fails.
		animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
		tvArea.setOnClickListener(this);
		tvPerson.setOnClickListener(this);
		lSearchSchedule.setOnClickListener(this);
		lTeamMore.setOnClickListener(this);
		lNewMore.setOnClickListener(this);
		lUserMore.setOnClickListener(this);

		banner.setImageLoader(new BannerImageLoader());
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int i) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("href", bannerList.get(i).get("url"));
				startIntent(WebActivity.class, params);
				StatisticsUtil.recordEvent("2searchschedule_1_04_avert");
			}
		});

		// 热门行业加载布局
		for (int i = 1; i <= 12; i++) {
			// Slot views are found by generated name, so slot i + 1 in the layout lands at index i
			// of each list.
			LinearLayout rlRM = (LinearLayout) findViewById(getId("rlRM" + i));
			rlRMs.add(rlRM);
			RoundImageView ivRM = (RoundImageView) findViewById(getId("ivRM"
					+ i));
			ivRMs.add(ivRM);
			TextView tvRM = (TextView) findViewById(getId("tvRM" + i));
			tvRMs.add(tvRM);
		}

		// 热门团队加载布局
		for (int i = 1; i <= 9; i++) {
			LinearLayout rlTeam = (LinearLayout) findViewById(getId("rlTeam"
					+ i));
			rlTeams.add(rlTeam);
			RoundImageView ivTeam = (RoundImageView) findViewById(getId("ivTeam"
					+ i));
			ivTeams.add(ivTeam);
			TextView tvTeam = (TextView) findViewById(getId("tvTeam" + i));
			tvTeams.add(tvTeam);
		}

		for (int i = 1; i <= 8; i++) {
			LinearLayout rlNew = (LinearLayout) findViewById(getId("rlNew" + i));
			rlNews.add(rlNew);
			RoundImageView ivTeam = (RoundImageView) findViewById(getId("ivNew"
					+ i));
			ivNews.add(ivTeam);
			TextView tvTeam = (TextView) findViewById(getId("tvNew" + i));
			tvNews.add(tvTeam);
		}

		// 地区选择
		province = AppPreferenceStore.getProvince();
		city = AppPreferenceStore.getCity();
		// With no stored province, the screen starts on the nationwide entry with an empty city
		// and stores that choice.
		if (TextUtils.isEmpty(province)) {
			province = "全国";
			city = "";
			AppPreferenceStore.setProvince("全国");
			AppPreferenceStore.setCity(city);
		}
		setArea(province, city);

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView
				.setRefreshListener(new RefreshableView.RefreshListener() {

					@Override
					public void onRefresh(RefreshableView view) {
						// A pull to refresh reloads both member sections.
						loadData();
					}
				});

		// First role page: codes 2 to 11, each with its own icon; roleId would stay 0 for a code
		// outside this chain.
		List<Map<String, Object>> role1List = new ArrayList<Map<String, Object>>();
		for (int i = 2; i <= 11; i++) {
			Map<String, Object> roleMap = new HashMap<String, Object>();
			roleMap.put("role", i);
			roleMap.put("roleName", RoleNames.getRoleNameByCode(String
					.valueOf(i)));
			int roleId = 0;
			if (i == 2) {
				roleId = R.drawable.role_photographer;
			} else if (i == 3) {
				roleId = R.drawable.role_cameraman;// 摄像
			} else if (i == 4) {
				roleId = R.drawable.role_shooting;
			} else if (i == 5) {
				roleId = R.drawable.role_festival_makeup_xiu;// 化妆
			} else if (i == 6) {
				roleId = R.drawable.role_dress;
			} else if (i == 7) {
				roleId = R.drawable.role_festival_live;
			} else if (i == 8) {
				roleId = R.drawable.role_party_photo;
			}	else if (i == 9) {
				roleId = R.drawable.role_self_photo;
			}else if (i == 10) {
				roleId = R.drawable.role_teahouse;
			}else if (i == 11) {
				roleId = R.drawable.role_decorate;
			}
			roleMap.put("roleImage", roleId);
			role1List.add(roleMap);
		}
		roleList.add(role1List);

		// Second role page: codes 12 to 21, with role_photographer as the fallback icon.
		List<Map<String, Object>> role2List = new ArrayList<Map<String, Object>>();
		for(int i = 12; i <= 21; i++){

			Map<String, Object> roleMap = new HashMap<String, Object>();
			roleMap.put("role", i);
			roleMap.put("roleName", RoleNames.getRoleNameByCode(String
					.valueOf(i)));
			int roleId = R.drawable.role_photographer;
			if (i == 12) {
				roleId = R.drawable.role_tianxuan;
			} else if (i == 13) {
				roleId = R.drawable.role_majia;
			} else if (i == 14) {
				roleId = R.drawable.role_amy_team;
			} else if (i == 15) {
				roleId = R.drawable.role_video_team;
			} else if (i == 16) {
				roleId = R.drawable.role_work;
			} else if (i == 17) {
				roleId = R.drawable.role_progect;
			} else if (i == 18) {
				roleId = R.drawable.role_star;
			}	else if (i == 19) {
				roleId = R.drawable.role_complete;
			}else if (i == 20) {
				roleId = R.drawable.role_wedding_team;
			}else if (i == 21) {
				roleId = R.drawable.role_focus;
			}
			roleMap.put("roleImage", roleId);
			role2List.add(roleMap);
		}
		roleList.add(role2List);

		/********** 角色栏目 ************/
		int numPoint = 6;
		// Dots are 10 dp square, and the 6 dp gap is split half on each side. At a density of 2
		// that gives 20 px dots with 6 px margins on each side.
		int leftMargin = 0;
		int rightMargin = 0;
		int pointWidth = 0;

		portRoleImg = new ArrayList<ImageView>();
		pointWidth = DensityUtil.dpToPx(getApplicationContext(), 10);
		leftMargin = DensityUtil.dpToPx(getApplicationContext(), numPoint);
		rightMargin = DensityUtil.dpToPx(getApplicationContext(), numPoint);

		leftMargin = leftMargin / 2;
		rightMargin = rightMargin / 2;
		for (int i = 0; i < roleList.size(); i++) {
			ImageView point = new ImageView(this);
			// Dot ids are the page indices 0 and 1.
			point.setId(i);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointWidth, pointWidth);
			params.setMargins(leftMargin, 0, rightMargin, 0);
			point.setLayoutParams(params);
			point.setPadding(5, 5, 5, 5);

			if (i == 0) {
				point.setImageResource(R.drawable.dot_selected);
			} else {
				point.setImageResource(R.drawable.dot_unselected);
			}
			portRoleImg.add(point);
			lRole_focus_indicator_container.addView(point);
			// A page view is inflated for each dot, keeping roleViewList and portRoleImg the same
			// length.
			View view = getLayoutInflater().inflate(R.layout.role_icon, null);
			roleViewList.add(view);
		}
		mViewPager = (ViewPager) findViewById(R.id.role_container);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only the dot matching the selected page gets the selected image.
				for (int i = 0; i < roleList.size(); i++) {
					ImageView point = portRoleImg.get(i);
					if (arg0 == i)
						point.setImageResource(R.drawable.dot_selected);
					else
						point.setImageResource(R.drawable.dot_unselected);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		/********** 加载数据 ************/

		int tempRole = AppPreferenceStore.getRole();
		// A stored role of 1 or less falls back to role 2.
		if (tempRole > 1) {
			role = tempRole;
		} else {
			role = 2;
		}

		tvHotRole.setText("热门"
				+ RoleNames.getRoleNameByCode(String.valueOf(role)));

		// Data is fetched from the network once per calendar day; later openings on the same day
		// draw from the cached responses.
		String lastDate = AppPreferenceStore.getPlannerMemberHomeDate();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = simpleDateFormat.format(new Date());

		if (TextUtils.isEmpty(lastDate)
				|| !TextUtils.equals(lastDate, today)) {
			loadData();
		} else {
			parseData(null);
			parsePlannerData(null);
		}

		// Today's date is stored on every creation, whichever branch ran.
		AppPreferenceStore.setPlannerMemberHomeDate(today);
		// Cached adverts are drawn first, then replaced when loadAdvert returns.
		parseAdvert();
		loadAdvert();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Setting isPause first stops a pending delayed popup from appearing after the activity
		// leaves the screen.
		isPause = true;
		if (schedulePopWindow != null && schedulePopWindow.isShowing()) {
			schedulePopWindow.dismiss();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		isPause = false;
		// The schedule popup is requested again on each resume through PopWindowUtil with 500, and
		// is shown only if the activity has neither paused nor started finishing.
		schedulePopWindow = null;
		PopWindowUtil.showPopWindow(500, this, new PopWindowUtil.PopWindowCallBack() {
			@Override
			public void show() {
				if (!isPause && !isFinishing()) {
					schedulePopWindow = PopWindowUtil.showHomeSchedulePopWindow(getApplicationContext(), lSearchSchedule);
				}
			}
		});
	}

	/**
	 * Grid adapter for one role page; getItem returns the position, and the data is read straight
	 * from the list.
	 */
	class RoleItemAdapter extends BaseAdapter {
		private Context _context;
		private List<Map<String, Object>> roleList;

		public RoleItemAdapter(Context context, List<Map<String, Object>> list) {
			this._context = context;
			this.roleList = list;
		}

		@Override
		public int getCount() {
			return roleList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoleViewHolder holder;
			// New rows inflate role_item and cache their views in a holder on the tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				holder = new RoleViewHolder();
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.role_item, null);
				holder.view = convertView.findViewById(R.id.role);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (RoleViewHolder) convertView.getTag();
			}

			final Map<String, Object> item = roleList.get(position);
			holder.textView.setText(item.get("roleName").toString());
			// roleImage is stored as an Integer, so it passes through toString and parseInt to get
			// the resource id back.
			holder.imageView.setImageResource(Integer.parseInt(item.get(
					"roleImage").toString()));
			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A role tap sets the field and reloads the member section; the choice is not
					// written to AppPreferenceStore here.
					role = Integer.parseInt(item.get("role").toString());

					loadMember();
				}
			});

			return convertView;
		}

		class RoleViewHolder {
			View view;
			ImageView imageView;
			TextView textView;
		}
	}
}
