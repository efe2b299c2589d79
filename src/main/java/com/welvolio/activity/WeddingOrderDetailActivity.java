/*
 * Shows one order, identified by the "weddingOrderId" intent extra, and the server's list of users
 * for that order under four tabs, each with actions on a row. onCreate reads the id and wires the
 * views, then requests the order details. Only after the details arrive does loadData store
 * lastLookTime and state and request the first typeNew page, because every list request sends
 * lastLookTime. Each tab keeps its own list, next page number and total, while a single adapter
 * shows one of them. The active tab is whichever first underline view the select methods left
 * visible, and reaching the bottom of the scroll view loads that tab's next page while isLoad is
 * false.
 */
package com.welvolio.activity;

import android.graphics.Paint;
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
import com.welvolio.util.ActivityUtil;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.CompanyAuthAlertDialog;
import com.welvolio.view.CooperationShareDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.TitleScrollView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 婚礼订单详情页面
 */
public class WeddingOrderDetailActivity extends BaseActivity implements TitleScrollView.OnScrollListener {
    /**
     * Filled once from the weddingOrderDetail.do response in loadData; tvAlertMessage is filled
     * separately by loadAlertMessage.
     */
    private TextView tvDate, tvRole, tvAddress, tvPrice, tvComment, tvAskCount, tvScheduleCount, tvAlertMessage;
    /**
     * Rows come from orderUserAdapter, and every in-memory change to the shown list is followed by
     * notifyChange on this view so the rows are rebuilt.
     */
    private LinearListView orderUserListView;
    /**
     * Reports scroll offsets to onScroll and bottom hits to onScrollBottom, but only after
     * initView's layout callback registers this activity as its listener.
     */
    private TitleScrollView scrollView;
    /**
     * The list the adapter reads. setData assigns one of the four tab lists to this field by
     * reference, so after the first setData it is the same object as the active tab's list, not a
     * copy.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();
    /**
     * Each tab list grows by one server page per successful response of its type and is cleared
     * when a page-1 response for that type arrives.
     */
    private List<Map<String, String>> newOrderUserList = new ArrayList<>(); // 最新
    private List<Map<String, String>> collectOrderUserList = new ArrayList<>(); // 收藏

    private List<Map<String, String>> attentionOrderUserList = new ArrayList<>(); // 关注
    private List<Map<String, String>> cityOrderUserList = new ArrayList<>(); // 同城
    private OrderUserAdapter orderUserAdapter;
    /**
     * Each tab exists as two views with suffixes 1 and 2; both copies send their clicks to the
     * same onClick branch, and the select methods style both alike. lOrderUserTitle2 is the block
     * that onScroll shows or hides.
     */
    private View lZuiXin1, lZuiXin2, lCollect1, lCollect2, lAttention1, lAttention2, lCity1, lCity2, lTop, lLoadMore, lOrderUserTitle1, lOrderUserTitle2;
    private TextView tvZuiXin1, tvZuiXin2, tvCollect1, tvCollect2, tvEmpty;
    private View tvZuiXinLine1, tvZuiXinLine2, tvCollectLine1, tvCollectLine2;
    private TextView tvAttention1, tvAttention2, tvCity1, tvCity2;
    private View tvAttentionLine1, tvAttentionLine2, tvCityLine1, tvCityLine2;
    /**
     * Badges shown only while the latest typeNew page received contains a row whose "newUser" is
     * "1".
     */
    private View ivZuiXin1, ivZuiXin2;
    /**
     * Clickable only when loadData finds state "1"; a successful stop or any of the states "2" to
     * "4" remove its listener.
     */
    private Button btnStop;

    /**
     * Height of lTop in pixels, measured once after the first layout pass; onScroll compares the
     * scroll offset against it.
     */
    private int topHeight = 0;
    /**
     * Sent as "pageSize" on every list request; because each page holds at most this many rows, a
     * tab's list size reaching its total is what ends paging.
     */
    private int pageSize = 6;
    /**
     * Type codes sent as the "type" parameter; the response callback also compares against them to
     * pick which tab list receives the rows.
     */
    private int typeNew = 1; // 最新
    private int typeCollect = 2; // 收藏
    private int typeAttention = 3; // 关注
    private int typeCity = 4; // 同城

    /**
     * Next page to request for each tab. Each counter grows by one only after a successful
     * response of its type, and a tab click resets it to 1, except typeNew, whose counter is never
     * reset here.
     */
    private int pageNoNew = 1; // 最新页数
    private int pageNoCollect = 1; // 收藏页数
    private int pageNoAttention = 1; // 关注页数
    private int pageNoCity = 1; // 同城页数

    /**
     * Totals reported by the server for each tab. They start at -1 so that the size == total check
     * in onScrollBottom cannot match before the first response, since a list size is never
     * negative.
     */
    private int totalNew = -1; // 最新的总数
    private int totalCollect = -1; // 收藏的总数
    private int totalAttention = -1; // 关注的总数
    private int totalCity = -1; // 同城的总数

    private String weddingOrderId;
    /**
     * lastLookTime comes from the detail response and is sent with every list request. state also
     * comes from the detail response and decides how btnStop is set up.
     */
    private String lastLookTime = "", state = "1"; // 最近一次查看的时间，订单状态
    /**
     * Overrides keyed by weddingOrderUserId, written after a successful cooperation or collect
     * toggle. getView prefers a non-empty override to the row's own field, so the icon stays
     * consistent when the same user's row is a different map in another tab's list or in a fresh
     * page-1 reload.
     */
    private Map<String, String> cooperationMap = new HashMap<>(); // 合作情况
    private Map<String, String> collectMap = new HashMap<>(); // 收藏情况
    /**
     * True while a list page request is running; onBefore and onScrollBottom set it, and onAfter
     * clears it, so bottom hits do not start overlapping page loads.
     */
    private boolean isLoad = false;

    /**
     * Built from the detail response only when its "weixinProgramShareInfo" key is present and not
     * null; rows build their own share info separately in getView.
     */
    private WeixinProgramShareInfo weixinProgramShareInfo;

    /**
     * Position of the row whose lOperate menu is open, or -1 for none. Every select method resets
     * it because a position in one tab's list points at a different user in another.
     */
    private int currentOperateIndex = -1; // 当前操作的位置

    /**
     * Connects the adapter to the list view, measures the header height once and routes both
     * copies of every tab to onClick.
     */
    private void initView() {
        orderUserAdapter = new OrderUserAdapter();
        orderUserListView.setDivider(2131165609);
        orderUserListView.setAdapter(orderUserAdapter);

        // lTop has no height until it has been laid out, so the height is read in a global layout
        // callback rather than here.
        lTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener straight away makes the measurement run only on the first
                // layout pass, not on every later one.
                lTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                topHeight = lTop.getHeight();
                // The scroll listener is registered only now, so onScroll never compares the
                // offset against the unmeasured height of 0.
                scrollView.setOnScrollListener(WeddingOrderDetailActivity.this);
            }
        });

        // Both copies of each tab get the same listener; onClick treats the ids ending in 1 and 2
        // as one tab.
        lZuiXin1.setOnClickListener(this);
        lZuiXin2.setOnClickListener(this);
        lCollect1.setOnClickListener(this);
        lCollect2.setOnClickListener(this);
        lAttention1.setOnClickListener(this);
        lAttention2.setOnClickListener(this);
        lCity1.setOnClickListener(this);
        lCity2.setOnClickListener(this);
    }

    /**
     * 获取发单提示信息
     */
    private void loadAlertMessage() {
        // The request sends no parameters; the response alone decides whether the message block is
        // shown.
        Map<String, String> params = new LinkedHashMap<>();

        PostRequest request = OkGo.post(MyApplication.baseUrl + "getFadanAlert.do")
                .tag(WeddingOrderDetailActivity.this)
                .params(params);

        request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this) {
            @Override
            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                // Code 1 is the success value that every callback in this class checks. For any
                // other code the message view keeps whatever visibility the layout gave it.
                if (code == 1) {
                    // JSONObject.getString throws when the key is absent, which stops the method
                    // before either visibility branch runs.
                    String alertMessage = data.getString("alertMessage");

                    if (TextUtils.isEmpty(alertMessage)) {
                        tvAlertMessage.setVisibility(View.GONE);
                    } else {
                        tvAlertMessage.setVisibility(View.VISIBLE);
                        tvAlertMessage.setText(alertMessage);
                    }
                }
            }
        });
    }

    /**
     * 加载查档用户
     */
    private void loadOrderUserList(final int type, final int pageNo) {
        // Requests one page of the given type and merges it into that type's list. Apart from
        // typeNew, callers first set the tab's counter to 1 and pass it as pageNo; onScrollBottom
        // passes the current counter to fetch the next page. Example: a collect tab click sends
        // page 1, the response clears collectOrderUserList, adds up to 6 rows and moves
        // pageNoCollect to 2, and the next bottom hit requests page 2 and appends to it.
        HttpParams params = new HttpParams();
        params.put("weddingOrderId", weddingOrderId);
        params.put("type", type);
        params.put("lastLookTime", lastLookTime);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        PostRequest request = OkGo.post(MyApplication.baseUrl + "listWeddingOrderUser.do")
                .tag(this)
                .params(params);

        request.execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

                // Later pages show the lLoadMore footer. A first page of the typeCollect,
                // typeAttention or typeCity tab shows a progress dialog instead, while a first
                // typeNew page shows neither.
                if (pageNo > 1) {
                    lLoadMore.setVisibility(View.VISIBLE);
                } else {
                    if (pageNo == 1 && (type == typeCollect || type == typeAttention || type == typeCity)) {
                        showProgressDialog("");
                    }
                }

                // Set here as well as in onScrollBottom because tab clicks call this method
                // directly without going through that guard.
                isLoad = true;
            }

            @Override
            public void onError(String message) {
                super.onError(message);

                ToastUtil.showError(message);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                if (code == 1) {
                    // Every row becomes a map of string fields. The keys getView reads, such as
                    // "weddingOrderUserId", "role" and "collect", come from these maps.
                    List<Map<String, String>> listData = JsonUtils.jsonArrayToMapList(data.getJSONArray("weddingOrderUsers"));
                    int total = data.getInt("total");

                    // The decision to clear is made on the field counter rather than the pageNo
                    // argument; for a normal page-1 request both are 1 when the response arrives,
                    // because the counter only moves after the response.
                    if (type == typeNew) {
                        if (pageNoNew == 1) {
                            newOrderUserList.clear();
                        }
                        totalNew = total;
                        newOrderUserList.addAll(listData);

                        // 判断列表中是否有新用户
                        boolean hasNew = false;
                        // Only the rows of this page are scanned, so a later page with no new
                        // users hides the badges again even if an earlier page had some.
                        for (Map<String, String> map : listData) {
                            if (TextUtils.equals(map.get("newUser"), "1")) {
                                hasNew = true;
                                break;
                            }
                        }
                        // 有新用户显示最新标志
                        if (hasNew) {
                            ivZuiXin1.setVisibility(View.VISIBLE);
                            ivZuiXin2.setVisibility(View.VISIBLE);
                        } else {
                            ivZuiXin1.setVisibility(View.GONE);
                            ivZuiXin2.setVisibility(View.GONE);
                        }

                        // The empty text is shown only when the first page came back with no rows.
                        // The check runs before the counter is increased, so pageNoNew is still 1
                        // here.
                        if (pageNoNew == 1 && newOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂未查询到有空档的用户");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        // The counter moves on only after a success with code 1. A failed page
                        // keeps the same number, so the next bottom hit requests that page again.
                        pageNoNew++;
                    } else if (type == typeCollect) {
                        if (pageNoCollect == 1) {
                            collectOrderUserList.clear();
                        }
                        totalCollect = total;
                        collectOrderUserList.addAll(listData);

                        // Same empty check as for typeNew: only a first page with no rows shows
                        // the empty text.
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
                        attentionOrderUserList.addAll(listData);

                        // Same empty check, with the text for this tab.
                        if (pageNoAttention == 1 && attentionOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂未查询到关注用户有空档");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        pageNoAttention++;
                    } else if (type == typeCity) {
                        if (pageNoCity == 1) {
                            cityOrderUserList.clear();
                        }
                        totalCity = total;
                        cityOrderUserList.addAll(listData);

                        // Same empty check, with the text for this tab.
                        if (pageNoCity == 1 && cityOrderUserList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂未查询到同城用户有空档");
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        pageNoCity++;
                    }

                    // The rows were stored in their type's own list, but the adapter is pointed at
                    // whichever tab is active now. If the user switched tabs while this request
                    // was running, the new rows stay stored until their tab is shown again.
                    refreshOrderUserListData();
                } else {
                    ToastUtil.showError(message);
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

                // Runs after the response has been handled, so the guard is cleared and any dialog
                // or footer from onBefore is removed on both success and error paths.
                isLoad = false;
                closeProgressDialog();

                if (lLoadMore.getVisibility() == View.VISIBLE) {
                    lLoadMore.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新用户列表数据
     */
    private void refreshOrderUserListData() {
        // Exactly one of the four first underline views is visible once any select method has run,
        // and that view marks the active tab. Before that, the layout's own visibility decides,
        // and if none of the four is visible the adapter is left unchanged.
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
     * 点击接单用户关注选项
     */
    private void selectAttention() {
        // Every select method styles all eight tab labels: the chosen tab gets a bold typeface,
        // fake bold on its paint and a visible underline on both copies, and every other tab is
        // reset to normal. Each state is set explicitly because there is no record of which tab
        // was active before.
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

        // The empty text is updated now, but its visibility is only changed when the next
        // first-page response for this tab arrives.
        tvEmpty.setText("暂未查询到关注用户有空档");
        // Closes any open row menu, since positions now refer to another list.
        currentOperateIndex = -1;
    }

    /**
     * 点击接单用户同城选项
     */
    private void selectCity() {
        // Same pattern as selectAttention, with the typeCity tab highlighted.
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

        // Empty text for this tab; as in selectAttention, the next first-page response decides its
        // visibility.
        tvEmpty.setText("暂未查询到同城用户有空档");
        currentOperateIndex = -1;
    }

    /**
     * 点击接单用户收藏选项
     */
    private void selectCollect() {
        // Same pattern as selectAttention, with the typeCollect tab highlighted.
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
     * 点击接单用户最新选项
     */
    private void selectZuiXin() {
        // Same pattern as selectAttention, with the typeNew tab highlighted. Unlike the other
        // tabs, onClick does not reload this tab, so its cached pages are shown at once.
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

        tvEmpty.setText("暂未查询到有空档的用户");
        currentOperateIndex = -1;
    }

    /**
     * 标题栏删除按钮
     */
    private void showDeleteBtn() {
        // Installed only after the order details load successfully. Deleting goes through a
        // confirmation dialog, and only the positive button sends any request.
        setTitleButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(WeddingOrderDetailActivity.this).builder().setTitle("")
                        .setMsg("删除之后将无法再查看空档用户结果，确定删除？")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("weddingOrderId", weddingOrderId);

                                // The order is deleted on the server by its id alone.
                                PostRequest request = OkGo.post(MyApplication.baseUrl + "deleteWeddingOrder.do")
                                        .tag(WeddingOrderDetailActivity.this)
                                        .params(params);

                                request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                                    @Override
                                    public void onError(String message) {
                                        super.onError(message);

                                        ToastUtil.showError(message);
                                    }

                                    @Override
                                    public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                        if (code == 1) {
                                            ToastUtil.showToast(message);
                                            // RESULT_OK goes to the screen that started this one,
                                            // then the activity closes because nothing is left to
                                            // show.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.showError(message);
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

    /**
     * 停止订单
     */
    private void stopWeddingOrder() {
        // Stopping also asks for confirmation first; the negative button does nothing beyond what
        // the dialog itself does.
        new AlertDialog(WeddingOrderDetailActivity.this).builder().setTitle("")
                .setMsg("")
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderId", weddingOrderId);

                        PostRequest request = OkGo.post(MyApplication.baseUrl + "stopWeddingOrder.do")
                                .tag(WeddingOrderDetailActivity.this)
                                .params(params);

                        request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                            @Override
                            public void onError(String message) {
                                super.onError(message);

                                ToastUtil.showError(message);
                            }

                            @Override
                            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                // On success the button is greyed and its listener removed so the
                                // order cannot be stopped twice. The activity stays open and the
                                // state field keeps its old value; only the button changes.
                                if (code == 1) {
                                    btnStop.setText("");
                                    btnStop.setBackgroundResource(R.drawable.order_btn_gray);
                                    btnStop.setOnClickListener(null);
                                    ToastUtil.showToast(message);

                                    // RESULT_OK is set without finishing, so the starting screen
                                    // only receives it when the user leaves.
                                    setResult(RESULT_OK);
                                } else {
                                    ToastUtil.showError(message);
                                }
                            }
                        });
                    }
                }).setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    protected void loadData() {
        // Fetches the order itself. Everything on this screen that depends on the order, including
        // the first user-list page and the delete button, starts from this callback.
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("weddingOrderId", weddingOrderId);

        PostRequest request = OkGo.post(MyApplication.baseUrl + "weddingOrderDetail.do")
                .tag(this)
                .params(params);

        request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
            @Override
            public void onError(String message) {
                super.onError(message);

                ToastUtil.showError(message);
            }

            @Override
            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                if (code == 1) {
                    // getString throws when a key is missing, which stops the callback before
                    // lastLookTime and state are stored and before the first list load.
                    tvDate.setText(data.getString("date"));
                    tvRole.setText(data.getString("role"));
                    tvAddress.setText(data.getString("address"));
                    tvPrice.setText(data.getString("price"));

                    String comment = data.getString("comment");
                    // An empty comment hides its view. Nothing here sets it back to visible, which
                    // matters only if the details are loaded again.
                    if (TextUtils.isEmpty(comment)) {
                        tvComment.setVisibility(View.GONE);
                    } else {
                        tvComment.setText("" + comment);
                    }

                    tvScheduleCount.setText(data.getString("scheduleCount") + "");
                    // This must be stored before loadOrderUserList runs below, because every list
                    // request sends it.
                    lastLookTime = data.getString("lastLookTime");

                    state = data.getString("state");

                    // Only state "1" wires btnStop to onClick; "2", "3" and "4" grey it and remove
                    // any listener. A state outside "1" to "4" leaves both the button and
                    // tvAskCount as the layout set them.
                    if (TextUtils.equals(state, "1")) {
                        btnStop.setOnClickListener(WeddingOrderDetailActivity.this);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_stop);

                        // Html.fromHtml turns the font tag into a styled span, so the ask count is
                        // drawn in the given colour.
                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + data.getString("askCount") + ""));
                    } else if (TextUtils.equals(state, "2")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);

                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + data.getString("askCount") + ""));
                    } else if (TextUtils.equals(state, "3")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);

                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + data.getString("askCount") + ""));
                    } else if (TextUtils.equals(state, "4")) {
                        btnStop.setOnClickListener(null);
                        btnStop.setText("");
                        btnStop.setBackgroundResource(R.drawable.order_btn_gray);

                        tvAskCount.setText(Html.fromHtml("已向 <font color='#000'>" + data.getString("askCount") + ""));
                    }

                    // isNull is true both when the key is missing and when it holds JSON null, so
                    // the field stays null in either case.
                    if (!data.isNull("weixinProgramShareInfo")) {
                        weixinProgramShareInfo = new WeixinProgramShareInfo(data.getString("weixinProgramShareInfo"));
                    }

                    // The delete button appears only once the order has loaded, so it is never
                    // shown for an order whose details failed to load.
                    showDeleteBtn();

                    // First typeNew page. pageNoNew is still 1 here unless an earlier typeNew
                    // response already moved it.
                    loadOrderUserList(typeNew, pageNoNew);
                } else {
                    ToastUtil.showError(message);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the branches below handle only the ids of
        // this screen.
        super.onClick(v);

        // The typeNew tab only switches what is shown and keeps the pages already fetched. The
        // other three tabs reset their counter and fetch page 1 again, first showing their old
        // list until the response clears and refills it.
        if (v.getId() == R.id.lZuiXin1 || v.getId() == R.id.lZuiXin2) {
            selectZuiXin();
            refreshOrderUserListData();
        } else if (v.getId() == R.id.lCollect1 || v.getId() == R.id.lCollect2) {
            selectCollect();
            refreshOrderUserListData();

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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // weddingOrderId must be read before loadData, because every request of this screen sends
        // it.
        setContentView(R.layout.activity_wedding_order_detail);

        setTitleMessage("");
        setBackButton();

        weddingOrderId = getIntent().getStringExtra("weddingOrderId");

        initView();
        // initView runs first so that the adapter exists before any list response calls
        // refreshOrderUserListData.
        loadData();

        ActivityUtil.initActivity(this);

        loadAlertMessage();
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // t is the vertical scroll offset. lOrderUserTitle2 stays hidden until the offset passes
        // topHeight, and the first two branches give the same result. Example with topHeight 300:
        // t = 120 hides it, t = 301 shows it.
        if (t <= 0) {
            lOrderUserTitle2.setVisibility(View.GONE);
        } else if (t > 0 && t <= topHeight) {
            lOrderUserTitle2.setVisibility(View.GONE);
        } else {
            lOrderUserTitle2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollBottom() {
        // The flag is set before the request starts so that repeated bottom events arriving before
        // onBefore cannot queue a second page.
        if (!isLoad) {
            isLoad = true;

            if (tvZuiXinLine1.getVisibility() == View.VISIBLE) {
                // Paging ends when the list size equals the server total. Example with total 14
                // and pageSize 6: pages 1, 2 and 3 bring the size to 6, 12 and 14, and the next
                // bottom hit only shows the toast. With total still -1 the check never matches.
                if (newOrderUserList.size() == totalNew) {
                    ToastUtil.showToast("数据已加载完");
                    return;
                }
                loadOrderUserList(typeNew, pageNoNew);
            } else if (tvCollectLine1.getVisibility() == View.VISIBLE) {
                // Same end-of-data check against this tab's total.
                if (collectOrderUserList.size() == totalCollect) {
                    ToastUtil.showToast("数据已加载完");
                    return;
                }
                loadOrderUserList(typeCollect, pageNoCollect);
            } else if (tvAttentionLine1.getVisibility() == View.VISIBLE) {
                // Same end-of-data check against this tab's total.
                if (attentionOrderUserList.size() == totalAttention) {
                    ToastUtil.showToast("数据已加载完");
                    return;
                }
                loadOrderUserList(typeAttention, pageNoAttention);
            } else if (tvCityLine1.getVisibility() == View.VISIBLE) {
                // Same end-of-data check against this tab's total.
                if (cityOrderUserList.size() == totalCity) {
                    ToastUtil.showToast("数据已加载完");
                    return;
                }
                loadOrderUserList(typeCity, pageNoCity);
            }
        }
    }

    // 接单用户列表适配器
    class OrderUserAdapter extends BaseAdapter {

        /**
         * Counts whatever list setData last assigned. Before the first setData this is the empty
         * list created with the field.
         */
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
            // Every row reports id 0; nothing in this class reads item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view is inflated only when there is none to reuse, and its child lookups
            // are cached in the holder kept as its tag. Because reused views keep the last row's
            // state, the code below sets each visibility in both directions.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wedding_order_detail_item, null);

                holder.ivAvatar = (VipImageView) convertView.findViewById(R.id.ivAvatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvTeamName = (TextView) convertView.findViewById(R.id.tvTeamName);
                holder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
                holder.ivCooperation = (ImageView) convertView.findViewById(R.id.ivCooperation);
                holder.ivCollect = (ImageView) convertView.findViewById(R.id.ivCollect);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.tvCheckWork = (TextView) convertView.findViewById(R.id.tvCheckWork);
                holder.tvChat = (TextView) convertView.findViewById(R.id.tvChat);
                holder.tvCall = (TextView) convertView.findViewById(R.id.tvCall);
                holder.tvSelect = (TextView) convertView.findViewById(R.id.tvSelect);
                holder.lScheduleAccurate = convertView.findViewById(R.id.lScheduleAccurate);
                holder.tvQiangDanTime = (TextView) convertView.findViewById(R.id.tvQiangDanTime);
                holder.lQiangDanTime = convertView.findViewById(R.id.lQiangDanTime);
                holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
                holder.lOperate = convertView.findViewById(R.id.lOperate);
                holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
                holder.tvCheckCooperationPrice = (TextView) convertView.findViewById(R.id.tvCheckCooperationPrice);

                // Draws the "check cooperation price" text underlined. Set once per inflated view
                // because the flag stays on the view when it is reused.
                holder.tvCheckCooperationPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row's own map object. Writes to it below, such as "collect", "cooperation" and
            // "select", stay in whichever tab list holds this map.
            final Map<String, String> itemMap = listDatas.get(position);

            // Decides navigation, chat, call and share for the row. A value of "0" opens the
            // user's home page, while any other value opens the work-check screen; only "1" hides
            // chat and share.
            final String weixinQiangdan = itemMap.get("weixinQiangdan"); // 是否为小程序抢单

            holder.tvName.setText(RoleNames.getRoleNameByCode(itemMap.get("role")) + " " + itemMap.get("name"));
            holder.ivAvatar.setImage(itemMap.get("avatar"), 34);

            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(weixinQiangdan, "0")) {
                        // Opens the user's home page with the row's access token and role.
                        ActivityNavigator.startUserHome(WeddingOrderDetailActivity.this, itemMap.get("userAccessToken"), itemMap.get("role"));
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                        ActivityNavigator.launchWithParams(WeddingOrderDetailActivity.this, WeddingOrderWorkCheckActivity.class, params);
                    }
                }
            });

            String teamName = itemMap.get("teamName");
            if (TextUtils.isEmpty(teamName)) {
                holder.tvTeamName.setVisibility(View.GONE);
            } else {
                holder.tvTeamName.setVisibility(View.VISIBLE);
                holder.tvTeamName.setText(teamName);
            }

            // Hidden first so that a reused view from an unauthenticated row does not keep showing
            // the link.
            holder.tvCheckCooperationPrice.setVisibility(View.GONE);
            // 价格
            if (!TextUtils.isEmpty(itemMap.get("marketPrice")) && !TextUtils.isEmpty(itemMap.get("cooperationPrice"))) {
                String auth = itemMap.get("auth"); // 认证状态
                if (TextUtils.equals(auth, "1")) {
                    holder.tvPrice.setText("" + itemMap.get("marketPrice") + "" + itemMap.get("cooperationPrice"));
                } else if (TextUtils.equals(auth, "0")) {
                    holder.tvCheckCooperationPrice.setVisibility(View.VISIBLE);

                    holder.tvPrice.setText("" + itemMap.get("marketPrice"));
                } else {
                    holder.tvPrice.setText("" + itemMap.get("marketPrice"));
                }
                holder.tvPrice.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.tvPrice.setText("");
                holder.tvPrice.setTextColor(getResources().getColor(2131034515));
            }

            holder.tvCheckCooperationPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A role of 1 from the preference store opens the company authentication
                    // dialog; every other role only sees an explanatory alert.
                    if (AppPreferenceStore.getRole() == 1) {
                        CompanyAuthAlertDialog dialog = new CompanyAuthAlertDialog(WeddingOrderDetailActivity.this);
                        dialog.setActivity(WeddingOrderDetailActivity.this);
                        dialog.show();
                    } else {
                        showAlertDialog("仅认证婚庆公司或婚礼机构可查看合作价！");
                    }
                }
            });

            // 档期准确还是抢单时间
            if (TextUtils.equals(itemMap.get("scheduleAccurate"), "1")) { // 准确
                holder.lScheduleAccurate.setVisibility(View.VISIBLE);
                holder.lQiangDanTime.setVisibility(View.GONE);
            } else {
                holder.lScheduleAccurate.setVisibility(View.GONE);
                holder.lQiangDanTime.setVisibility(View.VISIBLE);

                holder.tvQiangDanTime.setText(itemMap.get("qiangDanTime"));
            }

            // 是否为新用户
            if (TextUtils.equals(itemMap.get("newUser"), "1")) {
                holder.ivNew.setVisibility(View.VISIBLE);
            } else {
                holder.ivNew.setVisibility(View.GONE);
            }

            // 是否显示操作菜单
            if (position == currentOperateIndex) {
                holder.lOperate.setVisibility(View.VISIBLE);
            } else {
                holder.lOperate.setVisibility(View.GONE);
            }

            holder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open row's button closes its menu, and tapping another row moves
                    // the menu there. Example: with the menu open at 2, tapping 2 gives -1 and
                    // tapping 4 gives 4; notifyChange then rebinds every row.
                    currentOperateIndex = currentOperateIndex == position ? -1 : position;
                    orderUserListView.notifyChange();
                }
            });

            // 收藏
            String collect = collectMap.get(itemMap.get("weddingOrderUserId"));
            if (TextUtils.isEmpty(collect)) {
                collect = itemMap.get("collect");
            }
            if (TextUtils.equals(collect, "1")) {
                holder.ivCollect.setImageResource(R.drawable.order_collect_on);
            } else {
                holder.ivCollect.setImageResource(R.drawable.order_collect_off);
            }
            // The value is captured when the row is bound. After a successful toggle, notifyChange
            // rebinds the row, so the next tap sees the new value. Example: "0" sends collect,
            // success writes "1" to the row and collectMap, and the next tap sends uncollect.
            final String collectValue = collect;
            holder.ivCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostRequest request;
                    ProgressJsonCallback callback;
                    if (TextUtils.equals(collectValue, "1")) { // 取消收藏
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                        request = OkGo.post(MyApplication.baseUrl + "uncollectWeddingOrderUser.do")
                                .tag(WeddingOrderDetailActivity.this)
                                .params(params);

                        callback = new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                            @Override
                            public void onError(String message) {
                                super.onError(message);
                                ToastUtil.showError(message);
                            }

                            @Override
                            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                if (code == 1) {
                                    // The icon is set straight away and again by the rebind that
                                    // follows; both the row map and the override are updated so
                                    // later binds agree.
                                    holder.ivCollect.setImageResource(R.drawable.order_collect_off);

                                    itemMap.put("collect", "0");
                                    collectMap.put(itemMap.get("weddingOrderUserId"), "0");
                                    orderUserListView.notifyChange();

                                    ToastUtil.showToast("取消收藏成功！");
                                } else {
                                    ToastUtil.showError(message);
                                }
                            }
                        };
                    } else { // 收藏
                        HttpParams params = new HttpParams();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                        request = OkGo.post(MyApplication.baseUrl + "collectWeddingOrderUser.do")
                                .tag(WeddingOrderDetailActivity.this)
                                .params(params);

                        callback = new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                            @Override
                            public void onError(String message) {
                                super.onError(message);

                                ToastUtil.showError(message);
                            }

                            @Override
                            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                if (code == 1) {
                                    holder.ivCollect.setImageResource(R.drawable.order_collect_on);

                                    itemMap.put("collect", "1");
                                    collectMap.put(itemMap.get("weddingOrderUserId"), "1");
                                    orderUserListView.notifyChange();

                                    ToastUtil.showToast("");
                                } else {
                                    ToastUtil.showError(message);
                                }
                            }
                        };
                    }
                    // Only one request is built per tap, chosen by the value bound to the row.
                    request.execute(callback);
                }
            });

            // 合作
            if (TextUtils.equals(itemMap.get("cooperation"), "-1")) { // 不显示
                holder.ivCooperation.setVisibility(View.GONE);
            } else {
                holder.ivCooperation.setVisibility(View.VISIBLE);

                // As with collect, a non-empty override keyed by weddingOrderUserId wins over the
                // row's field.
                String cooperation = cooperationMap.get(itemMap.get("weddingOrderUserId"));
                if (TextUtils.isEmpty(cooperation)) {
                    cooperation = itemMap.get("cooperation");
                }
                if (TextUtils.equals(cooperation, "1")) {
                    holder.ivCooperation.setImageResource(R.drawable.order_cooperation_on);
                } else {
                    holder.ivCooperation.setImageResource(R.drawable.order_cooperation_off);
                }
                final String cooperationValue = cooperation;
                holder.ivCooperation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostRequest request;
                        ProgressJsonCallback callback;
                        if (TextUtils.equals(cooperationValue, "1")) { // 取消合作
                            HttpParams params = new HttpParams();
                            // Cooperation calls identify the user by access token, while the
                            // override is stored under the row's weddingOrderUserId.
                            params.put("userAccessToken", itemMap.get("userAccessToken"));

                            request = OkGo.post(MyApplication.baseUrl + "cancelCooperationUser.do")
                                    .tag(WeddingOrderDetailActivity.this)
                                    .params(params);

                            callback = new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                                @Override
                                public void onError(String message) {
                                    super.onError(message);

                                    ToastUtil.showError(message);
                                }

                                @Override
                                public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                    if (code == 1) {
                                        holder.ivCooperation.setImageResource(R.drawable.order_cooperation_off);

                                        itemMap.put("cooperation", "0");
                                        cooperationMap.put(itemMap.get("weddingOrderUserId"), "0");
                                        orderUserListView.notifyChange();

                                        ToastUtil.showToast("取消合作成功！");
                                    } else {
                                        ToastUtil.showError(message);
                                    }
                                }
                            };
                        } else { // 添加合作
                            HttpParams params = new HttpParams();
                            params.put("userAccessToken", itemMap.get("userAccessToken"));
                            // Adding cooperation also sends both prices taken from the row.
                            params.put("marketPrice", itemMap.get("marketPrice"));
                            params.put("cooperationPrice", itemMap.get("cooperationPrice"));

                            request = OkGo.post(MyApplication.baseUrl + "addCooperationUser.do")
                                    .tag(WeddingOrderDetailActivity.this)
                                    .params(params);

                            callback = new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                                @Override
                                public void onError(String message) {
                                    super.onError(message);

                                    ToastUtil.showError(message);
                                }

                                @Override
                                public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                    if (code == 1) {
                                        holder.ivCooperation.setImageResource(R.drawable.order_cooperation_on);

                                        itemMap.put("cooperation", "1");
                                        cooperationMap.put(itemMap.get("weddingOrderUserId"), "1");
                                        orderUserListView.notifyChange();

                                        ToastUtil.showToast("添加合作成功！");
                                    } else {
                                        ToastUtil.showError(message);
                                    }
                                }
                            };
                        }
                        request.execute(callback);
                    }
                });
            }

            // 删除
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(WeddingOrderDetailActivity.this).builder().setTitle("")
                            .setMsg("确定刪除该用户的查档结果信息？")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HttpParams params = new HttpParams();
                                    params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                                    PostRequest request = OkGo.post(MyApplication.baseUrl + "removeWeddingOrderUser.do")
                                            .tag(WeddingOrderDetailActivity.this)
                                            .params(params);

                                    request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                                        @Override
                                        public void onError(String message) {
                                            super.onError(message);

                                            ToastUtil.showError(message);
                                        }

                                        @Override
                                        public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                            if (code == 1) {
                                                // Each loop removes only the first entry with this
                                                // id and then stops. listDatas is the same object as
                                                // the active tab's list, so that list is already
                                                // shortened before its own loop runs.
                                                for (int i = 0; i < listDatas.size(); i++) {
                                                    if (TextUtils.equals(listDatas.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                        listDatas.remove(i);
                                                        break;
                                                    }
                                                }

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

                                                // notifyChange rebuilds the rows from the shortened
                                                // list. The tab's total is unchanged, so the size no
                                                // longer reaches it exactly.
                                                orderUserListView.notifyChange();

                                                ToastUtil.showToast("");
                                            } else {
                                                ToastUtil.showError(message);
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            });

            // 查看作品
            holder.tvCheckWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(weixinQiangdan, "0")) {
                        ActivityNavigator.startUserHome(WeddingOrderDetailActivity.this, itemMap.get("userAccessToken"), itemMap.get("role"));
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                        ActivityNavigator.launchWithParams(WeddingOrderDetailActivity.this, WeddingOrderWorkCheckActivity.class, params);
                    }
                }
            });

            // 聊天
            if (TextUtils.equals(weixinQiangdan, "1")) {
                holder.tvChat.setVisibility(View.GONE);
            } else {
                holder.tvChat.setVisibility(View.VISIBLE);
            }
            holder.tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatLauncher.launch(WeddingOrderDetailActivity.this, itemMap.get("chatUserId"), itemMap.get("avatar"), RoleNames.getRoleNameByCode(itemMap.get("role")) + "" + itemMap.get("name"));
                }
            });

            // 电话
            if (TextUtils.equals(weixinQiangdan, "1")) {
                // Rows with "1" are called through the phone number in the row itself; all others
                // resolve the number from the user's access token.
                callPhoneBindView(holder.tvCall, itemMap.get("phone"));
            } else {
                callPhoneBindViewByAccessToken(WeddingOrderDetailActivity.this, holder.tvCall, itemMap.get("userAccessToken"));
            }

            // 选中
            String select = itemMap.get("select");
            if (TextUtils.equals(select, "1")) {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_theme);
            } else if (TextUtils.equals(select, "2")) {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_gray);
            } else {
                holder.tvSelect.setText("");
                holder.tvSelect.setBackgroundResource(R.drawable.order_btn_theme);
                holder.tvSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog(WeddingOrderDetailActivity.this).builder().setTitle("")
                                .setMsg("确定选中该用户？")
                                .setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HttpParams params = new HttpParams();
                                        params.put("weddingOrderUserId", itemMap.get("weddingOrderUserId"));

                                        PostRequest request = OkGo.post(MyApplication.baseUrl + "selectWeddingOrderUser.do")
                                                .tag(WeddingOrderDetailActivity.this)
                                                .params(params);

                                        request.execute(new ProgressJsonCallback(WeddingOrderDetailActivity.this, "") {
                                            @Override
                                            public void onError(String message) {
                                                super.onError(message);

                                                ToastUtil.showError(message);
                                            }

                                            @Override
                                            public void onSuccess(int code, String message, JSONObject data, String originalString) throws Exception {
                                                if (code == 1) {
                                                    // After a successful select, the chosen id is marked
                                                    // "1" and every other row "2" in the shown list and
                                                    // in all four tab lists. Each list holds its own map
                                                    // for a user, so each is updated separately, and
                                                    // after the rebind no row offers the select action.
                                                    for (int i = 0; i < listDatas.size(); i++) {
                                                        if (TextUtils.equals(listDatas.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            listDatas.get(i).put("select", "1");
                                                        } else {
                                                            listDatas.get(i).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < newOrderUserList.size(); i++) {
                                                        if (TextUtils.equals(newOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            newOrderUserList.get(i).put("select", "1");
                                                        } else {
                                                            newOrderUserList.get(i).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < collectOrderUserList.size(); i++) {
                                                        if (TextUtils.equals(collectOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            collectOrderUserList.get(i).put("select", "1");
                                                        } else {
                                                            collectOrderUserList.get(i).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < attentionOrderUserList.size(); i++) {
                                                        if (TextUtils.equals(attentionOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            attentionOrderUserList.get(i).put("select", "1");
                                                        } else {
                                                            attentionOrderUserList.get(i).put("select", "2");
                                                        }
                                                    }

                                                    for (int i = 0; i < cityOrderUserList.size(); i++) {
                                                        if (TextUtils.equals(cityOrderUserList.get(i).get("weddingOrderUserId"), itemMap.get("weddingOrderUserId"))) {
                                                            cityOrderUserList.get(i).put("select", "1");
                                                        } else {
                                                            cityOrderUserList.get(i).put("select", "2");
                                                        }
                                                    }

                                                    orderUserListView.notifyChange();

                                                    ToastUtil.showToast("选中用户成功！");
                                                } else {
                                                    ToastUtil.showError(message);
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                });
            }

            // 分享
            if (TextUtils.equals(weixinQiangdan, "1")) {
                holder.ivShare.setVisibility(View.GONE);
            } else {
                holder.ivShare.setVisibility(View.VISIBLE);
            }
            holder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share fields are read when the button is tapped, so they reflect the row's
                    // map at that moment.
                    String logo = itemMap.get("shareLogo");
                    String title = itemMap.get("shareTitle");
                    String url = itemMap.get("shareUrl");
                    String shareCooperationLogo = itemMap.get("shareCooperationLogo");
                    String shareCooperationTitle = itemMap.get("shareCooperationTitle");
                    String shareCooperationUrl = itemMap.get("shareCooperationUrl");

                    CooperationShareDialog dialog = new CooperationShareDialog(WeddingOrderDetailActivity.this, WeddingOrderDetailActivity.this, logo, title, url,
                            shareCooperationLogo, shareCooperationTitle, shareCooperationUrl);

                    // Share info objects are attached only when the row holds a non-empty string
                    // for them.
                    String weixinProgramShareInfo = itemMap.get("weixinProgramShareInfo");
                    if (!TextUtils.isEmpty(weixinProgramShareInfo)) {
                        dialog.setWeixinProgramShareInfo(new WeixinProgramShareInfo(weixinProgramShareInfo));
                    }

                    String weixinProgramCooperationShareInfo = itemMap.get("weixinProgramCooperationShareInfo");
                    if (!TextUtils.isEmpty(weixinProgramCooperationShareInfo)) {
                        dialog.setWeixinProgramCooperationShareInfo(new WeixinProgramShareInfo(weixinProgramCooperationShareInfo));
                    }

                    dialog.show(WeddingOrderDetailActivity.this);
                }
            });

            return convertView;
        }

        /**
         * Caches the child views of one inflated row so that rebinding a reused view needs no
         * further lookups.
         */
        class ViewHolder {
            public VipImageView ivAvatar; // 头像
            public TextView tvName, tvTeamName, tvPrice, tvCheckWork, tvChat, tvCall, tvSelect; // 姓名，团队名称，价格，查看作品，聊天，电话，选择
            private TextView tvCheckCooperationPrice; // 查看合作价
            public ImageView ivShare, ivCooperation, ivCollect, ivDelete; // 分享、合作、收藏、删除按钮
            private View lScheduleAccurate, lQiangDanTime; // 档期准确、抢单时间布局
            private TextView tvQiangDanTime; // 抢单时间
            private ImageView ivNew; // 新用户标志
            private View lOperate; // 操作菜单
            private ImageView ivMore; // 更多按钮
        }

        /**
         * Assigns the list by reference, not a copy, then rebinds; later changes to the tab list
         * therefore appear at the next notifyChange.
         */
        public void setData(List<Map<String, String>> listData) {
            listDatas = listData;
            orderUserListView.notifyChange();
        }
    }
}
