/*
 * Shows a daily list of improvement tasks and loads each task's status, text and points from the
 * server. loadData posts to todaySortUpTask2.do on every onResume. onSuccess stores each task's
 * "0"/"1" flag and alert text in fields and styles that task's button as done or to-do. onClick
 * reads those same fields. A task whose flag is not "0" ignores taps; otherwise the tap opens the
 * matching screen or shows the stored alert. Until the first load succeeds, the fields keep their
 * defaults of "0" and empty alerts, so every task is tappable.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.ActivityNavigator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TodayUpTaskActivity extends BaseActivity {

    /**
     * Controls whether the progress dialog appears. It is cleared only inside onSuccess, so
     * reloads after the first success run without a dialog. If the first load fails, the flag
     * stays true and the next resume shows the dialog again.
     */
    private boolean isFirst = true;
    private TextView tvLoginDay;
    private TextView tvLoginText;

    //日程更新
    private TextView tvUpdateSchedule;
    private TextView tvUpdateScheduleText;

    //上传作品
    private TextView tvUploadWork;
    private TextView tvUploadWorkText;

    //分享日程卡片
    private TextView tvShareScheduleCard;
    private TextView tvShareScheduleCardText;
    private TextView tvShareScheduleCardPoint;

    //分享个人名片
    private TextView tvShareHome;
    private TextView tvShareHomeText;
    private TextView tvShareHomePoint;

    //分享团队名片
    private TextView tvShareTeamHome;
    private TextView tvShareTeamHomeText;
    private TextView tvShareTeamHomePoint;

    //分享日程海报
    private TextView tvShareSchedulePoster;
    private TextView tvShareSchedulePosterText;
    private TextView tvShareSchedulePosterPoint;

    //分享团队日程链接
    private TextView tvShareTeamHomeSchedule;
    private TextView tvShareTeamHomeScheduleText;
    private TextView tvShareTeamHomeSchedulePoint;


    //圈赞
    private TextView tvCycleZan;
    private TextView tvCycleZanText;

    //排行积分
    private TextView tvUpSort;

    //开通会员
    private TextView tvOpenVip;


    /**
     * Picks which editor the upload-work task opens. onClick handles "1", "2" and "3"; any other
     * value makes the tap do nothing.
     */
    String uploadWorkType = "1";//1动态 2视频号 3图文教程
    /**
     * When non-empty, these alert texts are shown in a dialog instead of navigating, for the
     * schedule card, team card and team schedule tasks. The poster task always shows its alert and
     * never navigates.
     */
    String shareScheduleCardAlert = "";
    String shareTeamHomeAlert = "";
    String shareTeamHomeScheduleAlert = "";
    String shareSchedulePosterAlert = "";
    /**
     * Filled from the server response and passed to TeamHomeActivity by both team tasks. It stays
     * empty until a load succeeds.
     */
    String teamId = "";
    /**
     * Task flags hold the server's strings. Taps act only on "0", and the button is styled as done
     * only on "1". Any other value, for example "2", shows the to-do style while still ignoring
     * taps.
     */
    String updateSchedule = "0";
    String uploadWork = "0";
    String shareScheduleCard = "0";
    String shareSchedulePoster = "0";
    String shareHome = "0";
    String shareTeamHome = "0";
    String shareTeamHomeSchedule = "0";
    String cycleZan = "0";

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs for every tapped task button, even one that turns out to do nothing, so the caller
        // receives RESULT_OK whenever the user touched a task. The title button has its own
        // listener and does not pass through here.
        setResult(RESULT_OK);
        if (v.getId() == R.id.tv_update_schedule) {
            //日程更新
            if (TextUtils.equals(updateSchedule, "0")) {
                // Opens the schedule editor only while the task is unfinished; otherwise the tap
                // is swallowed.
                startIntent(AddScheduleTypeActivity.class);
            }
        } else if (v.getId() == R.id.tv_upload_work) {
            //上传作品
            if (!TextUtils.equals(uploadWork, "0")) {
                // A finished or unknown-state task stops here, before the editor type is checked.
                return;
            }
            if (TextUtils.equals(uploadWorkType, "1")) {
                startIntent(AddDynamicActivity.class);
            } else if (TextUtils.equals(uploadWorkType, "2")) {
                startIntent(AddVideoActivity.class);
            } else if (TextUtils.equals(uploadWorkType, "3")) {
                startIntent(AddTeletextActivity.class);
            }
        } else if (v.getId() == R.id.tv_share_schedule_card) {
            //分享日程卡片
            if (!TextUtils.equals(shareScheduleCard, "0")) {
                return;
            }
            // A non-empty server alert takes precedence over navigating to the card screen.
            if (!TextUtils.isEmpty(shareScheduleCardAlert)) {
                showAlertDialog(shareScheduleCardAlert);
            } else {
                startIntent(ScheduleCardActivity.class);
            }
        } else if (v.getId() == R.id.tv_share_home) {
            //分享个人名片
            if (TextUtils.equals(shareHome, "0")) {
                // Opens the user's own home page using the access token and role stored in
                // AppPreferenceStore.
                ActivityNavigator.startUserHome(TodayUpTaskActivity.this, AppPreferenceStore.getAccessToken(), AppPreferenceStore.getRole());
            }
        } else if (v.getId() == R.id.tv_share_team_home) {
            //分享团队名片
            if (!TextUtils.equals(shareTeamHome, "0")) {
                return;
            }
            if (!TextUtils.isEmpty(shareTeamHomeAlert)) {
                showAlertDialog(shareTeamHomeAlert);
            } else {
                // teamId comes from the last successful load, so before any load it is passed on
                // empty.
                Map<String, Object> map = new HashMap<>();
                map.put("teamId", teamId);
                startIntent(TeamHomeActivity.class, map);
            }
        } else if (v.getId() == R.id.tv_share_schedule_poster) {
            //分享日程海报
            if (!TextUtils.equals(shareSchedulePoster, "0")) {
                return;
            }
            // This task has no screen to open; the tap only shows the alert text the server sent
            // for it.
            showAlertDialog(shareSchedulePosterAlert);
        } else if (v.getId() == R.id.tv_share_team_home_schedule) {
            //分享团队日程链接
            if (!TextUtils.equals(shareTeamHomeSchedule, "0")) {
                return;
            }
            if (!TextUtils.isEmpty(shareTeamHomeScheduleAlert)) {
                showAlertDialog(shareTeamHomeScheduleAlert);
            } else {
                // Same target and extra as the team card task. Only the alert field and the status
                // flag differ.
                Map<String, Object> map = new HashMap<>();
                map.put("teamId", teamId);
                startIntent(TeamHomeActivity.class, map);
            }
        } else if (v.getId() == R.id.tv_cycle_zan) {
            //圈赞
            if (!TextUtils.equals(cycleZan, "0")) {
                return;
            }
            // Fixed instruction text shown in place of navigation. Nothing on this screen marks
            // the task done; only a later reload can.
            showAlertDialog("请在婚语圈【推荐】点赞！");
        } else if (v.getId() == R.id.tv_open_vip) {
            //开通会员
            Map<String, Object> map = new HashMap<>();
            // enterType 10 and request code 120 go to the VIP screen. This button ignores all task
            // flags, so it works in any state. On return, onResume reloads the task list
            // regardless of the result.
            map.put("enterType", 10);
            startIntentForResult(MusicVipActivity.class, map, 120);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_up_task_layout);
        // Setup order matters: the layout is set before the listeners are attached. Data is not
        // fetched here; onResume, which follows onCreate, triggers the first load.
        setTitleMessage("每日提升任务");
        setBackButton();

        //日程更新
        tvUpdateSchedule.setOnClickListener(this);

        //上传作品
        tvUploadWork.setOnClickListener(this);

        //分享日程卡片
        tvShareScheduleCard.setOnClickListener(this);

        //分享个人名片
        tvShareHome.setOnClickListener(this);

        //分享团队名片
        tvShareTeamHome.setOnClickListener(this);

        //圈赞
        tvCycleZan.setOnClickListener(this);

        //开通会员
        tvOpenVip.setOnClickListener(this);

        //分享日程海报
        tvShareSchedulePoster.setOnClickListener(this);

        //分享团队日程链接
        tvShareTeamHomeSchedule.setOnClickListener(this);

        // The title-bar button opens the ranking rules screen independently of task state.
        setTitleButton("排名规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(SortIntegralActivity.class);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The request carries no parameters of its own.
        HttpParams httpParams = new HttpParams();
        // Tagging with the activity lets the OkGo request be cancelled by this tag.
        OkGo.post(MyApplication.apiRootUrl + "todaySortUpTask2.do").tag(this)
                .params(httpParams)
                .execute(new JsonCallback() {
                    @Override
                    public void onAfter(String json, Exception e) {
                        super.onAfter(json, e);
                        // onAfter runs after both success and error, so the dialog is dismissed
                        // even on reloads where it was never shown.
                        closeProgressDialog();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (isFirst) {
                            showProgressDialog("加载数据");
                        }
                    }

                    @Override
                    public void onError(String json) {
                        super.onError(json);
                        // The server or network error text is shown as a toast. The fields and
                        // buttons keep their previous values.
                        ToastUtil.d(json);
                    }

                    @Override
                    public void onSuccess(int status, String message, JSONObject response, String time) throws Exception {
                        // Cleared before parsing, so a response that fails partway still
                        // suppresses the dialog on later reloads. JSONObject.getString throws when
                        // a key is missing, which stops the update at that point and leaves later
                        // tasks with their old values.
                        isFirst = false;
                        tvLoginDay.setText(response.getString("loginDay"));
                        tvLoginText.setText(response.getString("loginText"));

                        //日程更新
                        updateSchedule = response.getString("updateSchedule");
                        tvUpdateScheduleText.setText(response.getString("updateScheduleText"));
                        // Only "1" counts as done. That case also hides the tick view next to this
                        // task.
                        if (TextUtils.equals(updateSchedule, "1")) {
                            findViewById(R.id.tv_update_correct).setVisibility(View.GONE);
                            tvUpdateSchedule.setText("已完成");
                            tvUpdateSchedule.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvUpdateSchedule.setText("去完成");
                            tvUpdateSchedule.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //上传作品
                        uploadWork = response.getString("uploadWork");
                        // Read together with the flag so that onClick opens the editor matching
                        // the server's choice.
                        uploadWorkType = response.getString("uploadWorkType");
                        tvUploadWorkText.setText(response.getString("uploadWorkText"));
                        if (TextUtils.equals(uploadWork, "1")) {
                            // Hides the upload task's tick view when the task is done.
                            findViewById(R.id.tv_upload_work_correct).setVisibility(View.GONE);
                            tvUploadWork.setText("已完成");
                            tvUploadWork.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvUploadWork.setText("去完成");
                            tvUploadWork.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //分享日程卡片
                        shareScheduleCard = response.getString("shareScheduleCard");
                        // Stored rather than shown, because onClick decides between this alert and
                        // the card screen.
                        shareScheduleCardAlert = response.getString("shareScheduleCardAlert");
                        tvShareScheduleCardText.setText(response.getString("shareScheduleCardText"));
                        tvShareScheduleCardPoint.setText(response.getString("shareScheduleCardPoint"));
                        if (TextUtils.equals(shareScheduleCard, "1")) {
                            tvShareScheduleCard.setText("已完成");
                            tvShareScheduleCard.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvShareScheduleCard.setText("去完成");
                            tvShareScheduleCard.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //分享日程海报
                        shareSchedulePoster = response.getString("shareSchedulePoster");
                        // Kept for onClick, where it is the only action this task has.
                        shareSchedulePosterAlert = response.getString("shareSchedulePosterAlert");
                        tvShareSchedulePosterText.setText(response.getString("shareSchedulePosterText"));
                        tvShareSchedulePosterPoint.setText(response.getString("shareSchedulePosterPoint"));
                        if (TextUtils.equals(shareSchedulePoster, "1")) {
                            tvShareSchedulePoster.setText("已完成");
                            tvShareSchedulePoster.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvShareSchedulePoster.setText("去完成");
                            tvShareSchedulePoster.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //分享个人名片
                        shareHome = response.getString("shareHome");
                        // Read in the personal-card section but used only by the two team tasks in
                        // onClick.
                        teamId = response.getString("teamId");
                        tvShareHomeText.setText(response.getString("shareHomeText"));
                        tvShareHomePoint.setText(response.getString("shareHomePoint"));
                        if (TextUtils.equals(shareHome, "1")) {
                            tvShareHome.setText("已完成");
                            tvShareHome.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvShareHome.setText("去完成");
                            tvShareHome.setBackgroundResource(R.drawable.add_schedule_bg);
                        }


                        //分享团队名片
                        shareTeamHome = response.getString("shareTeamHome");
                        // Stored for onClick; when empty, a tap opens the team home instead.
                        shareTeamHomeAlert = response.getString("shareTeamHomeAlert");
                        tvShareTeamHomeText.setText(response.getString("shareTeamHomeText"));
                        tvShareTeamHomePoint.setText(response.getString("shareTeamHomePoint"));
                        if (TextUtils.equals(shareTeamHome, "1")) {
                            tvShareTeamHome.setText("已完成");
                            tvShareTeamHome.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvShareTeamHome.setText("去完成");
                            tvShareTeamHome.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //分享团队日程链接
                        shareTeamHomeSchedule = response.getString("shareTeamHomeSchedule");
                        // As with the team card, an empty alert means a tap opens the team home
                        // with teamId.
                        shareTeamHomeScheduleAlert = response.getString("shareTeamHomeScheduleAlert");
                        tvShareTeamHomeScheduleText.setText(response.getString("shareTeamHomeScheduleText"));
                        tvShareTeamHomeSchedulePoint.setText(response.getString("shareTeamHomeSchedulePoint"));
                        if (TextUtils.equals(shareTeamHomeSchedule, "1")) {
                            tvShareTeamHomeSchedule.setText("已完成");
                            tvShareTeamHomeSchedule.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvShareTeamHomeSchedule.setText("去完成");
                            tvShareTeamHomeSchedule.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //圈赞
                        cycleZan = response.getString("cycleZan");
                        // The tap action for this task is a fixed dialog, so only the flag and the
                        // description come from the server.
                        tvCycleZanText.setText(response.getString("cycleZanText"));
                        if (TextUtils.equals(cycleZan, "1")) {
                            tvCycleZan.setText("已完成");
                            tvCycleZan.setBackgroundResource(R.drawable.add_schedule_bg3);
                        } else {
                            tvCycleZan.setText("去完成");
                            tvCycleZan.setBackgroundResource(R.drawable.add_schedule_bg);
                        }

                        //排行积分
                        tvUpSort.setText(response.getString("upSort"));

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes task status after the user returns from a task
        // screen or the VIP screen.
        loadData();
    }


}
