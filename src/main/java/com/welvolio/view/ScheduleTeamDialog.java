/*
 * Shows a notice about a team schedule update with the sender's avatar, name, time and message.
 * Views are bound in onCreate, which runs on the first show, so setData must be called after show.
 * Both buttons dismiss the dialog and report the update as seen to the server. The detail button
 * also opens ScheduleDetailActivity for the schedule and is hidden when the count value is above
 * 1.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.activity.ScheduleDetailActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 沟通流程表的弹出框
 */
public class ScheduleTeamDialog extends BaseDialog {
    private Context mContext;
    private VipImageView ivAvatar;
    private TextView tvName, tvTime, tvMessage, tvCancel, tvDetail;
    private View lCancelLine;
    private Map<String, String> data = null;
    private Activity mActivity;
    private String scheduleTeamId;//团队沟通安排的ID
    private String scheduleId;//沟通安排的ID

    /**
     * This constructor blocks both back-key and outside-touch dismissal, so only the two buttons
     * close the dialog.
     */
    public ScheduleTeamDialog(Context context) {
        super(context, R.style.dialog2);
        this.mContext = context;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public ScheduleTeamDialog(Context context, int theme) {
        super(context, R.style.dialog2);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.dialog_schedule_team, null);
        setContentView(v);
        ivAvatar = (VipImageView) v.findViewById(R.id.ivAvatar);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvTime = (TextView) v.findViewById(R.id.tvTime);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        tvCancel = (TextView) v.findViewById(R.id.tvCancel);
        lCancelLine = (View) v.findViewById(R.id.lCancelLine);
        tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                teamScheduleLook();
            }
        });
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The seen mark is sent before navigating, and its request is tagged with the
                // activity passed to setData.
                teamScheduleLook();
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("scheduleId", scheduleId);
                // scheduleId comes from setData. If setData was not called, the detail screen gets
                // a null id.
                ActivityNavigator.launchWithParams(mActivity, ScheduleDetailActivity.class, paramsMap);
            }
        });

    }

    /**
     * Reads the keys avatar, name, time, message, scheduleTeamId, scheduleId and count. count must
     * hold an integer string, because a null or non-numeric value makes parseInt throw.
     */
    public void setData(Activity activity, Map<String, String> data) {
        this.mActivity = activity;
        this.data = data;
        ivAvatar.setImage(data.get("avatar"), 28);
        tvName.setText(data.get("name"));
        tvTime.setText(data.get("time"));
        tvMessage.setText(data.get("message"));
        this.scheduleTeamId = data.get("scheduleTeamId");
        this.scheduleId = data.get("scheduleId");
        // A count of 3 hides the detail button and its divider, leaving only the cancel button. A
        // count of 1 or less keeps both buttons.
        if (Integer.valueOf(Integer.parseInt(data.get("count"))) > 1) {
            lCancelLine.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
        }
    }

    /**
     * 标记查看安排更新
     */
    private void teamScheduleLook() {
        // Tells the server this team schedule update was viewed. The response is ignored, so a
        // failed request goes unnoticed.
        HttpParams params = new HttpParams();
        params.put("scheduleTeamId", scheduleTeamId);
        PostRequest request = OkGo.post(MyApplication.baseUrl + "scheduleTeamLook.do").tag(mActivity).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject result, String data) throws Exception {

            }
        });
    }
}
