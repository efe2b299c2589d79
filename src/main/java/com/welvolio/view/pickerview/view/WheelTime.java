/*
 * Fills a given LinearLayout with six equal-width WheelViews for year, month, day, hour, minute
 * and second, each holding an index into a numeric range. Wheels that type turns off are hidden
 * but still hold values, and getTime reads all six. setPicker positions them from Calendar-style
 * values, and turning the year or month wheel rebuilds the day wheel to that month's length. The
 * remaining setters apply one style to all six wheels.
 */
package com.welvolio.view.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.welvolio.view.pickerview.adapter.WheelAdapter;
import com.welvolio.view.pickerview.lib.WheelView;
import com.welvolio.view.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;

/**
 * Year / month / day / hour / minute / second wheels, placed side by side in the given layout;
 * type[i] says whether wheel i shows. getTime() answers "yyyy-M-d H:m:s".
 */
public class WheelTime {
    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;

    /** Whole numbers from min to max. */
    static class NumericWheelAdapter implements WheelAdapter {
        final int min;
        final int max;

        NumericWheelAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public Object getItem(int index) {
            // An index outside the range gives 0 instead of throwing.
            return index >= 0 && index < getItemsCount() ? min + index : 0;
        }

        @Override
        public int indexOf(Object o) {
            try {
                // A value that is not an Integer lands in the catch and gives -1.
                return (Integer) o - min;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    private final WheelView[] wheels = new WheelView[6];

    public WheelTime(LinearLayout view, boolean[] type, int gravity, int textSize) {
        view.removeAllViews();
        view.setOrientation(LinearLayout.HORIZONTAL);
        // Each pair holds the first and last value of one wheel, in wheel order.
        int[][] ranges = {{START_YEAR, END_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            WheelView wheel = new WheelView(view.getContext());
            wheel.setTextSize(textSize);
            wheel.setAdapter(new NumericWheelAdapter(ranges[i][0], ranges[i][1]));
            // A missing or short type array hides the wheels it does not cover.
            wheel.setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            view.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        OnItemSelectedListener dayFix = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fitDays();
            }
        };
        wheels[0].setOnItemSelectedListener(dayFix);
        // Only year and month change the length of a month, so only those two wheels refit the
        // days.
        wheels[1].setOnItemSelectedListener(dayFix);
    }

    /** month counts from 0, as in Calendar. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        wheels[0].setCurrentItem(year - START_YEAR);
        wheels[1].setCurrentItem(month);
        // Days are fitted to the new month before the day index is set.
        fitDays();
        wheels[2].setCurrentItem(day - 1);
        wheels[3].setCurrentItem(h);
        wheels[4].setCurrentItem(m);
        wheels[5].setCurrentItem(s);
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        // Example: a leap-year February gives 29, so the day wheel is rebuilt to list 1 to 29.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        wheels[2].setAdapter(new NumericWheelAdapter(1, days));
        if (wheels[2].getCurrentItem() >= days) {
            // A day beyond the end of the new month moves to its last day.
            wheels[2].setCurrentItem(days - 1);
        }
    }

    public String getTime() {
        // Values are not zero-padded: month index 0, day index 4, hour 9, minute 5 and second 0
        // give "-1-5 9:5:0" after the year.
        return (START_YEAR + wheels[0].getCurrentItem()) + "-" + (wheels[1].getCurrentItem() + 1) + "-"
                + (wheels[2].getCurrentItem() + 1) + " " + wheels[3].getCurrentItem() + ":"
                + wheels[4].getCurrentItem() + ":" + wheels[5].getCurrentItem();
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] labels = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) {
            wheels[i].setLabel(labels[i]);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void isCenterLabel(boolean centerLabel) {
        for (WheelView wheel : wheels) {
            wheel.isCenterLabel(centerLabel);
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setDividerColor(color);
        }
    }

    public void setDividerType(WheelView.DividerType type) {
        for (WheelView wheel : wheels) {
            wheel.setDividerType(type);
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColorCenter(color);
        }
    }
}
