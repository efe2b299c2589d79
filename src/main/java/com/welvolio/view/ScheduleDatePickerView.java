/*
 * Shows a bottom popup that walks through date, time slot and, for type 2, a reserve length in
 * days, then reports the choice to SelectCallBack. On step 1 the date comes from either a
 * year/month/day wheel or a month calendar, and the "scheduleCalendarMode" preference remembers
 * which one. tv_right moves forward a step. tv_left toggles the date mode on step 1 and goes back
 * a step otherwise. The listeners and onClick share the scheduleDate, time, yuLiuDay and step
 * fields. The callback gets the date as yyyy-MM-dd, the slot code and the day count.
 */
package com.welvolio.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.domain.Schedule;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.pickerview.adapter.WheelAdapter;
import com.welvolio.view.pickerview.lib.WheelView;
import com.welvolio.view.pickerview.listener.OnItemSelectedListener;
import com.welvolio.view.pickerview.view.WheelTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDatePickerView extends BottomPushPopupWindow<Void> implements View.OnClickListener {

    private TextView tvLeft, tvCenter, tvRight;
    View calendarLayoutView;
    TextView tvCurrentDate;
    CalendarView calendarView;
    LinearLayout wheelPickerView;
    WheelTime wheelTime;
    View timeView;
    GridView timeGridView;
    MapListAdapter timeAdapter;
    View yuLiuView;
    WheelView yuLiuWheelView;
    /**
     * Set by a calendar tap and by setDate. When it is null, or when wheel mode is on, the final
     * date is read from the wheel instead.
     */
    Date scheduleDate = null;
    List<Map<String, String>> timeList;
    /**
     * Code of the highlighted slot, as stored in the timeList entries. Code 0 ends the flow at
     * step 2 for any type.
     */
    int time = 2;
    /**
     * Defaults to 3, which matches the reserve wheel starting at index 2.
     */
    int yuLiuDay = 3;
    /**
     * Type 1 ends after the slot page. Type 2 adds the reserve-days page as step 3.
     */
    private int type = 1;
    /**
     * Current page, starting at 1. It is incremented even after the finishing press, and setType
     * is what resets it to 1.
     */
    private int step = 1;

    private ScheduleDatePickerView.SelectCallBack selectCallBack;

    public ScheduleDatePickerView(Context context) {
        super(context, null);
    }

    @Override
    protected View generateCustomView(Void s) {
        View view = View.inflate(context, R.layout.schedule_date_picker_view, null);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvCenter = (TextView) view.findViewById(R.id.tv_center);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        calendarLayoutView = view.findViewById(R.id.calendarLayout);
        tvCurrentDate = (TextView) view.findViewById(R.id.tv_current_date);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // Scrolling to another month only updates the header text; scheduleDate changes only when
        // a day is selected.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onYearChange(int i) {

            }

            @Override
            public void onDateChange(Calendar date) {
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDay();
                // The padded string is parsed back into a Date so the header can be formatted as
                // year and month.
                String dateStr = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date1 = sdf.parse(dateStr);
                    tvCurrentDate.setText(new SimpleDateFormat("yyyy年MM月").format(date1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A tapped day becomes scheduleDate, which the calendar-mode confirm uses.
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar date) {
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDay();
                String dateStr = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    scheduleDate = sdf.parse(dateStr);
                    tvCurrentDate.setText(new SimpleDateFormat("yyyy年MM月").format(scheduleDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        wheelPickerView = (LinearLayout) view.findViewById(R.id.pickerView);
        // Only the first three flags are true, so only the year, month and day columns are shown.
        wheelTime = new WheelTime(wheelPickerView, new boolean[]{true, true, true, false, false, false}, 17, 18);
        // This runs after tvCurrentDate, calendarView and wheelTime exist, because setDate uses
        // all three. It also sets scheduleDate to now, so calendar mode has a date even before a
        // tap.
        setDate(new Date());
        wheelTime.setCyclic(false);
        wheelTime.setDividerColor(ContextCompat.getColor(MyApplication.getContext(), R.color.colorAccent));
        wheelTime.setDividerType(WheelView.DividerType.WRAP);
        wheelTime.isCenterLabel(true);
        wheelTime.setLabels("年", "月", "日", "时", "分", "秒");
        wheelTime.setTextColorCenter(ContextCompat.getColor(MyApplication.getContext(), R.color.colorAccent));

        // Restores the date mode that was last chosen with tv_left.
        boolean mode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
        if (mode) {
            wheelPickerView.setVisibility(View.GONE);
            calendarLayoutView.setVisibility(View.VISIBLE);
        } else {
            wheelPickerView.setVisibility(View.VISIBLE);
            calendarLayoutView.setVisibility(View.GONE);
        }

        // Six slots with codes 1 to 5 and then 0. A grid position is therefore not the code, and
        // the click handler reads the code from the map.
        timeList = new ArrayList<>();
        Map<String, String> map1 = new HashMap<>();
        map1.put("time", String.valueOf(1));
        map1.put("text", Schedule.getTimeStr(1));
        Map<String, String> map2 = new HashMap<>();
        map2.put("time", String.valueOf(2));
        map2.put("text", Schedule.getTimeStr(2));
        Map<String, String> map3 = new HashMap<>();
        map3.put("time", String.valueOf(3));
        map3.put("text", Schedule.getTimeStr(3));
        Map<String, String> map4 = new HashMap<>();
        map4.put("time", String.valueOf(4));
        map4.put("text", Schedule.getTimeStr(4));
        Map<String, String> map5 = new HashMap<>();
        map5.put("time", String.valueOf(5));
        map5.put("text", Schedule.getTimeStr(5));
        Map<String, String> map6 = new HashMap<>();
        map6.put("time", String.valueOf(0));
        map6.put("text", Schedule.getTimeStr(0));
        timeList.add(map1);
        timeList.add(map2);
        timeList.add(map3);
        timeList.add(map4);
        timeList.add(map5);
        timeList.add(map6);

        timeView = view.findViewById(R.id.timeView);
        timeGridView = (GridView) view.findViewById(R.id.timeGrid);
        timeAdapter = new MapListAdapter(context, timeList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder vh, Map<String, String> map, int position) {
                // Only the entry whose code equals time gets the highlighted style.
                // notifyDataSetChanged rebinds every cell, so the old highlight is cleared.
                if (time == Integer.parseInt(map.get("time"))) {
                    vh.textViews.get(0).setTextColor(ContextCompat.getColor(context, com.ab.ads.R.color.white));
                    vh.textViews.get(0).setBackgroundResource(R.drawable.shape_yori_text_blue);
                } else {
                    vh.textViews.get(0).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    vh.textViews.get(0).setBackgroundResource(R.drawable.shape_yori_text_white);
                }
                vh.textViews.get(0).setText(map.get("text"));
            }
        }, R.layout.gridview_item_schedule_time_text);
        timeGridView.setAdapter(timeAdapter);
        timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                time = Integer.parseInt(timeList.get(position).get("time"));
                timeAdapter.notifyDataSetChanged();
            }
        });

        yuLiuView = view.findViewById(R.id.yuliuView);
        yuLiuWheelView = (WheelView) view.findViewById(R.id.yuliuWheelView);
        // DayWheelAdapter shows 1 to 365, so wheel index i means i + 1 days. Index 2 matches the
        // default yuLiuDay of 3.
        yuLiuWheelView.setCyclic(false);
        yuLiuWheelView.setTextColorCenter(ContextCompat.getColor(context, R.color.colorAccent));
        yuLiuWheelView.setLabel("天");
        yuLiuWheelView.setAdapter(new DayWheelAdapter());
        yuLiuWheelView.setCurrentItem(2);
        yuLiuWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                yuLiuDay = index + 1;
            }
        });

        return view;
    }

    /**
     * Handles both header buttons. Each press either changes the visible page or, on the last
     * page, dismisses the popup and reports the result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            // On step 1, tv_left switches between the wheel and the calendar and saves the new
            // mode, carrying the current date across.
            if (step == 1) {
                if (wheelPickerView.getVisibility() != View.VISIBLE) {
                    wheelPickerView.setVisibility(View.VISIBLE);
                    calendarLayoutView.setVisibility(View.GONE);
                    tvLeft.setText("日历模式");
                    AppPreferenceStore.putBoolean("scheduleCalendarMode", false);
                    // setDate falls back to the current time for the wheel when scheduleDate is
                    // null.
                    setDate(scheduleDate);
                } else {
                    wheelPickerView.setVisibility(View.GONE);
                    calendarLayoutView.setVisibility(View.VISIBLE);
                    tvLeft.setText("滑动模式");
                    AppPreferenceStore.putBoolean("scheduleCalendarMode", true);
                    try {
                        // If parsing the wheel text fails, the exception is printed and
                        // scheduleDate keeps its previous value.
                        scheduleDate = new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                        tvCurrentDate.setText(new SimpleDateFormat("yyyy年MM月").format(scheduleDate));
                        calendarView.v(MyApplication.getContext(), scheduleDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (step == 2) {
                // tv_right hid both date views, so going back shows the one the saved mode names.
                boolean mode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
                if (mode) {
                    tvLeft.setText("滑动模式");
                    wheelPickerView.setVisibility(View.GONE);
                    calendarLayoutView.setVisibility(View.VISIBLE);
                } else {
                    tvLeft.setText("日历模式");
                    wheelPickerView.setVisibility(View.VISIBLE);
                    calendarLayoutView.setVisibility(View.GONE);
                }
                timeView.setVisibility(View.GONE);
                tvRight.setText("下一步");
                tvCenter.setText("选择婚礼日期");
                step = 1;
            } else if (step == 3) {
                // Going back from the reserve page returns to the slot grid.
                yuLiuView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                tvCenter.setText("选择时段");
                tvRight.setText("下一步");
                step = 2;
            }
        } else if (v.getId() == R.id.tv_right) {

            // Both date views are hidden on every forward press; from step 2 on they are already
            // hidden.
            if (wheelPickerView.getVisibility() == View.VISIBLE) {
                wheelPickerView.setVisibility(View.GONE);
            }
            if (calendarLayoutView.getVisibility() == View.VISIBLE) {
                calendarLayoutView.setVisibility(View.GONE);
            }
            if (step == 1) {
                timeView.setVisibility(View.VISIBLE);
                tvLeft.setText("上一步");
                tvCenter.setText("选择时段");
            }
            // Slot code 0 finishes right away for any type, and step is not incremented here. For
            // example, type 2 with time 0 never reaches the reserve page.
            if (step == 2 && time == 0) {
                dismiss();
                if (selectCallBack != null) {
                    try {
                        Date date = scheduleDate;
                        boolean mode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
                        // In wheel mode the date is read from the wheel. In calendar mode
                        // scheduleDate is used, and if it is null, the wheel date is used instead.
                        if (!mode || date == null) {
                            date = new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                        }

                        // Only the day is kept in the reported date. yuLiuDay is passed on step 2
                        // as well, holding its default or the last wheel value.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Trace for type 1: the press on step 1 shows the slot grid, labels tv_right "确定"
                // and sets step to 2; the next press with time 3 dismisses and reports, leaving
                // step at 3.
                if (type == 2) {
                    if (step == 1) {
                        tvRight.setText("下一步");
                    } else if (step == 2) {
                        tvRight.setText("确定");
                        timeView.setVisibility(View.GONE);
                        yuLiuView.setVisibility(View.VISIBLE);
                        tvCenter.setText("预留时长");
                    } else if (step == 3) {
                        dismiss();
                        if (selectCallBack != null) {
                            try {
                                Date date = scheduleDate;
                                boolean mode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
                                if (!mode || date == null) {
                                    date = new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                                ToastUtil.show("预留超时之后自动提醒！");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (type == 1) {
                    // Types other than 1 or 2 never report; they only advance step.
                    if (step == 1) {
                        tvRight.setText("确定");
                    } else if (step == 2) {
                        dismiss();
                        if (selectCallBack != null) {
                            try {
                                Date date = scheduleDate;
                                boolean mode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
                                if (!mode || date == null) {
                                    date = new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs after each branch above, including the finishing ones.
                step++;
            }
        }
    }

    /**
     * Stores the date, updates the header and calendar view, and sets the wheel to that date, or
     * to now when it is null. With a null date, the header formatting throws; the exception is
     * caught, and the wheel is still set.
     */
    public void setDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        if (scheduleDate == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(scheduleDate);
        }
        int year = calendar.get(java.util.Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed to wheelTime unchanged.
        int month = calendar.get(java.util.Calendar.MONTH);
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = calendar.get(java.util.Calendar.MINUTE);
        int second = calendar.get(java.util.Calendar.SECOND);

        AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
        try {
            tvCurrentDate.setText(new SimpleDateFormat("yyyy年MM月").format(this.scheduleDate));
            calendarView.v(MyApplication.getContext(), this.scheduleDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wheelTime.setPicker(year, month, day, hour, minute, second);
    }

    /**
     * 设置时段
     */
    public void setTime(int time) {
        // Needs generateCustomView to have run, since timeAdapter is created there.
        this.time = time;
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * 设置类型
     */
    public void setType(int type) {
        // Resets step so the next use starts on the date page with the new type's sequence.
        this.type = type;
        this.step = 1;
    }

    /**
     * 设置预留天数
     */
    public void setYuLiuDay(int yuLiuDay) {
        // Values below 1 become 1, so 0 selects wheel index 0. Like setTime, it needs the wheel
        // from generateCustomView.
        this.yuLiuDay = yuLiuDay;
        if (yuLiuDay < 1) {
            this.yuLiuDay = 1;
        }
        yuLiuWheelView.setCurrentItem(this.yuLiuDay - 1);
    }

    public void setSelectCallBack(ScheduleDatePickerView.SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    /**
     * Supplies the reserve wheel with the day counts 1 to 365, and converts between a count and a
     * wheel index by adding or subtracting 1.
     */
    class DayWheelAdapter implements WheelAdapter {

        public DayWheelAdapter() {
        }

        @Override
        public int getItemsCount() {
            return 365;
        }

        @Override
        public Object getItem(int index) {
            // Index 0 gives 1 and index 364 gives 365; any index outside that range gives 0.
            if (index >= 0 && index < getItemsCount()) {
                return index + 1;
            }
            return 0;
        }

        @Override
        public int indexOf(Object o) {
            try {
                // Reverses getItem, so 30 maps to index 29. A null or non-Integer argument fails
                // the cast and returns -1.
                int index = (int) o;
                return index - 1;
            } catch (Exception e) {

            }
            return -1;
        }
    }

    public interface SelectCallBack {
        void selectCallBack(String scheduleDate, int time, int yuLiuDay);
    }

}
