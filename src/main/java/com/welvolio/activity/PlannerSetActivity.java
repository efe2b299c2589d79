/*
 * Settings screen that fills labeled rows, shows the app version and routes row taps to other
 * screens. Logout asks in an action sheet, then posts to logout.do. Whether that request succeeds
 * or fails, it clears the stored login and opens the login screen. A user with stored role 1 and a
 * stored team id also gets an exit-team button. That button posts exitTeam.do after an alert and,
 * on success, clears the team id and closes the screen.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ResourceUrls;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlannerSetActivity extends BaseActivity {

    private TextView tvVersion;
    private Button btnLogout;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_logout) {
            // setCancelable(false) and setCanceledOnTouchOutside(false) keep the sheet open
            // against back presses and outside taps.
            new ActionSheetDialog(this).builder().setTitle("确定要退出登录？")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // The request carries no parameters. tag ties it to this
                                    // activity, which lets OkGo cancel it by that tag.
                                    HttpParams params = new HttpParams();
                                    OkGo.post(MyApplication.apiUrl + "logout.do").tag(PlannerSetActivity.this).params(params)
                                            .execute(new ProgressJsonCallback(PlannerSetActivity.this, "提交数据") {

                                                @Override
                                                public void onError(String s) {
                                                    super.onError(s);
                                                    //请求失败的操作，请求失败只需要让用户退出即可
                                                    MyApplication.clearLoginInfo();
                                                    ToastUtil.showShort("退出登录成功");
                                                    startIntent(LoginActivity.class);
                                                }

                                                @Override
                                                public void onSuccess(int code, String message, JSONObject data, String tips) throws Exception {
                                                    //退出登录成功
                                                    MyApplication.clearLoginInfo();
                                                    ToastUtil.showShort("退出登录成功");
                                                    startIntent(LoginActivity.class);
                                                }
                                            });
                                }
                            }).show();
        } else if (v.getId() == R.id.ll_change_psd) {
            startIntent(ChangePwdActivity.class);
        } else if (v.getId() == R.id.ll_privacy) {
            startIntent(PrivacySetActivity.class);
        } else if (v.getId() == R.id.ll_version_update) {
        } else if (v.getId() == R.id.ll_user_feedback) {
            startIntent(FeedBackActivity.class);
        } else if (v.getId() == R.id.ll_guide_page) {
            Map<String, Object> params = new HashMap();
            params.put("isBack", true);
            startIntent(GuideActivity.class, params);
        } else if (v.getId() == R.id.ll_video_course) {
            Map<String, Object> params = new HashMap();
            params.put("title", "视频教程");
            // Opens the tutorial page in WebActivity, using a title and an address that
            // ResourceUrls.webUrl builds from a relative path.
            params.put("href", ResourceUrls.webUrl("a/shipinjiaocheng/index.html"));
            startIntent(WebActivity.class, params);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_set);
        setTitleMessage("系统设置");
        setBackButton();
        // Each row gets a label and a second text; only the version row fills it, with the version
        // name.
        initInfo(R.id.ll_privacy, "隐私设置", "");
        initInfo(R.id.ll_user_feedback, "用户反馈", "");
        initInfo(R.id.ll_change_psd, "修改密码", "");
        initInfo(R.id.ll_version_update, "版本更新", AppUtils.getVersionName(getApplicationContext()));
        initInfo(R.id.ll_guide_page, "引导页面", "");
        initInfo(R.id.ll_video_course, "视频教程", "");

        // The version name is shown twice: in the version row and in this label.
        tvVersion.setText("当前版本：" + AppUtils.getVersionName(getApplicationContext()));

        // Shows and wires the exit-team button only when the stored role is 1 and a team id is
        // stored. Otherwise the button keeps its layout visibility and has no listener.
        if (AppPreferenceStore.getRole() == 1 && !TextUtils.isEmpty(AppPreferenceStore.getTeamId())) {
            findViewById(R.id.btn_logout_team).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_logout_team).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(PlannerSetActivity.this).builder().setTitle("提示")
                            .setMsg("确定要退出公司？")
                            .setPositiveButton("退出公司", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    HttpParams params = new HttpParams();
                                    OkGo.post(MyApplication.apiUrl + "exitTeam.do").tag(PlannerSetActivity.this)
                                            .params(params).execute(new ProgressJsonCallback(PlannerSetActivity.this, "提交数据") {
                                        @Override
                                        public void onSuccess(int code, String message, JSONObject data, String tips) throws Exception {
                                            // With the team id cleared, the condition above fails,
                                            // so the button is not shown the next time this screen
                                            // is built.
                                            AppPreferenceStore.setTeamId(null);
                                            ToastUtil.showLong("退出公司成功!");
                                            // Closes settings once the exit succeeds. The alert
                                            // offers no further step here.
                                            PlannerSetActivity.this.finish();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                // Cancel has no action of its own beyond the dialog's handling.
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
