/*
 * A view that walks the user through picking a schedule date, a time slot and, for type 2 only, a
 * reserve period in days, then reports the result through a SelectCallBack. The date comes from
 * either a year-month-day wheel or a month calendar. A stored boolean preference picks which of
 * the two shows, and it is rewritten whenever the user toggles between them. The step field (1
 * date, 2 slot, 3 reserve days) decides what the left and right header buttons do in onClick, and
 * showScheduleDateView resets it to 1 before each pass. scheduleDate holds the calendar selection,
 * while in wheel mode the date is read back from WheelTime each time it is needed.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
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

public class AddScheduleDateView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View lEmpty;
    private TextView tvLeft, tvRight, tvCenter;
    LinearLayout wheelPickerView;
    View calendarLayoutView;
    TextView tvCurrentDate;
    CalendarView calendarView;
    WheelTime wheelTime;

    View timeView;
    GridView timeGridView;
    List<Map<String, String>> timeList;
    MapListAdapter timeAdapter;

    View yuLiuView;
    WheelView yuLiuWheelView;

    /**
     * Set to today by initView through setDate and replaced by calendar taps and later setDate
     * calls; the callback reads it only in calendar mode.
     */
    Date scheduleDate = null;
    /**
     * Selected slot value, compared with each grid entry's "time" key to choose the highlighted
     * cell; the value 0 ends the flow after step 2.
     */
    int time = 2;
    /**
     * Reserve length in days: wheel index i maps to i + 1, so the default 3 matches the wheel
     * starting at index 2.
     */
    int yuLiuDay = 3;

    /**
     * type 2 adds the third, reserve-days step; step starts at 1, is moved by onClick and is reset
     * to 1 by setType and showScheduleDateView.
     */
    private int type = 1, step = 1;
    private ScheduleDatePickerView.SelectCallBack selectCallBack;

    public AddScheduleDateView(Context context) {
        super(context, null);
    }

    public AddScheduleDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stores the context before initView, which inflates the layout with it.
        mContext = context;
        initView();
    }

    public AddScheduleDateView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the layout, wires every listener, builds the slot list and the reserve wheel, and
     * finally adds the inflated tree to fill this view. setDate runs right after WheelTime is
     * built because it needs both wheelTime and the calendar views to exist.
     */
    private void initView() {
        View view = View.inflate(mContext, R.layout.layout_add_schedule_date_select, null);
        lEmpty = view.findViewById(R.id.l_empty);
        lEmpty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the empty area hides the view without calling the callback and without
                // resetting step.
                setVisibility(GONE);
            }
        });
        tvLeft = view.findViewById(R.id.tvLeft);
        tvCenter = view.findViewById(R.id.tvCenter);
        tvRight = view.findViewById(R.id.tvRight);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        calendarLayoutView = view.findViewById(R.id.calendarLayout);
        tvCurrentDate = view.findViewById(R.id.tvCurrentDate);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // Fires when the visible page changes; it only refreshes the year-month header and, unlike
        // the selection listener, leaves scheduleDate untouched.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onYearChange(int year) {

            }

            @Override
            public void onDateChange(Calendar calendar) {
                int year = calendar.getYear();
                int month = calendar.getMonth();
                int day = calendar.getDay();
                // Builds a yyyy-MM-dd string with month and day zero-padded (month 3, day 7 give
                // "-03-07"), then parses it and re-formats it as year and month for the header.
                String currentDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(currentDate);
                    sdf = new SimpleDateFormat("yyyy年MM月");
                    tvCurrentDate.setText(sdf.format(date));
                } catch (Exception e) {
                    // A parse failure is only logged, and the header keeps its previous text.
                    e.printStackTrace();
                }
            }
        });

        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                int year = calendar.getYear();
                int month = calendar.getMonth();
                int day = calendar.getDay();
                String currentDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // A tapped day becomes scheduleDate, which is the date reported when calendar
                    // mode is active.
                    scheduleDate = sdf.parse(currentDate);
                    sdf = new SimpleDateFormat("yyyy年MM月");
                    tvCurrentDate.setText(sdf.format(scheduleDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        wheelPickerView = view.findViewById(R.id.l_Wheel);
        //时间选择器
        wheelTime = new WheelTime(wheelPickerView, new boolean[]{true, true, true, false, false, false}, Gravity.CENTER, 18);
        // Seeds both pickers with today before the mode visibility below is decided.
        setDate(new Date());
        //设置是否循环滚动
        wheelTime.setCyclic(false);

        wheelTime.setDividerColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.main_theme_color));
        wheelTime.setDividerType(WheelView.DividerType.WRAP);
        wheelTime.isCenterLabel(true);
        wheelTime.setLabels("年", "月", "日", "时", "分", "秒");
        wheelTime.setTextColorCenter(ContextCompat.getColor(MyApplication.getAppContext(), R.color.main_theme_color));

        // The persisted flag picks which picker starts visible; true means calendar.
        if (AppPreferenceStore.getBooleanPref("scheduleCalendarMode")) {
            wheelPickerView.setVisibility(View.GONE);
            calendarLayoutView.setVisibility(View.VISIBLE);
        } else {
            wheelPickerView.setVisibility(View.VISIBLE);
            calendarLayoutView.setVisibility(View.GONE);
        }

        // Six slot entries, each holding its numeric value under "time" and its label under
        // "text"; values 1 to 5 come first and 0 is added last, so 0 is the final grid cell.
        timeList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(1));
        map.put("text", Schedule.getTimeStr(1));
        timeList.add(map);
        map = new HashMap<>();
        map.put("time", String.valueOf(2));
        map.put("text", Schedule.getTimeStr(2));
        timeList.add(map);
        map = new HashMap<>();
        map.put("time", String.valueOf(3));
        map.put("text", Schedule.getTimeStr(3));
        timeList.add(map);
        map = new HashMap<>();
        map.put("time", String.valueOf(4));
        map.put("text", Schedule.getTimeStr(4));
        timeList.add(map);
        map = new HashMap<>();
        map.put("time", String.valueOf(5));
        map.put("text", Schedule.getTimeStr(5));
        timeList.add(map);
        map = new HashMap<>();
        map.put("time", String.valueOf(0));
        map.put("text", Schedule.getTimeStr(0));
        timeList.add(map);
        timeView = view.findViewById(R.id.l_time_view);
        timeGridView = view.findViewById(R.id.time_grid_view);
        timeAdapter = new MapListAdapter(mContext, timeList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                // Only the cell whose value equals the time field gets the highlighted style;
                // since the values are distinct, at most one cell is highlighted.
                if (AddScheduleDateView.this.time == Integer.parseInt(item.get("time"))) {
                    holder.textViews.get(0).setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.textViews.get(0).setBackgroundResource(R.drawable.bg_image);
                } else {
                    holder.textViews.get(0).setTextColor(ContextCompat.getColor(mContext, 2131034515));
                    holder.textViews.get(0).setBackgroundResource(R.drawable.white_corner);
                }
                holder.textViews.get(0).setText(item.get("text"));
            }
        }, R.layout.grid_item_time);
        timeGridView.setAdapter(timeAdapter);
        timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores the tapped slot and redraws the grid so the highlight moves; the value is
                // read on the next right-button press.
                time = Integer.parseInt(timeList.get(position).get("time"));
                timeAdapter.notifyDataSetChanged();
            }
        });

        yuLiuView = view.findViewById(R.id.l_yuliu);
        yuLiuWheelView = view.findViewById(R.id.wheel_view);
        yuLiuWheelView.setCyclic(false);
        yuLiuWheelView.setTextColorCenter(ContextCompat.getColor(mContext, R.color.main_theme_color));
        yuLiuWheelView.setLabel("天");
        // Wheel items are the day counts 1 to 365 supplied by DayWheelAdapter.
        yuLiuWheelView.setAdapter(new DayWheelAdapter());
        // Index 2 shows 3 days, matching the initial yuLiuDay.
        yuLiuWheelView.setCurrentItem(3 - 1);
        yuLiuWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // Converts the zero-based wheel index to a day count, so index 0 gives 1 day.
                yuLiuDay = index + 1;
            }
        });

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    /**
     * The left button toggles picker mode on step 1 and goes back one step on steps 2 and 3. The
     * right button advances; it finishes at step 2 unless type is 2 and the slot is not 0, in
     * which case it finishes at step 3.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvLeft) {
            if (step == 1) {
                // A hidden wheel means the calendar is showing, so this branch switches to the
                // wheel, stores false and copies scheduleDate into the wheels so both pickers show
                // the same day.
                if (wheelPickerView.getVisibility() != View.VISIBLE) {
                    wheelPickerView.setVisibility(View.VISIBLE);
                    calendarLayoutView.setVisibility(View.GONE);
                    tvLeft.setText("日历模式");
                    AppPreferenceStore.putBoolean("scheduleCalendarMode", false);
                    setDate(scheduleDate);
                } else {
                    wheelPickerView.setVisibility(View.GONE);
                    calendarLayoutView.setVisibility(View.VISIBLE);
                    tvLeft.setText("滑动模式");
                    AppPreferenceStore.putBoolean("scheduleCalendarMode", true);
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                        // Parses the wheel text with the pattern yyyy-MM-dd H:m:s so scheduleDate
                        // and the calendar take the wheel's day; on a parse error this is only
                        // logged and scheduleDate keeps its old value.
                        scheduleDate = sdf.parse(wheelTime.getTime());

                        sdf = new SimpleDateFormat("yyyy年MM月");
                        tvCurrentDate.setText(sdf.format(scheduleDate));

                        calendarView.v(MyApplication.getAppContext(), scheduleDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (step == 2) {
                // Going back from the slot step restores whichever picker the stored preference
                // names, because the right button hid both of them.
                if (AppPreferenceStore.getBooleanPref("scheduleCalendarMode")) {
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
                // Goes back from reserve days to the slot grid; the chosen slot and day count are
                // kept.
                yuLiuView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                tvCenter.setText("选择时段");
                tvRight.setText("下一步");
                step = 2;
            }
        } else if (view.getId() == R.id.tvRight) {
            // Leaving the date step hides both pickers; they come back only through the left
            // button or showScheduleDateView.
            if (wheelPickerView.getVisibility() == View.VISIBLE) {
                wheelPickerView.setVisibility(View.GONE);
            }
            if (calendarLayoutView.getVisibility() == View.VISIBLE) {
                calendarLayoutView.setVisibility(View.GONE);
            }
            //从第一步跳到第二步之前
            if (step == 1) {
                timeView.setVisibility(View.VISIBLE);
                tvLeft.setText("上一步");
                tvCenter.setText("选择时段");
                // Only type 2 has a third step, so its button reads next; for other types the next
                // press confirms.
                tvRight.setText(type == 2 ? "下一步" : "确定");
            }
            //从第二步结束
            if (step == 2) {
                // Slot 0 finishes at once even for type 2 and skips the reserve step; the early
                // return also skips step++, so step stays 2.
                if (time == 0) {
                    setVisibility(GONE);
                    // The view is hidden before the null check, so without a callback the choice
                    // is dropped.
                    if (selectCallBack == null) {
                        return;
                    }
                    try {
                        // Calendar mode reports scheduleDate and wheel mode parses the wheel text;
                        // either way the date is sent as yyyy-MM-dd together with the current slot
                        // and reserve days.
                        Date date = AppPreferenceStore.getBooleanPref("scheduleCalendarMode") ? scheduleDate : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (type == 2) {
                    // For type 2 the slot grid gives way to the reserve wheel, and step++ below
                    // moves on to step 3.
                    timeView.setVisibility(View.GONE);
                    yuLiuView.setVisibility(View.VISIBLE);
                    tvCenter.setText("预留时长");
                    tvRight.setText("确定");
                } else {
                    // Other types end here: the view is hidden, the result is reported, and step++
                    // leaves step at 3 until showScheduleDateView resets it.
                    setVisibility(GONE);
                    if (selectCallBack != null) {
                        try {
                            Date date = AppPreferenceStore.getBooleanPref("scheduleCalendarMode") ? scheduleDate : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (step == 3 && type == 2) {
                // Final step for type 2 reports the date, slot and reserve days, then shows a
                // toast about the reminder.
                setVisibility(GONE);
                if (selectCallBack != null) {
                    try {
                        Date date = AppPreferenceStore.getBooleanPref("scheduleCalendarMode") ? scheduleDate : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(wheelTime.getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        selectCallBack.selectCallBack(sdf.format(date), time, yuLiuDay);
                        ToastUtil.showToast("预留超时之后自动提醒！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after every right press except the slot-0 return; step 1 becomes 2, and a
            // finished type-2 flow leaves step at 4 until it is reset.
            step++;
        }
    }

    /**
     * 设置日期
     */
    public void setDate(Date date) {
        // Stores the date as scheduleDate and sets the wheels from it; a null date leaves
        // scheduleDate null while the wheels take the current time.
        this.scheduleDate = date;
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (date == null) {
            cal.setTimeInMillis(System.currentTimeMillis());
        } else {
            cal.setTime(date);
        }
        int year = cal.get(java.util.Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to setPicker unchanged.
        int month = cal.get(java.util.Calendar.MONTH);
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);

        int hours = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = cal.get(java.util.Calendar.MINUTE);
        int second = cal.get(java.util.Calendar.SECOND);

        AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
        try {
            // With a null date the format call throws, and the catch skips both the header and the
            // calendar update.
            tvCurrentDate.setText(new SimpleDateFormat("yyyy年MM月").format(scheduleDate));
            calendarView.v(MyApplication.getAppContext(), scheduleDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so the wheels are updated even when the header update fails.
        wheelTime.setPicker(year, month, day, hours, minute, second);
    }

    /**
     * Prepares and shows the view for a fresh pass. The yyyy-MM-dd string is parsed twice: once
     * for CalendarView's static initial date and once for setDate. It applies type, slot and, for
     * type 2 only, reserve days, then hides the slot and reserve panels, shows the preferred
     * picker and resets step to 1. A bad string is only logged; setType and setTime run before the
     * second parse, so they still apply while setDate and setYuLiuDay are skipped.
     */
    public void showScheduleDateView(String date, int time, int type, int yuLiuDay) {
        try {
            CalendarView.setInitDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setType(type);
            setTime(time);
            setDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            if (type == 2) {
                setYuLiuDay(yuLiuDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        wheelPickerView.setVisibility(View.VISIBLE);
        calendarLayoutView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        yuLiuView.setVisibility(View.GONE);
        boolean calendarMode = AppPreferenceStore.getBooleanPref("scheduleCalendarMode");
        if (calendarMode) {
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
        setVisibility(VISIBLE);
    }

    public void setSelectCallBack(ScheduleDatePickerView.SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    public void setTime(int time) {
        // The grid is redrawn so the highlight follows the new value; a value that matches no
        // entry leaves every cell plain.
        this.time = time;
        timeAdapter.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        // Changing type also restarts the flow at the date step.
        step = 1;
    }

    public void setYuLiuDay(int day) {
        yuLiuDay = day;
        // Values below 1 become 1 before the wheel moves, so 0 selects index 0, which shows 1 day.
        if (yuLiuDay < 1) {
            yuLiuDay = 1;
        }
        yuLiuWheelView.setCurrentItem(yuLiuDay - 1);
    }

    public interface SelectCallBack {
        /**
         * Receives the date as yyyy-MM-dd, the slot value and the reserve day count.
         */
        void selectCallBack(String date, int time, int yuLiuDay);
    }

    /**
     * Maps wheel index i to day count i + 1 across 365 items, covering 1 to 365 days.
     */
    class DayWheelAdapter implements WheelAdapter {

        @Override
        public Object getItem(int index) {
            if (index >= 0 && index < getItemsCount()) {
                return index + 1;
            }
            // Out-of-range indexes return 0 instead of throwing.
            return 0;
        }

        @Override
        public int getItemsCount() {
            return 365;
        }

        @Override
        public int indexOf(Object o) {
            try {
                // Unboxes an Integer, so 5 maps to index 4; a null or non-Integer argument throws
                // and yields -1.
                int day = (int) o;
                return day - 1;
            } catch (Exception e) {
                return -1;
            }
        }
    }

}
