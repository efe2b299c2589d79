/*
 * Shows an invitation to join a team, with the inviter's avatar, name, time and message, an
 * underlined tutorial link, and accept and refuse buttons. The dialog does not close itself: both
 * buttons only forward to the CallBack passed to setData, so dismissal and any follow-up are left
 * to the caller. setData uses views bound in onCreate, so it must be called after the dialog is
 * first shown. The buttons also need setData to have run, otherwise callBack is still null.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ActivityNavigator;

import java.util.Map;

/**
 * 邀请团队成员弹框
 */
public class ScheduleTeamQingqiuDialog extends BaseDialog {
    private Context mContext;
    private VipImageView ivAvatar;
    private TextView tvName, tvTime, tvMessage, tvAccept, tvRefuse, tvJiaocheng;
    private Map<String, String> data = null;
    private Activity mActivity;
    private CallBack callBack;
    public ScheduleTeamQingqiuDialog(Context context) {
        super(context, R.style.dialog2);
        this.mContext = context;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public ScheduleTeamQingqiuDialog(Context context, int theme) {
        super(context, R.style.dialog2);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.dialog_schedule_team_qingqiu, null);
        setContentView(v);
        ivAvatar = (VipImageView) v.findViewById(R.id.ivAvatar);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvTime = (TextView) v.findViewById(R.id.tvTime);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        tvJiaocheng = (TextView) v.findViewById(R.id.tvJiaocheng);
        tvRefuse = (TextView) v.findViewById(R.id.tvRefuse);
        tvAccept = (TextView) v.findViewById(R.id.tvAccept);
        // setFlags replaces all of the paint's flags and so clears anti-aliasing as well, which is
        // why the next line turns it back on.
        tvJiaocheng.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvJiaocheng.getPaint().setAntiAlias(true);
        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.refuse();
            }
        });
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.accept();
            }
        });

    }

    public void setData(Activity activity, final Map<String, String> data, CallBack callBack) {
        this.mActivity = activity;
        this.data = data;
        this.callBack = callBack;
        ivAvatar.setImage(data.get("avatar"), 28);
        tvName.setText(data.get("name"));
        tvTime.setText(data.get("time"));
        tvMessage.setText(data.get("message"));
        // The listener captures the data map, so the link opens whatever jiaochengUrl holds at the
        // moment of the tap.
        tvJiaocheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openWebPage(mContext, data.get("jiaochengUrl"));
            }
        });
    }

    /**
     * Implemented by the caller to act on the invitation. Each method runs when its matching
     * button is tapped.
     */
    public interface CallBack {
        void refuse();

        void accept();
    }
}
