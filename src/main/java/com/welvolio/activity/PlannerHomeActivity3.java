/*
 * Builds a home screen that shows a banner of adverts, two swipeable pages of role icons, a grid
 * of hot members and teams for the chosen role and area, and a grid of newer planners. Member and
 * planner lists come from POST requests filtered by the province and city in AppPreferenceStore.
 * Each response is cached there and parsed into fixed slots of views, and on the same calendar day
 * the cached copies are parsed instead of fetched. Adverts are fetched, cached, then parsed on a
 * worker thread that downloads each image and posts the list back to a handler. A popup of
 * provinces and cities changes the stored area and reloads both lists.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.GalleryAdapter;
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
import com.welvolio.view.AdvertGallery;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.RoundImageView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class PlannerHomeActivity3 extends BaseActivity implements EasyPermissions.PermissionCallbacks{

	/**
	 * Row that receives one dot per role page; onCreate fills it and onPageSelected highlights the
	 * dot matching the current page.
	 */
	private LinearLayout lRole_focus_indicator_container;
	private ViewPager mViewPager;

	private TextView tvArea, tvPerson;
	private View lSearchSchedule, lTeamMore, lNewMore;

	private RefreshableView refreshableView;

	private Button btnInvite;
	private View lAdvert, lInvite;

	/**
	 * The 12 hot-member slots found by id in onCreate; parseData writes into them by index, so the
	 * slot count caps how many members and teams it can show.
	 */
	private List<LinearLayout> rlRMs = new ArrayList<>();
	private List<RoundImageView> ivRMs = new ArrayList<>();
	private List<TextView> tvRMs = new ArrayList<>();
	/**
	 * Grows on every parse and is never read back; the click listeners capture their own map
	 * instead.
	 */
	private List<Map<String, String>> hotUsers = new ArrayList<>();

	/**
	 * The 9 team slots; parseData shows one per entry of the "teams" array.
	 */
	private List<LinearLayout> rlTeams = new ArrayList<>();
	private List<RoundImageView> ivTeams = new ArrayList<>();
	private List<TextView> tvTeams = new ArrayList<>();
	private List<Map<String, String>> teams = new ArrayList<>();

	/**
	 * The 8 slots filled by parsePlannerData from the "hotUsers" array of the planner response.
	 */
	private List<LinearLayout> rlNews = new ArrayList<>();
	private List<RoundImageView> ivNews = new ArrayList<>();
	private List<TextView> tvNews = new ArrayList<>();
	private List<Map<String, String>> newUsers = new ArrayList<>();

	private TextView tvHotRole, tvHotTeam, tvHint;

	private AnimationDrawable animationDrawable;
	private ImageView loadingImg = null;

	/**
	 * Committed area choice, as indexes into provinceList and the province's city list; selectCity
	 * is -1 when the area has no city.
	 */
	private int selectCity, selectProvince;
	/**
	 * Highlight state while the popup is being browsed; copied from the committed pair each time
	 * the popup opens and only written back when a city or city-less area is tapped.
	 */
	private int tempSelectCity, tempSelectProvince;
	/**
	 * Area names sent to the server and shown in tvArea; kept equal to the values in
	 * AppPreferenceStore.
	 */
	private String province, city;

	/**
	 * Created lazily on the first tap on tvArea, and set back to null when a touch on its root
	 * view dismisses it, so the next tap rebuilds it.
	 */
	private PopupWindow popupwindow;
	// popup列表
	List<Map<String, Object>> provinceList = new ArrayList<>();
	/**
	 * Backing list of cityAdapter, filled in place and followed by notifyDataSetChanged so the
	 * adapter keeps pointing at the same list.
	 */
	List<Map<String, String>> cityList = new ArrayList<>();

	ProvinceListAdapter provinceAdapter;
	MapListAdapter cityAdapter;

	private AdvertGallery gallery = null;

	/**
	 * 影像列表
	 */
	private ArrayList<Map<String, String>> imgList;
	/**
	 * 分页图标
	 */
	private ArrayList<ImageView> portImg;

	/**
	 * Two pages of role entries, each entry a map of "role", "roleName" and "roleImage"; page i
	 * backs roleViewList.get(i) and portRoleImg.get(i).
	 */
	private List<List<Map<String, Object>>> roleList = new ArrayList<>();
	private ArrayList<ImageView> portRoleImg = new ArrayList<>();
	private List<View> roleViewList = new ArrayList<>();
	/** 上一张选中的图片下标 **/
	private int preSelImgIndex = 0;
	/** 当前广告解析批次 **/
	private int advertGeneration = 0;
	/**
	 * Looked up again on each parseAdvert call and emptied there before the worker thread starts.
	 */
	private LinearLayout ll_focus_indicator_container = null;

	/**
	 * Role code whose hot members are requested; taken from stored preferences in onCreate when
	 * above 1, otherwise 2, and changed by role icons and the four role buttons.
	 */
	private int role = 2;

	private PopupWindow schedulePopWindow = null;
	/**
	 * Set in onPause and cleared in onResume so the delayed schedule popup is not shown after the
	 * screen is left.
	 */
	private boolean isPause = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planner_home3);

		loadingImg = (ImageView) findViewById(R.id.loadingImg);
		animationDrawable = (AnimationDrawable) loadingImg.getDrawable();

		lAdvert.setVisibility(View.VISIBLE);

		tvArea.setOnClickListener(this);
		tvPerson.setOnClickListener(this);
		lSearchSchedule.setOnClickListener(this);
		lTeamMore.setOnClickListener(this);
		lNewMore.setOnClickListener(this);

		LinearLayout rlRM;
		RoundImageView ivRM;
		TextView tvRM;

		// Views are looked up by generated names such as "rlRM1" to "rlRM12", so index i in each
		// list is the same on-screen slot.
		for(int i = 1; i <= 12; i++) {
			rlRM = (LinearLayout) findViewById(getId("rlRM" + i));
			rlRMs.add(rlRM);
			ivRM = (RoundImageView) findViewById(getId("ivRM" + i));
			ivRMs.add(ivRM);
			tvRM = (TextView) findViewById(getId("tvRM" + i));
			tvRMs.add(tvRM);
		}

		LinearLayout rlTeam;
		RoundImageView ivTeam;
		TextView tvTeam;

		for(int i=1;i<=9;i++) {
			rlTeam = (LinearLayout) findViewById(getId("rlTeam"+i));
			rlTeams.add(rlTeam);
			ivTeam = (RoundImageView) findViewById(getId("ivTeam"+i));
			ivTeams.add(ivTeam);
			tvTeam = (TextView) findViewById(getId("tvTeam"+i));
			tvTeams.add(tvTeam);
		}

		for(int i=1;i<=8;i++) {
			LinearLayout rlNew = (LinearLayout) findViewById(getId("rlNew"+i));
			rlNews.add(rlNew);
			RoundImageView ivNew = (RoundImageView) findViewById(getId("ivNew"+i));
			ivNews.add(ivNew);
			TextView tvNew = (TextView) findViewById(getId("tvNew"+i));
			tvNews.add(tvNew);
		}

		// With no stored province the area defaults to the nationwide entry with an empty city,
		// and that default is written back so later requests send it.
		province = AppPreferenceStore.getProvince();
		city = AppPreferenceStore.getCity();
		if(TextUtils.isEmpty(province)) {
			province = "全国";
			city = "";
			AppPreferenceStore.setProvince(province);
			AppPreferenceStore.setCity(city);
		}
		setArea(province, city);

		refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
		// Pull-to-refresh runs the same loadData used after an area change.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				loadData();
			}
		});

		// 角色 2-11 的图标
		List<Map<String, Object>> subRoleList = new ArrayList<>();
		// First page holds role codes 2 to 11, ten entries; each code has its own drawable branch
		// and the name comes from RoleNames.
		for(int i = 2; i <= 11; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("role", i);
			map.put("roleName", RoleNames.getRoleNameByCode(String.valueOf(i)));

			int res;
			if(i == 2)
				res = R.drawable.main_home_plan_dealer;
			else if(i == 3)
				res = 2131165854;
			else if(i == 4)
				res = 2131165861;
			else if(i == 5)
				res = 2131165862;
			else if(i == 6)
				res = 2131165847;
			else if(i == 7)
				res = 2131165852;
			else if(i == 8)
				res = 2131165846;
			else if(i == 9)
				res = 2131165843;
			else if(i == 10)
				res = 2131165844;
			else if(i == 11)
				res = 2131165860;
			else
				res = R.drawable.main_home_plan_dealer;
			map.put("roleImage", res);
			subRoleList.add(map);
		}
		roleList.add(subRoleList);
		// 角色 12-21 的图标
		subRoleList = new ArrayList<>();
		// Second page holds role codes 12 to 21, also ten entries.
		for(int i = 12; i <= 21; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("role", i);
			map.put("roleName", RoleNames.getRoleNameByCode(String.valueOf(i)));
			int res;
			if(i == 12)
				res = 2131165853;
			else if(i == 13)
				res = 2131165848;
			else if(i == 14)
				res = 2131165868;
			else if(i == 15)
				res = 2131165863;
			else if(i == 16)
				res = 2131165869;
			else if(i == 17)
				res = 2131165858;
			else if(i == 18)
				res = 2131165865;
			else if(i == 19)
				res = 2131165867;
			else if(i == 20)
				res = 2131165864;
			else if(i == 21)
				res = 2131165845;
			else
				res = R.drawable.main_home_plan_dealer;
			map.put("roleImage", res);
			subRoleList.add(map);
		}
		roleList.add(subRoleList);

		int dp8 = DensityUtil.dpToPx(getApplicationContext(), 6f);

		// One dot and one inflated page per role page; with two pages this gives two dots, the
		// first drawn as selected to match the pager's starting page.
		for(int i = 0; i < roleList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dpToPx(getApplicationContext(), 10f), DensityUtil.dpToPx(getApplicationContext(), 10f));
			layoutParams.setMargins(dp8 / 2, 0, dp8 / 2, 0);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);

			// 默认选中第一页
			if(i == 0) {
				imageView.setImageResource(R.drawable.planner_role_dot_selected);
			} else {
				imageView.setImageResource(R.drawable.planner_index_banner_prot_indicator_unselected);
			}
			portRoleImg.add(imageView);
			lRole_focus_indicator_container.addView(imageView);

			View view = getLayoutInflater().inflate(R.layout.role_grid_item, null);
			roleViewList.add(view);
		}

		mViewPager = (ViewPager) findViewById(R.id.vpTeamAndUser);

		mViewPager.setAdapter(pagerAdapter);

		// Redraws every dot on each page change so exactly the dot at position is selected; for
		// position 1, dot 0 turns unselected and dot 1 selected.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				for(int i = 0; i < roleList.size(); i++) {
					portRoleImg.get(i).setImageResource(position == i ? R.drawable.planner_role_dot_selected
							: R.drawable.planner_index_banner_prot_indicator_unselected);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Codes of 1 or below are not shown in the role pages, so they fall back to 2.
		int role = AppPreferenceStore.getRole();
		if(role > 1) {
			this.role = role;
		} else {
			this.role = 2;
		}

		tvHotRole.setText("热门"+RoleNames.getRoleNameByCode(String.valueOf(this.role)));

		// Daily cache: if the stored date equals today as yyyy-MM-dd, both lists are parsed from
		// preferences without a request; otherwise they are fetched. Today's date is stored
		// afterwards in both cases.
		String date = AppPreferenceStore.getPlannerMemberHomeDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(new Date());
		if(!TextUtils.isEmpty(date) && TextUtils.equals(date, currentDate)) {
			parseData(null);
			parsePlannerData(null);
		} else
			loadData();
		AppPreferenceStore.setPlannerMemberHomeDate(currentDate);

		// Advert list is requested one second after creation; the response triggers parseAdvert
		// again.
		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAdvert();
			}
		},1000);

		String[] perms = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Already-cached adverts are parsed at once only when storage permissions are held;
		// otherwise parsing waits for onPermissionsGranted with request code 10001.
		if (EasyPermissions.hasPermissions(this, perms)) {
			parseAdvert();
		} else {
			EasyPermissions.requestPermissions(this, "喜鹊功能中包括图片上传，浏览等功能，请同意喜鹊使用相册，文件读取权限!", 10001, perms);
		}
	}

	/**
	 * Receives the advert list once every image has been downloaded on the worker thread, and
	 * builds one indicator dot per image on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only the most recent parse may build the banner.
			if (msg.arg1 != advertGeneration) {
				return;
			}
			// Replaces the list that parseAdvert emptied, so the gallery and its listeners read
			// the downloaded entries.
			imgList = (ArrayList<Map<String, String>>) msg.obj;

			int count = imgList.size();
			if (count == 0) {
				lAdvert.setVisibility(View.GONE);
			} else {
				lAdvert.setVisibility(View.VISIBLE);
			}

			// Both sizes are converted from dp to pixels; the one named dp5 gives the vertical
			// margins and half of dp8 each horizontal margin.
			int dp5 = DensityUtil.dpToPx(getApplicationContext(), 8f);
			int dp8 = DensityUtil.dpToPx(getApplicationContext(), 6f);
			for(int i = 0; i < imgList.size(); i++) {
				// ImageView
				ImageView imageView = new ImageView(PlannerHomeActivity3.this);
				imageView.setId(i);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtil.dpToPx(getApplicationContext(), 10f), DensityUtil.dpToPx(getApplicationContext(), 10f));
				layoutParams.setMargins(dp8 / 2, dp5, dp8 / 2, dp5);
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(5, 5, 5, 5);

				imageView.setImageResource(R.drawable.planner_index_banner_prot_indicator_unselected);
				portImg.add(imageView);
				ll_focus_indicator_container.addView(imageView);
			}

			// 图片广播
			gallery = (AdvertGallery) findViewById(R.id.gallery);
			gallery.setAdapter(new GalleryAdapter(PlannerHomeActivity3.this, imgList));
			gallery.setFocusable(true);

			// 绑定事件监听
			if(portImg.size() > 0) {
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// 判断当前是否有广告图片
						if(imgList.size() == 0) {
							return;
						}

						// 改变分页操作
						int newSel = position % imgList.size();
						if(preSelImgIndex < portImg.size() && newSel < portImg.size()) {
							portImg.get(preSelImgIndex).setImageResource(R.drawable.planner_index_banner_prot_indicator_unselected);
							portImg.get(newSel).setImageResource(R.drawable.planner_index_banner_prot_indicator_selected);
							preSelImgIndex = newSel;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Same folding as selection; the tapped entry's "url" value is passed to
						// WebActivity under the key "href".
						int newSel = arg2 % imgList.size();
						if (newSel < imgList.size()) {
							Map<String, Object> advertData = new HashMap<>();
							advertData.put("href", imgList.get(newSel).get("url"));
							startIntent(WebActivity.class, advertData);
							StatisticsUtil.recordEvent("2searchschedule_1_04_avert");
						}
					}
				});
			}
		}
	};


	/**
	 * Reads the stored advert response, clears the old indicators and lists, then downloads each
	 * image off the main thread and hands the list to the handler.
	 */
	private synchronized void parseAdvert() {
		try {

			String advertData = AppPreferenceStore.getAdvert();
			if(!TextUtils.isEmpty(advertData)) {
				ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container2);
				ll_focus_indicator_container.removeAllViews();
				imgList = new ArrayList<>();
				portImg = new ArrayList<>();
				final int generation = ++advertGeneration;

				JSONObject jsonObject = new JSONObject(advertData);
				int result = jsonObject.getInt("result");
				// A stored response whose result is not 1 still clears the indicators but never
				// sends a message, so the old banner adapter stays.
				if(result == 1) {

					JSONObject jObj = jsonObject.getJSONObject("data");
					final JSONArray advertArray = jObj.getJSONArray("adverts");

					// Image downloads block, so they run on a new thread; each entry's "image" URL
					// is replaced with the path returned by downloadImage before the list is
					// posted.
					new Thread() {

						@Override
						public void run() {
							try {
								final ArrayList<Map<String, String>> list = new ArrayList<>();
								for(int i = 0; i < advertArray.length(); i++) {
									JSONObject obj = advertArray.getJSONObject(i);
									Map<String, String> jsonMap = JsonUtils.jsonToMap(obj);
									String imgUrl = jsonMap.get("image");
									String path = AdvertGallery.downloadImage(imgUrl);
									jsonMap.put("image", path);

									list.add(jsonMap);
								}

								Message message = new Message();
								message.obj = list;
								message.arg1 = generation;
								handler.sendMessage(message);

							} catch(Exception e) {
								e.printStackTrace();
							}
						}

					}.start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	private void loadAdvert() {

		HttpParams params = new HttpParams();


		// Request is tagged with this activity so OkGo can find it by tag.
		PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "listAdvert.do").tag(PlannerHomeActivity3.this).params(params);

		request.execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
				// Only a successful response replaces the cache, but parseAdvert runs in both
				// cases, so a failed response re-renders the previously stored adverts.
				if (result == 1) {
					AppPreferenceStore.setAdvert(data);
				}

				parseAdvert();
			}
		});
	}

	/**
	 * Sends the stored area and current role; for the nationwide entry and the four listed
	 * municipalities the city is overwritten with an empty string, so results cover the whole
	 * area.
	 */
	private void loadMember() {
		HttpParams params = new HttpParams();

		params.put("province", AppPreferenceStore.getProvince(), new boolean[0]);
		params.put("city", AppPreferenceStore.getCity(), new boolean[0]);
		params.put("role", role, new boolean[0]);

		if (TextUtils.equals(AppPreferenceStore.getProvince().toString(), "全国") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "北京市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "上海市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "天津市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "重庆市")) {
			params.put("city", "", new boolean[0]);
		}

		PostRequest request =  OkGo.<String>post(MyApplication.baseUrl + "homeHotMember.do").tag(PlannerHomeActivity3.this).params(params);


		request.execute(new JsonCallback() {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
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
			public void onError(String message) {

				// On failure the cached response is parsed instead, so the screen keeps the last
				// successful data.
				super.onError(message);

				parseData(null);
			}

			@Override
			public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
				AppPreferenceStore.setHomeHotMember(data);
				parseData(data);
			}
		});
	}


	/**
	 * A null argument means parse the cached response; an empty or missing cache does nothing. Any
	 * malformed field or a count beyond the fixed slots throws, is caught below, and leaves the
	 * rest of the screen as far as it was drawn.
	 */
	private void parseData(String data) {
		if(data == null)
			data = AppPreferenceStore.getHomeHotMember();
		if(!TextUtils.isEmpty(data)) {

			try {
				JSONObject jsonObject = new JSONObject(data);

				int result = jsonObject.getInt("result"); 
				String message = jsonObject.getString("message");

				if(result == 1) {
					JSONObject jObj = jsonObject.getJSONObject("data");

					if(jObj.getInt("teamMore") == 1) {
						lTeamMore.setVisibility(View.VISIBLE);
					} else {
						lTeamMore.setVisibility(View.GONE);
					}
					lInvite.setVisibility(View.GONE);
					tvHotRole.setText("热门" + RoleNames.getRoleNameByCode(String.valueOf(role)));

					// All three hot-member headers and all 12 slots are hidden first, and the
					// count-based code below shows only what the new data needs.
					findViewById(R.id.tvHotPerson1).setVisibility(View.GONE);
					findViewById(R.id.tvHotPerson2).setVisibility(View.GONE);
					findViewById(R.id.tvHotPerson3).setVisibility(View.GONE);

					for(int i = 0; i < rlRMs.size(); i++)
						rlRMs.get(i).setVisibility(View.INVISIBLE);

					// Uses the first two characters of the role name, so role names need at least
					// two characters.
					tvHotTeam.setText(RoleNames.getRoleNameByCode(String.valueOf(role)).subSequence(0, 2) + "团队");

					final JSONArray teamsArray = jObj.getJSONArray("teams");
					int lision = teamsArray.length();

					for(int i = 0; i < rlTeams.size(); i++)
						rlTeams.get(i).setVisibility(View.INVISIBLE);

					// Assumes at most 9 teams, one per slot in rlTeams.
					for(int i = 0; i < lision; i++) {
						rlTeams.get(i).setVisibility(View.VISIBLE);
						JSONObject obj = teamsArray.getJSONObject(i);
						Map<String, String> map = JsonUtils.jsonToMap(obj);
						teams.add(map);

						ImageLoader2.loadThumbnail100(map.get("logo"), ivTeams.get(i));
						tvTeams.get(i).setText(map.get("name"));

						final Map<String, String> team = map;
						rlTeams.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Map<String, Object> param = new HashMap<String, Object>();
								param.put("teamId", team.get("teamId"));
								param.put("name", team.get("name"));
								startIntent(TeamHomeActivity.class, param);
							}
						});
					}

					if (lision == 9) {
						findViewById(R.id.lline4).setVisibility(View.VISIBLE);
						findViewById(R.id.lline3).setVisibility(View.VISIBLE);
						findViewById(R.id.lline2).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.lline4).setVisibility(View.GONE);
						if (lision < 9 && lision == 6) {
							findViewById(R.id.lline3).setVisibility(View.VISIBLE);
							findViewById(R.id.lline2).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.lline3).setVisibility(View.GONE);
							if (lision < 6 && lision == 3) {
								findViewById(R.id.lline2).setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.lline2).setVisibility(View.GONE);
							}
						}
					}

					if (lision < 3) {
						findViewById(R.id.lline1).setVisibility(View.GONE);
					} else {
						findViewById(R.id.lline1).setVisibility(View.VISIBLE);
					}

					final JSONArray hotUsersArray = jObj.getJSONArray("hotUsers");
					// One header per block of four members: 1 to 4 show one, 5 to 8 show two, 9 or
					// more show three.
					if(hotUsersArray.length() > 8) {
						findViewById(R.id.tvHotPerson3).setVisibility(View.VISIBLE);
						findViewById(R.id.tvHotPerson2).setVisibility(View.VISIBLE);
						findViewById(R.id.tvHotPerson1).setVisibility(View.VISIBLE);
					} else if(hotUsersArray.length() > 4) {
						findViewById(R.id.tvHotPerson2).setVisibility(View.VISIBLE);
						findViewById(R.id.tvHotPerson1).setVisibility(View.VISIBLE);
					} else if(hotUsersArray.length() > 0 ) {
						findViewById(R.id.tvHotPerson1).setVisibility(View.VISIBLE);
					}


					// Fewer than 8 members shows the invite box. The hint uses the city without a
					// trailing "市"; when the province itself ends in "市" its trimmed name is used
					// instead. For province "上海市" the hint starts with "上海", and for the
					// nationwide entry with an empty city it starts with an empty name.
					if(hotUsersArray.length() < 8) {
						lInvite.setVisibility(View.VISIBLE);
						String cityStr = city;
						if(cityStr.endsWith("市"))
							cityStr = cityStr.substring(0, cityStr.length() - 1);
						if(province.endsWith("市"))
							cityStr = province.substring(0, province.length() - 1);
						String roleStr = RoleNames.getRoleNameByCode(String.valueOf(role));
						tvHint.setText(cityStr + "地区"+roleStr+"太少了，\n赶紧邀请" + roleStr + "加入吧！");
					}

					// With one or two teams the last slots are kept for them: 12 members and 2
					// teams give li = 10, members fill slots 0 to 9 and the teams fill slots 10
					// and 11.
					int li = hotUsersArray.length();
					if(lision > 0 && lision < 3)
						li = li - lision;
					// Assumes li is at most 12, the number of member slots.
					for(int i = 0; i < li; i++) {
						rlRMs.get(i).setVisibility(View.VISIBLE);
						JSONObject obj = hotUsersArray.getJSONObject(i);
						Map<String, String> map = JsonUtils.jsonToMap(obj);
						hotUsers.add(map);

						ImageLoader2.loadThumbnail80(map.get("avatar"), ivRMs.get(i));
						tvRMs.get(i).setText(map.get("name"));

						final Map<String, String> user = map;
						rlRMs.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								Map<String, Object> param = new HashMap<String, Object>();
								param.put("accessToken", user.get("accessToken"));
								param.put("name", user.get("name"));
								startIntent(PlannerUserInfoActivity.class, param);

								StatisticsUtil.recordEvent("2searchschedule_1_09_hot_user");
							}
						});
					}
					//补充热门用户
					if(lision > 0 && lision < 3){
						for(int i = 0; i < lision; i++) {
							rlRMs.get(li+i).setVisibility(View.VISIBLE);
							JSONObject obj = teamsArray.getJSONObject(i);
							Map<String, String> map = JsonUtils.jsonToMap(obj);
							hotUsers.add(li+i,map);

							ImageLoader2.loadThumbnail100(map.get("logo"), ivRMs.get(li+i));
							tvRMs.get(li+i).setText(map.get("name"));

							final Map<String, String> team = map;
							rlRMs.get(li+i).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									Map<String, Object> param = new HashMap<String, Object>();
									param.put("teamId", team.get("teamId"));
									param.put("name", team.get("name"));
									startIntent(TeamHomeActivity.class, param);
									StatisticsUtil.recordEvent("2searchschedule_1_10_hot_team");
								}
							});
						}
					}
				} else {
					showLongToast(message);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same cache fallback and error handling as parseData, for the newer planners grid of 8 slots.
	 */
	private void parsePlannerData(String data) {
		if(data == null)
			data = AppPreferenceStore.getHotPlannerMember();
		if(!TextUtils.isEmpty(data)) {

			try {
				JSONObject jsonObject = new JSONObject(data);

				int result = jsonObject.getInt("result");
				String message = jsonObject.getString("message");

				if(result == 1) {

					JSONObject jObj = jsonObject.getJSONObject("data");

					if(jObj.getInt("moreUser") == 1) {
						lNewMore.setVisibility(View.VISIBLE);
					} else {
						lNewMore.setVisibility(View.GONE);
					}

					final JSONArray hotUserArray = jObj.getJSONArray("hotUsers");
					// The extra heading shows only when the response fills all 8 slots.
					if(hotUserArray.length() >= 8) {
						findViewById(R.id.tvNewPlannerMore).setVisibility(View.VISIBLE);
					}else
						findViewById(R.id.tvNewPlannerMore).setVisibility(View.GONE);

					for(int i = 0; i < rlNews.size(); i++)
						rlNews.get(i).setVisibility(View.INVISIBLE);

					for(int i = 0; i < hotUserArray.length(); i++) {
						rlNews.get(i).setVisibility(View.VISIBLE);
						JSONObject obj = hotUserArray.getJSONObject(i);
						Map<String, String> map = JsonUtils.jsonToMap(obj);
						newUsers.add(map);

						ImageLoader2.loadThumbnail80(map.get("avatar"), ivNews.get(i));
						tvNews.get(i).setText(map.get("name"));

						final Map<String, String> user = map;
						rlNews.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the user's own "role" value, not the role chosen on this
								// screen.
								ActivityNavigator.startUserHome(PlannerHomeActivity3.this, user.get("accessToken"), user.get("role"));
								StatisticsUtil.recordEvent("2searchschedule_1_11_hot_planner");
							}
						});
					}



				} else {
					showLongToast(message);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pages are the views prebuilt in roleViewList, and the page view itself serves as the key
	 * object, which is why isViewFromObject compares identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		/**
		 * 从ViewPager中删除集合中对应索引的View对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(roleViewList.get(position));
		}

		@Override
		public int getCount() {
			return roleViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A new RoleItemAdapter is attached each time a page is added back, binding that
			// page's role entries.
			container.addView(roleViewList.get(position));

			GridView gv = (GridView) roleViewList.get(position).findViewById(R.id.gv);
			List<Map<String, Object>> list = roleList.get(position);
			RoleItemAdapter adapter = new RoleItemAdapter(PlannerHomeActivity3.this, list);
			gv.setAdapter(adapter);

			return roleViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	};

	/**
	 * Shows the city, but for the nationwide entry and the four listed municipalities, whose city
	 * is empty, shows the province name instead.
	 */
	private void setArea(String province, String city) {
		tvArea.setText(city);
		if (TextUtils.equals(province, "北京市")
				|| TextUtils.equals(province, "天津市")
				|| TextUtils.equals(province, "上海市")
				| TextUtils.equals(province, "重庆市")
				|| TextUtils.equals(province, "全国")) {
			tvArea.setText(province);
		}
	}


	/**
	 * Grid adapter for one role page; its roleList field is that page's entries, not the
	 * activity's two-page list.
	 */
	class RoleItemAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, Object>> roleList;

		public RoleItemAdapter(Context context, List<Map<String, Object>> roleList) {
			this.context = context;
			this.roleList = roleList;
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
			RoleViewHolder viewHolder = null;
			// Standard holder reuse: a recycled cell keeps its looked-up views in its tag, so only
			// new cells inflate the layout.
			if(convertView == null) {
				viewHolder = new RoleViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.role_grid_item_1, null);
				viewHolder.view = convertView.findViewById(R.id.lView);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RoleViewHolder) convertView.getTag();
			}

			final Map<String, Object> map = roleList.get(position);

			viewHolder.textView.setText(map.get("roleName").toString());
			viewHolder.imageView.setImageResource(Integer.parseInt(map.get("roleImage").toString()));

			// Tapping a role changes the activity's role and reloads hot members only; the planner
			// list is left as is.
			viewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					role = Integer.parseInt(map.get("role").toString());
					loadMember();
				}
			});

			return convertView;
		}

		class RoleViewHolder {
			ImageView imageView;
			TextView textView;
			View view;
		}
	}

	/**
	 * Builds the area popup and both lists from the bundled area.json asset. provinceList always
	 * starts with a nationwide entry, so a province at array index i sits at list position i + 1,
	 * which is why selectProvince is set to i + 1. The four listed municipalities get empty city
	 * lists. cityList starts filled with the stored province's cities so the right-hand list
	 * matches the current choice.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.home_area_pop, null, false);
		// 创建PopupWindow实例,宽度和高度均为MATCH_PARENT
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);

		// A background drawable is set so outside touches can dismiss the popup.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// Any touch on the popup root dismisses it and drops the reference, so the next tap on
		// tvArea rebuilds it and re-reads the asset.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		ListView cityListView = (ListView) customView.findViewById(R.id.lvCity);
		ListView provinceListView = (ListView) customView.findViewById(R.id.lvProvince);

		try {
			InputStream in = getResources().getAssets().open("area.json");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);

			String json = new String(buffer, "utf-8");

			JSONObject jsonObject = new JSONObject(json);
			int result = jsonObject.getInt("result");
			String message = jsonObject.getString("message");

			if(result == 1) {

				JSONObject jObj = jsonObject.getJSONObject("data");
				final JSONArray provincesArray = jObj.getJSONArray("provinces");

				provinceList.clear();
				cityList.clear();
				Map<String, Object> province = new HashMap<String, Object>();
				province.put("name", "全国");
				provinceList.add(province);

				for(int i = 0; i < provincesArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = provincesArray.getJSONObject(i);
					String name = obj.getString("name");
					map.put("name", obj.getString("name"));

					boolean isCuurentProvince = false;
					// Matches the stored province name; this.province is the field, while the
					// local map named province shadows it in this method.
					if(TextUtils.equals(this.province, obj.getString("name"))) {
						selectProvince = i + 1;
						isCuurentProvince = true;
					}

					List<Map<String, String>> subList = new ArrayList<>();
					if(!TextUtils.equals("北京市", name) && !TextUtils.equals("上海市", name)
							&& !TextUtils.equals("天津市", name) && !TextUtils.equals("重庆市", name)) {

						JSONArray subArray = obj.getJSONArray("citys");
						for(int j = 0; j < subArray.length(); j++) {
							JSONObject sub = subArray.getJSONObject(j);
							Map<String, String> subMap = new HashMap<String, String>();
							subMap.put("name", sub.getString("name"));
							subList.add(subMap);

							// selectCity is the city's index within its province's list, matching
							// positions in cityList when that province is shown.
							if(isCuurentProvince && TextUtils.equals(city, sub.getString("name"))) {
								selectCity = j;
							}
						}

						if(isCuurentProvince)
							cityList.addAll(subList);
					}

					map.put("cityList", subList);

					provinceList.add(map);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}


		/**
		 * 城市列表
		 */
		cityAdapter = new MapListAdapter(getApplicationContext(), cityList, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
				holder.textViews.get(0).setText(item.get("name").toString());

				// Highlights by tempSelectCity, the browsing state, not the committed selectCity.
				holder.textViews.get(0).setTextColor(position == tempSelectCity ?
						getResources().getColor(R.color.main_color) : Color.BLACK);

				holder.views.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Choosing a city commits both the city and the province being browsed,
						// saves them, updates tvArea and reloads both lists.
						selectCity = position;

						cityAdapter.notifyDataSetChanged();
						selectProvince = tempSelectProvince;
						popupwindow.dismiss();

						province = provinceList.get(selectProvince).get("name").toString();
						city = cityList.get(selectCity).get("name");

						AppPreferenceStore.setProvince(province);
						AppPreferenceStore.setCity(city);
						AppPreferenceStore.setAreaAlert(true);

						setArea(province, city);

						loadData();
					}
				});
			}
		}, R.layout.home_area_item);
		cityListView.setAdapter(cityAdapter);


		/**
		 * 省份列表
		 */
		provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList, new ProvinceListAdapter.ProvinceItemHandler() {

			@Override
			public void handle(ProvinceListAdapter.ProvinceViewHolder holder, final Map<String, Object> item, final int position) {
				holder.textViews.get(0).setText(item.get("name").toString());

				holder.textViews.get(0).setTextColor(position == tempSelectProvince ?
						getResources().getColor(R.color.main_color) : Color.BLACK);

				holder.views.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Map<String, Object> p = provinceList.get(position);

						// The nationwide entry and municipalities have no cities, so tapping them
						// commits at once with an empty city and selectCity -1.
						if(TextUtils.equals(p.get("name").toString(), "全国")
								|| TextUtils.equals(p.get("name").toString(), "北京市")
								|| TextUtils.equals(p.get("name").toString(), "上海市")
								|| TextUtils.equals(p.get("name").toString(), "天津市")
								|| TextUtils.equals(p.get("name").toString(), "重庆市")) {
							selectProvince = position;
							selectCity = -1;

							popupwindow.dismiss();

							province = provinceList.get(selectProvince).get("name").toString();
							city = "";

							AppPreferenceStore.setProvince(province);
							AppPreferenceStore.setCity(city);
							AppPreferenceStore.setAreaAlert(true);

							setArea(province, city);

							loadData();

							cityList.clear();
							cityAdapter.notifyDataSetChanged();

						} else {
							// Other provinces only fill the city list and move the highlight;
							// nothing is saved until a city is tapped.
							cityList.clear();
							cityList.addAll((List<Map<String, String>>)p.get("cityList"));

							cityAdapter.notifyDataSetChanged();

							tempSelectProvince = position;

							// Browsing a province other than the committed one clears the city
							// highlight; returning to the committed one keeps the old
							// tempSelectCity.
							if(selectProvince != tempSelectProvince)
								tempSelectCity = -1;
							provinceAdapter.notifyDataSetChanged();
						}
					}
				});
			}

		}, R.layout.home_area_item);
		provinceListView.setAdapter(provinceAdapter);
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadMember();

		loadPlannerData();
	}

	/**
	 * Sends the stored area only, with the same empty-city rule as loadMember, and no role.
	 */
	public void loadPlannerData() {

		HttpParams params = new HttpParams();

		params.put("province", AppPreferenceStore.getProvince(), new boolean[0]);
		params.put("city", AppPreferenceStore.getCity(), new boolean[0]);

		if (TextUtils.equals(AppPreferenceStore.getProvince().toString(), "全国") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "北京市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "上海市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "天津市") ||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(), "重庆市")) {
			params.put("city", "", new boolean[0]);
		}


		PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "homeHotPlannerMember.do").tag(PlannerHomeActivity3.this).params(params);


		request.execute(new JsonCallback() {
			@Override
			public void onError(String message) {
				super.onError(message);

				parsePlannerData(null);
			}

			@Override
			public void onSuccess(int result, String message, JSONObject jsonObject, String data) throws Exception {
				AppPreferenceStore.setHotPlannerMember(data);
				parsePlannerData(data);
			}
		});
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch(v.getId()) {

			case R.id.tvArea:
				StatisticsUtil.recordEvent("2searchschedule_1_01_area");
				// Tapping tvArea while the popup is open closes it instead of reopening.
				if(popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 这里写明模拟menu的PopupMenu隐藏消失
					return;
				}

				if(popupwindow == null) {
					initmPopupWindowView();
				}

				// Highlights start from the committed choice each time the popup opens, discarding
				// any earlier browsing.
				tempSelectProvince = selectProvince;
				tempSelectCity = selectCity;

				provinceAdapter.notifyDataSetChanged();
				cityAdapter.notifyDataSetChanged();

				popupwindow.showAsDropDown(v, 0, 5);// 相对于点击的控件显示，x、y 偏移
				break;
			case R.id.tvPerson:
				startIntent(PlannerSearchPersonAndTeamActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_03_searchperson");
				break;
			case R.id.lSearchSchedule:
				AppPreferenceStore.putBoolean("popWindowHomeSchedule", true);
				startIntent(PlannerSearchScheduleActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_02_searchschedule");
				break;
			case R.id.lTeamMore:

				Map<String,Object> mp = new HashMap<>();
				mp.put("role", role);
				startIntent(PlannerTeamMoreActivity.class,mp);

				StatisticsUtil.recordEvent("2searchschedule_1_12_hot_team_more");
				break;
			case R.id.lNewMore:
				startIntent(PlannerUserMoreActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_13_hot_planner_more");
				break;
			// These four buttons set role codes 2 to 5 directly and reload hot members, like the
			// role icons.
			case R.id.rlHost:
				role =2;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_05_host");
				break;
			case R.id.rlShexiang:
				role =3;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_06_shexiang");
				break;
			case R.id.rlSheying:
				role =4;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_07_sheying");
				break;
			case R.id.rlHuaZhuang:
				role =5;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_08_huazhuang");
				break;
			case R.id.btnInvite:
				startIntent(InviteContractActivity.class);
				break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		if (schedulePopWindow !=null && schedulePopWindow.isShowing()) {
			schedulePopWindow.dismiss();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// 10001 is the request code used in onCreate; a dialog is shown only when the user chose
		// not to be asked again.
		if (requestCode == 10001) {
			if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
				showPermissionDialog("请允许喜鹊使用相册、文件读取权限，否则喜鹊部分功能将不能正常使用额！",10001);
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		// Granting the storage permissions runs the advert parse that onCreate skipped.
		if (requestCode == 10001) {
			parseAdvert();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so EasyPermissions calls onPermissionsGranted or
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		isPause = false;
		schedulePopWindow = null;
		// Passes a delay of 500 to PopWindowUtil; the callback re-checks isPause and isFinishing
		// because the screen may have been left during the wait.
		PopWindowUtil.showPopWindow(500, this, new PopWindowUtil.PopWindowCallBack() {
			@Override
			public void show() {
				if (!isPause && !isFinishing()) {
					schedulePopWindow = PopWindowUtil.showHomeSchedulePopWindow(getApplicationContext(),lSearchSchedule);
				}
			}
		});
	}
}
