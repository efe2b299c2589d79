/*
 * Fetches the list of wallet money entries that have not yet arrived with one parameterless POST
 * and shows them in a ListView through a MapListAdapter. onCreate builds the adapter over the
 * shared listData list, attaches it to the view and only then calls loadData. The success callback
 * appends the parsed rows to that same list and notifies the adapter, so the adapter must exist
 * before loadData runs.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//未到账订单
public class MeWalletScheduleMoneyActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; the shown code only appends to it, so calling loadData
     * again adds the fetched rows after the existing ones.
     */
    private List<Map<String,String>> listData=new ArrayList<Map<String,String>>();

    private ListView listView;
    private MapListAdapter adapter;
    @Override
    protected void loadData() {
        HttpParams params=new HttpParams();
        // The request is tagged with this activity so OkGo can cancel it by that tag.
        OkGo.<String>post( MyApplication.apiRootUrl+"listWalletScheduleMoney.do").tag(this).params(params).execute(new JsonCallback(){

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showProgressDialog("加载中");
            }

            @Override
            public void onAfter( String msg,  Exception e) {
                super.onAfter(msg, e);
                // onAfter follows both success and error, so the progress dialog opened in
                // onBefore is always closed.
                closeProgressDialog();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(int status, String message, JSONObject data,String ext) throws Exception {
                // Each element of the "walletMoneys" array becomes one string map; getJSONArray
                // throws if the key is absent, and then nothing is added.
                listData.addAll(JsonUtils.jsonArrayToMapList(data.getJSONArray("walletMoneys")));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setTitleMessage("未到账订单");
        setBackButton();

        listView=(ListView) findViewById(R.id.listview);

        adapter=new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(final MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                // The row layout must supply at least one avatar view and six text views, read in
                // this fixed order.
                VipImageView plannerAvatar=(VipImageView)holder.avatarViews.get(0);
                plannerAvatar.setImage(item.get("plannerAvatar"), 32);

                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("plannerRole"))+" "+item.get("plannerName"));
                holder.textViews.get(1).setText(item.get("submitTime"));
                holder.textViews.get(2).setText(item.get("date"));
                holder.textViews.get(3).setText(item.get("moneyDesc"));
                // The amount is prefixed with a plus sign, so a value of "120" is shown as "+120".
                holder.textViews.get(4).setText("+"+item.get("money"));
                holder.textViews.get(5).setText(item.get("deadlineTime"));

                plannerAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens the planner's home page with the token and role
                        // taken from the row.
                        ActivityNavigator.startUserHome(MeWalletScheduleMoneyActivity.this,item.get("plannerAccessToken"), item.get("plannerRole"));
                    }
                });
            }
        }, R.layout.wallet_schedule_money_item);

        listView.setAdapter(adapter);
        // Runs after setAdapter so the notify in the success callback reaches an attached adapter.
        loadData();
    }
}
