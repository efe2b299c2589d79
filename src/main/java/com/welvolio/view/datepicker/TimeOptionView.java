/*
 * Horizontal row of four WheelViews: year 1900 to 2100, month 1 to 12, day, and an option list
 * that stays empty until setPicker(options) fills it. Each wheel holds an index, so the reported
 * year is START_YEAR plus the index, and month and day are the index plus one. Each wheel turn
 * that settles on a new item first rebuilds the day wheel to fit the chosen month. It then passes
 * all four values to the listener. setPicker(year, month, day) moves the wheels without calling
 * the listener.
 */
package com.welvolio.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvolio.view.pickerview.adapter.WheelAdapter;
import com.welvolio.view.pickerview.lib.WheelView;
import com.welvolio.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date and time-slot picker: year, month, day and option wheels (today and the first option at
 * start). A turn of any wheel reports year, month (from 1), day and the option's index.
 */
public class TimeOptionView extends LinearLayout {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public interface WhellChangeListener {
        void onWhellChange(int year, int month, int day, int option);
    }

    /**
     * Wraps a list for a WheelView; an index outside the list gives an empty string instead of
     * throwing.
     */
    private static class ListAdapter implements WheelAdapter {
        final List<?> items;

        ListAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : "";
        }

        @Override
        public int indexOf(Object o) {
            return items.indexOf(o);
        }
    }

    private final WheelView yearView, monthView, dayView, optionView;
    private WhellChangeListener listener;

    public TimeOptionView(Context context) {
        this(context, null);
    }

    public TimeOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The year wheel gets weight 1.2, so it is wider than the other three.
        yearView = addWheel(numbers(START_YEAR, END_YEAR), "年", 1.2f);
        monthView = addWheel(numbers(1, 12), "月", 1);
        dayView = addWheel(numbers(1, 31), "日", 1);
        // No label on the option wheel, so its items show without a suffix.
        optionView = addWheel(new ArrayList<String>(), null, 1);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, which is what setPicker(year, month, day) expects.
        setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        OnItemSelectedListener changed = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fitDays();
                if (listener != null) {
                    // A year index of 5 reports 1905, and a day index of 27 reports 28.
                    listener.onWhellChange(START_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem() + 1,
                            dayView.getCurrentItem() + 1, optionView.getCurrentItem());
                }
            }
        };
        yearView.setOnItemSelectedListener(changed);
        monthView.setOnItemSelectedListener(changed);
        dayView.setOnItemSelectedListener(changed);
        optionView.setOnItemSelectedListener(changed);
    }

    private static List<Integer> numbers(int min, int max) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = min; i <= max; i++) {
            list.add(i);
        }
        return list;
    }

    private WheelView addWheel(List<?> items, String label, float weight) {
        WheelView wheel = new WheelView(getContext());
        wheel.setCyclic(false);
        wheel.setLabel(label);
        wheel.setAdapter(new ListAdapter(items));
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * Clearing the calendar and setting day 1 of the chosen year and month lets getActualMaximum
     * give that month's length, 28 to 31.
     */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayView.setAdapter(new ListAdapter(numbers(1, days)));
        // Keeps the day inside a shorter month: index 30 (day 31) in a 30-day month moves to index
        // 29, day 30.
        if (dayView.getCurrentItem() >= days) {
            dayView.setCurrentItem(days - 1);
        }
    }

    public void setPicker(ArrayList<String> options) {
        optionView.setAdapter(new ListAdapter(options));
    }

    /** month counts from 0, as in Calendar. */
    public void setPicker(int year, int month, int day) {
        yearView.setCurrentItem(year - START_YEAR);
        monthView.setCurrentItem(month);
        // Days are fitted to the new month before the day is set, so the day wheel already lists
        // the right number of days.
        fitDays();
        dayView.setCurrentItem(day - 1);
    }

    public void setSelectOption(int option) {
        optionView.setCurrentItem(option);
    }

    public void setWhellChangeListener(WhellChangeListener listener) {
        this.listener = listener;
    }
}
