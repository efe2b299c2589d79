/*
 * Lets the user pick a date and one of five day-part options on a combined wheel. The wheel
 * listener keeps scheduleDate and time current, and the confirm button reads them. With the first
 * flag set, confirm opens the role search screen with date, time and role. Otherwise it returns
 * them to the caller as a result.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ab.ads.R;
import com.welvolio.view.datepicker.TimeOptionView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlannerSelectDateActivity extends BaseActivity {

    @ID("btn_confirm")
    private Button btnSearch;
    private ArrayList<String> optionsItems = new ArrayList<>();
    TimeOptionView timeOptionView;
    private String scheduleDate;
    private int time;
    /**
     * Read from the first extra. When true, confirm starts the search screen; when false, the
     * choice goes back through setResult.
     */
    private boolean flag = false;
    private int role = 2;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_confirm) {
            if (flag) {
                Intent intent = new Intent();
                intent.setClass(PlannerSelectDateActivity.this, PlannerSearchScheduleActivity.class);
                intent.putExtra("scheduleDate", scheduleDate);
                intent.putExtra("time", time);
                intent.putExtra("role", role);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("scheduleDate", scheduleDate);
                intent.putExtra("time", time);
                intent.putExtra("role", role);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner_select_date);
        setTitleMessage("搜索");
        setBackButton();
        flag = getIntent().getBooleanExtra("first", false);
        role = getIntent().getIntExtra("role", 2);

        // These five labels fill the option wheel in this order.
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");

        timeOptionView.setPicker(optionsItems);

        scheduleDate = getIntent().getStringExtra("scheduleDate");
        // Without a time extra, option 1 is preselected; without a date, today is used.
        time = getIntent().getIntExtra("time", 1);
        if (TextUtils.isEmpty(scheduleDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            scheduleDate = format.format(new Date());
        }
        timeOptionView.setSelectOption(time);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(scheduleDate);
            // Date.getYear counts from 1900 and getMonth from 0, so the wheel receives the
            // calendar year and a zero-based month.
            int year = date.getYear() + 1900;
            int month = date.getMonth();
            int day = date.getDate();
            timeOptionView.setPicker(year, month, day);
        } catch (Exception e) {
            e.printStackTrace();
        }

        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
            @Override
            public void onWhellChange(int year, int month, int day, int option) {
                // Rebuilds scheduleDate as year-month-day, padding single digits, so month 3 and
                // day 7 become -03-07.
                scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                time = option;
            }
        });
    }
}
