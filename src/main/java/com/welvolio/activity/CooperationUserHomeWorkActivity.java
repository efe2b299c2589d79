/*
 * Displays one work of a cooperating user. A header shows the owner's avatar, role and name, team,
 * location and price. Below it comes either a video cover or a list of text and image blocks.
 * onCreate reads userAccessToken and dynamicId from the intent, wires the video click and the
 * press-and-hold price hint, and calls loadData once. The success callback stores the team id,
 * price and share values in fields that the later click handlers read. It also builds the body
 * from the nested dynamic object and attaches the title share button.
 */
package com.welvolio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.VideoIdParser;
import com.welvolio.view.CooperationPricePopWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.VipImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationUserHomeWorkActivity extends BaseActivity {

    private VipImageView ivAvatar;
    private TextView tvName;
    private TextView tvTeamName;
    private TextView tvCity;
    private TextView tvPrice;
    private ImageView ivCooperationPrice;

    private ImageView ivVideoImage;
    private TextView tvCooperation;
    private TextView tvContent;
    private ImageView ivCooperation;
    private LinearListView teletextListView;

    private String userAccessToken;
    private String dynamicId;

    /**
     * Stays null until a video work has loaded; the cover click passes whatever is stored here to
     * the player.
     */
    private String videoUrl = null;

    private int role;
    private String avatar;
    private String name;
    private String teamId;
    private String teamName;
    private String cooperation;
    private String price;
    /**
     * Filled by loadData and handed to the price popup when that popup is first created.
     */
    private String cooperationPrice;

    private String shareLogo;
    private String shareTitle;
    private String shareUrl;

    /**
     * Read by the title share button that loadData attaches after a successful response.
     */
    private String shareCooperationUrl;
    private String shareCooperationTitle;
    private String shareCooperationLogo;

    /**
     * Created lazily on the first press of the price icon and reused for every later press.
     */
    private CooperationPricePopWindow pricePopWindow;
    private View lVideo;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The team link only receives this listener when the loaded work has a team id.
        if (view.getId() == R.id.tvTeamName) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("teamId", teamId);
            startIntent(CooperationTeamHomeActivity.class, params);
        } else if (view.getId() == R.id.ivVideoImage) {
            VideoIdParser.playVideo(this, videoUrl, dynamicId, userAccessToken);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("userAccessToken", userAccessToken);
        params.put("dynamicId", dynamicId);
        PostRequest request = OkGo.post(MyApplication.baseUrl + "getCooperationUserWork.do");
        request.tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The dialog is closed in onAfter, which runs after both success and error.
                showProgressDialog("加载中");
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject data, String totalMsg) throws Exception {
                role = data.getInt("role");
                // Both the header and the screen title show the role label for the numeric role
                // code, followed by the user's name.
                name = RoleNames.getRoleNameByCode(String.valueOf(role)) + " " + data.getString("name");
                avatar = data.getString("avatar");
                ivAvatar.setImage(avatar, 64);
                tvName.setText(name);
                setTitleMessage(name);
                teamId = data.getString("teamId");
                teamName = data.getString("teamName");
                // An empty team id hides the team link altogether.
                if (TextUtils.isEmpty(teamId)) {
                    tvTeamName.setVisibility(View.GONE);
                } else {
                    tvTeamName.setVisibility(View.VISIBLE);
                    tvTeamName.setText(teamName);
                    tvTeamName.setOnClickListener(CooperationUserHomeWorkActivity.this);
                }
                String province = data.getString("province");
                String city = data.getString("city");
                tvCity.setText(province + " " + city);
                price = data.getString("price");
                // An empty price shows nothing, rather than the currency suffix on its own.
                tvPrice.setText(TextUtils.isEmpty(price)?"":price + "元");
                // Made visible once data has arrived, because its popup reads cooperationPrice.
                ivCooperationPrice.setVisibility(View.VISIBLE);
                cooperationPrice = data.getString("cooperationPrice");

                shareLogo = data.getString("shareLogo");
                shareTitle = data.getString("shareTitle");
                shareUrl = data.getString("shareUrl");

                shareCooperationUrl = data.getString("shareCooperationUrl");
                shareCooperationTitle = data.getString("shareCooperationTitle");
                shareCooperationLogo = data.getString("shareCooperationLogo");


                // The dynamic value is itself a JSON string, so it is parsed into an object here.
                // It is final so the item click handler can read its teletexts again later.
                final JSONObject dynamic = new JSONObject(data.getString("dynamic"));
                // Type "2" marks a video work; any other type is rendered as a list of teletext
                // blocks.
                if (TextUtils.equals(dynamic.getString("type"), "2")) {
                    lVideo.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImageNoCache(dynamic.getString("images"), ivVideoImage);
                    tvContent.setText(dynamic.getString("content"));
                    videoUrl = dynamic.getString("url");
                    // Playback starts automatically once the work loads, in addition to the cover
                    // click handled in onClick.
                    VideoIdParser.playVideo(CooperationUserHomeWorkActivity.this, videoUrl, dynamicId, userAccessToken);

                } else {
                    final List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
                    // A missing or malformed teletexts value is only logged, and the list keeps
                    // whatever items were parsed before the failure.
                    try {
                        String teletexts = dynamic.getString("teletexts");
                        JSONArray array = new JSONArray(teletexts);
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> map = JsonUtils.jsonToMap(array.getJSONObject(i));
                            listData.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    teletextListView.setDivider(2131166436);

                    MapListAdapter adapter = new MapListAdapter(getApplicationContext(), listData, new MapListAdapter.ItemBinder() {
                        @Override
                        public void handle(final MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                            // Type "1" blocks show their image and hide the text view, while all
                            // others show their content text and hide the image view. Both
                            // visibilities are set on every bind, so each row shows exactly one of
                            // the two views.
                            if (TextUtils.equals(map.get("type"), "1")) {
                                holder.imageViews.get(0).setVisibility(View.VISIBLE);
                                holder.textViews.get(0).setVisibility(View.GONE);
                                // The listener callbacks are empty, so loading and failure display
                                // follow ImageOptions.defaultOptions alone.
                                ImageLoader.getInstance().displayImage(map.get("image"), holder.imageViews.get(0), ImageOptions.defaultOptions, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });
                            } else {
                                holder.imageViews.get(0).setVisibility(View.GONE);
                                holder.textViews.get(0).setVisibility(View.VISIBLE);
                                holder.textViews.get(0).setText(map.get("content"));
                            }
                        }
                    }, R.layout.activity_home_teletext_detail_item);
                    teletextListView.setAdapter(adapter);

                    teletextListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

                        @Override
                        public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                            // Only image blocks react to clicks; text blocks are ignored.
                            if (TextUtils.equals(listData.get(position).get("type"), "1")) {
                                try {
                                    Map<String, Object> params = new HashMap<>();
                                    // The teletexts are parsed again from the dynamic object so
                                    // that the image and bigImage values come straight from the
                                    // JSON, not from the adapter maps.
                                    String teletexts = dynamic.getString("teletexts");
                                    JSONArray array = new JSONArray(teletexts);

                                    String images = "";
                                    String bigImages = "";
                                    // index of the clicked item among the image items only
                                    int current = 0;
                                    // Joins all image blocks into comma-separated strings and
                                    // converts the clicked position among all blocks into its
                                    // index among image blocks. For example, with types [text,
                                    // image, text, image] and a click at position 3, current is 1
                                    // when i reaches 3, so position 1 is sent.
                                    for (int i = 0; i < array.length(); i++) {
                                        if (TextUtils.equals(array.getJSONObject(i).getString("type"), "1")) {
                                            images += array.getJSONObject(i).getString("image") + ",";
                                            bigImages += array.getJSONObject(i).getString("bigImage") + ",";
                                            if (i == position) {
                                                params.put("position", current);
                                            }
                                            current++;
                                        }
                                    }
                                    // Drops the trailing comma; the clicked block is itself an
                                    // image, so at least one entry was appended.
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
                }
                // The share button is attached only after a successful load, and its click reads
                // the cooperation share fields set above.
                setTitleButton(2131165929, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes an empty string between the title and the logo; the start and
                        // success callbacks do nothing.
                        new SharePopupWindow(CooperationUserHomeWorkActivity.this, CooperationUserHomeWorkActivity.this, shareCooperationTitle, "", shareCooperationLogo, shareCooperationUrl, new ShareHelper.ShareCallback() {
                            @Override
                            public void start() {

                            }

                            @Override
                            public void success() {

                            }
                        }).show(CooperationUserHomeWorkActivity.this);
                    }
                });
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showToast(error);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                closeProgressDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_userhome_work);
        setTitleMessage("作品");
        setBackButton();

        userAccessToken = getIntent().getStringExtra("userAccessToken");
        dynamicId = getIntent().getStringExtra("dynamicId");
        ivVideoImage.setOnClickListener(this);

        ivCooperationPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing shows the price popup, and releasing or cancelling the touch dismisses
                // it.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (pricePopWindow == null) {
                        pricePopWindow = new CooperationPricePopWindow(CooperationUserHomeWorkActivity.this, cooperationPrice);
                    }
                    pricePopWindow.show(view);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pricePopWindow != null) {
                        pricePopWindow.dismiss();
                    }
                }
                // Returning true consumes the press, which Android requires before the later
                // ACTION_UP or ACTION_CANCEL events reach this listener.
                return true;
            }
        });

        // The work is loaded once only; this screen offers no refresh.
        loadData();
    }
}
