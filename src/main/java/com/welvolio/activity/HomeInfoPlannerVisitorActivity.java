/*
 * Shows another user's home page, chosen by the "accessToken" intent extra, with three tabs:
 * dynamics, videos and profile info. onCreate binds the views and registers a connectivity
 * receiver. It then posts getUserInfo.do to fill the header and wire the chat, follow and share
 * buttons, and accessHome.do to show the visit count. Each tab loader posts a request and hands
 * the raw response string to a parse method, which caches it in dynamicsStr, videosStr or infoStr;
 * setSelect1, setSelect3 and setSelect4 reload only while that cache is empty. Dynamics load page
 * by page when the scroll view reaches the bottom, and pull-to-refresh reloads whichever tab is
 * visible.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title helpers, startIntent, initInfo, lookBigAvatar, callPhoneBindViewByAccessToken and the
 * network layout toggles are inherited. This class is also the click listener for the tab views.
 */
public class HomeInfoPlannerVisitorActivity extends BaseActivity {

	private VipImageView ivAvatar;
	private TextView tvName;
	private TextView tvTeam;
	private TextView tvIntro;
	private ImageView ivCall;
	/**
	 * lDongTai, lShiping and lZhiliao are the tab triggers. Each matching *Line underline is
	 * VISIBLE only while its tab is selected, and the scroll-bottom listener reads lDongTaiLine to
	 * decide whether to page.
	 */
	private View lDongTai;
	private View lDongTaiLine;
	private TextView tvDynamic;
	private View lShiping;
	private View lShipingLine;
	private TextView tvVideo;
	private View lZhiliao;
	private View lZhiliaoLine;
	private TextView tvInfo;
	
	/**
	 * After a setSelect call exactly one of these three containers is VISIBLE; onRefresh checks
	 * them in the order dynamicView, videoView, lInfo.
	 */
	private View dynamicView;
	private LinearListView dynamicListView;
	private View videoView;
	private LinearListView videoListView;
	private View lInfo;
	
	/**
	 * Both adapters are the same class over different lists. Those lists are only cleared and
	 * appended to, never reassigned, and the list views are then redrawn through notifyChange or
	 * addViews.
	 */
	private DynamicListAdapter dynamicAdapter;
	private DynamicListAdapter videoAdapter; 
	
	private Button btnAttention;
	
	private View lHeight;
	private View lHeightLine;
	private ScrollBottomScrollView scrollView;
	
	
	private View lAuth;
	private TextView tvAuthName;
	
	/**
	 * Last raw listVideo.do response; while it is null or empty, setSelect3 requests videos.
	 */
	String videosStr;
	
	/**
	 * Rebuilt in full on every successful parseVideo: it is cleared, then refilled.
	 */
	private List<Map<String, String>> videoList = new ArrayList<Map<String,String>>();
	
	private ImageView homeImageView;
	private TextView tvTotalAccessCount;
	private TextView tvTeamName;
	private TextView tvTeamHome;
	private Button btnChat;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Optional extra, forwarded to accessHome.do only when it is non-empty.
	 */
	String dynamicId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_info_planner_visitor);
		setTitleMessage("个人主页");
		setBackButton();
		// Identifies the visited user. It is sent as userAccessToken by every loader, as
		// attentionAccessToken when following or unfollowing, and compared with the stored login
		// token to hide chat on one's own page.
		accessToken = this.getIntent().getStringExtra("accessToken");
		dynamicId = this.getIntent().getStringExtra("dynamicId");
		
		
		//检查网络状态
		networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
		
		// screenWidth ends up as the smaller display side and screenHeight as the width. For a
		// 1080x1920 portrait display: screenWidth starts at 1920, screenHeight becomes 1080, and
		// since 1920 > 1080 screenWidth becomes 1080.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = width;
		if(screenWidth > width) {
			screenWidth = width;
		}
		
		ivAvatar = (VipImageView) findViewById(R.id.ivAvatar);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTeam = (TextView) findViewById(R.id.tvTeam);
		tvTeamName = (TextView) findViewById(R.id.tvTeamName);
		tvTeamHome = (TextView) findViewById(R.id.tvTeamHome);
		tvIntro = (TextView) findViewById(R.id.tvIntro);
		ivCall = (ImageView) findViewById(R.id.ivCall);
		
		lDongTai = findViewById(R.id.lDongTai);
		lDongTaiLine =  findViewById(R.id.lDongTaiLine);
		tvDynamic = (TextView) findViewById(R.id.tvDynamic);
		lShiping = findViewById(R.id.lShiping);
		lShipingLine =  findViewById(R.id.lShipingLine);
		tvVideo = (TextView) findViewById(R.id.tvVideo);
		lZhiliao = findViewById(R.id.lZhiliao);
		lZhiliaoLine =  findViewById(R.id.lZhiliaoLine);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		
		dynamicView = findViewById(R.id.dynamicView);
		dynamicListView = (LinearListView) findViewById(R.id.dynamicListView);
		videoView = findViewById(R.id.videoView);
		videoListView = (LinearListView) findViewById(R.id.videoListView);
		lInfo = findViewById(R.id.lInfo);
		
		homeImageView = (ImageView) findViewById(R.id.ivFengmian);
		tvTotalAccessCount = (TextView) findViewById(R.id.tvTotalAccessCount);
		lLoadMore = findViewById(R.id.lLoadMore);
		
		// No case in this class's onClick switch handles ivCall, so only super.onClick sees its
		// clicks here.
		lDongTai.setOnClickListener(this);
		lShiping.setOnClickListener(this);
		lZhiliao.setOnClickListener(this);
		
		ivCall.setOnClickListener(this);
		
		dynamicAdapter = new DynamicListAdapter(this, dynamicList);
		dynamicAdapter.setHideTeamEntry(true);
		dynamicListView.setAdapter(dynamicAdapter);
		dynamicListView.setDivider(R.drawable.shape_dynamic_divider);
		
		videoAdapter = new DynamicListAdapter(this, videoList);
		videoAdapter.setHideTeamEntry(true);
		videoListView.setAdapter(videoAdapter);
		videoListView.setDivider(R.drawable.shape_dynamic_divider);
		
		btnAttention = (Button) findViewById(R.id.btnAttention);
		lHeight = findViewById(R.id.lHeight);
		lHeightLine = findViewById(R.id.lHeightLine);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollView);
		
		lAuth= findViewById(R.id.lAuth);
		tvAuthName = (TextView) findViewById(R.id.tvAuthName);
		
		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);
		
		
		// Tagged with the activity so OkGo can cancel requests by tag. The response fills the
		// header and sets the fields (avatar, phone, homeUrl, attention) that later click
		// listeners read.
		OkGo.<String>post(MyApplication.baseUrl + "getUserInfo.do").tag(this).params(params).execute(new JsonCallback() {
			public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception {
			// Kept in a field because the avatar viewer, chat and share listeners read it after
			// this callback returns.
			avatar = json.getString("avatar");
			ivAvatar.setImage(avatar, 80);
			lookBigAvatar(ivAvatar.getImageView(), avatar);
			// The role code is mapped to a role name and prefixed to the name, for example "<role
			// name> <name>". It is final so the chat and share listeners can capture it.
			final String name = RoleNames.getRoleNameByCode(json.getString("role")) + " " + json.getString("name");
			tvName.setText(name);
			ImageLoader2.loadWideImage(json.getString("homeImage"),homeImageView);
			phone = json.getString("phone");
			homeUrl = json.getString("homeUrl");
			
			callPhoneBindViewByAccessToken(HomeInfoPlannerVisitorActivity.this, ivCall,accessToken);
			
			//角色为2时隐藏身高体重
			if(Integer.parseInt(json.getString("role")) == 2){
				lHeight.setVisibility(View.GONE);
				lHeightLine.setVisibility(View.GONE);
			}
			//加载团队信息
			final String teamId = json.getString("teamId");
			final String teamName = json.getString("teamName");
			// The team line is shown only when teamId is non-empty. Clicking it opens the team
			// page with teamId and the team name in the map.
			if(!TextUtils.isEmpty(teamId)){
				tvTeam.setVisibility(View.VISIBLE);
				tvTeam.setText(teamName+"成员");
				tvTeam.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("teamId", teamId);
						map.put("name", teamName);
						startIntent(TeamHomePlannerVisitorActivity.class,map);
					}
				});
			}

			final String rongUserId = json.getString("rongUserId");
			// Equal tokens mean the viewer is looking at their own page, so the chat row is
			// hidden.
			if(TextUtils.equals(AppPreferenceStore.getAccessToken(), accessToken)) {
				// 不显示聊天按钮（自己访问自己的首页）
				findViewById(R.id.lChat).setVisibility(View.GONE);
			} else {
				findViewById(R.id.lChat).setVisibility(View.VISIBLE);
				btnChat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Chat starts only after the login check passes, using the rongUserId,
						// avatar and name captured above.
						if(LoginChecker.checkLogin(HomeInfoPlannerVisitorActivity.this)) {
							StatisticsUtil.onEvent("5me_4_13_chat");
							ChatLauncher.startChat(HomeInfoPlannerVisitorActivity.this, rongUserId, avatar, name);
						}
					}
				});
			}
			
			// 1 means the viewer already follows this user, and the button label follows that
			// value. A click unfollows through cancelAttention.do when it is 1, otherwise follows
			// through attentionUser.do.
			attention = Integer.parseInt(json.getString("attention"));
			btnAttention.setText(attention == 1 ? "已关注" : "+关注");
			btnAttention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LoginChecker.checkLogin(HomeInfoPlannerVisitorActivity.this)) {
						StatisticsUtil.onEvent("5me_4_12_attention");
						if(attention == 1) {
							HttpParams paramsq = new HttpParams();
							paramsq.put("attentionAccessToken", accessToken);
							OkGo.<String>post(MyApplication.baseUrl + "cancelAttention.do").tag(HomeInfoPlannerVisitorActivity.this).params(paramsq).execute(new JsonCallback() {
								public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception {
									ToastUtil.showToast("取消关注成功!");
									attention = 0;
									// The new state is returned with RESULT_OK as the string "0"
									// or "1" under "attention", so the caller can update its own
									// copy.
									Intent intent = new Intent();
									intent.putExtra("attention",	String.valueOf(attention));
									HomeInfoPlannerVisitorActivity.this.setResult(Activity.RESULT_OK, intent);
									btnAttention.setText(attention == 1 ? "已关注" : "+关注");
								}
							});
						} else {
							HttpParams paramsq = new HttpParams();
							paramsq.put("attentionAccessToken", accessToken);
							OkGo.<String>post(MyApplication.baseUrl + "attentionUser.do").tag(HomeInfoPlannerVisitorActivity.this).params(paramsq).execute(new JsonCallback() {
								public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception {
									// A result other than 1 shows the server's message and leaves
									// attention and the button label unchanged.
									if (result != 1) {
										ToastUtil.showToast(message);
										return;
									}
									ToastUtil.showToast("关注成功!");
									attention = 1;
									Intent intent = new Intent();
									intent.putExtra("attention",	String.valueOf(attention));
									HomeInfoPlannerVisitorActivity.this.setResult(Activity.RESULT_OK, intent);
									btnAttention.setText(attention == 1 ? "已关注" : "+关注");
								}
							});
						}

					}
					
				}
			});
			// The title wraps the name in corner brackets. homeUrl and avatar are read when the
			// button is clicked, not when the listener is made.
			setTitleButton(R.drawable.share, new OnClickListener() {
				public void onClick(View v) {
					StatisticsUtil.onEvent("5me_4_02_share");
					String title = "【"+ name + "】" + "良缘个人官网！";
					String content = "“良缘”婚礼人工具！";
					String url = homeUrl;
					new SharePopupWindow(getApplicationContext(), HomeInfoPlannerVisitorActivity.this,avatar, title, content, url).show(HomeInfoPlannerVisitorActivity.this);
				}
			});
			// If the key is missing or JSON null, lAuth keeps its layout visibility. An empty name
			// hides it, and any other value shows it with that name.
			if (json.isNull("authCompanyName")==false){
				String authCompanyName = json.getString("authCompanyName");
				if(TextUtils.isEmpty(authCompanyName)){
					lAuth.setVisibility(View.GONE);
				}
				else{
					lAuth.setVisibility(View.VISIBLE);
					tvAuthName.setText(authCompanyName);
				}
			}
			}
		});
		
		// The "type" extra picks the first tab: default 1 means dynamics, 3 means videos. Other
		// values select nothing here, so content waits for a tab tap.
		int type = getIntent().getIntExtra("type", 1);
		
		if(type == 1) {
			setSelect1();
		}else if(type == 3){
			setSelect3();
		}
		
		HttpParams paramq = new HttpParams();
		paramq.put("userAccessToken", accessToken);
		if(!TextUtils.isEmpty(dynamicId)) {
			paramq.put("dynamicId", dynamicId);
		}
		// The visited user's token, plus dynamicId when present, is posted to accessHome.do. The
		// returned totalAccessCount is shown as the visit count.
		OkGo.<String>post(MyApplication.baseUrl + "accessHome.do").tag(this).params(paramq).execute(new JsonCallback() {
			public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception {
			  int totalAccessCount = json.getInt("totalAccessCount");
			  tvTotalAccessCount.setText("访问量："+totalAccessCount);
			}
		});
		
		// New pages load only while the dynamics tab is selected and no load is in flight. isLoad
		// is set here and cleared in loadDynamic's end-of-list return or in onAfter. isRefresh
		// false makes parseDynamic append views instead of redrawing.
		scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
			public void scrollBottom() {
				if(lDongTaiLine.getVisibility() == View.VISIBLE) {
					if (!isLoad) {
						isLoad = true;
						isRefresh = false;
						loadDynamic();
					}
				}
				// At the bottom the call button is hidden; any scroll shows it again.
				ivCall.setVisibility(View.GONE);
			}
			
			@Override
			public void scroll(int x, int y, int oldX, int oldY) {
				ivCall.setVisibility(View.VISIBLE);
			}
		});
		
		//刷新列表
		refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {


			@Override
			public void onRefresh(RefreshableView view) {
				// For dynamics, paging is reset to page 1 with total 0 and the list cleared, so
				// parseDynamic redraws from scratch. Videos are reloaded in full, and info is
				// simply fetched again.
				if(dynamicView.getVisibility() == View.VISIBLE) {
					isRefresh = true;
					pageNo = 1;
					total = 0;
					dynamicList.clear();
					loadDynamic();
				}else if(videoView.getVisibility() == View.VISIBLE){
					videoList.clear();
					loadVideo();
				}else if(lInfo.getVisibility() == View.VISIBLE){
					loadInfo();
				}

			}
		});
		
	}

	/**
	 * Marks the dynamics tab as selected. It loads only when dynamicsStr is empty, then scrolls to
	 * the top. dynamicsStr is set by any parsed response, even one with a failing result, but
	 * stays empty after a network error, so only that case is retried by switching tabs.
	 */
	private void setSelect1() {
		lDongTaiLine.setVisibility(View.VISIBLE);
		lShipingLine.setVisibility(View.GONE);
		lZhiliaoLine.setVisibility(View.GONE);
		
		dynamicView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		lInfo.setVisibility(View.GONE);

		tvDynamic.setTextColor(getResources().getColor(R.color.wancheng_green));
		tvVideo.setTextColor(getResources().getColor(R.color.black));
		tvInfo.setTextColor(getResources().getColor(R.color.black));
		
		refreshableView.setRefreshEnabled(true);
		
		if(TextUtils.isEmpty(dynamicsStr)) {
			loadDynamic();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Same pattern for the videos tab, keyed on videosStr.
	 */
	private void setSelect3() {
		lDongTaiLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.VISIBLE);
		lZhiliaoLine.setVisibility(View.GONE);
		
		dynamicView.setVisibility(View.GONE);
		lInfo.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);

		tvDynamic.setTextColor(getResources().getColor(R.color.black));
		tvVideo.setTextColor(getResources().getColor(R.color.wancheng_green));
		tvInfo.setTextColor(getResources().getColor(R.color.black));
		
		refreshableView.setRefreshEnabled(true);
		
		if(TextUtils.isEmpty(videosStr)) {
			loadVideo();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Same pattern for the profile tab, keyed on infoStr.
	 */
	private void setSelect4() {
		lDongTaiLine.setVisibility(View.GONE);
		lShipingLine.setVisibility(View.GONE);
		lZhiliaoLine.setVisibility(View.VISIBLE);
		
		dynamicView.setVisibility(View.GONE);
		lInfo.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);

		tvDynamic.setTextColor(getResources().getColor(R.color.black));
		tvVideo.setTextColor(getResources().getColor(R.color.black));
		tvInfo.setTextColor(getResources().getColor(R.color.wancheng_green));
		
		refreshableView.setRefreshEnabled(true);
		
		if(TextUtils.isEmpty(infoStr)) {
			loadInfo();
		}

		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	

	private String homeUrl;
	/**
	 * Set from getUserInfo.do only; parseInfo reads the avatar into a local variable, so it does
	 * not change this field.
	 */
	String avatar;
	
	/**
	 * Bottom popup with four share targets. Each dismisses the popup first, then passes the values
	 * given to the six-argument constructor to ShareHelper. The one-argument constructor leaves
	 * them all null.
	 */
	public class SharePopupWindow extends BottomPushPopupWindow<Void> {

		private Activity mActiviey;

		private String logo;
		private String shareTitle;
		private String content;
		private String shareUrl;

		public SharePopupWindow(Context context) {
			super(context, null);
		}

		public SharePopupWindow(Context context, Activity activity,String logo, String shareTitle,
						 String content, String shareUrl) {
			super(context, null);
			this.mActiviey = activity;

			this.logo = logo;
			this.shareTitle = shareTitle;
			this.content = content;
			this.shareUrl = shareUrl;

		}

		/**
		 * Posts type "1" to shareRecord.do and ignores the response.
		 */
		private void shareRecord() {
			HttpParams paramsq = new HttpParams();
			paramsq.put("type", "1");
			OkGo.<String>post(MyApplication.baseUrl + "shareRecord.do").tag(HomeInfoPlannerVisitorActivity.this).params(paramsq).execute(new JsonCallback() {
				public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception {
				}
			});			
		}	
		
		@Override
		protected View generateCustomView(Void data) {
			View v = View
					.inflate(context, R.layout.activity_share_popupwindow, null);
			View vWeixiTimeline = v.findViewById(R.id.vWeixiTimeline);
			vWeixiTimeline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// The timeline share passes no content text, unlike the other three targets.
					// All four callbacks are empty, so the popup gives no feedback after sharing.
					ShareHelper.shareWebpageToTimeline(mActiviey, logo, shareTitle,
							shareUrl, new ShareHelper.ShareCallback() {
								@Override
								public void success() {
								}

								@Override
								public void start() {
									
								}
					});	
				}
			});
			View vWeixi = v.findViewById(R.id.vWeixi);
			vWeixi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareWebpageToSession(mActiviey, logo,
							shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
								@Override
								public void success() {
								}

								@Override
								public void start() {
									
								}
					});
				}
			});
			
			View vQq = v.findViewById(R.id.vQq);
			vQq.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareNewsToQQ(mActiviey,mActiviey, logo, shareTitle, content,
							shareUrl, new ShareHelper.ShareCallback() {
								@Override
								public void success() {
								}

								@Override
								public void start() {
									
								}

					});
				}
			});
			View vQzone = v.findViewById(R.id.vQzone);
			vQzone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareNewsWithTypeToQQ(mActiviey,mActiviey, logo, shareTitle, content,
							shareUrl, new ShareHelper.ShareCallback() {
								@Override
								public void success() {
								}
								
								@Override
								public void start() {
									
								}

					});
				}
			});
			
			return v;
		}

	}
	
	/**
	 * Inner class, so each broadcast can reach the activity's show and hide methods; availability
	 * is checked again on every broadcast.
	 */
	public class NetworkReceiver extends BroadcastReceiver {    
        public void onReceive(Context pContext, Intent pIntent) {    
            if(NetworkUtil.isNetworkAvailable(pContext)) {
            	hideNetWorkLayout();
            }else {
            	showNetworkLayout();
            }
        }    
    } 
	
	String accessToken = null;
	/**
	 * 1 when the viewer follows this user, otherwise 0; set from getUserInfo.do and by the follow
	 * and unfollow callbacks.
	 */
	int attention = 0;
	
	int screenWidth;
	int screenHeight;
	
	private String phone;
	
	private NetworkReceiver networkReceiver;
	 
	private RefreshableView refreshableView;
	
	String dynamicsStr;
	String infoStr;

	private List<Map<String, String>> dynamicList = new ArrayList<Map<String,String>>();
	/**
	 * pageNo is the next page to request, total is the count reported by the server, and isLoad
	 * guards against overlapping page loads.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int total = 0;
	private boolean isLoad = false;
	private boolean isRefresh = true;
	
	private View lLoadMore;
	
	/**
	 * Loading stops when pageNo is not 1 and the list size equals total. For example, with total
	 * 23 and pageSize 10, pages 1 to 3 add 10, 10 and 3 items. At pageNo 4 the size is 23, so the
	 * method clears isLoad and returns without a request. Offline, it only ends the refresh
	 * animation.
	 */
	private void loadDynamic() {
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			refreshableView.finishRefresh();
			return;
		}
		if(pageNo != 1 && total == dynamicList.size()) {
			isLoad = false;
			return;
		}
		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		String url = MyApplication.baseUrl + "listDynamicPage.do";
		OkGo.<String>post(url).tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
				// The load-more footer appears only for later pages; page 1 shows just the title
				// progress.
				if(pageNo > 1) {
					lLoadMore.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				isLoad = false;
				hideTitleProgress();
				refreshableView.finishRefresh();
				ivCall.setVisibility(View.VISIBLE);
				lLoadMore.setVisibility(View.GONE);
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showToast(message);
			}

			@Override
			public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception  {
				if(pageNo==1){
					refreshableView.finishRefresh();
				}
				parseDynamic(dataStr);
			}
		});
	}


	/**
	 * Fetches the whole profile in one request; there is no paging state.
	 */
	private void loadInfo() {
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			refreshableView.finishRefresh();
			return;
		}
		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);
		String url = MyApplication.baseUrl + "userInfo.do";
		OkGo.<String>post(url).tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
				refreshableView.finishRefresh();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showToast(message);
			}

			@Override
			public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception  {
				parseInfo(dataStr);
			}
		});
	}
	
	/**
	 * Fetches the full video list in one request; parseVideo replaces the list.
	 */
	private void loadVideo() {
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			return;
		}
		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);
		String url = MyApplication.baseUrl + "listVideo.do";
		OkGo.<String>post(url).tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
				refreshableView.finishRefresh();
			}
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showToast(message);
			}

			@Override
			public void onSuccess(int result, String message, JSONObject json, final String dataStr) throws Exception  {
				parseVideo(dataStr);
			}
		});
	}

	/**
	 * Caches the raw string first. On result 1 it advances pageNo, stores total and appends the
	 * new items. It then redraws the whole list on refresh or first load, or adds only the new
	 * views when paging. Exceptions are printed and leave the list as it was.
	 */
	private void parseDynamic(String str) {
		dynamicsStr = str;
		try {
			if(!TextUtils.isEmpty(str)) {
				JSONObject json = new JSONObject(str);
				int result = json.getInt("result");
				if(result==1){
					JSONObject data = json.getJSONObject("data");
					pageNo++;
					total = data.getInt("total");
					JSONArray dynamics = data.getJSONArray("dynamics");
					DynamicListAdapter.addUniqueDynamics(dynamics, dynamicList);
					if(isRefresh) {
						dynamicListView.notifyChange();
					}else {
						dynamicListView.addViews();
					}
				}else{
					showLongToast("加载数据失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the profile rows through initInfo and refreshes the header avatar, name, phone and
	 * cover from the same response. A result other than 1 shows the server's message.
	 */
	private void parseInfo(String str) {
		infoStr = str;
		try {
			if(!TextUtils.isEmpty(str)) {
				JSONObject json = new JSONObject(str);
				int result = json.getInt("result");
				String message = json.getString("message");
				if(result==1){
					JSONObject data = json.getJSONObject("data");
					JSONObject info = data.getJSONObject("info");
					
					String avatar = info.getString("avatar");
					String name = info.getString("name");
					String sex = info.getString("sex");
					String province = info.getString("province");
					String city = info.getString("city");
					String county = info.getString("county");
					String birthday = info.getString("birthday");
					String age = info.getString("age");
					String height = info.getString("height");
					String weight = info.getString("weight");
					String intro = info.getString("intro");
					
					// The city is dropped when it repeats the province: province "A", city "A",
					// county "B" gives "A B".
					String strCity = province + " " + city + " " + county;
					if(TextUtils.equals(province, city)) {
						strCity = province + " " + county;
					}
					
					ivAvatar.setImage(avatar, 80);
					lookBigAvatar(ivAvatar.getImageView(), avatar);
					
					final String roleStr = RoleNames.getRoleNameByCode(info.getString("role"));
					tvName.setText(roleStr + " " + name);
					phone = info.getString("phone");
					callPhoneBindViewByAccessToken(HomeInfoPlannerVisitorActivity.this, ivCall,accessToken);
					ImageLoader2.loadWideImage(info.getString("homeImage"),homeImageView);
					initInfo(R.id.lCity, "城市", strCity);
					initInfo(R.id.lName, "姓名", name);
					// "1" shows 男 (male) and "0" shows 女 (female); any other value is shown as
					// received.
					if(TextUtils.equals(sex, "1")) {
						sex = "男";
					}else if(TextUtils.equals(sex, "0")) {
						sex = "女";
					}
					initInfo(R.id.lSex, "性别", sex);
					initInfo(R.id.lPhone, "电话", phone);
					initInfo(R.id.lAge, "年龄	", !TextUtils.isEmpty(age) ? (age + "岁") : age);
					// Height "170" with weight "60" gives "170cm/60kg"; weight alone gives "60kg";
					// neither gives an empty string. The weight row then gets the suffixed weight.
					String hw = "";
					if(!TextUtils.isEmpty(height)) {
						height += "cm";
						hw += height;
					}
					if(!TextUtils.isEmpty(weight)) {
						weight += "kg";
						if(!TextUtils.isEmpty(hw)) {
							hw += "/";
						}
						hw += weight;
					}
					initInfo(R.id.lFigure, "身材", hw);
					initInfo(R.id.lWeight, "体重", weight);
					// This later call sets what the city row finally shows. When the city is 不限
					// ("any") only the province is shown; otherwise all three parts are.
					if(!TextUtils.equals("不限", city)) {
						initInfo(R.id.lCity, "城市", province + " " + city + " " + county);
					}else {
						initInfo(R.id.lCity, "城市", province);
					}
					
					if(!TextUtils.isEmpty(intro) && intro.length() <= 0) {
						tvIntro.setGravity(Gravity.RIGHT);
					}
					tvIntro.setText(intro);

				}else{
					showLongToast(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears videoList before adding, so each successful response replaces the list instead of
	 * adding to it, and notifyChange redraws all rows.
	 */
	private void parseVideo(String str) {
		videosStr = str;
		try {
			if(!TextUtils.isEmpty(str)) {
				JSONObject json = new JSONObject(str);
				int result = json.getInt("result");
				if(result==1){
					JSONObject data = json.getJSONObject("data");
					videoList.clear();
					JSONArray videos = data.getJSONArray("videos");
					DynamicListAdapter.addUniqueDynamics(videos, videoList);
					videoListView.notifyChange();
				}else{
					showLongToast("加载数据失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lDongTai:
			setSelect1();
			StatisticsUtil.onEvent("5me_4_04_dongtai");

			break;
		case R.id.lShiping:
			setSelect3();
			StatisticsUtil.onEvent("5me_4_06_zuoping");
			break;
		case R.id.lZhiliao:
			setSelect4();
			StatisticsUtil.onEvent("5me_4_07_ziliao");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		tvIntro = null;
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}


}
