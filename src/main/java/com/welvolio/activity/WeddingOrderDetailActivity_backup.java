/*
 * Detail screen for one order, identified by the weddingOrderId intent extra. onCreate wires the
 * views and calls loadData, which fetches the order detail, fills the header and the
 * state-dependent buttons, and then requests the first page of responding users. loadOrderUserList
 * pages each of four tabs (types 1 to 4) into its own cached list, and the adapter is pointed at
 * the list of whichever tab's suffix-1 underline is visible, which is the only record of the
 * selected tab. Reaching the bottom of the scroll view requests the next page of the current tab
 * until its size equals the server total, and scrolling past the top block shows lOrderUserTitle2.
 * Each row can be collected, cooperated with, deleted, selected, chatted with, called or shared;
 * collect and cooperation changes are remembered per weddingOrderUserId in two maps, and delete
 * and select rewrite every cached list.
 */
package com.welvolio.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.WeixinProgramShareInfo;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.CooperationShareDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.TitleScrollView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeddingOrderDetailActivity_backup extends BaseActivity implements TitleScrollView.OnScrollListener {

    /**
     * Tab widgets come in pairs with suffixes 1 and 2. Every select method styles both copies the
     * same way, while refreshOrderUserListData and onScrollBottom read only the suffix-1 underline
     * to decide which tab is current, so the two copies must be kept in step.
     */
    private View ivZuiXin1;
    private TextView tvZuiXin1;
    private View lZuiXin1;
    private View tvZuiXinLine1;
    private View ivZuiXin2;
    private TextView tvZuiXin2;
    private View lZuiXin2;
    private View tvZuiXinLine2;
    private TextView tvCollect1;
    private View lCollect1;
    private View tvCollectLine1;
    private TextView tvCollect2;
    private View lCollect2;
    private View tvCollectLine2;
    private TextView tvAttention1;
    private View lAttention1;
    private View tvAttentionLine1;
    private TextView tvAttention2;
    private View lAttention2;
    private View tvAttentionLine2;
    private TextView tvCity1;
    private View lCity1;
    private View tvCityLine1;
    private TextView tvCity2;
    private View lCity2;
    private View tvCityLine2;
    private TextView tvEmpty;
    private TextView tvDate;
    private TextView tvRole;
    private TextView tvAddress;
    private TextView tvScheduleCount;
    private TextView tvAskCount;
    private TextView tvPrice;
    private TextView tvComment;
    private TitleScrollView scrollView;
    private View lTop;
    private View lOrderUserTitle1;
    private View lOrderUserTitle2;
    /**
     * Footer indicator that onBefore shows while a page after the first is loading and that
     * onAfter hides again.
     */
    private View lLoadMore;
    private LinearListView orderUserListView;
    private OrderUserAdapter orderUserAdapter;

    /**
     * Rows the adapter renders. After the first setData call this is the very same list object as
     * one of the four tab caches below, so clearing or appending to that cache changes what the
     * adapter sees.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();
    /**
     * One cache per tab, filled page by page. A cache keeps its rows when another tab is shown, so
     * switching back to "newest" can redisplay it without a new request.
     */
    private List<Map<String, String>> newOrderUserList = new ArrayList<>();
    private List<Map<String, String>> collectOrderUserList = new ArrayList<>();
    private List<Map<String, String>> attentionOrderUserList = new ArrayList<>();
    private List<Map<String, String>> cityOrderUserList = new ArrayList<>();

    /**
     * Measured once in initView after the first layout pass; onScroll compares the scroll offset
     * with it.
     */
    private int topHeight = 0;//顶部高度
    /**
     * Sent with every list request; page N therefore asks the server for rows 6*(N-1)+1 to 6*N.
     */
    private int pageSize = 6;

    /**
     * TYPE说明：1-最新，2-收藏，3-关注，4-同城
     */

    private int typeNew = 1;
    private int typeCollect = 2;
    private int typeAttention = 3;
    private int typeCity = 4;
    /**
     * Next page to request for each tab. Each starts at 1, goes up by one after every successful
     * response for its type, and the collect, attention and city counters are reset to 1 on every
     * tab click. A response for page 1 clears that tab's cache first.
     */
    private int pageNoNew = 1;
    private int pageNoCollect = 1;
    private int pageNoAttention = 1;
    private int pageNoCity = 1;
    /**
     * Server totals per tab. They start at -1, so an empty cache (size 0) never matches them
     * before the first response, and onScrollBottom only treats a tab as fully loaded once its
     * cache size equals the last reported total.
     */
    private int totalNew = -1;
    private int totalCollect = -1;
    private int totalAttention = -1;
    private int totalCity = -1;
    /**
     * Set in onBefore and cleared in onAfter of each list request, so onScrollBottom does not
     * start a second request while one is running.
     */
    private boolean isLoad = false;
    private String weddingOrderId;

    /**
     * Taken from the detail response and sent with every list request; loadData only starts the
     * first list request after it has been set.
     */
    private String lastLookTime = "";//上次查看时间
    /**
     * Detail state string. Only "1" enables the stop button and the invite share; "2", "3" and "4"
     * gray the stop button and add the delete title button.
     */
    private String state = "1";//状态：1-在找档期

    /**
     * Keyed by weddingOrderUserId with "0" or "1". During binding the value here is read before
     * the row's own "cooperation" field, so a change made in one tab also shows for the same
     * user's row objects in the other tabs' caches.
     */
    private Map<String, String> cooperationMap = new HashMap<>();//合作状态修改记录
    /**
     * Same scheme as cooperationMap, for the row "collect" field.
     */
    private Map<String, String> collectMap = new HashMap<>();//收藏状态修改记录

    /**
     * Position of the single row whose operation panel is open, or -1 when none is open. Every tab
     * switch resets it, because positions refer to the list that was showing.
     */
    private int currentOperateIndex = -1;//当前选择操作位置

    /**
     * Its click listener is this activity only while state is "1"; otherwise it is null, so taps
     * are ignored.
     */
    private Button btnStop;

    private WeixinProgramShareInfo weixinProgramShareInfo;//邀请分享
    private View lWeixinInvite;

    /**
     * Must run after setContentView and before loadData: it installs the adapter that
     * refreshOrderUserListData feeds and routes the tab and invite clicks to onClick.
     */
    private void initView() {

        orderUserAdapter = new OrderUserAdapter();
        orderUserListView.setDivider(2131165609);
        orderUserListView.setAdapter(orderUserAdapter);

        // The height of lTop is 0 until the first layout pass, so it is read inside a global
        // layout callback.
        lTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, even though global layout
                // fires on every later relayout.
                lTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                topHeight = lTop.getHeight();
                // The scroll listener is attached only now, so onScroll never compares offsets
                // against an unmeasured height of 0.
                scrollView.setOnScrollListener(WeddingOrderDetailActivity_backup.this);
            }
        });

        // Both copies of every tab go to the same onClick branch, so tapping either copy selects
        // the tab the same way.
        lZuiXin1.setOnClickListener(this);
        lZuiXin2.setOnClickListener(this);
        lCollect1.setOnClickListener(this);
        lCollect2.setOnClickListener(this);
        lAttention1.setOnClickListener(this);
        lAttention2.setOnClickListener(this);
        lCity1.setOnClickListener(this);
        lCity2.setOnClickListener(this);
        lWeixinInvite.setOnClickListener(this);

    }

    /**
     * Requests one page of responders for a tab type and merges it into that tab's cache. Page 1
     * replaces the cache, and later pages append to it. The page counter for the type is advanced
     * in the success handler, not here, so a failed request retries the same page next time.
     */
    private void loadOrderUserList(final int type, int pageNo) {
        HttpParams params = new HttpParams();
        params.put("weddingOrderId", weddingOrderId);
        params.put("type", type);
        params.put("lastLookTime", lastLookTime);
        params.put("pageNo", pageNo);
        // The page size is fixed at 6 for all four types.
        params.put("pageSize", pageSize);

        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "listWeddingOrderUser.do").tag(this).params(params);
        postRequest.execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                // Status 1 is success; any other status only shows the server's info text, and the
                // caches, totals and page counters stay untouched.
                if (status == 1) {
                    // The response carries the rows under "weddingOrderUsers" and the full count
                    // for this type under "total". A missing key throws inside onSuccess.
                    List<Map<String, String>> listTemp = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("weddingOrderUsers"));
                    int total = jsonObject.getInt("total");
                    // Branches on the type captured when the request was made, not on the tab
                    // showing now, so a late response still lands in the cache it was asked for.
                    if (type == typeNew) {//最新
                        // Checked before the counter is incremented below, so this is true only
                        // for a response to page 1.
                        if (pageNoNew == 1) {
                            newOrderUserList.clear();
                        }
                        totalNew = total;

                        newOrderUserList.addAll(listTemp);

                        // Only the rows of this page are checked. For example, if page 1 had a new
                        // user but page 2 has none, loading page 2 hides both "newest" badges.
                        boolean isNew = false;
                        for (Map<String, String> map : listTemp) {
                            //是否最新
                            if (TextUtils.equals(map.get("newUser"), "1")) {
                                isNew = true;
                                break;
                            }
                        }
                        if (isNew) {
                            ivZuiXin1.setVisibility(View.VISIBLE);
                            ivZuiXin2.setVisibility(View.VISIBLE);
                        } else {
                            ivZuiXin1.setVisibility(View.GONE);
                            ivZuiXin2.setVisibility(View.GONE);
                        }

                        // The message appears only when page 1 came back empty; an empty later
                        // page leaves the earlier rows and hides the message.
                        if (pageNoNew == 1 && newOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂未匹配到有档期的用户");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        // Advances only on success, so the next call to onScrollBottom asks for
                        // the following page.
                        pageNoNew++;
                    } else if (type == typeCollect) {
                        if (pageNoCollect == 1) {
                            collectOrderUserList.clear();
                        }
                        totalCollect = total;

                        collectOrderUserList.addAll(listTemp);
                        if (pageNoCollect == 1 && collectOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无收藏用户");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        pageNoCollect++;
                    } else if (type == typeAttention) {
                        if (pageNoAttention == 1) {
                            attentionOrderUserList.clear();
                        }
                        totalAttention = total;

                        attentionOrderUserList.addAll(listTemp);
                        if (pageNoAttention == 1 && attentionOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无关注用户抢单");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        pageNoAttention++;
                    } else if (type == typeCity) {
                        if (pageNoCity == 1) {
                            cityOrderUserList.clear();
                        }
                        totalCity = total;

                        cityOrderUserList.addAll(listTemp);

                        if (pageNoCity == 1 && cityOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无同城用户抢单");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        pageNoCity++;
                    }

                    // Shows whichever tab is selected now. If the user switched tabs while this
                    // request ran, the response has updated its own cache, but the adapter is
                    // still bound to the visible tab's list.
                    refreshOrderUserListData();
                } else {
                    ToastUtil.showError(info);
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Pages after the first show the footer indicator. Page 1 of tabs 2 to 4 shows a
                // blocking progress dialog, and page 1 of the "newest" tab shows neither.
                if (pageNo > 1) {
                    lLoadMore.setVisibility(View.VISIBLE);
                } else if (pageNo == 1 && (type == typeCollect || type == typeAttention || type == typeCity)) {
                    showProgressDialog("");
                }

                // Set here as well as in onScrollBottom, so tab clicks and the initial load also
                // block bottom-scroll loading until onAfter runs.
                isLoad = true;
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs after both success and error, so isLoad is cleared and the dialog
                // and footer are hidden whatever the outcome.
                isLoad = false;
                closeProgressDialog();

                if (lLoadMore.getVisibility() == View.VISIBLE) {
                    lLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                // A network or parse error only shows a toast; the page counter stays where it
                // was.
                super.onError(error);
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * Picks the cache by which suffix-1 underline is visible, checking the tabs in the order
     * newest, collect, attention, city. If no underline is visible, the adapter keeps its current
     * list.
     */
    private void refreshOrderUserListData() {
        if (tvZuiXinLine1.getVisibility() == View.VISIBLE) {
            orderUserAdapter.setData(newOrderUserList);
        } else if (tvCollectLine1.getVisibility() == View.VISIBLE) {
            orderUserAdapter.setData(collectOrderUserList);
        } else if (tvAttentionLine1.getVisibility() == View.VISIBLE) {
            orderUserAdapter.setData(attentionOrderUserList);
        } else if (tvCityLine1.getVisibility() == View.VISIBLE) {
            orderUserAdapter.setData(cityOrderUserList);
        }
    }


    /**
     * Bolds both attention labels and shows both attention underlines, while putting the three
     * other tabs back to normal weight with hidden underlines. It must run before
     * refreshOrderUserListData, which reads these underlines to pick the list. It also closes any
     * open row panel, because its index belongs to the previous list.
     */
    private void selectAttention() {
        tvZuiXin1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Fake bold is set together with the bold typeface, and cleared together with the normal
        // one, so the weight changes whether or not the font has a real bold style.
        tvZuiXin1.getPaint().setFakeBoldText(false);
        tvZuiXinLine1.setVisibility(View.GONE);
        tvZuiXin2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvZuiXin2.getPaint().setFakeBoldText(false);
        tvZuiXinLine2.setVisibility(View.GONE);
        tvCollect1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect1.getPaint().setFakeBoldText(false);
        tvCollectLine1.setVisibility(View.GONE);
        tvCollect2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect2.getPaint().setFakeBoldText(false);
        tvCollectLine2.setVisibility(View.GONE);
        tvAttention1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvAttention1.getPaint().setFakeBoldText(true);
        tvAttentionLine1.setVisibility(View.VISIBLE);
        tvAttention2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvAttention2.getPaint().setFakeBoldText(true);
        tvAttentionLine2.setVisibility(View.VISIBLE);
        tvCity1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity1.getPaint().setFakeBoldText(false);
        tvCityLine1.setVisibility(View.GONE);
        tvCity2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity2.getPaint().setFakeBoldText(false);
        tvCityLine2.setVisibility(View.GONE);

        // Sets the empty message in advance; its visibility is decided only when a page-1 response
        // arrives.
        tvEmpty.setText("暂无关注用户抢单");
        currentOperateIndex = -1;
    }

    /**
     * Same styling pattern as selectAttention, with the city tab as the bold, underlined one. It
     * also sets the city empty message and closes any open row panel.
     */
    private void selectCity() {
        tvZuiXin1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvZuiXin1.getPaint().setFakeBoldText(false);
        tvZuiXinLine1.setVisibility(View.GONE);
        tvZuiXin2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvZuiXin2.getPaint().setFakeBoldText(false);
        tvZuiXinLine2.setVisibility(View.GONE);
        tvCollect1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect1.getPaint().setFakeBoldText(false);
        tvCollectLine1.setVisibility(View.GONE);
        tvCollect2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect2.getPaint().setFakeBoldText(false);
        tvCollectLine2.setVisibility(View.GONE);
        tvAttention1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention1.getPaint().setFakeBoldText(false);
        tvAttentionLine1.setVisibility(View.GONE);
        tvAttention2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention2.getPaint().setFakeBoldText(false);
        tvAttentionLine2.setVisibility(View.GONE);
        tvCity1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvCity1.getPaint().setFakeBoldText(true);
        tvCityLine1.setVisibility(View.VISIBLE);
        tvCity2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvCity2.getPaint().setFakeBoldText(true);
        tvCityLine2.setVisibility(View.VISIBLE);
        tvEmpty.setText("暂无同城用户抢单");
        currentOperateIndex = -1;
    }

    /**
     * Same styling pattern as selectAttention, with the collect tab highlighted. It also sets the
     * collect empty message and resets the open panel index.
     */
    private void selectCollect() {
        tvZuiXin1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvZuiXin1.getPaint().setFakeBoldText(false);
        tvZuiXinLine1.setVisibility(View.GONE);
        tvZuiXin2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvZuiXin2.getPaint().setFakeBoldText(false);
        tvZuiXinLine2.setVisibility(View.GONE);
        tvCollect1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvCollect1.getPaint().setFakeBoldText(true);
        tvCollectLine1.setVisibility(View.VISIBLE);
        tvCollect2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvCollect2.getPaint().setFakeBoldText(true);
        tvCollectLine2.setVisibility(View.VISIBLE);
        tvAttention1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention1.getPaint().setFakeBoldText(false);
        tvAttentionLine1.setVisibility(View.GONE);
        tvAttention2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention2.getPaint().setFakeBoldText(false);
        tvAttentionLine2.setVisibility(View.GONE);
        tvCity1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity1.getPaint().setFakeBoldText(false);
        tvCityLine1.setVisibility(View.GONE);
        tvCity2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity2.getPaint().setFakeBoldText(false);
        tvCityLine2.setVisibility(View.GONE);

        tvEmpty.setText("暂无收藏用户");
        currentOperateIndex = -1;
    }

    /**
     * Same styling pattern as selectAttention, with the newest tab highlighted. onClick does not
     * reload this tab, so its cached pages are shown as they are.
     */
    private void selectZuiXin() {
        tvZuiXin1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvZuiXin1.getPaint().setFakeBoldText(true);
        tvZuiXinLine1.setVisibility(View.VISIBLE);
        tvZuiXin2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvZuiXin2.getPaint().setFakeBoldText(true);
        tvZuiXinLine2.setVisibility(View.VISIBLE);
        tvCollect1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect1.getPaint().setFakeBoldText(false);
        tvCollectLine1.setVisibility(View.GONE);
        tvCollect2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCollect2.getPaint().setFakeBoldText(false);
        tvCollectLine2.setVisibility(View.GONE);
        tvAttention1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention1.getPaint().setFakeBoldText(false);
        tvAttentionLine1.setVisibility(View.GONE);
        tvAttention2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvAttention2.getPaint().setFakeBoldText(false);
        tvAttentionLine2.setVisibility(View.GONE);
        tvCity1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity1.getPaint().setFakeBoldText(false);
        tvCityLine1.setVisibility(View.GONE);
        tvCity2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvCity2.getPaint().setFakeBoldText(false);
        tvCityLine2.setVisibility(View.GONE);

        tvEmpty.setText("暂未匹配到有档期的用户");
        currentOperateIndex = -1;
    }

    /**
     * 显示删除订单按钮
     */
    private void showDeleteBtn() {
        // Puts a title-bar button that asks for confirmation before deleting the order. Called
        // once the order is no longer in the searching state: from loadData for states 2 to 4 and
        // after a successful stop.
        setTitleButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(WeddingOrderDetailActivity_backup.this).builder()
                        .setTitle("")
                        .setMsg("删除之后将无法再查看抢单用户结果，确定删除？")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("weddingOrderId", weddingOrderId);

                                // Only the order id is sent, and the progress callback shows a
                                // dialog while the request runs.
                                PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "deleteWeddingOrder.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                                postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                                    @Override
                                    public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                        if (status == 1) {
                                            ToastUtil.showMessage(info);
                                            // RESULT_OK is set before finish so the calling screen
                                            // receives it after the deletion succeeds.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.showError(info);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        super.onError(error);
                                        ToastUtil.showError(error);
                                    }
                                });
                            }
                        })
                        .setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
    }

    /**
     * Asks for confirmation, then stops the order on the server. The button's listener is only set
     * while state is "1", so this is reachable only for an order that is still searching.
     */
    private void stopWeddingOrder() {
        new AlertDialog(this).builder()
                .setTitle("")
                .setMsg("")
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderId", weddingOrderId);
                        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "stopWeddingOrder.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                        postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                            @Override
                            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                if (status == 1) {
                                    // On success the button is grayed and its listener removed, so
                                    // the order cannot be stopped twice. The delete title button
                                    // is added because the order has left the searching state. The
                                    // local state field is not changed here.
                                    btnStop.setText("");
                                    btnStop.setBackgroundResource(R.drawable.order_btn_gray);
                                    btnStop.setOnClickListener(null);
                                    ToastUtil.showMessage(info);
                                    // The caller receives RESULT_OK even if the user stays on this
                                    // screen afterwards.
                                    setResult(RESULT_OK);
                                    showDeleteBtn();
                                } else {
                                    ToastUtil.showError(info);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastUtil.showError(error);
                            }
                        });
                    }
                })
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("weddingOrderId", weddingOrderId);

        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "weddingOrderDetail.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(this, "") {
            @Override
            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                // Every field is read with getString, so a missing key throws inside onSuccess and
                // the rest of the header is left unfilled.
                if (status == 1) {
                    tvDate.setText(jsonObject.getString("date"));
                    tvRole.setText(jsonObject.getString("role"));
                    tvAddress.setText(jsonObject.getString("address"));
                    tvPrice.setText(jsonObject.getString("price"));
                    String comment = jsonObject.getString("comment");
                    // An empty comment hides the view entirely instead of showing a blank line.
                    if (TextUtils.isEmpty(comment)) {
                        tvComment.setVisibility(View.GONE);
                    } else {
                        tvComment.setText("" + comment);
                    }
                    tvScheduleCount.setText(jsonObject.getString("scheduleCount") + "");
                    // Stored before loadOrderUserList is called below, so the first list request
                    // already carries the detail's lastLookTime.
                    lastLookTime = jsonObject.getString("lastLookTime");
                    state = jsonObject.getString("state");

                    // State "1" enables the stop button and shows the ask count with the "still
                    // searching" text. States "2", "3" and "4" share the same gray button and
                    // delete option. Any other value leaves the button as the layout defines it.
                    if (TextUtils.equals(state, "1")) {//在找档期
                        btnStop.setOnClickListener(WeddingOrderDetailActivity_backup.this);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_stop);
                        // The ask count is wrapped in a font tag and the string is parsed with
                        // Html.fromHtml, so the count is drawn in the given color.
                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + jsonObject.getString("askCount") + "</font> 人发起询问 持续查询中..."));
                    } else if (TextUtils.equals(state, "2")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);
                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + jsonObject.getString("askCount") + "" + ""));
                        showDeleteBtn();
                    } else if (TextUtils.equals(state, "3")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);
                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + jsonObject.getString("askCount") + "" + ""));
                        showDeleteBtn();
                    }else if (TextUtils.equals(state, "4")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);
                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + jsonObject.getString("askCount") + "" + ""));
                        showDeleteBtn();
                    }

                    // The invite data is parsed only when the key is present and not JSON null;
                    // otherwise the field stays null and the invite tap does nothing.
                    if (!jsonObject.isNull("weixinProgramShareInfo")) {
                        weixinProgramShareInfo = new WeixinProgramShareInfo(jsonObject.getString("weixinProgramShareInfo"));
                    }

                    // The responder list is requested from inside this success handler, so it
                    // starts only after the detail has loaded and never when the detail request
                    // fails. Both values passed here are still 1 at this point, so it asks for
                    // page 1 of the newest list.
                    loadOrderUserList(pageNoNew, typeNew);
                } else {
                    ToastUtil.showError(info);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showError(error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lZuiXin1 || v.getId() == R.id.lZuiXin2) {
            selectZuiXin();
            // The newest tab just shows its cached pages and starts no new request.
            refreshOrderUserListData();
        } else if (v.getId() == R.id.lCollect1 || v.getId() == R.id.lCollect2) {
            selectCollect();
            // The cached collect rows are shown at once, and then page 1 is requested; that
            // response clears and refills the same list object the adapter now holds.
            refreshOrderUserListData();
            // Resetting to 1 makes the response replace the cache instead of appending a duplicate
            // page.
            pageNoCollect = 1;
            loadOrderUserList(typeCollect, pageNoCollect);
        } else if (v.getId() == R.id.lAttention1 || v.getId() == R.id.lAttention2) {
            selectAttention();
            refreshOrderUserListData();
            pageNoAttention = 1;
            loadOrderUserList(typeAttention, pageNoAttention);
        } else if (v.getId() == R.id.lCity1 || v.getId() == R.id.lCity2) {
            selectCity();
            refreshOrderUserListData();
            pageNoCity = 1;
            loadOrderUserList(typeCity, pageNoCity);
        } else if (v.getId() == R.id.btnStop) {
            stopWeddingOrder();
        } else if (v.getId() == R.id.lWeixinInvite) {//邀请
            // Inviting is allowed only while the detail state is "1". When the share info was
            // absent from the detail, a tap does nothing, and any other state shows an alert
            // instead.
            if (TextUtils.equals(state, "1")) {
                if (weixinProgramShareInfo != null) {
                    // Shares the mini-program entry built from the detail's share info; the start
                    // and success callbacks are left empty, so the result of the share is not
                    // handled.
                    ShareHelper.shareMiniProgram(WeddingOrderDetailActivity_backup.this,
                            weixinProgramShareInfo.getShareWebUrl(),
                            weixinProgramShareInfo.getShareUrl(),
                            weixinProgramShareInfo.getShareImage(),
                            weixinProgramShareInfo.getShareTitle(),
                            weixinProgramShareInfo.getShareDesc(), new ShareHelper.ShareCallback() {
                                @Override
                                public void start() {

                                }

                                @Override
                                public void success() {

                                }
                            });
                }
            } else {
                showAlertDialog("查档状态已结束，不能进行邀请抢单！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_order_detail_backup);

        setTitleMessage("");
        setBackButton();

        // Every request on this screen sends this id. If the extra is missing it is null, and that
        // null is what gets sent.
        weddingOrderId = getIntent().getStringExtra("weddingOrderId");

        initView();
        loadData();
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        if (t <= 0 || (t > 0 && t <= topHeight)) {
            lOrderUserTitle2.setVisibility(View.GONE);
        } else {
            lOrderUserTitle2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollBottom() {
        if (!isLoad) {
            isLoad = true;
            // The zero values are never sent; every path either sets both from the current tab or
            // returns first.
            int type = 0;
            int pageNo = 0;

            if (tvZuiXinLine1.getVisibility() == View.VISIBLE) {//最新
                //判断是否已经加载完，如果加载完就不让再加载了
                if (newOrderUserList.size() == totalNew) {
                    ToastUtil.showMessage("数据已加载完");
                    return;
                }

                type = typeNew;
                pageNo = pageNoNew;
            } else if (tvCollectLine1.getVisibility() == View.VISIBLE) {//收藏
                if (collectOrderUserList.size() == totalCollect) {
                    ToastUtil.showMessage("数据已加载完");
                    return;
                }
                type = typeCollect;
                pageNo = pageNoCollect;
            } else if (tvAttentionLine1.getVisibility() == View.VISIBLE) {//关注
                if (attentionOrderUserList.size() == totalAttention) {
                    ToastUtil.showMessage("数据已加载完");
                    return;
                }
                type = typeAttention;
                pageNo = pageNoAttention;
            } else if (tvCityLine1.getVisibility() == View.VISIBLE) {//同城
                if (cityOrderUserList.size() == totalCity) {
                    ToastUtil.showMessage("数据已加载完");
                    return;
                }
                type = typeCity;
                pageNo = pageNoCity;
            } else {
                return;
            }

            // The page number is the tab's counter, which the success handler advances, so
            // repeated bottom scrolls ask for consecutive pages.
            loadOrderUserList(type, pageNo);
        }
    }

    /**
     * 抢单用户适配器
     */
    class OrderUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // A new row is inflated with a null parent, so layout params from the XML root are not
            // applied; the holder caches every child lookup for later binds.
            if (convertView == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wedding_order_detail_item, null);
                holder.ivAvatar = (VipImageView) view.findViewById(R.id.ivAvatar);
                holder.tvName = (TextView) view.findViewById(R.id.tvName);
                holder.tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
                holder.ivShare = (ImageView) view.findViewById(R.id.ivShare);
                holder.ivCooperation = (ImageView) view.findViewById(R.id.ivCooperation);
                holder.ivCollect = (ImageView) view.findViewById(R.id.ivCollect);
                holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
                holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                holder.tvCheckWork = (TextView) view.findViewById(R.id.tvCheckWork);
                holder.tvChat = (TextView) view.findViewById(R.id.tvChat);
                holder.tvCall = (TextView) view.findViewById(R.id.tvCall);
                holder.tvSelect = (TextView) view.findViewById(R.id.tvSelect);
                holder.lScheduleAccurate = view.findViewById(R.id.lScheduleAccurate);
                holder.tvQiangDanTime = (TextView) view.findViewById(R.id.tvQiangDanTime);
                holder.lQiangDanTime = view.findViewById(R.id.lQiangDanTime);
                holder.ivNew = (ImageView) view.findViewById(R.id.ivNew);

                holder.lOperate = view.findViewById(R.id.lOperate);
                holder.ivMore = (ImageView) view.findViewById(R.id.ivMore);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // This map is the shared row object. Edits made through it by the click handlers below
            // are seen by every list holding the same object.
            final Map<String, String> itemMap = listDatas.get(position);

            // The displayed name is the role name looked up from the role code, then a space, then
            // the user's name.
            holder.tvName.setText(RoleNames.getRoleNameByCode(itemMap.get("role")) + " " + itemMap.get("name"));
            // The avatar is loaded with a size value of 34. Tapping it opens the user's home page
            // with that user's access token and role.
            holder.ivAvatar.setImage(itemMap.get("avatar"), 34);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startUserHome(WeddingOrderDetailActivity_backup.this, itemMap.get("userAccessToken"), itemMap.get("role"));
                }
            });

            // An empty or missing team name hides the view, and a recycled row shows it again when
            // a name is present.
            String teamName = itemMap.get("teamName");
            if (TextUtils.isEmpty(teamName)) {
                holder.tvTeamName.setVisibility(View.GONE);
            } else {
                holder.tvTeamName.setVisibility(View.VISIBLE);
                holder.tvTeamName.setText(teamName);
            }

            // Both the market and the cooperation price must be non-empty for them to be shown in
            // black; otherwise a fixed text is shown in another color resource.
            if (!TextUtils.isEmpty(itemMap.get("marketPrice")) && !TextUtils.isEmpty(itemMap.get("cooperationPrice"))) {
                holder.tvPrice.setText("" + itemMap.get("marketPrice") + "" + itemMap.get("cooperationPrice"));
                holder.tvPrice.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.tvPrice.setText("");
                holder.tvPrice.setTextColor(getResources().getColor(2131034515));
            }

            // A scheduleAccurate value of "1" shows the accurate-schedule badge in place of the
            // grab time; any other value, including missing, shows qiangDanTime.
            if (TextUtils.equals(itemMap.get("scheduleAccurate"), "1")) {
                holder.lScheduleAccurate.setVisibility(View.VISIBLE);
                holder.lQiangDanTime.setVisibility(View.GONE);
            } else {
                holder.lScheduleAccurate.setVisibility(View.GONE);
                holder.lQiangDanTime.setVisibility(View.VISIBLE);
                holder.tvQiangDanTime.setText(itemMap.get("qiangDanTime"));
            }

            // The per-row new badge uses the same "newUser" flag that loadOrderUserList checks for
            // the tab badges.
            if (TextUtils.equals(itemMap.get("newUser"), "1")) {//最新
                holder.ivNew.setVisibility(View.VISIBLE);
            } else {
                holder.ivNew.setVisibility(View.GONE);
            }

            // At most one row has its operation panel open, since only the row whose position
            // equals currentOperateIndex shows it.
            if (position == currentOperateIndex) {
                holder.lOperate.setVisibility(View.VISIBLE);
            } else {
                holder.lOperate.setVisibility(View.GONE);
            }

            holder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the same row again closes its panel, and tapping another row moves
                    // the panel there. For example, with row 2 open, tapping row 2 sets -1, while
                    // tapping row 3 sets 3 and closes row 2 on the redraw.
                    currentOperateIndex = currentOperateIndex == position ? -1 : position;
                    orderUserListView.notifyChange();
                }
            });

            //收藏
            String collect = collectMap.get(itemMap.get("weddingOrderUserId"));
            // A value remembered in collectMap takes priority; only when there is none for this id
            // does the row's own "collect" field decide.
            if (TextUtils.isEmpty(collect)) {
                collect = itemMap.get("collect");
            }
            if (TextUtils.equals(collect, "1")) {
                holder.ivCollect.setImageResource(R.drawable.order_collect_on);
            } else {
                holder.ivCollect.setImageResource(R.drawable.order_collect_off);
            }
            // The current state is captured at bind time; after a successful toggle, notifyChange
            // rebinds the row, so the next tap sees the new state.
            final String finalCollect = collect;
            holder.ivCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row shown as collected sends the uncollect request, and any other value
                    // sends the collect request. Only the weddingOrderUserId is sent in either
                    // case.
                    if (TextUtils.equals(finalCollect, "1")) {
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));
                        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "uncollectWeddingOrderUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                        postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                            @Override
                            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                if (status == 1) {
                                    holder.ivCollect.setImageResource(R.drawable.order_collect_off);
                                    // Writes both the row map and collectMap, so the change
                                    // survives rebinding and also applies to this user's copies in
                                    // the other tab caches.
                                    itemMap.put("collect", "0");

                                    //更新收藏状态
                                    collectMap.put(itemMap.get("weddingOrderUserId"), "0");
                                    orderUserListView.notifyChange();

                                    ToastUtil.showMessage("取消收藏成功！");
                                } else {
                                    ToastUtil.showError(info);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastUtil.showError(error);
                            }
                        });
                    } else {
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));
                        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "collectWeddingOrderUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                        postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                            @Override
                            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                if (status == 1) {
                                    holder.ivCollect.setImageResource(R.drawable.order_collect_on);
                                    itemMap.put("collect", "1");

                                    collectMap.put(itemMap.get("weddingOrderUserId"), "1");
                                    orderUserListView.notifyChange();

                                    ToastUtil.showMessage("");
                                } else {
                                    ToastUtil.showError(info);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastUtil.showError(error);
                            }
                        });
                    }
                }
            });
            // A cooperation value of "-1" hides the cooperation toggle entirely; any other value
            // shows it and decides on or off.
            if (TextUtils.equals(itemMap.get("cooperation"), "-1")) {
                holder.ivCooperation.setVisibility(View.GONE);
            } else {
                holder.ivCooperation.setVisibility(View.VISIBLE);
                //合作
                String cooperation = cooperationMap.get(itemMap.get("weddingOrderUserId"));
                // Same priority as for collect: the remembered cooperationMap value first, then
                // the row's "cooperation" field.
                if (TextUtils.isEmpty(cooperation)) {
                    cooperation = itemMap.get("cooperation");
                }
                if (TextUtils.equals(cooperation, "1")) {
                    holder.ivCooperation.setImageResource(R.drawable.order_cooperation_on);
                } else {
                    holder.ivCooperation.setImageResource(R.drawable.order_cooperation_off);
                }
                // Captured like finalCollect; the next bind after a change replaces it.
                final String finalCooperation = cooperation;
                holder.ivCooperation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cooperation is set by the user's access token, not by the row id.
                        // Cancelling sends only the token, while adding also sends both prices
                        // taken from the row.
                        if (TextUtils.equals(finalCooperation, "1")) {
                            HttpParams params = new HttpParams();
                            params.put("userAccessToken", itemMap.get("userAccessToken"));
                            PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "cancelCooperationUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                            postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                                @Override
                                public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                    if (status == 1) {
                                        holder.ivCooperation.setImageResource(R.drawable.order_cooperation_off);
                                        itemMap.put("cooperation", "0");

                                        // The map is keyed by weddingOrderUserId even though the
                                        // request used the access token, so only that row id picks
                                        // up the override.
                                        cooperationMap.put(itemMap.get("weddingOrderUserId"), "0");
                                        orderUserListView.notifyChange();

                                        ToastUtil.showMessage("取消合作成功！");
                                    } else {
                                        ToastUtil.showError(info);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    ToastUtil.showError(error);
                                }
                            });
                        } else {
                            HttpParams params = new HttpParams();
                            params.put("userAccessToken", itemMap.get("userAccessToken"));
                            params.put("marketPrice", itemMap.get("marketPrice"));
                            params.put("cooperationPrice", itemMap.get("cooperationPrice"));
                            PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "addCooperationUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                            postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                                @Override
                                public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                    if (status == 1) {
                                        holder.ivCooperation.setImageResource(R.drawable.order_cooperation_on);
                                        itemMap.put("cooperation", "1");

                                        cooperationMap.put(itemMap.get("weddingOrderUserId"), "1");
                                        orderUserListView.notifyChange();

                                        ToastUtil.showMessage("添加合作成功！");
                                    } else {
                                        ToastUtil.showError(info);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    ToastUtil.showError(error);
                                }
                            });
                        }
                    }
                });
            }

            //删除用户
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation, then removes this responder from the order on the
                    // server by weddingOrderUserId.
                    new AlertDialog(WeddingOrderDetailActivity_backup.this).builder()
                            .setTitle("")
                            .setMsg("确定刪除该用户的抢单信息？")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HttpParams params = new HttpParams();
                                    params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                                    PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "removeWeddingOrderUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                                    postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                                        @Override
                                        public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                            if (status == 1) {
                                                // The row is removed locally only after the server
                                                // reports success. Each loop removes at most the
                                                // first entry with a matching id from its list.
                                                for (int i = 0; i < listDatas.size(); i++) {
                                                    if (TextUtils.equals(listDatas.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        listDatas.remove(i);
                                                        break;
                                                    }
                                                }

                                                // listDatas is usually the very same object as the
                                                // current tab's cache, so that cache's loop finds
                                                // nothing left, while the other loops drop this user
                                                // from the other tabs' cached pages.
                                                for (int i = 0; i < newOrderUserList.size(); i++) {
                                                    if (TextUtils.equals(newOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        newOrderUserList.remove(i);
                                                        break;
                                                    }
                                                }

                                                for (int i = 0; i < collectOrderUserList.size(); i++) {
                                                    if (TextUtils.equals(collectOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        collectOrderUserList.remove(i);
                                                        break;
                                                    }
                                                }

                                                for (int i = 0; i < attentionOrderUserList.size(); i++) {
                                                    if (TextUtils.equals(attentionOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        attentionOrderUserList.remove(i);
                                                        break;
                                                    }
                                                }

                                                for (int i = 0; i < cityOrderUserList.size(); i++) {
                                                    if (TextUtils.equals(cityOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        cityOrderUserList.remove(i);
                                                        break;
                                                    }
                                                }

                                                // The totals are not reduced here, so after a
                                                // deletion a tab's cache size is one below the total
                                                // the server last reported.
                                                orderUserListView.notifyChange();

                                                ToastUtil.showMessage("删除用户抢单成功！");
                                            } else {
                                                ToastUtil.showError(info);
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            super.onError(error);
                                            ToastUtil.showError(error);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            });
            //查看作品
            holder.tvCheckWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same user home page as tapping the avatar.
                    ActivityNavigator.startUserHome(WeddingOrderDetailActivity_backup.this, itemMap.get("userAccessToken"), itemMap.get("role"));
                }
            });
            //在线聊
            holder.tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat is opened with the chat user id and avatar; the title is the role
                    // name followed by the user's name.
                    ChatLauncher.startChat(WeddingOrderDetailActivity_backup.this, itemMap.get("chatUserId"), itemMap.get("avatar"), RoleNames.getRoleNameByCode(itemMap.get("role")) + "" + itemMap.get("name"));
                }
            });
            //电话
            callPhoneBindViewByAccessToken(WeddingOrderDetailActivity_backup.this, holder.tvCall, itemMap.get("userAccessToken"));


            //选择
            final String select = itemMap.get("select");

            // A select value of "1" marks the chosen responder and "2" marks everyone else once a
            // choice is made. Only the remaining case attaches the select click handler.
            if (TextUtils.equals(select, "1")) {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_theme);
            } else if (TextUtils.equals(select, "2")) {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_gray);
            } else {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_theme);

                // Reached only while no responder has been chosen in the row data, so the confirm
                // dialog is offered only before any selection.
                holder.tvSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog(WeddingOrderDetailActivity_backup.this).builder()
                                .setTitle("")
                                .setMsg("确定选中该用户？")
                                .setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HttpParams params = new HttpParams();
                                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                                        PostRequest postRequest = OkGo.<String>post(MyApplication.apiBaseUrl + "selectWeddingOrderUser.do").tag(WeddingOrderDetailActivity_backup.this).params(params);
                                        postRequest.execute(new ProgressJsonCallback(WeddingOrderDetailActivity_backup.this, "") {
                                            @Override
                                            public void onSuccess(int status, String info, JSONObject jsonObject, String data) throws Exception {
                                                if (status == 1) {
                                                    // After success every row in every list is
                                                    // rewritten: the chosen id gets "1" and every other
                                                    // row gets "2". As a result, other rows stop taking
                                                    // this branch when they are rebound.
                                                    for (int i = 0; i < listDatas.size(); i++) {
                                                        if (TextUtils.equals((listDatas.get(i)).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            (listDatas.get(i)).put("select", "1");
                                                        } else {
                                                            (listDatas.get(i)).put("select", "2");
                                                        }
                                                    }

                                                    // Rows in different caches can be separate map
                                                    // objects for the same user, so each cache is
                                                    // updated on its own to keep every tab consistent.
                                                    for (int i = 0; i < newOrderUserList.size(); i++) {
                                                        if (TextUtils.equals((newOrderUserList.get(i)).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            (newOrderUserList.get(i)).put("select", "1");
                                                        } else {
                                                            (newOrderUserList.get(i)).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < collectOrderUserList.size(); i++) {
                                                        if (TextUtils.equals((collectOrderUserList.get(i)).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            (collectOrderUserList.get(i)).put("select", "1");
                                                        } else {
                                                            (collectOrderUserList.get(i)).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < attentionOrderUserList.size(); i++) {
                                                        if (TextUtils.equals((attentionOrderUserList.get(i)).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            (attentionOrderUserList.get(i)).put("select", "1");
                                                        } else {
                                                            (attentionOrderUserList.get(i)).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < cityOrderUserList.size(); i++) {
                                                        if (TextUtils.equals((cityOrderUserList.get(i)).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            (cityOrderUserList.get(i)).put("select", "1");
                                                        } else {
                                                            (cityOrderUserList.get(i)).put("select", "2");
                                                        }
                                                    }

                                                    orderUserListView.notifyChange();

                                                    ToastUtil.showMessage("选中用户成功！");
                                                } else {
                                                    ToastUtil.showError(info);
                                                }
                                            }

                                            @Override
                                            public void onError(String error) {
                                                super.onError(error);
                                                ToastUtil.showError(error);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                });
            }

            // Builds the share dialog from this row's plain share fields and cooperation share
            // fields. The two mini-program share infos are attached only when their strings are
            // non-empty.
            holder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareLogo = itemMap.get("shareLogo");
                    String shareTitle = itemMap.get("shareTitle");
                    String shareUrl = itemMap.get("shareUrl");
                    String shareCooperationLogo = itemMap.get("shareCooperationLogo");
                    String shareCooperationTitle = itemMap.get("shareCooperationTitle");
                    String shareCooperationUrl = itemMap.get("shareCooperationUrl");

                    // The activity is passed twice because the dialog takes two separate
                    // parameters, and both are satisfied by this screen.
                    CooperationShareDialog dialog = new CooperationShareDialog(WeddingOrderDetailActivity_backup.this, WeddingOrderDetailActivity_backup.this, shareLogo, shareTitle, shareUrl, shareCooperationLogo, shareCooperationTitle, shareCooperationUrl);
                    String weixinProgramShareInfo = itemMap.get("weixinProgramShareInfo");
                    if (!TextUtils.isEmpty(weixinProgramShareInfo)) {
                        dialog.setWeixinProgramShareInfo(new WeixinProgramShareInfo(weixinProgramShareInfo));
                    }
                    String weixinProgramCooperationShareInfo = itemMap.get("weixinProgramCooperationShareInfo");
                    if (!TextUtils.isEmpty(weixinProgramCooperationShareInfo)) {
                        dialog.setWeixinProgramCooperationShareInfo(new WeixinProgramShareInfo(weixinProgramCooperationShareInfo));
                    }
                    dialog.show(WeddingOrderDetailActivity_backup.this);
                }
            });

            return view;
        }

        /**
         * Stores the list by reference instead of copying it, so later in-place changes to the tab
         * cache are visible here. notifyChange is called on the LinearListView to redraw it.
         */
        public void setData(List<Map<String, String>> list) {
            listDatas = list;
            orderUserListView.notifyChange();
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById. The panel fields
         * lOperate and ivMore are toggled through currentOperateIndex.
         */
        class ViewHolder {
            public VipImageView ivAvatar;
            public TextView tvName;
            public TextView tvTeamName;
            public ImageView ivCollect;
            public ImageView ivCooperation;
            public ImageView ivShare;
            public ImageView ivDelete;
            public TextView tvCall;
            public TextView tvChat;
            public TextView tvCheckWork;
            public TextView tvSelect;
            public TextView tvPrice;
            private View lScheduleAccurate;//档期准确标识
            private TextView tvQiangDanTime;
            private View lQiangDanTime;

            private ImageView ivNew;

            private View lOperate;
            private ImageView ivMore;

        }
    }

}
