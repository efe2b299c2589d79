/*
 * Provides a full-size overlay panel where the user picks a date and a time-of-day option on a
 * wheel, then confirms or cancels. Each wheel change stores the formatted date and its numeric
 * time value in two fields. The OK button hides the panel and passes those fields to the
 * registered SelectDateCallBack, while Cancel and an optional tap on the empty area only hide it.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.domain.Schedule;
import com.welvolio.view.datepicker.TimeOptionView;

import java.util.ArrayList;

public class ScheduleDateView extends LinearLayout {

    private Context mContext;
    private View lEmpty;
    private TextView tvSearchScheduleCancal, tvSearchScheduleOk;
    private TimeOptionView timeOptionView;
    /**
     * Labels shown in the wheel's option column. The wheel reports the chosen option as an index
     * into this list, so the list's order decides which label gets looked up.
     */
    private ArrayList<String> optionsItems = new ArrayList<>();
    private String scheduleDate; // 沟通日期
    private int time; // 沟通时段
    private SelectDateCallBack selectDateCallBack;

    public ScheduleDateView(Context context) {
        this(context, null);
    }

    public ScheduleDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The list is filled before initView runs, so setPicker receives all five labels.
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");
        initView();
    }

    public ScheduleDateView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The layout is inflated without a parent, so its root loses the layout params from XML.
        // addView at the end supplies MATCH_PARENT params instead.
        View v = layoutInflater.inflate(R.layout.view_schedule_date, null);
        lEmpty = v.findViewById(R.id.lEmpty);
        tvSearchScheduleCancal = (TextView) v.findViewById(R.id.tvSearchScheduleCancal);
        tvSearchScheduleOk = (TextView) v.findViewById(R.id.tvSearchScheduleOk);
        timeOptionView = (TimeOptionView) v.findViewById(2131232799);
        timeOptionView.setPicker(optionsItems);
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {

            @Override
            public void onWhellChange(int year, int month, int day, int option) {
                // Month and day are zero-padded to two digits, so month 3 and day 7 of year Y give
                // "Y-03-07".
                scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                // Schedule turns the selected label into its numeric value. Until this listener
                // first runs, the OK button passes a null date and a time of 0.
                time = Schedule.getTimeValue(optionsItems.get(option));
            }
        });
        timeOptionView.setSelectOption(1);
        tvSearchScheduleCancal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScheduleDateView.this.setVisibility(GONE);
            }
        });
        tvSearchScheduleOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is hidden before the callback runs, and with no callback set it simply
                // stays hidden.
                ScheduleDateView.this.setVisibility(GONE);
                if (null != selectDateCallBack) {
                    selectDateCallBack.selectDate(scheduleDate, time);
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(v, layoutParams);
    }

    /**
     * This is opt-in: until it is called, taps on the empty area do nothing. It relies on lEmpty
     * having been bound by initView.
     */
    public void setEmptyClickHideView() {
        lEmpty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScheduleDateView.this.setVisibility(GONE);
            }
        });
    }

    public void setSelectDateCallBack(SelectDateCallBack callBack) {
        this.selectDateCallBack = callBack;
    }

    public interface SelectDateCallBack {
        void selectDate(String date, int time);
    }
}
