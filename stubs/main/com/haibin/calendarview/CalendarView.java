// Stand-in for com.haibin.calendarview (CalendarView library, not served): a month grid with
// previous / next buttons; tapping a day selects it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class CalendarView extends LinearLayout {

    public interface OnDateChangeListener {
        void onYearChange(int year);

        void onDateChange(Calendar calendar);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }

    private static Date initDate;

    private final GridLayout grid;
    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private final java.util.Calendar selected = java.util.Calendar.getInstance();
    private OnDateChangeListener changeListener;
    private OnDateSelectedListener selectedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (initDate != null) {
            selected.setTime(initDate);
        }
        shown.setTime(selected.getTime());
        // The ‹ › buttons below are the only way to change month in this stub and no week-day
        // header is drawn, whereas the library pages months by swiping and shows a week bar.
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("‹", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("›", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        render();
    }

    public static void setInitDate(Date date) {
        initDate = date;
    }

    private TextView button(String text, final int step) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setPadding(0, 12, 0, 12);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = shown.get(java.util.Calendar.YEAR);
                shown.add(java.util.Calendar.MONTH, step);
                render();
                if (changeListener != null) {
                    if (year != shown.get(java.util.Calendar.YEAR)) {
                        changeListener.onYearChange(shown.get(java.util.Calendar.YEAR));
                    }
                    changeListener.onDateChange(of(shown));
                }
            }
        });
        return b;
    }

    private static Calendar of(java.util.Calendar c) {
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private void render() {
        grid.removeAllViews();
        java.util.Calendar c = (java.util.Calendar) shown.clone();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int blanks = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int cell = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < blanks + days; i++) {
            TextView t = new TextView(getContext());
            t.setGravity(Gravity.CENTER);
            t.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(cell, cell * 2 / 3)));
            if (i >= blanks) {
                final int day = i - blanks + 1;
                t.setText(String.valueOf(day));
                boolean isSelected = c.get(java.util.Calendar.YEAR) == selected.get(java.util.Calendar.YEAR)
                        && c.get(java.util.Calendar.MONTH) == selected.get(java.util.Calendar.MONTH)
                        && day == selected.get(java.util.Calendar.DAY_OF_MONTH);
                t.setBackgroundColor(isSelected ? Color.parseColor("#FFE8546F") : Color.TRANSPARENT);
                t.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#FF333333"));
                t.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected.setTime(shown.getTime());
                        selected.set(java.util.Calendar.DAY_OF_MONTH, day);
                        render();
                        if (selectedListener != null) {
                            selectedListener.onDateSelected(of(selected));
                        }
                    }
                });
            }
            grid.addView(t);
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.selectedListener = listener;
    }

    /** Shows the month of date with date selected. */
    public void v(Context context, Date date) {
        selected.setTime(date);
        shown.setTime(date);
        render();
    }
}
