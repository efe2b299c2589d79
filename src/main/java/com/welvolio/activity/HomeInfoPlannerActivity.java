/*
 * Shows the signed-in user's own home page with three tabs (posts, videos and profile) and lets
 * the user change the background, set a video cover, call and share. onCreate links the two
 * DynamicListAdapter instances to each other's list and list view, requests getUserInfo.do and
 * accessHome.do, and loads the first page of posts. The tab handlers toggle panel visibility and
 * load a tab's data only while its saved response string (dynamicStr, videosStr or infoStr) is
 * empty, and pull-to-refresh reloads whichever panel is visible. Post paging state (pageNo, total,
 * isLoad, isRefresh, dynamicList) is shared by loadDynamic, parseDynamic, the scroll-bottom
 * listener, the refresh listener and both adapters' cancel callbacks.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PopWindowUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.VipImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人主页
 *
 */
public class HomeInfoPlannerActivity extends com.welvolio.activity.BaseActivity {

	/**
	 * After onCreate, screenWidth holds the smaller of the two display sides and screenHeight
	 * holds the value read from getWidth().
	 */
	int screenWidth ;
	int screenHeight;

	private View lDongTai, lShiping, lZhiliao;
	private ImageView ivCall , homeImageView;

	private VipImageView ivAvatar;
	private TextView tvName,tvIntro, tvTotalAccessCount,tvTeam,tvTeamHome,tvTeamName;

	private View lDongTaiLine, lShipingLine, lZhiliaoLine,lHeight,lHeightLine, lInfo;
	private TextView tvDynamic,tvVideo,tvInfo;	
	

	String avatar;
	private String phone,name,homeUrl;

	private View dynamicView,videoView;


	private LinearListView dynamicListView;
	private DynamicListAdapter dynamicAdapter;
	
	private LinearListView videoListView;
	private DynamicListAdapter videoAdapter;
	
	/**
	 * Rows are string maps, for example with keys dynamicId, zan, zanCount and commentCount. Each
	 * adapter gets one list as its own items and the other as its secondary items, so both lists
	 * are shared by both adapters. The lists are emptied in place with clear() and never
	 * reassigned.
	 */
	private List<Map<String, String>> videoList = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> dynamicList = new ArrayList<Map<String,String>>();

	/**
	 * pageNo is the next post page to request. It starts at 1, is raised only by a successful
	 * parseDynamic and is set back to 1 on refresh. total is the post count the server last
	 * reported, and loadDynamic compares it with dynamicList.size() to detect the end.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int total = 0;
	
	/**
	 * isLoad stops the scroll-bottom listener from starting a second page request while one is
	 * running, and it is cleared in onAfter or by loadDynamic's early return. isRefresh tells
	 * parseDynamic whether to redraw the whole list (true) or append the new rows (false).
	 */
	private boolean isLoad = false;
	private boolean isRefresh = true;
	
	private View lLoadMore;
	
	private ScrollBottomScrollView scrollView;
	
	private RefreshableView refreshableView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_info_planner);
		this.setTitleMessage("个人主页");
		this.setBackButton();

		//身高仅在角色为2时显示
		int role = RoleNames.getRole();
		if(role != 2){
			this.lHeight.setVisibility(View.GONE);
			this.lHeightLine.setVisibility(View.GONE);
		}
		
		setTitle2Button(R.drawable.ic_set, new OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(HomeUrlActivity.class);
				StatisticsUtil.recordEvent("5me_4_01_set");
			}
		});
		findViewById(R.id.rightImgButton).setVisibility(View.GONE);
		//screenWidth 取屏幕宽高中的较小值
		screenWidth   = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenHeight  = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		if(screenWidth > screenHeight){
			screenWidth = screenHeight; 
		}
		this.lDongTai.setOnClickListener(this);
		this.lShiping.setOnClickListener(this);
		this.lZhiliao.setOnClickListener(this);
		this.homeImageView.setOnClickListener(this);
		this.ivCall.setOnClickListener(this);


		// The posts adapter also receives the video list and its view as secondary items, so it
		// can reach rows in both lists.
		this.dynamicAdapter = new DynamicListAdapter(this, dynamicList);
		dynamicAdapter.setHideTeamEntry(true);
		dynamicAdapter.setOwnerMode(true);
		dynamicAdapter.setListView(dynamicListView);
		dynamicAdapter.setSecondaryItems(videoList);
		dynamicAdapter.setSecondaryListView(videoListView);

		// Resets paging and sets isRefresh so the reload starts from page 1 and parseDynamic
		// redraws the list instead of appending to stale rows.
		dynamicAdapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {
			@Override
			public void cancelFirst() {
				isRefresh = true;
				pageNo = 1;
				total = 0;
				dynamicList.clear();
				loadDynamic();
			}
		});

		this.dynamicListView.setAdapter(dynamicAdapter);
		this.dynamicListView.setDivider(R.drawable.light_grey);

		// 初始化做品
		this.videoAdapter = new DynamicListAdapter(this, videoList);
		videoAdapter.setHideTeamEntry(true);
		videoAdapter.setOwnerMode(true);
		videoAdapter.setVideoMode(true);
		videoAdapter.setListView(videoListView);
		videoAdapter.setSecondaryItems(dynamicList);
		videoAdapter.setSecondaryListView(dynamicListView);

		// Resets the post paging fields pageNo and total as well, then clears and reloads the
		// whole video list, which is not paged.
		videoAdapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {
			@Override
			public void cancelFirst() {
				isRefresh = true;
				pageNo = 1;
				total = 0;
				videoList.clear();
				loadVideo();
			}
		});

		this.videoListView.setAdapter(videoAdapter);
		this.videoListView.setDivider(R.drawable.light_grey);

		HttpParams params = new HttpParams();
		String accessToken=RoleNames.getAccessToken();
		params.put("userAccessToken", accessToken);
		PostRequest request = OkGo.post(MyApplication.baseUrl + "getUserInfo.do").tag(this);
		// Fills the header. phone and homeUrl go into fields that the call button and the share
		// button read later.
		request.params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {
				avatar=data2.getString("avatar");
				ivAvatar.setImage(avatar,80);
				lookBigAvatar(ivAvatar.getImageView(),avatar);
				// The displayed name is the role name from RoleNames.getRoleNameByCode followed by
				// a space and the user's name. The share title reuses it.
				final String name = RoleNames.getRoleNameByCode(data2.getString("role"))+" "+data2.getString("name");
				tvName.setText(name);
				String homeImage=data2.getString("homeImage");
				ImageLoader2.loadWideImage(homeImage,homeImageView);
				phone=data2.getString("phone");
				homeUrl=data2.getString("homeUrl");
				callPhoneBindViewByAccessToken(HomeInfoPlannerActivity.this,ivCall, RoleNames.getAccessToken());

				// The role arrives as a string. A non-numeric value makes parseInt throw out of
				// onSuccess, so the team label and the share button set up below are then skipped.
				if(Integer.parseInt(data2.getString("role")) != 2){
					lHeight.setVisibility(View.GONE);
					lHeightLine.setVisibility(View.GONE);
				}
				// The team id is saved even when empty. The team label is shown and made clickable
				// only for a non-empty id, and the click opens the team page with that id and
				// name.
				final String teamId=data2.getString("teamId");
				AppPreferenceStore.setTeamId(teamId);
				final String teamName=data2.getString("teamName");
				if(!TextUtils.isEmpty(teamId)){
					tvTeam.setVisibility(View.VISIBLE);
					tvTeam.setText(teamName+"成员");
					tvTeam.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("teamId", teamId);
							map.put("name", teamName);
							startIntent(TeamHomePlannerVisitorActivity.class, map);
						}
					});
				}

				// The share button is added only after user info arrives, because its title needs
				// the name and its link is homeUrl.
				setTitleButton(R.drawable.ic_share, new OnClickListener() {
					@Override
					public void onClick(View v) {
						//显示分享窗口
						String shareTitle="【"+name+"】婚语个人官网！";
						new SharePopupWindow(getApplicationContext(),HomeInfoPlannerActivity.this,avatar,shareTitle,"“婚语”婚礼人工具！",homeUrl).show(HomeInfoPlannerActivity.this);
					}
				});
				
			}
		});
		
		// Requests page 1 of posts at once, with pageNo 1 and isRefresh true from the field
		// defaults.
		loadDynamic();
		
		//记录访问并显示访问量
		HttpParams params2 = new HttpParams();
		params2.put("userAccessToken",  RoleNames.getAccessToken());
		PostRequest request2 = OkGo.post(MyApplication.baseUrl + "accessHome.do").tag(this);
		request2.params(params2).execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {
				int totalAccessCount = data2.getInt("totalAccessCount");

				tvTotalAccessCount.setText("访问量："+totalAccessCount);
			}
		});
		
		//滚动到底部时加载更多动态
		scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {

			@Override
			public void scroll(int x, int y, int oldx, int oldy) {
				ivCall.setVisibility(View.VISIBLE);
			}

			@Override
			public void scrollBottom() {
				if(lDongTaiLine.getVisibility() == View.VISIBLE){
					if(!isLoad){
						isRefresh = false;
						isLoad = true;
						loadDynamic();
					}
				} 
				ivCall.setVisibility(View.GONE);
			}
		});
		
		//刷新
		this.refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
		// Only the visible panel is reloaded. Posts restart paging from page 1, videos and profile
		// are fetched whole. If no panel is visible, nothing calls finishRefresh.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				if(dynamicView.getVisibility() == View.VISIBLE){
					isRefresh = true;
					pageNo = 1;
					total = 0;
					dynamicList.clear();
					loadDynamic();
				} else if(videoView.getVisibility() == View.VISIBLE){
					videoList.clear();
					loadVideo();
				} else if(lInfo.getVisibility() == View.VISIBLE){
					loadInfo();
				}
			}
		});
		
		// The callback returns early once the activity is finishing, so no popup is attached to a
		// closing window. Otherwise it anchors the share hint to rightImgButton2 inside the title
		// view.
		PopWindowUtil.showPopWindow(2000, this, new PopWindowUtil.PopWindowCallBack() {
			@Override
			public void show() {
				if(isFinishing()) return;
				View v = findViewById(androidx.media.R.id.title).findViewById(R.id.rightImgButton2);
				PopWindowUtil.showHomeSharePopWindow(HomeInfoPlannerActivity.this, v);
			}
		});
	}
	
	/**
	 * A successful response is cached through RoleNames.setUserInfo before parsing. With no
	 * network or on error, parseInfo(null) falls back to that cached string, so the profile tab
	 * can still show the last known data. onAfter stops the title spinner and the pull-to-refresh
	 * animation.
	 */
	private void loadInfo(){
		if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
			HttpParams params = new HttpParams();
			OkGo.post(MyApplication.baseUrl+"userInfo.do").tag(this).params(params).execute(new JsonCallback() {

				@Override
				public void onBefore(BaseRequest request) {
					super.onBefore(request);
					showTitleProgress();
				}

				@Override
				public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {
					RoleNames.setUserInfo(data);		//缓存数据
					parseInfo(data);
				}

				@Override
				public void onAfter(String s, Exception e) {
					super.onAfter(s, e);
					hideTitleProgress();
					refreshableView.finishRefresh();
				}

				@Override
				public void onError(String memo) {
					super.onError(memo);
					parseInfo(null);
				}
			});
		} else {
			parseInfo(null);
		}
	}
	
	String infoStr;
	/**
	 * A null argument means "use the cached profile". The chosen string is saved in infoStr before
	 * parsing, so setSelect4 does not refetch once any non-empty data was seen. A missing key
	 * makes getString throw, and the exception is printed and the remaining fields are left as
	 * they were.
	 */
	private void parseInfo(String data){
		if(data == null) data = RoleNames.getUserInfo();
		this.infoStr = data;
		try{
			if(TextUtils.isEmpty(data)) return ;
			final JSONObject object = new JSONObject(data);
			final int result = object.getInt("result");
			final String message = object.getString("message");
			if(result != 1){ 	//出错
				showLongToast(message);
			} else {
				
				JSONObject object1 = object.getJSONObject("data");
				JSONObject objectinfo = object1.getJSONObject("info");
				
				// phone is read from the stored username, not from the profile object.
				String avatar = objectinfo.getString("avatar"),
						name = objectinfo.getString("name"),
						sex = objectinfo.getString("sex"),
						phone=RoleNames.getString("username"),
						province = objectinfo.getString("province"),
						city = objectinfo.getString("city"),
						county = objectinfo.getString("county"),
						birthday = objectinfo.getString("birthday"),
						age = objectinfo.getString("age"),
						height = objectinfo.getString("height"),
						weight = objectinfo.getString("weight"),
						intro = objectinfo.getString("intro");
				String address=province+" "+city+" "+county;
				initInfo(R.id.l_address, "城市",province.equals(city)?province+" "+county:address);
				initInfo(R.id.l_name, "姓名", name);
				// "1" is shown as 男 and "0" as 女; any other value is shown unchanged.
				if(sex.equals("1")){
					sex = "男";
				}else if(sex.equals("0")){
					sex = "女";
				}
				initInfo(R.id.l_sex, "性别", sex);
				initInfo(R.id.l_phone, "电话", phone);
				// The 岁 suffix is added only to a non-empty age, so an empty age stays empty.
				initInfo(R.id.l_age, "年龄\t", !TextUtils.isEmpty(age) ? (age+"岁"):age);
				
				// Joins height and weight with a slash only when both exist. For example, 170 and
				// 60 give "170cm/60kg", an empty height with 60 gives "60kg", and two empty values
				// give "".
				String str = "";
				if(!TextUtils.isEmpty(height)){
					height+="cm";
					str+=height;
				}
				if(!TextUtils.isEmpty(weight)){
					weight+="kg";
					str+=TextUtils.isEmpty(str) ? "":"/";
					str+=weight;
				}
				
				initInfo(R.id.l_size, "身材", str);
				initInfo(R.id.l_weight, "体重", weight);
				
				// This second write to l_address decides what is shown. A city of 不限 shows the
				// province alone; any other city shows province, city and county.
				if("不限".equals(city)){
					initInfo(R.id.l_address, "城市", province);
				} else {
					initInfo(R.id.l_address, "城市", province+" "+city+" "+county);
				}
				
				if(!TextUtils.isEmpty(intro) && intro.length()<=0){
					tvIntro.setGravity(Gravity.RIGHT);
				}
				
				tvIntro.setText(intro);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** get Videos*/
	private void loadVideo(){
		if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
			HttpParams params = new HttpParams();
			OkGo.post(MyApplication.baseUrl+"listVideo.do").tag(this).params(params).execute(new JsonCallback() {

				@Override
				public void onBefore(BaseRequest request) {
					super.onBefore(request);
					showTitleProgress();
				}

				@Override
				public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {
					parseVideo(data);
				}

				@Override
				public void onAfter(String s, Exception e) {
					super.onAfter(s, e);
					hideTitleProgress();
					refreshableView.finishRefresh();
				}

				@Override
				public void onError(String memo) {
					super.onError(memo);
					parseVideo(null);
				}
			});
		} else {
			parseVideo(null);
		}
	}
	
	/**
	 * Bottom popup with four share targets. Each click dismisses the popup first and then hands
	 * logo, title, content and link to a ShareHelper method. Each start callback posts a share
	 * record only when LoginChecker.checkLogin(context) returns false.
	 */
	public class SharePopupWindow extends BottomPushPopupWindow<Void> {
		
		private Activity mActiviey;
		private String logo,shareTitle;
		private String content;
		private String shareUrl;

		/**
		 * This constructor leaves the activity and all share fields null.
		 */
		public SharePopupWindow(Context context) {
			super(context, null);
		}
		
		public SharePopupWindow(Context context,Activity mActiviey,String logo,String shareTitle,String content,String shareUrl) {
			super(context,null);
			this.mActiviey=mActiviey;
			this.logo=logo;
			this.shareTitle=shareTitle;
			this.content=content;
			this.shareUrl=shareUrl;
		}

		/**
		 * Posts type "1" to shareRecord.do and ignores the reply. It is tagged with the outer
		 * activity rather than the popup.
		 */
		private void shareRecord(){
			HttpParams params = new HttpParams();
			params.put("type", "1");
			PostRequest request = OkGo.post(MyApplication.baseUrl+"shareRecord.do").tag(HomeInfoPlannerActivity.this);
			request.params(params).execute(new JsonCallback() {
				@Override
				public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {

				}
			});
		}
		@Override
		protected View generateCustomView(Void aVoid) {
			View view = View.inflate(context, R.layout.layout_share_bottom, null);
			View viewWxFriend = view.findViewById(R.id.root_wx_friend);//朋友圈
			viewWxFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareWebpageToTimeline(mActiviey, logo, shareTitle, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void start() {
							if(!LoginChecker.checkLogin(context)){
								shareRecord();
							}
						}

						@Override
						public void success() {

						}
					});
				}
			});
			View viewWxSession = view.findViewById(R.id.root_wx_session);//微信
			viewWxSession.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareWebpageToSession(mActiviey, logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void start() {
							if(!LoginChecker.checkLogin(context)){
								shareRecord();
							}
						}

						@Override
						public void success() {

						}

					});
				}
			});
			View viewQqSession = view.findViewById(R.id.root_qq_session);//QQ
			viewQqSession.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareNewsToQQ(mActiviey,mActiviey,logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void start() {
							if(!LoginChecker.checkLogin(context)){
								shareRecord();
							}
						}

						@Override
						public void success() {

						}
					});
				}
			});
			View viewQzone = view.findViewById(R.id.root_qzone);//QQ空间
			viewQzone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					ShareHelper.shareNewsWithTypeToQQ(mActiviey,mActiviey,logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void start() {
							if(!LoginChecker.checkLogin(context)){
								shareRecord();
							}
						}

						@Override
						public void success() {

						}
					});
				}
			});
			return view;
		}
	}
	
	/**
	 * The raw string is stored before parsing, so an empty or failed response leaves videosStr
	 * empty and the video tab reloads when it is next opened. On success the list is cleared and
	 * rebuilt from the videos array, then redrawn in full.
	 */
	private void parseVideo(String data){
		this.videosStr = data;
		try{
			if(TextUtils.isEmpty(data)) return ;
			final JSONObject object = new JSONObject(data);
			final int result = object.getInt("result");
			if(result == 1){ 	//成功
				JSONObject object1 = object.getJSONObject("data");
				
				videoList.clear();
				DynamicListAdapter.addUniqueDynamics(object1.getJSONArray("videos"), videoList);
				videoListView.notifyChange();
			} else {	//出错
				showLongToast("加载数据失败");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Set before the gallery opens and cleared by the first result that is accepted. A result is
	 * ignored if the flag is already cleared or the posts adapter reports a selected dynamic id.
	 */
	private boolean selectBgImageFlag = false;	//标记背景图选择是否进行中
	private void selectBgImage(){
		selectBgImageFlag = true;
		PictureSelectorHelper.openGalleryWithCrop(HomeInfoPlannerActivity.this, 3, 2, new OnResultCallbackListener<LocalMedia>() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onResult(ArrayList<LocalMedia> resultList) {
				if(!selectBgImageFlag || !TextUtils.isEmpty(dynamicAdapter.getSelectedDynamicId())) return ;
				selectBgImageFlag = false;

				// Only the first selected item is used. Its cropped file path is stored in
				// mPhotoPath and uploaded as the new background.
				if (resultList.size()>0){
					LocalMedia media = resultList.get(0);
					mPhotoPath = media.getCutPath();
					updateHomeImage(null, mPhotoPath);
				}
			}
		});

	}
	
	//处理背景图库和动态详情的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode ==109){//背景图设置
				updateHomeImage(data.getStringExtra("homeImage"), null);
			} 
			//同步动态详情中的点赞、评论数
			if((requestCode ==100 || requestCode ==101) && data!=null && data.hasExtra("dynamicId")){
				String dynamicId = data.getStringExtra("dynamicId");
				String zan = data.getStringExtra("zan");
				String zanCount = data.getStringExtra("zanCount");
				String commentCount = data.getStringExtra("commentCount");
				//找到相应的item，然后进行替换
				for (int i=0; i < dynamicList.size(); i++) {
					if(TextUtils.equals( dynamicList.get(i).get("dynamicId") , dynamicId)){
						dynamicList.get(i).put("zan",zan);
						dynamicList.get(i).put("zanCount",zanCount);
						dynamicList.get(i).put("commentCount",commentCount);
						break;
					}
				}
				dynamicListView.notifyChange();
				for (int i=0; i < videoList.size(); i++) {
					if(TextUtils.equals( videoList.get(i).get("dynamicId") , dynamicId)){
						videoList.get(i).put("zan",zan);
						videoList.get(i).put("zanCount",zanCount);
						videoList.get(i).put("commentCount",commentCount);
						break;
					}
				}
				videoListView.notifyChange();
			}
		}
	}
	
	/** 更改背景图 */
	public void updateHomeImage(String homeImage, String path){
		HttpParams params = new HttpParams();
		if(TextUtils.isEmpty(homeImage)){
			params.put("file", new File(mPhotoPath));
		} else {
			params.put("image", homeImage);
		}
		PostRequest request = OkGo.post(MyApplication.baseUrl+"changeHomeImage.do").tag(this);
		request.isMultipart(true).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int result, String msg,JSONObject data2, String data) throws Exception {
				ToastUtil.showShort("更新背景图片成功");
				ImageLoader2.loadWideImage(data2.getString("homeImage"),homeImageView);
			}
		});

	}
	
	/** 更改视频动态配图  */
	public void updateVideoImage(final String dynamicId, final String path){

		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
		Date d = new Date();
		final String then = format1.format(d);
		final String randomKey = RandomUtil.randomKey();
		final String key = "upload/dynamic/"+then+"/"+randomKey+".jpg";
		UploadManager uploadManager1 = MyApplication.getUploadManager();
		//上传封面图片
		uploadManager1.put(new File(path), key, RoleNames.getUploadToken(), new UpCompletionHandler() {
			@Override
			public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
				try{
					// The upload counts as done only when the response has a "result" of
					// "success". Any other reply, or none, shows the alert and skips the server
					// update.
					if(response == null || response.isNull("result") || !TextUtils.equals("success", response.getString("result"))){
						showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
						return ;
					}

					HttpParams params = new HttpParams();
					params.put("dynamicId", dynamicId);
					params.put("image", key);
					OkGo.post(MyApplication.baseUrl+"setVideoImage.do").tag(HomeInfoPlannerActivity.this).params(params).execute(new JsonCallback() {

						@Override
						public void onSuccess(int rcode, String msg, JSONObject data2, String data) throws Exception {
							// Only a result code of 1 updates the posts adapter, and it passes the
							// local file path so the cover changes without a reload.
							if(rcode == 1){
								dynamicAdapter.updateImages(dynamicId, path);
								ToastUtil.showSuccess("设置封面成功!");
							}
						}

					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				LogUtils.logMessage("上传视频封面图片 key="+key+" percent="+percent);
			}
		}, new UpCancellationSignal() {
			// Returns true once the activity is destroyed, which makes the upload manager stop the
			// upload.
			@Override
			public boolean isCancelled() {
				if(isDestroyed()) return true;
				return false;
			}
		}));
	}

	
	/**
	 * Stops before any request when a later page is asked for and the list already holds the
	 * reported total. For example, with total 23 and pages of 10, 10 and 3 rows, pageNo is 4, the
	 * list size is 23, and the call only clears isLoad.
	 */
	private void loadDynamic(){
		if(pageNo !=1 && total==dynamicList.size()){
			isLoad = false;
			return;  //加载完毕		
		}
		HttpParams params = new HttpParams();
		params.put("pageNo",pageNo);
		params.put("pageSize", pageSize);
		
		PostRequest request = OkGo.post(MyApplication.baseUrl+"listDynamicPage.do" ).tag(this);
		request.params(params).execute(new JsonCallback() {

			@Override
			public void onSuccess(int result, String msg, JSONObject data2, String data) throws Exception {
				// Only page 1 ends the pull-to-refresh animation here. Later pages are driven by
				// scrolling, not by refresh.
				if(pageNo == 1) refreshableView.finishRefresh();	//刷新完成
				parseDynamic(data);
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
				// The load-more footer appears only for pages after the first, and onAfter hides
				// it again whatever the outcome.
				if(pageNo > 1) lLoadMore.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				isLoad = false;
				hideTitleProgress();
				ivCall.setVisibility(View.VISIBLE);
				lLoadMore.setVisibility(View.GONE);
			}

			@Override
			public void onError(String memo) {
				super.onError(memo);
				refreshableView.finishRefresh();
			}
		});
	}
	
	String videosStr,dynamicStr;
	/**
	 * The raw string is stored in dynamicStr, which setSelect1 checks to decide whether to load.
	 * pageNo advances only when result is 1, so a failed page is requested again next time.
	 * isRefresh chooses a full redraw (notifyChange) or appending the new rows (addViews).
	 */
	private void parseDynamic(String data){
		this.dynamicStr = data;
		try{
			if(TextUtils.isEmpty(data)) return ;
			final JSONObject object = new JSONObject(data);
			final int result = object.getInt("result");
			if(result == 1){ 	//成功
				JSONObject object1 = object.getJSONObject("data");

				pageNo = pageNo+1;
				total = object1.getInt("total");
				
				DynamicListAdapter.addUniqueDynamics(object1.getJSONArray("dynamics"), dynamicList);
				if(isRefresh){
					dynamicListView.notifyChange();
				} else {
					dynamicListView.addViews();
				}
			} else {	//出错
				showLongToast("加载数据失败");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Copies the row into an Object map for the detail screen. Request code 100 marks a post and
	 * 101 a video, and onActivityResult handles both codes the same way.
	 */
	class DetailListener implements OnClickListener {
		public Map<String, String> item;
		private boolean isVideo = false;
		public DetailListener(Map<String, String> item) {
			this.item = item;
		}
		public DetailListener(Map<String, String> item, boolean isVideo){
			this.item = item;
			this.isVideo = isVideo;
		}
		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Entry<String, String> entry : item.entrySet()) {
				map.put(entry.getKey(), entry.getValue());
			}
			if(!isVideo){
				startIntentForResult(HunYuCycleDynamicDetailActivity.class, map,100);
			} else {
				startIntentForResult(HunYuCycleDynamicDetailActivity.class, map,101);
			}
		}
	}
	
	/**
	 * Opens the photo viewer with the whole images string and the tapped index, 0 unless the
	 * constructor sets it.
	 */
	class ImageClickListener implements View.OnClickListener {
		private int position = 0;
		public String images;
		public ImageClickListener(String images, int position) {
			this.images = images;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("position", position);
			map.put("images", images);
			startIntent(HomePhotoActivity.class, map);
		}
	}
	
	/**
	 * Shows the posts panel and highlights its tab. It loads only if no posts response has been
	 * stored yet, then scrolls to the top.
	 */
	private void setSelect1(){
		this.lDongTaiLine.setVisibility(View.VISIBLE);
		this.lShipingLine.setVisibility(View.GONE);
		this.lZhiliaoLine.setVisibility(View.GONE);

		this.dynamicView.setVisibility(View.VISIBLE);
		this.videoView.setVisibility(View.GONE);
		this.lInfo.setVisibility(View.GONE);
		tvDynamic.setTextColor(getResources().getColor(R.color.yellow2));
		tvVideo.setTextColor(getResources().getColor(R.color.black));
		tvInfo.setTextColor(getResources().getColor(R.color.black));
		refreshableView.setRefreshEnabled(true);
		if(TextUtils.isEmpty(dynamicStr)){
			loadDynamic();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Video tab counterpart of setSelect1. It loads only while videosStr is empty, so a failed
	 * earlier load is retried on each visit.
	 */
	private void setSelect3(){
		this.lDongTaiLine.setVisibility(View.GONE);
		this.lShipingLine.setVisibility(View.VISIBLE);
		this.lZhiliaoLine.setVisibility(View.GONE);

		this.dynamicView.setVisibility(View.GONE);
		lInfo.setVisibility(View.GONE);
		this.videoView.setVisibility(View.VISIBLE);
		tvDynamic.setTextColor(getResources().getColor(R.color.black));
		tvVideo.setTextColor(getResources().getColor(R.color.yellow2));
		tvInfo.setTextColor(getResources().getColor(R.color.black));
		refreshableView.setRefreshEnabled(true);
		if(TextUtils.isEmpty(videosStr)){
			loadVideo();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Profile tab counterpart of setSelect1. It fetches only while infoStr is empty, and parseInfo
	 * can fill infoStr from the cache when offline.
	 */
	private void setSelect4(){
		this.lDongTaiLine.setVisibility(View.GONE);
		this.lShipingLine.setVisibility(View.GONE);
		this.lZhiliaoLine.setVisibility(View.VISIBLE);

		this.dynamicView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		lInfo.setVisibility(View.VISIBLE);
		tvDynamic.setTextColor(getResources().getColor(R.color.black));
		tvVideo.setTextColor(getResources().getColor(R.color.black));
		tvInfo.setTextColor(getResources().getColor(R.color.yellow2));
		refreshableView.setRefreshEnabled(true);
		if(TextUtils.isEmpty(infoStr)){
			loadInfo();
		}
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Routes taps on the three tabs, the background image and the call button, and records a
	 * statistics event for each. The call button returns early with a toast when no phone number
	 * has been loaded yet.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lDongTai:
			setSelect1();
			StatisticsUtil.recordEvent("5me_4_04_dongtai");
			break;
		case R.id.lShiping:
			setSelect3();
			StatisticsUtil.recordEvent("5me_4_06_zuoping");
			break;
		case R.id.lZhiliao:
			setSelect4();
			StatisticsUtil.recordEvent("5me_4_07_ziliao");
			break;

		case R.id.homeImageView:
			StatisticsUtil.recordEvent("5me_4_03_backgrouond");
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							HashMap<String, Object> map2=new HashMap<String, Object>();
							// The gallery screen returns its choice through onActivityResult with
							// request code 109.
							startIntentForResult(HomeImageActivity.class, map2,109);
						}
					})
					.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// If storage permission is already granted, the picker opens at once.
							// Otherwise an explanation dialog is shown, and its allow button calls
							// the same selectBgImage.
							String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
							if(EasyPermissions.hasPermissions(HomeInfoPlannerActivity.this, perms)){
								selectBgImage();
							} else {
								new AlertDialog(HomeInfoPlannerActivity.this).builder()
										.setTitle("存储权限说明").setTitleSize(14)
										.setMsg("用于实现您在更换主页背景、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12)
										.setPositiveButton("允许", new OnClickListener() {
											@Override
											public void onClick(View v) {
												selectBgImage();
											}
										})
										.setNegativeButton("禁止", new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
							}
						}
					}).show();
			break;
		case R.id.ivCall:
			StatisticsUtil.recordEvent("5me_4_14_call");
			if(TextUtils.isEmpty(phone)){
				ToastUtil.showShort("号码为空");
				return;
			}
			AppUtils.showCallDialog(this,phone);
			break;
		default: break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears tvIntro before the base class teardown runs.
		tvIntro = null;
		super.onDestroy();
	}
}
