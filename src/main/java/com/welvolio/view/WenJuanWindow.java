/*
 * Bottom pop-up with four entries: one opens the questionnaire editor, two open the answer list
 * filtered by marryRole, and one closes it. setData stores the schedule and planner-order ids that
 * each launch passes on. It also writes the new-answer counts into the two answer entries. Those
 * text views are created in generateCustomView, so setData works only once the view has been
 * built.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.WenJuanEditActivity;
import com.welvolio.activity.WenJuanUserListActivity;

import org.json.JSONObject;

/**
 * 问卷: opens the questionnaire editor or the groom's (marryRole 1) / bride's (marryRole 2)
 * answers of a schedule or a planner order, with their new-answer counts from setData.
 */
public class WenJuanWindow extends BottomPushPopupWindow<Void> {
    private final Activity mActivity;
    /**
     * Empty until setData runs, so a tap before that passes empty ids.
     */
    private String scheduleId = "";
    private String plannerOrderId = "";
    private TextView tvXinLang;
    private TextView tvXinNiang;

    public WenJuanWindow(Context context, Activity activity) {
        super(context, null);
        this.mActivity = activity;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = View.inflate(context, R.layout.popwindow_wenjuan, null);
        tvXinLang = (TextView) view.findViewById(R.id.tv_wenjuan_xinlang);
        tvXinNiang = (TextView) view.findViewById(R.id.tv_wenjuan_xinniang);
        view.findViewById(R.id.tv_wenjuan_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mActivity, WenJuanEditActivity.class);
                intent.putExtra("scheduleId", scheduleId);
                intent.putExtra("plannerOrderId", plannerOrderId);
                mActivity.startActivity(intent);
            }
        });
        tvXinLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswers(1);
            }
        });
        tvXinNiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnswers(2);
            }
        });
        view.findViewById(R.id.tv_wenjuan_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Closes the pop-up first, then starts the answer list with both ids and the role; the groom
     * entry sends 1 and the bride entry sends 2.
     */
    private void openAnswers(int marryRole) {
        dismiss();
        Intent intent = new Intent(mActivity, WenJuanUserListActivity.class);
        intent.putExtra("scheduleId", scheduleId);
        intent.putExtra("plannerOrderId", plannerOrderId);
        intent.putExtra("marryRole", marryRole);
        mActivity.startActivity(intent);
    }

    /** data may be null until the counts arrive. */
    public void setData(String scheduleId, String plannerOrderId, JSONObject data) {
        this.scheduleId = scheduleId;
        this.plannerOrderId = plannerOrderId;
        // A null data and a missing key both give 0, which leaves the plain label.
        int xinlang = data == null ? 0 : data.optInt("xinlangNewCount");
        int xinniang = data == null ? 0 : data.optInt("xinniangNewCount");
        // A count above zero is added to the label, so 3 new answers read "新郎问卷（3条新回复）".
        tvXinLang.setText(xinlang > 0 ? "新郎问卷（" + xinlang + "条新回复）" : "新郎问卷");
        tvXinNiang.setText(xinniang > 0 ? "新娘问卷（" + xinniang + "条新回复）" : "新娘问卷");
    }
}
