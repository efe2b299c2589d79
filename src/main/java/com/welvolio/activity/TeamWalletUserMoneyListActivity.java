/*
 * Shows the members of the team whose id is held in AppPreferenceStore, loaded from
 * listTeamUserMoney.do, and lets the user set each member's commission as a percentage or as a
 * fixed amount, either for one row or for a selected batch. Each row is a string map taken from
 * the server response, plus a local "select" flag ("1" or "0") that the row binder reads and that
 * the checkbox, select-all and submit code write. A row's own button or the batch set button calls
 * selectType, which fixes the commission type and opens UserMoneyDialog; the dialog validates the
 * number and posts it to setTeamUserMoney.do. The fields batch, type and selectPostion are shared
 * by the adapter, the action sheet and the dialog, so the sheet choice must be made before the
 * dialog is created.
 */
package com.welvolio.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamWalletUserMoneyListActivity extends BaseActivity {
    /**
     * Backed by listDatas; every change to a row map or to the list is followed by
     * notifyDataSetChanged so the rows redraw.
     */
    MapListAdapter adapter = null;
    /**
     * The adapter holds this list, so loads clear and refill it in place instead of assigning a
     * new list.
     */
    private List<Map<String, String>> listDatas = new ArrayList<Map<String,String>>();
    /**
     * True while multi-select mode is on. It decides whether rows show a checkbox or their own set
     * button, and whether the dialog submits every row flagged "select" = "1" or only the row at
     * selectPostion.
     */
    private boolean batch = false;
    BatchOnClickListener batchOnClickListener;
    private ListView listView;
    private ImageView loadingImg;

    private View lLoading;
    AnimationDrawable loadAnimationDrawable;
    TextView tvSet;
    UserMoneyDialog userMoneyDialog;
    /**
     * 1 means a percentage, 2 a fixed amount. It is set by the action sheet just before the dialog
     * is built, and the dialog reads it when it is created and again on submit.
     */
    private int type = 1;
    /**
     * Index of the row whose own set button was tapped; it stays -1 until then and is read only
     * when batch is false.
     */
    private int selectPostion = -1;
    /**
     * Each choice stores its type first and only then creates a fresh UserMoneyDialog, because the
     * dialog picks its hint, title and unit from type in onCreate. The new instance also replaces
     * userMoneyDialog, which the dialog's buttons dismiss.
     */
    private void selectType() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("按百分比抽成", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        type = 1;
                        userMoneyDialog = new UserMoneyDialog(TeamWalletUserMoneyListActivity.this);
                        userMoneyDialog.show();
                    }
                })
                .addSheetItem("按固定金额抽成", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        type = 2;
                        userMoneyDialog = new UserMoneyDialog(TeamWalletUserMoneyListActivity.this);
                        userMoneyDialog.show();
                    }
                });
        actionSheetDialog.show();
    }

    /**
     * Posts the teamId to listTeamUserMoney.do and rebuilds listDatas from the "teamUsers" array.
     * It runs once from onCreate and again after each successful submit.
     */
    @Override
    public void loadData() {

        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        OkGo.<String>post(MyApplication.baseUrl + "listTeamUserMoney.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // The loading overlay is visible only from creation, so the first load to
                        // reach onAfter hides it and stops the animation; on later reloads the
                        // overlay is already GONE and this block is skipped.
                        if (lLoading.getVisibility() == View.VISIBLE) {
                            lLoading.setVisibility(View.GONE);
                            if (loadAnimationDrawable.isRunning()) {
                                loadAnimationDrawable.stop();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastUtil.showMessage(message);
                    }

                    @Override
                    public void onSuccess(int code, String message, JSONObject jo, String ajo) throws Exception {
                        JSONArray array = jo.getJSONArray("teamUsers");
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them. Every row comes back with "select" = "0", so any selection made
                        // before the reload is dropped.
                        listDatas.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> obj = JsonUtils.jsonToMap(array.getJSONObject(i));
                            obj.put("select", "0");
                            listDatas.add(obj);
                        }
                        adapter.notifyDataSetChanged();

                    }

                });
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvSet:
                // Counts the rows flagged "1". For example, 0 selected shows a tip asking the user
                // to pick members, and 2 selected opens the type sheet.
                int select = 0;
                for (int i = 0; i < listDatas.size(); i++) {
                    if (TextUtils.equals(listDatas.get(i).get("select"), "1")) {
                        select += 1;
                    }
                }
                if (select > 0) {
                    selectType();
                } else {
                    ToastUtil.showTip("请选择成员");
                }
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_wallet_user_money_list);
        setTitleMessage("抽成设置");
        setBackButton();
        batchOnClickListener = new BatchOnClickListener();
        setTitleButton("批量设置", batchOnClickListener);
        tvSet.setOnClickListener(this);
        lLoading = (View) findViewById(R.id.include_loading);
        loadingImg = (ImageView) findViewById(R.id.img_loading);
        // The animation started here is stopped in loadData's onAfter.
        loadAnimationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        loadAnimationDrawable.start();
        // Runs for each bound row and reaches views by their index in the holder lists. textView 0
        // holds the role and name, 1 the row's set button, 2 the status label, 3 the value and 4 a
        // marker shown only for state "2"; selectView 0 is the checkbox.
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
                VipImageView ivHead = (VipImageView) holder.avatarViews.get(0);
                ivHead.setImage(item.get("avatar"), 32);

                // The role code is turned into a name by RoleNames and placed before the member's
                // name with a space.
                holder.textViews.get(0).setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));

                // State "2" is a requested value, shown in deep orange with marker 4. For type "1"
                // the value gets "%" and for type "2" it gets "元", so type "1" with num 15 shows
                // "15%".
                if (TextUtils.equals(item.get("state"), "2")) {
                    holder.textViews.get(4).setVisibility(View.VISIBLE);
                    holder.textViews.get(2).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deep_orange));
                    if (TextUtils.equals(item.get("type"), "1")) {
                        holder.textViews.get(2).setText("已申请抽成比例：");
                        holder.textViews.get(3).setText(item.get("num") + "%");

                    } else if (TextUtils.equals(item.get("type"), "2")) {
                        holder.textViews.get(2).setText("已申请抽成金额：");
                        holder.textViews.get(3).setText(item.get("num") + "元");
                    }

                } else {
                    holder.textViews.get(4).setVisibility(View.GONE);
                }

                // State "1" is the current value, shown in green with the same type-based units.
                if (TextUtils.equals(item.get("state"), "1")) {
                    holder.textViews.get(2).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                    if (TextUtils.equals(item.get("type"), "1")) {
                        holder.textViews.get(2).setText("当前抽成比例：");
                        holder.textViews.get(3).setText(item.get("num") + "%");

                    } else if (TextUtils.equals(item.get("type"), "2")) {
                        holder.textViews.get(2).setText("当前抽成金额：");
                        holder.textViews.get(3).setText(item.get("num") + "元");
                    }

                }
                // A missing or empty state means no commission is set: the label turns orange with
                // a not-set message and the value text is cleared.
                if (TextUtils.isEmpty(item.get("state"))) {
                    holder.textViews.get(4).setVisibility(View.GONE);
                    holder.textViews.get(2).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                    holder.textViews.get(2).setText("未设置抽成！");
                    holder.textViews.get(3).setText("");

                }
                // In batch mode only rows whose state is not "2" have their checkbox made visible,
                // and the row button is hidden. Outside batch mode the checkbox is hidden and the
                // row button is shown unless the state is "2". Either way, a row with a request in
                // state "2" offers neither its own button nor a checkbox.
                if (batch) {

                    if (!TextUtils.equals(item.get("state"), "2")) {
                        holder.selectViews.get(0).setVisibility(View.VISIBLE);
                    }
                    holder.textViews.get(1).setVisibility(View.GONE);
                    if (TextUtils.equals("1", item.get("select"))) {
                        holder.selectViews.get(0).setImageResource(R.drawable.ic_select_on);
                    } else {
                        holder.selectViews.get(0).setImageResource(R.drawable.ic_select_off);
                    }
                } else {
                    holder.selectViews.get(0).setVisibility(View.GONE);
                    if (!TextUtils.equals(item.get("state"), "2")) {
                        holder.textViews.get(1).setVisibility(View.VISIBLE);
                    } else {
                        holder.textViews.get(1).setVisibility(View.GONE);
                    }
                }
                // Flips this row's map between "1" and "0" and then redraws so the icon follows.
                // The listener is set again on each bind, so it always acts on the map for the
                // current position.
                holder.selectViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.put("select", TextUtils.equals("1", item.get("select")) ? "0" : "1");
                        adapter.notifyDataSetChanged();
                    }
                });
                // The index is stored before the sheet opens because the single-row submit reads
                // listDatas at selectPostion.
                holder.textViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPostion = position;
                        selectType();
                    }
                });
            }
        }, R.layout.item_team_member_user_msg);
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * Toggles batch mode from the title button. Leaving batch mode restores the title button,
     * hides the second button and tvSet, and clears every select flag. Entering it shows a cancel
     * button, a select-all button and tvSet. Both branches end with a redraw.
     */
    class BatchOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (batch) {
                batch = false;
                setTitleButton("批量设置", batchOnClickListener);
                hideTitleButton2();
                tvSet.setVisibility(View.GONE);
                for (int i = 0; i < listDatas.size(); i++) {
                    listDatas.get(i).put("select", "0");
                }
            } else {
                batch = true;
                setTitleButton("取消", batchOnClickListener);
                // Only rows whose state is not "2" are marked, which are the same rows that show a
                // checkbox in batch mode.
                setTitleButton2("全选", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < listDatas.size(); i++) {
                            if (!TextUtils.equals(listDatas.get(i).get("state"), "2")) {
                                listDatas.get(i).put("select", "1");
                            }

                        }
                        adapter.notifyDataSetChanged();

                    }
                });
                tvSet.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Commission input dialog. When created it reads the outer type: type 1 asks for a percentage
     * from 0 to 100, any other type asks for an amount of 0 or more. Submit builds one JSON object
     * per target row and posts them to setTeamUserMoney.do together with teamId.
     */
    class UserMoneyDialog extends BaseDialog {
        public UserMoneyDialog(Context context) {
            super(context, R.style.style_dialog);
        }

        public UserMoneyDialog(Context context, int themeResId) {
            super(context, R.style.style_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog_user_money, null, false);
            setContentView(view);
            final EditText edtNum = (EditText) view.findViewById(R.id.edtNum);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvUnit = (TextView) view.findViewById(R.id.tvUnit);
            String unit = "";
            if (type == 1) {
                edtNum.setHint("0-100");
                tvTitle.setText("收入抽成百分比");
                unit = "%";
            } else {
                edtNum.setHint("大于等于0");
                tvTitle.setText("收入抽成金额");
                unit = "元";
            }
            tvUnit.setText(unit);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses through the outer userMoneyDialog field, which selectType set to
                    // this instance when it created it.
                    if (userMoneyDialog.isShowing()) {
                        userMoneyDialog.dismiss();
                    }
                }
            });
            Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is rejected. Integer.parseInt accepts whole numbers only, so
                    // input such as "12.5" or "abc" reaches the catch block and shows the range
                    // message for the current type.
                    String numStr = edtNum.getText().toString().trim();
                    if (TextUtils.isEmpty(numStr)) {
                        ToastUtil.showMessage("请填写数据");
                        return;
                    }
                    int num = 0;
                    try {
                        num = Integer.parseInt(numStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (type == 1) {
                            ToastUtil.showMessage("请填写0-100的正确数据");
                        } else {
                            ToastUtil.showMessage("固定金额必须大于等于0");
                        }
                        return;
                    }
                    // Type 1 accepts 0 to 100 inclusive, so 100 passes and 101 fails. Type 2
                    // accepts any value of 0 or more, with no upper limit.
                    if (type == 1) {
                        if (num < 0 || num > 100) {
                            ToastUtil.showMessage("请填写0-100的正确数据");
                            return;
                        }
                    } else {
                        if (num < 0) {
                            ToastUtil.showMessage("固定金额必须大于等于0");
                            return;
                        }
                    }
                    if (userMoneyDialog.isShowing()) {
                        userMoneyDialog.dismiss();
                    }
                    // Each element holds userAccessToken, type and num, all as strings. Single
                    // mode adds one element for the row at selectPostion; batch mode adds one for
                    // each row flagged "1". For example, three selected rows with type 2 and 50
                    // give three objects, each with type "2" and num "50".
                    JSONArray array = new JSONArray();
                    if (!batch) {

                        JSONObject ob = new JSONObject();
                        try {
                            ob.put("userAccessToken", listDatas.get(selectPostion).get("userAccessToken"));
                            ob.put("type", String.valueOf(type));
                            ob.put("num", String.valueOf(num));
                            array.put(ob);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int i = 0; i < listDatas.size(); i++) {
                            Map<String, String> sub = listDatas.get(i);
                            if (TextUtils.equals(sub.get("select"), "1")) {
                                JSONObject ob = new JSONObject();
                                try {
                                    ob.put("userAccessToken", sub.get("userAccessToken"));
                                    ob.put("type", String.valueOf(type));
                                    ob.put("num", String.valueOf(num));
                                    array.put(ob);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    HttpParams params = new HttpParams();
                    params.put("teamId", AppPreferenceStore.getTeamId());
                    // The whole array is sent as one JSON text parameter.
                    params.put("datas", array.toString());
                    OkGo.<String>post(MyApplication.baseUrl + "setTeamUserMoney.do")
                            .tag(TeamWalletUserMoneyListActivity.this)
                            .params(params)
                            .execute(new ProgressJsonCallback(TeamWalletUserMoneyListActivity.this, "提交数据") {


                                @Override
                                public void onSuccess(int code, String message, JSONObject jo, String ajo) throws Exception {
                                    // On success the code leaves batch mode, clears every
                                    // selection and reloads from the server so the rows show their
                                    // new states. It then tells the user that the request was sent
                                    // to the members and takes effect once they agree.
                                    batch = false;
                                    setTitleButton("批量设置", batchOnClickListener);
                                    hideTitleButton2();
                                    for (int i = 0; i < listDatas.size(); i++) {
                                        listDatas.get(i).put("select", "0");
                                    }
                                    adapter.notifyDataSetChanged();
                                    loadData();
                                    showAlertDialog("已向成员推送请求，成员同意后即可完成每单抽成。");
                                }
                            });
                }
            });


        }
    }

}
