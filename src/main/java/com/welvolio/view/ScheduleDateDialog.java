/*
 * Shows a bottom popup with a date wheel and a time-of-day option wheel, and passes the chosen
 * date and time code to a callback on confirm. generateCustomView builds the view. Its wheel
 * listener rewrites the scheduleDate and time fields on every change, and the confirm button reads
 * whatever those fields hold at that moment. Cancel only closes the popup.
 */
package com.welvolio.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ab.ads.R;
import com.welvolio.domain.Schedule;
import com.welvolio.view.datepicker.TimeOptionView;

import java.util.ArrayList;

public class ScheduleDateDialog extends BottomPushPopupWindow<Void> {

    private String scheduleDate;
    private int time;
    /**
     * Shared by every instance. Its positions are the dateOption indexes the wheel reports, and
     * each label is turned into a code by Schedule.getTimeValue.
     */
    private static final ArrayList<String> optionsItems = new ArrayList<>();

    static {
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");
    }

    private ScheduleDateDialog.CallBack callBack;

    public ScheduleDateDialog(Activity context,ScheduleDateDialog.CallBack callBack) {
        super(context, null);
        this.callBack = callBack;
    }

    /**
     * These values are reported unchanged if the wheel never fires. With the other constructor,
     * they stay null and 0.
     */
    public ScheduleDateDialog(Activity context, String scheduleDate, int time, ScheduleDateDialog.CallBack callBack) {
        super(context, null);
        this.callBack = callBack;
        this.scheduleDate = scheduleDate;
        this.time = time;
    }

    @Override
    protected View generateCustomView(Void aVoid) {
        View view = LayoutInflater.from(context).inflate(R.layout.schedule_time_select,null);
        TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView)view.findViewById(R.id.tv_confirm);

        TimeOptionView timeOptionView = (TimeOptionView)view.findViewById(R.id.tov);
        timeOptionView.setPicker(optionsItems);
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
            @Override
            public void onWhellChange(int year, int month, int day, int dateOption) {
                // Pads month and day to two digits, so month 3 and day 7 give "03" and "07" in a
                // yyyy-MM-dd string.
                scheduleDate = year+"-"+(month<10?("0"+month):month)+"-"+(day<10?("0"+day):day);
                time = Schedule.getTimeValue(optionsItems.get(dateOption));
            }
        });
        timeOptionView.setSelectOption(1);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the fields as they stand now, not values read back from
                // the wheel.
                dismiss();
                callBack.selectDate(scheduleDate,time);
            }
        });
        return view;
    }

    public interface CallBack {
        void selectDate(String scheduleDate, int time);
    }

}
