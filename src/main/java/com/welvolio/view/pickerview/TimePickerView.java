/*
 * Builds a bottom-anchored dialog in code: a bar with 取消 and 确定 above a row of wheels that
 * WheelTime fills. The builder sets which wheels show and the button colours, and the constructor
 * starts the wheels at the current time. Either button dismisses the dialog; 确定 first parses
 * WheelTime.getTime() into a Date for the listener.
 */
package com.welvolio.view.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.view.pickerview.view.WheelTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：底部弹出的年月日时分秒滚轮（type 决定显示哪几个），"确定"把选中的时间交给 OnTimeSelectListener。
 */
public class TimePickerView implements View.OnClickListener {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Activity activity;
        private final OnTimeSelectListener listener;
        /**
         * Year, month and day are shown; hour, minute and second are hidden.
         */
        private boolean[] type = {true, true, true, false, false, false};
        private int cancelColor = Color.DKGRAY;
        private int submitColor = Color.DKGRAY;

        public Builder(Activity activity, OnTimeSelectListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Index i shows wheel i, in the order year, month, day, hour, minute, second; a shorter
         * array hides the wheels it does not cover.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Dialog dialog;
    private final WheelTime wheelTime;
    private final TextView btnSubmit;
    private final OnTimeSelectListener listener;

    private TimePickerView(Builder builder) {
        listener = builder.listener;
        Activity activity = builder.activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        TextView btnCancel = button(activity, "取消", builder.cancelColor);
        btnSubmit = button(activity, "确定", builder.submitColor);
        btnSubmit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        root.addView(wheels);
        // WheelTime clears the container and adds all six wheels, hiding those that type turns
        // off.
        wheelTime = new WheelTime(wheels, builder.type, Gravity.CENTER, 18);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Full width at the bottom of the screen, with the height fitted to the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The wheels start at the moment the picker is built, and hidden wheels keep these values
        // too.
        setDate(Calendar.getInstance());
    }

    private static TextView button(Activity activity, String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setPadding(30, 24, 30, 24);
        return tv;
    }

    public void setDate(Calendar date) {
        // Calendar.MONTH counts from 0, as WheelTime.setPicker expects, so it passes through
        // unchanged.
        wheelTime.setPicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit && listener != null) {
            try {
                // The pattern matches getTime's unpadded output, such as month 3 written as "3".
                // Hidden wheels still take part, so with the default type the hour, minute and
                // second are those that setDate set. A parse failure is printed, and the listener
                // is not called.
                listener.onTimeSelect(new SimpleDateFormat("yyyy-M-d H:m:s").parse(wheelTime.getTime()), v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for both buttons, and after a failed parse as well.
        dialog.dismiss();
    }
}
