/*
 * Lists the users of the stored team returned by listWalletAdminUser.do and lets the current user
 * hand over wallet management to one of them. onCreate starts a loading animation, builds a
 * MapListAdapter over listDatas with a per-row binder, and then calls loadData. loadData appends
 * each teamUsers entry to listDatas as a map, notifies the adapter, and hides the loading view in
 * onAfter. Tapping a row's second text asks for confirmation, posts setWalletAdminUser.do, and on
 * success returns RESULT_OK to the caller and finishes.
 */
package com.welvolio.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamWalletAdminUserListActivity extends BaseActivity {

    @Override
    public void loadData() {

        HttpParams httpParams = new HttpParams();
        // The team id stored in preferences scopes which users are listed.
        httpParams.put("teamId", AppPreferenceStore.getTeamId());

        OkGo.<String>post(MyApplication.apiRootUrl + "listWalletAdminUser.do").tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showError(errorMsg);
            }

            @Override
            public void onSuccess(int apiCode, String msg, JSONObject data, String jsonString) throws Exception {

                // getJSONArray throws if teamUsers is absent, which ends onSuccess before the
                // adapter is notified.
                JSONArray jsonAllDatas = data.getJSONArray("teamUsers");

                // Each element becomes a String map and is appended rather than replacing earlier
                // rows, so a second loadData call would list every user twice.
                for (int i = 0; i < jsonAllDatas.length(); i++) {
                    Map<String, String> map = JsonUtils.jsonToMap(jsonAllDatas.getJSONObject(i));
                    listDatas.add(map);
                }


                // The adapter is notified once, after all rows are added.
                adapter.notifyDataSetChanged();

            }

            // onAfter is OkGo's completion hook after success or error, so the loading view is
            // hidden either way. The visibility check keeps it from stopping the animation twice.
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

                if (lLoading.getVisibility() == View.VISIBLE) {
                    lLoading.setVisibility(View.GONE);
                    if (loadAnimationDrawable.isRunning()) {
                        loadAnimationDrawable.stop();
                    }
                }
            }


        });
    }


    MapListAdapter adapter = null;
    private ListView listView;
    /**
     * The adapter holds this same list, so it must be changed in place rather than reassigned, or
     * the adapter would keep showing the old list.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();

    private View lLoading;
    private ImageView loadingImg;
    AnimationDrawable loadAnimationDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_wallet_admin_user_list);

        setTitleMessage("钱包权限转让");
        setBackButton();

        lLoading = findViewById(R.id.l_dialog);

        loadingImg = findViewById(R.id.loading_image);
        // The cast requires loading_image's drawable to be an AnimationDrawable. It is started
        // here and stopped in onAfter.
        loadAnimationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        loadAnimationDrawable.start();

        // The binder fills each row from its map and attaches that row's click handlers.
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {

                VipImageView imageView = (VipImageView) holder.avatarViews.get(0);
                imageView.setImage(item.get("avatar"), 32);

                // The role code is turned into a role name and prefixed to the user's name,
                // separated by a space.
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

                // The avatar and the name both open the same user home, using the row's
                // userAccessToken and role.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startUserHome(TeamWalletAdminUserListActivity.this, item.get("userAccessToken"), item.get("role"));
                    }
                });
                holder.textViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startUserHome(TeamWalletAdminUserListActivity.this, item.get("userAccessToken"), item.get("role"));
                    }
                });

                // The second text view starts the transfer. The final item parameter gives the
                // nested listeners this row's data.
                holder.textViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog(TeamWalletAdminUserListActivity.this).builder().setTitle("提示").setMsg("确定要转移钱包管理权限，成功转移之后您将不能再管理团队钱包。")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        HttpParams httpParams = new HttpParams();
                                        httpParams.put("teamId", AppPreferenceStore.getTeamId());
                                        // The new wallet admin is identified by this row's
                                        // userAccessToken.
                                        httpParams.put("userAccessToken", item.get("userAccessToken"));

                                        OkGo.<String>post(MyApplication.apiRootUrl + "setWalletAdminUser.do").tag(TeamWalletAdminUserListActivity.this).params(httpParams).execute(new ProgressJsonCallback(TeamWalletAdminUserListActivity.this, "提交数据") {
                                            @Override
                                            public void onSuccess(int apiCode, String msg, JSONObject data, String jsonString) throws Exception {
                                                new AlertDialog(TeamWalletAdminUserListActivity.this).builder().setTitle("提示").setMsg("转移权限成功！").setPositiveButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // RESULT_OK is delivered to TeamWalletActivity's
                                                        // onActivityResult under request code 123.
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }).show();
                                            }
                                        });

                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            // The negative button has no action of its own.
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();


                    }
                });


            }
        }, R.layout.list_team_user);
        listView.setAdapter(adapter);

        // Runs after the adapter exists, because loadData's callback notifies it.
        loadData();
    }


}
