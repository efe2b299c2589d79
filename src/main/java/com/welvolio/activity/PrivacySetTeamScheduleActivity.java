/*
 * Shows and toggles one group's schedule-visibility permissions: a master switch plus six detail
 * options. The group is chosen by the "prefix" extra, and every JSON and request key is built from
 * it. parseData reads the cached permission JSON, copies each 0/1 flag into a field and sets the
 * matching icon. A row click sends the flipped value through submitData. When the server replies,
 * the reply is cached and parseData runs again, so the fields and icons change only after the
 * server confirms.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppPreferenceStore;

import org.json.JSONObject;

public class PrivacySetTeamScheduleActivity extends BaseActivity {

    private TextView tvType, tvHint;
    private ImageView ivSchedule, ivCompany, ivPlanner, ivAddress, ivPrice, ivContract, ivComment;
    private View lSchedule, lCompany, lPlanner, lAddress, lPrice, lContract, lComment;
    /**
     * prefix is the key stem for every flag, for example "taSchedule" or "tmSchedule".
     * permissionId is read from the cached JSON and sent as "id" with each update.
     */
    private String prefix = "", permissionId = null;
    /**
     * Boxed and null until parseData succeeds, so onClick ignores a row whose flag is still null
     * because the stored permission was empty or failed to parse.
     */
    Integer schedule, company, planner, address, price, contract, comment;

    /**
     * Expects the cached string to look like {result, message, data: {permission: {...}}}. A
     * result of 1 fills the flags and icons; any other result shows the message instead.
     */
    private void parseData() {
        try {
            String permission = AppPreferenceStore.getPermission();
            // With no cached permission every flag stays null, so all row clicks are ignored.
            if(TextUtils.isEmpty(permission)) return;

            JSONObject jo = new JSONObject(permission);
            int result = jo.getInt("result");
            String message = jo.getString("message");

            if (result == 1) {
                JSONObject data = jo.getJSONObject("data");
                JSONObject permissionJO = data.getJSONObject("permission");
                permissionId = permissionJO.getString("permissionId");
                // The master flag uses the bare prefix as its key, and each option appends a
                // suffix. With prefix "tmSchedule", planner is read from "tmSchedulePlanner".
                schedule = permissionJO.getInt(prefix);
                company = permissionJO.getInt(prefix + "Company");
                planner = permissionJO.getInt(prefix + "Planner");
                address = permissionJO.getInt(prefix + "Address");
                price = permissionJO.getInt(prefix + "Price");
                contract = permissionJO.getInt(prefix + "Contract");
                comment = permissionJO.getInt(prefix + "Comment");

                // Only the value 1 counts as on. Any other integer shows the off icon. The master
                // row uses switch icons, while the option rows use checkbox-style icons.
                if (schedule == 1) ivSchedule.setImageResource(R.mipmap.switch_open);
                else ivSchedule.setImageResource(R.mipmap.switch_close);

                if (company == 1) ivCompany.setImageResource(R.mipmap.option_selected);
                else ivCompany.setImageResource(R.mipmap.option_normal);

                if (planner == 1) ivPlanner.setImageResource(R.mipmap.option_selected);
                else ivPlanner.setImageResource(R.mipmap.option_normal);

                if (address == 1) ivAddress.setImageResource(R.mipmap.option_selected);
                else ivAddress.setImageResource(R.mipmap.option_normal);

                if (price == 1) ivPrice.setImageResource(R.mipmap.option_selected);
                else ivPrice.setImageResource(R.mipmap.option_normal);

                if (contract == 1) ivContract.setImageResource(R.mipmap.option_selected);
                else ivContract.setImageResource(R.mipmap.option_normal);

                if (comment == 1) ivComment.setImageResource(R.mipmap.option_selected);
                else ivComment.setImageResource(R.mipmap.option_normal);
            } else {
                showLongToast(message);
            }
        } catch (Exception e) {
            // A missing key or malformed JSON lands here. Flags assigned before the failing getInt
            // keep their new values, and the later ones keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * mode picks the single key to change: 1 is the master switch, and 2 to 7 are Company,
     * Planner, Address, Price, Contract and Comment. value is the new 0/1 state. Any other mode
     * sends only the id.
     */
    private void submitData(int mode, int value) {
        HttpParams params = new HttpParams();
        params.put("id", permissionId, new boolean[0]);
        if (mode == 1) params.put(prefix, value, new boolean[0]);
        else if (mode == 2) params.put(prefix + "Company", value, new boolean[0]);
        else if (mode == 3) params.put(prefix + "Planner", value, new boolean[0]);
        else if (mode == 4) params.put(prefix + "Address", value, new boolean[0]);
        else if (mode == 5) params.put(prefix + "Price", value, new boolean[0]);
        else if (mode == 6) params.put(prefix + "Contract", value, new boolean[0]);
        else if (mode == 7) params.put(prefix + "Comment", value, new boolean[0]);
        // Tagging the request with the activity lets OkGo requests be cancelled by this tag.
        OkGo.<String>post(MyApplication.baseUrl + "updatePermission.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int result, String message, JSONObject object, String data) throws Exception {
                        // The reply's data string replaces the cache and is then parsed as a
                        // complete permission document. This re-parse is the only place the flags
                        // and icons change after a click.
                        AppPreferenceStore.setPermission(data);
                        PrivacySetTeamScheduleActivity.this.parseData();
                        // Tells the launching screen that at least one permission changed.
                        PrivacySetTeamScheduleActivity.this.setResult(RESULT_OK);
                    }
                });
    }

    /**
     * Each row sends the opposite of its current flag. A null flag means nothing was loaded, so
     * the click does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.l_schedule) {
            if (schedule == null) return;
            // For example, schedule == 1 sends taSchedule=0; schedule == 0 or 2 sends 1.
            if (schedule == 1) submitData(1, 0);
            else submitData(1, 1);
        } else if (v.getId() == R.id.l_company) {
            if (company == null) return;
            if (company == 1) submitData(2, 0);
            else submitData(2, 1);
        } else if (v.getId() == R.id.l_planner) {
            if (planner == null) return;
            if (planner == 1) submitData(3, 0);
            else submitData(3, 1);
        } else if (v.getId() == R.id.l_address) {
            if (address == null) return;
            if (address == 1) submitData(4, 0);
            else submitData(4, 1);
        } else if (v.getId() == R.id.l_price) {
            if (price == null) return;
            if (price == 1) submitData(5, 0);
            else submitData(5, 1);
        } else if (v.getId() == R.id.l_contract) {
            if (contract == null) return;
            if (contract == 1) submitData(6, 0);
            else submitData(6, 1);
        } else if (v.getId() == R.id.l_comment) {
            if (comment == null) return;
            if (comment == 1) submitData(7, 0);
            else submitData(7, 1);
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_set_team_schedule);
        setBackButton();

        // Only the two known prefixes get title and label text. Any other value leaves the
        // layout's default text, but it is still used to build keys.
        prefix = getIntent().getStringExtra("prefix");
        if (TextUtils.equals(prefix, "taSchedule")) {
            setTitleMessage("团队管理员查档权限");
            tvType.setText("允许团队管理员查看档期");
            tvHint.setText("团队管理员可查看档期具体内容");
        } else if (TextUtils.equals(prefix, "tmSchedule")) {
            setTitleMessage("团队成员查档权限");
            tvType.setText("允许团队成员查看档期");
            tvHint.setText("团队成员可查看档期具体内容");
        }
        lSchedule.setOnClickListener(this);
        lCompany.setOnClickListener(this);
        lPlanner.setOnClickListener(this);
        lAddress.setOnClickListener(this);
        lPrice.setOnClickListener(this);
        lContract.setOnClickListener(this);
        lComment.setOnClickListener(this);

        // This runs after the listeners are set so the rows reflect the cached state as soon as
        // the screen opens.
        parseData();
    }
}
