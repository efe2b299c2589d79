/*
 * Shows the user's wallet: a summary fetched from getWalletInfo.do, followed by two paged lists,
 * income records from getIncomeList.do and not-yet-arrived records from getNoArriveList.do,
 * switched by two radio buttons in a segmented group. The summary load chains into the first page
 * of the income list, while the second list is fetched lazily when its tab is chosen. Each list
 * keeps its own page counter, which the loaders advance and the "more" rows, tab switch and
 * withdraw result read or reset. The withdraw button opens WalletWithdrawActivity for a result,
 * and a RESULT_OK return resets both counters and reloads.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.view.ScrollListView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {

    /**
     * Matches the withdraw screen's result in onActivityResult; any other request code, or a
     * result other than RESULT_OK, leaves the screen as it is.
     */
    private static final int REQUEST_CODE_WITHDRAW = 123;

    private TextView tvBalance;
    private TextView tvTotalIncome;
    private TextView tvNoArriveMoney;
    private TextView tvMoneyDesc;
    private TextView tvWithdraw;
    private View lMore1;
    private View lMore2;
    private ScrollListView listView1, listView2;
    private TextView tvEmpty1, tvEmpty2;
    private Item1Adapter adapter1;
    private Item2Adapter adapter2;

    /**
     * Rows backing adapter1 and adapter2; each row is a string map built from one element of the
     * server's "incomes" array, and the click handlers index these lists by position because the
     * adapters' getItem returns null.
     */
    private List<Map<String, String>> listDatas1 = new ArrayList<>();
    private List<Map<String, String>> listDatas2 = new ArrayList<>();

    /**
     * Next page to request for the income list. Value 1 means the next reply replaces the list
     * instead of appending; it goes up by one only after a reply whose "more" is "1", so after
     * page 1 arrives with more rows it is 2 and the "more" row fetches page 2.
     */
    private int pageNo1 = 1;
    /**
     * Same paging counter for the second list, also read by onClick as a "first page not yet kept"
     * test: while it is still 1, choosing the second tab requests page 1 again, which clears and
     * refills the list. Once a reply reports more rows it stays above 1 and tab switches stop
     * reloading.
     */
    private int pageNo2 = 1;

    SegmentedGroup segmented;
    RadioButton rb1, rb2;

    private View lView1, lView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitleMessage("我的钱包");
        setBackButton();
        adapter1 = new Item1Adapter();
        listView1.setAdapter(adapter1);
        listView1.setDivider(getResources().getDrawable(2131166104));
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Income rows open the book detail only when they carry a non-empty bookId; rows
                // without one do nothing on tap.
                Map<String, String> map = listDatas1.get(position);
                if (!TextUtils.isEmpty(map.get("bookId"))) {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("bookId", map.get("bookId"));
                    ActivityNavigator.launchWithParams(WalletActivity.this, BookAcceptDetailActivity.class, params);
                }
            }
        });
        adapter2 = new Item2Adapter();
        listView2.setAdapter(adapter2);
        listView2.setDivider(getResources().getDrawable(2131166104));
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the income list, every tap here opens the detail screen and passes bookId
                // as found, null if the row has none.
                Map<String, String> map = listDatas2.get(position);
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("bookId", map.get("bookId"));
                ActivityNavigator.launchWithParams(WalletActivity.this, BookAcceptDetailActivity.class, params);
            }
        });
        segmented.setTintColor(ContextCompat.getColor(this, 2131034517));
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        lMore1.setOnClickListener(this);
        lMore2.setOnClickListener(this);
        // Starts the chain: summary first, then the income list from inside the summary callback.
        loadData();
    }

    private void loadData1() {
        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo1);
        OkGo.<String>post(MyApplication.baseUrl + "getIncomeList.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                        if (code == 1) {
                            // Page 1 replaces old rows, so a reset counter followed by a reload
                            // never duplicates entries; later pages append.
                            if (pageNo1 == 1) {
                                listDatas1.clear();
                            }
                            // org.json's getJSONArray throws when "incomes" is absent, so a code 1
                            // reply has to carry that array for the list to update.
                            listDatas1.addAll(JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("incomes")));
                            adapter1.notifyDataSetChanged();
                            // The placeholder follows the accumulated list, not the last page, so
                            // an empty later page does not show it.
                            if (listDatas1.size() == 0) {
                                tvEmpty1.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty1.setVisibility(View.GONE);
                            }
                            // Only the string "1" advances the counter and shows the more row; any
                            // other value hides it and leaves the counter on the page just loaded.
                            if (TextUtils.equals(jsonObject.getString("more"), "1")) {
                                pageNo1++;
                                lMore1.setVisibility(View.VISIBLE);
                            } else {
                                lMore1.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void loadData2() {
        HttpParams params = new HttpParams();
        params.put("pageNo", pageNo2);
        // Reads the same "incomes" key as the income list, so both endpoints share one reply
        // shape; paging, placeholder and more-row handling mirror loadData1 using the second set
        // of fields.
        OkGo.<String>post(MyApplication.baseUrl + "getNoArriveList.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                        if (code == 1) {
                            if (pageNo2 == 1) {
                                listDatas2.clear();
                            }
                            listDatas2.addAll(JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("incomes")));
                            adapter2.notifyDataSetChanged();
                            if (listDatas2.size() == 0) {
                                tvEmpty2.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty2.setVisibility(View.GONE);
                            }
                            if (TextUtils.equals(jsonObject.getString("more"), "1")) {
                                pageNo2++;
                                lMore2.setVisibility(View.VISIBLE);
                            } else {
                                lMore2.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getWalletInfo.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                        // Only code 1 updates the screen; nothing here reacts to other codes, so
                        // the old summary and lists stay shown.
                        if (code == 1) {
                            tvBalance.setText(jsonObject.getString("balance"));
                            tvTotalIncome.setText(jsonObject.getString("totalIncome"));
                            tvNoArriveMoney.setText(jsonObject.getString("noArriveMoney"));
                            tvMoneyDesc.setText(jsonObject.getString("moneyDesc"));
                            // 加载列表数据
                            listDatas1.clear();
                            // The income list is emptied and redrawn before its request goes out,
                            // so stale rows disappear even if that request fails; loadData1 then
                            // fetches page pageNo1, which is 1 on first open and after
                            // onActivityResult resets it.
                            adapter1.notifyDataSetChanged();
                            loadData1();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; the withdraw screen sets RESULT_OK only
        // after its verification code is accepted.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_WITHDRAW) {
            // Resetting both counters makes the next replies replace rather than append. loadData
            // only reloads the income list; the second list is refetched the next time its tab is
            // chosen, because onClick loads it whenever pageNo2 is 1.
            pageNo1 = 1;
            pageNo2 = 1;
            // 重新加载数据
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are told apart by view id; the two radio buttons only swap which list container
        // is visible.
        if (v.getId() == R.id.rb1) {
            lView1.setVisibility(View.VISIBLE);
            lView2.setVisibility(View.GONE);
        } else if (v.getId() == R.id.rb2) {
            lView1.setVisibility(View.GONE);
            lView2.setVisibility(View.VISIBLE);
            // Lazy first load of the second list; see pageNo2 for when this repeats.
            if (pageNo2 == 1) {
                loadData2();
            }
        } else if (v.getId() == R.id.tvWithdraw) {
            // Opened for a result so a completed withdrawal refreshes the summary and lists
            // through onActivityResult.
            ActivityNavigator.launchForResult(this, WalletWithdrawActivity.class, REQUEST_CODE_WITHDRAW);
        } else if (v.getId() == R.id.lMore1) {
            // The counters already point at the next page, so the more rows only need to call the
            // loader again.
            loadData1();
        } else if (v.getId() == R.id.lMore2) {
            loadData2();
        }
    }

    /**
     * Reads listDatas1 directly, so every change to that list must be followed by
     * notifyDataSetChanged, as the loaders do. getItem and getItemId return fixed values; callers
     * use listDatas1.get(position) instead.
     */
    class Item1Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDatas1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view and holder are made only when the ListView offers no recycled view;
            // recycled rows bring their holder back through the tag, so every field below is set
            // for every row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wallet_item1, null);
                viewHolder.tvType = (TextView) convertView.findViewById(2131233426);
                viewHolder.tvTitle = (TextView) convertView.findViewById(2131233400);
                viewHolder.tvTime = (TextView) convertView.findViewById(2131233399);
                viewHolder.tvMoney = (TextView) convertView.findViewById(2131233132);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = listDatas1.get(position);
            // 显示收入类型
            String type = map.get("type");
            // Type "1" shows an income label, "2" a withdrawal label and "3" an expense label,
            // each with its own colour; any other value, null included, shows the "other" label in
            // the same colour as type "1".
            if (TextUtils.equals(type, "1")) {
                viewHolder.tvType.setText("[入账]");
                viewHolder.tvType.setTextColor(getResources().getColor(2131034517));
            } else if (TextUtils.equals(type, "2")) {
                viewHolder.tvType.setText("[提现]");
                viewHolder.tvType.setTextColor(getResources().getColor(2131034566));
            } else if (TextUtils.equals(type, "3")) {
                viewHolder.tvType.setText("[支出]");
                viewHolder.tvType.setTextColor(getResources().getColor(2131034511));
            } else {
                viewHolder.tvType.setText("[其他]");
                viewHolder.tvType.setTextColor(getResources().getColor(2131034517));
            }
            // 显示标题
            viewHolder.tvTitle.setText(map.get("title"));
            // 显示金额
            viewHolder.tvMoney.setText(map.get("money"));
            viewHolder.tvTime.setText(map.get("time"));
            return convertView;
        }

        /**
         * Caches the row's text views so recycled rows skip findViewById.
         */
        class ViewHolder {
            public TextView tvType, tvTitle, tvTime, tvMoney;
        }

    }

    /**
     * Same pattern as Item1Adapter over listDatas2, with no type label column.
     */
    class Item2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDatas2.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_wallet_item2, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(2131233400);
                viewHolder.tvTime = (TextView) convertView.findViewById(2131233399);
                viewHolder.tvMoney = (TextView) convertView.findViewById(2131233132);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are bound only from title, money and time; bookId in the same map is used only
            // by the click handler.
            Map<String, String> map = listDatas2.get(position);
            // 显示标题
            viewHolder.tvTitle.setText(map.get("title"));
            // 显示金额
            viewHolder.tvMoney.setText(map.get("money"));
            viewHolder.tvTime.setText(map.get("time"));
            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle, tvTime, tvMoney;
        }

    }

}
