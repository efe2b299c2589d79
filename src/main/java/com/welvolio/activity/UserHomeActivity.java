/*
 * Shows one user's home page, either the signed-in user's own or another user's chosen by the
 * access token in the launching intent. onCreate resolves that token and the isMe flag, builds a
 * two-page pager (a home page with schedule and works, and a paged feed of dynamics), then
 * loadHomeInfo fetches the profile, fills the views and only then wires most click handlers.
 * Scrolling fades a title bar in over the header's measured height, and reaching the bottom on the
 * feed page loads the next page through the shared pageNo, total and isLoad state. onClick
 * dispatches by view id to follow, cooperation, chat, booking, schedule search, sharing and work
 * requests, while background and video-cover images go through the picker, an upload and a server
 * call.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.ads.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.WeekRowAdapter;
import com.welvolio.adapter.DynamicAdapter2;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.CooperationShareDialog;
import com.welvolio.view.CooperationUserAddDialog;
import com.welvolio.view.HeadZoomScrollView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScheduleDateDialog;
import com.welvolio.view.ScrollGridView;
import com.welvolio.view.ScrollViewPager;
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

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用户主页
 *
 */
public class UserHomeActivity extends BaseActivity implements HeadZoomScrollView.OnScrollListener {

	private HeadZoomScrollView scrollView;
	private RelativeLayout lTop;
	private ScrollViewPager tabPager;
	private RelativeLayout lTitle;
	private View lTitleContent;
	private View lTitleTab;
	private View lTitleLine;
	@ID("iv_back")
	private ImageView ivBack;
	@ID("l_ok_1")
	private View lBack;
	private TextView tvTitle;
	@ID("iv_share")
	private ImageView ivShare;
	@ID("l_tab_home")
	private View lTabHome;
	private ImageView ivTabHome;
	private TextView tvTabHome;
	@ID("l_tab_dynamic")
	private View lTabDynamic;
	private ImageView ivTabDynamic;
	private TextView tvTabDynamic;
	private VipImageView ivAvatar;
	private TextView tvName;
	@ID("tv_team_name")
	private TextView tvTeamName;
	private TextView tvSignature;
	private TextView tvHomeCount;
	private View lScheduleEmpty;
	private TextView tvScheduleEmpty;
	private TextView tvScheduleSearchResult;
	private LinearListView scheduleListView;
	private WeekRowAdapter scheduleAdapter;
	private View lWorkEmpty;
	private TextView tvWorkEmpty;
	private TextView tvWorkQiu;
	private ScrollGridView workGridView;
	private DynamicAdapter2 workAdapter;
	private View lWorkMore;
	private View lLoadMore;
	private ImageView ivHomeBg;
	@ID("l_book")
	private View lBook;
	@ID("l_chat")
	private View lChat;
	@ID("l_attention")
	private View lAttention;
	private ImageView ivAttention;
	private TextView tvAttention;
	@ID("l_cooperation")
	private View lCooperation;
	private ImageView ivCooperation;
	private TextView tvCooperation;
	private RelativeLayout lTitleText;
	private TextView tvPrice;
	private View lPhone;
	@ID("l_tab_home2")
	private View lTabHome2;
	private ImageView ivTabHome2;
	private TextView tvTabHome2;
	@ID("l_tab_dynamic2")
	private View lTabDynamic2;
	private ImageView ivTabDynamic2;
	private TextView tvTabDynamic2;
	private LinearListView dynamicListView;
	private View lSchedulePermission;
	private View lScheduleSearch;
	private View lScheduleAccurate;
	private ImageView ivScheduleAccurate;
	private TextView tvScheduleAccurate;
	/**
	 * Token of the user whose page is shown; it is sent to the server as userAccessToken or
	 * attentionAccessToken and compared with the stored token to decide isMe.
	 */
	private String accessToken;
	private View homeView;
	/**
	 * Page views in pager order: index 0 is the home page and index 1 the dynamic feed, matching
	 * the positions handled in onPageSelected and in TabPagerAdapter.
	 */
	private List<View> tabViews;
	private View dynamicView;
	/**
	 * Height of the header block lTop, measured once after the first layout; onScroll uses it as
	 * the distance over which the title bar goes from transparent to opaque.
	 */
	private int topHeight = 0;
	/**
	 * One inner list per element of the server's schedules array, each element itself an array of
	 * rows; cleared and refilled on each profile load that has schedules, then handed to
	 * scheduleAdapter.
	 */
	private List<List<Map<String, String>>> scheduleList = new ArrayList<>();
	private List<Map<String, String>> workList = new ArrayList<>();
	private List<Map<String, String>> dynamicList = new ArrayList<>();
	/**
	 * Next feed page to request, starting at 1; it only advances inside a successful response, so
	 * a failed page is asked for again on the next load.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Server-reported feed size; -1 means not yet known, so the first loadDynamic call can never
	 * match dynamicList.size() and always sends a request.
	 */
	private int total = -1;
	/**
	 * True while a scroll-triggered feed request is in flight, so repeated onScrollBottom events
	 * start only one request; cleared in onAfter, or in loadDynamic when everything is already
	 * loaded.
	 */
	private boolean isLoad = false;
	/**
	 * Starts from the intent extra with the stored role as default, then is replaced by the role
	 * the server reports for the shown user; the team link compares it with 1.
	 */
	private Integer role = 2;
	/**
	 * Set in onCreate before initTabViews runs, because the feed adapter's owner features and the
	 * later background handling depend on it.
	 */
	private boolean isMe = false;
	private String rongUserId;
	private String name;
	private String avatar;
	/**
	 * Flag strings from the server: attention "1" means the viewer follows this user, cooperation
	 * "1" means they cooperate, cooperationOpen "1" means the cooperation button is offered; the
	 * click handlers update attention and cooperation locally after server success.
	 */
	private String attention;
	private String cooperationOpen;
	private String cooperation;
	private String teamId;
	private String teamName;
	private String signature;
	private String shareLogo;
	private String shareTitle;
	private String shareUrl;
	private String shareContent;
	/**
	 * Total number of works for the shown user; 0 selects the empty state, and a value above 2
	 * shows the more-works link.
	 */
	private Integer workTotal;
	private CooperationUserAddDialog cooperationUserAddDialog;
	private DynamicListAdapter dynamicAdapter;
	private WeixinProgramShareInfo weixinProgramShareInfo;
	private WeixinProgramShareInfo weixinProgramCooperationShareInfo;
	private String shareCooperationLogo;
	private String shareCooperationTitle;
	private String shareCooperationUrl;
	String schedulePermission;
	/**
	 * Badge state: "0" hides the accurate-schedule row, "1" shows it in green and "2" in orange,
	 * with scheduleAccurateText as label and scheduleAccurateUrl opened on tap.
	 */
	private String scheduleAccurate = "0";
	private String scheduleAccurateUrl = "";
	private String scheduleAccurateText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		// 获取参数
		accessToken = getIntent().getStringExtra("accessToken");
		role = getIntent().getIntExtra("role", AppPreferenceStore.getRole());

		// 从全局参数获取
		if ((accessToken == null) || accessToken.equals("")) {
			// A missing or empty token falls back to the signed-in user's token, so launching
			// without the extra shows the user's own page.
			accessToken = AppPreferenceStore.getAccessToken();
		}
		// Must run before initTabViews, which reads isMe to enable the owner-only feed features.
		if (TextUtils.equals(accessToken, AppPreferenceStore.getAccessToken())) {
			isMe = true;
		}

		// 设置滚动监听
		scrollView.setZoomView(ivHomeBg);
		// The title bar starts fully transparent (alpha 0) so the zooming header image shows
		// through until the user scrolls; onScroll raises the alpha from here.
		lTitleContent.setBackgroundColor(Color.argb(0, 255, 255, 255));
		tvTitle.setTextColor(Color.argb(0, 245, 93, 84));

		ivBack.setOnClickListener(this);
		lBack.setOnClickListener(this);

		// 创建选项卡
		tabPager = (ScrollViewPager) findViewById(R.id.viewPager);
		// tabViews has to be filled before the adapter is set, since getCount and instantiateItem
		// read it.
		initTabViews();
		// A limit of 1 keeps the neighbouring page attached; with only two pages both stay alive,
		// so the feed keeps its loaded items when switching back and forth.
		tabPager.setOffscreenPageLimit(1);
		TabPagerAdapter adapter = new TabPagerAdapter();
		tabPager.setAdapter(adapter);
		tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The pager height is reset for the newly selected page index, as done once for
				// page 0 after setup, and the scroll view is then returned to the top.
				tabPager.resetHeight(arg0);
				hideSelectTab();
				// 主页
				if (arg0 == 0) {
					selectHomeTab();
					scrollView.smoothScrollTo(0, 0);
				} else if (arg0 == 1) {
					selectDynamicTab();
					scrollView.smoothScrollTo(0, 0);
					// The feed is fetched only the first time its page is shown while the list is
					// still empty; later pages come from onScrollBottom.
					if (dynamicList.isEmpty()) {
						loadDynamic();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tabPager.resetHeight(0);

		// 获取顶部栏高度
		ViewTreeObserver vto = lTop.getViewTreeObserver();
		// lTop has no height until it is laid out, so it is read in the first global-layout pass;
		// the listener removes itself to run only once, and the scroll listener is attached only
		// afterwards so onScroll never works with an unmeasured topHeight.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				lTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				topHeight = lTop.getHeight();
				scrollView.setOnScrollListener(UserHomeActivity.this);
			}
		});

		// 加载用户主页信息
		loadHomeInfo();
	}

	@Override
	public void onScroll(int currentX, int currentY, int oldX, int oldY) {
		// Three bands of scroll position. At or above the top the bar is transparent; within the
		// header the alpha grows linearly, e.g. topHeight 400 and currentY 100 give scale 0.25 and
		// alpha 63.75, cast to 63; past the header the bar is opaque and the title-bar tab strip,
		// divider and back layout replace the floating back button.
		if (currentY <= 0) {
			lTitleContent.setBackgroundColor(Color.argb(0, 255, 255, 255));
			tvTitle.setTextColor(Color.argb(0, 245, 93, 84));
		} else if ((currentY > 0) && (currentY <= topHeight)) {
			// Reached only with currentY from 1 up to topHeight, so topHeight is at least 1 here
			// and the scale stays between 0 and 1.
			float scale = (float) currentY / topHeight;
			float alpha = (255 * scale);

			lTitleContent.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
			tvTitle.setTextColor(Color.argb((int) alpha, 245, 93, 84));

			// Scrolling back into the header undoes the opaque-state changes made in the else
			// branch below.
			hideSelectTab();
		} else {
			lTitleContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
			tvTitle.setTextColor(Color.argb(255, 245, 93, 84));

			lTitleLine.setVisibility(View.VISIBLE);
			ivBack.setVisibility(View.GONE);
			lBack.setVisibility(View.VISIBLE);
			ivShare.setImageResource(R.drawable.heart_y);

			lTitleTab.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollBottom() {
		// The dynamic tab's underline being visible is used as the sign that the feed page is
		// current; isLoad is set before the request so further bottom events are ignored until
		// onAfter clears it.
		if ((ivTabDynamic.getVisibility() == View.VISIBLE) && (isLoad == false)) {
			isLoad = true;
			loadDynamic();
		}
	}

	/**
	 * Reverses the fully-scrolled title bar state: hides the divider and title tabs, shows the
	 * floating back icon and restores the white share icon.
	 */
	private void hideSelectTab() {
		// 隐藏下划线
		lTitleLine.setVisibility(View.GONE);

		lTitleTab.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		lBack.setVisibility(View.GONE);
		ivShare.setImageResource(R.drawable.s_share_w);
	}

	private void initTabViews() {
		tabViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		// 首页
		homeView = inflater.inflate(R.layout.view_user_home_tab_home, null);
		// Each page is registered with the pager at its position, the same index it gets in
		// tabViews.
		tabPager.setObjectForPosition(homeView, 0);
		tabViews.add(homeView);

		lSchedulePermission = homeView.findViewById(R.id.l_schedule_permission);

		lScheduleSearch = homeView.findViewById(R.id.l_schedule_search);
		lScheduleSearch.setOnClickListener(this);
		tvScheduleSearchResult = (TextView) homeView.findViewById(R.id.tv_schedule_search_result);

		tvScheduleEmpty = (TextView) homeView.findViewById(R.id.tv_schedule_empty);

		scheduleListView = (LinearListView) homeView.findViewById(R.id.schedule_content);
		lScheduleEmpty = homeView.findViewById(R.id.l_schedule_empty);
		scheduleAdapter = new WeekRowAdapter(getApplicationContext());
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleListView.setDivider(Color.WHITE);

		lWorkEmpty = (View) homeView.findViewById(R.id.l_work_msg_empty);
		tvWorkEmpty = (TextView) homeView.findViewById(R.id.tv_empty);
		tvWorkQiu = (TextView) homeView.findViewById(R.id.tv_qiu);
		tvWorkQiu.setOnClickListener(this);
		lWorkMore = homeView.findViewById(R.id.work_more);
		lWorkMore.setOnClickListener(this);
		workGridView = (ScrollGridView) homeView.findViewById(R.id.work_gv);
		workAdapter = new DynamicAdapter2(this);
		workGridView.setAdapter(workAdapter);

		lScheduleAccurate = homeView.findViewById(R.id.l_schedule_accurate);
		lScheduleAccurate.setOnClickListener(this);
		tvScheduleAccurate = (TextView) homeView.findViewById(R.id.tv_schedule_accurate);
		ivScheduleAccurate = (ImageView) homeView.findViewById(R.id.iv_schedule_accurate);

		// 动态
		dynamicView = inflater.inflate(R.layout.view_dynamic, null);
		tabPager.setObjectForPosition(dynamicView, 1);
		tabViews.add(dynamicView);
		lLoadMore = dynamicView.findViewById(R.id.load_more);
		dynamicListView = (LinearListView) dynamicView.findViewById(R.id.dynamic_list);
		// The adapter is given dynamicList itself, so loadDynamic only appends to that list and
		// calls notifyChange; assigning a new list to the field would leave the adapter showing
		// the old one.
		dynamicAdapter = new DynamicListAdapter(this, this.dynamicList);
		dynamicAdapter.setHideTeamEntry(true);
		// Owner-only features: owner mode in the adapter, a full reload after the adapter's
		// cancel-first callback, and picking a video cover image.
		if (isMe) {
			dynamicAdapter.setOwnerMode(true);
			dynamicAdapter.setListView(dynamicListView);

			dynamicAdapter.setFirstListener(new DynamicListAdapter.OnCancelFirstListener() {

				@Override
				public void cancelFirst() {
					// Resets paging to an empty list with unknown total so loadDynamic fetches
					// page 1 again instead of stopping at its total check.
					pageNo = 1;
					total = -1;
					dynamicList.clear();
					loadDynamic();
				}

			});

			dynamicAdapter.setVideoListener(new DynamicListAdapter.OnVideoImageListener() {

				@Override
				public void setVideoImage() {
					// 判断登录
					LoginUtil.checkLogin();

					// Opens the gallery with a 16:9 crop for a video cover of the dynamic the
					// adapter has marked as selected.
					PictureSelectorHelper.openGalleryWithCrop(UserHomeActivity.this, 16, 9, new OnResultCallbackListener<LocalMedia>() {
								@Override
								public void onResult(ArrayList<LocalMedia> result) {
									// The background picker uses the same helper, so
									// selectBgImageFlag tells which flow is active; the result is
									// used only when no background pick is pending and the adapter
									// holds a selected dynamic id, which is cleared once the
									// upload is started so a later pick can't reuse it.
									if (!selectBgImageFlag) {
										if (!TextUtils.isEmpty(dynamicAdapter.getSelectedDynamicId())) {
											if (result.size() > 0) {
												String dynamicId = dynamicAdapter.getSelectedDynamicId();
												String path = result.get(0).getCutPath();
												updateVideoImage(dynamicId, path);
												// 初始化
												dynamicAdapter.setSelectedDynamicId("");
											}
										}
									}
								}

								@Override
								public void onCancel() {

								}
							});
				}

			});
		}
		dynamicListView.setAdapter(dynamicAdapter);
		dynamicListView.setDivider(R.drawable.kong_bg_10dp);
	}

	/**
	 * 加载动态
	 */
	private void loadDynamic() {
		// Stops when the loaded count equals the server total. Example: total 23 with pageSize 10
		// gives 10, 20, then 23 items if each page adds all its entries; the fourth call shows the
		// all-loaded toast. isLoad is cleared here because no request, and so no onAfter, will
		// follow.
		if (total == dynamicList.size()) {
			isLoad = false;
			ToastUtil.showToast("数据已加载完");
			return;
		}

		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);

		OkGo.<JSONObject>post(MyApplication.baseUrl + "listDynamicPage.do").tag(this).params(params).execute(new JsonCallback() {

			@Override
			public void onError(String msg) {
				super.onError(msg);

				ToastUtil.showErrorToast(msg);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
				// total is refreshed from each response, and the page's array is merged into the
				// shared dynamicList before the list view is told to redraw.
				pageNo++;
				total = data.getInt("total");
				JSONArray dynamics = data.getJSONArray("dynamics");
				DynamicListAdapter.addUniqueDynamics(dynamics, dynamicList);

				if (lLoadMore.getVisibility() == View.VISIBLE) {
					lLoadMore.setVisibility(View.GONE);
				}
				dynamicListView.notifyChange();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				// The first page blocks with a progress dialog; later pages show only the inline
				// load-more footer.
				if (pageNo > 1) {
					lLoadMore.setVisibility(View.VISIBLE);
				} else {
					showProgressDialog("加载中");
				}
			}

			@Override
			public void onAfter(String arg0, Exception arg1) {
				// Runs once the request finishes, so this is where isLoad is released and the
				// footer and progress dialog are closed whether the page loaded or not.
				super.onAfter(arg0, arg1);
				isLoad = false;
				if (lLoadMore.getVisibility() == View.VISIBLE) {
					lLoadMore.setVisibility(View.GONE);
				}
				closeProgressDialog();
			}

		});
	}

	private void loadHomeInfo() {

		HttpParams params = new HttpParams();
		params.put("userAccessToken", accessToken);

		OkGo.<JSONObject>post(MyApplication.baseUrl + "getUserHomeInfo.do").tag(this).params(params).execute(new JsonCallback() {

			@Override
			public void onError(String msg) {
				super.onError(msg);

				ToastUtil.showErrorToast(msg);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
				// 设置点击事件
				lTabDynamic.setOnClickListener(UserHomeActivity.this);
				// Click handlers for tabs, share, chat, follow, cooperation and booking are
				// attached only after the profile loads, so those handlers don't run while
				// rongUserId, attention, cooperation or the share fields are still unset.
				lTabHome.setOnClickListener(UserHomeActivity.this);
				lTitleTab.setOnClickListener(UserHomeActivity.this);

				lTabDynamic2.setOnClickListener(UserHomeActivity.this);
				lTabHome2.setOnClickListener(UserHomeActivity.this);

				ivShare.setOnClickListener(UserHomeActivity.this);

				lChat.setOnClickListener(UserHomeActivity.this);
				lAttention.setOnClickListener(UserHomeActivity.this);
				lCooperation.setOnClickListener(UserHomeActivity.this);
				lBook.setOnClickListener(UserHomeActivity.this);

				// role is overwritten with the shown user's role, and the display name becomes
				// that role's name, a space and the server's name; this prefixed name is reused
				// for the title, chat and booking.
				role = data.getInt("role");
				name = RoleNames.getRoleNameByCode(String.valueOf(role)) + " " + data.getString("name");
				avatar = data.getString("avatar");
				ivAvatar.setImage(avatar, 64);
				tvName.setText(name);
				tvTitle.setText(name);

				teamId = data.getString("teamId");
				teamName = data.getString("teamName");
				// The team link is shown only when the user belongs to a team; tapping it opens
				// the team page in onClick.
				if (TextUtils.isEmpty(teamId)) {
					tvTeamName.setVisibility(View.GONE);
				} else {
					tvTeamName.setVisibility(View.VISIBLE);
					tvTeamName.setText(teamName + " >");
					tvTeamName.setOnClickListener(UserHomeActivity.this);
				}

				ImageLoader2.loadWideImage(data.getString("homeImage"), ivHomeBg);

				signature = data.getString("signature");
				if (TextUtils.isEmpty(signature)) {
					tvSignature.setVisibility(View.GONE);
				} else {
					tvSignature.setVisibility(View.VISIBLE);
					tvSignature.setText(signature);
				}

				// Share data is kept for the share dialog opened from ivShare.
				shareLogo = data.getString("shareLogo");
				shareTitle = data.getString("shareTitle");
				shareUrl = data.getString("shareUrl");
				shareContent = data.getString("shareContent");

				shareCooperationUrl = data.getString("shareCooperationUrl");
				shareCooperationTitle = data.getString("shareCooperationTitle");
				shareCooperationLogo = data.getString("shareCooperationLogo");

				tvHomeCount.setText("访问量：" + data.getString("totalAccessCount"));

				// Optional price link; an empty value hides it, otherwise tapping opens the price
				// page for the same token.
				String newPrice = data.getString("newPrice");
				if (TextUtils.isEmpty(newPrice)) {
					tvPrice.setVisibility(View.GONE);
				} else {
					tvPrice.setVisibility(View.VISIBLE);
					tvPrice.setText(newPrice + ">");
					tvPrice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("userAccessToken", accessToken);
							ActivityNavigator.launchWithParams(UserHomeActivity.this, UserHomePriceActivity.class, params);
						}
					});
				}

				attention = data.getString("attention");
				rongUserId = data.getString("rongUserId");

				callPhoneBindViewByAccessToken(UserHomeActivity.this, lPhone, accessToken);

				// Only "1" counts as followed; any other value, including null, shows the
				// not-followed state.
				if (TextUtils.equals(attention, "1")) {
					ivAttention.setImageResource(R.drawable.my_pink_hearto);
					tvAttention.setText("已关注");
					tvAttention.setTextColor(getResources().getColor(R.color.textcolor_full));
				} else {
					ivAttention.setImageResource(R.drawable.my_heart);
					tvAttention.setText("关注");
					tvAttention.setTextColor(getResources().getColor(R.color.black));
				}

				cooperationOpen = data.getString("cooperationOpen");
				cooperation = data.getString("cooperation");

				// When cooperationOpen isn't "1" the button's visibility isn't touched here, so it
				// keeps whatever the layout gives it.
				if (TextUtils.equals(cooperationOpen, "1")) {
					lCooperation.setVisibility(View.VISIBLE);

					if (TextUtils.equals(cooperation, "1")) {
						tvCooperation.setText("已合作");
						ivCooperation.setImageResource(R.drawable.my_pink_hearto);
						tvCooperation.setTextColor(getResources().getColor(R.color.textcolor_full));
					} else {
						tvCooperation.setText("+合作");
						ivCooperation.setImageResource(R.drawable.my_blue_hearto);
						tvCooperation.setTextColor(getResources().getColor(R.color.black));
					}
				}

				// 作品
				workTotal = data.getInt("workTotal");
				workList = JsonUtils.jsonArrayToMapList(data.getJSONArray("works"));
				// With workTotal 0 the empty panel is shown, plus the request-works button for
				// visitors only; otherwise the grid shows the returned works, and the more link
				// appears only above 2, e.g. workTotal 5 shows it and workTotal 2 hides it.
				if (workTotal == 0) {
					lWorkEmpty.setVisibility(View.VISIBLE);
					tvWorkEmpty.setVisibility(View.VISIBLE);
					workGridView.setVisibility(View.GONE);

					// 判断是否为我
					if (isMe) {
						tvWorkQiu.setVisibility(View.GONE);
					} else {
						tvWorkQiu.setVisibility(View.VISIBLE);
					}
				} else {
					workGridView.setVisibility(View.VISIBLE);
					workAdapter.setItems(workList);
					workAdapter.notifyDataSetChanged();

					if (workTotal > 2) {
						lWorkMore.setVisibility(View.VISIBLE);
					} else {
						lWorkMore.setVisibility(View.GONE);
					}
				}

				// 档期
				String schedulePermission = data.getString("schedulePermission");
				JSONArray schedules = data.getJSONArray("schedules");

				// "0" means the viewer may not see the schedule, so the permission panel replaces
				// the list whatever the array holds; otherwise an empty array shows the empty
				// message.
				if (TextUtils.equals(schedulePermission, "0")) {
					// 无访问权限
					lScheduleEmpty.setVisibility(View.VISIBLE);
					tvScheduleEmpty.setVisibility(View.GONE);
					lSchedulePermission.setVisibility(View.VISIBLE);
					scheduleListView.setVisibility(View.GONE);
				} else {
					if (schedules.length() != 0) {
						// 不为空
						lScheduleEmpty.setVisibility(View.GONE);
						scheduleListView.setVisibility(View.VISIBLE);
						scheduleList.clear();
						// Each element of schedules is itself an array, converted into one list of
						// row maps for scheduleAdapter.
						for (int i = 0; i < schedules.length(); i++) {
							JSONArray rows = schedules.getJSONArray(i);
							List<Map<String, String>> tmp = JsonUtils.jsonArrayToMapList(rows);
							scheduleList.add(tmp);
						}

						scheduleAdapter.setRows(scheduleList);
						scheduleListView.notifyChange();
					} else {
						// 空
						lScheduleEmpty.setVisibility(View.VISIBLE);
						tvScheduleEmpty.setVisibility(View.VISIBLE);
						lSchedulePermission.setVisibility(View.GONE);
						scheduleListView.setVisibility(View.GONE);
					}
				}

				// 档期精准
				scheduleAccurate = data.getString("scheduleAccurate");
				scheduleAccurateUrl = data.getString("scheduleAccurateUrl");
				scheduleAccurateText = data.getString("scheduleAccurateText");
				// Values other than "0", "1" and "2" leave the row as it already was.
				if (TextUtils.equals(scheduleAccurate, "0")) {
					// 无
					lScheduleAccurate.setVisibility(View.GONE);
				} else if (TextUtils.equals(scheduleAccurate, "1")) {
					lScheduleAccurate.setVisibility(View.VISIBLE);
					ivScheduleAccurate.setImageResource(R.drawable.date_g);
					tvScheduleAccurate.setText(scheduleAccurateText);
					tvScheduleAccurate.setTextColor(getResources().getColor(R.color.text_color_green));
				} else if (TextUtils.equals(scheduleAccurate, "2")) {
					lScheduleAccurate.setVisibility(View.VISIBLE);
					ivScheduleAccurate.setImageResource(R.drawable.date_y);
					tvScheduleAccurate.setText(scheduleAccurateText);
					tvScheduleAccurate.setTextColor(getResources().getColor(R.color.text_color_orange));
				}

				// isNull leaves the share info null when the key is missing or JSON null; the
				// second key is read with exactly the spelling written here.
				if (!data.isNull("weixinProgramShareInfo")) {
					weixinProgramShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramShareInfo"));
				}

				if (!data.isNull("weixinProgramCooperaiontShareInfo")) {
					weixinProgramCooperationShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramCooperaiontShareInfo"));
				}

				// 点击背景
				if (isMe) {
					// Only the owner can tap the header image to change it, choosing between the
					// server's image gallery and the device album.
					ivHomeBg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ActionSheetDialog dialog = new ActionSheetDialog(UserHomeActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
							dialog.addSheetItem("背景图库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// 跳转到后台图库选择
									Map<String, Object> params = new HashMap<String, Object>();
									// Request code 109 is matched in onActivityResult, which sends
									// the chosen image name to updateHomeImage.
									startIntentForResult(HomeImageActivity.class, params, 109);
								}
							});
							dialog.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									//判断是否有读写权限
									String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
									// With storage permission the album opens at once; otherwise
									// an explanation dialog is shown whose allow button goes on to
									// selectBgImage and whose deny button does nothing.
									if (EasyPermissions.hasPermissions(UserHomeActivity.this, perms)) {
										// 有权限
										selectBgImage();
									} else {
										new AlertDialog(UserHomeActivity.this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您在更换主页背景、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12).setPositiveButton("允许", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												selectBgImage();
											}
										}).setNegativeButton("禁止", new View.OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
									}
								}
							}).show();
						}
					});
				}

				// Styles the home tab as selected and moves the pager to page 0 after the data is
				// filled in.
				selectHomeTab();
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showProgressDialog("加载中");
			}

			@Override
			public void onAfter(String arg0, Exception arg1) {
				super.onAfter(arg0, arg1);
				closeProgressDialog();
			}
		});
	}

	/**
	 * True while the album is open for a background; the video-cover callback checks the opposite
	 * value so the two picker flows don't act on each other's result.
	 */
	private boolean selectBgImageFlag = false;

	/**
	 * 相册选择背景图片
	 */
	private void selectBgImage() {
		selectBgImageFlag = true;
		// A 2:1 crop for the wide header image.
		PictureSelectorHelper.openGalleryWithCrop(UserHomeActivity.this, 2, 1, new OnResultCallbackListener<LocalMedia>() {
					@Override
					public void onResult(ArrayList<LocalMedia> result) {
						if (selectBgImageFlag) {
							// Acts only if no dynamic is waiting for a cover; the flag is cleared
							// here and in onCancel so a later video-cover pick isn't ignored.
							if (TextUtils.isEmpty(dynamicAdapter.getSelectedDynamicId())) {
								selectBgImageFlag = false;
								if (result.size() > 0) {
									String path = result.get(0).getCutPath();
									// A null image name makes updateHomeImage upload the cropped
									// file instead.
									updateHomeImage(null, path);
								}
							}
						}
					}

					@Override
					public void onCancel() {
						selectBgImageFlag = false;
					}
				});
	}

	/**
	 * 选择动态选项卡
	 */
	private void selectDynamicTab() {
		// Both tab strips, the one in the header and the one in the title bar, are styled
		// together; the visible underline ivTabDynamic is also what onScrollBottom checks to
		// decide whether to page the feed.
		tvTabDynamic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textcolor_full));
		tvTabHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
		ivTabDynamic.setVisibility(View.VISIBLE);
		ivTabHome.setVisibility(View.INVISIBLE);

		tvTabDynamic2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textcolor_full));
		tvTabHome2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
		ivTabDynamic2.setVisibility(View.VISIBLE);
		ivTabHome2.setVisibility(View.INVISIBLE);

		tabPager.setCurrentItem(1, true);
	}

	/**
	 * 选择主页选项卡
	 */
	private void selectHomeTab() {
		// Mirror of selectDynamicTab for the home page, leaving ivTabDynamic invisible so bottom
		// scrolling doesn't load the feed.
		tvTabDynamic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
		tvTabHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textcolor_full));
		ivTabDynamic.setVisibility(View.INVISIBLE);
		ivTabHome.setVisibility(View.VISIBLE);

		tvTabDynamic2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
		tvTabHome2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textcolor_full));
		ivTabDynamic2.setVisibility(View.INVISIBLE);
		ivTabHome2.setVisibility(View.VISIBLE);

		tabPager.setCurrentItem(0, true);
	}

	/**
	 * 选项卡滚动
	 *
	 */
	private class TabPagerAdapter extends PagerAdapter {
		/**
		 * Pages are built up front in tabViews, so instantiateItem just attaches the stored view
		 * and uses the view itself as the page key, which isViewFromObject compares by identity;
		 * destroyItem detaches the same view without discarding it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(tabViews.get(position));
		}

		@Override
		public int getCount() {
			return tabViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(tabViews.get(position));
			return tabViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Dispatch on the clicked view's id; ids that match no branch are handled only by the
		// superclass call above.
		if ((v.getId() == R.id.l_ok_1) || (v.getId() == R.id.iv_back)) {
			finish();
		} else if ((v.getId() == R.id.tv_team_name)) {
			if (TextUtils.isEmpty(teamId)) {

			} else {
				// 跳转团队主页
				Map<String, Object> params = new HashMap<String, Object>();

				// Role 1 opens the planner visitor's team page, any other role the regular team
				// page, both with teamId and teamName.
				if (role == 1) {
					params.put("teamId", teamId);
					params.put("name", teamName);
					ActivityNavigator.launchWithParams(UserHomeActivity.this, TeamHomePlannerVisitorActivity.class, params);
				} else {
					params.put("teamId", teamId);
					params.put("name", teamName);
					ActivityNavigator.launchWithParams(UserHomeActivity.this, TeamHomeActivity.class, params);
				}
			}

		} else if ((v.getId() == R.id.l_tab_dynamic) || (v.getId() == R.id.l_tab_dynamic2)) {
			selectDynamicTab();
		} else if ((v.getId() == R.id.l_tab_home) || (v.getId() == R.id.l_tab_home2)) {
			selectHomeTab();
		} else if (v.getId() == R.id.iv_share) {
			// Shares through the cooperation share dialog with both the normal and cooperation
			// share data, plus the mini-program share infos, which stay null if the profile had
			// none.
			CooperationShareDialog popupWindow = new CooperationShareDialog(this, this, shareLogo, shareTitle, shareUrl, shareCooperationLogo, shareCooperationTitle, shareCooperationUrl);
			popupWindow.setUserHomeShare(true);
			popupWindow.setWeixinProgramShareInfo(weixinProgramShareInfo);
			popupWindow.setWeixinProgramCooperationShareInfo(weixinProgramCooperationShareInfo);
			popupWindow.show(this);
		} else if (v.getId() == R.id.l_chat) {
			// Chat, follow, booking, schedule search and work requests require login and return
			// early otherwise; cooperation, share, team, accurate-schedule and more-works clicks
			// do not check.
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}

			if (!isMe) {
				// Chat uses the peer id and avatar from the profile and the displayed name, which
				// includes the role prefix.
				ChatLauncher.startChat(this, rongUserId, avatar, tvName.getText().toString());
			} else {
				ToastUtil.showToast("自己不能和自己聊天额！");
			}
		} else if (v.getId() == R.id.l_attention) {
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}

			if (!isMe) {
				// Toggles following: if already followed, calls cancelAttention.do, otherwise
				// attentionUser.do. After success the new value is put in a RESULT_OK intent so
				// the calling screen can update its own state when this page closes.
				if (TextUtils.equals(attention, "1")) {
					HttpParams params = new HttpParams();
					params.put("attentionAccessToken", accessToken);
					OkGo.<JSONObject>post(MyApplication.baseUrl + "cancelAttention.do").tag(this).params(params).execute(new JsonCallback() {

						@Override
						public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
							ToastUtil.showErrorToast("取消关注成功!");

							attention = "0";

							// 修改callback参数
							Intent intent = new Intent();
							intent.putExtra("attention", String.valueOf(attention));
							setResult(RESULT_OK, intent);

							if (TextUtils.equals(attention, "1")) {
								ivAttention.setImageResource(R.drawable.my_pink_hearto);
								tvAttention.setText("已关注");
								tvAttention.setTextColor(getResources().getColor(R.color.textcolor_full));
							} else {
								ivAttention.setImageResource(R.drawable.my_heart);
								tvAttention.setText("关注");
								tvAttention.setTextColor(getResources().getColor(R.color.black));
							}
						}
					});
				} else {
					HttpParams params = new HttpParams();
					params.put("attentionAccessToken", accessToken);
					OkGo.<JSONObject>post(MyApplication.baseUrl + "attentionUser.do").tag(this).params(params).execute(new JsonCallback() {

						@Override
						public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
							// Following stops with the server message when code isn't 1, leaving
							// attention and the result intent unchanged.
							if (code != 1) {
								ToastUtil.showErrorToast(msg);
								return;
							}
							ToastUtil.showErrorToast("关注成功!");

							attention = "1";

							// 修改callback参数
							Intent intent = new Intent();
							intent.putExtra("attention", String.valueOf(attention));
							setResult(RESULT_OK, intent);

							if (TextUtils.equals(attention, "1")) {
								ivAttention.setImageResource(R.drawable.my_pink_hearto);
								tvAttention.setText("已关注");
								tvAttention.setTextColor(getResources().getColor(R.color.textcolor_full));
							} else {
								ivAttention.setImageResource(R.drawable.my_heart);
								tvAttention.setText("关注");
								tvAttention.setTextColor(getResources().getColor(R.color.black));
							}
						}
					});
				}
			} else {
				ToastUtil.showToast("自己不能关注自己额！");
			}
		} else if (v.getId() == R.id.l_cooperation) {

			// 用户合作
			if (TextUtils.equals(cooperation, "0")) {
				// Only cooperation "0" reaches this dialog; any other value, null included, takes
				// the cancel-confirmation path below. The dialog is created on first use and
				// reused, and its success callback marks cooperation as "1".
				if (cooperationUserAddDialog == null) {
					cooperationUserAddDialog = new CooperationUserAddDialog(this);
					cooperationUserAddDialog.setUserAccessToken(accessToken);
					cooperationUserAddDialog.setActivity(this);
					cooperationUserAddDialog.setSuccessCallBack(new CooperationUserAddDialog.SuccessCallBack() {

						@Override
						public void callBack(String note, String code) {
							cooperation = "1";
							tvCooperation.setText("已合作");
							ivCooperation.setImageResource(R.drawable.my_pink_hearto);
							tvCooperation.setTextColor(getResources().getColor(R.color.textcolor_full));
						}

					});
				}
				cooperationUserAddDialog.show();
			} else {
				new AlertDialog(UserHomeActivity.this).builder().setTitle("提示").setMsg("确定取消用户合作？").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HttpParams params = new HttpParams();
						params.put("userAccessToken", accessToken);

						OkGo.<JSONObject>post(MyApplication.baseUrl + "cancelCooperationUser.do").tag(UserHomeActivity.this).params(params).execute(new ProgressJsonCallback(UserHomeActivity.this, "提交数据") {

							@Override
							public void onSuccess(int code, String msg, JSONObject json, String str) throws Exception {
								// 返回正常，提示用户
								if (code == 1) {
									// Only with code 1 is the message toasted and the button
									// switched back to the not-cooperating state; other codes
									// leave it unchanged.
									ToastUtil.showToast(msg);

									// 取消合作
									cooperation = "0";
									tvCooperation.setText("+合作");
									ivCooperation.setImageResource(R.drawable.my_blue_hearto);
									tvCooperation.setTextColor(getResources().getColor(R.color.black));
								}
							}
						});
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();

			}
		} else if (v.getId() == R.id.l_book) {
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}

			// The same token comparison that sets isMe; booking oneself is refused with a toast.
			if (TextUtils.equals(AppPreferenceStore.getAccessToken(), accessToken)) {
				ToastUtil.showErrorToast("自己不能预订自己额！");
				return;
			}

			// The booking page gets the token, avatar and the role-prefixed name.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userAccessToken", accessToken);
			params.put("avatar", avatar);
			params.put("name", name);
			ActivityNavigator.launchWithParams(this, BookAddActivity.class, params);
		} else if (v.getId() == R.id.l_schedule_search) {
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}

			// The date dialog returns a date string and a time type, sent with the token to
			// cooperationUserSearchSchedule.do; the server's scheduleText is rendered as HTML in
			// the result line.
			ScheduleDateDialog dialog = new ScheduleDateDialog(this, new ScheduleDateDialog.CallBack() {

				@Override
				public void selectDate(String date, int type) {
					HttpParams params = new HttpParams();
					params.put("userAccessToken", accessToken);
					params.put("scheduleDate", date);
					params.put("time", type);
					OkGo.<JSONObject>post(MyApplication.baseUrl + "cooperationUserSearchSchedule.do").tag(UserHomeActivity.this).params(params).execute(new JsonCallback() {

						@Override
						public void onError(String msg) {
							super.onError(msg);

							ToastUtil.showErrorToast(msg);
						}

						@Override
						public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
							String scheduleText = data.getString("scheduleText");
							tvScheduleSearchResult.setText(Html.fromHtml(scheduleText));
						}

						@Override
						public void onBefore(BaseRequest request) {
							super.onBefore(request);
							showProgressDialog("查询中");
						}

						@Override
						public void onAfter(String arg0, Exception arg1) {
							super.onAfter(arg0, arg1);
							closeProgressDialog();
						}

					});
				}
			});
			dialog.show(this);
		} else if (v.getId() == R.id.tv_qiu) {
			if (!LoginChecker.isLoggedIn(this)) {
				return;
			}

			HttpParams params = new HttpParams();
			params.put("userAccessToken", accessToken);
			// Asks the user for works: code 1 disables and greys the button and confirms in a
			// dialog, code 2 shows the server message in a dialog, anything else toasts a failure.
			OkGo.<JSONObject>post(MyApplication.baseUrl + "askVideo.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
				@Override
				public void onSuccess(int code, String msg, JSONObject json, String str) throws Exception {
					if (code == 1) {
						// 按钮
						tvWorkQiu.setEnabled(false);
						tvWorkQiu.setTextColor(getResources().getColor(R.color.textcolor_gary));
						tvWorkQiu.setBackgroundResource(R.drawable.gray_frame_r_5);

						// 提示
						String msg2 = "请求作品成功，" + tvName.getText().toString() + "已收到您的作品请求！";
						showAlertDialog(msg2);
					} else if (code == 2) {
						showAlertDialog(msg);
					} else {
						ToastUtil.showErrorToast("请求失败!");
					}
				}

			});

		} else if (v.getId() == R.id.l_schedule_accurate) {
			// Opens the accurate-schedule rules page in WebActivity using the url from the
			// profile.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", "档期精准认证规则");
			params.put("href", scheduleAccurateUrl);
			params.put("isNoBack", true);
			startIntent(WebActivity.class, params);
		} else if (v.getId() == R.id.work_more) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userAccessToken", accessToken);
			ActivityNavigator.launchWithParams(this, UserHomeWorkMoreActivity.class, params);
		}
	}

	/**
	 * 修改首页背景图片
	 */
	public void updateHomeImage(String image, String filePath) {
		// Sends either a server gallery image name (from onActivityResult) or a local file (from
		// selectBgImage); an empty or null image name picks the file path. The request is
		// multipart in both cases, and on success the header reloads from the homeImage in the
		// response.
		HttpParams params = new HttpParams();
		if (TextUtils.isEmpty(image)) {
			params.put("file", new File(filePath));
		} else {
			params.put("image", image);
		}

		OkGo.<JSONObject>post(MyApplication.baseUrl + "changeHomeImage.do").tag(this).isMultipart(true).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int code, String msg, JSONObject json, String str) throws Exception {
				ToastUtil.showToast("更新背景图片成功");

				// 更新首页
				ImageLoader2.loadWideImage(json.getString("homeImage"), ivHomeBg);
			}
		});
	}

	/**
	 * 更新动态视频描述图片
	 */
	public void updateVideoImage(String dynamicId, String path) {
		// key
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); // 日期格式
		// The object key is upload/dynamic/ plus today's date as yyyyMMdd, a random string and
		// .jpg, so covers are grouped by day; the same key, not a full url, is later sent to
		// setVideoImage.do.
		String key = "upload/dynamic/" + format.format(new Date()) + "/" + RandomUtil.randomString() + ".jpg";

		UploadManager uploadManager = MyApplication.getUploadManager();
		// Uploads to Qiniu with the stored upload token. The completion handler treats the upload
		// as done only when the response body has result equal to success, then links the key to
		// the dynamic; every other response shows a retry dialog.
		uploadManager.put(new File(path), key, AppPreferenceStore.getUploadToken(), new UpCompletionHandler() {
			@Override
			public void complete(String uploadKey, ResponseInfo info, JSONObject res) {
				try {
					if ((res != null) && !res.isNull("result")) {
						String result = res.getString("result");
						if (TextUtils.equals("success", result)) {
							// 上传成功，设置视频封面

							HttpParams params = new HttpParams();
							params.put("dynamicId", dynamicId);
							params.put("image", key);

							OkGo.<JSONObject>post(MyApplication.baseUrl + "setVideoImage.do").tag(UserHomeActivity.this).params(params).execute(new JsonCallback() {

								@Override
								public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {
									// With code 1 the adapter gets the local path, so the new
									// cover shows without reloading the feed.
									if (code == 1) {
										// 更新图片
										dynamicAdapter.updateImages(dynamicId, path);
										ToastUtil.showErrorToast("设置封面成功!");
									}

								}
							});
						} else {
							// 上传服务器失败
							showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
						}
					} else {
						// 上传服务器失败
						showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
					}
				} catch (Exception e) {
					// JSON read failures in the handler are printed and otherwise ignored.
					e.printStackTrace();
				}
			}
		}, new UploadOptions(null, null, false, new UpProgressHandler() {
			// Upload progress is only logged, with the key and the fraction reported by the SDK.
			public void progress(String key, double percent) {
				LogUtils.logMessage("上传视频封面图片 key=" + key + " percent=" + percent);
			}
		}, new UpCancellationSignal() {
			public boolean isCancelled() {
				// Reports cancellation once the activity is destroyed, so the SDK can stop an
				// upload whose result could no longer be shown.
				if (isDestroyed()) {
					return true;
				} else {
					return false;
				}
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the gallery page (request 109) is handled; its homeImage
		// extra goes to updateHomeImage as a server image name.
		if (resultCode == RESULT_OK) {
			if (requestCode == 109) {
				String image = data.getStringExtra("homeImage");
				updateHomeImage(image, null);
			}
		}
	}

	/**
	 * 分享
	 *
	 */
	public class SharePopupWindow extends BottomPushPopupWindow<Void> {
		/**
		 * A bottom popup listing four share targets; the second constructor supplies the share
		 * data and the activity that ShareHelper uses as mActiviey.
		 */
		private Activity mActiviey;
		private String logo;
		private String shareTitle;
		private String content;
		private String shareUrl;

		public SharePopupWindow(Context context) {
			// This constructor leaves the activity and share fields null.
			super(context, null);
		}

		public SharePopupWindow(Context context, Activity activity, String logo, String title, String content, String url) {
			super(context, null);

			this.mActiviey = activity;
			this.logo = logo;
			this.shareTitle = title;
			this.content = content;
			this.shareUrl = url;
		}

		@Override
		protected View generateCustomView(Void params) {
			// Each target dismisses the popup first, then calls ShareHelper; each callback's start
			// hook records the share while success does nothing.
			View view = View.inflate(context, R.layout.dialog_share, null);

			// 分享到微信朋友圈
			view.findViewById(R.id.l_share_circle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePopupWindow.this.dismiss();

					// 分享到微信朋友圈
					ShareHelper.shareWebpageToTimeline(mActiviey, logo, shareTitle, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void success() {

						}

						@Override
						public void start() {
							shareRecord();
						}

					});
				}
			});

			// 分享到微信好友
			view.findViewById(R.id.l_share_pyq).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePopupWindow.this.dismiss();

					// 分享到微信好友
					ShareHelper.shareWebpageToSession(mActiviey, logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void success() {

						}

						@Override
						public void start() {
							shareRecord();
						}

					});
				}
			});

			// 分享到QQ
			view.findViewById(R.id.l_share_qq).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePopupWindow.this.dismiss();

					// 分享到QQ
					ShareHelper.shareNewsToQQ(mActiviey, getApplicationContext(), logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void success() {

						}

						@Override
						public void start() {
							shareRecord();
						}

					});
				}
			});

			// 分享到QQ-类型
			view.findViewById(R.id.l_share_qq_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharePopupWindow.this.dismiss();

					// 分享到QQ
					ShareHelper.shareNewsWithTypeToQQ(mActiviey, getApplicationContext(), logo, shareTitle, content, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void success() {

						}

						@Override
						public void start() {
							shareRecord();
						}

					});
				}
			});

			return view;
		}

		/**
		 * Records a share only when the page is the viewer's own, posting type "1" to
		 * shareRecord.do and ignoring the response.
		 */
		private void shareRecord() {
			if(isMe){
				// 记录分享记录
				HttpParams params = new HttpParams();
				params.put("type", "1");

				OkGo.<JSONObject>post(MyApplication.baseUrl + "shareRecord.do").tag(UserHomeActivity.this).params(params).execute(new JsonCallback() {

					@Override
					public void onSuccess(int code, String msg, JSONObject data, String str) throws Exception {

					}
				});
			}
		}
	}
}
