/*
 * Edits one group of privacy flags, chosen by the "prefix" intent extra (for example "schedule" or
 * "phone"). On open, parseData reads the cached permission reply from AppPreferenceStore, stores
 * the seven prefixed flags and the permission id in fields, and marks each option with a yes or no
 * icon. Each tap sends one changed flag to updatePermission.do through submitData. A successful
 * reply replaces the cache, redraws the icons and sets RESULT_OK, so the calling screen re-parses
 * the same cache. No fetch happens here, so the screen shows whatever the caller last cached.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.view.ManagerWhiteBlackDialog;

import org.json.JSONObject;

public class PrivacySetDetailActivity extends BaseActivity {

    private Button btnManager;
    private ImageView ivAll, ivAttention, ivTeam, ivPlanner, ivWhite, ivBlack, ivMe;
    private View lAll, lAttention, lTeam, lPlanner, lWhite, lBlack, lMe;
    private TextView tvTeamHint;

    /**
     * 0:false, 1:true
     */
    Integer all = 0;
    /**
     * Like all, each of these holds the current 0/1 value of one option for this prefix. They
     * change only when parseData succeeds.
     */
    Integer attention = 0;
    Integer team = 0;
    Integer planner = 0;
    Integer white = 0;
    Integer black = 0;
    Integer me = 0;
    /**
     * Sent as "id" with every update. It stays null until parseData has read it from the cache.
     */
    private String permissionId = null;
    /**
     * Replaced in onCreate by the intent extra. If the extra is missing the value is null, so the
     * keys become "nullAll" and so on, and parseData's getInt throws.
     */
    private String prefix = "";

    /**
     * 目前一个隐私设置可以选择多个：所有人、关注的人、组织成员、策划师、白名单用户
     */
    private void parseData() {
        // Any exception, such as a missing prefixed key, skips all icon updates and is only
        // logged.
        try {
            String s = AppPreferenceStore.getPermission();
            if (TextUtils.isEmpty(s)) {
                return;
            }
            JSONObject jo = new JSONObject(s);
            int result = jo.getInt("result");
            String message = jo.getString("message");
            if (1 == result) {
                JSONObject joData = jo.getJSONObject("data");
                JSONObject joPermission = joData.getJSONObject("permission");
                permissionId = joPermission.getString("permissionId");
                // The key is the prefix plus a fixed suffix. For example, prefix "price" reads
                // "priceAll", "priceAttention", … "priceMe".
                all = joPermission.getInt(prefix + "All");
                attention = joPermission.getInt(prefix + "Attention");
                team = joPermission.getInt(prefix + "Team");
                planner = joPermission.getInt(prefix + "Planner");
                white = joPermission.getInt(prefix + "White");
                black = joPermission.getInt(prefix + "Black");
                me = joPermission.getInt(prefix + "Me");

                /// 更新状态
                if (1 == all) {
                    ivAll.setImageResource(R.drawable.icon_yes);
                } else {
                    ivAll.setImageResource(R.drawable.icon_no);
                }

                if (1 == attention) {
                    ivAttention.setImageResource(R.drawable.icon_yes);
                } else {
                    ivAttention.setImageResource(R.drawable.icon_no);
                }

                if (1 == team) {
                    ivTeam.setImageResource(R.drawable.icon_yes);
                } else {
                    ivTeam.setImageResource(R.drawable.icon_no);
                }

                if (1 == planner) {
                    ivPlanner.setImageResource(R.drawable.icon_yes);
                } else {
                    ivPlanner.setImageResource(R.drawable.icon_no);
                }

                if (1 == white) {
                    ivWhite.setImageResource(R.drawable.icon_yes);
                } else {
                    ivWhite.setImageResource(R.drawable.icon_no);
                }

                if (1 == black) {
                    ivBlack.setImageResource(R.drawable.icon_yes);
                } else {
                    ivBlack.setImageResource(R.drawable.icon_no);
                }

                if (1 == me) {
                    ivMe.setImageResource(R.drawable.icon_yes);
                } else {
                    ivMe.setImageResource(R.drawable.icon_no);
                }
            } else {
                // A non-1 cached result is shown as a toast, and the fields keep their previous
                // values.
                showLongToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id plus a single flag, chosen by type (1 All, 2 Attention, 3 Team, 4 Planner, 5
     * White, 6 Black, 7 Me). For example, type 5 with value 1 under prefix "schedule" posts
     * scheduleWhite=1. A type outside 1–7 sends only the id.
     */
    private void submitData(int type, int value) {
        HttpParams params = new HttpParams();
        params.put("id", permissionId);
        if (type == 1) {
            params.put(prefix + "All", value);
        } else if (type == 2) {
            params.put(prefix + "Attention", value);
        } else if (type == 3) {
            params.put(prefix + "Team", value);
        } else if (type == 4) {
            params.put(prefix + "Planner", value);
        } else if (type == 5) {
            params.put(prefix + "White", value);
        } else if (type == 6) {
            params.put(prefix + "Black", value);
        } else if (type == 7) {
            params.put(prefix + "Me", value);
        }
        OkGo.<String>post(MyApplication.baseUrl + "updatePermission.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {

                    @Override
                    public void onSuccess(int result, String message, JSONObject jo, String data) throws Exception {
                        // On failure the fields and icons are left unchanged, because they only
                        // change through parseData.
                        if (result != 1) {
                            showLongToast(message);
                            return;
                        }
                        // Cached before parseData for the same reason as in the list screen:
                        // parseData reads only from the cache.
                        AppPreferenceStore.setPermission(data);
                        parseData();
                        // Tells PrivacySetActivity to re-parse when this screen closes. It is set
                        // only after at least one successful update.
                        setResult(RESULT_OK);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All can only be switched on here: a tap while it is already 1 does nothing. The local
        // field is not changed until the server reply is parsed.
        if (v.getId() == R.id.lAll) {
            if (all == 1) {
                return;
            }
            submitData(1, 1);
        } else if (v.getId() == R.id.lAttention) {
            // Attention, Team, Planner, White and Black toggle: the value sent is the opposite of
            // the current field. For example, white=1 sends 0.
            if (attention == 1) {
                submitData(2, 0);
            } else {
                submitData(2, 1);
            }
        } else if (v.getId() == R.id.lTeam) {
            if (team == 1) {
                submitData(3, 0);
            } else {
                submitData(3, 1);
            }
        } else if (v.getId() == R.id.lPlanner) {
            if (planner == 1) {
                submitData(4, 0);
            } else {
                submitData(4, 1);
            }
        } else if (v.getId() == R.id.lWhite) {
            if (white == 1) {
                submitData(5, 0);
            } else {
                submitData(5, 1);
            }
        } else if (v.getId() == R.id.lBlack) {
            if (black == 1) {
                submitData(6, 0);
            } else {
                submitData(6, 1);
            }
        } else if (v.getId() == R.id.lMe) {
            // Me behaves like All: it can only be turned on, never off, from its own row.
            if (me == 1) {
                return;
            }
            submitData(7, 1);
        } else if (v.getId() == R.id.btnManager) {
            ManagerWhiteBlackDialog dialog = new ManagerWhiteBlackDialog(this, this);
            dialog.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_set_detail);
        setBackButton();

        // Only the four prefixes below get a title. Any other value leaves the title unset.
        prefix = getIntent().getStringExtra("prefix");
        if (TextUtils.equals(prefix, "schedule")) {
            setTitleMessage("档期隐私设置");
        } else if (TextUtils.equals(prefix, "teamHomeSchedule")) {
            setTitleMessage("团队主页档期显示");
        } else if (TextUtils.equals(prefix, "phone")) {
            setTitleMessage("电话隐私设置");
        } else if (TextUtils.equals(prefix, "price")) {
            setTitleMessage("价格隐私设置");
        }
        // The team row's label is built from RoleNames.getOrgName() followed by a fixed suffix.
        tvTeamHint.setText(RoleNames.getOrgName() + "成员可见");

        // With stored role 1, the planner, white and black options and their separator lines are
        // hidden. This leaves All, Attention, Team and Me.
        if (AppPreferenceStore.getRole() == 1) {
            findViewById(R.id.tvTitlePlanner).setVisibility(View.GONE);
            lPlanner.setVisibility(View.GONE);
            findViewById(R.id.lineHideAfterPlanner).setVisibility(View.GONE);
            findViewById(R.id.lineShowAfterWhite).setVisibility(View.GONE);
            lWhite.setVisibility(View.GONE);
            findViewById(R.id.lineHideAfterWhite).setVisibility(View.GONE);
            findViewById(R.id.lineShowAfterBlack).setVisibility(View.GONE);
            lBlack.setVisibility(View.GONE);
            findViewById(R.id.lineHideAfterBlack).setVisibility(View.GONE);
        }

        lAll.setOnClickListener(this);
        lAttention.setOnClickListener(this);
        lTeam.setOnClickListener(this);
        lPlanner.setOnClickListener(this);
        lWhite.setOnClickListener(this);
        lBlack.setOnClickListener(this);
        lMe.setOnClickListener(this);

        // Hides tvHint when no team id is stored.
        if (TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
            findViewById(R.id.tvHint).setVisibility(View.GONE);
        }

        // Called after the views and prefix are set, because parseData needs both.
        parseData();
    }
}
