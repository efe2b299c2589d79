/*
 * Builds a home screen showing hot members and teams for one selected role, a second set of hot
 * planner members, and an advert gallery, all filtered by a province/city area. Each list comes
 * from an OkGo POST, and the raw response is stored in AppPreferenceStore before it is parsed, so
 * parseData and parsePlannerData can re-render the stored copy when passed null. onCreate binds
 * the fixed slot views and restores the area and role from preferences. It then fetches fresh
 * lists once per calendar day or renders the cached JSON. The area popup tracks temporary
 * selections and commits a new area, followed by a reload, only when a city or a province without
 * cities is tapped.
 */
package com.welvolio.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.GalleryAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.ProvinceListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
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

/**
 * Hot-member, team and planner sections use a fixed number of preinflated slots. Each slot is a
 * layout, an image and a text kept in parallel lists, so the same index addresses all three.
 */
public class PlannerHomeActivity2 extends BaseActivity {
	/**
	 * Twelve hot-member slots, where index i holds the views rlRM(i+1), ivRM(i+1) and tvRM(i+1)
	 * bound in onCreate; hotUsers is appended to on every parse and is never cleared.
	 */
	private List<LinearLayout> rlRMs = new ArrayList<LinearLayout>();
	private List<RoundImageView> ivRMs = new ArrayList<RoundImageView>();
	private List<TextView> tvRMs = new ArrayList<TextView>();
	private List<Map<String, String>> hotUsers = new ArrayList<Map<String, String>>();
	
	/**
	 * Nine team slots bound from rlTeam1..rlTeam9 in order, with the parsed team maps appended to
	 * teams on each parse.
	 */
	private List<LinearLayout> rlTeams = new ArrayList<LinearLayout>();
	private List<RoundImageView> ivTeams = new ArrayList<RoundImageView>();
	private List<TextView> tvTeams = new ArrayList<TextView>();
	private List<Map<String, String>> teams = new ArrayList<Map<String, String>>();
	
	/**
	 * Eight slots for the planner-member section bound from rlNew1..rlNew8, with parsed users
	 * appended to newUsers.
	 */
	private List<LinearLayout> rlNews = new ArrayList<LinearLayout>();
	private List<RoundImageView> ivNews = new ArrayList<RoundImageView>();
	private List<TextView> tvNews = new ArrayList<TextView>();
	private List<Map<String, String>> newUsers = new ArrayList<Map<String, String>>();
	
	private TextView tvArea, tvHotRole, tvHotTeam, tvPerson, tvHint;
	private View lNewMore, lInvite, lTeamMore, lRole2, lRole3, lRole4, lRole5, lAdvert, lSearchSchedule;
	private PopupWindow popupwindow;
	private Button btnInvite;
	private String province, city;
	/**
	 * selectProvince and selectCity are the committed positions in provinceList and cityList; the
	 * temp values are what the popup highlights while the user browses. Position 0 of provinceList
	 * is always the nationwide entry, and a city value of -1 means no city is highlighted.
	 */
	private int tempSelectProvince,selectProvince, selectCity, tempSelectCity;
	private RefreshableView refreshableView;
	
	MapListAdapter cityAdapter;
	ProvinceListAdapter provinceAdapter;
	private ImageView loadingImg = null;
	private AnimationDrawable animationDrawable;
	/**
	 * Each province map holds "name" and, except for the nationwide entry, a "cityList" of name
	 * maps that the popup's city column is refilled from.
	 */
	List<Map<String,Object>> provinceList = new ArrayList<Map<String,Object>>();
	List<Map<String, String>> cityList = new ArrayList<Map<String,String>>();
	private AdvertGallery gallery = null;
	/**
	 * Indicator dots, one per advert. parseAdvert replaces this list on every run, and the list's
	 * identity tells a finishing download whether it is still the latest parse.
	 */
	private ArrayList<ImageView> portImg;
	/**
	 * Index of the currently highlighted dot. It is not reset when the dots are rebuilt.
	 */
	private int preSelImgIndex = 0;
	private ArrayList<Map<String, String>> imgList;
	private LinearLayout ll_focus_indicator_container = null;
	@SuppressWarnings("deprecation")
	
	private int role = 2; // 默认查询主持人
	
	/**
	 * Created during construction on the main thread. Its handleMessage is called directly from
	 * the Runnable posted at the end of parseAdvert, so msg.obj is always the adverts JSONArray
	 * and imgList already holds the downloaded entries.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONArray advertArray = (JSONArray) msg.obj;
			// An empty advert array collapses the whole advert area instead of showing an empty
			// gallery.
			if (advertArray.length() == 0) {
				lAdvert.setVisibility(View.GONE);
			} else {
				lAdvert.setVisibility(View.VISIBLE);
			}

			// One 24x24 dot per advert, with view ids 0..n-1, added to the container that
			// parseAdvert emptied beforehand.
			for (int i = 0; i < imgList.size(); i++) {
				ImageView imageView = new ImageView(PlannerHomeActivity2.this);
				imageView.setId(i);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
				imageView.setLayoutParams(params);
				imageView.setPadding(5, 5, 5, 5);
				imageView.setImageResource(R.drawable.user_head_point_bg);
				portImg.add(imageView);
				ll_focus_indicator_container.addView(imageView);
			}
			
			gallery = (AdvertGallery) findViewById(R.id.galleryjs);
			
			gallery.setAdapter(new GalleryAdapter(PlannerHomeActivity2.this, imgList));
			gallery.setFocusable(true);

			// Listeners are attached only when there is at least one advert, which keeps the
			// modulo below from ever dividing by zero through this path.
			if(portImg.size() > 0){
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View view,
											   int position, long arg3) {
	
						// imgList is replaced with an empty list while a new parse downloads, so a
						// selection event in that window is ignored.
						if(imgList.size() == 0){
							return ;
						}
	
						// Gallery positions can exceed the advert count, so they wrap: with 3
						// adverts, position 7 maps to dot 1.
						int pos = position%imgList.size();
	
						// preSelImgIndex can point past a shorter, rebuilt dot list; the check
						// keeps it from indexing out of range.
						if(preSelImgIndex < portImg.size()){
							portImg.get(preSelImgIndex).setImageResource(R.drawable.user_head_point_bg);
							portImg.get(pos).setImageResource(R.drawable.user_head_point_bg_selected);
							preSelImgIndex =  pos;
						}
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
											long arg3) {
						// Tapping an advert opens WebActivity with the advert's "url" passed as
						// "href".
						int pos = arg2%imgList.size();
						if(pos<imgList.size()){
							HashMap map = new HashMap();
							map.put("href", imgList.get(pos).get("url"));
							startIntent(WebActivity.class, map);
							StatisticsUtil.recordEvent("2searchschedule_1_04_avert");
						}
					}
				});
			}
		}
	};
	
	/**
	 * Dispatches clicks by view id after the base class handles them; ids not listed here do
	 * nothing further.
	 */
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {

			case R.id.btnInvite: {
				startIntent(InviteContractActivity.class);
				break;
			}
			case R.id.tvArea: {
				StatisticsUtil.recordEvent("2searchschedule_1_01_area");
				// A second tap on the area label closes an open popup instead of reopening it.
				if((popupwindow != null) && (popupwindow.isShowing())){
					popupwindow.dismiss();
					return ;
				}
				
				// The popup is built lazily. The touch listener in initmPopupWindowView nulls it
				// on dismissal, so a later tap rebuilds it and rereads area.json.
				if (popupwindow == null) {
					initmPopupWindowView();
				}

				// Resets the highlights to the committed area so that browsing abandoned in an
				// earlier opening is not shown again.
				tempSelectProvince = selectProvince;
				tempSelectCity = selectCity;
				provinceAdapter.notifyDataSetChanged();
				cityAdapter.notifyDataSetChanged();

				popupwindow.showAsDropDown(view, 0, 5);

				break;
			}
			case R.id.tvPerson: {
				AppPreferenceStore.putBoolean("popWindowHomeSchedule",true);
				startIntent(PlannerSearchScheduleActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_02_searchschedule");
				break;
			}
			case R.id.lSearchSchedule: {
				startIntent(PlannerSearchPersonAndTeamActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_03_searchperson");
				break;
			}
			case R.id.lTeamMore: {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("role", role);
				startIntent(PlannerTeamMoreActivity.class, map);
				StatisticsUtil.recordEvent("2searchschedule_1_12_hot_team_more");
				break;
			}
			case R.id.lNewMore: {
				startIntent(PlannerUserMoreActivity.class);
				StatisticsUtil.recordEvent("2searchschedule_1_13_hot_planner_more");
				break;
			}
			// Choosing a role reloads only the hot-member section. The role is persisted in
			// loadMember only when the request succeeds.
			case R.id.lRole2: {
				role = 2;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_05_host");
				break;
			}
			case R.id.lRole3: {
				role = 3;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_06_shexiang");
				break;
			}
			case R.id.lRole4: {
				role = 4;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_07_sheying");
				break;
			}
			case R.id.lRole5: {
				role = 5;
				loadMember();
				StatisticsUtil.recordEvent("2searchschedule_1_08_huazhuang");
				break;
			}

		}

	}

	/**
	 * The slot views must be bound before parseData or parsePlannerData run, because those methods
	 * index into the slot lists directly.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_planner_home2);

		loadingImg = (ImageView) findViewById(R.id.loading_file_image);
		animationDrawable = (AnimationDrawable) loadingImg.getDrawable();

		lAdvert.setVisibility(View.VISIBLE);
		
		tvArea.setOnClickListener(this);
		tvPerson.setOnClickListener(this);
		lSearchSchedule.setOnClickListener(this);
		lTeamMore.setOnClickListener(this);
		lNewMore.setOnClickListener(this);
		lRole2.setOnClickListener(this);
		lRole3.setOnClickListener(this);
		lRole4.setOnClickListener(this);
		lRole5.setOnClickListener(this);

		// View ids are looked up by name, such as "rlRM1" through "rlRM12", so list order matches
		// slot numbering.
		for (int i = 1; i <= 12; i++) {
			LinearLayout rm = (LinearLayout) findViewById(getId("rlRM" + i));
			rlRMs.add(rm);
			RoundImageView iv = (RoundImageView) findViewById(getId("ivRM" + i));
			ivRMs.add(iv);
			TextView tv = (TextView) findViewById(getId("tvRM" + i));
			tvRMs.add(tv);
		}
		
		for (int i = 1; i <= 9; i++) {
			LinearLayout rm = (LinearLayout) findViewById(getId("rlTeam" + i));
			rlTeams.add(rm);
			RoundImageView iv = (RoundImageView) findViewById(getId("ivTeam" + i));
			ivTeams.add(iv);
			TextView tv = (TextView) findViewById(getId("tvTeam" + i));
			tvTeams.add(tv);
		}
		
		for (int i = 1; i <= 8; i++) {
			LinearLayout rm = (LinearLayout) findViewById(getId("rlNew" + i));
			rlNews.add(rm);
			RoundImageView iv = (RoundImageView) findViewById(getId("ivNew" + i));
			ivNews.add(iv);
			TextView tv = (TextView) findViewById(getId("tvNew" + i));
			tvNews.add(tv);
		}
		
		province = AppPreferenceStore.getProvince();
		city = AppPreferenceStore.getCity();
		// An empty stored province falls back to the nationwide entry with an empty city, and that
		// default is written back so later requests send it.
		if(TextUtils.isEmpty(province)){
			province = "全国";
			city = "";
			AppPreferenceStore.setProvince("全国");
			AppPreferenceStore.setCity("");
		}
		setArea(province, city);
		
		refreshableView = (RefreshableView) findViewById(R.id.refresh_view);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				loadData();
			}
		});
		
		// Restores the last role that loaded successfully and labels the section header with it
		// before any data arrives.
		role = AppPreferenceStore.getPlannerMemberRole();
		tvHotRole.setText("热门" + RoleNames.getRoleNameByCode(String.valueOf(role)));

		String homeDate = AppPreferenceStore.getPlannerMemberHomeDate();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		
		// Fetches only when the stored date string differs from today's yyyy-MM-dd string; on a
		// second launch the same day the cached responses are rendered instead.
		if(TextUtils.isEmpty(homeDate) || !TextUtils.equals(homeDate, today)){
			loadData();
		}else{
			parseData(null);
			parsePlannerData(null);
		}

		// Today is stored even if the fetch fails. An error path then re-renders the cached
		// response, so the day still counts as fetched.
		AppPreferenceStore.setPlannerMemberHomeDate(today);
		// Cached adverts render immediately. One second later, loadAdvert requests fresh ones and
		// parses again.
		parseAdvert();

		baseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAdvert();
			}
		}, 1000);
	}

	/**
	 * Stores the response only when result is 1 but parses in every success case, so a failed
	 * result re-renders whatever advert JSON was cached earlier.
	 */
	private void loadAdvert() {
		HttpParams params = new HttpParams();
		OkGo.post(MyApplication.baseUrl + "listAdvert.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject wholeResponse, String data) throws Exception {
	           	if (result == 1) {
	           		AppPreferenceStore.setAdvert(data);
				}
	           	parseAdvert();
			}
		});
	}
	
	/**
	 * Rebuilds the advert state from the cached JSON. Dots and lists are reset on the main thread,
	 * and images are downloaded on a worker thread. An empty cache returns before anything is
	 * reset, leaving the current gallery in place.
	 */
	private synchronized void parseAdvert(){
        try {
            String advertString = AppPreferenceStore.getAdvert();
            if (TextUtils.isEmpty(advertString)) {
                return;
            }

            View view = findViewById(R.id.ll_focus_indicator_container);
            ll_focus_indicator_container = (LinearLayout) view;
            ll_focus_indicator_container.removeAllViews();
            imgList = new ArrayList<Map<String, String>>();
            portImg = new ArrayList<ImageView>();
            // Snapshot of this run's dot list, compared later to detect whether a newer
            // parseAdvert has replaced it.
            final ArrayList<ImageView> currentDots = portImg;
            JSONObject advertJson = new JSONObject(advertString);
            int result = advertJson.getInt("result");
            if (result == 1) {
                JSONObject dataJson = advertJson.getJSONObject("data");
                final JSONArray advertArray = dataJson.getJSONArray("adverts");
                // 在后台线程中下载广告图片，完成后通知handler
                Thread advertThread = new Thread() {
                    public void run() {
                        try {
                            final ArrayList<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < advertArray.length(); i++) {
                                JSONObject advertJson = advertArray.getJSONObject(i);
                                Map<String, String> advert = JsonUtils.jsonToMap(advertJson);
                                String image = AdvertGallery.downloadImage(advert.get("image"));
                                advert.put("image", image);
                                loaded.add(advert);
                            }
                            final Message message = new Message();
                            message.obj = advertArray;
                            // Switches back to the handler's thread before touching views. For
                            // example, the cached parse from onCreate and the refreshed parse one
                            // second later can overlap, and only the later one is applied.
                            handler.post(new Runnable() {
                                public void run() {
                                    // Only the most recent parse updates the gallery.
                                    if (portImg == currentDots) {
                                        imgList = loaded;
                                        handler.handleMessage(message);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                advertThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Requests hot members for the stored area and current role. The city is blanked for the
	 * nationwide entry and the four municipality names, which have no city level in the popup. The
	 * loading animation runs between onBefore and onAfter.
	 */
	private void loadMember() {
		HttpParams params = new HttpParams();
		params.put("province", AppPreferenceStore.getProvince());
		params.put("city", AppPreferenceStore.getCity());
		params.put("role", role);
		
		if(TextUtils.equals(AppPreferenceStore.getProvince().toString(),"全国") || 
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"北京市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"上海市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"天津市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"重庆市")){
			params.put("city", "");
		}
		
        OkGo.post(MyApplication.baseUrl+"homeHotMember.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject wholeResponse, String data) throws Exception {
				// Role and response are persisted together only on success, so the cached JSON
				// always matches the stored role.
				AppPreferenceStore.setPlannerMemberRole(role);
				AppPreferenceStore.setHomeHotMember(data);
				parseData(data);
			}

			@Override
			public void onError(String errorMessage) {
				super.onError(errorMessage);
				// On a network error the last successful response is re-rendered from the cache.
				parseData(null);
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				loadingImg.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				loadingImg.setVisibility(View.INVISIBLE);
				animationDrawable.stop();
			}
		});
	}

	/**
	 * Renders a hot-member response, or the cached one when data is null; empty data renders
	 * nothing. Any parse or layout exception is caught and printed, leaving the section partly
	 * updated.
	 */
	private void parseData(String data) {
		if(data == null) {
			data = AppPreferenceStore.getHomeHotMember();
		}
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int result = json.getInt("result");
				String message = json.getString("message");
				
				if (result == 1) {
					JSONObject data_ = json.getJSONObject("data");
					if(data_.getInt("teamMore")==1){
						lTeamMore.setVisibility(View.VISIBLE);
					}else{
						lTeamMore.setVisibility(View.GONE);
					}
					lInvite.setVisibility(View.GONE);
					tvHotRole.setText("热门" + RoleNames.getRoleNameByCode(String.valueOf(role)));
					// All twelve slots are first made invisible, and the last three are collapsed.
					// The counts below then reopen as many as needed.
					findViewById(R.id.rlRM9).setVisibility(View.GONE);
					findViewById(R.id.rlRM10).setVisibility(View.GONE);
					findViewById(R.id.rlRM11).setVisibility(View.GONE);
					
					for (int i = 0; i < rlRMs.size(); i++) {
						rlRMs.get(i).setVisibility(View.INVISIBLE);
					}
					
					// The team header uses the first two characters of the role name. A shorter
					// name throws here, and the catch below abandons the rest of the rendering.
					tvHotTeam.setText(RoleNames.getRoleNameByCode(String.valueOf(role)).subSequence(0, 2) + "团队");
					
					JSONArray teams = data_.getJSONArray("teams");
					// Team i fills team slot i, so more than nine teams would run past the slot
					// lists and end in the catch.
					for (int i = 0; i < teams.length(); i++) {
						final Map<String, String> team = JsonUtils.jsonToMap(teams.getJSONObject(i));
						this.teams.add(team);
						ImageLoader2.loadThumbnail100(team.get("logo"), ivTeams.get(i));
						tvTeams.get(i).setText(team.get("name"));
						rlTeams.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("teamId", team.get("teamId"));
								map.put("name", team.get("name"));
								startIntent(TeamHomeActivity.class, map);
							}
						});
					}
					// Team rows are trimmed by exact count: 9 shows slots 7-9, 6 hides 7 but shows
					// 8 and 9, and 3 hides 7 and 8 but shows 9. Any other count, such as 5, hides
					// all three.
					if(teams.length()==9){
						findViewById(R.id.rlTeam7).setVisibility(View.VISIBLE);
						findViewById(R.id.rlTeam8).setVisibility(View.VISIBLE);
						findViewById(R.id.rlTeam9).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.rlTeam7).setVisibility(View.GONE);
						if(teams.length()<9 && teams.length()==6){
							findViewById(R.id.rlTeam8).setVisibility(View.VISIBLE);
							findViewById(R.id.rlTeam9).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.rlTeam8).setVisibility(View.GONE);
							if(teams.length()<6 && teams.length()==3){
								findViewById(R.id.rlTeam9).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.rlTeam9).setVisibility(View.GONE);
							}
						}
					}
					if(teams.length()<3){
						findViewById(R.id.rlTeam3).setVisibility(View.GONE);
					}else{
						findViewById(R.id.rlTeam3).setVisibility(View.VISIBLE);
					}
					
					final JSONArray hotUsers = data_.getJSONArray("hotUsers");
					
					// Slots 9-11 reopen by count: more than 8 users shows all three, 5-8 shows 9
					// and 10, and 1-4 shows only 9. For example, 6 users leave slot 11 collapsed.
					if(hotUsers.length()>8){
						findViewById(R.id.rlRM9).setVisibility(View.VISIBLE);
						findViewById(R.id.rlRM10).setVisibility(View.VISIBLE);
						findViewById(R.id.rlRM11).setVisibility(View.VISIBLE);
					}else if(hotUsers.length()>4){
						findViewById(R.id.rlRM10).setVisibility(View.VISIBLE);
						findViewById(R.id.rlRM9).setVisibility(View.VISIBLE);
					}else if(hotUsers.length()>0){
						findViewById(R.id.rlRM9).setVisibility(View.VISIBLE);
					}

					int userLength = hotUsers.length();
					// With fewer than 8 users, an invite hint names the area without its trailing
					// 市. A province ending in 市 overrides the city, so "北京市" becomes "北京".
					if(hotUsers.length() < 8){
						lInvite.setVisibility(View.VISIBLE);
						String city_ = city;
						if(city_.endsWith("市")){
							city_ = city.substring(0, city.length() - 1);
						}
						
						if(province.endsWith("市")){
							city_ = province.substring(0, province.length() - 1);
						}
						
						String roleName = RoleNames.getRoleNameByCode(String.valueOf(role));
						tvHint.setText(city_ + "地区" + roleName + "太少了，\n赶紧邀请" + roleName + "加入吧！");
					}
					
					// 团队不足3个时，团队显示在热门成员的末尾
					if((teams.length()>0)&&(teams.length()<3)){
						userLength = Math.max(0, userLength - teams.length());
					}
					
					for (int i = 0; i < userLength; i++) {
						rlRMs.get(i).setVisibility(View.VISIBLE);
						final Map<String, String> user = JsonUtils.jsonToMap(hotUsers.getJSONObject(i));
						this.hotUsers.add(user);
						ImageLoader2.loadThumbnail80(user.get("avatar"), ivRMs.get(i));
						tvRMs.get(i).setText(user.get("name"));
						rlRMs.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Map<String, Object> map = new HashMap<>();
								map.put("accessToken", user.get("accessToken"));
								map.put("name", user.get("name"));
								startIntent(PlannerUserInfoActivity.class, map);
								StatisticsUtil.recordEvent("2searchschedule_1_09_hot_user");
							}
						});
					}
					
					// Teams fill the slots right after the users, and each opens its team home
					// page. They are also inserted into hotUsers at matching offsets.
					if((teams.length()>0)&&(teams.length()<3)){
						for (int i = 0; i < teams.length(); i++) {
							rlRMs.get(userLength+i).setVisibility(View.VISIBLE);
							final Map<String, String> team = JsonUtils.jsonToMap(teams.getJSONObject(i));
							this.hotUsers.add(userLength+i, team);
							ImageLoader2.loadThumbnail100(team.get("logo"), ivRMs.get(userLength+i));
							tvRMs.get(userLength+i).setText(team.get("name"));
							rlRMs.get(userLength+i).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Map<String, Object> map = new HashMap<>();
									map.put("teamId", team.get("teamId"));
									map.put("name", team.get("name"));
									startIntent(TeamHomeActivity.class, map);
									StatisticsUtil.recordEvent("2searchschedule_1_10_hot_team");
								}
							});
						}
					}
					
				} else {
					// A non-1 result shows the server's message, and the slots keep whatever the
					// earlier hiding left.
					showLongToast(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Renders the planner-member response, or the cached one when data is null. Slots past the
	 * user count become invisible, keeping their space, while slot 8 is collapsed entirely when
	 * there are fewer than 8 users. Taps navigate by accessToken and the user's own role.
	 */
	private void parsePlannerData(String data) {
		if(data == null) {
			data = AppPreferenceStore.getHotPlannerMember();
		}
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int result = json.getInt("result");
				String message = json.getString("message");
				
				if (result == 1) {
					JSONObject data_ = json.getJSONObject("data");
					if(data_.getInt("moreUser")==1){
						lNewMore.setVisibility(View.VISIBLE);
					}else{
						lNewMore.setVisibility(View.GONE);
					}

					final JSONArray hotUsers = data_.getJSONArray("hotUsers");
					for (int i = 0; i < rlNews.size(); i++) {
						rlNews.get(i).setVisibility(i < hotUsers.length() ? View.VISIBLE : View.INVISIBLE);
					}
					if(hotUsers.length()>=8){
						findViewById(R.id.rlNew8).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.rlNew8).setVisibility(View.GONE);
					}
					for (int i = 0; i < hotUsers.length(); i++) {
						final Map<String, String> user = JsonUtils.jsonToMap(hotUsers.getJSONObject(i));
						this.newUsers.add(user);
						ImageLoader2.loadThumbnail80(user.get("avatar"), ivNews.get(i));
						tvNews.get(i).setText(user.get("name"));
						rlNews.get(i).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ActivityNavigator.startUserHome(PlannerHomeActivity2.this, user.get("accessToken"), user.get("role"));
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

	/**
	 * Shows the city name, except for the nationwide entry and the four municipalities, which have
	 * no city and show the province name.
	 */
	private void setArea(String province, String city) {
		tvArea.setText(city);
		if(TextUtils.equals(province, "北京市")
				|| TextUtils.equals(province, "天津市")
				|  TextUtils.equals(province, "上海市")
				|  TextUtils.equals(province, "重庆市")
				|  TextUtils.equals(province, "全国")){
			tvArea.setText(province);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marks the screen as paused so a delayed popup callback will not show, and closes any
		// schedule popup already shown.
		isPause = true;
		if(schedulePopWindow!=null && schedulePopWindow.isShowing()){
			schedulePopWindow.dismiss();
		}
	}

	private PopupWindow schedulePopWindow = null;
	private boolean isPause = false;

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		// The reference is cleared so that onPause only dismisses a popup created during this
		// resume.
		schedulePopWindow = null;
		PopWindowUtil.showPopWindow(500, this, new PopWindowUtil.PopWindowCallBack() {
			@Override
			public void show() {
				// Checked again inside the callback because the activity may have paused or
				// started finishing between the request and the callback.
				if (!isPause && !isFinishing()) {
					schedulePopWindow = PopWindowUtil.showHomeSchedulePopWindow(getApplicationContext(), lSearchSchedule);
				}
			}
		});
	}

	/**
	 * Builds the area popup from the area.json asset and wires the province and city lists. It
	 * also sets selectProvince and selectCity from the stored area so the first opening highlights
	 * it.
	 */
	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(
				R.layout.pop_area,
				null, false);
		
		// 创建PopupWindow实例，宽度和高度均为MATCH_PARENT
		popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the window.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that reach the root, outside the lists, close the popup and null the
				// reference, forcing a rebuild on the next area tap. Returning false leaves the
				// event unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		
		ListView provinceView = (ListView) customView.findViewById(R.id.listView1);
		ListView cityView = (ListView) customView.findViewById(R.id.listView2);
		
		try{
			InputStream json = getResources().getAssets().open("area.json");
			// The buffer is sized by available(), and the whole asset is read with a single read
			// call.
			int len = json.available();// 得到数据的大小
			byte[] buffer = new byte[len];// 定义byte数组
			json.read(buffer); // 读取数据到 buffer 中
			String content = new String(buffer, "utf-8");
			
			JSONObject jsonObject = new JSONObject(content);
			int result = jsonObject.getInt("result");
			jsonObject.getString("message");
			if(result == 1){
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray provinces = data.getJSONArray("provinces");
				
				provinceList.clear();
				cityList.clear();
				// The nationwide entry is prepended, so province i of the JSON sits at position i
				// + 1. That is why selectProvince is set to i + 1.
				Map<String,Object> map0 = new HashMap<String, Object>();
				map0.put("name", "全国");
				provinceList.add(map0);
				
				for(int i = 0; i < provinces.length(); i++){
					Map<String,Object> map = new HashMap<String, Object>();
					JSONObject jo = provinces.getJSONObject(i);
					String provinceName = jo.getString("name");
					map.put("name", jo.getString("name"));
					boolean thisProvinceSelect = false;
					if(TextUtils.equals(this.province, jo.getString("name"))){
						this.selectProvince = i + 1;
						thisProvinceSelect = true;
					}
					
					List<Map<String,String>> citys = new ArrayList<Map<String,String>>();
					// The four municipalities get an empty city list. For other provinces,
					// cityList is preloaded only for the stored province so the city column opens
					// already filled.
					if(!TextUtils.equals("北京市", provinceName) && 
							!TextUtils.equals("上海市", provinceName)&&
							!TextUtils.equals("天津市", provinceName)&&
							!TextUtils.equals("重庆市", provinceName)){
						JSONArray cityArray = jo.getJSONArray("citys");
						for(int j = 0; j < cityArray.length(); j++){
							JSONObject jo2 = cityArray.getJSONObject(j);
							Map<String,String> map2 = new HashMap<String, String>();
							map2.put("name", jo2.getString("name"));
							citys.add(map2);
							if(thisProvinceSelect){
								if(TextUtils.equals(this.city, jo2.getString("name"))){
									this.selectCity = j;
								}
							}
						}
						
						if(thisProvinceSelect){
							this.cityList.addAll(citys);
						}
					}
					map.put("cityList", citys);
					this.provinceList.add(map);
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The city column highlights tempSelectCity. A tap commits the browsed province together
		// with the tapped city, persists them, sets the area alert, updates the label and reloads
		// both member sections.
		cityAdapter = new MapListAdapter(getApplicationContext(), cityList, new MapListAdapter.ItemBinder() {

			@Override
			public void handle(final MapListAdapter.ViewHolder holder, final Map<String, String> t, final int position) {
				holder.texts.get(0).setText(t.get("name").toString());
				if (position==tempSelectCity) {
					holder.texts.get(0).setTextColor(getResources().getColor(R.color.C1));
				}else {
					holder.texts.get(0).setTextColor(0xFF000000);
				}
				holder.itemViews.get(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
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
		},R.layout.pop_area_item);
		cityView.setAdapter(cityAdapter);
		
		// Tapping a province that has cities only swaps the city column and moves the highlight.
		// The city highlight clears to -1 when the province differs from the committed one.
		// Nationwide and municipality taps commit immediately with an empty city, reload, and
		// empty the city column.
		provinceAdapter = new ProvinceListAdapter(getApplicationContext(), provinceList, new ProvinceListAdapter.ProvinceItemHandler() {
			
			@Override
			public void handle(final ProvinceListAdapter.ProvinceViewHolder holder, final Map<String,Object> t, final int position) {
				holder.texts.get(0).setText(t.get("name").toString());
				if (position==tempSelectProvince) {
					holder.texts.get(0).setTextColor(getResources().getColor(R.color.C1));
				}else {
					holder.texts.get(0).setTextColor(0xFF000000);
				}
				holder.itemViews.get(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Map<String,Object> point = provinceList.get(position);
						if(!TextUtils.equals(point.get("name").toString(), "全国") &&
								!TextUtils.equals(point.get("name").toString(), "北京市") && 
								!TextUtils.equals(point.get("name").toString(), "上海市") &&
								!TextUtils.equals(point.get("name").toString(), "天津市") &&
								!TextUtils.equals(point.get("name").toString(), "重庆市")){
							cityList.clear();
							cityList.addAll((List<Map<String,String>>)point.get("cityList"));
							cityAdapter.notifyDataSetChanged();
							tempSelectProvince = position;
							
							if(selectProvince != tempSelectProvince){
								tempSelectCity = -1;
							}
							provinceAdapter.notifyDataSetChanged();
						}else{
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
						}
					}
				});
			}
		},R.layout.pop_area_item);
		provinceView.setAdapter(provinceAdapter);
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		loadMember();
		loadPlannerData();
	}
	
	/**
	 * Requests planner members for the stored area without a role, blanking the city for the
	 * nationwide entry and the municipalities. Success caches and renders the response; an error
	 * re-renders the cached copy.
	 */
	public void loadPlannerData() {
		HttpParams params = new HttpParams();
		params.put("province", AppPreferenceStore.getProvince());
		params.put("city", AppPreferenceStore.getCity());
		
		if(TextUtils.equals(AppPreferenceStore.getProvince().toString(),"全国") || 
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"北京市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"上海市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"天津市")||
				TextUtils.equals(AppPreferenceStore.getProvince().toString(),"重庆市")){
			params.put("city", "");
		}
		
        OkGo.post(MyApplication.baseUrl+"homeHotPlannerMember.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject wholeResponse, String data) throws Exception {
				AppPreferenceStore.setHotPlannerMember(data);
				parsePlannerData(data);
			}

			@Override
			public void onError(String errorMessage) {
				super.onError(errorMessage);
				parsePlannerData(null);
			}
		});
	}
}
