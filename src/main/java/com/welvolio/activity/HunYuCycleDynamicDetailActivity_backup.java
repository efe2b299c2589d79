/*
 * Shows the detail screen for a single post. onCreate reads the launching Intent's extras and
 * wires the title-bar collect and share buttons. It builds the comment and like lists, then calls
 * initData to draw the post as a video, an image grid or an album, and loadCommentData to fetch
 * the first comment page. The post's own fields come from the Intent extras. Network calls go
 * through OkGo tagged with this activity, and their callbacks update shared fields such as
 * commentDatas, zanDatas, the page numbers, the refresh flags and zan. The bottom tab headers
 * switch between the comment and like lists, and pull-to-refresh reloads or pages whichever list
 * has its underline showing. Results from the comment composer and the VIP screen return through
 * onActivityResult.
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
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.MapListAdapter.ItemBinder;
import com.welvolio.adapter.MapListAdapter.ViewHolder;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.VideoIdParser;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.ActionSheetDialog.OnSheetItemClickListener;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.TopicSpanWrapper;
import com.welvolio.view.VipImageView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;
import com.welvolio.view.zanview.ZanView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HunYuCycleDynamicDetailActivity_backup extends BaseActivity {
    /**
     * Measures the view with UNSPECIFIED specs for both width and height, so the result is the
     * height the view asks for with no parent limit, not its laid-out height; the call runs a
     * measure pass on the view as a side effect.
     */
    public static int getHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 举报动态
     */
    private void dynamicReport(String dynamicId, int reportType) {
        // Sends the post id and the chosen action code as "cmd" to handleReportDynamic.do. The
        // admin long-press sheet built in onCreate is the caller shown, and each of its items
        // passes its own code.
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId, new boolean[0]);
        params.put("cmd", reportType, new boolean[0]);
        OkGo.post(MyApplication.apiUrl + "handleReportDynamic.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "") {

            @Override
            public void onSuccess(int error, String message, JSONObject jsonObject, String token) throws Exception {

                // The server's message is shown in a dialog whose positive button does nothing
                // beyond closing it, so the screen itself is not updated after the action.
                new AlertDialog(HunYuCycleDynamicDetailActivity_backup.this).builder().setTitle("").setMsg(message).setPositiveButton("", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

            }
        });
    }

    /**
     * Set in onCreate before initData runs. screenWidth ends up as the shorter display side, and
     * initData uses it to size a single image.
     */
    int screenWidth, screenHeight;

    /**
     * Draws the post body from dataIntent extras and branches on the "type" extra: "2" is a video,
     * "1" is images and "3" is an album. Any other or missing type leaves the media views as the
     * layout defines them. It reads screenWidth and isAutoPlay, so onCreate must set both before
     * calling it.
     */
    private void initData() {

        if (dataIntent != null) {

            // The team row is filled from the teamName extra, and the name becomes clickable only
            // when a teamId extra is present.
            View teamInfoView = findViewById(R.id.layout_user_item);
            final TextView tvTeamName = (TextView) teamInfoView.findViewById(R.id.shortname);
            tvTeamName.setText(dataIntent.getStringExtra("teamName"));
            final String teamId = dataIntent.getStringExtra("teamId");
            if (!TextUtils.isEmpty(teamId)) {
                tvTeamName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the team page with the teamId captured when the listener was
                        // created and the name currently shown in the row.
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("teamId", teamId);
                        param.put("name", tvTeamName.getText().toString());
                        // Integer.parseInt throws on a missing or non-numeric role extra, and then
                        // startIntent below is not reached.
                        int role = Integer.parseInt(dataIntent.getStringExtra("role"));
                        startIntent(TeamHomeActivity.class, param);
                    }
                });
            }


            ((TextView) findViewById(R.id.tv_username)).setText(RoleNames.getRoleNameByCode(dataIntent.getStringExtra("role")) + " " + dataIntent.getStringExtra("name"));
            // An empty or missing content extra hides the text view. Otherwise the text is set,
            // and any link spans it carries are rebuilt as MyURLSpan so taps are handled inside
            // this activity.
            if (TextUtils.isEmpty(dataIntent.getStringExtra("content"))) {
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_content)).setText(dataIntent.getStringExtra("content"));
                TextView mContent = (TextView) findViewById(R.id.tv_content);
                CharSequence text = mContent.getText();
                // The rewrite happens only when the stored text is Spannable; plain text stays
                // exactly as set.
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) mContent.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    // The copy keeps the characters, and clearSpans then drops every span on it,
                    // including the original URLSpans. Without this the old spans would still
                    // handle taps next to the replacements.
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        String urlString = url.getURL();
                        if (urlString.startsWith("")) {
                            String phone = urlString.substring(4, urlString.length());
                            if (phone.length() >= 7) {
                                AppUtils.isValidPhoneNumber(phone);
                            }
                        }
                        // Each replacement covers the same start and end as the span it replaces.
                        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the
                        // span.
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // The rebuilt builder must be set back on the view, because the spans were
                    // added to a copy and not to the view's own text.
                    mContent.setText(style);
                }
            }
            ((TextView) findViewById(R.id.tv_date)).setText(dataIntent.getStringExtra("submitTime"));
            // The author avatar opens that user's home page, using the accessToken and role extras
            // of the post.
            final VipImageView avatar = (VipImageView) findViewById(R.id.image_avatar);
            avatar.setImage(dataIntent.getStringExtra("avatar"), 19 * 2);
            avatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(HunYuCycleDynamicDetailActivity_backup.this, HunYuCycleDynamicDetailActivity_backup.this.dataIntent.getStringExtra("accessToken"), HunYuCycleDynamicDetailActivity_backup.this.dataIntent.getStringExtra("role"));
                }

            });
            // images is a single URL, or several URLs joined by commas. For the video type it
            // holds the cover image.
            String type = dataIntent.getStringExtra("type");
            final String images = dataIntent.getStringExtra("images");
            // Video post: all image views are hidden and the cover is loaded onto the play button.
            // A tap plays the URL given by the url extra, with the post id and the author token.
            if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "2")) {
                // The url field keeps the video URL for the auto-play call below. The click
                // handler reads the extra again into a local variable that hides this field.
                url = getIntent().getStringExtra("url");
                findViewById(R.id.layout_video).setVisibility(View.VISIBLE);
                findViewById(R.id.image_shadow).setVisibility(View.GONE);
                findViewById(R.id.image).setVisibility(View.GONE);
                findViewById(R.id.layout_image).setVisibility(View.GONE);
                ImageLoader2.loadImageNoCache(images,(ImageView) findViewById(R.id.btn_play_video));
                ((ImageView) findViewById(R.id.btn_play_video)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        StatisticsUtil.onEvent("");
                        String url = dataIntent.getStringExtra("url");
                        VideoIdParser.playVideo(HunYuCycleDynamicDetailActivity_backup.this, url, dynamicId, dataIntent.getStringExtra("accessToken"));
                    }
                });
                // isAutoPlay comes from the isAutoPlay extra, read in onCreate before initData, so
                // playback starts as soon as the screen is drawn.
                if (isAutoPlay) {
                    VideoIdParser.playVideo(HunYuCycleDynamicDetailActivity_backup.this, url, dynamicId, dataIntent.getStringExtra("accessToken"));
                }
                // Fetches the linked course or live panel and the background-music option; the
                // video branch is the only caller shown.
                loadSchoolVideoInfo();
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "1")) {
                // An image post with no images hides every media block, so only the text remains.
                if (TextUtils.isEmpty(images)) {
                    findViewById(R.id.layout_video).setVisibility(View.GONE);
                    findViewById(R.id.image_shadow).setVisibility(View.GONE);
                    findViewById(R.id.image).setVisibility(View.GONE);
                    findViewById(R.id.layout_image).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(images)) {
                    // A string with no comma is one image, shown large in image_shadow.
                    // Comma-separated strings go to the grid in the else branch.
                    if (images.indexOf(",") == -1) {
                        findViewById(R.id.layout_video).setVisibility(View.GONE);
                        findViewById(R.id.image_shadow).setVisibility(View.VISIBLE);
                        findViewById(R.id.image).setVisibility(View.GONE);
                        // Both sizes stay 0 when the width extra is missing or empty, and that
                        // case takes the square branch. The height extra is parsed only when width
                        // is present.
                        int lWidth = 0, lHeight = 0;
                        if (dataIntent.getStringExtra("width") != null && !TextUtils.isEmpty(dataIntent.getStringExtra("width"))) {
                            lWidth = Integer.parseInt(dataIntent.getStringExtra("width"));
                            lHeight = Integer.parseInt(dataIntent.getStringExtra("height"));
                        }
                        // Portrait image: the width is 60% of screenWidth and the height follows
                        // the aspect ratio, with integer division done before the 0.6 factor.
                        // Example: screenWidth 1080 and a 600x900 image give 1080*900/600 = 1620,
                        // then 1620*0.6 = 972, so the view is 648x972.
                        if (lWidth < lHeight) {
                            int l = (int) (screenWidth * lHeight / lWidth * 0.6);
                            ((ImageView) findViewById(R.id.image_shadow)).setLayoutParams(new LinearLayout.LayoutParams((int) (((float) screenWidth) * 0.6), l));
                        } else if (lWidth == lHeight) {
                            // Square image, or no size extras: both sides are 70% of screenWidth,
                            // for example 756x756 when screenWidth is 1080.
                            int l = (int) (((float) screenWidth) * 0.7);
                            ((ImageView) findViewById(R.id.image_shadow)).setLayoutParams(new LinearLayout.LayoutParams(l, l));
                        } else {
                            ((ImageView) findViewById(R.id.image_shadow)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        // A landscape image fills the width and wraps its height. A tap on the
                        // single image opens the photo viewer at position 0 with the same one-URL
                        // string.
                        ImageLoader2.loadNoCache(images, (ImageView) findViewById(R.id.image_shadow));
                        ((ImageView) findViewById(R.id.image_shadow)).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Map<String, Object> param = new HashMap<String, Object>();
                                param.put("position", 0);
                                param.put("images", images);
                                startIntent(HomePhotoActivity.class, param);
                            }
                        });
                    } else {
                        // Multi-image post: the single-image view is hidden, and up to nine
                        // thumbnails fill the slots image_1 to image_9.
                        findViewById(R.id.layout_video).setVisibility(View.GONE);
                        findViewById(R.id.image_shadow).setVisibility(View.GONE);
                        findViewById(R.id.image).setVisibility(View.VISIBLE);
                        String[] imageArray = images.split(",");
                        // The group and separator visibility depends on the count. Three or fewer
                        // images hide both. Four to six show layout_image_group only. More than
                        // six show both. For example, five images show the group and hide the
                        // line.
                        if (imageArray.length <= 3) {
                            findViewById(R.id.layout_image_group).setVisibility(View.GONE);
                            findViewById(R.id.separate_line_2).setVisibility(View.GONE);
                        } else if (imageArray.length > 6) {
                            findViewById(R.id.layout_image_group).setVisibility(View.VISIBLE);
                            findViewById(R.id.separate_line_2).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_image_group).setVisibility(View.VISIBLE);
                            findViewById(R.id.separate_line_2).setVisibility(View.GONE);
                        }
                        // Each slot gets a thumbnail and a click listener when the array reaches
                        // its index. Otherwise only the listener is cleared, and the view keeps
                        // whatever image it already had. Each listener passes the full images
                        // string and the array index, so the viewer opens on the tapped picture.
                        if (imageArray.length > 0) {
                            ImageLoader2.loadThumbnail100(imageArray[0], (ImageView) findViewById(R.id.image_1));
                            ((ImageView) findViewById(R.id.image_1)).setOnClickListener(new ImageClickListener(images, 0));
                        } else {
                            ((ImageView) findViewById(R.id.image_1)).setOnClickListener(null);
                        }
                        if (imageArray.length > 1) {
                            ImageLoader2.loadThumbnail100(imageArray[1], (ImageView) findViewById(R.id.image_2));
                            ((ImageView) findViewById(R.id.image_2)).setOnClickListener(new ImageClickListener(images, 1));
                        } else {
                            ((ImageView) findViewById(R.id.image_2)).setOnClickListener(null);
                        }
                        // Exactly four images: image_3 gets a placeholder and no click, and images
                        // 3 and 4 move to image_4 and image_5. Their listeners still pass indexes
                        // 2 and 3, so taps still open the right picture.
                        if (imageArray.length == 4) {
                            ImageLoader2.loadPlaceholder((ImageView) findViewById(R.id.image_3));
                            ((ImageView) findViewById(R.id.image_3)).setOnClickListener(null);
                            ImageLoader2.loadThumbnail100(imageArray[2], (ImageView) findViewById(R.id.image_4));
                            ((ImageView) findViewById(R.id.image_4)).setOnClickListener(new ImageClickListener(images, 2));
                            ImageLoader2.loadThumbnail100(imageArray[3], (ImageView) findViewById(R.id.image_5));
                            ((ImageView) findViewById(R.id.image_5)).setOnClickListener(new ImageClickListener(images, 3));
                        } else {
                            // For any other count, slot n shows array entry n-1, as long as the
                            // array is long enough.
                            if (imageArray.length > 2) {
                                ImageLoader2.loadThumbnail100(imageArray[2], (ImageView) findViewById(R.id.image_3));
                                ((ImageView) findViewById(R.id.image_3)).setOnClickListener(new ImageClickListener(images, 2));
                            } else {
                                ((ImageView) findViewById(R.id.image_3)).setOnClickListener(null);
                            }
                            if (imageArray.length > 3) {
                                ImageLoader2.loadThumbnail100(imageArray[3], (ImageView) findViewById(R.id.image_4));
                                ((ImageView) findViewById(R.id.image_4)).setOnClickListener(new ImageClickListener(images, 3));
                            } else {
                                ((ImageView) findViewById(R.id.image_4)).setOnClickListener(null);
                            }
                            if (imageArray.length > 4) {
                                ImageLoader2.loadThumbnail100(imageArray[4], (ImageView) findViewById(R.id.image_5));
                                ((ImageView) findViewById(R.id.image_5)).setOnClickListener(new ImageClickListener(images, 4));
                            } else {
                                ((ImageView) findViewById(R.id.image_5)).setOnClickListener(null);
                            }
                        }
                        // Slots 6 to 9 fill the same way for every count. Entries after the ninth
                        // get no slot, but they are still in the images string handed to the
                        // viewer, so it can page to them.
                        if (imageArray.length > 5) {
                            ImageLoader2.loadThumbnail100(imageArray[5], (ImageView) findViewById(R.id.image_6));
                            ((ImageView) findViewById(R.id.image_6)).setOnClickListener(new ImageClickListener(images, 5));
                        } else {
                            ((ImageView) findViewById(R.id.image_6)).setOnClickListener(null);
                        }
                        if (imageArray.length > 6) {
                            ImageLoader2.loadThumbnail100(imageArray[6], (ImageView) findViewById(R.id.image_7));
                            ((ImageView) findViewById(R.id.image_7)).setOnClickListener(new ImageClickListener(images, 6));
                        } else {
                            ((ImageView) findViewById(R.id.image_7)).setOnClickListener(null);
                        }
                        if (imageArray.length > 7) {
                            ImageLoader2.loadThumbnail100(imageArray[7], (ImageView) findViewById(R.id.image_8));
                            ((ImageView) findViewById(R.id.image_8)).setOnClickListener(new ImageClickListener(images, 7));
                        } else {
                            ((ImageView) findViewById(R.id.image_8)).setOnClickListener(null);
                        }
                        if (imageArray.length > 8) {
                            ImageLoader2.loadThumbnail100(imageArray[8], (ImageView) findViewById(R.id.image_9));
                            ((ImageView) findViewById(R.id.image_9)).setOnClickListener(new ImageClickListener(images, 8));
                        } else {
                            ((ImageView) findViewById(R.id.image_9)).setOnClickListener(null);
                        }
                    }
				} 
            } else if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "3")) {
                ((TextView) findViewById(R.id.tv_content)).setVisibility(View.GONE);
                // Album post: the plain text, video and image blocks and the team row are hidden.
                // The album layout shows a title, a cover, the author, and a list of mixed text
                // and image entries parsed from the content extra.
                findViewById(R.id.layout_video).setVisibility(View.GONE);
                findViewById(R.id.image_shadow).setVisibility(View.GONE);
                findViewById(R.id.image).setVisibility(View.GONE);

                findViewById(R.id.layout_album).setVisibility(View.VISIBLE);
                teamInfoView.setVisibility(View.GONE);

                final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                final TextView tvContent = (TextView) findViewById(R.id.tv_content_digest);
                final ImageView ivCover = (ImageView) findViewById(R.id.image_cover);
                final VipImageView ivAvatar = (VipImageView) findViewById(R.id.image_album_avatar);
                TextView tvName = (TextView) findViewById(R.id.tv_album_username);
                final LinearListView mListView = (LinearListView) findViewById(R.id.listview_album_content);
                // listData is filled only after the adapter is attached, so the list first binds
                // empty and is redrawn by notifyChange once parsing ends.
                final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

                tvTitle.setText(getIntent().getStringExtra("title"));
                String role = getIntent().getStringExtra("role");
                String name = getIntent().getStringExtra("name");
                String date = getIntent().getStringExtra("submitTime");
                tvName.setText(RoleNames.getRoleNameByCode(role) + " " + name);

                String teamName = getIntent().getStringExtra("teamName");

                // The digest line is the submit time, a space, and the team name. The name is left
                // out when the extra is empty or is the literal string "null".
                tvContent.setText(date + " " + (TextUtils.isEmpty(teamName) || TextUtils.equals(teamName, "null") ? "" : teamName));

                // For albums, the images extra holds the cover URL, not a list of post images.
                ImageLoader2.loadWideImageWithPlaceholder(getIntent().getStringExtra("images"), ivCover);
                ivAvatar.setImage(getIntent().getStringExtra("avatar"), 19 * 2);

                // Each row uses item_image_content_comment. An entry with type "1" shows its
                // content as an image URL; any other type shows it as text.
                mListView.setDivider(R.drawable.img_divider_avatar_50);
                mListView.setAdapter(new MapListAdapter(getApplicationContext(), listData, new ItemBinder() {
                    @Override
                    public void handle(ViewHolder holder, Map<String, String> item, int index) {
                        // Image rows load through Universal Image Loader with a listener. The
                        // listener's count drives the scroll to the comments when the screen was
                        // opened with isComment.
                        if (TextUtils.equals(item.get("type"), "1")) {
                            holder.imageViews.get(0).setVisibility(View.VISIBLE);
                            holder.textViews.get(0).setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(item.get("content"), holder.imageViews.get(0), ImageOptions.defaultOptions, new ImageLoadingListener() {

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    // imageTempCount counts each finished load, and failures are
                                    // counted at the failure callback too. When it equals
                                    // imageCount, set while parsing, the album's layout height is
                                    // final for scrolling purposes.
                                    imageTempCount++;
                                    // scroll to the comments once every image of the album has loaded
                                    if (isComment && imageCount == imageTempCount) {
                                        // The listener stays registered after it runs, and its own
                                        // isFirst flag limits it to one scroll. Posting to the
                                        // scroll view defers the scroll until after the current
                                        // layout pass, so the measured height includes the loaded
                                        // images.
                                        lDynamicDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            boolean isFirst = true;

                                            @Override
                                            public void onGlobalLayout() {
                                                if (isFirst) {
                                                    isFirst = false;
                                                    scrollView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Scrolls down by the full measured height of the
                                                            // detail block, which moves the view past the post
                                                            // toward the comment area.
                                                            int height = lDynamicDetail.getMeasuredHeight();
                                                            scrollView.scrollTo(0, height);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                    // Counting failures as well keeps one broken image from
                                    // stopping the scroll from ever firing.
                                    imageTempCount++;
                                }

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {

                                }
                            });
                        } else {
                            // Text rows hide the image and show the entry's content as plain text.
                            holder.imageViews.get(0).setVisibility(View.GONE);
                            holder.textViews.get(0).setVisibility(View.VISIBLE);
                            holder.textViews.get(0).setText(item.get("content"));
                        }
                    }
                }, R.layout.item_image_content_comment));
                // Only a tap on an image row opens the viewer. The viewer receives just the
                // album's image URLs, and its start position is converted from the row index to
                // the image index.
                mListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.view.ViewGroup parent, View view, int position, Object item) {
                        if (TextUtils.equals(listData.get(position).get("type"), "1")) {
                            try {
                                Map<String, Object> param = new HashMap<String, Object>();
                                String content = getIntent().getStringExtra("content");
                                JSONArray array = new JSONArray(content);

                                // count walks every entry, and index counts image entries only.
                                // Example: entries text, image A, text, image B, and a tap on row
                                // 3. When i is 3, count equals 3 while index is 1, so the viewer
                                // gets "A,B" at position 1.
                                int count = 0, index = 0;
                                String images = "";
                                for (int i = 0; i < array.length(); i++) {
                                    if (TextUtils.equals(array.getJSONObject(i).getString("type"), "1")) {
                                        images += array.getJSONObject(i).getString("content") + ",";
                                        if (count == position) {
                                            param.put("position", index);
                                        }
                                        index++;
                                    }
                                    count++;
                                }
                                // Drops the trailing comma left by the loop. The tapped row is an
                                // image, so the list holds at least one URL.
                                images = images.substring(0, images.length() - 1);
                                param.put("images", images);
                                startIntent(HomePhotoActivity.class, param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });

                // The content extra is a JSON array of objects that each have a type and a content
                // field. Each one becomes a row map, and image rows raise imageCount before
                // notifyChange binds the rows, so the count is known before any load completes.
                try {
                    String content = getIntent().getStringExtra("content");
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("type", array.getJSONObject(i).getString("type"));
                        item.put("content", array.getJSONObject(i).getString("content"));
                        listData.add(item);
                        if (TextUtils.equals(item.get("type"), "1")) {
                            imageCount++;
                        }
                    }
                    mListView.notifyChange();
                } catch (Exception e) {
                    // A parse failure keeps the rows added before the bad element, and
                    // notifyChange is skipped, so the list is not redrawn with them.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Fetches a page of comments, and the caller chooses the mode through isCommentRefresh. When
     * true, it requests page 1 and replaces the list. When false, it requests commentPageNo+1, and
     * on a non-empty reply it advances commentPageNo and appends. Example: after the first page,
     * load-more asks for page 2, and ten rows back make commentPageNo 2.
     */
    private void loadCommentData() {
        HttpParams params = new HttpParams();
        if (isCommentRefresh) {
            commentPageNo = 1;
        }
        params.put("dynamicId", dataIntent.getStringExtra("dynamicId"), new boolean[0]);
        if (isCommentRefresh) {
            params.put("pageNo", commentPageNo, new boolean[0]);
        } else {
            params.put("pageNo", commentPageNo + 1, new boolean[0]);
        }
        params.put("pageSize", commentPageSize, new boolean[0]);
        // The request is tagged with the activity. Success, error and the after-hook all run on
        // this screen's views.
        OkGo.post(MyApplication.apiUrl + "hunyuCycleCommentList.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The title-bar progress shows for every comment request, whether it was started
                // by the tab, by a pull, or by a returning composer.
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                // Both pull states are ended because this one method serves both refresh and
                // load-more, and the callback does not know which gesture started it.
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onError(String response) {
                super.onError(response);
                // The error response text is shown to the user as is.
                ToastUtil.show(response);
            }

            @Override
            public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                // The server total replaces commentCount, so the load-more check in onLoadMore
                // compares against the latest count and not the extra.
                commentCount = root.getInt("total");
                tvCommentNum.setText("" + commentCount);

                JSONArray dynamicComments = root.getJSONArray("dynamicComments");
                // An empty load-more reply leaves commentPageNo unchanged, so the next load-more
                // asks for the same page again.
                if (isCommentRefresh) {
                    commentDatas.clear();
                } else {
                    if (dynamicComments.length() > 0 && !isCommentRefresh) {
                        commentPageNo++;
                    }
                }
                // The adapter reads commentDatas by reference, so changes to the list appear only
                // after notifyChange.
                commentDatas.addAll(JsonUtils.jsonArrayToMapList(dynamicComments));
                commentListView.notifyChange();

                // With fewer than ten comments, the lEmpty filler gets height 500dp minus 50dp per
                // comment, which keeps room to scroll the comments up. Example: density 3 and 4
                // comments give 1500 - 600 = 900 px. Visibility is not changed here, so a filler
                // hidden in onCreate stays hidden.
                if (commentDatas.size() >= 10) {
                    lEmpty.setVisibility(View.GONE);
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float density = dm.density;
                    int top = (int) (density * 500) - (int) (density * 50 * commentDatas.size());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top);
                    lEmpty.setLayoutParams(params);
                }
            }

        });
    }

    /**
     * 加载视频信息
     */
    private void loadSchoolVideoInfo() {
        // The response's "type" picks the panel. "0" fills the course panel from videoInfo, "-1"
        // fills the live panel from liveInfo, and any other value shows neither. The
        // background-music check at the end runs whatever the type.
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId, new boolean[0]);
        OkGo.post(MyApplication.apiUrl + "hunyuCycleDetailVideo.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                String type = root.getString("type");
                if (TextUtils.equals(type, "0")) {

                    // The panel is made visible before its fields are filled. A missing key makes
                    // getString throw partway through, which leaves the panel shown with partly
                    // filled fields.
                    View videoInfoView = findViewById(R.id.layout_video_info);
                    videoInfoView.setVisibility(View.VISIBLE);

                    ImageView logo = (ImageView) findViewById(R.id.image_logo);
                    TextView title = (TextView) findViewById(R.id.tv_video_title);
                    VipImageView avatar = (VipImageView) findViewById(R.id.image_video_avatar);
                    TextView username = (TextView) findViewById(R.id.tv_video_username);
                    TextView submit_time = (TextView) findViewById(R.id.tv_submit_time);
                    TextView play_count = (TextView) findViewById(R.id.tv_play_count);


                    final JSONObject videoObject = root.getJSONObject("videoInfo");
                    ImageLoader2.loadImageNoCache(videoObject.getString("logo"), logo);
                    title.setText(videoObject.getString("title"));
                    submit_time.setText(videoObject.getString("submitTime"));
                    play_count.setText(videoObject.getString("playCount"));
                    // The author row appears only when the video carries a userAccessToken;
                    // otherwise it is hidden.
                    if (!TextUtils.isEmpty(videoObject.getString("userAccessToken"))) {
                        findViewById(R.id.layout_video_author).setVisibility(View.VISIBLE);
                        avatar.setImage(videoObject.getString("avatar"), 20);
                        username.setText(RoleNames.getRoleNameByCode(videoObject.getString("role")) + " " + videoObject.getString("name"));
                    } else {
                        findViewById(R.id.layout_video_author).setVisibility(View.GONE);
                    }

                    // A tap copies the video fields into the extras for SchoolDetailActivity. Any
                    // missing key throws JSONException, which is logged, and nothing opens.
                    videoInfoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map<String, Object> param = new HashMap<String, Object>();
                                param.put("videoId", videoObject.getString("videoId"));
                                param.put("name", videoObject.getString("name"));
                                param.put("avatar", videoObject.getString("avatar"));
                                param.put("role", videoObject.getString("role"));
                                param.put("accessToken", videoObject.getString("accessToken"));
                                param.put("teamName", videoObject.getString("teamName"));
                                param.put("", videoObject.getString(""));
                                param.put("logo", videoObject.getString("logo"));
                                param.put("title", videoObject.getString("title"));
                                param.put("price", videoObject.getString("price"));
                                param.put("second", videoObject.getString("second"));
                                param.put("shortSecond", videoObject.getString("shortSecond"));
                                param.put("word", videoObject.getString("word"));
                                startIntent(SchoolDetailActivity.class, param);
                                StatisticsUtil.onEvent("");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else if (TextUtils.equals(type, "-1")) {

                    // The live panel is made visible first and hidden again when liveInfo has no
                    // logo. isNull is true for a missing key as well as a JSON null.
                    View videoInfoView = findViewById(R.id.layout_live_info);
                    videoInfoView.setVisibility(View.VISIBLE);

                    ImageView logo = (ImageView) findViewById(R.id.image_live_logo);
                    TextView title = (TextView) findViewById(R.id.tv_live_title);
                    TextView startTime = (TextView) findViewById(R.id.tv_time);
                    TextView mPrice = (TextView) findViewById(R.id.tv_price);
                    TextView mLiveState = (TextView) findViewById(R.id.tv_live_state);

                    final JSONObject videoObject = root.getJSONObject("liveInfo");
                    if (videoObject.isNull("logo")) {
                        videoInfoView.setVisibility(View.GONE);
                    } else {
                        ImageLoader2.loadImageNoCache(videoObject.getString("logo"), logo);
                        title.setText(videoObject.getString("title"));
                        startTime.setText(videoObject.getString("time"));

                        String price = videoObject.getString("priceText");
                        // An empty price or live state becomes INVISIBLE rather than GONE, so the
                        // panel's layout keeps its space.
                        if (TextUtils.isEmpty(price)) {
                            mPrice.setVisibility(View.INVISIBLE);
                        } else {
                            mPrice.setVisibility(View.VISIBLE);
                            mPrice.setText(price);
                        }

                        String liveState = videoObject.getString("liveState");
                        if (TextUtils.isEmpty(liveState)) {
                            mLiveState.setVisibility(View.INVISIBLE);
                        } else {
                            mLiveState.setVisibility(View.VISIBLE);
                            mLiveState.setText(liveState);
                        }

                        videoInfoView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A tap hands the live URL from liveInfo to
                                    // AppUtils.startUriActivity. A parse or JSON failure is
                                    // logged, and nothing opens.
                                    Uri content_url = Uri.parse(videoObject.getString("url"));
                                    AppUtils.startUriActivity(HunYuCycleDynamicDetailActivity_backup.this, content_url);
                                    StatisticsUtil.onEvent("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }


                }
                // The music button appears only when videoBgMusic is "1" and the signed-in token
                // differs from the author's token, so authors never see it on their own posts.
                // isVip and email are stored for the click handler and the dialog.
                if (!root.isNull("videoBgMusic") && TextUtils.equals("1", root.getString("videoBgMusic")) && !TextUtils.equals(AppPreferenceStore.getAccessToken(), dataIntent.getStringExtra("accessToken"))) {
                    isVip = root.getInt("isVip");
                    email = root.getString("email");
                    ImageView downloadBgMusic = (ImageView) findViewById(R.id.image_download_music);
                    downloadBgMusic.setVisibility(View.VISIBLE);
                    downloadBgMusic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A user without VIP goes to MusicVipActivity with request code 115. A
                            // RESULT_OK return sets isVip to 1 in onActivityResult, so the next
                            // tap opens the dialog without fetching again.
                            if (isVip == 0) {
                                Map<String, Object> param = new HashMap<String, Object>();
                                param.put("alertTitle", "开通VIP即可下载背景音乐！");
                                param.put("enterType", 4);
                                startIntentForResult(MusicVipActivity.class, param, 115);
                            } else {
                                // The dialog is created once and reused, and it is shown only when
                                // it is not already open, so repeated taps cannot stack dialogs.
                                if (downLoadDialog == null) {
                                    downLoadDialog = new DownLoadDialog(HunYuCycleDynamicDetailActivity_backup.this);
                                }
                                if (!downLoadDialog.isShowing()) {
                                    downLoadDialog.show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Non-static inner dialog, so it reads the activity's email, dynamicId and downLoadDialog
     * fields directly. It collects the address the background music is sent to.
     */
    class DownLoadDialog extends BaseDialog {

        /**
         * Both constructors use the same dialog style.
         */
        public DownLoadDialog(Context context) {
            super(context, R.style.dialog_base_windowIsTranslucent_false);

        }

        public DownLoadDialog(Context context, int theme) {
            super(context, R.style.dialog_base_windowIsTranslucent_false);
        }

        /**
         * 初始化view控件和对应事件
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The form is inflated and set as content when the dialog is first created, so the
            // email is pre-filled from the value stored at that moment.
            super.onCreate(savedInstanceState);
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            View view = mInflater.inflate(R.layout.view_background_music_form, null, false);
            setContentView(view);
            final EditText edtEmail = (EditText) view.findViewById(R.id.edt_email);
            edtEmail.setText(email);
            ((Button) view.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The address is trimmed. If it is empty, a toast appears, the request is not
                    // sent and the dialog stays open.
                    String strEmail = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(strEmail)) {
                        ToastUtil.show("");
                        return;
                    }
                    Pattern p = Pattern.compile("");
                    Matcher m = p.matcher(strEmail);
                    // If the address does not match the pattern, the user is told to enter a valid
                    // email and the dialog stays open for correction.
                    if (!m.matches()) {
                        ToastUtil.show("请输入正确的邮箱地址");
                        return;
                    }
                    // The dialog is closed through the activity field before the request starts.
                    // That field holds this same dialog, since it is created only in the music
                    // click handler.
                    if (downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    // Sends the post id and the address to dynamicBgMusicDownload.do and shows the
                    // server's message in an alert when the call succeeds.
                    HttpParams params = new HttpParams();
                    params.put("dynamicId", dynamicId, new boolean[0]);
                    params.put("email", strEmail, new boolean[0]);
                    OkGo.post(MyApplication.apiUrl + "dynamicBgMusicDownload.do").tag(HunYuCycleDynamicDetailActivity_backup.this).params(params).execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity_backup.this, "") {
                        @Override
                        public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                            showAlertDialog(statusMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Created on the first download tap and reused after that.
     */
    DownLoadDialog downLoadDialog = null;

    /**
     * Request code for the composer opened from the bottom bar. Replies use 113, and
     * onActivityResult treats both the same.
     */
    private static final int FLAG_COMMENT = 112;

    /**
     * Set in onCreate and released in onDestroy. The comment and like callbacks end its refresh
     * and load-more states after every request.
     */
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * isAutoPlay starts video playback as soon as the post is drawn. isComment asks for the screen
     * to scroll past the post to the comments.
     */
    private boolean isAutoPlay = false;
    private boolean isComment = false;
    /**
     * Album image count and finished-load count. The scroll to the comments fires when the two are
     * equal.
     */
    private int imageCount = 0;
    private int imageTempCount = 0;

    private ScrollView scrollView;
    @ID("tv_comment")
    private View lBottomComment;    //评论栏
    @ID("tv_zan")
    private View lBottomZan;     //赞栏
    private ImageView ivCommentLine;
    private ImageView ivZanLine;
    @ID("tv_comment_num")
    private TextView tvCommentNum;
    @ID("tv_zan_num")
    private TextView tvZanNum;
    private TextView tvComment;  //发表评论
    private TextView tvZan;   //赞
    private ImageView ivZan;
    private ImageView ivCollect;
    private LinearListView commentListView;
    private LinearListView zanListView;
    private MapListAdapter commentAdapter;
    private MapListAdapter zanAdapter;
    private LinearLayout lEmpty;    //空白栏
    private View lDynamicDetail;  //动态
    private ZanView zanView;  //点赞效果

    /**
     * The launching Intent, which supplies every field of the post shown here.
     */
    private Intent dataIntent = null;

    /**
     * Read once in onCreate. Some requests use this field, while others read the dynamicId extra
     * again.
     */
    private String dynamicId;

    /**
     * These lists back the like and comment adapters and are changed in place. Each change must be
     * followed by notifyChange on the matching list view.
     */
    private List<Map<String, String>> zanDatas = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> commentDatas = new ArrayList<Map<String, String>>();

    /**
     * Page numbers count the pages already loaded. The refresh flags choose between a reset to
     * page 1 and a request for the next page.
     */
    private boolean isZanRefresh = true;  //判断是否刷新
    private int zanPageNo = 1;
    private int zanPageSize = 10;

    private boolean isCommentRefresh = true;
    private int commentPageNo = 1;
    private int commentPageSize = 10;

    /**
     * This is null when the extra is absent, and every check compares it with "1", so null counts
     * as not liked.
     */
    private String zan = "0";  //1、已赞  0、未赞

    /**
     * Start from the count extras and are replaced by the server totals after each page load.
     * Load-more compares them with the loaded list sizes.
     */
    private int commentCount = 0;
    private int zanCount = 0;

    String url = "";//视频url
    String vid = "";
    /**
     * When true, pull gestures end at once without loading anything.
     */
    private boolean isFullScreen = false;

    /**
     * Set from getDynamicCollect.do, then flipped on each tap before the server replies.
     */
    private boolean isCollect = false;
    /**
     * Comes from the video info response, and is set to 1 when the VIP screen returns RESULT_OK.
     */
    private int isVip = 0;
    private String email = "";


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Handles the two tab headers and the bottom comment and like bars. The tab branches fall
     * through to log mark at the end. The comment branch returns early, and the like branch
     * returns after logging before its request.
     */
    @Override
    public void onClick(View view) {
        String mark = "";  //统计
        if (view.getId() == R.id.tv_comment_num) {   //评论Tab
            mark = "";
            tvCommentNum.setTextColor(getResources().getColor(R.color.black));
            tvZanNum.setTextColor(getResources().getColor(R.color.react_text_color_gray_dark));
            ivCommentLine.setVisibility(View.VISIBLE);
            ivZanLine.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
            zanListView.setVisibility(View.GONE);
            // A tab loads its list only the first time it is shown empty. After that, switching
            // tabs keeps the rows already loaded.
            if (commentDatas.isEmpty()) {
                loadCommentData();
            }
        } else if (view.getId() == R.id.tv_zan_num) {   //赞Tab
            mark = "";
            tvZanNum.setTextColor(getResources().getColor(R.color.black));
            tvCommentNum.setTextColor(getResources().getColor(R.color.react_text_color_gray_dark));
            ivZanLine.setVisibility(View.VISIBLE);
            ivCommentLine.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
            zanListView.setVisibility(View.VISIBLE);
            if (zanDatas.isEmpty()) {
                loadZanData();
            }
        } else if (view.getId() == R.id.tv_comment) {        //评论框弹窗
            // Opens the composer as a direct comment, type 0, for this post. A RESULT_OK return
            // reloads page 1 in onActivityResult.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("type", 0);
            param.put("dynamicId", dataIntent.getStringExtra("dynamicId"));
            startIntentForResult(HunyuCycleCommentActivity.class, param, FLAG_COMMENT);
        } else if (view.getId() == R.id.tv_zan) {  //赞
            StatisticsUtil.onEvent(mark);
            HttpParams params = new HttpParams();
            params.put("dynamicId", dataIntent.getStringExtra("dynamicId"), new boolean[0]);
            // The request asks for the opposite of the current zan state, and the like animation
            // plays only when liking. zan itself changes only when the call succeeds.
            if (TextUtils.equals(zan, "1")) {
                params.put("", "0", new boolean[0]);
            } else {
                params.put("", "1", new boolean[0]);
                zanView.show(ivZan);
            }
            OkGo.post(MyApplication.apiUrl + "").tag(this).params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                    // Unlike: removes the first like row whose token matches the signed-in user,
                    // lowers the count and greys the icon. Like: raises the count, colours the
                    // icon orange and reloads likes from page 1, so the user's own row comes from
                    // the server. Both paths update the feed's counter through DynamicListAdapter.
                    if (TextUtils.equals(zan, "1")) {
                        zan = "0";
                        ToastUtil.show("");
                        for (int i = 0; i < zanDatas.size(); i++) {
                            if (TextUtils.equals(zanDatas.get(i).get("zanUserAccessToken"), AppPreferenceStore.getAccessToken())) {
                                zanDatas.remove(i);
                                break;
                            }
                        }
                        zanListView.notifyChange();
                        zanCount--;
                        tvZanNum.setText("" + zanCount);
                        tvZan.setTextColor(getResources().getColor(R.color.react_text_color_gray_dark));
                        ivZan.setImageResource(R.drawable.zan_select_gray);
                        DynamicListAdapter.decrementZanCount(dataIntent.getStringExtra("dynamicId"));
                    } else {
                        zan = "1";
                        ToastUtil.show("");
                        zanCount++;
                        tvZanNum.setText("" + zanCount);
                        tvZan.setTextColor(getResources().getColor(R.color.home_text_color_orange));
                        ivZan.setImageResource(R.drawable.zan_select_orange);
                        zanPageNo = 1;
                        isZanRefresh = true;
                        loadZanData();
                        DynamicListAdapter.incrementZanCount(dataIntent.getStringExtra("dynamicId"));
                    }
                }
            });
            // Returns here because the event was already logged before the request.
            return;
        } else {
            // Any other view id is ignored and logs nothing.
            return;
        }
        StatisticsUtil.onEvent(mark);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results count only when they are RESULT_OK, so a cancelled composer or VIP screen
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FLAG_COMMENT:
                // New comments and new replies both reload the first page and raise the feed's
                // comment count for this post.
                case 113:  //二次评论
                    isCommentRefresh = true;
                    loadCommentData();
                    DynamicListAdapter.incrementCommentCount(dataIntent.getStringExtra("dynamicId"));
                    break;
                // Returning from the VIP screen marks the user as VIP for the rest of this
                // screen's life.
                case 115:
                    isVip = 1;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The order of steps matters. The Intent and dynamicId are read first because the handlers and
     * initData use them. The layout is set before any view lookup. initData runs only after
     * screenWidth and isAutoPlay are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        dataIntent = getIntent();
        dynamicId = dataIntent.getStringExtra("dynamicId");

        setContentView(R.layout.activity_love_cycle_detail);
        setTitleMessage("");
        setBackButton();
        // One ZanView is reused for every like tap. It animates the orange icon from ivZan.
        zanView = new ZanView(this);   //点赞效果
        zanView.setImage(R.drawable.zan_select_orange);

        // The collect icon sits inside the title bar's second right button. It is kept so its
        // image can be swapped as the collected state changes.
        ivCollect = (ImageView) findViewById(androidx.media.R.id.title).findViewById(R.id.rightImgButton2).findViewById(R.id.rightImg2);
        setTitle2Button(R.drawable.ic_collect, new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("");
                // The icon and flag flip at once and the request follows. A success only shows a
                // toast, and no code here puts the icon back.
                if (isCollect) {
                    isCollect = false;
                    ivCollect.setImageResource(R.drawable.ic_collect);

                    HttpParams params = new HttpParams();
                    params.put("dynamicId", dynamicId, new boolean[0]);
                    OkGo.post(MyApplication.apiUrl + "dynamicUncollect.do").tag(HunYuCycleDynamicDetailActivity_backup.this).params(params).execute(new JsonCallback() {


                        @Override
                        public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                            ToastUtil.show("取消收藏成功");
                        }
                    });
                } else {
                    isCollect = true;
                    ivCollect.setImageResource(R.drawable.ic_collect_select);

                    HttpParams params = new HttpParams();
                    params.put("dynamicId", dynamicId, new boolean[0]);
                    OkGo.post(MyApplication.apiUrl + "dynamicCollect.do").tag(HunYuCycleDynamicDetailActivity_backup.this).params(params).execute(new JsonCallback() {


                        @Override
                        public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                            ToastUtil.show("");
                        }
                    });
                }
            }
        });
        setTitleButton(R.drawable.share_choose, new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent("");
                // Share text is the album title for type "3" posts and the content for others.
                // When that is empty, the author's role name and name are used. The share link
                // carries the post id and the signed-in user's token, and the share callback does
                // nothing.
                String content = dataIntent.getStringExtra("content");
                if (TextUtils.equals(dataIntent.getStringExtra("type"), "3")) {
                    content = getIntent().getStringExtra("title");
                }
                String shareContent = TextUtils.isEmpty(content) ? RoleNames.getRoleNameByCode(dataIntent.getStringExtra("role")) + " " + dataIntent.getStringExtra("name") + "" : content;
                String logo = dataIntent.getStringExtra("avatar");

                String shareUrl = MyApplication.webUrl + "appweb/shareDynamic.do?dynamicId=" + dynamicId + "&accessToken=" + AppPreferenceStore.getAccessToken();

                ShareHelper.ShareCallback callback = new ShareHelper.ShareCallback() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success() {

                    }
                };
                SharePopupWindow popup = new SharePopupWindow(HunYuCycleDynamicDetailActivity_backup.this, HunYuCycleDynamicDetailActivity_backup.this, shareContent, null, logo, shareUrl, callback);
                popup.show(HunYuCycleDynamicDetailActivity_backup.this);
            }
        });


        isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);//是否自动播放
        isComment = getIntent().getBooleanExtra("isComment", false);//是否评论

        // screenWidth ends up as the shorter display side whatever the orientation. Example: a
        // 1080x2340 portrait display first gives screenWidth 2340 and screenHeight 1080, and the
        // swap then sets screenWidth to 1080.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        // The activity is the click listener for these four views, so its onClick tells them apart
        // by id.
        lBottomComment.setOnClickListener(this);
        lBottomZan.setOnClickListener(this);
        tvCommentNum.setOnClickListener(this);
        tvZanNum.setOnClickListener(this);

        // Only admins get the long-press sheet. Each item calls dynamicReport with its own action
        // code.
        if (MyApplication.isAdmin()) {
            lDynamicDetail.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    new ActionSheetDialog(HunYuCycleDynamicDetailActivity_backup.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("推荐到婚语圈+作者", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 1);
                        }
                    }).addSheetItem("推荐到婚语圈", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 2);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 11);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 3);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 4);

                        }
                    }).addSheetItem("不在婚语圈显示", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 5);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 6);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 7);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 8);
                        }
                    }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            dynamicReport(dataIntent.getStringExtra("dynamicId"), 9);
                        }
                    }).show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

        // Missing or empty count extras become 0. A non-numeric value makes parseInt throw inside
        // onCreate.
        String commentCountStr = dataIntent.getStringExtra("commentCount");
        commentCount = Integer.parseInt(TextUtils.isEmpty(commentCountStr) ? "0" : commentCountStr);
        tvCommentNum.setText("" + commentCount);

        String zanCountStr = dataIntent.getStringExtra("zanCount");
        zanCount = Integer.parseInt(TextUtils.isEmpty(zanCountStr) ? "0" : zanCountStr);
        tvZanNum.setText("" + zanCount);

        commentListView.setDivider(R.drawable.img_divider_avatar_70);
        // Binds a comment row. The avatar opens the commenter's home, the first two texts are the
        // name and date, and the third is the content. The reply button opens the composer for
        // that comment, and a delete button appears where allowed.
        commentAdapter = new MapListAdapter(getApplicationContext(), commentDatas, new ItemBinder() {
            @Override
            public void handle(ViewHolder holder, final Map<String, String> item, int index) {
                /*头像*/
                final VipImageView image = (VipImageView) holder.views.get(0);
                image.setImage(item.get("commentAvatar"), 32);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.startUserHome(HunYuCycleDynamicDetailActivity_backup.this, item.get("commentAccessToken"), item.get("commentRole"));
                    }
                });

                /*用户名*/
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("commentRole")) + " " + item.get("commentName"));

                /*评论日期*/
                holder.textViews.get(1).setText(item.get("commentDate"));

                /*评论内容*/
                String type = item.get("type");
                final TextView commentContent = holder.textViews.get(2);
                // Type "0" is a direct comment, and its content is read as HTML. Types "1" and "2"
                // start with a reply prefix and a mention of the user being answered.
                if (TextUtils.equals(type, "0")) {   //0、直接评论
                    commentContent.setText(Html.fromHtml(item.get("content")));
                } else if (TextUtils.equals(type, "1")) {   //二次评论
                    commentContent.setText("回复" + "<a href=''>@" + RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name") + "" + item.get("content"));
                    // The wrapper receives the mentioned user's role and token joined by a comma.
                    // Its click splits url on commas and navigates only when there are at least
                    // two parts. Example: "3,abc" opens the user with role "3" and token "abc".
                    new TopicSpanWrapper(HunYuCycleDynamicDetailActivity_backup.this, item.get("role") + "," + item.get("accessToken"), commentContent) {

                        @Override
                        public void onClick(View arg0) {
                            if (!TextUtils.isEmpty(url)) {
                                String[] name = url.split(",");
                                if (name.length > 1) {
                                    String role = name[0];
                                    String accessToken = name[1];
                                    ActivityNavigator.startUserHome(HunYuCycleDynamicDetailActivity_backup.this, accessToken, role);
                                }
                            }
                        }
                    };
                } else if (TextUtils.equals(type, "2")) {  //三次评论
                    commentContent.setText("回复" + "<a href=''>@" + RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name") + "" + item.get("content"));
                    new TopicSpanWrapper(HunYuCycleDynamicDetailActivity_backup.this, item.get("role") + "," + item.get("accessToken"), commentContent) {

                        @Override
                        public void onClick(View arg0) {
                            if (!TextUtils.isEmpty(url)) {
                                String[] name = url.split(",");
                                if (name.length > 1) {
                                    String role = name[0];
                                    String accessToken = name[1];
                                    ActivityNavigator.startUserHome(HunYuCycleDynamicDetailActivity_backup.this, accessToken, role);
                                }
                            }

                        }
                    };

                }

                /*回复*/
                holder.textViews.get(3).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A reply opens the composer as type 1 with the comment id and request
                        // code 113, and its result reloads the comments like a new comment does.
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("type", 1);
                        param.put("dynamicCommentId", item.get("dynamicCommentId"));
                        startIntentForResult(HunyuCycleCommentActivity.class, param, 113);
                        StatisticsUtil.onEvent("");
                    }
                });


                /*删除*/
                if (MyApplication.isAdmin() || TextUtils.equals(item.get("commentAccessToken"), AppPreferenceStore.getAccessToken()) || TextUtils.equals(AppPreferenceStore.getAccessToken(), dataIntent.getStringExtra("accessToken"))) {
                    holder.textViews.get(4).setVisibility(View.VISIBLE);
                    holder.textViews.get(4).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            new AlertDialog(HunYuCycleDynamicDetailActivity_backup.this).builder().setTitle("").setMsg("确定要删除这条评论？").setPositiveButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The delete runs only after the user confirms. On success,
                                    // page 1 reloads, the server message is shown and the feed's
                                    // comment count drops.
                                    HttpParams params = new HttpParams();
                                    params.put("dynamicCommentId", item.get("dynamicCommentId"), new boolean[0]);
                                    OkGo.post(MyApplication.apiUrl + "deleteDynamicComment.do").tag(HunYuCycleDynamicDetailActivity_backup.this).params(params).execute(new ProgressJsonCallback(HunYuCycleDynamicDetailActivity_backup.this, "") {

                                        @Override
                                        public void onSuccess(int error, String message, JSONObject jsonObject, String token) throws Exception {
                                            isCommentRefresh = true;
                                            loadCommentData();
                                            ToastUtil.show(message);
                                            DynamicListAdapter.decrementCommentCount(dataIntent.getStringExtra("dynamicId"));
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
        }, R.layout.item_love_cycle_comment);
        commentListView.setAdapter(commentAdapter);

        zanListView.setDivider(R.drawable.img_divider_avatar_70);
        // A like row shows only the avatar and the role plus name. Tapping the row opens that
        // user's home through the item click listener below.
        zanAdapter = new MapListAdapter(getApplicationContext(), zanDatas, new ItemBinder() {
            @Override
            public void handle(ViewHolder holder, Map<String, String> item, int index) {
                VipImageView image = (VipImageView) holder.views.get(0);
                image.setImage(item.get("avatar"), 32);

                TextView text = holder.textViews.get(0);
                text.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

            }
        }, R.layout.item_love_cycle_zan);
        zanListView.setAdapter(zanAdapter);
        zanListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.ViewGroup parent, View view, int position, Object item) {
                ActivityNavigator.startUserHome(HunYuCycleDynamicDetailActivity_backup.this, zanDatas.get(position).get("zanUserAccessToken"), zanDatas.get(position).get("role"));
                StatisticsUtil.onEvent("");
            }

        });

        // Sets the starting like state and the matching bar colour and icon. Later taps change
        // them only after the server accepts the toggle.
        zan = dataIntent.getStringExtra("");  //1、已赞  0、未赞
        if (TextUtils.equals("1", zan)) {
            tvZan.setTextColor(getResources().getColor(R.color.home_text_color_orange));
            ivZan.setImageResource(R.drawable.zan_select_orange);
        } else {
            tvZan.setTextColor(getResources().getColor(R.color.react_text_color_gray_dark));
            ivZan.setImageResource(R.drawable.zan_select_gray);
        }

        //上拉刷新
        pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // The active tab is detected from the comment underline. When it is visible, load-more and
        // refresh act on comments, and otherwise on likes.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (isFullScreen)
                    pullToRefreshLayout.loadmoreFinish(0);
                else {
                    if (ivCommentLine.getVisibility() == View.VISIBLE) {   //加载评论
                        // More is requested only while the server total exceeds the rows already
                        // loaded. Example: total 23 with 20 loaded fetches another page, while 20
                        // of 20 shows a tip and ends the gesture.
                        if (commentCount > commentDatas.size()) {
                            isCommentRefresh = false;
                            loadCommentData();
                        } else {
                            ToastUtil.showTip("");
                            pullToRefreshLayout.loadmoreFinish(0);
                        }
                    } else {       //加载点赞
                        if (zanCount > zanDatas.size()) {
                            isZanRefresh = false;
                            loadZanData();
                        } else {
                            ToastUtil.showTip("");
                            pullToRefreshLayout.loadmoreFinish(0);
                        }
                    }
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (isFullScreen)
                    pullToRefreshLayout.refreshFinish(0);
                else {
                    // Refresh resets the visible list to page 1.
                    if (ivCommentLine.getVisibility() == View.VISIBLE) {
                        isCommentRefresh = true;
                        loadCommentData();
                    } else {
                        isZanRefresh = true;
                        loadZanData();
                    }
                }
            }
        });

        // initData draws the post, and the first comment page is then fetched whichever tab is
        // showing.
        initData();
        loadCommentData();

        // Opening with isComment scrolls once past the post after the first layout. For albums,
        // the image callback may scroll again after the images load. Without isComment the filler
        // under the comments is hidden.
        if (isComment) {
            lDynamicDetail.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        boolean isFirst = true;

                        @Override
                        public void onGlobalLayout() {
                            if (isFirst) {
                                isFirst = false;
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int height = lDynamicDetail.getMeasuredHeight();
                                        scrollView.scrollTo(0, height);
                                    }
                                });
                            }
                        }
                    });
        } else {
            lEmpty.setVisibility(View.GONE);
        }
        
        // Fetches whether the user has collected this post and sets the icon and flag from the
        // reply.
        HttpParams params = new HttpParams();
        params.put("dynamicId", dynamicId, new boolean[0]);
        OkGo.post(MyApplication.apiUrl + "getDynamicCollect.do").tag(this).params(params).execute(new JsonCallback() {


            @Override
            public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                String isCollect = root.getString("isCollect");  //1、已收藏  0、未收藏
                if (TextUtils.equals(isCollect, "1")) {
                    ivCollect.setImageResource(R.drawable.ic_collect_select);
                    // The qualified name is needed because the local isCollect string hides the
                    // field.
                    HunYuCycleDynamicDetailActivity_backup.this.isCollect = true;
                } else {
                    ivCollect.setImageResource(R.drawable.ic_collect);
                    HunYuCycleDynamicDetailActivity_backup.this.isCollect = false;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning false stops the search UI from opening on this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clears views kept by DynamicListAdapter and releases the pull layout before the activity
        // is torn down.
        DynamicListAdapter.clearSharedViews();

        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.destroryView();
            pullToRefreshLayout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces link spans in the post text so taps are handled here. One branch offers a call
     * dialog for a number that passes AppUtils.isValidPhoneNumber, and http links open
     * WebActivity.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.startsWith("")) {
                if (mUrl.length() >= 11) {
                    String phone = mUrl.substring(4, mUrl.length());
                    if (AppUtils.isValidPhoneNumber(phone)) {
                        AppUtils.showCallDialog(HunYuCycleDynamicDetailActivity_backup.this, phone);
                    }
                }
            } else if (mUrl.startsWith("http")) {
                // The page opens in WebActivity from the application context, and
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-activity context.
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("href", mUrl.toString());
                getApplicationContext().startActivity(intent);
            }
            widget.setBackgroundColor(Color.parseColor(""));
        }
    }

    /**
     * Carries the whole comma-separated image string and the tapped index, so the photo viewer can
     * open on that picture and page through the rest.
     */
    class ImageClickListener implements OnClickListener {
        public String images;
        private int position = 0;

        public ImageClickListener(String images, int position) {
            this.images = images;
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("position", position);
            param.put("images", images);
            startIntent(HomePhotoActivity.class, param);
        }
    }

    /**
     * 加载赞数据
     */
    private void loadZanData() {
        // Paging works as in loadCommentData, with one difference. A refresh clears the list only
        // when the reply holds rows, so a refresh that returns nothing keeps the old rows.
        HttpParams params = new HttpParams();
        if (isZanRefresh) {
            zanPageNo = 1;
        }
        params.put("dynamicId", dataIntent.getStringExtra("dynamicId"), new boolean[0]);
        if (isZanRefresh) {
            params.put("pageNo", zanPageNo, new boolean[0]);
        } else {
            params.put("pageNo", zanPageNo + 1, new boolean[0]);
        }
        params.put("pageSize", zanPageSize, new boolean[0]);
        OkGo.post(MyApplication.apiUrl + "").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
                pullToRefreshLayout.refreshFinish(0);
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onError(String response) {
                super.onError(response);
                ToastUtil.show(response);
            }

            @Override
            public void onSuccess(int statusCode, String statusMessage, JSONObject root, String body) throws Exception {
                zanCount = root.getInt("total");
                tvZanNum.setText("" + zanCount);

                JSONArray dynamicZans = root.getJSONArray("dynamicZans");
                // Example: after the last like is removed, a refreshed empty page keeps zanDatas
                // unchanged, although zanCount still takes the server total.
                if (dynamicZans.length() > 0 && isZanRefresh) {
                    zanDatas.clear();
                } else {
                    if (dynamicZans.length() > 0 && !isZanRefresh) {
                        zanPageNo++;
                    }
                }
                // New rows are appended, and notifyChange redraws the like list from zanDatas.
                zanDatas.addAll(JsonUtils.jsonArrayToMapList(dynamicZans));
                zanListView.notifyChange();
            }
        });
    }

}
