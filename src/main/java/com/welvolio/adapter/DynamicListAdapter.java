/*
 * Binds feed entries, each held as a string map, to rows of a list, and picks for each row a
 * school card, reply card, video card, live card or full post from the entry's "type" value.
 * getView inflates each row once and keeps its child views in a DynamicViewHolder. It then
 * attaches click handlers that either send requests through OkGo (like, report, delete, pin,
 * moderation) or open other screens through ActivityNavigator. Before a post's detail, comment or
 * video screen opens, cacheViews stores that row's map and count views in static fields. The
 * static increment and decrement methods can then update that same row's comment and like counts
 * from elsewhere. The two static add methods merge a downloaded JSONArray into a list while
 * skipping repeats, and the setters change flags that take effect the next time each row is bound.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.activity.HomePhotoActivity;
import com.welvolio.activity.HunYuCycleDynamicDetailActivity;
import com.welvolio.activity.SchoolActivity;
import com.welvolio.activity.SchoolDetailActivity;
import com.welvolio.activity.TeamHomeActivity;
import com.welvolio.activity.TeamHomePlannerVisitorActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.CollapsibleTextView;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;
import com.welvolio.view.zanview.ZanView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicListAdapter extends BaseAdapter {
	/**
	 * Host activity: used to inflate dialogs, start other screens and tag every OkGo request made
	 * by this adapter.
	 */
	Activity activity;
	/**
	 * A single ZanView shared by all rows, built once in the constructor and shown over whichever
	 * like icon was tapped.
	 */
	private ZanView zanView;
	/**
	 * The constructor stores the caller's list itself, so rows removed here after a delete or a
	 * reason-0 report also leave the caller's list.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private boolean showReport = false;// 是否显示举报按钮
	private boolean hideTeamView = false;
	private boolean hideTeamEntry = false;
	private OnCancelFirstListener firstListener;// 取消置顶
	private boolean ownerMode = false;
	private boolean showFooter = false;
	private OnVideoImageListener videoListener;// 设置视频封面
	private boolean autoAdEnabled = false;
	/**
	 * Notified after a delete and after updateImages; updateImages uses it without a null check,
	 * so setListView must come first there.
	 */
	private LinearListView lv = null;
	private String searchKeyword;// 搜索关键字
	/**
	 * A second list that may hold the same dynamic; after a delete, its first entry with the same
	 * dynamicId is removed and secondary_lv is notified, but only when both are set.
	 */
	private List<Map<String, String>> secondary_items = new ArrayList<Map<String, String>>();
	private LinearListView secondary_lv = null;
	/**
	 * Set when the owner taps the set-cover button on a video row, just before
	 * videoListener.setVideoImage runs, so the listener can read it back through
	 * getSelectedDynamicId.
	 */
	private String selectedDynamicId = "";
	private boolean videoMode = false;// 置顶时使用视频接口
	/**
	 * screenSize ends up as the smaller of display height and width and sizes a lone image;
	 * screenWidth keeps the raw width.
	 */
	int screenSize, screenWidth;

	/**
	 * @return 增加成功几个
	 */
	public static int addUniqueDynamics(JSONArray items, List<Map<String, String>> dynamics) {
		// Converts each JSON entry to a map and appends it unless dynamics already holds one with
		// the same dynamicId; entries appended earlier in the same call count as already present.
		// Types "0" and "-1" skip this check and are always appended. Example: with dynamicId 5
		// already listed, the array [5, 7, 7] adds only the first 7 and returns 1.
		int count = 0;
		try {
			for (int i = 0; i < items.length(); i++) {
				Map<String, String> item = JsonUtils.jsonToMap(items.getJSONObject(i));
				boolean canAdd = true;
				if (!TextUtils.equals(item.get("type"), "0") && !TextUtils.equals(item.get("type"), "-1")) {
					for (int j = 0; j < dynamics.size(); j++) {
						if (TextUtils.equals(item.get("dynamicId"), dynamics.get(j).get("dynamicId"))) {
							canAdd = false;
							break;
						}
					}
				}
				// count only grows when an entry is appended, so it equals the number of maps
				// added to dynamics.
				if (canAdd) {
					count += 1;
					dynamics.add(item);
				}
			}
		} catch (Exception e) {
			// A failure on any entry ends the whole loop here; entries appended before it stay in
			// dynamics and are reflected in the returned count.
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * @return 增加成功几个
	 */
	public static int addFilteredDynamics(JSONArray items, List<Map<String, String>> dynamics) {
		// Same merge as addUniqueDynamics, with "-2" also exempt, plus a limit per user. While
		// scanning dynamics, every entry from the same userAccessToken whose time differs from the
		// new entry's by less than 15, as DateUtil.timeDiff measures it, raises sameUserCount. A
		// second such match drops the new entry.
		int count = 0;
		try {
			for (int i = 0; i < items.length(); i++) {
				Map<String, String> item = JsonUtils.jsonToMap(items.getJSONObject(i));
				boolean canAdd = true;
				if (!TextUtils.equals(item.get("type"), "0") && !TextUtils.equals(item.get("type"), "-1") && !TextUtils.equals(item.get("type"), "-2")) {
					int sameUserCount = 0;
					for (int j = 0; j < dynamics.size(); j++) {
						// The dynamicId match is checked first at each position, so a duplicate is
						// dropped whatever the per-user count is.
						if (TextUtils.equals(item.get("dynamicId"), dynamics.get(j).get("dynamicId"))) {
							canAdd = false;
							break;
						}
						if (TextUtils.equals(item.get("userAccessToken"), dynamics.get(j).get("userAccessToken"))) {
							// Example: if the list holds two posts by one user, both within that
							// window of the new one, the new one is dropped; with only one such
							// post it is added. A missing or non-numeric time throws here, and the
							// outer catch ends the merge with the count so far.
							if (DateUtil.timeDiff(Long.parseLong(dynamics.get(j).get("time")), Long.parseLong(item.get("time"))) < 15) {
								sameUserCount += 1;
								if (sameUserCount > 1) {
									canAdd = false;
									break;
								}
							}
						}
					}
				}
				if (canAdd) {
					count += 1;
					dynamics.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Prepares the shared like animation with the liked drawable and reads the display size.
	 * Example: a 1080 by 1920 portrait display gives screenSize 1080 and screenWidth 1080; in
	 * landscape, 1920 by 1080, screenSize is still 1080 while screenWidth is 1920.
	 */
	public DynamicListAdapter(Activity activity, List<Map<String, String>> items) {
		this.activity = activity;
		this.items = items;
		zanView = new ZanView(activity);
		zanView.setImage(R.drawable.dianzan_new);
		screenSize = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenWidth = width;
		if (screenSize > width) {
			screenSize = width;
		}
	}

	public void setListView(LinearListView lv) {
		this.lv = lv;
	}

	public void enableReport(boolean showReport) {
		this.showReport = true;
	}

	/**
	 * Only ever switches the footer on in post rows; it is read nowhere else.
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	public void setFirstListener(OnCancelFirstListener firstListener) {
		this.firstListener = firstListener;
	}

	public void setVideoListener(OnVideoImageListener videoListener) {
		this.videoListener = videoListener;
	}

	public void setAutoAdEnabled(boolean autoAdEnabled) {
		this.autoAdEnabled = autoAdEnabled;
	}

	/**
	 * Highlights the keyword in the content of type "1" and "2" posts and in the title of type "3"
	 * image sets.
	 */
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	/**
	 * Turns on the delete and pin controls on post rows, and the set-cover button on video posts
	 * when a videoListener is also set.
	 */
	public void setOwnerMode(boolean ownerMode) {
		this.ownerMode = ownerMode;
	}

	public void setSecondaryItems(List<Map<String, String>> secondary_items) {
		this.secondary_items = secondary_items;
	}

	public void setSecondaryListView(LinearListView lv) {
		this.secondary_lv = lv;
	}

	public void setSelectedDynamicId(String selectedDynamicId) {
		this.selectedDynamicId = selectedDynamicId;
	}

	public String getSelectedDynamicId() {
		return selectedDynamicId;
	}

	/**
	 * Either this flag or hideTeamEntry hides the attention button and skips binding the team name
	 * click.
	 */
	public void setHideTeamView(boolean hideTeamView) {
		this.hideTeamView = hideTeamView;
	}

	public void setHideTeamEntry(boolean hideTeamEntry) {
		this.hideTeamEntry = hideTeamEntry;
	}

	/**
	 * Switches the pin and unpin requests to the video endpoints; the dynamicId parameter is sent
	 * the same way in both modes.
	 */
	public void setVideoMode(boolean videoMode) {
		this.videoMode = videoMode;
	}

	/**
	 * Replaces the images JSON of the first item with this dynamicId and then refreshes through
	 * lv; later items with the same id are left alone because of the break.
	 */
	public void updateImages(String dynamicId, String images) {
		for (Map<String, String> item : items) {
			if (item.containsKey("dynamicId")&&TextUtils.equals(dynamicId,item.get("dynamicId"))) {
				item.put("images", images);
				lv.notifyChange();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Holds every child view of dynamic_list_item, looked up once per inflated row and kept as the
	 * row's tag. Because rows are recycled across types, each branch in getView sets the
	 * visibility of the card groups it doesn't use.
	 */
	class DynamicViewHolder {
		TextView deleteText;
		TextView topText;
		View locationLayout;
		TextView locationText;
		TextView pvCountText;
		View commentButton;
		TextView commentCountText;
		View zanButton;
		ImageView zanIcon;
		TextView zanCountText;
		TextView attentionButton;
		TextView teamNameText;
		VipImageView avatarImage;
		TextView nameText;
		TextView submitTimeText;
		CollapsibleTextView contentText;
		ImageView reportButton;

		/**
		 * singleImage is used for exactly one image; otherwise multiImageLayout shows up to nine
		 * slots in three rows, with gridRow2 and gridRow3 switched on by the image count.
		 */
		ImageView singleImage;
		View multiImageLayout;
		ImageView gridImage1, gridImage2, gridImage3, gridImage4, gridImage5, gridImage6, gridImage7, gridImage8, gridImage9;
		View gridRow2, gridRow3;

		/**
		 * Hidden at the start of every post bind and shown again only for type "2" rows that carry
		 * a videoSecond value.
		 */
		TextView videoSecondText;// 视频时长
		TextView setVideoButton;// 设置成封面视频
		View videoLayout;
		ImageView videoThumb;
		View imageSetLayout;
		ImageView imageSetCover;
		TextView titleText;

		/**
		 * detailClickArea is the post body shown for every type not handled by a card, and the
		 * whole area opens the detail screen.
		 */
		View videoCardView;
		View detailClickArea;

		ImageView videoCoverImage;
		TextView videoTitleText;
		View videoUserLayout;
		VipImageView videoAvatarImage;
		TextView videoUserNameText;
		TextView videoTimeText;
		TextView videoPlayCountText;

		View liveCardView;// 直播卡片
		ImageView liveLogoImage;
		TextView liveTitleText;
		TextView liveTimeText;
		TextView livePriceText;
		TextView liveStateText;

		View adminLayout;
		TextView adminActionText1;
		TextView adminActionText2;

		View replyCardView;
		VipImageView replyAvatarImage;
		TextView replyNameText;
		TextView replyTimeText;
		TextView replyActionText;
		TextView replyContentText;
		ImageView replyImage;

		View footerView;

		View schoolCardView;
		TextView schoolCourseTypeText;
		ImageView schoolCourseImage;
		TextView schoolNameText;
		TextView schoolLookCountText;
		TextView schoolButtonText;
	}

	/**
	 * The map and count views of the last row whose detail, comment or video screen was opened.
	 * They are static so the static count methods can reach them without an adapter reference, and
	 * they stay set until clearSharedViews or the next cacheViews.
	 */
	private static Map<String, String> sharedItem;
	private static TextView sharedZanView;
	private static TextView sharedCommentView;
	private static ImageView sharedZanIcon;

	/**
	 * Sends the reason code to dynamicReport.do. On success, reason 0 also removes the row at
	 * position from items before the server's message is shown in a dialog. position is the index
	 * captured when the row was bound.
	 */
	private void reportDynamic(final int position, String dynamicId, final Integer type) {
		HttpParams params = new HttpParams();
		params.put("dynamicId", dynamicId);
		params.put("type", type);
		OkGo.<String>post(MyApplication.baseUrl + "dynamicReport.do").tag(activity).params(params).execute(new ProgressJsonCallback(activity, "提交数据") {
			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showText(msg);
			}

			@Override
			public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
				if (type == 0) {
					items.remove(position);
					notifyDataSetChanged();
				}
				new AlertDialog(activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Called just before a detail, comment or video screen opens, so later count changes reported
	 * through the static methods land on this row's map and views.
	 */
	private static void cacheViews(Map<String, String> item, DynamicViewHolder holder) {
		sharedItem = item;
		sharedZanView = holder.zanCountText;
		sharedCommentView = holder.commentCountText;
		sharedZanIcon = holder.zanIcon;
	}

	/**
	 * Acts only when dynamicId matches the cached row. The map is updated so the new count
	 * survives a rebind, and the text is updated while the view is cached. Example: commentCount
	 * "3" becomes "4".
	 */
	public static void incrementCommentCount(String dynamicId) {
		if (sharedItem == null) {
			return;
		}
		if (TextUtils.equals(dynamicId, sharedItem.get("dynamicId"))) {
			int commentCount = Integer.parseInt(sharedItem.get("commentCount")) + 1;
			sharedItem.put("commentCount", commentCount + "");
			if (sharedCommentView != null) {
				sharedCommentView.setText(sharedItem.get("commentCount"));
			}
		}
	}

	/**
	 * Clamps at zero, so a cached commentCount of "0" stays "0"; otherwise it is the mirror of
	 * incrementCommentCount.
	 */
	public static void decrementCommentCount(String dynamicId) {
		if (sharedItem == null) {
			return;
		}
		if (TextUtils.equals(dynamicId, sharedItem.get("dynamicId"))) {
			int commentCount = Integer.parseInt(sharedItem.get("commentCount")) - 1;
			if (commentCount < 0) {
				commentCount = 0;
			}
			sharedItem.put("commentCount", commentCount + "");
			if (sharedCommentView != null) {
				sharedCommentView.setText(sharedItem.get("commentCount"));
			}
		}
	}

	/**
	 * Besides the count, the row switches to the red text color and the liked icon; sharedZanIcon
	 * is set together with sharedZanView by cacheViews from one holder.
	 */
	public static void incrementZanCount(String dynamicId) {
		if (sharedItem == null) {
			return;
		}
		if (TextUtils.equals(dynamicId, sharedItem.get("dynamicId"))) {
			int zanCount = Integer.parseInt(sharedItem.get("zanCount")) + 1;
			sharedItem.put("zanCount", zanCount + "");
			if (sharedZanView != null) {
				sharedZanView.setText(sharedItem.get("zanCount"));
				sharedZanView.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.app_red_color));
				sharedZanIcon.setImageResource(R.drawable.dianzan_new);
			}
		}
	}

	/**
	 * Example: zanCount "1" becomes "0", and "0" stays "0"; the text turns #cacaca and the icon
	 * switches to the not-liked drawable.
	 */
	public static void decrementZanCount(String dynamicId) {
		if (sharedItem == null) {
			return;
		}
		if (TextUtils.equals(dynamicId, sharedItem.get("dynamicId"))) {
			int zanCount = Integer.parseInt(sharedItem.get("zanCount")) - 1;
			if (zanCount < 0) {
				zanCount = 0;
			}
			sharedItem.put("zanCount", zanCount + "");
			if (sharedZanView != null) {
				sharedZanView.setText(sharedItem.get("zanCount"));
				sharedZanView.setTextColor(Color.parseColor("#cacaca"));
				sharedZanIcon.setImageResource(R.drawable.dianzan_no);
			}
		}
	}

	/**
	 * After this call every static count method returns at once until another row is cached.
	 */
	public static void clearSharedViews() {
		sharedItem = null;
		sharedZanView = null;
		sharedCommentView = null;
		sharedZanIcon = null;
	}

	/**
	 * Passed on to AttentionClickListener; both callers in getView pass empty bodies.
	 */
	public static interface OnResultCallback {
		public void callBack(String msg);
	}

	/**
	 * The user's token is taken from userAccessToken and falls back to accessToken when that is
	 * empty. The button is hidden when the token equals the signed-in user's token. Its style
	 * comes from attention "1" (followed) versus any other value, and its click is handled by
	 * AttentionClickListener with the same map, token, button and callback.
	 */
	public static void bindAttentionButton(final Activity activity, final TextView btn, Map<String, String> item, final OnResultCallback callback) {
		String tempAccessToken = item.get("userAccessToken");
		final String userAccessToken = TextUtils.isEmpty(tempAccessToken) ? item.get("accessToken") : tempAccessToken;
		btn.setVisibility(TextUtils.equals(userAccessToken, AppPreferenceStore.getAccessToken()) ? View.GONE : View.VISIBLE);
		if (TextUtils.equals(item.get("attention"), "1")) {
			btn.setBackgroundResource(R.drawable.btn_bg_cancel);
			btn.setTextColor(Color.parseColor("#777777"));
			btn.setText("已关注");
		} else {
			btn.setBackgroundResource(R.drawable.btn_bg_main);
			btn.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.app_red_color));
			btn.setText("+关注");
		}
		btn.setOnClickListener(new AttentionClickListener(activity, item, userAccessToken, btn, callback));
	}

	/**
	 * Sends dynamicId and cmd to handleReportDynamic.do and toasts the server message; items and
	 * the list are left unchanged. cmd 11 comes from the first admin action, and 5 to 10 come from
	 * the action sheet.
	 */
	final void handleReport(final int position, String dynamicId, int cmd) {
		HttpParams params = new HttpParams();
		params.put("dynamicId", dynamicId);
		params.put("cmd", cmd);
		OkGo.<String>post(MyApplication.baseUrl + "handleReportDynamic.do").tag(activity).params(params).execute(new ProgressJsonCallback(activity, "提交数据") {
			@Override
			public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
				ToastUtil.showText(msg);
			}
		});
	}

	/**
	 * Empty hook, reached only from fetchAdId when adType is "1" and the id is not empty; a
	 * subclass can override it to act on the ad.
	 */
	protected void onAdFound(String adType, String adId) {
	}

	/**
	 * Called after either a pin or an unpin request succeeds.
	 */
	public static interface OnCancelFirstListener {
		public void cancelFirst();
	}

	/**
	 * Called by the set-cover button on a video row, after selectedDynamicId has been set to that
	 * row's dynamic.
	 */
	public static interface OnVideoImageListener {
		public void setVideoImage();
	}

	/**
	 * Runs only after a successful like while autoAdEnabled is true; it reads guanggaoId and
	 * adType from the reply when status is 1.
	 */
	private void fetchAdId() {
		HttpParams params = new HttpParams();
		OkGo.<String>post(MyApplication.baseUrl + "youeDynamicZanGetId.do").tag(activity).params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
				if (status == 1) {
					String guanggaoId = jsonObject.getString("guanggaoId");
					String adType = jsonObject.getString("adType");
					if (!TextUtils.isEmpty(guanggaoId)) {
						if (TextUtils.equals(adType, "1")) {
							onAdFound(adType, guanggaoId);
						} else if (TextUtils.equals(adType, "2")) {
						} else if (TextUtils.equals(adType, "3")) {
						}
					}
				}
			}
		});
	}

	/**
	 * Binds one row: inflates or reuses the row and its holder, applies the admin and report
	 * controls, then picks one layout from the item's type. Every listener below captures this
	 * item and this position, so handlers act on the index the row had when it was bound;
	 * rebinding a recycled row sets fresh listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DynamicViewHolder holder;
		if (convertView == null) {
			holder = new DynamicViewHolder();
			// Inflated with a null parent and the application context, so the layout_ attributes
			// on the XML root are not applied.
			convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.dynamic_list_item, null);
			convertView.findViewById(R.id.itemLayout);

			holder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
			holder.topText = (TextView) convertView.findViewById(R.id.topText);
			holder.locationLayout = convertView.findViewById(R.id.locationLayout);
			holder.locationText = (TextView) convertView.findViewById(R.id.locationText);
			holder.pvCountText = (TextView) convertView.findViewById(R.id.pvCountText);
			holder.commentButton = convertView.findViewById(R.id.commentButton);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.commentCountText);
			holder.zanButton = convertView.findViewById(R.id.zanButton);
			holder.zanCountText = (TextView) convertView.findViewById(R.id.zanCountText);
			holder.zanIcon = (ImageView) convertView.findViewById(R.id.zanIcon);
			holder.attentionButton = (TextView) convertView.findViewById(R.id.attentionButton);
			holder.teamNameText = (TextView) convertView.findViewById(R.id.teamNameText);
			convertView.findViewById(R.id.avatarImage);
			holder.avatarImage = (VipImageView) convertView.findViewById(R.id.avatarImage);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.submitTimeText = (TextView) convertView.findViewById(R.id.submitTimeText);
			holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.contentText);
			holder.imageSetLayout = convertView.findViewById(R.id.imageSetLayout);
			holder.imageSetCover = (ImageView) convertView.findViewById(R.id.imageSetCover);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.videoLayout = convertView.findViewById(R.id.videoLayout);
			holder.videoThumb = (ImageView) convertView.findViewById(R.id.videoThumb);
			convertView.findViewById(R.id.videoPlayIcon);
			holder.videoSecondText = (TextView) convertView.findViewById(R.id.videoSecondText);
			holder.setVideoButton = (TextView) convertView.findViewById(R.id.setVideoButton);

			holder.singleImage = (ImageView) convertView.findViewById(R.id.singleImage);
			holder.multiImageLayout = convertView.findViewById(R.id.multiImageLayout);
			convertView.findViewById(R.id.gridView);
			holder.gridImage1 = (ImageView) convertView.findViewById(R.id.gridImage1);
			holder.gridImage2 = (ImageView) convertView.findViewById(R.id.gridImage2);
			holder.gridImage3 = (ImageView) convertView.findViewById(R.id.gridImage3);
			holder.gridRow2 = convertView.findViewById(R.id.gridRow2);
			holder.gridImage4 = (ImageView) convertView.findViewById(R.id.gridImage4);
			holder.gridImage5 = (ImageView) convertView.findViewById(R.id.gridImage5);
			holder.gridImage6 = (ImageView) convertView.findViewById(R.id.gridImage6);
			holder.gridRow3 = convertView.findViewById(R.id.gridRow3);
			holder.gridImage7 = (ImageView) convertView.findViewById(R.id.gridImage7);
			holder.gridImage8 = (ImageView) convertView.findViewById(R.id.gridImage8);
			holder.gridImage9 = (ImageView) convertView.findViewById(R.id.gridImage9);

			holder.videoCardView = convertView.findViewById(R.id.videoCardView);
			holder.detailClickArea = convertView.findViewById(R.id.detailClickArea);
			holder.videoCoverImage = (ImageView) convertView.findViewById(R.id.videoCoverImage);
			holder.videoTitleText = (TextView) convertView.findViewById(R.id.videoTitleText);
			holder.videoUserLayout = convertView.findViewById(R.id.videoUserLayout);
			holder.videoAvatarImage = (VipImageView) convertView.findViewById(R.id.videoAvatarImage);
			holder.videoUserNameText = (TextView) convertView.findViewById(R.id.videoUserNameText);
			holder.videoTimeText = (TextView) convertView.findViewById(R.id.videoTimeText);
			holder.videoPlayCountText = (TextView) convertView.findViewById(R.id.videoPlayCountText);

			holder.liveCardView = convertView.findViewById(R.id.liveCardView);
			holder.liveLogoImage = (ImageView) convertView.findViewById(R.id.liveLogoImage);
			holder.liveTitleText = (TextView) convertView.findViewById(R.id.liveTitleText);
			holder.liveTimeText = (TextView) convertView.findViewById(R.id.liveTimeText);
			holder.livePriceText = (TextView) convertView.findViewById(R.id.livePriceText);
			holder.liveStateText = (TextView) convertView.findViewById(R.id.liveStateText);

			holder.reportButton = (ImageView) convertView.findViewById(R.id.reportButton);

			holder.adminLayout = convertView.findViewById(R.id.adminLayout);
			holder.adminActionText1 = (TextView) convertView.findViewById(R.id.adminActionText1);
			holder.adminActionText2 = (TextView) convertView.findViewById(R.id.adminActionText2);

			holder.replyCardView = convertView.findViewById(R.id.replyCardView);
			holder.replyAvatarImage = (VipImageView) convertView.findViewById(R.id.replyAvatarImage);
			holder.replyNameText = (TextView) convertView.findViewById(R.id.replyNameText);
			holder.replyTimeText = (TextView) convertView.findViewById(R.id.replyTimeText);
			holder.replyActionText = (TextView) convertView.findViewById(R.id.replyActionText);
			holder.replyContentText = (TextView) convertView.findViewById(R.id.replyContentText);
			holder.replyImage = (ImageView) convertView.findViewById(R.id.replyImage);

			holder.footerView = convertView.findViewById(R.id.footerView);

			holder.schoolCardView = convertView.findViewById(R.id.schoolCardView);
			holder.schoolCourseTypeText = (TextView) convertView.findViewById(R.id.schoolCourseTypeText);
			holder.schoolCourseImage = (ImageView) convertView.findViewById(R.id.schoolCourseImage);
			holder.schoolNameText = (TextView) convertView.findViewById(R.id.schoolNameText);
			holder.schoolLookCountText = (TextView) convertView.findViewById(R.id.schoolLookCountText);
			holder.schoolButtonText = (TextView) convertView.findViewById(R.id.schoolButtonText);

			// Storing the holder as the tag lets recycled rows skip all of the lookups above.
			convertView.setTag(holder);
		} else {
			holder = (DynamicViewHolder) convertView.getTag();
		}

		final Map<String, String> item = items.get(position);

		//admin
		if (MyApplication.isAdmin()) {
			// Shown for admins before the type switch; the card branches for "-3", "-2", "0" and
			// "-1" hide it again afterwards, so this order matters.
			holder.adminLayout.setVisibility(View.VISIBLE);
			holder.adminActionText1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleReport(position, item.get("dynamicId"), 11);
				}
			});
			holder.adminActionText2.setOnClickListener(new AdminActionClickListener(position, item));
		}

		// The popup only gets the position and dynamicId; the report itself is sent when a reason
		// is picked.
		if (showReport) {
			holder.reportButton.setVisibility(View.VISIBLE);
			holder.reportButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new DynamicReportPopup(activity, activity, position, item.get("dynamicId")).show(activity);
				}
			});
		} else {
			holder.reportButton.setVisibility(View.GONE);
		}

		// The card types are "-3" school, "-2" reply, "0" video and "-1" live. Any other value,
		// null included, falls to the post layout, where "1" shows images, "2" a video and "3" an
		// image set.
		String type = item.get("type");
		if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "-3")) {
			holder.schoolCardView.setVisibility(View.VISIBLE);
			holder.videoCardView.setVisibility(View.GONE);
			holder.liveCardView.setVisibility(View.GONE);
			holder.detailClickArea.setVisibility(View.GONE);
			holder.replyCardView.setVisibility(View.GONE);
			holder.adminLayout.setVisibility(View.GONE);

			holder.schoolCourseTypeText.setText(item.get("schoolCourseType"));
			ImageLoader2.loadImageNoCache(item.get("courseImage"), holder.schoolCourseImage);
			holder.schoolNameText.setText(item.get("name"));
			holder.schoolLookCountText.setText(item.get("lookCount"));
			holder.schoolButtonText.setText(item.get("buttonText"));

			// With schoolHome "1", clickAction is passed as a parameter to SchoolActivity;
			// otherwise it is parsed as a URI and opened. Any exception is printed, so a bad
			// action leaves the tap without effect.
			holder.schoolCardView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (TextUtils.equals(item.get("schoolHome"), "1")) {
							Map<String, Object> map = new HashMap<>();
							map.put("clickAction", item.get("clickAction"));
							ActivityNavigator.launchWithParams(activity, SchoolActivity.class, map);
						} else {
							Uri uri = Uri.parse(item.get("clickAction"));
							AppUtils.startUriActivity(activity, uri);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "-2")) {
			holder.schoolCardView.setVisibility(View.GONE);
			holder.videoCardView.setVisibility(View.GONE);
			holder.detailClickArea.setVisibility(View.GONE);
			holder.liveCardView.setVisibility(View.GONE);
			holder.replyCardView.setVisibility(View.VISIBLE);
			holder.adminLayout.setVisibility(View.GONE);

			// 38 and, on the video card, 20 are the sizes passed to VipImageView.setImage for the
			// avatar.
			holder.replyAvatarImage.setImage(item.get("avatar"), 38);
			holder.replyNameText.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
			holder.replyTimeText.setText(item.get("submitTime"));
			holder.replyContentText.setText(item.get("content"));
			ImageLoader2.loadImageNoCache(item.get("image"), holder.replyImage);

			holder.replyAvatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startUserHome(activity, item.get("userAccessToken"), item.get("role"));
				}
			});
			holder.replyCardView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.startUriActivity(activity, Uri.parse(item.get("clickAction")));
				}
			});

			// On reply cards the action text serves as the follow button, bound by the same rules
			// as the post's attention button.
			bindAttentionButton(activity, holder.replyActionText, item, new OnResultCallback() {
				@Override
				public void callBack(String msg) {

				}
			});
		} else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "0")) {
			holder.schoolCardView.setVisibility(View.GONE);
			holder.videoCardView.setVisibility(View.VISIBLE);
			holder.detailClickArea.setVisibility(View.GONE);
			holder.liveCardView.setVisibility(View.GONE);
			holder.replyCardView.setVisibility(View.GONE);
			holder.adminLayout.setVisibility(View.GONE);

			ImageLoader2.loadImageNoCache(item.get("logo"), holder.videoCoverImage);
			holder.videoTitleText.setText(item.get("title"));
			holder.videoTimeText.setText(item.get("submitTime"));
			holder.videoPlayCountText.setText(item.get("playCount"));
			// INVISIBLE rather than GONE keeps the user row's space when the video has no user
			// token.
			if (TextUtils.isEmpty(item.get("userAccessToken"))) {
				holder.videoUserLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.videoUserLayout.setVisibility(View.VISIBLE);
				holder.videoUserNameText.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
				holder.videoAvatarImage.setImage(item.get("avatar"), 20);
			}

			// Opens the video by its videoId with isAutoPlay set; exceptions are printed rather
			// than thrown.
			holder.videoCardView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Map<String, Object> map = new HashMap<>();
						map.put("videoId", item.get("videoId"));
						map.put("isAutoPlay", true);
						ActivityNavigator.launchWithParams(activity, SchoolDetailActivity.class, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "-1")) {
			holder.schoolCardView.setVisibility(View.GONE);
			holder.videoCardView.setVisibility(View.GONE);
			holder.liveCardView.setVisibility(View.VISIBLE);
			holder.detailClickArea.setVisibility(View.GONE);
			holder.replyCardView.setVisibility(View.GONE);
			holder.adminLayout.setVisibility(View.GONE);

			ImageLoader2.loadImageNoCache(item.get("logo"), holder.liveLogoImage);
			holder.liveTitleText.setText(item.get("title"));
			holder.liveTimeText.setText(item.get("time"));

			String priceText = item.get("priceText");
			// Price and state use INVISIBLE when empty, so the card keeps the same layout whether
			// they are present or not.
			if (TextUtils.isEmpty(priceText)) {
				holder.livePriceText.setVisibility(View.INVISIBLE);
			} else {
				holder.livePriceText.setVisibility(View.VISIBLE);
				holder.livePriceText.setText(priceText);
			}

			String liveState = item.get("liveState");
			if (TextUtils.isEmpty(liveState)) {
				holder.liveStateText.setVisibility(View.INVISIBLE);
			} else {
				holder.liveStateText.setVisibility(View.VISIBLE);
				holder.liveStateText.setText(liveState);
			}

			holder.liveCardView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The live card opens its "url" as a URI; a parse or start failure is
						// printed and ignored.
						Uri uri = Uri.parse(item.get("url"));
						AppUtils.startUriActivity(activity, uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			final DynamicViewHolder currentHolder = holder;
			// Caches the row first, then copies items.get(position) into an Object map and opens
			// the detail for result with request code 100, unlike the other detail launches.
			holder.detailClickArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cacheViews(item, currentHolder);
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, String> tempItem = items.get(position);
					for (Entry<String, String> e : tempItem.entrySet()) {
						map.put(e.getKey(), e.getValue());
					}
					ActivityNavigator.launchForResultWithParams(activity, HunYuCycleDynamicDetailActivity.class, map, 100);
				}
			});

			holder.schoolCardView.setVisibility(View.GONE);
			holder.videoCardView.setVisibility(View.GONE);
			holder.liveCardView.setVisibility(View.GONE);
			holder.detailClickArea.setVisibility(View.VISIBLE);
			holder.replyCardView.setVisibility(View.GONE);

			String province = item.get("province");
			String city = item.get("city");
			String location = province + " " + city;
			// The location row is hidden only when both province and city are empty.
			holder.locationLayout.setVisibility(TextUtils.isEmpty(province) && TextUtils.isEmpty(city) ? View.GONE : View.VISIBLE);
			holder.locationText.setText(location);
			holder.pvCountText.setText(item.get("pvCount") + "");
			holder.commentCountText.setText(item.get("commentCount") + "");
			holder.zanCountText.setText(item.get("zanCount") + "");

			// zan "0" means not liked; any other value, a missing one included, shows the red
			// count and the liked icon.
			if (TextUtils.equals(item.get("zan"), "0")) {
				holder.zanCountText.setTextColor(Color.parseColor("#cacaca"));
				holder.zanIcon.setImageResource(R.drawable.dianzan_no);
			} else {
				holder.zanCountText.setTextColor(activity.getResources().getColor(R.color.app_red_color));
				holder.zanIcon.setImageResource(R.drawable.dianzan_new);
			}

			// Opens the same detail screen with isComment set, after caching the row so a new
			// comment can raise this row's count.
			holder.commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					for (Entry<String, String> e : item.entrySet()) {
						map.put(e.getKey(), e.getValue());
					}
					cacheViews(item, currentHolder);
					map.put("isComment", true);
					ActivityNavigator.launchWithParams(activity, HunYuCycleDynamicDetailActivity.class, map);
				}
			});

			holder.zanButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a login the tap returns before any state or view changes.
					if (!LoginChecker.checkLogin(activity)) {
						return;
					}
					// The analytics event is logged for every signed-in tap, both like and unlike.
					StatisticsUtil.onEvent("4hunyucycle_1_12_zan");
					HttpParams params = new HttpParams();
					params.put("dynamicId", item.get("dynamicId"));
					// The view and the zan flag update right away, before the server replies, so a
					// second tap before the reply sends the opposite request.
					final boolean liking = TextUtils.equals(item.get("zan"), "0");
					if (liking) {
						params.put("zan", "1");
						item.put("zan", "1");
						int zanCount = Integer.parseInt(item.get("zanCount")) + 1;
						item.put("zanCount", zanCount + "");
						currentHolder.zanCountText.setText(zanCount + "");
						currentHolder.zanIcon.setImageResource(R.drawable.dianzan_new);
						currentHolder.zanCountText.setTextColor(activity.getResources().getColor(R.color.app_red_color));
						zanView.show(currentHolder.zanIcon);
					} else {
						params.put("zan", "0");
						item.put("zan", "0");
						int zanCount = Integer.parseInt(item.get("zanCount")) - 1;
						item.put("zanCount", zanCount + "");
						if (zanCount < 0) {
							zanCount = 0;
						}
						currentHolder.zanCountText.setText(zanCount + "");
						currentHolder.zanIcon.setImageResource(R.drawable.dianzan_no);
						currentHolder.zanCountText.setTextColor(Color.parseColor("#cacaca"));
					}
					OkGo.<String>post(MyApplication.baseUrl + "hunyuCycleZan.do").tag(activity).params(params).execute(new JsonCallback() {
						@Override
						public void onError(String msg) {
							super.onError(msg);
							ToastUtil.showText(msg);
						}

						@Override
						public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
							// The flag was already set on tap; an ad id is fetched after a like.
							if (liking && autoAdEnabled) {
								fetchAdId();
							}
						}
					});
				}
			});

			// With either hide flag the team name stays visible but gets no new click listener in
			// this branch.
			if (hideTeamView || hideTeamEntry) {
				holder.attentionButton.setVisibility(View.GONE);
				holder.teamNameText.setVisibility(View.VISIBLE);
			} else {
				bindAttentionButton(activity, holder.attentionButton, item, new OnResultCallback() {
					@Override
					public void callBack(String msg) {
					}
				});
				holder.teamNameText.setText(item.get("teamName"));
				// The team click is bound only when teamId is not empty. Role 1 opens
				// TeamHomePlannerVisitorActivity, and any other role opens TeamHomeActivity; both
				// get the teamId and the name shown in the text view.
				final String teamId = item.get("teamId");
				if (!TextUtils.isEmpty(teamId)) {
					holder.teamNameText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Integer.parseInt(item.get("role")) == 1) {
								Map<String, Object> map = new HashMap<>();
								map.put("teamId", teamId);
								map.put("name", currentHolder.teamNameText.getText().toString());
								ActivityNavigator.launchWithParams(activity, TeamHomePlannerVisitorActivity.class, map);
							} else {
								Map<String, Object> map = new HashMap<>();
								map.put("teamId", teamId);
								map.put("name", currentHolder.teamNameText.getText().toString());
								ActivityNavigator.launchWithParams(activity, TeamHomeActivity.class, map);
							}
						}
					});
				}
			}
			// Owner mode adds the delete and pin controls; in all other cases these views are left
			// as they were.
			if (ownerMode) {
				holder.deleteText.setVisibility(View.VISIBLE);
				holder.deleteText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete request is sent only after the user confirms in the dialog;
						// the negative button just closes it.
						new AlertDialog(activity).builder().setTitle("提示").setMsg("确定刪除？").setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								HttpParams params = new HttpParams();
								params.put("dynamicId", item.get("dynamicId"));
								OkGo.<String>post(MyApplication.baseUrl + "dynamicDelete.do").tag(activity).params(params).execute(new ProgressJsonCallback(activity, "提交数据") {
									@Override
									public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
										// The id is read before the removal so the same dynamic
										// can be found in secondary_items; the removal uses the
										// position captured at bind time.
										String deletedDynamicId = items.get(position).get("dynamicId");
										items.remove(position);

										if (lv != null) {
											lv.notifyChange();
										}

										if (secondary_items != null && secondary_lv != null) {
											for (int i = 0; i < secondary_items.size(); i++) {
												if (TextUtils.equals(deletedDynamicId, secondary_items.get(i).get("dynamicId"))) {
													secondary_items.remove(i);
													break;
												}
											}
											secondary_lv.notifyChange();
										}

										// With integralInfo, a rank of zero or more shows only the
										// points; a negative rank is appended. Example: integral
										// "-2" and rank -5 give "删除动态，积分-2，排名-5". Without
										// integralInfo a plain success toast is shown.
										if (!jsonObject.isNull("integralInfo")) {
											JSONObject integralInfoJSONObject = jsonObject.getJSONObject("integralInfo");
											String integral = integralInfoJSONObject.getString("integral");
											int rank = integralInfoJSONObject.getInt("rank");
											String message = "删除动态，积分" + integral;
											if (rank >= 0) {
												ToastUtil.showIntegral(message);
											} else {
												message += "，排名" + rank;
												ToastUtil.showIntegral(message);
											}
										} else {
											ToastUtil.showSuccess("删除成功！");
										}
									}
								});
							}
						}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				});
				// The pin label is set only when the item has a "first" key; "1" offers unpinning
				// and any other value offers pinning.
				if (item.containsKey("first")) {
					if (TextUtils.equals(item.get("first"), "1")) {
						holder.topText.setVisibility(View.VISIBLE);
						holder.topText.setText("取消置顶");
					} else {
						holder.topText.setVisibility(View.VISIBLE);
						holder.topText.setText("置顶");
					}
				}

				// The endpoint is picked from videoMode and the current first flag: "1" sends the
				// cancel request and anything else the pin request. The local first flag is not
				// changed on success; firstListener is called in both cases.
				holder.topText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HttpParams params = new HttpParams();
						String api = "";
						if (!videoMode) {
							api = TextUtils.equals("1", item.get("first")) ? "dynamicCancelFirst.do" : "dynamicFirst.do";
							params.put("dynamicId", item.get("dynamicId"));
						} else {
							api = TextUtils.equals("1", item.get("first")) ? "videoCancelFirst.do" : "videoFirst.do";
							params.put("dynamicId", item.get("dynamicId"));
						}
						OkGo.<String>post(MyApplication.baseUrl + api).tag(activity).params(params).execute(new ProgressJsonCallback(activity, "提交数据") {
							@Override
							public void onSuccess(int status, String msg, JSONObject jsonObject, String time) throws Exception {
								ToastUtil.showSuccess(msg);
								if (TextUtils.equals("1", item.get("first"))) {
									if (firstListener != null) {
										firstListener.cancelFirst();
									}
								} else {
									if (firstListener != null) {
										firstListener.cancelFirst();
									}
								}
							}
						});
					}
				});
			}

			// The name row is the role name for the role code, a space, then the user's name.
			holder.nameText.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
			String content = item.get("content");
			if (TextUtils.isEmpty(content)) {
				holder.contentText.setDesc("", BufferType.NORMAL);
				holder.contentText.setVisibility(View.GONE);
			} else {
				// Highlighting applies only to types "1" and "2" with a non-empty keyword; every
				// other case sets the plain text.
				holder.contentText.setVisibility(View.VISIBLE);
				// 高亮
				if (!TextUtils.isEmpty(searchKeyword) && (TextUtils.equals(type, "1") || TextUtils.equals(type, "2"))) {
					holder.contentText.setLightText(searchKeyword, content);
				} else {
					holder.contentText.setDesc(content, BufferType.NORMAL);
				}
			}
			// After new text the view's flag is cleared and a layout requested, so a recycled row
			// is measured again for this item's content.
			holder.contentText.flag = false;
			holder.contentText.requestLayout();
			holder.submitTimeText.setText(item.get("submitTime"));
			// Tapping the avatar opens the author's home with their token and role.
			holder.avatarImage.setImage(item.get("avatar"), 38);
			holder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startUserHome(activity, item.get("userAccessToken"), item.get("role"));
				}
			});

			// 视频
			holder.videoSecondText.setVisibility(View.GONE);
			// Both video extras start hidden on every post bind; only the type "2" branch can show
			// them again, so recycled rows don't keep them.
			holder.setVideoButton.setVisibility(View.GONE);

			// For type "1", images holds a JSON array of objects with image, bigImage, width and
			// height keys.
			String images = item.get("images");
			if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "1")) {
				holder.videoLayout.setVisibility(View.GONE);
				holder.imageSetLayout.setVisibility(View.GONE);
				if (TextUtils.isEmpty(images)) {
					holder.singleImage.setVisibility(View.GONE);
					holder.multiImageLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(images)) {
					// The array is folded into two comma lists for the photo viewer. Example:
					// [{image:a,bigImage:A},{image:b,bigImage:B}] gives images "a,b" and bigImages
					// "A,B". An empty array falls to the grid branch, where every slot is blank
					// and opens the detail.
					com.alibaba.fastjson.JSONArray jSONArray = JSON.parseArray(images);
					String bigImages = "";
					images = "";
					for (int i = 0; i < jSONArray.size(); i++) {
						images += jSONArray.getJSONObject(i).getString("image");
						bigImages += jSONArray.getJSONObject(i).getString("bigImage");
						if (i != jSONArray.size() - 1) {
							images += ",";
							bigImages += ",";
						}
					}
					if (jSONArray.size() == 1) {
						holder.singleImage.setVisibility(View.VISIBLE);
						holder.multiImageLayout.setVisibility(View.GONE);
						final com.alibaba.fastjson.JSONObject object = jSONArray.getJSONObject(0);
						int width = object.getIntValue("width");
						int height = object.getIntValue("height");
						// Portrait images are sized in int arithmetic before the 0.6 factor.
						// Example: screenSize 1080 and a 600 by 900 image give 1080*900/600 =
						// 1620, then a height of 972 and a width of 648. A square image is 756
						// each way, and a wider one fills the width with wrapped height.
						if (width < height) {
							int h = (int) (screenSize * height / width * 0.6);
							LayoutParams layoutParams = new LayoutParams((int) (screenSize * 0.6), h);
							holder.singleImage.setLayoutParams(layoutParams);
						} else if (width == height) {
							int size = (int) (screenSize * 0.7);
							LayoutParams layoutParams = new LayoutParams(size, size);
							holder.singleImage.setLayoutParams(layoutParams);
						} else {
							LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							holder.singleImage.setLayoutParams(layoutParams);
						}
						ImageLoader2.loadNoCache(object.getString("image"), holder.singleImage);

						final String fImages = images;
						final String fBigImages = bigImages;
						// A lone image opens the photo viewer at index 0 with both comma lists.
						holder.singleImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("position", 0);
								map.put("dynamic", true);
								map.put("images", fImages);
								map.put("bigImages", fBigImages);
								ActivityNavigator.launchWithParams(activity, HomePhotoActivity.class, map);
							}
						});
					} else {
						holder.singleImage.setVisibility(View.GONE);
						holder.multiImageLayout.setVisibility(View.VISIBLE);
						// Rows follow the count: up to 3 images use one row, up to 6 two rows, and
						// more use all three.
						if (jSONArray.size() <= 3) {
							holder.gridRow2.setVisibility(View.GONE);
							holder.gridRow3.setVisibility(View.GONE);
						} else if (jSONArray.size() <= 6) {
							holder.gridRow2.setVisibility(View.VISIBLE);
							holder.gridRow3.setVisibility(View.GONE);
						} else {
							holder.gridRow2.setVisibility(View.VISIBLE);
							holder.gridRow3.setVisibility(View.VISIBLE);
						}
						if (jSONArray.size() > 0) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(0).getString("image"), holder.gridImage1);
							holder.gridImage1.setOnClickListener(new PhotoClickListener(images, bigImages, 0));
						} else {
							// Empty slots are cleared so recycled rows show no old thumbnail, and
							// tapping them opens the detail screen instead.
							holder.gridImage1.setImageBitmap(null);
							holder.gridImage1.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
						if (jSONArray.size() > 1) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(1).getString("image"), holder.gridImage2);
							holder.gridImage2.setOnClickListener(new PhotoClickListener(images, bigImages, 1));
						} else {
							holder.gridImage2.setImageBitmap(null);
							holder.gridImage2.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
						// Four images are laid out two by two. Slot 3 gets a placeholder that
						// opens the detail, and images 3 and 4 go to slots 4 and 5 with indexes 2
						// and 3, in the second row that the count of 4 makes visible.
						if (jSONArray.size() == 4) {
							ImageLoader2.loadPlaceholder(holder.gridImage3);
							holder.gridImage3.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));

							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(2).getString("image"), holder.gridImage4);
							holder.gridImage4.setOnClickListener(new PhotoClickListener(images, bigImages, 2));

							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(3).getString("image"), holder.gridImage5);
							holder.gridImage5.setOnClickListener(new PhotoClickListener(images, bigImages, 3));
						} else {
							if (jSONArray.size() > 2) {
								ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(2).getString("image"), holder.gridImage3);
								holder.gridImage3.setOnClickListener(new PhotoClickListener(images, bigImages, 2));
							} else {
								holder.gridImage3.setImageBitmap(null);
								holder.gridImage3.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
							}

							if (jSONArray.size() > 3) {
								ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(3).getString("image"), holder.gridImage4);
								holder.gridImage4.setOnClickListener(new PhotoClickListener(images, bigImages, 3));
							} else {
								holder.gridImage4.setImageBitmap(null);
								holder.gridImage4.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
							}

							if (jSONArray.size() > 4) {
								ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(4).getString("image"), holder.gridImage5);
								holder.gridImage5.setOnClickListener(new PhotoClickListener(images, bigImages, 4));
							} else {
								holder.gridImage5.setImageBitmap(null);
								holder.gridImage5.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
							}
						}
						// Slots 6 to 9 follow the plain rule for every count: slot n shows image
						// n-1 when the array is longer than n-1, and is cleared otherwise.
						if (jSONArray.size() > 5) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(5).getString("image"), holder.gridImage6);
							holder.gridImage6.setOnClickListener(new PhotoClickListener(images, bigImages, 5));

						} else {
							holder.gridImage6.setImageBitmap(null);
							holder.gridImage6.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
						if (jSONArray.size() > 6) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(6).getString("image"), holder.gridImage7);
							holder.gridImage7.setOnClickListener(new PhotoClickListener(images, bigImages, 6));
						} else {
							holder.gridImage7.setImageBitmap(null);
							holder.gridImage7.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
						if (jSONArray.size() > 7) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(7).getString("image"), holder.gridImage8);
							holder.gridImage8.setOnClickListener(new PhotoClickListener(images, bigImages, 7));
						} else {
							holder.gridImage8.setImageBitmap(null);
							holder.gridImage8.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
						if (jSONArray.size() > 8) {
							ImageLoader2.loadThumbnail100NoCache(jSONArray.getJSONObject(8).getString("image"), holder.gridImage9);
							holder.gridImage9.setOnClickListener(new PhotoClickListener(images, bigImages, 8));
						} else {
							holder.gridImage9.setImageBitmap(null);
							holder.gridImage9.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
						}
					}
				}

			} else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "2")) {// 视频
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.singleImage.setVisibility(View.GONE);
				holder.multiImageLayout.setVisibility(View.GONE);
				holder.imageSetLayout.setVisibility(View.GONE);

				// A value starting with "http" is loaded as a remote thumbnail; anything else is
				// treated as a local file path through Glide, and a null value passes null to
				// Glide.
				if (!TextUtils.isEmpty(images) && images.startsWith("http")) {
					ImageLoader2.loadImageNoCache(images, holder.videoThumb);
				} else {
					Glide.with(activity).load(images == null ? null : Uri.fromFile(new File(images))).into(holder.videoThumb);
				}
				// The duration shows only when the key exists and its value is not empty.
				if (item.containsKey("videoSecond")) {
					String videoSecond = item.get("videoSecond");
					if (!TextUtils.isEmpty(videoSecond)) {
						holder.videoSecondText.setVisibility(View.VISIBLE);
						holder.videoSecondText.setText(videoSecond);
					}
				}
				// The set-cover button becomes visible only in owner mode with a videoListener;
				// its click records the dynamic and then calls the listener.
				if (ownerMode) {
					if (videoListener != null) {
						holder.setVideoButton.setVisibility(View.VISIBLE);
					}
					holder.setVideoButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedDynamicId = item.get("dynamicId");
							if (videoListener != null) {
								videoListener.setVideoImage();
							}
						}
					});
				}
				// The thumbnail opens the detail with isAutoPlay set, after caching the row; it is
				// not launched for result.
				holder.videoThumb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cacheViews(item, currentHolder);
						Map<String, Object> map = new HashMap<String, Object>();
						Map<String, String> tempItem = items.get(position);
						for (Entry<String, String> e : tempItem.entrySet()) {
							map.put(e.getKey(), e.getValue());
						}
						map.put("isAutoPlay", true);// 自动播放视频
						ActivityNavigator.launchWithParams(activity, HunYuCycleDynamicDetailActivity.class, map);
					}
				});
			} else if (TextUtils.equals(type, "3")) {// 图集
				// For image sets, images is loaded directly as one cover URL rather than parsed as
				// JSON, and the title text is shown.
				holder.contentText.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.singleImage.setVisibility(View.GONE);
				holder.multiImageLayout.setVisibility(View.GONE);
				holder.imageSetLayout.setVisibility(View.VISIBLE);
				ImageLoader2.loadImageNoCache(item.get("images"), holder.imageSetCover);
				if (TextUtils.isEmpty(searchKeyword)) {
					holder.titleText.setText(item.get("title"));
				} else {
					String kw = "<font color='#ff0000'>" + searchKeyword + "</font>";// 标题里有相同内容要高亮显示
					// String.replace swaps every occurrence of the keyword. Example: keyword "花"
					// and title "花艺" give "<font color='#ff0000'>花</font>艺" before HTML parsing.
					String title = item.get("title").replace(searchKeyword, kw);
					// API 24 and later take the two-argument fromHtml with legacy mode; older
					// versions use the single-argument form.
					if (Build.VERSION.SDK_INT >= 24) {
						holder.titleText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
					} else {
						holder.titleText.setText(Html.fromHtml(title));
					}
				}

				// An empty content shows "发布图集" instead, so image set rows always show a line of
				// text.
				try {
					String temp = item.get("content");
					if (TextUtils.isEmpty(temp)) {
						holder.contentText.setVisibility(View.VISIBLE);
						holder.contentText.setDesc("发布图集", BufferType.NORMAL);
						holder.contentText.flag = false;
						holder.contentText.requestLayout();
					} else {
						holder.contentText.setVisibility(View.VISIBLE);
						holder.contentText.setDesc(temp, BufferType.NORMAL);
						holder.contentText.flag = false;
						holder.contentText.requestLayout();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The whole image set block opens the detail with the holder, so count changes
				// come back to this row.
				holder.imageSetLayout.setOnClickListener(new DetailClickListener(activity, items.get(position), holder));
			} else {
				// Posts of any other type show text only, with all media blocks hidden.
				holder.videoLayout.setVisibility(View.GONE);
				holder.singleImage.setVisibility(View.GONE);
				holder.multiImageLayout.setVisibility(View.GONE);
				holder.imageSetLayout.setVisibility(View.GONE);
			}

			if (showFooter) {
				holder.footerView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Copies every entry of the item into an Object map, opens the detail screen and logs the
	 * detail event. With a holder it caches the row first, so later count changes reach it; the
	 * two-argument constructor leaves holder null and skips that step.
	 */
	public static class DetailClickListener implements OnClickListener {
		public DynamicViewHolder holder;
		public Activity activity;
		public Map<String, String> item;

		public DetailClickListener(Activity activity, Map<String, String> item) {
			this.item = item;
			this.activity = activity;
		}

		public DetailClickListener(Activity activity, Map<String, String> item, DynamicViewHolder holder) {
			this.item = item;
			this.holder = holder;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (holder != null) {
				cacheViews(item, holder);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			for (Entry<String, String> e : item.entrySet()) {
				map.put(e.getKey(), e.getValue());
			}
			ActivityNavigator.launchWithParams(activity, HunYuCycleDynamicDetailActivity.class, map);
			StatisticsUtil.onEvent("4hunyucycle_1_13_detail");
		}
	}

	/**
	 * Opens the photo viewer at an index into the comma lists; the index follows the image order,
	 * not the slot, so with four images slot 4 opens index 2.
	 */
	class PhotoClickListener implements OnClickListener {
		public String images;
		public String bigImages;
		private int postion = 0;

		public PhotoClickListener(String images, String bigImages, int postion) {
			this.images = images;
			this.bigImages = bigImages;
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("position", postion);
			map.put("dynamic", true);
			map.put("images", images);
			map.put("bigImages", bigImages);
			ActivityNavigator.launchWithParams(activity, HomePhotoActivity.class, map);
		}
	}

	/**
	 * Bottom popup listing four report reasons, sent as codes 0 to 3 with the position and
	 * dynamicId captured when the row was bound.
	 */
	class DynamicReportPopup extends BottomPushPopupWindow<Void> {
		private int position;
		private String dynamicId;

		public DynamicReportPopup(Context myContext, Activity activity, int position, String dynamicId) {
			super(myContext, null);
			this.position = position;
			this.dynamicId = dynamicId;
		}

		@Override
		protected View generateCustomView(Void param) {
			// Each reason dismisses the popup before sending, and cancel only dismisses it.
			View transitionView = View.inflate(context, R.layout.dynamic_report_layout, null);
			transitionView.findViewById(R.id.prohibitRumor).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					reportDynamic(position, dynamicId, 0);
				}
			});
			transitionView.findViewById(R.id.improperRemarks).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					reportDynamic(position, dynamicId, 1);
				}
			});
			transitionView.findViewById(R.id.misleadingBusiness).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					reportDynamic(position, dynamicId, 2);
				}
			});
			transitionView.findViewById(R.id.fakeOrFraud).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					reportDynamic(position, dynamicId, 3);
				}
			});
			transitionView.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return transitionView;
		}
	}

	/**
	 * 管理员处理: the moderation actions for one dynamic, each sent with its code to handleReport.
	 */
	class AdminActionClickListener implements OnClickListener {
		private final int position;
		private final Map<String, String> item;

		AdminActionClickListener(int position, Map<String, String> item) {
			this.position = position;
			this.item = item;
		}

		/**
		 * Builds a sheet listener bound to one cmd; the which index is ignored, because each sheet
		 * item carries its own code.
		 */
		private ActionSheetDialog.OnSheetItemClickListener action(final int cmd) {
			return new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					handleReport(position, item.get("dynamicId"), cmd);
				}
			};
		}

		@Override
		public void onClick(View v) {
			// The six sheet labels map in order to codes 5 through 10, each sent through
			// handleReport for this row's dynamic.
			ActionSheetDialog.SheetItemColor blue = ActionSheetDialog.SheetItemColor.Blue;
			new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("不在婚语圈显示", blue, action(5)).addSheetItem("直接删除", blue, action(6))
					.addSheetItem("广告色情", blue, action(7)).addSheetItem("质量太低", blue, action(8))
					.addSheetItem("刷屏", blue, action(9)).addSheetItem("忽略", blue, action(10)).show();
		}
	}
}
