/*
 * Runs a VIP purchase screen. onCreate reads the launch extras, attaches click handling and two
 * list adapters, then calls loadData, which fetches membership info and fills the prices, the icon
 * grid, the benefit list and the scrolling user names. Tapping a plan tile stores its code in type
 * and highlights it; the open button then shows a payment popup whose Alipay or WeChat choice
 * posts an order request and hands the returned JSON to the inherited callAliPay or callWeiXinPay.
 * paySuccess reports RESULT_OK and reloads. Later click handlers read type, enterType,
 * schoolCourseId and the two strings that loadData fills.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.view.AdVipBuyPopupWindow;
import com.welvolio.view.MusicVipBuyPopupWindow;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.ScrollTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicVipActivity extends BasePayActivity {

    /**
     * Action of the broadcast that jumpWeddingOrderList sends just before it closes this screen.
     */
    public static final String ACTION_JUMP_WEDDING_ORDER = "com.welvolio.activity.MusicVipActivity.ACTION_JUMP_WEDDING_ORDER";
    /**
     * Plan codes kept in type; the two membership codes reach the server as the "type" order
     * parameter, while TYPE_REMOVE_AD is never passed to openVip and instead opens the ad-removal
     * popup.
     */
    private static final int TYPE_YEAR = 1;//年卡会员
    private static final int TYPE_BAN_YEAR = 2;//半年会员
    private static final int TYPE_REMOVE_AD = 3;//去广告

    private View lBack;
    private View lYear, lBanYear, lDay;
    private View lRemoveAd;
    private Button btnOpenVip;
    private Button btnFreeVip;
    private GridView gridView;
    private ScrollListView listView;
    private TextView tvVipText;
    private TextView tvYearPrice;
    private TextView tvYearPriceText;
    private TextView tvBanPrice;
    private TextView tvBanPriceText;
    private TextView tvVipHint;
    private TextView tvRemoveAdPrice;
    private TextView tvRemoveAdPriceText;
    /**
     * Stays null until onCreate, which sets it from the "enterType" extra with 1 as default, so
     * the unboxing comparison in jumpWeddingOrderList is only safe after onCreate.
     */
    private Integer enterType = null;//1.婚礼订单目录查看  2.课程页面
    private ScrollTextView scrollTextView;

    /**
     * Backs gridView with listDatas; loadData clears and refills that same list object in place,
     * so the adapter keeps seeing it.
     */
    MapListAdapter adapter = null;
    private List<Map<String,String>> listDatas = new ArrayList<Map<String, String>>();

    /**
     * Backs listView with listItems, refilled in place by loadData the same way as listDatas.
     */
    private MapListAdapter itemAdapter = null;
    private List<Map<String,String>> listItems = new ArrayList<Map<String, String>>();

    /**
     * Suffix appended to "支付宝支付" in openVip; it stays empty until a response carries a non-null
     * "vipAlipayText".
     */
    private String vipAlipayText = "";

    /**
     * onCreate overwrites this with the "schoolCourseId" extra, which is null when the launching
     * intent lacks it, and the value is sent as-is with both membership order requests.
     */
    private String schoolCourseId = "";

    /**
     * Defaults to the year plan, so pressing the open button without tapping a tile buys the year
     * membership.
     */
    private int type = TYPE_YEAR;

    /**
     * Raw string from the server that the ad-removal popup parses through setData; it stays empty
     * until a response contains "removeAdPrice".
     */
    private String adVipPriceList = "";

    /**
     * Posts the plan code together with enterType and schoolCourseId; tag(this) links the request
     * to this activity so it can be cancelled by tag, and the order JSON from a successful
     * response goes straight to callAliPay.
     */
    private void generateAlipayVipOrder(int type){
        HttpParams params = new HttpParams();
        params.put("type",type);
        params.put("enterType",enterType);
        params.put("schoolCourseId",schoolCourseId);
        OkGo.<String>post(MyApplication.baseUrl+"generateAliPayVipOrder.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int result, String msg, JSONObject jsonObject, String rowId) throws Exception {
                        callAliPay(jsonObject);
                    }
                });
    }

    /**
     * Same request as generateAlipayVipOrder except for the endpoint and the payment call, so
     * parameter changes should be made in both.
     */
    private void generateWeixinVipOrder(int type){
        HttpParams params = new HttpParams();
        params.put("type",type);
        params.put("enterType",enterType);
        params.put("schoolCourseId",schoolCourseId);
        OkGo.<String>post(MyApplication.baseUrl+"generateWeiXinVipOrder.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int result, String msg, JSONObject jsonObject, String rowId) throws Exception {
                        callWeiXinPay(jsonObject);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The superclass handler runs first for every click; the id chain below only adds this
        // screen's own targets.
        super.onClick(view);

        if (view.getId()==R.id.l_back){
            finish();
        }else if (view.getId()==R.id.l_year){
            // Each tile branch resets all four backgrounds before setting type, so exactly one
            // tile looks selected and it always matches type.
            lYear.setBackgroundResource(R.drawable.shape_music_vip_selected);
            lBanYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lDay.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lRemoveAd.setBackgroundResource(R.drawable.shape_music_vip_normal);
            type = TYPE_YEAR;
        }else if (view.getId()==R.id.l_ban_year){
            lYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lBanYear.setBackgroundResource(R.drawable.shape_music_vip_selected);
            lDay.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lRemoveAd.setBackgroundResource(R.drawable.shape_music_vip_normal);
            type = TYPE_BAN_YEAR;
        }else if (view.getId()==R.id.l_remove_ad){
            lYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lBanYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lDay.setBackgroundResource(R.drawable.shape_music_vip_normal);
            lRemoveAd.setBackgroundResource(R.drawable.shape_music_vip_selected);
            type = TYPE_REMOVE_AD;
        }else if (view.getId()==R.id.btn_open_vip){
            // The membership codes go through openVip, while the ad-removal code opens a separate
            // popup that lets the user pick an ad VIP variant.
            if (type == TYPE_BAN_YEAR) {
                openVip(TYPE_BAN_YEAR);
            } else if (type == TYPE_YEAR) {
                openVip(TYPE_YEAR);
            } else if (type == TYPE_REMOVE_AD) {
                // A new popup is built on every press; inside the anonymous callbacks
                // MusicVipActivity.this is needed for the tag and the progress callback, because
                // plain this refers to the callback object.
                AdVipBuyPopupWindow adVipBuyPopupWindow = new AdVipBuyPopupWindow(getApplicationContext(), this, new AdVipBuyPopupWindow.CallBack() {
                    @Override
                    public void alipayPay(String adVipType) {
                        HttpParams params = new HttpParams();
                        params.put("adVipType", adVipType);
                        OkGo.<String>post(MyApplication.baseUrl + "adVipAlipayOrder.do").tag(MusicVipActivity.this)
                                .params(params)
                                .execute(new ProgressJsonCallback(MusicVipActivity.this, "提交数据") {
                                    @Override
                                    public void onSuccess(int result, String msg, JSONObject jsonObject, String rowId) throws Exception {
                                        callAliPay(jsonObject);
                                    }
                                });
                    }

                    @Override
                    public void weixinPay(String adVipType) {
                        HttpParams params = new HttpParams();
                        params.put("adVipType", adVipType);
                        OkGo.<String>post(MyApplication.baseUrl + "adVipWeixinOrder.do").tag(MusicVipActivity.this)
                                .params(params)
                                .execute(new ProgressJsonCallback(MusicVipActivity.this, "提交数据") {
                                    @Override
                                    public void onSuccess(int result, String msg, JSONObject jsonObject, String rowId) throws Exception {
                                        callWeiXinPay(jsonObject);
                                    }
                                });
                    }
                });
                // If loadData has not yet succeeded, the popup receives the empty default string.
                adVipBuyPopupWindow.setData(adVipPriceList);
                adVipBuyPopupWindow.show(this);
            }
        }else if (view.getId()==R.id.l_invite || view.getId()==R.id.btn_invite){
            // The invite row and the invite button lead to the same screen.
            ActivityNavigator.startActivityByClass(this, InviteRegisterActivity.class);
        }
    }

    /**
     * 开通会员
     * @param type 1.年会员 2.半年会员
     */
    public void openVip(final int type){
        // type is final so both payment callbacks capture the plan chosen when the popup opened,
        // not a later tile change.
        MusicVipBuyPopupWindow popupWindow = new MusicVipBuyPopupWindow(this, this, new MusicVipBuyPopupWindow.CallBack() {
            @Override
            public void alipayPay() {
                generateAlipayVipOrder(type);
            }
            @Override
            public void weixinPay() {
                generateWeixinVipOrder(type);
            }
        });
        // Title is chosen by code: 1 gives "婚语年卡会员", 2 gives "婚语半年会员", and any other value falls
        // back to "婚语VIP".
        popupWindow.setTitle(type==TYPE_YEAR?"婚语年卡会员":type==TYPE_BAN_YEAR?"婚语半年会员":"婚语VIP");
        popupWindow.setAlipayText("支付宝支付"+vipAlipayText);
        popupWindow.show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_vip);

        // Extras are read before loadData runs, because the order requests and
        // jumpWeddingOrderList depend on them.
        enterType=getIntent().getIntExtra("enterType",1);
        schoolCourseId=getIntent().getStringExtra("schoolCourseId");
        String alertTitle=getIntent().getStringExtra("alertTitle");
        // The alert only appears when the launcher passed a non-empty "alertTitle".
        if (!TextUtils.isEmpty(alertTitle)){
            showAlertDialog(alertTitle);
        }

        lBack.setOnClickListener(this);
        lYear.setOnClickListener(this);
        lBanYear.setOnClickListener(this);
        lDay.setOnClickListener(this);
        lRemoveAd.setOnClickListener(this);

        // Each grid cell shows the "text" and "icon" fields of one server icon entry.
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                holder.texts.get(0).setText(data.get("text"));
                ImageLoader2.loadThumbnail38(data.get("icon"), holder.images.get(0));
            }
        }, R.layout.adapter_music_vip_icon);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Actions depend on position alone, not on the row data, so they assume the server
                // sends icons in a fixed order: 0 opens sorting, 1 and 2 try the wedding order
                // list, 3 the school screen, 4 the music types, and higher positions do nothing.
                if (i==0){
                    ActivityNavigator.startActivityByClass(MusicVipActivity.this, SortActivity.class);
                }else if (i==1 || i==2){
                    jumpWeddingOrderList();
                }else if (i==3){
                    ActivityNavigator.startActivityByClass(MusicVipActivity.this, SchoolActivity.class);
                }else if (i==4){
                    ActivityNavigator.startActivityByClass(MusicVipActivity.this, MusicTypeActivity.class);
                }
            }
        });

        itemAdapter = new MapListAdapter(getApplicationContext(), listItems, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, final int position) {
                holder.texts.get(0).setText(data.get("title"));
                holder.texts.get(1).setText(data.get("content"));
                // INVISIBLE rather than GONE keeps the button's space, so rows with and without a
                // button line up.
                if (TextUtils.isEmpty(data.get("button"))) {
                    holder.texts.get(2).setVisibility(View.INVISIBLE);
                } else {
                    holder.texts.get(2).setVisibility(View.VISIBLE);
                    holder.texts.get(2).setText(data.get("button"));
                }

                // A new listener is set on each bind and replaces the old one, so after a recycled
                // view is rebound, a tap uses that view's current position.
                holder.texts.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position==0){
                            jumpWeddingOrderList();
                        }else if (position==1){
                            //更多积分
                            ActivityNavigator.startActivityByClass(MusicVipActivity.this, SortIntegralActivity.class);
                        }else if (position==2){
                            jumpWeddingOrderList();
                        }else if (position==3){
                            ActivityNavigator.startActivityByClass(MusicVipActivity.this, SchoolActivity.class);
                        }else if (position==4){
                            ActivityNavigator.startActivityByClass(MusicVipActivity.this, MusicTypeActivity.class);
                        }
                    }
                });

                ImageLoader2.loadThumbnail38(data.get("icon"), holder.images.get(0));
            }
        }, R.layout.adapter_music_vip_item);
        listView.setAdapter(itemAdapter);
        listView.setDividerHeight(0);

        // Runs after both adapters exist, because the response handler notifies them.
        loadData();
    }

    @Override
    protected void loadData() {
        // The request carries no parameters; the keys read with getString but not checked with
        // isNull are expected in every response, since getString throws when a key is absent and
        // that stops the rest of the handler.
        super.loadData();

        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl+"vipUserInfoNew.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this,"提交数据") {
                    @Override
                    public void onSuccess(int result, String msg, JSONObject jsonObject, String rowId) throws Exception {
                        tvVipText.setText(jsonObject.getString("vipText"));

                        tvYearPrice.setText(jsonObject.getString("yearPrice"));
                        tvYearPriceText.setText(jsonObject.getString("yearPriceText"));
                        tvBanPrice.setText(jsonObject.getString("banPrice"));
                        tvBanPriceText.setText(jsonObject.getString("banPriceText"));

                        tvVipHint.setText(jsonObject.getString("vipHint"));

                        //开通VIP -- 图标
                        if (!jsonObject.isNull("icons")) {
                            JSONArray array = jsonObject.getJSONArray("icons");
                            // The old rows are cleared before the refill so a reload replaces them
                            // instead of adding to them; when "icons" is missing or null, the
                            // previous rows stay.
                            listDatas.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, String> map = JsonUtils.jsonToMap(array.getJSONObject(i));
                                listDatas.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        //开通VIP -- 列表
                        if (!jsonObject.isNull("items")) {
                            JSONArray array = jsonObject.getJSONArray("items");
                            listItems.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, String> map = JsonUtils.jsonToMap(array.getJSONObject(i));
                                listItems.add(map);
                            }
                            itemAdapter.notifyDataSetChanged();
                        }
                        //支付宝支付按钮的附加文字
                        if (!jsonObject.isNull("vipAlipayText")) {
                            // When the key is absent, the suffix from an earlier load is kept.
                            vipAlipayText = jsonObject.getString("vipAlipayText");
                        }

                        //加载的时候自动滚动到顶部
                        scrollTop();

                        // An empty array hides the ticker, while a missing key leaves its
                        // visibility as it was.
                        if (!jsonObject.isNull("vipUsers")) {
                            List<Map<String, String>> vipList = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("vipUsers"));
                            if (vipList.size() > 0) {
                                scrollTextView.setVisibility(View.VISIBLE);
                                scrollTextView.setList(vipList);
                                scrollTextView.startScroll();
                            } else {
                                scrollTextView.setVisibility(View.GONE);
                            }
                        }

                        // Runs after every successful load, including the reload from paySuccess,
                        // so with the "removeAd" extra set, any tile the user picked is reset to
                        // ad removal each time.
                        if (getIntent().getBooleanExtra("removeAd", false)) {
                            lYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
                            lBanYear.setBackgroundResource(R.drawable.shape_music_vip_normal);
                            lDay.setBackgroundResource(R.drawable.shape_music_vip_normal);
                            lRemoveAd.setBackgroundResource(R.drawable.shape_music_vip_selected);
                            type = TYPE_REMOVE_AD;
                        }

                        if (!jsonObject.isNull("removeAdPrice")) {
                            // Only "removeAdPrice" is checked; the text and price-list keys are
                            // read with getString and must be present whenever it is.
                            tvRemoveAdPrice.setText(jsonObject.getString("removeAdPrice"));
                            tvRemoveAdPriceText.setText(jsonObject.getString("removeAdPriceText"));
                            adVipPriceList = jsonObject.getString("adVipPriceList");
                        }

                    }
                });
    }

    private void scrollTop() {
        // setSelection jumps to the first row at once, and smoothScrollToPosition then scrolls
        // there with animation in case the list is still moving.
        listView.setSelection(0);
        listView.setSelectionAfterHeaderView();
        listView.smoothScrollToPosition(0);
    }

    private void jumpWeddingOrderList() {
        // The broadcast is sent only when enterType is 1 and the stored role is not 1; otherwise
        // the tap does nothing. For example, a screen opened with enterType 2 ignores these taps.
        if (enterType==1 && AppPreferenceStore.getRole() != 1) {
            Intent intent = new Intent();
            intent.setAction(ACTION_JUMP_WEDDING_ORDER);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void paySuccess() {
        // Setting RESULT_OK lets the calling screen see the purchase; the reload then updates the
        // membership text and prices shown here.
        setResult(RESULT_OK);
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops the scrolling ticker before the base teardown so it does not keep running after
        // the screen is gone.
        scrollTextView.stopScroll();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
