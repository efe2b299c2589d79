/*
 * Shows the detail page of one live course. It fetches the course from the server and renders its
 * intro list, author, related course and paged comments. From the live state and the paid flag it
 * decides what the bottom button does and whether the embedded video player starts. Playback uses
 * an AliVcMediaPlayer that is created lazily once the surface exists. A one-second progress loop
 * runs on mTimerHandler, and a trial watcher (StepRunnable) on baseHandler pauses playback and
 * offers purchase once the preview length is reached. Fields such as liveState, pay, price,
 * lookShort, vipLook and vip are shared between loadData, the click handler, the player callbacks
 * and the runnables, so they only hold real values after loadData's response arrives. onDestroy
 * removes every posted runnable, the connectivity receiver and the player.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.welvolio.R;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.alivc.player.MediaPlayer.MediaPlayerBufferingUpdateListener;
import com.alivc.player.MediaPlayer.MediaPlayerCompletedListener;
import com.alivc.player.MediaPlayer.MediaPlayerErrorListener;
import com.alivc.player.MediaPlayer.MediaPlayerInfoListener;
import com.alivc.player.MediaPlayer.MediaPlayerPreparedListener;
import com.alivc.player.MediaPlayer.MediaPlayerSeekCompleteListener;
import com.alivc.player.MediaPlayer.MediaPlayerStopedListener;
import com.alivc.player.MediaPlayer.MediaPlayerVideoSizeChangeListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.player.PlayerController;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.ActionSheetDialog.OnSheetItemClickListener;
import com.welvolio.view.ActionSheetDialog.SheetItemColor;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollBottomScrollView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase flows are driven from here; paySuccess overrides the base class hook and is also called
 * directly after a free order succeeds.
 */
public class LiveDetailActivity extends BasePayActivity {
	public static final String TAG = "LiveDetailActivity";

	/**
	 * Intro entries parsed from the "intro" JSON string; each map is rendered by the adapter built
	 * in init, where type "1" shows "content" as an image and anything else shows it as HTML text.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private MapListAdapter adapter;
	private LinearListView listView;
	private TextView tvLiveTitle, tvLiveTime, tvLivePersonCount, tvPrice;

	private Button btnBottom, btnBottom2;
	private View lTop, lOperation, lBottom, lCenterView;

	/**
	 * Parsed from the "price" string in loadData; zero selects the free-order paths in pay and
	 * startPlay.
	 */
	private float price;
	/**
	 * pay is 0 or 1 for unpaid or paid, liveState stays -1 until the first load, lookShort is the
	 * trial length in seconds compared with the playback position, and share becomes 1 when a
	 * timeline share is required and 2 after one succeeds.
	 */
	private int pay = 0, liveState = -1, lookShort = -1, share = 0;
	/**
	 * recordShortUrl is the trial clip of a recording; it is only overwritten when the response
	 * carries a non-null value, so a later load without it keeps the earlier URL.
	 */
	private String logo, title, recordShortUrl, pullUrl, liveId, shareTitle = "";
	private ImageView ivFullScreen, ivLogo, ivPlay, ivDetailLine, ivCommentLine;
	private TextView tvDetail, tvComment, tvCommentEmpty;
	private View lLiveDetail, lLiveComment;
	private MapListAdapter commentAdapter;
	private LinearListView commentListView;
	private Button btnComment, btnCourse;
	private boolean isLeaveActivity = false;

	/**
	 * A single shared instance, so baseHandler.removeCallbacks can cancel the exact loop that
	 * startPlay and the runnable itself post.
	 */
	StepRunnable stepRunnable = new StepRunnable();

	private ScrollBottomScrollView lScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_detail);
		setTitleMessage("直播详情");
		setBackButton();

		isLeaveActivity = false;

		liveId = getIntent().getStringExtra("liveId");

		// Captured once in the orientation the activity starts in; onConfigurationChanged swaps
		// these two to size the landscape video.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The portrait height of the video area, 200dp converted to pixels; startPlay replaces it
		// for phone-made broadcasts.
		videoHeight = DensityUtil.dip2px(getApplicationContext(), 200f);
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy; without that the activity would leak the receiver.
		registerReceiver(connectionReceiver, filter);
		acquireWakeLock();

		// Rate 3 is the sensor delay passed to OrientationEventListener, the value SensorManager
		// names SENSOR_DELAY_NORMAL.
		mAlbumOrientationEventListener = new AlbumOrientationEventListener(this, 3);
		if (mAlbumOrientationEventListener.canDetectOrientation()) {
			mAlbumOrientationEventListener.enable();
		} else {
			Log.d("OrientationCheck", "Can't Detect Orientation");
		}

		// Admins get a long-press sheet on the bottom button that posts a new liveState (0, 1 or
		// 2) to setLiveState.do, then reloads the page and shows the server message.
		if (MyApplication.isAdmin()) {
			btnBottom.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ActionSheetDialog dialog = new ActionSheetDialog(LiveDetailActivity.this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true);
					dialog.addSheetItem("开始直播", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The three sheet items differ only in the liveState string they send.
							HttpParams params = new HttpParams();
							params.put("liveId", liveId);
							params.put("liveState", "0");
							OkGo.post(MyApplication.apiUrl + "setLiveState.do").tag(LiveDetailActivity.this).params(params).execute(new ProgressJsonCallback(LiveDetailActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
									loadData();
									showAlertDialog(msg);
								}
							}); // end http
						}
					});
					dialog.addSheetItem("设置未直播", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							HttpParams params = new HttpParams();
							params.put("liveId", liveId);
							params.put("liveState", "1");
							OkGo.post(MyApplication.apiUrl + "setLiveState.do").tag(LiveDetailActivity.this).params(params).execute(new ProgressJsonCallback(LiveDetailActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
									loadData();
									showAlertDialog(msg);
								}
							}); // end http
						}
					});

					dialog.addSheetItem("设置录播", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							HttpParams params = new HttpParams();
							params.put("liveId", liveId);
							params.put("liveState", "2");
							OkGo.post(MyApplication.apiUrl + "setLiveState.do").tag(LiveDetailActivity.this).params(params).execute(new ProgressJsonCallback(LiveDetailActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
									loadData();
									showAlertDialog(msg);
								}
							}); // end http
						}
					});

					dialog.show();
					// Returning false leaves the long press unconsumed, so the normal click
					// handler can still run when the finger is released.
					return false;
				}
			});
		}

		// init must come first, because loadData's callback calls notifyChange on lists whose
		// adapters init attaches.
		init();
		loadData();
	}

	/**
	 * Set while a comment page request is in flight, so scroll-to-bottom events do not start
	 * overlapping requests.
	 */
	private boolean isLoadComment = false;
	private List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
	/**
	 * pageNo counts pages already loaded and each request asks for pageNo + 1; commentTotal stays
	 * -1 until the first comment response.
	 */
	private int pageNo = 1, pageSize = 10, commentTotal = -1;

	/**
	 * With isReset the list is emptied and pageNo set to 0, so the request asks for page 1. For
	 * example, after a reset the first success sets pageNo to 1 and the next call asks for page 2.
	 */
	private void loadCommentData(final boolean isReset) {
		if (isReset) {
			pageNo = 0;
			commentList.clear();
		}
		isLoadComment = true;
		HttpParams params = new HttpParams();
		params.put("liveId", liveId);
		params.put("pageNo", pageNo + 1);
		params.put("pageSize", pageSize);
		OkGo.post(MyApplication.apiUrl + "liveCommentList.do").tag(this).params(params).execute(new JsonCallback() {
			@Override
			public void onAfter(String response, Exception e) {
				super.onAfter(response, e);
				// onAfter runs whether or not the request succeeded, so the in-flight flag and the
				// load-more footer are always cleared.
				isLoadComment = false;
				findViewById(R.id.l_load_more).setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
				// Items are appended to commentList, which backs commentAdapter, so notifyChange
				// below renders them without copying.
				JSONArray array = data.getJSONArray("liveComments");
				commentTotal = data.getInt("total");
				for (int i = 0; i < array.length(); i++) {
					Map<String, String> item = JsonUtils.jsonToMap(array.getJSONObject(i));
					commentList.add(item);
				}

				// A total of zero shows the empty label and leaves pageNo unchanged; any other
				// total advances pageNo even if this page came back empty.
				if (commentTotal == 0) {
					tvCommentEmpty.setVisibility(View.VISIBLE);
					commentListView.setVisibility(View.GONE);
				} else {
					pageNo++;
					tvCommentEmpty.setVisibility(View.GONE);
					commentListView.setVisibility(View.VISIBLE);
					commentListView.notifyChange();
				}
			}
		});
	}

	/**
	 * Picks the purchase path. With share == 1 a timeline share is required. Otherwise a free
	 * course without VIP gating becomes a free order, VIP-gated content for non-VIP users opens
	 * the VIP screen, and anything else offers the two paid order types.
	 */
	private void pay() {
		if (share == 1) {
			new AlertDialog(this).builder().setTitle("预约课程").setMsg("分享到朋友圈即可免费听课！").setCancelable(false).setPositiveButton("分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share link carries the course id and the stored access token, so the
					// server can attribute the share to this user.
					String shareUrl = MyApplication.webUrl + "appweb/shareLive.do?liveId=" + liveId + "&accessToken=" + AppPreferenceStore.getAccessToken();
					ShareHelper.shareWebpageToTimeline(LiveDetailActivity.this, logo, shareTitle, shareUrl, new ShareHelper.ShareCallback() {
						@Override
						public void start() {
							// Recorded on the server as soon as sharing starts, before the share
							// is known to succeed; only the response text is logged.
							HttpParams params = new HttpParams();
							params.put("type", "0");
							params.put("shareId", liveId);
							OkGo.post(MyApplication.apiUrl + "shareRecord.do").tag(LiveDetailActivity.this).params(params).execute(new JsonCallback() {
								@Override
								public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
									LogUtils.logMessage(errOrMsg);
								}
							});
						}

						@Override
						public void success() {
							// Setting share to 2 before re-entering pay skips the share branch.
							// For example, a free non-VIP course then goes to submitFreeInfo,
							// which shows the longer "keep the share" message because share == 2.
							share = 2;
							pay();
						}
					});
				}
			}).setNegativeButton("不听课了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		} else {
			if (price == 0 && vipLook == 0) {
				submitFreeInfo();
			} else {
				if (vipLook == 1 && vip == 0) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("enterType", 7);
					// Request code 123 is handled in onActivityResult, which marks the user as VIP
					// and paid without reloading.
					startIntentForResult(MusicVipActivity.class, params, 123);
				} else {
					ActionSheetDialog dialog = new ActionSheetDialog(LiveDetailActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
					dialog.addSheetItem("支付宝支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							generateAlipayLiveOrder();
						}
					}).addSheetItem("微信支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							generateWeixinLiveOrder();
						}
					}).show();
				}
			}
		}
	}

	/**
	 * The server builds the order and its response object is handed unchanged to callAliPay from
	 * the base class.
	 */
	private void generateAlipayLiveOrder() {
		HttpParams params = new HttpParams();
		params.put("liveId", liveId);
		OkGo.post(MyApplication.apiUrl + "generateAliPayLiveOrder.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
				callAliPay(data);
			}
		});
	}

	private void generateWeixinLiveOrder() {
		HttpParams params = new HttpParams();
		params.put("liveId", liveId);
		OkGo.post(MyApplication.apiUrl + "generateWeiXinLiveOrder.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int code, String msg, final JSONObject data, String errOrMsg) throws Exception {
				// The payment call is posted through baseHandler rather than made inside the HTTP
				// callback.
				baseHandler.post(new Runnable() {
					@Override
					public void run() {
						callWeiXinPay(data);
					}
				});
			}
		});
	}

	/**
	 * Registers a zero-price order. The dialog text depends on whether the user arrived through
	 * the share gate, and paySuccess then marks the course paid.
	 */
	private void submitFreeInfo() {
		HttpParams params = new HttpParams();
		params.put("liveId", liveId);
		OkGo.post(MyApplication.apiUrl + "generateFreeLiveOrder.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
			@Override
			public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
				if (share == 2) {
					showAlertDialog("恭喜您，预约成功，2小时内请勿删除分享，否则预约失效，无法观看课程额！");
				} else {
					showAlertDialog("预约成功");
				}
				paySuccess();
			}
		});
	}

	/**
	 * RESULT_OK from the live player (101) reloads the page, from the comment screen (102) reloads
	 * comments from page 1, and from the VIP screen (123) sets vip and pay locally. A raw result
	 * code of 102 instead reports leaving the live room to liveExit.do.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				loadData();
			} else if (requestCode == 102) {
				loadCommentData(true);
			} else if (requestCode == 123) {
				vip = 1;
				pay = 1;
			}
		} else if (102 == resultCode) {
			HttpParams params = new HttpParams();
			params.put("liveId", liveId);
			// Tagged with a plain string instead of the activity, and both callbacks are empty, so
			// the exit report is fire-and-forget.
			OkGo.post(MyApplication.apiUrl + "liveExit.do").tag("liveExit").params(params).execute(new JsonCallback() {
				@Override
				public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {

				}

				@Override
				public void onAfter(String response, Exception exception) {
				}
			});
		}
	}

	@Override
	protected void loadData() {
		// Cancels any pending one-minute poll, so a manual reload and the poll never stack; the
		// response may schedule a new poll.
		baseHandler.removeCallbacks(liveStateRunnable);
		HttpParams params = new HttpParams();
		params.put("liveId", liveId);
		OkGo.post(MyApplication.apiUrl + "liveDetail.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载中") {
			@Override
			public void onSuccess(int code, String msg, final JSONObject data, String errOrMsg) throws Exception {
				logo = data.getString("logo");
				title = data.getString("title");
				ImageLoader2.loadImageNoCache(logo, ivLogo);
				tvLiveTime.setText(data.getString("liveTime"));
				tvLiveTitle.setText(title);
				tvPrice.setText(data.getString("priceDesc"));
				btnBottom.setText(data.getString("buttonText"));

				listData.clear();
				// "intro" is itself a JSON array encoded as a string; an empty string leaves the
				// intro list empty.
				String infoStr = data.getString("intro");
				if (!TextUtils.isEmpty(infoStr)) {
					JSONArray array = new JSONArray(infoStr);
					listData.addAll(JsonUtils.jsonArrayToMapList(array));
				}

				listView.notifyChange();

				tvLivePersonCount.setText(data.getString("personCount"));

				// getInt and getString throw JSONException when a key is missing, which aborts the
				// rest of this callback and leaves earlier fields updated.
				liveState = data.getInt("liveState");
				price = Float.parseFloat(data.getString("price"));
				pay = data.getInt("pay");
				lookShort = data.getInt("lookShort");

				pullUrl = data.getString("pullUrl");
				if (!data.isNull("recordShortUrl")) {
					// 录播的短视频地址
					recordShortUrl = data.getString("recordShortUrl");
				}

				if (TextUtils.isEmpty(pullUrl)) {

				}

				// isLiveMe is only read for states 0 and 1. When it is 1 the viewer is treated as
				// the broadcaster: the button is relabelled and the second button appears.
				if (liveState == 0 || liveState == 1) {
					if (!data.isNull("isLiveMe")) {
						isLiveMe = data.getInt("isLiveMe");
						if (isLiveMe == 1) {
							btnBottom.setText("电脑直播");
							btnBottom2.setVisibility(View.VISIBLE);
						}

					}
				}

				((VipImageView) findViewById(R.id.iv_head)).setImage(data.getString("avatar"), 33);

				((TextView) findViewById(R.id.tv_name)).setText(RoleNames.getRoleNameByCode(data.getString("role")) + " " + data.getString("name"));
				// The attention button is bound with the author's attention flag and token. After
				// the callback fires its click listener is removed, so it cannot be toggled twice.
				final TextView tvAttention = (TextView) findViewById(R.id.tv_attention);
				Map<String, String> item = new HashMap<>();
				item.put("attention", data.getString("attention"));
				item.put("accessToken", data.getString("accessToken"));

				DynamicListAdapter.bindAttentionButton(LiveDetailActivity.this, tvAttention, item, new DynamicListAdapter.OnResultCallback() {
					@Override
					public void callBack(String result) {
						tvAttention.setOnClickListener(null);
					}
				});

				// The final response object is captured, so the author page opens with the token
				// from the latest load.
				findViewById(R.id.l_author).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							ActivityNavigator.startUserHome(LiveDetailActivity.this, data.getString("accessToken"), data.getString("role"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				View relatedLive = findViewById(R.id.l_related_live);
				// A null relateLiveUrl hides both the section title and the card; otherwise the
				// card opens that URI through AppUtils.
				if (data.isNull("relateLiveUrl")) {
					findViewById(R.id.tv_related_course).setVisibility(View.GONE);
					relatedLive.setVisibility(View.GONE);
				} else {
					relatedLive.setVisibility(View.VISIBLE);
					ImageView logoRelate = (ImageView) findViewById(R.id.iv_cover_related_live);
					ImageLoader2.loadNoCache(data.getString("relateLogo"), logoRelate);
					((TextView) findViewById(R.id.tv_title_related_live)).setText(data.getString("relateTitle"));
					((TextView) findViewById(R.id.tv_time_related_live)).setText(data.getString("relateLiveTime"));
					((TextView) findViewById(R.id.tv_price_related_live)).setText(data.getString("relatePriceText"));
					((TextView) findViewById(R.id.tv_state_related_live)).setText(data.getString("relateLiveState"));

					relatedLive.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Uri stuff = Uri.parse(data.getString("relateLiveUrl"));
								AppUtils.startUriActivity(LiveDetailActivity.this, stuff);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// Both values are read later by pay and by the share button, so they must be set
				// before either is used.
				share = data.getInt("share");
				shareTitle = data.getString("shareTitle");

				// State 1 plays pullUrl inline. The key "autoPlayVideo"+liveId is stored after the
				// first autoplay, so the first visit autoplays on any network (startPlay still
				// asks before using mobile data), while later visits autoplay only on Wi-Fi for
				// unpaid users. Otherwise the play icon is shown, and paid users get a 60-second
				// status poll.
				if (liveState == 1) {
					ivPlay.setVisibility(View.GONE);
					String autoPlay = AppPreferenceStore.getString3("autoPlayVideo" + liveId);
					if (!TextUtils.isEmpty(pullUrl) && (TextUtils.isEmpty(autoPlay) || (NetworkUtil.isWifi(getApplicationContext()) && pay == 0))) {
						if (mPlayer != null && !mPlayer.isPlaying()) {
							startPlay();
						}
						AppPreferenceStore.putString("autoPlayVideo" + liveId, liveId);
					} else {
						if (!TextUtils.isEmpty(pullUrl) && !TextUtils.isEmpty(autoPlay)) {
							if (mPlayer != null && !mPlayer.isPlaying()) {
								ivPlay.setVisibility(View.VISIBLE);
							}
						}
						if (pay == 1) {
							// 每分钟重新拉一下状态
							baseHandler.postDelayed(liveStateRunnable, 60000);
						}
					}
				} else if (liveState == 0) {
					// State 0 hands playback to LivePlayerActivity: any inline playback is
					// stopped, and a paid viewer who is not the broadcaster is sent there at once.
					ivPlay.setVisibility(View.GONE);
					if (mPlayer != null && mPlayer.isPlaying()) {
						stop();
					}
					if (pay == 1 && isLiveMe == 0) {
						ToastUtil.showToast("直播已经开始！");
						enterLiveActivity();
					}
				} else if (liveState == 2) {
					// State 2 is the recording; mobileLive decides in startPlay whether the video
					// area is stretched tall in portrait.
					ivPlay.setVisibility(View.VISIBLE);
					if (!data.isNull("mobileLive")) {
						// 设置一个标识，表明自己是不是手机直播 如果是，全屏时拉伸视频
						mobileLive = data.getInt("mobileLive");
					}
				}

				// The share button's callback records the share on the server only after the share
				// succeeds, unlike the share-gate flow in pay.
				setTitleButton(R.drawable.icon_share, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String shareUrl = MyApplication.webUrl + "appweb/shareLive.do?liveId=" + liveId + "&accessToken=" + AppPreferenceStore.getAccessToken();
						new SharePopupWindow(LiveDetailActivity.this, LiveDetailActivity.this, shareTitle, null, logo, shareUrl, new ShareHelper.ShareCallback() {
							@Override
							public void start() {
							}

							@Override
							public void success() {
								HttpParams params = new HttpParams();
								params.put("type", "0");
								params.put("shareId", liveId);
								OkGo.post(MyApplication.apiUrl + "shareRecord.do").tag(LiveDetailActivity.this).params(params).execute(new JsonCallback() {
									@Override
									public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
										LogUtils.logMessage(errOrMsg);
									}
								});
							}
						}).show(LiveDetailActivity.this);
						StatisticsUtil.record("7school_1_04_livedetail_share");
					}
				});
				lOperation.setVisibility(View.VISIBLE);
				// defaultShow "0" opens the comments tab and loads page 1; any other value opens
				// the detail tab and leaves comments unloaded until the tab is tapped.
				if (TextUtils.equals("0", data.getString("defaultShow"))) {
					lLiveComment.setVisibility(View.VISIBLE);
					lLiveDetail.setVisibility(View.GONE);
					tvComment.setTextColor(getResources().getColor(R.color.orange));
					ivCommentLine.setVisibility(View.VISIBLE);
					tvDetail.setTextColor(getResources().getColor(R.color.gray_dark));
					ivDetailLine.setVisibility(View.GONE);
					loadCommentData(true);
				} else {
					lLiveComment.setVisibility(View.GONE);
					lLiveDetail.setVisibility(View.VISIBLE);
					tvDetail.setTextColor(getResources().getColor(R.color.orange));
					ivDetailLine.setVisibility(View.VISIBLE);
					tvComment.setTextColor(getResources().getColor(R.color.gray_dark));
					ivCommentLine.setVisibility(View.GONE);
				}

				// For recordings, vipLook 1 makes the recording free for VIP members; a VIP user
				// gets pay forced to 1, so later checks treat the course as bought.
				if (liveState == 2) {
					vipLook = data.getInt("vipLook");// 会员可免费看录播
					vip = data.getInt("vip");
					if (vipLook == 1) {
						if (vip == 1) {
							pay = 1;
							btnBottom.setText("已购买VIP，免费观看录播");
						} else {
							btnBottom.setText("购买VIP即可免费观看完整录播");
						}
					}
				}

				// 录播试看
				if (!TextUtils.isEmpty(recordShortUrl) && price != 0 && liveState == 2 && pay == 0) {
					// An unpaid, priced recording with a trial clip autostarts the trial on any
					// network, and other recordings autostart only on Wi-Fi. If the surface has
					// not yet created a player, mPlayer is null and nothing starts.
					if (mPlayer != null && !mPlayer.isPlaying()) {
						startPlay();
					}
				} else if (liveState == 2 && NetworkUtil.isWifi(getApplicationContext())) {
					if (mPlayer != null && !mPlayer.isPlaying()) {
						startPlay();
					}
				}
			}
		});
	}

	/**
	 * mobileLive 1 marks a phone-made broadcast: startPlay locks portrait and enlarges the video,
	 * and the size-change callback uses cropping scaling.
	 */
	private int mobileLive = 0;
	private int screenWidth, screenHeight, videoHeight = 200;
	private int vip = 0;
	private int isLiveMe = 0;
	private int vipLook = 0;

	/**
	 * A vertical drag on the video changes the volume by one step per scroll event. Upward
	 * movement from the touch-down point raises it and any other movement lowers it, so a 30-event
	 * upward drag adds 30.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1.getY() - e2.getY() > 0.5 && Math.abs(distanceY) > 0.5) {
				onVolumeSlide(1);
			}

			if (e1.getY() - e2.getY() < 0.5 && Math.abs(distanceY) > 0.5) {
				onVolumeSlide(-1);
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/*
	 * 滑动改变声音大小
	 */
	private void onVolumeSlide(int index) {
		// The volume starts at 50 and is clamped to 0..100 before being applied, so repeated drags
		// cannot overflow.
		if (mPlayer != null) {
			mVolumn += index;
			if (mVolumn > 100) {
				mVolumn = 100;
			}

			if (mVolumn < 0) {
				mVolumn = 0;
			}
			mPlayer.setVolume(mVolumn);
		}
	}

	@Override
	public void paySuccess() {
		pay = 1;
		if (liveState == 2) {
			btnBottom.setText("已购买");
		} else {
			loadData();
		}
		if (!TextUtils.isEmpty(recordShortUrl) && price != 0 && liveState == 2) {
			resetPlayView();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The bottom button follows the state/pay matrix. An unpaid user in any state goes to pay,
		// state 1 paid reloads (which may autoplay or schedule polling), state 0 paid opens the
		// live player, and state 2 paid starts inline playback if it is not already playing.
		if (v.getId() == R.id.btn_bottom) {
			if (liveState == 1 && pay == 0) {
				pay();
			} else if (liveState == 1 && pay == 1) {
				loadData();
			} else if (liveState == 0 && pay == 1) {
				enterLiveActivity();
			} else if ((liveState == 0 && pay == 0) || (liveState == 2 && pay == 0)) {
				pay();
			} else if (liveState == 2 && pay == 1) {
				if (mPlayer != null && !mPlayer.isPlaying()) {
					startPlay();
				}
			}
			StatisticsUtil.record("7school_1_05_livedetail_button");
		} else if (v.getId() == R.id.btn_bottom2) {
		} else if (v.getId() == R.id.iv_play) {
			startPlay();
		} else if (v.getId() == R.id.iv_full_screen) {
			// Toggles between the two fixed orientations based on the last requested one; the
			// layout changes happen in onConfigurationChanged.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (v.getId() == R.id.info) {
		} else if (v.getId() == R.id.tv_detail) {
			lLiveComment.setVisibility(View.GONE);
			lLiveDetail.setVisibility(View.VISIBLE);
			tvDetail.setTextColor(getResources().getColor(R.color.orange));
			ivDetailLine.setVisibility(View.VISIBLE);
			tvComment.setTextColor(getResources().getColor(R.color.gray_dark));
			ivCommentLine.setVisibility(View.GONE);
		} else if (v.getId() == R.id.tv_comment) {
			lLiveComment.setVisibility(View.VISIBLE);
			lLiveDetail.setVisibility(View.GONE);
			tvComment.setTextColor(getResources().getColor(R.color.orange));
			ivCommentLine.setVisibility(View.VISIBLE);
			tvDetail.setTextColor(getResources().getColor(R.color.gray_dark));
			ivDetailLine.setVisibility(View.GONE);
			// Comments are fetched lazily the first time the tab is opened with an empty list.
			if (commentList.isEmpty()) {
				loadCommentData(true);
			}
		} else if (v.getId() == R.id.btn_comment) {
			Map<String, Object> params = new HashMap<>();
			params.put("liveId", liveId);
			// Request code 102 makes onActivityResult reload comments from page 1 after a new
			// comment is posted.
			startIntentForResult(LiveDetailCommentActivity.class, params, 102);
		} else if (v.getId() == R.id.btn_course) {
			// Shows a contact ID and copies that same literal to the clipboard on confirm.
			new AlertDialog(LiveDetailActivity.this).builder().setMsg("讲课请联系微信号:\nteacher_wx_001").setPositiveButton("复制微信号", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.copyToClipboard(getApplicationContext(), "teacher_wx_001");
					ToastUtil.showNotice("复制微信号成功！");
				}
			}).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RelativeLayout.LayoutParams scrollParams = null;
		// Landscape hides the title, middle section, bottom bar and split line, and gives lTop the
		// full rotated screen. Because the sizes were captured in portrait, width takes
		// screenHeight and height takes screenWidth minus the status bar; on a 1080x1920 screen
		// with a 72px status bar that is 1920x1008.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 切换成横屏
			lTitle.setVisibility(View.GONE);
			lCenterView.setVisibility(View.GONE);
			lBottom.setVisibility(View.GONE);
			findViewById(R.id.v_split_line).setVisibility(View.GONE);
			ViewGroup.LayoutParams cameraParams = lTop.getLayoutParams();
			cameraParams.width = screenHeight;
			int statusBarHeight = DensityUtil.getStatusBarHeight(getApplicationContext());
			cameraParams.height = screenWidth - statusBarHeight;
			lTop.setLayoutParams(cameraParams);

			scrollParams = (RelativeLayout.LayoutParams) lScrollView.getLayoutParams();
			// Drops the bottom margin that reserves room for the bottom bar, which is hidden in
			// landscape.
			scrollParams.setMargins(0, 0, 0, 0);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			lTitle.setVisibility(View.VISIBLE);
			lCenterView.setVisibility(View.VISIBLE);
			lBottom.setVisibility(View.VISIBLE);
			findViewById(R.id.v_split_line).setVisibility(View.VISIBLE);
			// lTop's parent is a LinearLayout here, so this cast matches the cast used in
			// startPlay.
			LinearLayout.LayoutParams cameraParams = (LinearLayout.LayoutParams) lTop.getLayoutParams();
			cameraParams.width = screenWidth;
			cameraParams.height = videoHeight;
			lTop.setLayoutParams(cameraParams);

			scrollParams = (RelativeLayout.LayoutParams) lScrollView.getLayoutParams();
			// The 60dp margin keeps the scroll content above the bottom bar that portrait shows
			// again.
			scrollParams.setMargins(0, 0, 0, DensityUtil.dip2px(getApplicationContext(), 60f));
		} else {
			// Orientations other than landscape and portrait leave the layout untouched.
			return;
		}
		lScrollView.setLayoutParams(scrollParams);
	}

	/**
	 * Passes everything the live player needs to show and share the course; request code 101
	 * reloads this page when it returns with RESULT_OK.
	 */
	private void enterLiveActivity() {
		Map<String, Object> params = new HashMap<>();
		params.put("liveId", liveId);
		params.put("pullUrl", pullUrl);
		params.put("title", title);
		params.put("logo", logo);
		params.put("shareTitle", shareTitle);
		startIntentForResult(LivePlayerActivity.class, params, 101);
	}

	class LiveStateRunable implements Runnable {
		@Override
		public void run() {
			// isHeiPing is true between onStop and onStart, so the poll does not reload while the
			// page is hidden; it is also not rescheduled from here.
			if (!isHeiPing) {
				loadData();
			}
		}
	}

	// 1-开始播放 2-成功停止 3-暂停播放 4-成功恢复 5-声音
	public static final int CMD_START = 1, CMD_STOP = 2, CMD_PAUSE = 3, CMD_RESUME = 4, CMD_VOLUME = 5,
			CMD_SEEK = 6;

	public static final int STATUS_START = 1, STATUS_STOP = 2, STATUS_PAUSE = 3, STATUS_RESUME = 4;

	/**
	 * Rounds the sensor angle to the nearest multiple of 90. For example 100 gives (145/90)*90 =
	 * 90, and 350 gives 395/90*90 = 360, which % 360 turns into 0. Only a change to 90 or 270
	 * acts, handing orientation back to the sensor; nothing here locks it again.
	 */
	private class AlbumOrientationEventListener extends OrientationEventListener {

		public AlbumOrientationEventListener(Context context) {
			super(context);
		}

		public AlbumOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// The sensor reports ORIENTATION_UNKNOWN when the device lies flat, and that reading
			// is ignored.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			// 根据传感器信息值，判断当前手机的朝向
			final int newOrientation = ((orientation + 45) / 90 * 90) % 360;

			if (newOrientation != mOrientation) {
				mOrientation = newOrientation;
				if (mOrientation == 90 || mOrientation == 270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
	}

	private AlbumOrientationEventListener mAlbumOrientationEventListener;
	private int mOrientation = 0;

	private MediaPlayer.VideoScalingMode mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

	/**
	 * Playback position in ms, saved in onDestroy and reset to 0 by resetPlayView; startToPlay
	 * seeks to it when it is non-zero.
	 */
	private int mPosition = 0;

	private int mVolumn = 50;

	private AliVcMediaPlayer mPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private boolean mMute = false;
	private SurfaceView mSurfaceView = null;
	private FrameLayout frameContainer = null;
	private SeekBar mSeekBar = null;

	private TextView tvVideoInfo = null;

	/**
	 * Cleared while the user drags the seek bar and set again when the seek completes, so the
	 * progress loop does not fight the thumb.
	 */
	private boolean mEnableUpdateProgress = true;

	private TextView tvCurrentDuration = null;

	private View lTitle, lProgressLayout;
	AnimationDrawable animationDrawable;
	View lVideoLoad;

	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * -1 means no buffering percentage has been shown in the current buffering episode.
	 */
	private int mLastPercent = -1;

	/**
	 * 是否已经是上一次网络连接情况
	 */
	private boolean isLastWifiConnected = false;

	/**
	 * True between onStop and onStart; checked by the status poll.
	 */
	private boolean isHeiPing = false;

	private LiveStateRunable liveStateRunnable = new LiveStateRunable();

	/**
	 * Built once on the first trial overrun and reused, so its text reflects vipLook and vip at
	 * that moment.
	 */
	AlertDialog alertDialog = null;

	/**
	 * Checks the position in whole seconds. While below lookShort it repeats every 1000ms. Once
	 * the limit is reached for an unpaid user, or a non-VIP user on VIP-gated content, it pauses,
	 * shows the purchase dialog once and repeats every 200ms, so a resumed trial is paused again
	 * almost at once. For example, with lookShort 60, 59999ms gives 59 and continues, while
	 * 60000ms pauses.
	 */
	class StepRunnable implements Runnable {

		private int delay = 1000;

		@Override
		public void run() {
			// Rescheduling happens only inside this check, so the loop ends after stop() nulls the
			// player.
			if (mPlayer != null) {
				int position = mPlayer.getCurrentPosition() / 1000;
				Log.e(TAG, "播放了" + position + "秒");

				// Before loadData sets lookShort its default of -1 puts every position past the
				// limit.
				if (position >= lookShort && ((pay != 1) || (vipLook == 1 && vip == 0))) {

					delay = 200;
					pause();
					if (alertDialog == null) {
						if (vipLook == 1 && vip == 0) {
							alertDialog = new AlertDialog(LiveDetailActivity.this).builder().setTitle("试看结束").setMsg("购买婚语VIP之后即可观看完整录播！").setCancelable(false).setPositiveButton("购买", new OnClickListener() {
								@Override
								public void onClick(View v) {
									pay();
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									int i = getRequestedOrientation();
									if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									}
								}
							});
						} else {
							alertDialog = new AlertDialog(LiveDetailActivity.this).builder().setTitle("试看结束").setMsg("购买之后可观看完整录播！").setCancelable(false).setPositiveButton("购买", new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (pay == 1) {
										ToastUtil.showToast("已购买");
									} else {
										int i = getRequestedOrientation();
										if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										}
										pay();
									}
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {
									int i = getRequestedOrientation();
									if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									}
								}
							});
						}
					}
					// The touch listener clears this flag, so a new tap after a pause lets the
					// dialog show again.
					if (!isShowAlertDialg) {
						isShowAlertDialg = true;
						alertDialog.show();
					}
				} else {
					delay = 1000;
				}
				baseHandler.postDelayed(stepRunnable, delay);
			}
		}
	}

	// 是否已经显示的提示框
	boolean isShowAlertDialg = false;

	ClickPlayTouchListener clickPlayTouchListener = new ClickPlayTouchListener();

	/**
	 * Handles taps only for recordings, or for state 1 when a stream URL exists. Touch-down
	 * records the time. On release a paused player with a known duration is resumed; otherwise a
	 * press over 200ms shows the progress bar for 3s, and a shorter tap pauses. For example, a
	 * 120ms tap while playing pauses and shows the play icon.
	 */
	class ClickPlayTouchListener implements View.OnTouchListener {

		private long mLastDownTimestamp = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (liveState == 2 || (liveState == 1 && !TextUtils.isEmpty(pullUrl))) {
				// The gesture detector gets every event first so drags can change volume; it only
				// ends handling here if it reports the event as consumed.
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				}

				int eventAction = event.getAction();
				if (eventAction == MotionEvent.ACTION_DOWN) {
					mLastDownTimestamp = System.currentTimeMillis();
					return true;
				}

				isShowAlertDialg = false;
				if (eventAction == MotionEvent.ACTION_UP) {
					// getDuration() > 0 is required, so a player that reports no duration never
					// resumes from this branch.
					if (mPlayer != null && !mPlayer.isPlaying() && mPlayer.getDuration() > 0) {
						// 点击播放
						start();
						ivPlay.setVisibility(View.GONE);

						if (liveState != 1) {
							lProgressLayout.setVisibility(View.VISIBLE);
						}

						return false;
					}

					long delta = System.currentTimeMillis() - mLastDownTimestamp;

					if (delta > 200) {
						// 长按
						show_progress_ui(true);
						mTimerHandler.postDelayed(mUIRunnable, 3000);
						return true;
					} else {
						// 单击按钮
						if (mPlayer != null && mPlayer.getDuration() > 0) {
							pause();
						}

						ivPlay.setVisibility(View.VISIBLE);

						if (liveState != 1) {
							lProgressLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * 检测网络的变化
	 */
	protected void dialog() {
		// Asks only when the user has not yet accepted mobile data, is off Wi-Fi and is actually
		// playing; accepting sets is4GPlay and resumes.
		if ((!is4GPlay && !NetworkUtil.isWifi(getApplicationContext())) && mPlayer != null && mPlayer.isPlaying()) {
			new AlertDialog(this).builder().setTitle("提示").setMsg("非Wifi状态播放视频会大量消耗流量，是否继续播放视频？").setCancelable(false).setPositiveButton("继续播放", new OnClickListener() {
				@Override
				public void onClick(View v) {
					is4GPlay = true;
					start();
				}
			}).setNegativeButton("不播放", new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
		}
	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Queries both network types on every connectivity broadcast; if either info is null
			// the event is ignored.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mobNetInfo != null && wifiNetInfo != null) {
				Log.d(TAG, "mobile " + mobNetInfo.isConnected() + " wifi " + wifiNetInfo.isConnected());

				// Remembers that Wi-Fi was connected at some point, so a later switch to
				// mobile-only can be detected.
				if (!isLastWifiConnected) {
					if (wifiNetInfo.isConnected()) {
						isLastWifiConnected = true;
					}
				}

				// On a drop from Wi-Fi to mobile the flag resets, the dialog is raised while still
				// playing (dialog requires that), and then playback pauses until the user chooses.
				if ((isLastWifiConnected && mobNetInfo.isConnected() && !wifiNetInfo.isConnected())) {
					isLastWifiConnected = false;
					dialog();
					pause();
				}
			}
		}
	};

	/**
	 * Turns controller commands into messages on mTimerHandler, so they run on that handler's
	 * thread. An unknown type sends a message whose what is 0, which handleMessage ignores.
	 */
	private PlayerController mController = new PlayerController() {
		public void notifyController(int type, int sync) {
			Message message = Message.obtain();
			switch (type) {
			case CMD_START:
				message.what = CMD_START;
				break;
			case CMD_STOP:
				message.what = CMD_STOP;
				break;
			case CMD_PAUSE:
				message.what = CMD_PAUSE;
				break;
			case CMD_RESUME:
				message.what = CMD_RESUME;
				break;
			case CMD_VOLUME:
				message.what = CMD_SEEK;
				message.arg1 = sync;
				break;
			case CMD_SEEK:
				message.what = CMD_VOLUME;
				message.arg1 = sync;
				break;
			default:
				break;
			}
			mTimerHandler.sendMessage(message);
		};
	};

	/**
	 * The user's consent to stream over mobile data; once set to true nothing in this class sets
	 * it back.
	 */
	private boolean is4GPlay = false;

	private void startPlay() {

		// Without Wi-Fi or earlier consent, playback waits for the dialog; choosing to continue
		// sets consent and re-enters startPlay, which then passes this gate.
		if ((!is4GPlay && !NetworkUtil.isWifi(getApplicationContext()))) {
			new AlertDialog(this).builder().setTitle("提示").setMsg("非Wifi状态播放视频会大量消耗流量，是否继续播放视频？").setCancelable(false).setPositiveButton("继续播放", new OnClickListener() {
				@Override
				public void onClick(View v) {
					is4GPlay = true;
					startPlay();
				}
			}).setNegativeButton("不播放", new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
			return;
		}

		ivPlay.setVisibility(View.GONE);
		ivLogo.setVisibility(View.GONE);

		// 如果是直播  则不需要缓冲loading框
		if(liveState == 1){
            // Live state 1 has no seekable progress, so the progress layout is made invisible
            // rather than shown.
            lProgressLayout.setVisibility(View.INVISIBLE);
        }
        else{
            lProgressLayout.setVisibility(View.VISIBLE);
        }

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Broadcasts a pause request to OpenWordService before starting video.
		OpenWordService.sendPauseBroadcast(LiveDetailActivity.this);

		// An unpaid, priced recording with a trial clip plays the clip; everything else plays
		// pullUrl.
		if (!TextUtils.isEmpty(recordShortUrl) && liveState == 2 && pay == 0 && price != 0) {
			// 录播试看
			mPlayer.prepareAndPlay(recordShortUrl);
		} else {
			mPlayer.prepareAndPlay(pullUrl);
		}

		// Removing before posting guarantees a single trial-watch loop even when startPlay runs
		// again.
		baseHandler.removeCallbacks(stepRunnable);
		baseHandler.post(stepRunnable);

		ivPlay.setOnClickListener(null);
		// Taps on the play icon now go to the touch listener instead of onClick, so they pause and
		// resume instead of preparing again.
		ivPlay.setOnTouchListener(clickPlayTouchListener);

		// The loading animation stays visible until onPrepared or onError hides it.
		if (lVideoLoad.getVisibility() == View.GONE) {
			lVideoLoad.setVisibility(View.VISIBLE);
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}

		if (mobileLive == 1) {
			// A phone-made broadcast fills the portrait screen minus the status bar, a 48dp title
			// and the 60dp bottom bar. On a 1920px-tall screen at density 3 with a 72px status bar
			// that is 1920 - 72 - 144 - 180 = 1524px.
			videoHeight = screenHeight - DensityUtil.getStatusBarHeight(getApplicationContext()) - DensityUtil.dip2px(getApplicationContext(), 48f) - DensityUtil.dip2px(getApplicationContext(), 60f);
			ivFullScreen.setVisibility(View.GONE);

			// Orientation tracking is switched off and portrait locked, so the tall layout is not
			// rotated away.
			mAlbumOrientationEventListener.disable();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			LinearLayout.LayoutParams cameraParams = (LinearLayout.LayoutParams) lTop.getLayoutParams();
			cameraParams.width = screenWidth;
			cameraParams.height = videoHeight;
			lTop.setLayoutParams(cameraParams);

			RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) lScrollView.getLayoutParams();
			scrollParams.setMargins(0, 0, 0, DensityUtil.dip2px(getApplicationContext(), 60f));
			lScrollView.setLayoutParams(scrollParams);
		}

		// 开始播放的时候判断价格是0则无条件直接购买
		if (liveState == 2 && pay == 0 && price == 0 && vipLook == 0) {
			HttpParams params = new HttpParams();
			params.put("liveId", liveId);
			OkGo.post(MyApplication.apiUrl + "generateFreeLiveOrder.do").tag(this).params(params).execute(new JsonCallback() {
				@Override
				public void onSuccess(int code, String msg, final JSONObject data, String errOrMsg) throws Exception {
					if (code == 1) {
						pay = 1;
					}
				}
			});
		}
	}

	/**
	 * After destroy the reference is nulled, which also ends StepRunnable. A new player is only
	 * created through startToPlay, from surfaceCreated or a CMD_START message.
	 */
	private void stop() {
		Log.d(TAG, "AudioRender: stop play");

		// 释放内存
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.destroy();
			mPlayer = null;
		}
	}

	// 暂停
	private void pause() {
		// Marks the pause as user-made, so onResume will not resume it automatically.
		if (mPlayer != null) {
			mPlayer.pause();
			isPausePlayer = true;
			isPausedByUser = true;
			show_pause_ui(true, false);
			show_progress_ui(true);
		}
	}

	// 开始
	private void start() {
		// Clears all three flags, including the back-key flag, so the lifecycle handlers treat the
		// player as active again.
		if (mPlayer != null) {
			isPausePlayer = false;
			isPausedByUser = false;
			isStopPlayer = false;
			mPlayer.play();
			show_pause_ui(false, false);
			show_progress_ui(false);
		}
	}

	private void acquireWakeLock() {
	}

	private void releaseWakeLock() {
	}

	Runnable mUIRunnable = new Runnable() {
		@Override
		public void run() {
			show_progress_ui(false);
		}
	};

	/**
	 * Progress is passed in ms because update_total_duration sets the seek bar maximum to the
	 * duration in ms.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop reschedules itself every second even while paused. It is removed in
			// onDestroy.
			if (null != mPlayer && mPlayer.isPlaying()) {
				update_progress(mPlayer.getCurrentPosition());
			}

			mTimerHandler.postDelayed(mRunnable, 1000);
		}
	};

	/**
	 * Created on the thread constructing the activity, so messages and posted runnables run on
	 * that thread's looper.
	 */
	private Handler mTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Commands arrive from mController; the volume and seek cases use mPlayer without a
			// null check.
			switch (msg.what) {
			case CMD_START:
				startToPlay();
				break;
			case CMD_STOP:
				stop();
				break;
			case CMD_PAUSE:
				pause();
				break;
			case CMD_RESUME:
				start();
				break;
			case CMD_VOLUME:
				mPlayer.setVolume(msg.arg1);
				break;
			case CMD_SEEK:
				mPlayer.seekTo(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	public void switchMute(View view) {
		if (this.mPlayer == null) {
			return;
		}
		// The mute state is kept locally and pushed to the player on each toggle.
		mMute = !mMute;
		this.mPlayer.setMuteMode(mMute);
	}

	/**
	 * 切换缩放模式
	 * 
	 * @param view
	 */
	public void switchScalingMode(View view) {
		if (mPlayer == null) {
			return;
		}

		// Alternates between fit and fit-with-cropping; both mPlayer and mScalingMode are updated
		// together.
		if (mScalingMode == MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
			mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
			mPlayer.setVideoScalingMode(mScalingMode);
		} else {
			mScalingMode = MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
			mPlayer.setVideoScalingMode(mScalingMode);
		}
	}

	private GestureDetector mGestureDetector;

	private boolean init() {
		mSeekBar = (SeekBar) findViewById(R.id.sb);
		tvVideoInfo = (TextView) findViewById(R.id.info);
		tvCurrentDuration = (TextView) findViewById(R.id.current_duration);
		lProgressLayout = findViewById(R.id.l_play_operation);

		frameContainer = (FrameLayout) findViewById(R.id.media_container);
		lTitle = findViewById(R.id.title);

		// The loading animation comes from the image inside lVideoLoad, which startPlay and the
		// player callbacks start and stop.
		animationDrawable = (AnimationDrawable) ((ImageView) lVideoLoad.findViewById(R.id.video_load_img)).getDrawable();

		ivFullScreen.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvDetail.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		commentAdapter = new MapListAdapter(getApplicationContext(), commentList, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder viewHolder, final Map<String, String> item, int position) {

				VipImageView ivHead = (VipImageView) viewHolder.avatars.get(0);
				ivHead.setImage(item.get("avatar"), 32);
				ivHead.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.startUserHome(LiveDetailActivity.this, item.get("accessToken"), item.get("role"));
					}
				});
				viewHolder.texts.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

				viewHolder.texts.get(1).setText(item.get("commentDate"));
				viewHolder.texts.get(2).setText(item.get("content"));

				// The delete action is shown only to admins or to the author of the comment,
				// matched by comparing commentAccessToken with the stored access token.
				if (MyApplication.isAdmin() || TextUtils.equals(item.get("commentAccessToken"), AppPreferenceStore.getAccessToken())) {
					viewHolder.texts.get(3).setVisibility(View.VISIBLE);
					viewHolder.texts.get(3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog(LiveDetailActivity.this).builder().setTitle("提示").setMsg("确定要删除这条评论？").setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HttpParams params = new HttpParams();
									params.put("liveCommentId", item.get("liveCommentId"));
									OkGo.post(MyApplication.apiUrl + "deleteLiveComment.do").tag(LiveDetailActivity.this).params(params).execute(new ProgressJsonCallback(LiveDetailActivity.this, "提交数据") {
										@Override
										public void onSuccess(int code, String msg, JSONObject data, String errOrMsg) throws Exception {
											// After a delete the comment list is reloaded from
											// page 1, so paging counters stay consistent with the
											// new total.
											loadCommentData(true);
											ToastUtil.showToast(msg);
										}
									});
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
						}
					});
				} else {
					viewHolder.texts.get(3).setVisibility(View.INVISIBLE);
				}
			}
		}, R.layout.list_item_order_comment);

		commentListView.setAdapter(commentAdapter);
		commentListView.setDivider(2131166104);

		// Loads the next comment page at the bottom of the scroll. When the list size equals the
		// total, a "no more data" notice shows and the total is decremented, so later scrolls hit
		// size == total + 1 and stay silent. For example, a total of 25 with 25 loaded shows the
		// notice once. Before any load (total -1, size 0) nothing happens.
		lScrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
			@Override
			public void scrollBottom() {
				if (lLiveComment.getVisibility() == View.VISIBLE) {
					if (!isLoadComment) {
						if (commentList.size() == commentTotal || commentList.size() == commentTotal + 1) {
							if (commentList.size() == commentTotal) {
								ToastUtil.showNotice("无更多数据");
								commentTotal--;
							}
						} else {
							findViewById(R.id.l_load_more).setVisibility(View.VISIBLE);
							loadCommentData(false);
						}
					}

				}
			}

			@Override
			public void scroll(int x, int y, int oldx, int oldy) {
			}
		});

		adapter = new MapListAdapter(getApplicationContext(), listData, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> item, int position) {
				// Intro entries of type "1" are image URLs and the rest are HTML fragments
				// rendered with Html.fromHtml.
				if (TextUtils.equals(item.get("type"), "1")) {
					viewHolder.images.get(0).setVisibility(View.VISIBLE);
					viewHolder.texts.get(0).setVisibility(View.GONE);
					ImageLoader2.loadNoCache(item.get("content"), viewHolder.images.get(0));
				} else {
					viewHolder.images.get(0).setVisibility(View.GONE);
					viewHolder.texts.get(0).setVisibility(View.VISIBLE);
					viewHolder.texts.get(0).setText(Html.fromHtml(item.get("content")));
				}
			}
		}, R.layout.list_item_business_detail);
		listView.setDivider(-1);
		listView.setAdapter(adapter);

		// initSurface runs last because it depends on tvVideoInfo and ivPlay being available.
		initSurface();
		return true;
	}

	private boolean startToPlay() {
		Log.d(TAG, "start play.");

		// Clears the seek bar and info text before any player exists, so stale progress from an
		// earlier clip is not shown.
		resetUI();

		// The player is built only once per instance, against the current mSurfaceView, with all
		// callbacks registered before any URL is prepared.
		if (mPlayer == null) {
			mPlayer = new AliVcMediaPlayer(this, mSurfaceView);
			/*
			 * 设置事件监听回调
			 */
			mPlayer.setPreparedListener(new VideoPreparedListener());
			mPlayer.setErrorListener(new VideoErrorListener());
			mPlayer.setInfoListener(new VideoInfolistener());
			mPlayer.setSeekCompleteListener(new VideoSeekCompletelistener());
			mPlayer.setCompletedListener(new VideoCompletelistener());
			mPlayer.setVideoSizeChangeListener(new VideoSizeChangelistener());
			mPlayer.setBufferingUpdateListener(new VideoBufferUpdatelistener());
			mPlayer.setStopedListener(new VideoStoppedListener());
			mPlayer.setDefaultDecoder(1);
			mPlayer.setMediaType(MediaPlayer.MediaType.Vod);

			mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);

			mPlayer.setTimeout(60000); // 设置直播超时超时时间60s

			// Resumes from a saved position when one exists.
			if (mPosition != 0) {
				mPlayer.seekTo(mPosition);
			}
		}

		return true;
	}

	/**
	 * 创建surface
	 */
	private boolean initSurface() {
		// Replaces whatever the container holds with a fresh full-size SurfaceView. Its holder
		// callback creates the player on surfaceCreated, so player creation waits for this
		// surface.
		frameContainer = (FrameLayout) findViewById(R.id.media_container);
		frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));

		mSurfaceView = new SurfaceView(this);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		// 设置Surface大小，并设为居中
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.gravity = Gravity.CENTER;
		mSurfaceView.setLayoutParams(params);
		frameContainer.removeAllViews();
		frameContainer.addView(mSurfaceView);
		mSurfaceView.setZOrderOnTop(false);
		mSurfaceView.setOnTouchListener(clickPlayTouchListener);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCB);
		// The play icon goes back to the activity's click handler, where iv_play calls startPlay.
		ivPlay.setOnClickListener(this);
		tvVideoInfo.setOnClickListener(this);
		return true;
	}

	/**
	 * 视频播放准备完毕，进行绑定回调
	 */
	private class VideoPreparedListener implements MediaPlayerPreparedListener {
		@Override
		public void onPrepared() {
			Log.d(TAG, "onPrepared");

			// Hides the loading animation that startPlay showed.
			if (lVideoLoad.getVisibility() == View.VISIBLE) {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				lVideoLoad.setVisibility(View.GONE);
			}

			if (mPlayer != null) {
				mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

				// Sets the duration label and seek bar range, starts the one-second progress loop,
				// and shows progress for 3 seconds.
				int duration = mPlayer.getDuration();
				update_total_duration(duration);
				mTimerHandler.postDelayed(mRunnable, 1000);
				show_progress_ui(true);
				mTimerHandler.postDelayed(mUIRunnable, 3000);
			}

			if (mPlayer != null) {
				// Prepared content with a positive duration starts playing automatically.
				if (!mPlayer.isPlaying() && mPlayer.getDuration() > 0) {
					start();
				}

			}
		}
	}

	/**
	 * 报错错误回调
	 */
	private class VideoErrorListener implements MediaPlayerErrorListener {
		// what 错误类型 type，extra参数提供额外的信息。
		@Override
		public void onError(int what, int extra) {
			// The loading animation is hidden on any error, even when the player is already gone.
			if (lVideoLoad.getVisibility() == View.VISIBLE) {
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				lVideoLoad.setVisibility(View.GONE);
			}

			if (mPlayer == null) {
				return;
			}

			// Codes 400 and 509 show a message and return without reset. 401 and 504 keep the
			// default timeout text. Codes not listed return silently. Every other listed code
			// shows its text and resets the player.
			int errorcode = mPlayer.getErrorCode();
			String info = "加载视频超时，请退出界面重新进入";
			switch (errorcode) {
			case 400:
				report_error("illegal call", true);
				return;
			case 401:
				break;
			case 402:
				info = "no priority";
				break;
			case 501:
				info = "unknown error";
				break;
			case 502:
				info = "no input file";
				break;
			case 503:
				info = "no surface";
				break;
			case 504:
				break;
			case 505:
				info = "no codec";
				break;
			case 509:
				report_error("auth failed", true);
				return;
			case 510:
				info = "资源访问失败,请重试";
				break;
			case 511:
				info = "缓冲超时,请确认网络连接正常后重试";
				break;
			default:
				return;
			}

			report_error(info, true);

			mPlayer.reset();
		}
	}

	/**
	 * 视频播出完成
	 */
	private class VideoCompletelistener implements MediaPlayerCompletedListener {
		@Override
		public void onCompleted() {
			Log.d(TAG, "onCompleted.");

			// A local dialog, separate from the alertDialog field used by StepRunnable.
			AlertDialog alertDialog;
			// The end of a trial clip (unpaid, priced recording) offers purchase, with VIP wording
			// when vipLook is set; any other completion just reports that playback ended.
			if (!TextUtils.isEmpty(recordShortUrl) && pay == 0 && liveState == 2 && price != 0) {
				if (vipLook == 0) {
					alertDialog = new AlertDialog(LiveDetailActivity.this).builder().setTitle("试看结束").setMsg("购买之后可观看完整视频!").setCancelable(false).setPositiveButton("购买", new OnClickListener() {
						@Override
						public void onClick(View v) {
							pay();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					alertDialog = new AlertDialog(LiveDetailActivity.this).builder().setTitle("试看结束").setMsg("购买VIP之后可观看完整视频!").setCancelable(false).setPositiveButton("购买", new OnClickListener() {
						@Override
						public void onClick(View v) {
							pay();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else {
				alertDialog = new AlertDialog(LiveDetailActivity.this).builder().setTitle("提示").setMsg("播放结束").setCancelable(false).setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}

			alertDialog.show();
		}
	}

	/**
	 * 视频大小发生变化
	 */
	private class VideoSizeChangelistener implements MediaPlayerVideoSizeChangeListener {
		// 视频分辨率
		@Override
		public void onVideoSizeChange(int width, int height) {
			Log.d(TAG, "onVideoSizeChange width = " + width + " height = " + height);

			// Overrides the cropping mode set in onPrepared: regular content fits the frame and
			// phone-made broadcasts are cropped to fill it.
			if (mPlayer != null) {
				if (mobileLive == 0) {
					mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
				} else if (mobileLive == 1) {
					mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
				}

			}
		}
	}

	/**
	 * 视频缓冲进度
	 */
	private class VideoBufferUpdatelistener implements MediaPlayerBufferingUpdateListener {
		@Override
		public void onBufferingUpdateListener(int percent) {
			Log.d(TAG, "视频缓冲=" + percent);
			// 加载状态浮层提醒
			show_tip_ui(true, percent);
		}
	}

	/**
	 * 视频停止
	 */
	private class VideoStoppedListener implements MediaPlayerStopedListener {
		@Override
		public void onStopped() {
			Log.d(TAG, "onVideoStopped.");
		}
	}

	/**
	 * SeekTo 回调
	 */
	private class VideoSeekCompletelistener implements MediaPlayerSeekCompleteListener {
		@Override
		public void onSeekCompleted() {
			// Re-enables the progress updates that onStartTrackingTouch turned off.
			mEnableUpdateProgress = true;
		}
	}

	/**
	 * 视频信息回调：注册视频信息提示的回调方法
	 */
	private class VideoInfolistener implements MediaPlayerInfoListener {
		// 网络信息提示：首帧播放渲染时间, 缓冲状态的提示
		@Override
		public void onInfo(int what, int extra) {
			Log.d(TAG, "onInfo what = " + what + " extra = " + extra);
			// Codes 101 and 102 start and end the buffering notice; code 3 logs the difference
			// between two player properties; 104 shows an error text.
			switch (what) {
			case 3:
				// 首帧渲染开始
				if (mPlayer != null) {
					Log.d(TAG, "on Info first render start : " + ((long) mPlayer.getPropertyDouble(18004, -1.0) - (long) mPlayer.getPropertyDouble(18003, -1.0)));
				}
				break;
			case 101:
				show_buffering_ui(true);
				break;
			case 102:
				show_buffering_ui(false);
				break;
			case 104:
				report_error("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!", true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 视频缓冲提醒
	 */
	private int show_tip_ui(boolean isShow, float percent) {
		// Caps the value at 100 and never lets it fall during one buffering episode. For example
		// 40 then 30 still shows 40. Passing false hides the text and resets the memory; the only
		// caller passes true.
		int curProgress = (int) percent;
		curProgress = (curProgress > 100) ? 100 : curProgress;

		tvVideoInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if ((mLastPercent >= 0) && (curProgress < mLastPercent)) {
			curProgress = mLastPercent;
		} else {
			mLastPercent = curProgress;
		}
		tvVideoInfo.setText("正在缓冲(" + curProgress + "%)");
		if (!isShow) {
			mLastPercent = -1;
		}
		return curProgress;
	}

	/**
	 * Moves rendering to a new SurfaceView added to container_control. The old surface is released
	 * and the old callback removed first, so the player is not bound to both.
	 */
	public void switchSurface(View view) {
		if (mPlayer != null) {
			mPlayer.releaseVideoSurface();

			mSurfaceHolder.removeCallback(mSurfaceHolderCB);
			frameContainer = (FrameLayout) findViewById(R.id.media_container);
			frameContainer.removeAllViews();

			LinearLayout lLayout = (LinearLayout) findViewById(R.id.container_control);
			// 创建surfaceView
			mSurfaceView = new SurfaceView(this);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -1);
			lparams.gravity = Gravity.CENTER;
			mSurfaceView.setLayoutParams(lparams);
			lLayout.addView(mSurfaceView);

			// 设置回调
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(mSurfaceHolderCB);
		}
	}

	private void show_pause_ui(boolean isShow, boolean isStart) {
	}

	/**
	 * Only the show case changes anything, and for live state 1 the bar is left as it is.
	 */
	private void show_progress_ui(boolean isShow) {
		if (isShow) {
			// 如果是直播我们不需要展示加载框
			if(liveState != 1){
				lProgressLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 重置界面
	 */
	private void resetUI() {
		mSeekBar.setProgress(0);
		show_pause_ui(false, false);
		show_progress_ui(false);
		tvVideoInfo.setText("");
	}

	/**
	 * 录播短视频试看过后切换到完整播放地址
	 */
	private void resetPlayView() {
		// The surface is released before the player is destroyed. initSurface then creates a new
		// surface whose callback builds a fresh player. The cover and play icon come back with the
		// click listener restored, so the next play goes through startPlay and, with pay now 1,
		// uses pullUrl.
		mPlayer.releaseVideoSurface();

		stop();
		mPosition = 0;
		initSurface();

		resetUI();
		ivLogo.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_duration)).setText("00:00");
		ImageLoader2.loadImageNoCache(logo, ivLogo);

		lProgressLayout.setVisibility(View.GONE);
		ivPlay.setVisibility(View.VISIBLE);
		ivPlay.setOnClickListener(this);
		ivPlay.setOnTouchListener(null);
	}

	private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
			// Tells an existing player that the surface size or format changed.
			if (mPlayer != null) {
				mPlayer.setSurfaceChanged();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			holder.setKeepScreenOn(true);

			Log.d(TAG, "AlivcPlayer onSurfaceCreated.");
			// A returning surface is re-attached to the existing player; the first surface creates
			// the player through startToPlay.
			if (mPlayer != null) {
				mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
			} else {
				startToPlay();
			}
			if (isLeaveActivity) {
			}
			Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "onSurfaceDestroy.");
			// The surface is released while the player lives on, so playback can reattach in
			// surfaceCreated.
			if (mPlayer != null) {
				mPlayer.releaseVideoSurface();
			}
		}
	};

	/**
	 * 播放进度更新
	 */
	private void update_progress(int trackTime) {
		// Skipped while the user drags, so the thumb does not jump back.
		if (mEnableUpdateProgress) {
			mSeekBar.setProgress(trackTime);
		}
	}

	private void update_second_progress(int progress) {
		if (mEnableUpdateProgress) {
			mSeekBar.setSecondaryProgress(progress);
		}
	}

	private void update_total_duration(int nTime) {
		// Converts ms to rounded seconds, then mm:ss with zero padding. For example 125400ms gives
		// 125.4 + 0.5, truncated to 125, which is "02:05"; minutes over 99 print with more digits.
		int duration = (int) ((float) nTime / 1000f + 0.5f);
		int duration_min = duration / 60;
		int duration_sec = duration % 60;
		String total = "" + (duration_min > 9 ? duration_min : ("0" + duration_min)) + ":" + (duration_sec > 9 ? duration_sec : ("0" + duration_sec));

		((TextView) findViewById(R.id.tv_duration)).setText(total);
		SeekBar seekBar = (SeekBar) findViewById(R.id.sb);
		// The maximum is the duration in ms, and arrow keys move 10 seconds at a time.
		seekBar.setMax(nTime);
		seekBar.setKeyProgressIncrement(10 * 1000);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int currentPosition = seekBar.getProgress();
				// Seeks only on release; progress updates stay off until onSeekCompleted turns
				// them back on.
				mPlayer.seekTo(currentPosition);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mEnableUpdateProgress = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Formats the thumb position with the same rounding and padding as the total
				// duration.
				int temp = (int) ((float) progress / 1000f + 0.5f);
				int minus = temp / 60;
				int sec = temp % 60;
				String currentDuration = String.format("%1$s:%2$s", "" + (minus > 9 ? minus : ("0" + minus)), "" + (sec > 9 ? sec : ("0" + sec)));
				tvCurrentDuration.setText(currentDuration);
			}
		});

	}

	/**
	 * 视频缓冲提示
	 */
	private void show_buffering_ui(boolean isShow) {
		tvVideoInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
		tvVideoInfo.setText("正在缓冲...");
	}

	/**
	 * 报错显示
	 */
	private void report_error(String message, boolean isShow) {
		// A hidden info view stays hidden when isShow is false; otherwise the message is shown in
		// red. Every caller in this class passes true.
		if (tvVideoInfo.getVisibility() == View.GONE) {
			if (!isShow) {
				return;
			}
		}

		tvVideoInfo.setVisibility(isShow ? View.VISIBLE : View.GONE);
		tvVideoInfo.setText(message);
		tvVideoInfo.setTextColor(Color.RED);
	}

	// 按返回键后置为true，开始播放时置为false
	private boolean isStopPlayer = false;
	private boolean isPausePlayer = false;
	private boolean isPausedByUser = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the player as stopping, so onPause skips its pause and onResume skips
		// resuming.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isStopPlayer = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause." + isStopPlayer + " " + isPausePlayer + " " + (mPlayer == null));
		super.onPause();

		// Pauses on leaving unless already paused or leaving via back. isPausedByUser stays false,
		// which lets onResume resume.
		if (!isStopPlayer && !isPausePlayer) {
			if (mPlayer != null) {
				Log.e(TAG, "onPause mpayer.");
				mPlayer.pause();
				isPausePlayer = true;
			}

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();// 调用父类的onRestart()
		isLeaveActivity = true;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		// Resumes only a pause made by onPause, never one made by the user through pause().
		if (mPlayer != null && !isStopPlayer && isPausePlayer && !isPausedByUser) {
			// 不是用户手动暂停的，回来后继续播放
			isPausePlayer = false;
			mPlayer.play();
			show_pause_ui(false, false);
			show_progress_ui(false);
		}
	}

	@Override
	public void onStart() {
		Log.e(TAG, "onStart.");

		// Re-enables the status poll's reload; the poll is not re-posted here.
		isHeiPing = false;

		super.onStart();
		if (!isCurrentRunningForeground) {
			Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
		}
	}

	private boolean isCurrentRunningForeground = true;

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop.");

		// Set before super.onStop, so a poll firing during teardown skips its reload.
		isHeiPing = true;

		super.onStop();
		isCurrentRunningForeground = isRunningForeground();
		if (!isCurrentRunningForeground) {
			Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
		}
	}

	/**
	 * Scans running processes for this app's process name with foreground importance; used only
	 * for logging in onStop and onStart.
	 */
	public boolean isRunningForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcessInfos) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (appProcess.processName.equals(getApplicationInfo().processName)) {
					Log.d(TAG, "EntryActivity isRunningForeGround");
					return true;
				}
			}
		}
		Log.d(TAG, "EntryActivity isRunningBackGround");
		return false;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "AudioRender: onDestroy.");

		// Every loop and listener is stopped before the player is destroyed, so no posted runnable
		// touches a nulled player afterwards.
		mAlbumOrientationEventListener.disable();

		mTimerHandler.removeCallbacks(mRunnable);

		baseHandler.removeCallbacks(stepRunnable);
		baseHandler.removeCallbacks(liveStateRunnable);

		releaseWakeLock();
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}

		if (mPlayer != null) {
			// Saves the position before stop() nulls the player.
			mPosition = mPlayer.getCurrentPosition();

			stop();
		}

		super.onDestroy();
	}

}
