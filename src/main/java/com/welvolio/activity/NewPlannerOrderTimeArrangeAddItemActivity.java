/*
 * Lets the user edit one time-arrangement entry (title, time and an optional comment) and returns
 * it to the caller as an activity result. onCreate fills the fields from the intent extras
 * "title", "comment" and "time". When "time" is empty it falls back to the "defaultTime" extra.
 * Tapping the time text hides the keyboard and opens a date-time picker that starts at the current
 * text, and the picked value is written back as "yyyy-MM-dd HH:mm". The title-bar button checks
 * that title and time are non-empty, then returns all three values with RESULT_OK and finishes.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.welvolio.R;
import com.welvolio.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewPlannerOrderTimeArrangeAddItemActivity extends BaseActivity {
    private EditText    edtTitle;
    private EditText    edtComment;
    private TextView    tvTime;
    /**
     * Overwritten in onCreate by the "defaultTime" extra, which is null when absent; it is only
     * used as the time fallback, and TextUtils.isEmpty treats null as empty.
     */
    private String      defaultTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_order_time_arrange_add_item);
        setTitleMessage("填写时间安排");
        setBackButton();

        defaultTime = getIntent().getStringExtra("defaultTime");

        setTitleButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a title of only spaces is rejected like an empty one.
                String title = edtTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("请填写安排");
                    return;
                }
                // This text is either the prefilled time or the picker's output, so it is already
                // in "yyyy-MM-dd HH:mm" form.
                String time = tvTime.getText().toString().trim();
                if (TextUtils.isEmpty(time)) {
                    ToastUtil.showToast("请选择时间");
                    return;
                }
                // The comment is optional and is returned even when empty.
                String comment = edtComment.getText().toString().trim();

                // The result uses the same keys that onCreate reads from the incoming intent, so a
                // caller can pass an item back in to edit it again.
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("time", time);
                intent.putExtra("comment", comment);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        String comment = getIntent().getStringExtra("comment");
        String time = getIntent().getStringExtra("time");
        // An existing item keeps its own time; a new item with no "time" extra starts at
        // defaultTime.
        time = TextUtils.isEmpty(time) ? defaultTime : time;

        // Empty or missing extras leave the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            edtTitle.setText(title);
        }

        if (!TextUtils.isEmpty(comment)) {
            edtComment.setText(comment);
        }

        if (!TextUtils.isEmpty(time)) {
            tvTime.setText(time);
        }

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) edtTitle.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(edtTitle.getWindowToken(), 0);
                }

                //时间选择器
                TimePickerBuilder pvTime = new TimePickerBuilder(NewPlannerOrderTimeArrangeAddItemActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // This pattern must match the one used to parse the text below, or
                        // reopening the picker would not find the chosen time.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        tvTime.setText(sdf.format(date));
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, false})
                        .setCancelColor(getResources().getColor(R.color.base_color_text_black))
                        .setSubmitColor(getResources().getColor(R.color.base_color_text_black))
                        .isCenterLabel(true)
                        ;
                // If the text does not fit the pattern, parse throws, the error is logged, and the
                // picker opens at its default date.
                try {
                    String date = tvTime.getText().toString();
                    if (!TextUtils.isEmpty(date)) {
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date d = sdf.parse(date);
                        cal.setTime(d);
                        pvTime.setDate(cal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new picker is built on every tap, so it always starts from the text shown at
                // that moment.
                pvTime.build().show();
            }
        });

    }
}
