/*
 * Shows a team's home page: a header filled from the team-info JSON cached in AppPreferenceStore,
 * five tabbed sections (dynamics, members, videos, prices, contacts), a free-schedule search
 * result and a "more info" panel. Tab clicks go through onClick to setSelect1 to setSelect5, which
 * swap indicator lines, tab colors and content containers, and fetch a section only while its
 * backing list is empty. Each loader posts the team id to a server endpoint, caches the raw
 * response string in AppPreferenceStore and passes it to a parse method. The parse method rebuilds
 * a list of group maps, and a BaseAdapter inner class renders that list, with a nested
 * MapListAdapter grid or list per group. Dynamics are paged through pageNo and total, and the next
 * page is requested when the scroll view reaches its bottom. A NetworkReceiver registered in
 * onCreate shows or hides the network banner, and onDestroy unregisters it.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.CircleImageView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.datepicker.TimeOptionView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamHomeInfoActivity extends BaseActivity {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because Android's unregisterReceiver throws IllegalArgumentException for a receiver that is
	 * not registered.
	 */
	private NetworkReceiver networkReceiver;
	private CircleImageView ivLogo;
	private ImageView homeImageView;
	private TextView tvTeamName,tvPhone,tvAddress,tvDongTai,tvMember,tvShiping,tvContract,tvIntro,tvPriceDesc,tvMoreInfo;
	/**
	 * Read from the cached team info in onCreate. An empty phone keeps the call row and the
	 * floating call button hidden. logo and homeUrl feed both share popups.
	 */
	private String phone,logo,homeUrl;
	private View lPhone,lDongTai,lMember,lShiping,lContract;
	private LinearListView dynamicListView,priceListView,scheduleListView;
	private View dynamicView,teamMemberView,vidoeView,priceView,contractView;
	/**
	 * Paging state for the dynamics tab. pageNo is the next page to request and is incremented
	 * only after a successful response. total is the server's count, overwritten by parseDynamic.
	 * For example, with total 23 and pageSize 10, pages 1, 2 and 3 are fetched, dynamicList
	 * reaches 23 entries, and the next loadDynamic call returns without a request.
	 */
	private int pageNo = 1, pageSize = 10,total = 0;
	private List<Map<String, String>> dynamicList = new ArrayList<>();
	/**
	 * Guards against overlapping page requests from the scroll-bottom listener. It is set there
	 * before loadDynamic and cleared in onAfter, or when loadDynamic finds nothing left to load.
	 */
	private boolean isLoad = false;
	/**
	 * Each entry is a group map holding "echelonName" (a String) and "userList" (a List of
	 * per-user maps). contractList, priceList, videoList and scheduleList below use the same
	 * shape, and the adapters read them by those two keys.
	 */
	private List<Map<String, Object>> memberList = new ArrayList<>();
	private LinearListView teamMemberListView,contractListView,vidoeListView;
	private DynamicListAdapter dynamicAdapter;
	TeamMemberAdapter teamMemberAdapter;
	PriceAdapter priceAdapter;
	VideoAdapter videoAdapter;
	ContractAdapter contractAdapter;
	/**
	 * These lists are handed to the adapters once in onCreate and are then cleared and refilled in
	 * place, so they must not be reassigned or the adapters would keep showing the old objects.
	 */
	private List<Map<String, Object>> contractList = new ArrayList<>();
	private List<Map<String, Object>> priceList = new ArrayList<>();
	private List<Map<String, Object>> videoList = new ArrayList<>();
	private ImageView	ivCall;
	private View lView;
	private View lSearchSchedule;
	private TextView tvSchedule,tvSearchScheduleCancal,tvSearchScheduleOk;
	/**
	 * Wheel picker for the schedule search. Its change listener in onCreate writes scheduleDate
	 * and time.
	 */
	TimeOptionView timeOptionView;				//时间选择
	/**
	 * A yyyy-MM-dd string, taken from the intent, the picker, or today's date. It is sent to
	 * teamScheduleSearchList.do and put into the schedule share URL and title.
	 */
	private String scheduleDate;
	/**
	 * 1-based time slot: picker option index 0..4 maps to 1..5, in the order of optionsItems. It
	 * defaults to 1 and is passed to Schedule.getTimeStr for display.
	 */
	private Integer time = 1;
	private View scheduleView;
	private List<Map<String, Object>> scheduleList = new ArrayList<>();
	private View lScheduleSearch;
	/**
	 * After onCreate, screenWidth holds the smaller of the two display dimensions.
	 */
	int screenWidth,screenHeight;
	ScheduleAdapter scheduleAdapter;
	private TextView tvTotalAccessCount;
	private View lCall,memberInfoView,teamInfoView;
	private TextView tvScheduleShare;
	
	/**
	 * The five slot labels shown by timeOptionView. Their order fixes the time value each one
	 * produces (position + 1).
	 */
	private ArrayList<String> optionsItems = new ArrayList<>();
	/**
	 * lPriceDesc is hidden when the team has no price description. lLoadMore is the footer shown
	 * only while a dynamics page after the first is loading.
	 */
	private  View lPriceDesc,lTeamBottom,lLoadMore;
	private TextView scheduleTextView;
	
	/**
	 * Underline per tab; the visible one marks the selected tab. The scroll-bottom listener also
	 * checks lDongTaiLine to decide whether the dynamics tab is active before paging.
	 */
	private View lContractLine,lMemberLine,lShipingLine,lPriceLine,lDongTaiLine;
	private TextView tvPrice;
	private ScrollBottomScrollView scrollView;
	
	private View lPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_home_info);
		setBackButton();
		setTitleMessage("团队主页");
		
		// Listens for ConnectivityManager.CONNECTIVITY_ACTION so the network banner follows
		// connection changes while the page is open.
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		
		// Takes the display height into screenWidth and the width into screenHeight, then keeps
		// the smaller one in screenWidth. For example, a 1080x1920 portrait display gives
		// screenWidth 1920, and 1920 > 1080 reduces it to 1080.
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if(screenWidth>screenHeight){
			screenWidth = screenHeight;
		}
		
		// These views all route to onClick below, which dispatches by view id.
		lDongTai.setOnClickListener(this);
		lMember.setOnClickListener(this);
		lShiping.setOnClickListener(this);
		lPrice.setOnClickListener(this);
		lContract.setOnClickListener(this);
		
		ivCall.setOnClickListener(this);
		lCall.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		
		lScheduleSearch.setOnClickListener(this);
		tvSearchScheduleOk.setOnClickListener(this);
		tvSearchScheduleCancal.setOnClickListener(this);
		tvMoreInfo.setOnClickListener(this);
		tvScheduleShare.setOnClickListener(this);
		//时间选择器
		
		optionsItems.add("上午");
		// The label order must match Schedule.getTimeStr's numbering, because the wheel index plus
		// one is stored as time.
		optionsItems.add("中午");
		optionsItems.add("下午");
		optionsItems.add("晚上");
		optionsItems.add("全天");
		
		
		timeOptionView.setPicker(optionsItems);
		// Converts a wheel pick into the request form. Month and day are zero-padded, so month 3
		// and day 7 become "03" and "07", and options 2 becomes time 3.
		timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
			@Override
			public void onWhellChange(int year, int month, int date, int options) {
				LogUtils.logMessage("year="+year + " month="+month +" day="+date + " options="+options);
				scheduleDate = year+"-"+(month<10?("0"+month):month)+"-"+(date<10?("0"+date):date);
				time  = options+1;
			}
		});
		
		
		homeImageView.setOnClickListener(this);
		// Team info comes from the cached string rather than a request. Any missing key makes
		// getString throw, and the catch below skips the rest of the header setup; the adapters
		// and loaders after the try still run.
		try {
			String teamInfoStr = AppPreferenceStore.getTeamInfo();
			if(!TextUtils.isEmpty(teamInfoStr)){
				JSONObject response = new JSONObject(teamInfoStr);
				int result = response.getInt("result");
				String message = response.getString("message");
				// Only result 1 fills the header, adds the share button and shows the search
				// button. Any other result shows the cached message as a long toast.
				if(result==1){
					JSONObject data = response.getJSONObject("data");
					JSONObject teamInfo = data.getJSONObject("teamInfo");
					logo = teamInfo.getString("logo");
					String name = teamInfo.getString("name");
					phone = teamInfo.getString("phone");
					String intro = teamInfo.getString("intro");
					String address = teamInfo.getString("address");
					String priceDesc = teamInfo.getString("priceDesc");
					homeUrl = teamInfo.getString("homeUrl");
					
					tvTeamName.setText(name);
					tvPhone.setText(phone);
					tvAddress.setText(address);
					tvPriceDesc.setText(priceDesc);
					
					
					ImageLoader2.loadThumbnail100(logo, ivLogo);
					String homeImage = teamInfo.getString("homeImage");
					
					ImageLoader2.loadWideImage(homeImage, homeImageView);
					
					initInfo(2131231873, "客服电话", phone);
					initInfo(2131231686, "地址", address);
					
					
					if(!TextUtils.isEmpty(intro)&&intro.length()<=0){
						tvIntro.setGravity(Gravity.RIGHT);
					}
					tvIntro.setText(intro);
					// With no phone, both the phone row and the floating call button are hidden.
					// The scroll listener and the dynamics onAfter check phone before showing
					// lCall again, so it stays hidden.
					if(TextUtils.isEmpty(phone)){
						lPhone.setVisibility(View.GONE);
						lCall.setVisibility(View.GONE);
					}else{
						lCall.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(priceDesc)){
						lPriceDesc.setVisibility(View.GONE);
					}
					
					// The share title uses the team name as currently displayed, and the link is
					// MyApplication.shareBaseUrl followed by the cached homeUrl.
					setTitleButton(R.drawable.ic_action_share, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String title = "【"+tvTeamName.getText().toString()+"】成员档期、作品合集！";
							String address = MyApplication.shareBaseUrl + homeUrl;
							ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
								@Override
								public void start() {

								}
								
								@Override
								public void success() {

								}
							};
							SharePopupWindow windows = new SharePopupWindow(TeamHomeInfoActivity.this, TeamHomeInfoActivity.this, title, null, logo, address, shareCallback);
							windows.show(TeamHomeInfoActivity.this);
							
							StatisticsUtil.onEvent("6team_2_01_share");

						}
					});
					
					lScheduleSearch.setVisibility(View.VISIBLE);
					// TranslateAnimation takes pixel offsets, so the button slides vertically from
					// 200 px below its place to 20 px above it over 1000 ms. No fill-after is set,
					// so it then returns to its laid-out position.
					TranslateAnimation translateAnimation = new TranslateAnimation(0,0,200,-20);
					translateAnimation.setDuration(1000);
					lScheduleSearch.startAnimation(translateAnimation);
				}else{
					showLongToast(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The adapters read the field lists directly; the parse methods fill those lists and then
		// call addViews or notifyChange on the matching LinearListView to redraw.
		dynamicAdapter = new DynamicListAdapter(this, dynamicList);
		// Dynamic items hide their team view, since every item on this page belongs to this team.
		dynamicAdapter.setHideTeamView(true);
		dynamicListView.setAdapter(dynamicAdapter);
		dynamicListView.setDivider(R.drawable.base_grey_color);
		teamMemberAdapter = new TeamMemberAdapter();
		teamMemberListView.setAdapter(teamMemberAdapter);
		priceAdapter = new PriceAdapter();
		priceListView.setAdapter(priceAdapter);
		
		videoAdapter = new VideoAdapter();
		vidoeListView.setAdapter(videoAdapter);
		
		contractAdapter = new ContractAdapter();
		contractListView.setAdapter(contractAdapter);
		
		scheduleAdapter = new ScheduleAdapter();
		scheduleListView.setAdapter(scheduleAdapter);
		
		
		// The first dynamics page is requested straight away, whichever section is visible.
		loadDynamic();
		
		HttpParams params = new HttpParams();
		params.put("teamId", AppPreferenceStore.getTeamId());
		// The visit count is read from the top-level response object, not from the data string,
		// and shown in tvTotalAccessCount. The request is tagged with this activity.
		OkGo.<String>post(MyApplication.baseUrl+"accessTeamHome.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				int totalAccessCount = response.getInt("totalAccessCount");
				tvTotalAccessCount.setText("访问量："+totalAccessCount);
			}
		});
		
		scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
			@Override
			public void scrollBottom() {
				if(lDongTaiLine.getVisibility()==View.VISIBLE){
					if(!isLoad){
						isLoad = true;
						loadDynamic();
					}
				}
				lScheduleSearch.setVisibility(View.GONE);
				lCall.setVisibility(View.GONE);
			}

			@Override
			public void scroll(int l, int t, int oldl, int oldt) {
				lScheduleSearch.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(phone)){
					lCall.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//获取排档时间
		scheduleDate = getIntent().getStringExtra("scheduleDate");
		// When a date comes in the intent, the time extra (default 1) is used and the search runs
		// at once. Otherwise the date defaults to today, and after 2000 ms a hint popup is
		// anchored to the search button unless the activity is finishing.
		if(!TextUtils.isEmpty(scheduleDate)){
			time = getIntent().getIntExtra("time", 1);
			loadScheduleList();
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			scheduleDate = sdf.format(new Date());
			PopWindowUtil.showPopWindow(2000, this, new PopWindowUtil.PopWindowCallBack() {
				@Override
				public void show() {
					if(!isFinishing()){
						PopWindowUtil.showTeamHomeSchedulePopWindow(TeamHomeInfoActivity.this,lScheduleSearch);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs with the registerReceiver call in onCreate.
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick handles any shared views first; the switch then acts on this page's own
		// ids.
		switch (v.getId()) {
		// The three call ids share one dialog for the team phone and one statistics event.
		case R.id.tv_phone:
		case R.id.tv_call:
		case R.id.l_call:
			AppUtils.showCallDialog(this,phone);
			StatisticsUtil.onEvent("6team_2_09_callkefu");
			break;
		// Each tab id selects its section through setSelect1 to setSelect5 and logs a statistics
		// event for that tab.
		case R.id.l_dongtai:
			setSelect1();
			StatisticsUtil.onEvent("6team_2_03_dynamic");
			break;	
		case R.id.l_member:
			setSelect2();
			StatisticsUtil.onEvent("6team_2_04_memeber");
			break;	
		case R.id.l_shipin:
			setSelect3();
			StatisticsUtil.onEvent("6team_2_05_zuoping");
			break;	
		case R.id.l_price:
			setSelect4();
			StatisticsUtil.onEvent("6team_2_06_price");
			break;	
		case R.id.l_contract:
			setSelect5();
			StatisticsUtil.onEvent("6team_2_07_contract");
			break;	
		// The search button only opens the picker panel. OK runs the search with the scheduleDate
		// and time last set by the wheel, and cancel just hides the panel.
		case R.id.l_schedule_search:
			lSearchSchedule.setVisibility(View.VISIBLE);
			break;	
		case R.id.tv_search_schedule_ok:
			loadScheduleList();
			StatisticsUtil.onEvent("6team_2_08_searchschedule");
			break;	
		case R.id.tv_searchschedule_caccel:
			lSearchSchedule.setVisibility(View.GONE);
			break;	
		case R.id.iv_image:
			
			// Changing the background is offered only when the stored team-admin flag equals "1";
			// for anyone else, tapping the image does nothing.
			if(TextUtils.equals(AppPreferenceStore.getTeamAdmin(), "1")){
				ActionSheetDialog sheetDialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
				sheetDialog.addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						 HashMap<String, Object> params = new HashMap<String, Object>();
						 // Picks a preset background in HomeImageActivity. The result returns
						 // through onActivityResult with request code 109.
						 startIntentForResult(HomeImageActivity.class, params, 109);
					}
				}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						PictureSelectorHelper.openGalleryWithCrop(TeamHomeInfoActivity.this, 2, 1, new OnResultCallbackListener<LocalMedia>() {
							
							@Override
							public void onResult(ArrayList<LocalMedia> result) {
								// The cropped path of the first picked item is uploaded; an empty
								// result list does nothing.
								if(result.size()>0){
									mPhotoPath = result.get(0).getCutPath();
									updateHomeImage(null, mPhotoPath);
								}
								
							}
							
							@Override
							public void onCancel() {
								
							}
						});
						
					}
				}).show();
			}
			
			break;
		case R.id.tv_more_info:
			
			// Hides every section and indicator and resets all tab colors, then shows the team
			// info panel. memberInfoView is not changed here.
			lSearchSchedule.setVisibility(View.GONE);
			dynamicView.setVisibility(View.GONE);
			teamMemberView.setVisibility(View.GONE);
			vidoeView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			contractView.setVisibility(View.GONE);
			lDongTaiLine.setVisibility(View.GONE);
			lMemberLine.setVisibility(View.GONE);
			lShipingLine.setVisibility(View.GONE);
			lPriceLine.setVisibility(View.GONE);
			lContractLine.setVisibility(View.GONE);
			scheduleView.setVisibility(View.GONE);
			tvDongTai.setTextColor(getResources().getColor(R.color.black));
			tvMember.setTextColor(getResources().getColor(R.color.black));
			tvShiping.setTextColor(getResources().getColor(R.color.black));
			tvPrice.setTextColor(getResources().getColor(R.color.black));
			tvContract.setTextColor(getResources().getColor(R.color.black));
			
			teamInfoView.setVisibility(View.VISIBLE);
			StatisticsUtil.onEvent("6team_2_02_more");
			
			break;
		case R.id.tv_schedule_share:
			StatisticsUtil.onEvent("6team_2_11_scheduleshare");
			// The share link is baseUrl plus the team id, with the access token, scheduleDate and
			// time appended as query parameters.
			String url = MyApplication.baseUrl + AppPreferenceStore.getTeamId();
			url +="?accessToken="+AppPreferenceStore.getAccessToken();
			url += "&scheduleDate="+scheduleDate+"&time="+time;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String formatDate = scheduleDate;
			// Reformats the yyyy-MM-dd date into the yyyy年MM月dd日 form for the title. If parsing
			// fails, the raw scheduleDate string is kept.
			try {
				formatDate = new SimpleDateFormat("yyyy年MM月dd日").format(sdf.parse(scheduleDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String title = "【"+tvTeamName.getText().toString()+"】"+formatDate+" "+Schedule.getTimeStr(time)+" 以下成员有空闲档期";
			
			ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
				@Override
				public void start() {
					
				}
				
				@Override
				public void success() {
					
				}
			};
			SharePopupWindow windows = new SharePopupWindow(TeamHomeInfoActivity.this, TeamHomeInfoActivity.this, title, null, logo, url, shareCallback);
			windows.show(TeamHomeInfoActivity.this);
		}
	}
	
	/**
	 * Selects the dynamics tab: its underline and tag color on, every other section (including the
	 * info panels) hidden, and the view scrolled to the top. Making lDongTaiLine visible is what
	 * lets the scroll-bottom listener page further.
	 */
	private void setSelect1(){
		lDongTaiLine.setVisibility(View.VISIBLE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lPriceLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);
		
		tvDongTai.setTextColor(getResources().getColor(R.color.color_tags));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvPrice.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.black));

		dynamicView.setVisibility(View.VISIBLE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);
		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		// The first page is fetched only when nothing has been loaded yet, so reselecting the tab
		// keeps the pages already shown.
		if(dynamicList.isEmpty()){
			loadDynamic();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Selects the members tab the same way as setSelect1. The list is fetched only while
	 * memberList is empty, so a failed load is retried on the next selection.
	 */
	private void setSelect2(){
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.VISIBLE);
		lShipingLine.setVisibility(View.GONE);
		lPriceLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);
		
		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.color_tags));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvPrice.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.black));

		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.VISIBLE);
		vidoeView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);
		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		if(memberList.isEmpty()){
			loadMemberList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Selects the videos tab. The video list is fetched only while videoList is empty.
	 */
	private void setSelect3(){
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.VISIBLE);
		lPriceLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);
		
		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.color_tags));
		tvPrice.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.black));
		

		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.VISIBLE);
		priceView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);
		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		if(videoList.isEmpty()){
			loadVideoList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);

	}
	
	/**
	 * Selects the prices tab. The price list is fetched only while priceList is empty.
	 */
	private void setSelect4(){
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lPriceLine.setVisibility(View.VISIBLE);
		lContractLine.setVisibility(View.GONE);
		
		
		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvPrice.setTextColor(getResources().getColor(R.color.color_tags));
		tvContract.setTextColor(getResources().getColor(R.color.black));
		

		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		priceView.setVisibility(View.VISIBLE);
		contractView.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);

		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		
		if(priceList.isEmpty()){
			loadPriceList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);

	}
	
	/**
	 * Selects the contacts tab. The contact list is fetched only while contractList is empty.
	 */
	private void setSelect5(){
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lPriceLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.VISIBLE);
		
		tvDongTai.setTextColor(getResources().getColor(R.color.black));
		tvMember.setTextColor(getResources().getColor(R.color.black));
		tvShiping.setTextColor(getResources().getColor(R.color.black));
		tvPrice.setTextColor(getResources().getColor(R.color.black));
		tvContract.setTextColor(getResources().getColor(R.color.color_tags));
		

		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		contractView.setVisibility(View.VISIBLE);
		scheduleView.setVisibility(View.GONE);

		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		if(contractList.isEmpty()){
			loadContractList();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);

	}
	
	private void loadDynamic(){
		// When offline, no request is made; parseDynamic(null) merges the cached first-page
		// response into dynamicList instead.
		if(!NetworkUtil.isConnected(getApplicationContext())){
			parseDynamic(null);
			return;
		}
		// From the second page on, if the list already holds total entries, the request is skipped
		// and isLoad is cleared so later scroll events can run again.
		if(pageNo!=1){
			if(total==dynamicList.size()){
				isLoad = false;
				return;
			}
		}
		
		HttpParams params = new HttpParams();
		params.put("teamId", AppPreferenceStore.getTeamId());
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		OkGo.<String>post(MyApplication.baseUrl+"listTeamDynamic.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				// Only the first page is cached for offline use. pageNo is incremented before
				// parsing, so the next call asks for the following page.
				if(pageNo==1){
					AppPreferenceStore.setTeamHomeDynamics(data);
				}
				pageNo++;
				parseDynamic(data);
			}
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
				// The load-more footer appears only for pages after the first; the first load
				// shows just the title progress.
				if(pageNo>1){
					lLoadMore.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAfter(String data, Exception e) {
				// Runs after success or failure. It clears the paging guard, shows the call button
				// again if there is a phone (scrollBottom hid it), and hides the footer.
				super.onAfter(data, e);
				isLoad = false;
				hideTitleProgress();
				if(!TextUtils.isEmpty(phone)){
					lCall.setVisibility(View.VISIBLE);
				}
				lLoadMore.setVisibility(View.GONE);
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showError(message);
				// A failed first page falls back to the cached response. A failed later page only
				// shows a toast, and since pageNo is unchanged, the next scroll retries the same
				// page.
				if(pageNo==1){
					parseDynamic(null);
				}
			}
		});
	}
	
	private void loadMemberList(){
		HttpParams params = new HttpParams();
		// This endpoint, like the contract, price, video and schedule endpoints, takes the team id
		// under the key "id", not "teamId".
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamMemberList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				// The raw data string is cached before parsing, and parseTeamMemeber reads the
				// same string back when called with null.
				AppPreferenceStore.setTeamHomeMember(data);
				parseTeamMemeber(data);
			}
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			@Override
			public void onAfter(String data, Exception e) {
				super.onAfter(data, e);
				hideTitleProgress();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				// On error only a toast is shown. memberList stays as it was, so an empty list
				// triggers a new fetch on the next tab selection.
				ToastUtil.showError(message);
			}
		});
	}
	
	private void loadContractList(){
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamHomeContractList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				// Caches the raw contact data, then parses it into contractList.
				AppPreferenceStore.setTeamHomeContract(data);
				parseContract(data);
			}
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			@Override
			public void onAfter(String data, Exception e) {
				super.onAfter(data, e);
				hideTitleProgress();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showError(message);
			}
		});
	}
	
	private void loadPriceList(){
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamHomePriceList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				// Caches the raw price data, then parses it into priceList.
				AppPreferenceStore.setTeamHomePrice(data);
				parsePrice(data);
			}
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			@Override
			public void onAfter(String data, Exception e) {
				super.onAfter(data, e);
				hideTitleProgress();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showError(message);
			}
		});
	}
	
	private void loadVideoList(){
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		OkGo.<String>post(MyApplication.baseUrl+"teamHomeVideoList2.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				// Caches the raw video data, then parses it into videoList.
				AppPreferenceStore.setTeamHomeVideo(data);
				parseVideo(data);
			}
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			@Override
			public void onAfter(String data, Exception e) {
				super.onAfter(data, e);
				hideTitleProgress();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showError(message);
			}
		});
	}
	
	/**
	 * 解析团队动态
	 * @param data
	 */
	private void parseDynamic(String data){
		// A null argument means "use the cached first page", as in the offline and first-page
		// error paths of loadDynamic.
		if(data==null){
			data = AppPreferenceStore.getTeamHomeDynamics();
		}
		try {
			// An empty string, for example an empty cache, leaves the list untouched. JSON errors
			// are printed and swallowed by the catch.
			if(!TextUtils.isEmpty(data)){
				JSONObject jobj = new JSONObject(data);
				int result = jobj.getInt("result");
				String tag = jobj.getString("message");
				if (result == 1) {
					JSONObject msg = jobj.getJSONObject("data");
					// total is replaced on every page; loadDynamic compares it with
					// dynamicList.size() to stop paging.
					total = msg.getInt("total");
					JSONArray dynamicsArray = msg.getJSONArray("dynamics");
					// New entries are appended through addUniqueDynamics rather than replacing the
					// list, so pages build up. addViews then rebuilds the LinearListView rows.
					DynamicListAdapter.addUniqueDynamics(dynamicsArray, dynamicList);
					dynamicListView.addViews();
				} else {
					showLongToast(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 解析团队成员
	 * @param data
	 */
	private void parseTeamMemeber(String data){
		// With a null argument, the raw string cached by loadMemberList is parsed instead.
		if(data==null){
			data = AppPreferenceStore.getTeamHomeMember();
		}
		try {
			if(!TextUtils.isEmpty(data)){
				JSONObject jobj = new JSONObject(data);
				int result = jobj.getInt("result");
				String tag = jobj.getString("message");
				if (result == 1) {
					JSONObject jobject = jobj.getJSONObject("data");
					JSONArray echeslons = jobject.getJSONArray("members");
					// Clearing first makes each parse a full replacement. For example, a response
					// with two groups holding 3 and 0 users leaves memberList at 2 entries, the
					// second with an empty userList.
					memberList.clear();
					
					for(int i=0; i<echeslons.length(); i++){
						JSONObject echelon = echeslons.getJSONObject(i);
						Map<String,Object> echelonMap = new HashMap<String, Object>();
						String echelonName = echelon.getString("echelonName");
						echelonMap.put("echelonName", echelonName);
						JSONArray userList = echelon.getJSONArray("userList");
						List<Map<String, Object>> userListData = new ArrayList<Map<String, Object>>();
						for(int j =0; j<userList.length(); j++){
							JSONObject userJson = userList.getJSONObject(j);
							// Each user object becomes a map through JsonUtils.jsonToMap. The
							// adapters later read these maps as Map<String, String> through an
							// unchecked cast.
							Map userMap = JsonUtils.jsonToMap(userJson);
							userListData.add(userMap);
						}
						echelonMap.put("userList", userListData);
						
						memberList.add(echelonMap);
					}
					// notifyChange redraws the LinearListView from memberList through
					// TeamMemberAdapter.
					teamMemberListView.notifyChange();
				} else {
					showLongToast(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析价格数据
	 * @param data
	 */
	private void parsePrice(String data){
		// Same conversion as the member parser, but reads the "prices" array and fills priceList
		// for PriceAdapter.
		if(data==null){
			data = AppPreferenceStore.getTeamHomePrice();
		}
		try {
			if(!TextUtils.isEmpty(data)){
				JSONObject jobj = new JSONObject(data);
				int result = jobj.getInt("result");
				String tag = jobj.getString("message");
				if (result == 1) {
					JSONObject jobject = jobj.getJSONObject("data");
					JSONArray echeslons = jobject.getJSONArray("prices");
					priceList.clear();
					
					for(int i=0; i<echeslons.length(); i++){
						JSONObject echelon = echeslons.getJSONObject(i);
						Map<String,Object> echelonMap = new HashMap<String, Object>();
						String echelonName = echelon.getString("echelonName");
						echelonMap.put("echelonName", echelonName);
						JSONArray userList = echelon.getJSONArray("userList");
						List<Map<String, Object>> userListData = new ArrayList<Map<String, Object>>();
						for(int j =0; j<userList.length(); j++){
							JSONObject userJson = userList.getJSONObject(j);
							Map userMap = JsonUtils.jsonToMap(userJson);
							userListData.add(userMap);
						}
						echelonMap.put("userList", userListData);
						
						priceList.add(echelonMap);
					}
					priceListView.notifyChange();
				} else {
					showLongToast(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析合同数据
	 * @param data
	 */
	private void parseContract(String data){
		if(data==null){
			// The grouped contact entries are read from the "members" array under data and rebuilt
			// into contractList, using the same group-map shape as the other sections.
			data = AppPreferenceStore.getTeamHomeMember();
		}
		try {
			if(!TextUtils.isEmpty(data)){
				JSONObject jobj = new JSONObject(data);
				int result = jobj.getInt("result");
				String tag = jobj.getString("message");
				if (result == 1) {
					JSONObject jobject = jobj.getJSONObject("data");
					JSONArray echeslons = jobject.getJSONArray("members");
					contractList.clear();
					
					for(int i=0; i<echeslons.length(); i++){
						JSONObject echelon = echeslons.getJSONObject(i);
						Map<String,Object> echelonMap = new HashMap<String, Object>();
						String echelonName = echelon.getString("echelonName");
						echelonMap.put("echelonName", echelonName);
						JSONArray userList = echelon.getJSONArray("userList");
						List<Map<String, Object>> userListData = new ArrayList<Map<String, Object>>();
						for(int j =0; j<userList.length(); j++){
							JSONObject userJson = userList.getJSONObject(j);
							Map userMap = JsonUtils.jsonToMap(userJson);
							userListData.add(userMap);
						}
						echelonMap.put("userList", userListData);
						
						contractList.add(echelonMap);
					}
					contractListView.notifyChange();
				} else {
					showLongToast(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析视频数据
	 * @param data
	 */
	private void parseVideo(String data){
		if(data==null){
			// Same conversion again for the "videos" array; the user maps keep keys such as
			// "type", "images" and "name" that VideoAdapter reads.
			data = AppPreferenceStore.getTeamHomeVideo();
		}
		try {
			if(!TextUtils.isEmpty(data)){
				JSONObject jobj = new JSONObject(data);
				int result = jobj.getInt("result");
				String tag = jobj.getString("message");
				if (result == 1) {
					JSONObject jobject = jobj.getJSONObject("data");
					JSONArray echeslons = jobject.getJSONArray("videos");
					videoList.clear();
					
					for(int i=0; i<echeslons.length(); i++){
						JSONObject echelon = echeslons.getJSONObject(i);
						Map<String,Object> echelonMap = new HashMap<String, Object>();
						String echelonName = echelon.getString("echelonName");
						echelonMap.put("echelonName", echelonName);
						JSONArray userList = echelon.getJSONArray("userList");
						List<Map<String, Object>> userListData = new ArrayList<Map<String, Object>>();
						for(int j =0; j<userList.length(); j++){
							JSONObject userJson = userList.getJSONObject(j);
							Map userMap = JsonUtils.jsonToMap(userJson);
							userListData.add(userMap);
						}
						echelonMap.put("userList", userListData);
						
						videoList.add(echelonMap);
					}
					vidoeListView.notifyChange();
				} else {
					showLongToast(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载档期搜索排档
	 */
	private void loadScheduleList(){
		// Switches the page to the schedule result: closes the picker panel, hides every tab
		// section and the info panels, clears lView's click listener, and shows scheduleView.
		lSearchSchedule.setVisibility(View.GONE);
		dynamicView.setVisibility(View.GONE);
		teamMemberView.setVisibility(View.GONE);
		vidoeView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		contractView.setVisibility(View.GONE);
		lView.setOnClickListener(null);
		scheduleView.setVisibility(View.VISIBLE);
		lDongTaiLine.setVisibility(View.GONE);
		lMemberLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lPriceLine.setVisibility(View.GONE);
		lContractLine.setVisibility(View.GONE);

		memberInfoView.setVisibility(View.GONE);
		teamInfoView.setVisibility(View.GONE);
		
		// All five tab titles get the same color, so no tab looks selected while the schedule
		// result is shown.
		tvDongTai.setTextColor(getResources().getColor(2131034515));
		tvMember.setTextColor(getResources().getColor(2131034515));
		tvShiping.setTextColor(getResources().getColor(2131034515));
		tvPrice.setTextColor(getResources().getColor(2131034515));
		tvContract.setTextColor(getResources().getColor(2131034515));
		
		// The raw date text is set first so the header still reads correctly if parsing fails,
		// then it is replaced with the yyyy年MM月dd日 form.
		tvSchedule.setText(scheduleDate+" "+Schedule.getTimeStr(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date parse = sdf.parse(scheduleDate);
			sdf = new SimpleDateFormat("yyyy年MM月dd日");
			String date = sdf.format(parse);
			tvSchedule.setText(date+" "+Schedule.getTimeStr(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		params.put("scheduleDate", scheduleDate);
		params.put("time", time);
		// ProgressJsonCallback shows a "加载中" progress dialog for the request. The "schedules"
		// array is read from the top-level response object.
		OkGo.<String>post(MyApplication.baseUrl+"teamScheduleSearchList.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载中") {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				JSONArray echeslons = response.getJSONArray("schedules");
				scheduleList.clear();
				
				for(int i=0; i<echeslons.length(); i++){
					JSONObject echelon = echeslons.getJSONObject(i);
					Map<String,Object> echelonMap = new HashMap<String, Object>();
					String echelonName = echelon.getString("echelonName");
					echelonMap.put("echelonName", echelonName);
					JSONArray userList = echelon.getJSONArray("userList");
					List<Map<String, Object>> userListData = new ArrayList<Map<String, Object>>();
					for(int j =0; j<userList.length(); j++){
						JSONObject userJson = userList.getJSONObject(j);
						Map userMap = JsonUtils.jsonToMap(userJson);
						userListData.add(userMap);
					}
					echelonMap.put("userList", userListData);
					
					scheduleList.add(echelonMap);
				}
				scheduleListView.notifyChange();
				// An empty result shows a notice built from the header text saying every member is
				// booked for that slot; a non-empty result hides the notice again.
				if(scheduleList.isEmpty()){
					scheduleTextView.setVisibility(View.VISIBLE);
					scheduleTextView.setText("对不起，"+tvSchedule.getText().toString()+" 所有成员都已经接单！");
				}
				else{
					scheduleTextView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 团队成员
	 *
	 */
	class TeamMemberAdapter extends BaseAdapter{
		/**
		 * Holds one group row's views so a recycled row skips findViewById. It is stored as the
		 * row's tag.
		 */
		class ViewHoler{
			TextView tvEchelon;
			GridView gridView;
			View lEchelon;
		}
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holer;
			// A new row is inflated only when no recycled view is offered; otherwise the holder is
			// taken back from the tag.
			if(convertView==null){
				holer = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_teamhome_schedule, null);
				holer.lEchelon = convertView.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) convertView.findViewById(R.id.tv_echelon);
				holer.gridView = (GridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holer);
			}else{
				holer = (ViewHoler) convertView.getTag();
			}
			
			// A group with an empty name hides both its title and its header line, so ungrouped
			// members render without a heading.
			String echelon = memberList.get(position).get("echelonName").toString();
			if(TextUtils.isEmpty(echelon)){
				holer.tvEchelon.setVisibility(View.GONE);
				holer.lEchelon.setVisibility(View.GONE);
			}else{
				holer.tvEchelon.setText(echelon);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			// A new MapListAdapter is built on each getView for that group's users. Each grid cell
			// shows name and avatar, and a tap opens the user's home with that user's accessToken
			// and role.
			List<Map<String, String>> memberList = (List<Map<String, String>>) TeamHomeInfoActivity.this.memberList.get(position).get("userList");
			MapListAdapter memberAdapter = new MapListAdapter(getApplicationContext(), memberList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item,int index) {
					holder.textViews.get(0).setText(item.get("name"));
					holder.textViews.get(0).setTextColor(getResources().getColor(R.color.black));
					ImageLoader2.loadThumbnail80(item.get("avatar"), holder.imageViews.get(0));
					holder.views.get(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityNavigator.startUserHome(TeamHomeInfoActivity.this, item.get("accessToken"),item.get("role"));
						}
					});
					
				}
			},R.layout.item_echelon_member);
			holer.gridView.setAdapter(memberAdapter);
			return convertView;
		}
	}
	
	/**
	 * Renders the free-schedule search result with the same row layout and member cells as
	 * TeamMemberAdapter, but backed by scheduleList.
	 */
	class ScheduleAdapter extends BaseAdapter{
		class ViewHoler{
			TextView tvEchelon;
			GridView gridView;
			View lEchelon;
		}
		@Override
		public int getCount() {
			return scheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return scheduleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHoler holer;
			if(convertView==null){
				holer = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_teamhome_schedule, null);
				holer.lEchelon = convertView.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) convertView.findViewById(R.id.tv_echelon);
				holer.gridView = (GridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holer);
			}else{
				holer = (ViewHoler) convertView.getTag();
			}
			
			// An empty group name hides the title and header line, as in the member rows.
			String echelon = scheduleList.get(position).get("echelonName").toString();
			if(TextUtils.isEmpty(echelon)){
				holer.tvEchelon.setVisibility(View.GONE);
				holer.lEchelon.setVisibility(View.GONE);
			}else{
				holer.tvEchelon.setText(echelon);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			
			// Each member cell opens that member's home page through
			// ActivityNavigator.startUserHome when tapped.
			List<Map<String, String>> userList = (List<Map<String, String>>) scheduleList.get(position).get("userList");
			MapListAdapter memberAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {

				@Override
				public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int index) {
					holder.textViews.get(0).setText(item.get("name"));
					holder.textViews.get(0).setTextColor(getResources().getColor(R.color.black));
					ImageLoader2.loadThumbnail80(item.get("avatar"), holder.imageViews.get(0));
					holder.views.get(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityNavigator.startUserHome(TeamHomeInfoActivity.this, item.get("accessToken"),item.get("role"));
						}
					});
				}
			},R.layout.item_echelon_member);
			holer.gridView.setAdapter(memberAdapter);
			return convertView;
		}
	}
	
	/**
	 * Renders price groups using the listitem_team_price row layout; the cells are text only.
	 */
	class PriceAdapter extends BaseAdapter{
		class ViewHoler{
			TextView tvEchelon;
			GridView gridView;
			View lEchelon;
		}
		@Override
		public int getCount() {
			return priceList.size();
		}

		@Override
		public Object getItem(int position) {
			return priceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holer;
			if(convertView==null){
				holer = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_team_price, null);
				holer.lEchelon = convertView.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) convertView.findViewById(R.id.tv_echelon);
				holer.gridView = (GridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holer);
			}else{
				holer = (ViewHoler) convertView.getTag();
			}
			
			String echelon = priceList.get(position).get("echelonName").toString();
			if(TextUtils.isEmpty(echelon)){
				holer.tvEchelon.setVisibility(View.GONE);
				holer.lEchelon.setVisibility(View.GONE);
			}else{
				holer.tvEchelon.setText(echelon);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			List<Map<String, String>> userList = (List<Map<String, String>>) priceList.get(position).get("userList");
			MapListAdapter priceAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int index) {
					// A cell's text is the name followed by the price in full-width brackets with
					// the 元 unit. For example, a name with price 500 shows "（500元）" after the
					// name.
					holder.textViews.get(0).setText(item.get("name")+"（"+item.get("price")+"元）");
				}
			},R.layout.item_notify_memeber);
			holer.gridView.setAdapter(priceAdapter);
			return convertView;
		}
	}
	/**
	 * Renders video groups. Each cell chooses between two layouts according to the entry's "type"
	 * value.
	 */
	class VideoAdapter extends BaseAdapter{
		class ViewHoler{
			TextView tvEchelon;
			GridView gridView;
			View lEchelon;
		}
		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holer;
			if(convertView==null){
				holer = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_team_price, null);
				holer.lEchelon = convertView.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) convertView.findViewById(R.id.tv_echelon);
				holer.gridView = (GridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(holer);
			}else{
				holer = (ViewHoler) convertView.getTag();
			}
			
			String echelon = videoList.get(position).get("echelonName").toString();
			if(TextUtils.isEmpty(echelon)){
				holer.lEchelon.setVisibility(View.GONE);
			}else{
				holer.tvEchelon.setText(echelon);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			final	List<Map<String, String>> userList = (List<Map<String, String>>) videoList.get(position).get("userList");
			MapListAdapter videoAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(final MapListAdapter.ViewHolder holder, final Map<String, String> item, final int index) {
					holder.textViews.get(0).setText(item.get("name"));
					// Entries of type "2" show views 1 and load "images" uncached into imageViews
					// 0. A tap copies every key of the entry into the intent params, adds
					// isAutoPlay true, and opens HunYuCycleDynamicDetailActivity with request code
					// 100.
					if(TextUtils.equals(item.get("type"), "2")){
						holder.views.get(1).setVisibility(View.VISIBLE);
						holder.views.get(2).setVisibility(View.GONE);
						ImageLoader2.loadImageNoCache(item.get("images"), holder.imageViews.get(0));
						holder.views.get(0).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> map = userList.get(index);
								HashMap<String, Object> params = new HashMap<String, Object>();
								for (Map.Entry<String, String> entry : map.entrySet()) {
									params.put(entry.getKey(), entry.getValue());
								}
								params.put("isAutoPlay", true);
								startIntentForResult(HunYuCycleDynamicDetailActivity.class, params, 100);
							}
						});
					}
					else{
						// Any other type shows views 2 with a wide placeholder-backed image, and
						// tapping opens the shared dynamic detail click handler with this entry.
						holder.views.get(1).setVisibility(View.GONE);
						holder.views.get(2).setVisibility(View.VISIBLE);
						ImageLoader2.loadWideImageWithPlaceholder(item.get("images"), holder.imageViews.get(2));
						holder.views.get(0).setOnClickListener(new DynamicListAdapter.DetailClickListener(TeamHomeInfoActivity.this,item));
					}
				}
			},R.layout.item_team_vdieo);
			holer.gridView.setAdapter(videoAdapter);
			return convertView;
		}
	}
	/**
	 * Renders contact groups. Unlike the other adapters, each group holds a ListView rather than a
	 * GridView.
	 */
	class ContractAdapter extends BaseAdapter{
		class ViewHoler{
			TextView tvEchelon;
			ListView contractListView;
			View lEchelon;
		}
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler holer;
			if(convertView==null){
				holer = new ViewHoler();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_server_echelon, null);
				holer.lEchelon = convertView.findViewById(R.id.l_echelon);
				holer.tvEchelon = (TextView) convertView.findViewById(R.id.tv_echelon);
				holer.contractListView = (ListView) convertView.findViewById(R.id.listview);
				convertView.setTag(holer);
			}else{
				holer = (ViewHoler) convertView.getTag();
			}
			
			String echelon = contractList.get(position).get("echelonName").toString();
			if(TextUtils.isEmpty(echelon)){
				holer.tvEchelon.setVisibility(View.GONE);
				holer.lEchelon.setVisibility(View.GONE);
			}else{
				holer.tvEchelon.setText(echelon);
				holer.tvEchelon.setVisibility(View.VISIBLE);
				holer.lEchelon.setVisibility(View.VISIBLE);
			}
			
			List<Map<String, String>> userList = (List<Map<String, String>>) contractList.get(position).get("userList");
			MapListAdapter contractAdapter = new MapListAdapter(getApplicationContext(), userList, new MapListAdapter.ItemBinder() {
				@Override
				public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int index) {
					// Each row shows the name with a full-width colon, then the phone number.
					// callPhoneBindView receives that number's text view and value.
					holder.textViews.get(0).setText(item.get("name")+"：");
					holder.textViews.get(1).setText(item.get("phone"));
					callPhoneBindView(holder.textViews.get(1), item.get("phone"));
				}
			},R.layout.item_server_indent);
			holer.contractListView.setAdapter(contractAdapter);
			return convertView;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful result for request code 109 (the preset background picker) is handled;
    	// it uploads the chosen image by its "homeImage" value.
    	if (resultCode == RESULT_OK&&requestCode==109) {
    		String homeImage = data.getStringExtra("homeImage");
    		updateHomeImage(homeImage, null);
    	}
    }
	/**
	 * 更新背景图
	 */
	public void updateHomeImage(String image,String path){
		// Callers pass either a preset image value or a local file path. An empty image sends the
		// file at path as a multipart upload; otherwise only the image value is sent.
		HttpParams params = new HttpParams();
		params.put("teamId", AppPreferenceStore.getTeamId());
		if(TextUtils.isEmpty(image)){
			params.put("file", new File(path));
		}else{
			params.put("image", image);
		}
		
		OkGo.<String>post(MyApplication.baseUrl+"changeTeamHomeImage.do").tag(this).params(params).isMultipart(true).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int result, String message, JSONObject response, String data) throws Exception {
				ToastUtil.showSuccess("更新背景图片成功");
				// The new image is read from the response and reloaded into the header.
				// setResult(RESULT_OK) lets the activity that opened this page see that the
				// background changed.
				String homeImage = response.getString("homeImage");
				ImageLoader2.loadWideImage(homeImage, homeImageView);
				
				setResult(RESULT_OK);
			}
		});
	}
	
	/**
	 * Re-checks connectivity on every broadcast rather than reading the intent extras: hides the
	 * network banner when connected and shows it otherwise.
	 */
	public class NetworkReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtil.isConnected(context)) {
				hideNetWorkLayout();
			}else{
				showNetworkLayout();
			}
		}
		
	}
}
