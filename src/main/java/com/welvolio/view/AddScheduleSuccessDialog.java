/*
 * A dialog in the BottomInDialog style, shown after a schedule is added. It offers a schedule
 * card, a poster for the new schedule and, when marrySchedule is "1", a button leading to the
 * sign-in center. onCreate inflates the layout and wires only the card button, while setData wires
 * the rest and supplies the Activity. setData therefore has to run after the first show, which
 * triggers onCreate, and before the card button is tapped. Each button dismisses the dialog and
 * finishes the host activity, and every button except cancel then starts the next screen from it.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ab.ads.R;
import com.welvolio.activity.ScheduleCardActivity;
import com.welvolio.activity.SchedulePosterGenerateActivity;
import com.welvolio.activity.SignInCenterActivity;
import com.welvolio.util.ActivityNavigator;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加日程
 */
public class AddScheduleSuccessDialog extends BaseDialog {

    private Button btnScheduleCard, btnSchedulePoster, btnGuanggaoUpSort;

    private Context mContext;
    private View lCancel;
    private Activity mActivity;

    public AddScheduleSuccessDialog(Context context) {
        super(context, R.style.BottomInDialog);
        mContext = context;
        // This constructor makes the dialog ignore back presses and outside taps, so only its
        // buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public AddScheduleSuccessDialog(Context context, int theme) {
        // Uses the same BottomInDialog style and leaves the cancel settings at their defaults.
        super(context, R.style.BottomInDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_add_schedule_success, null);
        // 将布局设置给Dialog
        setContentView(mView);
        // 获取控件
        lCancel = mView.findViewById(R.id.l_cancel);

        btnScheduleCard = mView.findViewById(R.id.btn_schedule_card);
        btnSchedulePoster = mView.findViewById(R.id.btn_schedule_poster);
        btnGuanggaoUpSort = mView.findViewById(R.id.btn_guanggao_upsort);

        btnScheduleCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                // Relies on mActivity having been set by setData; the host is finished first and
                // is still used to launch ScheduleCardActivity.
                mActivity.finish();
                ActivityNavigator.startActivityByClass(mActivity,
                        ScheduleCardActivity.class);
            }
        });
    }

    public void setData(Activity activity, String scheduleId, String marrySchedule) {

        // Uses the views found in onCreate, so it has to follow the dialog's first show.
        this.mActivity = activity;
        //关闭添加日程成功弹窗
        lCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
            }
        });

        btnSchedulePoster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                activity.finish();
                Map<String, Object> params = new HashMap<>();
                // Only the schedule id is passed on, under the key scheduleId.
                params.put("scheduleId", scheduleId);
                ActivityNavigator.launchWithParams(activity, SchedulePosterGenerateActivity.class, params);
            }
        });
        //值为"1"时展示广告操作按钮
        if (TextUtils.equals(marrySchedule, "1")) {
            // Any other value, including null, leaves this button at its layout visibility with no
            // listener.
            btnGuanggaoUpSort.setVisibility(View.VISIBLE);
            btnGuanggaoUpSort.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismiss();
                    activity.finish();
                    ActivityNavigator.startActivityByClass(activity,
                            SignInCenterActivity.class);
                }
            });
        }
    }

}
