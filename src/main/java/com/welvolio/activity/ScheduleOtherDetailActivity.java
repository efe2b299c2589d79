/*
 * Shows one extra schedule entry, identified by the `scheduleOtherId` intent extra, and lets the
 * user edit or delete it. `onCreate` first fills the date labels with today's date and time slot
 * 2. It then calls `loadDetail`, which posts to `getScheduleOtherDetail.do` and fills the shared
 * fields and views from the reply. The edit button and the linked-schedule row open other screens
 * for a result. When either returns OK, this screen sets its own result to OK and reloads.
 * Deleting asks for confirmation, posts the id, refreshes `ScheduleNotifier` and finishes with
 * `RESULT_OK`.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.DateUtil;
import com.welvolio.util.LunarDate;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScheduleOtherDetailActivity extends BaseActivity {
    /**
     * The two request codes tell apart returns from the linked `ScheduleDetailActivity` and from
     * the editor, but `onActivityResult` treats both the same way.
     */
    private static final int REQUEST_CODE_SCHEDULE = 111;
    private static final int REQUEST_CODE_EDIT = 112;

    private View lDate, lRelateSchedule;
    private TextView tvDate, tvDateDesc, tvSpecificTime, tvDelete;
    private ImageView ivRelateSchedule;
    private EditText edtTitle, edtContent, edtRelateSchedule;

    private String scheduleOtherId;
    /**
     * These fields hold the last successful detail response and are passed unchanged to the
     * editor. Before the load finishes they are null.
     */
    private String scheduleId, title, content, alarms, date;
    /**
     * `showDate` writes this and `scheduleTime` as well, so they can hold today's placeholder
     * before any response arrives.
     */
    private String scheduleDate;
    private int scheduleTime;
    private String scheduleDateDesc;
    private String specificTime;

    /**
     * When true, the linked-schedule row is hidden after each successful load.
     */
    private boolean scheduleDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_other_detail);
        setTitleMessage("日程详情");
        setBackButton();

        scheduleOtherId = getIntent().getStringExtra("scheduleOtherId");
        scheduleDetail = getIntent().getBooleanExtra("scheduleDetail", false);

        tvDate.setOnClickListener(this);
        tvSpecificTime.setOnClickListener(this);
        edtRelateSchedule.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Sets the underline flag on the delete label's own paint, so it shows as a link-style
        // control.
        tvDelete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDelete.getPaint().setAntiAlias(true);

        // Placeholder until the response arrives, shown as today in `yyyy-MM-dd` with time slot 2.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = sdf.format(new Date());
        showDate(nowDate, 2);

        // Passes the current field values to the editor. If it is tapped before the load
        // completes, only `scheduleDate` and `scheduleTime` are set and the rest are null.
        setTitleButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("scheduleOtherId", scheduleOtherId);
                params.put("scheduleDate", scheduleDate);
                params.put("scheduleTime", scheduleTime);
                params.put("scheduleDateDesc", scheduleDateDesc);
                params.put("specificTime", specificTime);
                params.put("scheduleId", scheduleId);
                params.put("date", date);
                params.put("title", title);
                params.put("content", content);
                params.put("alarms", alarms);

                ActivityNavigator.launchForResultWithParams(ScheduleOtherDetailActivity.this, ScheduleOtherAddActivity.class, params, REQUEST_CODE_EDIT);
            }
        });

        loadDetail();
    }

    /**
     * Runs from `onCreate` and again after an OK return from either child screen, each time
     * overwriting every field from the new response.
     */
    private void loadDetail() {
        HttpParams params = new HttpParams();
        params.put("scheduleOtherId", this.scheduleOtherId);
        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "getScheduleOtherDetail.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "获取数据") {
            @Override
            public void onSuccess(int status, String message, JSONObject jsonObject, String rdata) throws Exception {
                // A status of 1 means success; any other status only shows the server message in a
                // dialog.
                if (status == 1) {
                    findViewById(R.id.l_content).setVisibility(View.VISIBLE);
                    tvDelete.setVisibility(View.VISIBLE);

                    // `getString` and `getInt` throw if a key is missing. `onSuccess` declares
                    // `Exception`, so the throw leaves this method before the views below are
                    // updated.
                    scheduleDate = jsonObject.getString("scheduleDate");
                    scheduleTime = jsonObject.getInt("scheduleTime");
                    scheduleDateDesc = jsonObject.getString("scheduleDateDesc");
                    specificTime = jsonObject.getString("specificTime");
                    scheduleId = jsonObject.getString("scheduleId");
                    date = jsonObject.getString("date");
                    title = jsonObject.getString("title");
                    content = jsonObject.getString("content");
                    alarms = jsonObject.getString("alarms");

                    // Stores the date and time again through `showDate` and redraws both date
                    // labels.
                    showDate(scheduleDate, scheduleTime);
                    tvSpecificTime.setText(specificTime);

                    // With no linked schedule the link icon is hidden. Otherwise the field shows
                    // the linked date, and this listener replaces the one set in `onCreate`.
                    if (TextUtils.isEmpty(scheduleId)) {
                        ivRelateSchedule.setVisibility(View.GONE);
                    } else {
                        ivRelateSchedule.setVisibility(View.VISIBLE);
                        edtRelateSchedule.setText(date);
                        edtRelateSchedule.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked again at click time because a later reload can change
                                // `scheduleId`.
                                if (!TextUtils.isEmpty(scheduleId)) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("scheduleId", scheduleId);
                                    ActivityNavigator.launchForResultWithParams(ScheduleOtherDetailActivity.this, ScheduleDetailActivity.class, params, REQUEST_CODE_SCHEDULE);
                                }
                            }
                        });
                    }

                    if (scheduleDetail)
                        lRelateSchedule.setVisibility(View.GONE);
                    else
                        lRelateSchedule.setVisibility(View.VISIBLE);

                    edtTitle.setText(title);
                    edtContent.setText(content);
                } else {
                    showAlertDialog(message);
                }
            }
        });
    }

    /**
     * Stores both values before parsing, so a bad date string leaves the fields updated but the
     * labels unchanged. A `yyyy-MM-dd` input is shown as `yyyy年MM月dd日` plus the time-slot text,
     * with the lunar date and weekday on the second label.
     */
    private void showDate(String scheduleDate, int scheduleTime) {
        try {
            this.scheduleDate = scheduleDate;
            this.scheduleTime = scheduleTime;

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf2.parse(scheduleDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            tvDate.setText(sdf.format(date) + " " + Schedule.getTimeStr(scheduleTime));
            tvDateDesc.setText(new LunarDate(date).toString() + " " + Schedule.getWeekStr(DateUtil.getWeekDay(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Marks this screen's result OK so its own caller also knows something changed, then
        // reloads to show the edited or linked data.
        if(resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SCHEDULE || requestCode == REQUEST_CODE_EDIT)) {
            setResult(RESULT_OK);
            loadDetail();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the delete label is handled here; other clicks go to `BaseActivity`.
        if (v.getId() == R.id.tv_delete) {
            new AlertDialog(this).builder().setTitle("提示").setMsg("确定要删除日程？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpParams params = new HttpParams();
                            params.put("scheduleOtherId", scheduleOtherId);
                            PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "deleteScheduleOther.do").tag(ScheduleOtherDetailActivity.this).params(params);
                            request.execute(new ProgressJsonCallback(ScheduleOtherDetailActivity.this, "提交数据") {
                                @Override
                                public void onSuccess(int status, String message, JSONObject jsonObject, String rdata) throws Exception {
                                    // Only status 1 acts: it shows a toast, refreshes
                                    // `ScheduleNotifier` and finishes. Other statuses leave the
                                    // screen open without a message.
                                    if (status == 1) {
                                        ToastUtil.show("删除日程成功！");

                                        ScheduleNotifier.refresh(getApplicationContext());

                                        // The result is set before `finish` so the caller receives
                                        // `RESULT_OK`.
                                        setResult(RESULT_OK);
                                        ScheduleOtherDetailActivity.this.finish();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

}
