/*
 * Displays one post fetched by the "dynamicId" intent extra, with its body, a comment tab, a like
 * tab, collect, share and admin actions. onCreate calls loadDynamicDetail; on a code-1 response
 * the JSON "data" object is stored in dataJsonObject, and initView then wires the title buttons,
 * counts, both list adapters and the pull-to-refresh handler before calling initData and
 * loadCommentData. initData renders the body by its "type" value: "2" is a video cover, "1" is one
 * picture or a grid of thumbnails, and "3" is a mixed text-and-picture list. Nearly every read
 * goes through getDataString, so dataJsonObject must be set before initView runs. The comment and
 * like lists share one PullToRefreshLayout, and the visibility of ivCommentLine decides which list
 * a refresh or load-more acts on. Each list has its own page counter and refresh flag, and the two
 * totals decide whether more pages exist.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvolio.R;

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
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RandomUtil;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.VideoIdParser;
import com.welvolio.util.log.Log;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ShareOnlyVideoPopupWindow;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.TopicSpanWrapper;
import com.welvolio.view.VipImageView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;
import com.welvolio.view.zanview.ZanView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to setOnClickListener for the tab and bottom-bar views, and its
 * onClick override picks the action from the view id. Navigation and UI helpers such as
 * startIntent, startIntentForResult, setTitleButton, showTitleProgress and showAlertDialog come
 * from BaseActivity.
 */
public class HunYuCycleDynamicDetailActivity extends BaseActivity {

    /**
     * A spacer under the comment list. loadCommentData sets its height to pad short lists, and it
     * is hidden when the page was not opened with isComment.
     */
    private LinearLayout lEmpty;
    /**
     * The list that shows commentDatas through commentAdapter. It is visible while the comment tab
     * is selected.
     */
    private LinearListView commentListView = null;
    private MapListAdapter commentAdapter; //评论Adapter

    /**
     * The list that shows zanDatas. It is visible after the tab at R.id.tv_zan_num is tapped.
     */
    private LinearListView zanListView = null;

    private MapListAdapter zanAdapter; //点赞Adapter

    /**
     * Shows the filled or empty like icon. It is updated from initView and after each like toggle
     * succeeds.
     */
    private ImageView ivZan;
    private ImageView ivCollect;

    private TextView tvComment;
    @ID("l_bottom_comment")
    private TextView tvCommentNum;
    @ID("tv_zan_num")
    private TextView tvZanNum;
    private TextView tvZan;
    private ZanView zanView;

    private TextView tvDelete;

    /**
     * Rows for the like list. A refresh with a non-empty page clears it, load-more appends to it,
     * and an unlike removes the current user's row locally.
     */
    private List<Map<String, String>> zanDatas = new ArrayList<>();
    /**
     * Rows for the comment list. A refresh clears it even when the page is empty, and load-more
     * appends to it.
     */
    private List<Map<String, String>> commentDatas = new ArrayList<>();

    PullToRefreshLayout pullToRefreshLayout; //下拉刷新上拉加载更多

    @ID("l_bottom_zan")
    private View lBottomZan;
    @ID("l_bottom_comment_new")
    private View lBottomComment;

    /**
     * The tab underlines. The visibility of ivCommentLine is the only state the refresh handler
     * reads to decide whether the comment list or the like list is reloaded.
     */
    private ImageView ivZanLine;
    private ImageView ivCommentLine;

    private View lError;

    /**
     * When true, the next loadZanData requests page 1 and replaces the rows. When false, it
     * requests zanPageNo + 1 and appends the rows.
     */
    private boolean isZanRefresh = true;
    /**
     * The last like page taken into zanDatas. It only grows after a load-more that returned rows.
     */
    private int zanPageNo = 1;
    private int zanPageSize = 10;

    /**
     * Works the same way as isZanRefresh, but for loadCommentData and commentPageNo.
     */
    private boolean isCommentRefresh = true;
    private int commentPageNo = 1;
    private int commentPageSize = 10;

    /**
     * "1" means the current user has liked the post. It is flipped only inside the success
     * callback of the like request, so a failed request leaves it unchanged.
     */
    private String zan = "0";
    /**
     * The server's "total" for comments. onLoadMore compares it with commentDatas.size() to decide
     * whether another page exists.
     */
    private int commentCount = 0;
    /**
     * The server's "total" for likes. It is also adjusted locally by one on each like or unlike
     * that succeeds.
     */
    private int zanCount = 0;

    /**
     * Read from the "isComment" intent extra. When true, the scroll view jumps past the detail
     * block to the comments after layout, and again after all images of a mixed post have loaded.
     */
    private boolean isComment = false;
    private String dynamicId;

    /**
     * After initView this holds the smaller of the two display dimensions, and the single-picture
     * sizing scales from it.
     */
    int screenWidth;
    int screenHeight;

    /**
     * imageCount is the number of type-"1" entries in a mixed post. imageTempCount counts image
     * loads that finished, whether they succeeded or failed. The scroll to the comments fires when
     * the two are equal.
     */
    private int imageCount = 0;
    private int imageTempCount = 0;

    private ScrollView scrollView;

    private View lDynamicDetail;
    private View lDynamicDetailView;

    /**
     * The video address taken from "url" in initData and used for auto-play.
     */
    String url = "";
    String vid = "";
    /**
     * When true, pull-to-refresh and load-more finish at once without sending a request.
     */
    private boolean isFullScreen = false;

    /**
     * Copied from the "isAutoPlay" intent extra in initView before initData runs, so initData sees
     * the intended value.
     */
    private boolean isAutoPlay = false;
    private boolean isCollect = false;

    /**
     * Parsed from the detail only when the background-music icon is shown. It is set to 1 when
     * MusicVipActivity returns RESULT_OK for request 115.
     */
    private int isVip = 0; //是否VIP 0不是，1是
    /**
     * Used to prefill the email field of DownLoadDialog.
     */
    private String email = "";
    /**
     * Created on the first VIP tap of the music icon and reused after that. DownLoadDialog
     * dismisses it through this field.
     */
    DownLoadDialog downLoadDialog = null;
    /**
     * Built from "weixinProgramShareInfo" after initView returns. It is handed to the share popup
     * when the share button is tapped.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;

    private TextView tvTeletextDelete; //原文删除按钮
    private TextView tvSetVideoImage; //设置封面按钮

    private View lCopyUrl; //复制链接
    private View lShareVideo; //分享视频
    private TextView tvCopyUrl; //复制链接文字
    private TextView tvShareVideo; //分享视频文字

    /**
     * The "data" object of the dynamicDetail.do response. It is null until the first successful
     * load, and initData does nothing while it is null.
     */
    private JSONObject dataJsonObject = null;
    /**
     * The poster's token. Comparing it with the stored token of the viewer decides owner-only
     * controls, comment-delete rights and whether the music icon is shown.
     */
    private String dynamicUserAccessToken = null; //发表动态用户的userAccessToken

    /**
     * The shareVideo fields are filled only when "shareVideoUrl" is non-null in the detail. They
     * feed the ShareOnlyVideoPopupWindow opened from lShareVideo.
     */
    private String copyUrl = "";
    private String shareVideoHint = "";
    private String shareVideoText = "";
    private String shareVideoUrl = "";
    private String shareVideoTitle = "";
    private String shareVideoImage = "";

    /**
     * Shown when the detail load fails. Tapping it calls loadDynamicDetail again, as set up in
     * onCreate.
     */
    private View tvError;

    //举报、推荐功能
    private void dynamicReport(String dynamicId, int type) {
        // Posts the post id and a numeric command to handleReportDynamic.do. The admin action
        // sheet calls this with one command per item, and the server's message is shown in a
        // dialog whose button only closes it.
        HttpParams params = new HttpParams();
        params.put("dynamicId",dynamicId);
        params.put("cmd", type);
        // The request is tagged with this activity, like every other request in this class.
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "handleReportDynamic.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

            @Override
            public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                // The server's message is shown in the dialog whatever the code is.
                new AlertDialog(HunYuCycleDynamicDetailActivity.this).builder().setTitle("").setMsg(message).setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });
    }

    /**
     * Returns "" when dataJsonObject is null, when the key is missing or JSON null, or when
     * getString throws. Callers can therefore test with TextUtils.isEmpty instead of checking for
     * null, and a JSON null never shows up as the text "null".
     */
    private String getDataString(String key) {
        try {
            if (dataJsonObject != null) {
                if (!dataJsonObject.isNull(key)) {
                    // org.json's getString turns non-string values into text, so a numeric 12
                    // comes back as "12". That is why counts and flags are compared as strings
                    // throughout.
                    return dataJsonObject.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Measures the view with UNSPECIFIED specs in both directions, so the returned height is what
     * the view asks for with no limit from a parent.
     */
    public static int getHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 初始化动态数据
     */
    private void initData() {
        // The whole render depends on dataJsonObject. With no detail loaded, nothing is drawn and
        // the course card is not requested.
        if (dataJsonObject != null) {
            // The team block is an included layout. Its children are found through teamView rather
            // than the activity.
            final View teamView = findViewById(R.id.include_team);
            //支队
            final TextView tvTeamName = teamView.findViewById(R.id.tv_team_name);
            tvTeamName.setText(getDataString("teamName"));

            final String teamId = getDataString("teamId");
            // The team name becomes clickable only when a teamId exists. A role of 1 opens
            // TeamHomePlannerVisitorActivity, and any other role opens TeamHomeActivity, both with
            // the teamId and the shown name.
            if (!TextUtils.isEmpty(teamId)) {
                tvTeamName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap();
                        params.put("teamId", teamId);
                        params.put("name", tvTeamName.getText().toString());
                        if (1 == Integer.parseInt(getDataString("role"))) {
                            startIntent(TeamHomePlannerVisitorActivity.class, params);
                        } else {
                            startIntent(TeamHomeActivity.class, params);
                        }
                    }
                });
            }
            //用户
            ((TextView) findViewById(R.id.tv_name)).setText(RoleNames.getRoleNameByCode(getDataString("role")) + " " + getDataString("name"));
            //正文
            if (TextUtils.isEmpty(getDataString("content"))) {
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_content)).setText(getDataString("content"));
                // The text is a Spannable only when the TextView has attached spans such as link
                // spans. In that case every URLSpan is replaced by a MyURLSpan covering the same
                // range, so taps are handled by this activity.
                TextView tvContent = (TextView) findViewById(R.id.tv_content);
                CharSequence text = tvContent.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) tvContent.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    // The copy keeps the characters, but clearSpans drops every span, so the
                    // original URLSpans cannot also react. Only the new MyURLSpan objects added in
                    // the loop remain.
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans
                    for (URLSpan url : urls) {
                        String phoneNum = url.getURL();
                        if (phoneNum.startsWith("")) {
                            phoneNum = phoneNum.substring(4, phoneNum.length());
                            if (phoneNum.length() >= 7) {
                                AppUtils.isValidPhoneNumber(phoneNum);
                            }
                        }
                        // The span gets the full original URL, and MyURLSpan decides what a tap
                        // does.
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        // Start and end are read from the original Spannable, whose characters and
                        // offsets match the copy.
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    tvContent.setText(style);
                }
            }
            //时间
            ((TextView) findViewById(R.id.tv_time)).setText(getDataString("submitTime"));
            //头像
            VipImageView imageView = findViewById(R.id.iv_avatar);
            // Loads the poster's avatar at size 38, passed as is to VipImageView.
            imageView.setImage(getDataString("avatar"), 38);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's home page from the token saved in loadDynamicDetail and
                    // the role in the detail.
                    ActivityNavigator.startUserHome(
                            HunYuCycleDynamicDetailActivity.this,
                            dynamicUserAccessToken,
                            getDataString("role")
                    );
                }
            });

            //数据处理 start
            final String type = getDataString("type");
            // Type "2" is a video. The cover image replaces the single-picture view, the grid and
            // the bottom media bar.
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "2")) {
                //视频 start
                url = getDataString("url");
                // Only the video container stays visible for this type.
                findViewById(R.id.rl_images_video).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_image).setVisibility(View.GONE);
                findViewById(R.id.photo_group).setVisibility(View.GONE);
                findViewById(R.id.l_media_bottom).setVisibility(View.GONE);

                //封面图片
                ImageLoader2.loadImageNoCache(getDataString("images"), (ImageView)findViewById(R.id.iv_video));

                // A tap reads "url" from the detail again and plays it only if the login check
                // passes.
                findViewById(R.id.iv_video).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent("");
                        String url = getDataString("url");
                        if (LoginChecker.checkLogin(HunYuCycleDynamicDetailActivity.this)) {
                            VideoIdParser.playVideo(HunYuCycleDynamicDetailActivity.this, url, dynamicId, dynamicUserAccessToken);
                        }
                    }
                });
                //播放时自动播放视频
                if (isAutoPlay) {
                    // Auto-play starts as soon as the post renders, skips the login check, and is
                    // suppressed in limited mode.
                    if (!LoginChecker.isLimitedMode(HunYuCycleDynamicDetailActivity.this)) {
                        VideoIdParser.playVideo(HunYuCycleDynamicDetailActivity.this, url, dynamicId, dynamicUserAccessToken);
                    }
                }
                //视频 end

                //视频时常 start
                TextView tvVideoSecond = (TextView) findViewById(R.id.tv_video_second);
                // The duration label is shown only when "videoSecond" is non-empty. Otherwise its
                // visibility is left as the layout sets it.
                String videoSecond = getDataString("videoSecond");
                if (!TextUtils.isEmpty(videoSecond)) {
                    tvVideoSecond.setVisibility(View.VISIBLE);
                    tvVideoSecond.setText(videoSecond);
                }
                //视频时常 end

                //背景音乐 start
                String videoBgMusic = getDataString("videoBgMusic");
                String myUserAccessToken = AppPreferenceStore.getAccessToken();
                // The music icon appears only when "videoBgMusic" is "1" and the viewer is not the
                // poster.
                if (!TextUtils.isEmpty(videoBgMusic) && TextUtils.equals("1", videoBgMusic) && !TextUtils.equals(myUserAccessToken, dynamicUserAccessToken)) { //有背景音乐设置
                    // The VIP flag and email are read only in this branch, so the click handler
                    // below sees values from this detail.
                    isVip = Integer.parseInt(getDataString("isVip")); //是否VIP 0不是1是
                    email  = getDataString("email");
                    final ImageView ivVideoBgMusic = (ImageView) findViewById(R.id.iv_video_bg_music);
                    ivVideoBgMusic.setVisibility(View.VISIBLE);
                    ivVideoBgMusic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Non-VIP users are sent to MusicVipActivity with request code 115. A
                            // RESULT_OK from it sets isVip to 1, so the next tap opens the
                            // download dialog.
                            if (isVip == 0) { //不是VIP
                                Map<String, Object> params = new HashMap();
                                params.put("alertTitle", "开通VIP即可下载背景音乐！");
                                params.put("enterType", 4);
                                startIntentForResult(MusicVipActivity.class, params, 115);
                            } else { //是VIP
                                // The dialog is created once and reused. show is skipped while it
                                // is already on screen.
                                if (downLoadDialog == null) {
                                    downLoadDialog = new DownLoadDialog(HunYuCycleDynamicDetailActivity.this);
                                }
                                if(!downLoadDialog.isShowing()) {
                                    downLoadDialog.show();
                                }
                            }
                        }
                    });
                }
                //背景音乐 end
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "1")) {
                //图片 start
                String images = getDataString("images");
                // With no "images" value, every media area is hidden, and the parsing below is
                // skipped.
                if (TextUtils.isEmpty(images)) {
                    findViewById(R.id.rl_images_video).setVisibility(View.GONE);
                    findViewById(R.id.iv_image).setVisibility(View.GONE);
                    findViewById(R.id.photo_group).setVisibility(View.GONE);
                    findViewById(R.id.l_media_bottom).setVisibility(View.GONE);
                }

                JSONArray imagesArray = null;
                if (!TextUtils.isEmpty(images)) {
                    try {
                        imagesArray = new JSONArray(images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String imageUrl = "";
                    String bigImageUrl = "";
                    // Builds two comma-joined lists with no trailing comma. For entries a, b, c,
                    // imageUrl becomes "a,b,c". An entry missing a key adds an empty piece because
                    // getJsonArrayString returns "".
                    for (int i = 0; i < imagesArray.length(); i++) {
                        imageUrl += getJsonArrayString(imagesArray, i, "image");
                        bigImageUrl += getJsonArrayString(imagesArray, i, "bigImage");
                        if (i != imagesArray.length() - 1) {
                            imageUrl += ",";
                            bigImageUrl += ",";
                        }
                    }

                    // A single picture is shown in iv_image and sized by its aspect. Two or more
                    // go to the thumbnail grid.
                    if (imagesArray.length() == 1) { //适应性处理
                        findViewById(R.id.rl_images_video).setVisibility(View.GONE);
                        findViewById(R.id.iv_image).setVisibility(View.VISIBLE);
                        findViewById(R.id.photo_group).setVisibility(View.GONE);
                        //适应性处理
                        int width = Integer.parseInt(getJsonArrayString(imagesArray, 0, "width"));
                        int height = Integer.parseInt(getJsonArrayString(imagesArray, 0, "height"));
                        // Portrait picture: the width is 0.6 of screenWidth and the height keeps
                        // the ratio. With screenWidth 1080 and a 600×1200 picture, 1080*1200/600 =
                        // 2160 in integer math, times 0.6 gives a height of 1296, and the width is
                        // 648.
                        if (width < height) { //长图
                            height = (int) (screenWidth * height / width * 0.6);
                            width = (int) (screenWidth * 0.6);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    width, height
                            );
                            findViewById(R.id.iv_image).setLayoutParams(layoutParams);
                        } else if (width == height) { //正方形
                            width = (int) (screenWidth * 0.7);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    width, width
                            );
                            findViewById(R.id.iv_image).setLayoutParams(layoutParams);
                        } else { //胖图
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            findViewById(R.id.iv_image).setLayoutParams(layoutParams);
                        }
                        ImageLoader2.loadNoCache(
                                getJsonArrayString(imagesArray, 0, "image"),
                                (ImageView) findViewById(R.id.iv_image)
                        );

                        // Final copies let the anonymous listener capture the joined lists.
                        final String imageUrlTemp = imageUrl;
                        final String bigImageUrlTemp = bigImageUrl;
                        // A tap opens HomePhotoActivity at index 0 with both comma lists and the
                        // "dynamic" flag.
                        findViewById(R.id.iv_image).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("position", 0);
                                params.put("dynamic", true);
                                params.put("images", imageUrlTemp);
                                params.put("bigImages", bigImageUrlTemp);
                                startIntent(HomePhotoActivity.class, params);
                            }
                        });
                    } else { //多图显示
                        //不用适应性处理
                        findViewById(R.id.rl_images_video).setVisibility(View.GONE);
                        findViewById(R.id.iv_image).setVisibility(View.GONE);
                        findViewById(R.id.photo_group).setVisibility(View.VISIBLE);

                        //按图片数量显示或隐藏第二、三行
                        if (imagesArray.length() <= 3) {
                            findViewById(R.id.photo_group12).setVisibility(View.GONE);
                            findViewById(R.id.photo_group12_2).setVisibility(View.GONE);
                        } else if (imagesArray.length() > 6) {
                            findViewById(R.id.photo_group12).setVisibility(View.VISIBLE);
                            findViewById(R.id.photo_group12_2).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.photo_group12).setVisibility(View.VISIBLE);
                            findViewById(R.id.photo_group12_2).setVisibility(View.GONE);
                        }

                        // position is reassigned before each slot. Every ImageClickListener keeps
                        // its own copy through its constructor, so later changes do not affect
                        // listeners already made.
                        int position = 0;
                        // Each slot either gets a thumbnail and a listener, or has its listener
                        // cleared so it does nothing when tapped.
                        if (imagesArray.length() > 0) {
                            position = 0;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 0, "image"), (ImageView) findViewById(R.id.iv_image_0));
                            ((ImageView) findViewById(R.id.iv_image_0)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_0)).setOnClickListener(null);
                        }

                        if (imagesArray.length() > 1) {
                            position = 1;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 1, "image"), (ImageView) findViewById(R.id.iv_image_1));
                            ((ImageView) findViewById(R.id.iv_image_1)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_1)).setOnClickListener(null);
                        }
                        // Exactly four pictures form a two-by-two layout. iv_image_2 gets a
                        // placeholder and no listener, and pictures 2 and 3 move to iv_image_01
                        // and iv_image_02.
                        if (imagesArray.length() == 4) {
                            ImageLoader2.loadPlaceholder((ImageView) findViewById(R.id.iv_image_2));
                            ((ImageView) findViewById(R.id.iv_image_2)).setOnClickListener(null);

                            position = 2;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 2, "image"), (ImageView) findViewById(R.id.iv_image_01));
                            ((ImageView) findViewById(R.id.iv_image_01)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));

                            position = 3;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 3, "image"), (ImageView) findViewById(R.id.iv_image_02));
                            ((ImageView) findViewById(R.id.iv_image_02)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            // For other counts, pictures 2, 3 and 4 fill iv_image_2, iv_image_01
                            // and iv_image_02 in order.
                            if (imagesArray.length() > 2) {
                                position = 2;
                                ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 2, "image"), (ImageView) findViewById(R.id.iv_image_2));
                                ((ImageView) findViewById(R.id.iv_image_2)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                            } else {
                                ((ImageView) findViewById(R.id.iv_image_2)).setOnClickListener(null);
                            }


                            if (imagesArray.length() > 3) {
                                position = 3;
                                ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 3, "image"), (ImageView) findViewById(R.id.iv_image_01));
                                ((ImageView) findViewById(R.id.iv_image_01)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                            } else {
                                ((ImageView) findViewById(R.id.iv_image_01)).setOnClickListener(null);
                            }
                            if (imagesArray.length() > 4) {
                                position = 4;
                                ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 4, "image"), (ImageView) findViewById(R.id.iv_image_02));
                                ((ImageView) findViewById(R.id.iv_image_02)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                            } else {
                                ((ImageView) findViewById(R.id.iv_image_02)).setOnClickListener(null);
                            }
                        }

                        // Indexes 5 to 8 go to iv_image_11, iv_image_12, iv_image_21 and
                        // iv_image_22. A tenth picture or more gets no thumbnail but is still in
                        // the comma lists, so with ten pictures nine are shown and the viewer can
                        // page through all ten.
                        if (imagesArray.length() > 5) {
                            position = 5;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 5, "image"), (ImageView) findViewById(R.id.iv_image_11));
                            ((ImageView) findViewById(R.id.iv_image_11)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_11)).setOnClickListener(null);
                        }

                        if (imagesArray.length() > 6) {
                            position = 6;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 6, "image"), (ImageView) findViewById(R.id.iv_image_12));
                            ((ImageView) findViewById(R.id.iv_image_12)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_12)).setOnClickListener(null);
                        }

                        if (imagesArray.length() > 7) {
                            position = 7;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 7, "image"), (ImageView) findViewById(R.id.iv_image_21));
                            ((ImageView) findViewById(R.id.iv_image_21)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_21)).setOnClickListener(null);
                        }

                        if (imagesArray.length() > 8) {
                            position = 8;
                            ImageLoader2.loadThumbnail100NoCache(getJsonArrayString(imagesArray, 8, "image"), (ImageView) findViewById(R.id.iv_image_22));
                            ((ImageView) findViewById(R.id.iv_image_22)).setOnClickListener(new ImageClickListener(imageUrl, bigImageUrl, position));
                        } else {
                            ((ImageView) findViewById(R.id.iv_image_22)).setOnClickListener(null);
                        }
                    }
                }
                //图片 end
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "3")) { //图文混合
                //隐藏
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.GONE);
                // Type "3" is a mixed post. The plain content, the media views and the team
                // include are hidden, and multi_group shows a title, cover, author and a list of
                // text and picture blocks.
                findViewById(R.id.rl_images_video).setVisibility(View.GONE);
                findViewById(R.id.iv_image).setVisibility(View.GONE);
                findViewById(R.id.photo_group).setVisibility(View.GONE);
                findViewById(R.id.multi_group).setVisibility(View.VISIBLE);
                teamView.setVisibility(View.GONE);

                TextView tvTitle = (TextView) findViewById(R.id.tv_teletext_title); //图文标题
                TextView tvTime = (TextView) findViewById(R.id.tv_teletext_time); //日期、支队
                ImageView ivCover = (ImageView) findViewById(R.id.iv_teletext_image); //封面
                com.welvolio.view.VipImageView ivAvatar = (com.welvolio.view.VipImageView) findViewById(R.id.iv_teletext_avatar); //头像
                TextView tvName = (TextView) findViewById(R.id.tv_teletext_name); //用户名
                final LinearListView detailListView = (LinearListView)findViewById(R.id.listview); //图文详情列表
                // The adapter is given this list while it is still empty. It is filled from
                // "teletexts" further down and then shown through notifyChange.
                List<Map<String, String>> multiDatas = new ArrayList<>(); //图文详情数据

                tvTitle.setText(getDataString("title"));
                String myRole = getDataString("role");
                String name = getDataString("name");
                String submitTime = getDataString("submitTime");
                tvName.setText(RoleNames.getRoleNameByCode(myRole) + " " + name);
                String teamName = getDataString("teamName");
                // A team name sent as the text "null" is treated as empty, so it is not printed
                // after the time.
                if (TextUtils.isEmpty(teamName) || TextUtils.equals(teamName, "null")) {
                    teamName = "";
                }
                // The header line joins the submit time and team name with a space.
                tvTime.setText(submitTime + " " + teamName);

                //原文部分 start
                ((TextView)findViewById(R.id.tv_multi_time)).setText(submitTime);
                final TextView tvMultiTeamName = (TextView) findViewById(R.id.tv_multi_team_name);
                tvMultiTeamName.setText(teamName);

                // Same navigation rule as the team link above: role 1 opens the planner visitor
                // page, and other roles open TeamHomeActivity.
                if (!TextUtils.isEmpty(teamId)) {
                    tvMultiTeamName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> params = new HashMap();
                            params.put("teamId", teamId);
                            params.put("name", tvMultiTeamName.getText().toString());
                            showAlertDialog(getDataString("role"));
                            if (1 == Integer.parseInt(getDataString("role"))) {
                                startIntent(TeamHomePlannerVisitorActivity.class, params);
                            } else {
                                startIntent(TeamHomeActivity.class, params);
                            }
                        }
                    });
                }
                //原文部分 end

                ImageLoader2.loadWideImageWithPlaceholder(getDataString("images"), ivCover); //封面
                // The author's avatar for the mixed header, at size 38.
                ivAvatar.setImage(getDataString("avatar"), 38);
                // A transparent drawable gives the blocks space between them without a visible
                // line.
                detailListView.setDivider(R.drawable.transparent); //分隔线
                // Each block is bound by its "type". "1" shows its "image" in the image view and
                // hides the text, and any other type shows its "content" as text.
                detailListView.setAdapter(
                        new MapListAdapter(
                                getApplicationContext(),
                                multiDatas,
                                new MapListAdapter.ItemBinder() {
                                    @Override
                                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                                        if (TextUtils.equals(data.get("type"), "1")) {
                                            holder.imageViews.get(0).setVisibility(View.VISIBLE);
                                            holder.textViews.get(0).setVisibility(View.GONE);
                                            // The loading listener counts finished images so the
                                            // page knows when all picture heights are known.
                                            ImageLoader.getInstance().displayImage(data.get("image"), holder.imageViews.get(0), ImageOptions.displayOptions, new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String s, View view) {
                                                }

                                                @Override
                                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                                    // Failures are counted too, so a broken picture does
                                                    // not stop the scroll to the comments.
                                                    imageTempCount++;
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    // When the last image finishes and the page was
                                                    // opened for comments, a layout listener scrolls
                                                    // once. This repeats the scroll from initView
                                                    // because the loaded images have made the detail
                                                    // block taller.
                                                    imageTempCount++;
                                                    //所有图片加载完成后滚动到评论区
                                                    if (isComment && imageCount == imageTempCount) {
                                                        lDynamicDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                                        {
                                                            // The flag makes the listener act only on its first
                                                            // layout pass, though it stays registered.
                                                            boolean isFirst = true;
                                                            @Override
                                                            public void onGlobalLayout()
                                                            {
                                                                if (isFirst)
                                                                {
                                                                    isFirst = false;
                                                                    // Posting the scroll lets it run after the current
                                                                    // layout, when lDynamicDetail has its final measured
                                                                    // height.
                                                                    scrollView.post(new Runnable()
                                                                    {
                                                                        @Override
                                                                        public void run()
                                                                        {
                                                                            // Scrolling to the detail block's height puts the
                                                                            // top of the comment area at the top of the scroll
                                                                            // view.
                                                                            int scrollHeight = lDynamicDetail.getMeasuredHeight();
                                                                            scrollView.scrollTo(0, scrollHeight);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onLoadingCancelled(String s, View view) {
                                                }
                                            });
                                        } else {
                                            // Text blocks hide the image view, because holders are
                                            // reused between item types.
                                            holder.imageViews.get(0).setVisibility(View.GONE);
                                            holder.textViews.get(0).setVisibility(View.VISIBLE);
                                            holder.textViews.get(0).setText(data.get("content"));
                                        }
                                    }
                                },
                                R.layout.adapter_multi_list
                        )
                );
                // Only picture blocks react to a tap. Text blocks ignore it.
                detailListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, int position, Object data) {
                        if (TextUtils.equals(multiDatas.get(position).get("type"), "1")) {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                String teletexts = getDataString("teletexts");
                                JSONArray teletextsArray = new JSONArray(teletexts);
                                String images = "";
                                String bigImages = "";
                                int num = 0;
                                // The viewer receives only the picture blocks, so the tapped list
                                // index is mapped to its place among them. For teletexts [text,
                                // image, text, image], tapping index 3 gives viewer position 1.
                                for (int i = 0; i < teletextsArray.length(); i ++) {
                                    if (TextUtils.equals(teletextsArray.getJSONObject(i).getString("type"), "1")) {
                                        images += teletextsArray.getJSONObject(i).getString("image") + ",";
                                        bigImages += teletextsArray.getJSONObject(i).getString("bigImage") + ",";
                                        if (i == position) {
                                            params.put("position", num);
                                        }
                                        num ++;
                                    }
                                }
                                // Drops the trailing comma added in the loop. There is at least
                                // one picture, because the tapped block is type "1".
                                images = images.substring(0, images.length() - 1);
                                bigImages = bigImages.substring(0, bigImages.length() - 1);
                                params.put("dynamic", true);
                                params.put("images", images);
                                params.put("bigImages", bigImages);
                                startIntent(HomePhotoActivity.class, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                //往图文详情列表上添加数据
                try {
                    // Blocks are added in "teletexts" order, which keeps list indexes equal to the
                    // array indexes the click handler walks.
                    String teletexts = getDataString("teletexts");
                    JSONArray teletextsArray = new JSONArray(teletexts);
                    for (int i = 0; i < teletextsArray.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(teletextsArray.getJSONObject(i));
                        multiDatas.add(map);
                        if (TextUtils.equals(map.get("type"), "1")) {
                            // Counts picture blocks so the image listener knows how many loads to
                            // wait for.
                            imageCount ++;
                        }
                    }
                    // The LinearListView is told to rebuild after the backing list has changed.
                    detailListView.notifyChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //数据处理 end

            //加载推荐课程
            loadSchoolCourseInfo();
        }
    }

    /**
     * Runs after loadDynamicDetail has stored the detail. It wires the title buttons, the
     * owner-only controls, counts, both lists and refresh, then calls initData and
     * loadCommentData, which both depend on that state.
     */
    private void initView() {
        // The like animation view. It is shown over ivZan when a like is sent.
        zanView = new ZanView(this);
        zanView.setImage(R.drawable.dynamic_zan);

        //收藏
        ivCollect = (ImageView) findViewById(androidx.media.R.id.title).findViewById(R.id.rightImgButton2).findViewById(R.id.rightImg2);
        // The collect button is added only outside limited mode.
        if (!LoginChecker.isLimitedMode(this)) {
            setTitle2Button(R.drawable.dynamic_no_collect, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.checkLogin(HunYuCycleDynamicDetailActivity.this)) {
                        StatisticsUtil.onEvent("");
                        // The flag and icon flip before the request is sent. The success callback
                        // only shows a toast.
                        if (isCollect) {
                            isCollect = false;
                            ivCollect.setImageResource(R.drawable.dynamic_no_collect);
                            HttpParams params = new HttpParams();
                            params.put("dynamicId", dynamicId);
                            // dynamicUncollect.do removes the collect. The other branch posts
                            // dynamicCollect.do.
                            PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicUncollect.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                            postRequest.execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String message, JSONObject data, String result) {
                                    ToastUtil.show("取消收藏成功");
                                }
                            });
                        } else {
                            isCollect = true;
                            ivCollect.setImageResource(R.drawable.dynamic_collect);
                            HttpParams params = new HttpParams();
                            params.put("dynamicId", dynamicId);
                            PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicCollect.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                            postRequest.execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int code, String message, JSONObject data, String result) {
                                    ToastUtil.show("");
                                }
                            });
                        }
                    }
                }
            });
        }

        setTitleButton(
                R.drawable.share,
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        StatisticsUtil.onEvent("");
                        // The share title, logo and link come from the detail. Missing keys come
                        // back as "".
                        final String title = getDataString("shareTitle");
                        final String logo = getDataString("shareLogo");
                        final String shareUrl = getDataString("shareUrl");
                        // The share callback's start and success hooks do nothing here.
                        ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {

                            @Override
                            public void start() {

                            }

                            @Override
                            public void success() {

                            }

                        };
                        SharePopupWindow sharePopupWindow = new SharePopupWindow(
                                HunYuCycleDynamicDetailActivity.this,
                                HunYuCycleDynamicDetailActivity.this,
                                title,
                                null,
                                logo,
                                shareUrl,
                                shareCallback
                        );
                        // weixinProgramShareInfo is set after initView returns but before any tap
                        // can happen, so the value read here comes from the loaded response and
                        // may still be null.
                        sharePopupWindow.setWeixinProgramShareInfo(weixinProgramShareInfo);
                        sharePopupWindow.show(HunYuCycleDynamicDetailActivity.this);
                    }
                }
        );

        // The owner-only controls are in a try block. If "userAccessToken" is missing, getString
        // throws and all of them are skipped, keeping their layout state.
        try {
            String myUserAccessToken = AppPreferenceStore.getAccessToken();
            String userAccessToken = dataJsonObject.getString("userAccessToken");

            // The controls are shown when the stored token of the viewer equals the poster's
            // token.
            if (TextUtils.equals(myUserAccessToken, userAccessToken)) {
                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除动态
                        new AlertDialog(HunYuCycleDynamicDetailActivity.this).builder().setTitle("").setMsg("").setPositiveButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After confirmation the post is deleted. A success finishes with
                                // RESULT_OK so the opening screen can react.
                                HttpParams params = new HttpParams();
                                params.put("dynamicId", dynamicId);
                                PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicDelete.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                                postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

                                    @Override
                                    public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                                        ToastUtil.show("");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        }).setNegativeButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                });

                // A second delete control for the mixed-post layout. It sends the same
                // dynamicDelete.do request.
                tvTeletextDelete.setVisibility(View.VISIBLE);
                tvTeletextDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除动态
                        new AlertDialog(HunYuCycleDynamicDetailActivity.this).builder().setTitle("").setMsg("").setPositiveButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("dynamicId", dynamicId);
                                PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicDelete.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                                postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

                                    @Override
                                    public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                                        ToastUtil.show("");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        }).setNegativeButton("", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                });

                //设置视频封面
                tvSetVideoImage.setVisibility(View.VISIBLE);
                // Lets the owner pick a picture cropped to 16:9 and sends the first result's crop
                // path to updateVideoImage.
                tvSetVideoImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtil.prepare();
                        PictureSelectorHelper.openGalleryWithCrop(
                                HunYuCycleDynamicDetailActivity.this,
                                16,
                                9,
                                new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> list) {
                                        // An empty result list does nothing.
                                        if (list.size() > 0) {
                                            String path = list.get(0).getCutPath();
                                            //更新视频封面图片
                                            updateVideoImage(dynamicId, path);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );
                    }
                });
            } else {
                // Non-owners have the delete and cover controls hidden.
                tvDelete.setVisibility(View.GONE);
                tvSetVideoImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //播放时自动播放视频
        isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);

        // The flag is read here, after the owner checks and before initData or the scroll listener
        // below use it.
        isComment = getIntent().getBooleanExtra("isComment", false);
        // screenWidth starts as the display height and screenHeight as the width. The min step
        // then leaves screenWidth at the smaller side, for example 1080 for a 1080×2340 display in
        // either orientation.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        // These taps go to this activity's onClick, which switches tabs, toggles the like or opens
        // the comment editor.
        lBottomComment.setOnClickListener(this);
        lBottomZan.setOnClickListener(this);

        tvCommentNum.setOnClickListener(this);
        tvZanNum.setOnClickListener(this);

        // Admins get an action sheet on a long press of the detail block. Each item calls
        // dynamicReport with its own command number.
        if (MyApplication.isAdmin()) {
            lDynamicDetail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ActionSheetDialog(HunYuCycleDynamicDetailActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(
                                    "推荐到婚语圈+作者",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 1);
                                        }
                                    })
                            .addSheetItem("推荐到婚语圈",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 2);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 11);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 3);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 4);
                                        }
                                    })
                            .addSheetItem("不在婚语圈显示",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 5); //不在婚语圈显示
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 6);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 7);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 8);
                                        }
                                    })
                            .addSheetItem("",
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            dynamicReport(dynamicId, 9);
                                        }
                                    })
                            .show();
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });
        }


        // A missing count is read as 0 before parsing. The server's "total" replaces the value
        // once a list loads.
        String commentCountTemp = getDataString("commentCount");
        commentCount = Integer.parseInt(TextUtils.isEmpty(commentCountTemp) ? "0" : commentCountTemp);
        tvCommentNum.setText(commentCount + "");
        String zanCountTemp = getDataString("zanCount");
        zanCount = Integer.parseInt(TextUtils.isEmpty(zanCountTemp) ? "0" : zanCountTemp);
        tvZanNum.setText(zanCount + "");

        //评论列表
        commentListView.setDivider(R.drawable.line_f5);
        // Binds each comment row: avatar, name line, date, body, reply button and delete button,
        // in the order the views are stored in the holder.
        commentAdapter = new MapListAdapter(
                getApplicationContext(),
                commentDatas,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                        //头像
                        VipImageView imageView = (VipImageView) holder.views.get(0);
                        imageView.setImage(item.get("commentAvatar"), 32);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.startUserHome(
                                        HunYuCycleDynamicDetailActivity.this,
                                        item.get("commentAccessToken"),
                                        item.get("commentRole")
                                );
                            }
                        });
                        holder.textViews.get(0).setText(
                                RoleNames.getRoleNameByCode(item.get("commentRole")) + " " + item.get("commentName")
                        );
                        holder.textViews.get(1).setText(
                                item.get("commentDate")
                        );
                        // "0" is a plain comment rendered from HTML. "1" and "2" are replies whose
                        // text starts with a link to the user replied to, made clickable by
                        // TopicSpanWrapper.
                        final String type = item.get("type");
                        final TextView tv = holder.textViews.get(2);
                        if (TextUtils.equals(type, "0")) {
                            tv.setText(
                                    Html.fromHtml(item.get("content"))
                            );
                        } else if (TextUtils.equals(type, "1")) {
                            tv.setText(
                                    "回复<a href=''>@"
                                            + RoleNames.getRoleNameByCode(item.get("role")) + " "
                                            + item.get("name")
                                            + "" + item.get("content")
                            );
                            // The wrapper gets "role,token" text for the user replied to, for
                            // example "3,abc".
                            new TopicSpanWrapper(
                                    HunYuCycleDynamicDetailActivity.this,
                                    item.get("role") + "," + item.get("accessToken"),
                                    tv) {

                                @Override
                                public void onClick(View widget) {
                                    // The click splits that comma text and needs at least two
                                    // parts. The second part is used as the token and the first as
                                    // the role, and anything shorter does nothing.
                                    if (!TextUtils.isEmpty(url)) {
                                        String[] array = url.split(",");
                                        if (array.length > 1) {
                                            ActivityNavigator.startUserHome(
                                                    HunYuCycleDynamicDetailActivity.this,
                                                    array[1],
                                                    array[0]
                                            );
                                        }
                                    }
                                }
                            };
                        } else if (TextUtils.equals(type, "2")) {
                            tv.setText(
                                    "回复<a href=''>@"
                                            + RoleNames.getRoleNameByCode(item.get("role")) + " "
                                            + item.get("name")
                                            + "" + item.get("content")
                            );
                            new TopicSpanWrapper(
                                    HunYuCycleDynamicDetailActivity.this,
                                    item.get("role") + "," + item.get("accessToken"),
                                    tv) {

                                @Override
                                public void onClick(View widget) {
                                    if (!TextUtils.isEmpty(url)) {
                                        String[] array = url.split(",");
                                        if (array.length > 1) {
                                            ActivityNavigator.startUserHome(
                                                    HunYuCycleDynamicDetailActivity.this,
                                                    array[1],
                                                    array[0]
                                            );
                                        }
                                    }
                                }
                            };
                        }
                        //回复
                        holder.textViews.get(3).setOnClickListener(new OnClickListener() {
                            // Reply opens HunyuCycleCommentActivity as type 1 with this comment's
                            // id. Request code 113 is handled in onActivityResult like a new
                            // comment.
                            @Override
                            public void onClick(View v) {
                                if (LoginChecker.checkLogin(HunYuCycleDynamicDetailActivity.this)) {
                                    Map<String, Object> params = new HashMap();
                                    params.put("type", 1);
                                    params.put("dynamicCommentId", item.get("dynamicCommentId"));
                                    startIntentForResult(HunyuCycleCommentActivity.class, params, 113);
                                    StatisticsUtil.onEvent("");
                                }
                            }
                        });
                        //删除
                        if (MyApplication.isAdmin() || TextUtils.equals(item.get("commentAccessToken"), AppPreferenceStore.getAccessToken()) || TextUtils.equals(AppPreferenceStore.getAccessToken(), dynamicUserAccessToken)) {
                            holder.textViews.get(4).setVisibility(View.VISIBLE);
                            holder.textViews.get(4).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog(HunYuCycleDynamicDetailActivity.this).builder().setTitle("").setMsg("确定要删除这条评论？").setPositiveButton("", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpParams params = new HttpParams();
                                            params.put("dynamicCommentId", item.get("dynamicCommentId"));
                                            PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "deleteDynamicComment.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                                            postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

                                                @Override
                                                public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                                                    // After a delete the list reloads from page 1 and
                                                    // the shared list adapter's count for this post
                                                    // drops by one.
                                                    isCommentRefresh = true;
                                                    loadCommentData();
                                                    ToastUtil.show(message);
                                                    DynamicListAdapter.decrementCommentCount(dynamicId);
                                                }
                                            });
                                        }
                                    }).setNegativeButton("", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                }
                            });
                        } else {
                            holder.textViews.get(4).setVisibility(View.INVISIBLE);
                        }
                    }
                },
                R.layout.adapter_comment_list
        );
        commentListView.setAdapter(commentAdapter);

        //点赞列表
        zanListView.setDivider(R.drawable.line_f5);
        // The like rows show avatar and name. A tap on a row opens that user's home from
        // "zanUserAccessToken" and "role".
        zanAdapter = new MapListAdapter(
                getApplicationContext(),
                zanDatas,
                new MapListAdapter.ItemBinder() {

                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                        //头像
                        ((VipImageView) holder.views.get(0)).setImage(data.get("avatar"), 32);
                        //名称
                        holder.textViews.get(0).setText(
                                RoleNames.getRoleNameByCode(data.get("role")) + " " + data.get("name")
                        );
                    }
                },
                R.layout.adapter_fabulous_list
        );
        zanListView.setAdapter(zanAdapter);
        zanListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object data) {
                ActivityNavigator.startUserHome(
                        HunYuCycleDynamicDetailActivity.this,
                        zanDatas.get(position).get("zanUserAccessToken"),
                        zanDatas.get(position).get("role")
                );
                StatisticsUtil.onEvent("");
            }
        });

        zan = getDataString("");
        // Liked state is shown in cyan with the filled icon. Otherwise the text colour and the
        // empty icon are used.
        if (TextUtils.equals("1", zan)) {
            tvZan.setTextColor(getResources().getColor(R.color.cyan));
            ivZan.setImageResource(R.drawable.dynamic_zan);
        } else {
            tvZan.setTextColor(getResources().getColor(R.color.text_hunyu));
            ivZan.setImageResource(R.drawable.dynamic_no_zan);
        }

        //下拉刷新上拉加载更多
        pullToRefreshLayout = findViewById(R.id.refresh_view);
        // The single refresh layout serves both tabs, with the target picked from the underline
        // state each time.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // While isFullScreen is true, the gesture is ended at once with no request.
                if(isFullScreen){
                    pullToRefreshLayout.refreshFinish(0);
                    return;
                }
                // A pull-down reloads page 1 of whichever tab's underline is visible.
                if(ivCommentLine.getVisibility() == View.VISIBLE) {
                    isCommentRefresh = true;
                    loadCommentData();
                }else{
                    isZanRefresh = true;
                    loadZanData();
                }

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if(isFullScreen){
                    pullToRefreshLayout.loadmoreFinish(0);
                    return;
                }
                // Load-more runs only when the server total is larger than the rows held. With
                // commentCount 25 and 20 rows at page 2, it asks for page 3. Otherwise a toast is
                // shown and the gesture is finished here.
                if(ivCommentLine.getVisibility() == View.VISIBLE) {
                    if (commentCount > commentDatas.size()) {
                        isCommentRefresh = false;
                        loadCommentData();
                        return;
                    }
                }else{
                    if (zanCount > zanDatas.size()) {
                        isZanRefresh = false;
                        loadZanData();
                        return;
                    }
                }

                ToastUtil.showLong("");
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        //加载详情
        initData();
        //加载评论数据
        loadCommentData();

        //进入动态详情后自动聚焦到评论区
        if (isComment) {
            // Opening for comments scrolls once past the detail block after the first layout.
            // Mixed posts scroll again when their images finish loading.
            lDynamicDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirst = true;

                @Override
                public void onGlobalLayout() {
                    if (isFirst) {
                        isFirst = false;
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int scrollHeight = lDynamicDetail.getMeasuredHeight();
                                scrollView.scrollTo(0, scrollHeight);
                            }
                        });
                    }
                }
            });
        } else {
            // loadCommentData only resizes lEmpty and never changes its visibility, so when hidden
            // here it stays hidden.
            lEmpty.setVisibility(View.GONE);
        }

        //收藏状态
        String collect = getDataString("collect");
        // "1" means the viewer has collected the post, and the flag drives the next collect
        // toggle.
        if (TextUtils.equals("1", collect)) {
            ivCollect.setImageResource(R.drawable.dynamic_collect);
            isCollect = true;
        } else {
            ivCollect.setImageResource(R.drawable.dynamic_no_collect);
            isCollect = false;
        }

        //绑定复制链接、分享视频 start
        try {
            // The share-video fields are read only when "shareVideoUrl" is non-null. If one of the
            // other keys is missing, getString throws and the catch leaves the links as the layout
            // set them.
            if (!dataJsonObject.isNull("shareVideoUrl")) {
                shareVideoHint = dataJsonObject.getString("shareVideoHint");
                shareVideoUrl = dataJsonObject.getString("shareVideoUrl");
                shareVideoText = dataJsonObject.getString("shareVideoText");
                shareVideoTitle = dataJsonObject.getString("shareVideoTitle");
                shareVideoImage = dataJsonObject.getString("shareVideoImage");

                // An empty link hides the copy-link row. Otherwise the share-video text and click
                // are set.
                if (TextUtils.isEmpty(shareVideoUrl)) {
                    lCopyUrl.setVisibility(View.GONE);
                } else {
                    lCopyUrl.setVisibility(View.VISIBLE);
                    tvShareVideo.setText(shareVideoText);
                    lShareVideo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sharing the video needs a login, and the popup shows the hint from
                            // the detail.
                            if (LoginChecker.checkLogin(HunYuCycleDynamicDetailActivity.this)) {
                                ShareOnlyVideoPopupWindow shareOnlyVideoPopupWindow = new ShareOnlyVideoPopupWindow(
                                        getApplicationContext(),
                                        HunYuCycleDynamicDetailActivity.this,
                                        shareVideoTitle,
                                        shareVideoImage,
                                        shareVideoUrl
                                );
                                shareOnlyVideoPopupWindow.setShareHint(shareVideoHint);
                                shareOnlyVideoPopupWindow.show(HunYuCycleDynamicDetailActivity.this);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //绑定复制链接、分享视频 end
    }

    /**
     * Holds the comma lists and the tapped index for a grid thumbnail, and opens the same viewer
     * as the single-picture click.
     */
    class ImageClickListener implements OnClickListener {
        public String images;
        public String bigImages;
        private int position = 0;

        public ImageClickListener(String images, String bigImages, int position) {
            this.images = images;
            this.bigImages = bigImages;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params.put("position", position);
            params.put("dynamic", true);
            params.put("images", images);
            params.put("bigImages", bigImages);
            startIntent(HomePhotoActivity.class, params);
        }
    }

    /**
     * 获取评论数据
     */
    private void loadCommentData() {
        // A refresh resets the page to 1 and asks for it. Load-more asks for commentPageNo + 1,
        // and the counter only moves once that page comes back with rows. From page 2, load-more
        // requests 3, and page 3 is recorded only if it returned comments.
        HttpParams params = new HttpParams();
        if (isCommentRefresh) {
            commentPageNo = 1;
        }
        params.put("dynamicId", dynamicId);

        if (isCommentRefresh) {
            params.put("pageNo", commentPageNo);
        } else {
            params.put("pageNo", commentPageNo + 1);
        }
        params.put("pageSize", commentPageSize);

        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "hunyuCycleCommentList.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // onAfter hides the title progress again whether the request succeeded or failed.
                showTitleProgress();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.show(error);
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Both refresh states are finished whatever the gesture was. The null check covers
                // responses arriving after onDestroy has cleared the layout.
                super.onAfter(s, e);
                hideTitleProgress();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.refreshFinish(0);
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                // The total from the server replaces the local count and the tab label.
                commentCount = data.getInt("total");
                tvCommentNum.setText(commentCount + "");

                JSONArray dynamicComments = data.getJSONArray("dynamicComments");
                if (isCommentRefresh) {
                    // A refresh clears the old rows even when the new page is empty, so deleting
                    // the last comment empties the list.
                    commentDatas.clear();
                } else if (dynamicComments.length() > 0 && !isCommentRefresh) {
                    commentPageNo++;
                }
                commentDatas.addAll(JsonUtils.jsonArrayToMapList(dynamicComments));
                commentListView.notifyChange();
                // Ten or more rows hide the spacer. Otherwise its height is 500dp minus 50dp per
                // comment. At density 3 with 4 comments that is 1500 − 600 = 900 px, so short
                // lists still fill enough height to scroll to.
                if (commentDatas.size() >= 10) {
                    lEmpty.setVisibility(View.GONE);
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float density = dm.density;
                    int dip = (int) (500.0F * density) - (int) (density * 50.0F * commentDatas.size());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip);
                    lEmpty.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Called from onCreate and from the error retry view.
     */
    private void loadDynamicDetail() {
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId);
        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicDetail.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The retry view is hidden while a request is running.
                tvError.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // A failed request shows the error area with retry and hides the detail view.
                lError.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.VISIBLE);
                lDynamicDetailView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                Log.print(result);
                // Code 1 is success. Any other code shows the same error area as a failed request.
                if (code == 1) {
                    lError.setVisibility(View.GONE);
                    lDynamicDetailView.setVisibility(View.VISIBLE);
                    // The detail and the poster's token must be in place before initView, which
                    // reads them through getDataString.
                    dataJsonObject = data; //赋值
                    dynamicUserAccessToken = getDataString("userAccessToken");
                    initView();

                    if (!data.isNull("weixinProgramShareInfo")) {
                        weixinProgramShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramShareInfo"));
                    }
                } else {
                    lError.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.VISIBLE);
                    lDynamicDetailView.setVisibility(View.GONE);
                    ToastUtil.showLong("");
                }
            }
        });
    }

    /**
     * Shows the recommended course card only for a code-1 response with a non-empty
     * "schoolCourseId". Otherwise the card is hidden.
     */
    private void loadSchoolCourseInfo() {
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId);

        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "schoolCourseGetRecommend.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String message, final JSONObject data, String result) throws Exception {
                if (code == 1) {
                    String schoolCourseId = data.getString("schoolCourseId");
                    final View schoolCourseInclude = findViewById(R.id.include_school_course);
                    if (!TextUtils.isEmpty(schoolCourseId)) {
                        schoolCourseInclude.setVisibility(View.VISIBLE);
                        //课程类型
                        TextView tvType = schoolCourseInclude.findViewById(R.id.tv_course_type);
                        tvType.setText(data.getString("schoolCourseType"));

                        ImageLoader2.loadImageNoCache(
                                data.getString("courseImage"),
                                (ImageView) schoolCourseInclude.findViewById(R.id.iv_course_image)
                        );

                        TextView tvCourseType = schoolCourseInclude.findViewById(R.id.tv_course_name);
                        tvCourseType.setText(data.getString("name"));
                        TextView tvLookCount = schoolCourseInclude.findViewById(R.id.tv_look_count);
                        tvLookCount.setText(data.getString("lookCount"));
                        TextView tvButtonText = schoolCourseInclude.findViewById(R.id.tv_button_text);
                        tvButtonText.setText(data.getString("buttonText"));
                        schoolCourseInclude.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // When "schoolHome" is "1", SchoolActivity opens with the
                                    // click action. Otherwise the click action is parsed as a URI
                                    // and passed to AppUtils.startUriActivity.
                                    if (TextUtils.equals(data.getString("schoolHome"), "1")) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("clickAction", data.getString("clickAction"));
                                        ActivityNavigator.launchWithParams(
                                                HunYuCycleDynamicDetailActivity.this,
                                                SchoolActivity.class,
                                                params
                                        );
                                    } else {
                                        Uri uri = Uri.parse(data.getString("clickAction"));
                                        AppUtils.startUriActivity(HunYuCycleDynamicDetailActivity.this, uri);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        schoolCourseInclude.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 获取点赞数据
     */
    private void loadZanData() {
        // Paging works like loadCommentData, using zanPageNo and isZanRefresh.
        HttpParams params = new HttpParams();
        if (isZanRefresh) {
            zanPageNo = 1;
        }
        params.put("dynamicId", dynamicId);
        if (isZanRefresh) {
            params.put("pageNo", zanPageNo);
        } else {
            params.put("pageNo", zanPageNo + 1);
        }
        params.put("pageSize", zanPageSize);

        PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.show(error);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                // Both refresh states are finished after every like request, successful or not.
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                zanCount = data.getInt("total");
                tvZanNum.setText(zanCount + "");

                JSONArray fabulouss = data.getJSONArray("dynamicZans");
                // Unlike the comment list, a refresh clears the old rows only when the new page
                // has entries, so an empty response keeps what was shown.
                if (fabulouss.length() > 0 && isZanRefresh) {
                    zanDatas.clear();
                } else if (fabulouss.length() > 0 && !isZanRefresh) {
                    zanPageNo++;
                }
                zanDatas.addAll(JsonUtils.jsonArrayToMapList(fabulouss));
                zanListView.notifyChange();
            }
        });
    }


    /**
     * Four ids are handled: the comment tab, the like tab at tv_zan_num, the like button and the
     * new-comment button.
     */
    @Override
    public void onClick(View v) {
        // The comment tab highlights its count, shows its list and loads it only when nothing has
        // been loaded yet.
        if (v.getId() == R.id.l_bottom_comment) {
            tvCommentNum.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
            tvZanNum.setTextColor(getResources().getColor(R.color.text_hunyu));
            ivCommentLine.setVisibility(View.VISIBLE);
            ivZanLine.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
            zanListView.setVisibility(View.GONE);
            if(commentDatas.isEmpty()){
                loadCommentData();
            }
            StatisticsUtil.onEvent("");
        } else if (v.getId() == R.id.tv_zan_num) {
            tvZanNum.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
            tvCommentNum.setTextColor(getResources().getColor(R.color.text_hunyu));
            ivZanLine.setVisibility(View.VISIBLE);
            ivCommentLine.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
            zanListView.setVisibility(View.VISIBLE);
            if(zanDatas.isEmpty()){
                loadZanData();
            }
            StatisticsUtil.onEvent("");
        } else if (v.getId() == R.id.l_bottom_zan) {
            if (LoginChecker.checkLogin(this)) {
                StatisticsUtil.onEvent("");
                HttpParams params = new HttpParams();
                params.put("dynamicId", dynamicId);

                if (TextUtils.equals(zan, "1")) {
                    params.put("", "0");
                } else {
                    params.put("", "1");
                    zanView.show(ivZan);
                }

                PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "").tag(this).params(params);
                postRequest.execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                        // The branch uses the state from before the request. An unlike removes the
                        // first row with the viewer's token and lowers the count by one. A like
                        // raises the count and reloads page 1 so the viewer's own row appears.
                        if (TextUtils.equals(zan, "1")) {
                            zan = "0";
                            ToastUtil.show("");
                            for (int i = 0; i < zanDatas.size(); i++) { //点赞数据列表删除用户
                                if (TextUtils.equals(zanDatas.get(i).get("zanUserAccessToken"), AppPreferenceStore.getAccessToken())) {
                                    zanDatas.remove(i);
                                    break;
                                }
                            }
                            zanListView.notifyChange();
                            zanCount--;
                            tvZanNum.setText(zanCount + "");
                            tvZan.setTextColor(getResources().getColor(R.color.text_hunyu));
                            ivZan.setImageResource(R.drawable.dynamic_no_zan);
                            DynamicListAdapter.decrementZanCount(dynamicId);
                        } else {
                            zan = "1";
                            ToastUtil.show("");
                            zanCount++;
                            tvZanNum.setText(zanCount + "");
                            tvZan.setTextColor(getResources().getColor(R.color.cyan));
                            ivZan.setImageResource(R.drawable.dynamic_zan);
                            zanPageNo = 1;
                            isZanRefresh = true;
                            loadZanData();
                            DynamicListAdapter.incrementZanCount(dynamicId);
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.l_bottom_comment_new) {
            // New comments open HunyuCycleCommentActivity as type 0 with request code 112.
            if (LoginChecker.checkLogin(HunYuCycleDynamicDetailActivity.this)) {
                Map<String, Object> params = new HashMap();
                params.put("type", 0);
                params.put("dynamicId", dynamicId);
                startIntentForResult(HunyuCycleCommentActivity.class, params, 112);
                StatisticsUtil.onEvent("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved comment or reply, code 112 or 113, reloads page 1 and raises the shared comment
        // count. Code 115 marks the user as VIP.
        if (resultCode == RESULT_OK) {
            if (requestCode == 112 || requestCode == 113) {
                isCommentRefresh = true;
                loadCommentData();
                // The id for the shared count is read from the detail's "dynamicId" rather than
                // from the intent extra.
                DynamicListAdapter.incrementCommentCount(getDataString("dynamicId"));
            } else if (requestCode == 115) { //VIP
                isVip = 1; //设置为VIP
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every request in this screen sends this intent extra as its dynamicId.
        dynamicId = getIntent().getStringExtra("dynamicId");

        setContentView(R.layout.activity_hunyu_cycle_dynamic_detail);

        setTitleMessage("");
        setBackButton();

        // The retry view only reloads the detail. A successful load runs initView again.
        tvError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDynamicDetail();//加载动态详情
            }
        });

        loadDynamicDetail();//加载动态详情
    }


    @Override
    protected void onDestroy() {
        // Clears the shared views held by DynamicListAdapter. Setting the refresh layout to null
        // makes any later loadCommentData callback skip it.
        DynamicListAdapter.clearSharedViews();

        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.destroryView();
            pullToRefreshLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening on this screen.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns "" for an index out of range, a non-object entry or a missing key. Callers that
     * parse numbers from it, such as the single-picture width and height, depend on the key being
     * present.
     */
    private String getJsonArrayString(final JSONArray jsonArray, final int index, final String parame) {
        try {
            return jsonArray.getJSONObject(index).getString(parame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 自定义URLSpan.添加点击事件
     * */
    private class MyURLSpan extends ClickableSpan {

        /**
         * The full URL text of the link span this replaces.
         */
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.startsWith("")) {
                if (mUrl.length() >= 11) {
                    String phoneNumber = mUrl.substring(4, mUrl.length());
                    if (AppUtils.isValidPhoneNumber(phoneNumber)) {
                        AppUtils.showCallDialog(HunYuCycleDynamicDetailActivity.this, phoneNumber);
                    }
                }
            } else if (mUrl.startsWith("http")) {
                // The activity is started from the application context, which is not an Activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK in that case. Links starting with
                // "http" open in WebActivity with the address as "href".
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("href", mUrl.toString());
                getApplicationContext().startActivity(intent);
            }
            widget.setBackgroundColor(Color.parseColor(""));
        }
    }

    /**
     * 更新视频封面
     */
    public void updateVideoImage(final String dynamicId, String path) {
        // Uploads the cropped file to Qiniu under "upload/dynamic/<date folder>/<random>.jpg". It
        // then registers that key with setVideoImage.do and reloads the cover from
        // MyApplication.imageUrl plus the key.
        final String uuid = RandomUtil.randomName() + ".jpg";
        //上传图片到七牛
        final String imageKey = "upload/dynamic/" + new SimpleDateFormat("").format(new Date()) + "/" + uuid;
        // The upload uses the upload token stored in AppPreferenceStore.
        MyApplication.getUploadManager().put(new File(path), imageKey, AppPreferenceStore.getUploadToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                try {
                    if (response != null) {
                        if (!response.isNull("result")) {
                            // Only a response whose "result" is "success" moves on to
                            // setVideoImage.do. A null response, a missing "result" or any other
                            // value shows the failure dialog.
                            if (TextUtils.equals("success", response.getString("result"))) {
                                HttpParams params = new HttpParams();
                                params.put("dynamicId", dynamicId);
                                params.put("image", imageKey);
                                PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "setVideoImage.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                                postRequest.execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                                        // Code 1 means the server accepted the new cover, and the
                                        // video view then loads it without using the cache.
                                        if (code == 1) {
                                            ImageLoader2.loadImageNoCache(
                                                    MyApplication.imageUrl + imageKey,
                                                    (ImageView) findViewById(R.id.iv_video)
                                            );
                                            ToastUtil.show("设置封面成功!");
                                        }
                                    }
                                });
                            } else {
                                showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
                            }
                        } else {
                            showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
                        }
                    } else {
                        showAlertDialog("上传封面失败，请退出当前页面重新进入重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            // Logs the upload progress with its key.
            public void progress(String key, double percent) {
                LogUtils.logMessage("" + key + " percent=" + percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The upload reports itself cancelled once the activity is destroyed.
                if (isDestroyed()) {
                    return true;
                } else {
                    return false;
                }
            }
        }));
    }

    /**
     * 文件下载确认弹窗
     */
    class DownLoadDialog extends BaseDialog {

        /**
         * Both constructors apply R.style.CustomDialog.
         */
        public DownLoadDialog(Context context) {
            super(context, R.style.CustomDialog);
        }

        public DownLoadDialog(Context context, int style) {
            super(context, R.style.CustomDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the email form and prefills it with the email read from the detail.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View root = inflater.inflate(R.layout.dialog_viedo_download, null, false);
            setContentView(root);
            final EditText edtEmail = (EditText)root.findViewById(R.id.edt_email);
            edtEmail.setText(email);
            ((Button) root.findViewById(R.id.btn_sumbit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed address is trimmed. An empty value or one that fails the pattern
                    // shows a toast, and the dialog stays open.
                    String email = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.show("");
                        return;
                    }

                    Pattern pattern = Pattern.compile("");
                    if (!pattern.matcher(email).matches()) {
                        ToastUtil.show("请输入正确的邮箱地址");
                        return;
                    }
                    // The outer downLoadDialog field is this dialog, since it is only created in
                    // initData, so it closes before the request is sent.
                    if (downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    HttpParams params = new HttpParams();
                    params.put("dynamicId", dynamicId);
                    params.put("email", email);
                    // Posts the post id and the email to dynamicBgMusicDownload.do.
                    PostRequest postRequest = OkGo.post(MyApplication.serverUrl + "dynamicBgMusicDownload.do").tag(HunYuCycleDynamicDetailActivity.this).params(params);
                    postRequest.execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity.this, "") {

                        @Override
                        public void onSuccess(int code, String message, JSONObject data, String result) throws Exception {
                            // The server's message is shown in a dialog whatever the code is.
                            showAlertDialog(message);
                        }
                    });
                }
            });
        }
    }

}
