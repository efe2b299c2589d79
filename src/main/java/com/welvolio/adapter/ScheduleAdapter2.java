/*
 * Binds one row layout to a mixed list, switching it between a month header and a schedule block.
 * getView reuses the inflated row through a ViewHolder tag, chooses the kind of row from the
 * item's type and keys, and reduces both schedule kinds (Schedule objects and maps) to a date, a
 * time code, a specific time and a title before filling the shared views. The height fields are
 * computed once from the screen density in the constructor.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.domain.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 档期列表: rows are month headers (a map with "date" and "monthCount"), schedules (Schedule) and
 * other schedules (a map with "scheduleOtherId", "scheduleDate", "scheduleTime", "specificTime",
 * "title"). Header and entry rows have fixed heights, given in pixels by the height fields so
 * callers can scroll to a month.
 */
public class ScheduleAdapter2 extends BaseAdapter {

    /**
     * Holds the views found in one inflated row; it is stored as the row's tag so a recycled row
     * skips the findViewById calls.
     */
    static class ViewHolder {
        View lMonth, lSchedule;
        TextView tvMonth, tvMonthCount, tvDay, tvWeek, tvTime, tvTitle;
    }

    private final Context context;
    private final List items;
    /** true when the rows are a member's schedules seen from the team's service centre */
    private final boolean kefu;
    /**
     * The two header fields hold the same value, as do the two item fields; both are pixels, set
     * in the constructor.
     */
    public int headerHeight;
    public int itemHeight;
    public int monthItemHeight;
    public int scheduleItemHeight;

    public ScheduleAdapter2(Activity activity, Context context, List items) {
        this(false, activity, context, items);
    }

    public ScheduleAdapter2(boolean kefu, Activity activity, Context context, List items) {
        this.kefu = kefu;
        this.context = context;
        this.items = items;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 36dp to pixels, rounded to nearest: density 1.5 gives 54.5, truncated to 54;
        // density 2 gives 72.
        headerHeight = monthItemHeight = (int) (36 * density + 0.5f);
        // The same rounding for 64dp: density 1.5 gives 96.5, truncated to 96.
        itemHeight = scheduleItemHeight = (int) (64 * density + 0.5f);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_schedule_list_item, parent, false);
            holder = new ViewHolder();
            holder.lMonth = convertView.findViewById(R.id.l_month);
            holder.lSchedule = convertView.findViewById(R.id.l_schedule);
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tvMonthCount = (TextView) convertView.findViewById(R.id.tv_month_count);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = items.get(position);
        // A map without "scheduleOtherId" is a month header; a map with it, or a Schedule, falls
        // through to the schedule block.
        if (item instanceof Map && !((Map) item).containsKey("scheduleOtherId")) {
            Map month = (Map) item;
            holder.lMonth.setVisibility(View.VISIBLE);
            holder.lSchedule.setVisibility(View.GONE);
            holder.tvMonth.setText(String.valueOf(month.get("date")));
            Object count = month.get("monthCount");
            // A missing count leaves the text empty; a count of 3 shows "3个档期".
            holder.tvMonthCount.setText(count == null ? "" : count + "个档期");
            return convertView;
        }
        holder.lMonth.setVisibility(View.GONE);
        holder.lSchedule.setVisibility(View.VISIBLE);
        String date;
        int time;
        String specificTime;
        String title;
        if (item instanceof Schedule) {
            Schedule schedule = (Schedule) item;
            date = schedule.getScheduleDate();
            // A null time code is drawn as code 0.
            time = schedule.getTime() == null ? 0 : schedule.getTime();
            specificTime = schedule.getSpecificTime();
            title = join(kefu ? schedule.getPlannerName() : schedule.getCompany(), schedule.getAddress());
        } else {
            Map other = (Map) item;
            date = str(other.get("scheduleDate"));
            // A missing or non-numeric "scheduleTime" becomes 0 through parseInt.
            time = parseInt(str(other.get("scheduleTime")));
            specificTime = str(other.get("specificTime"));
            title = str(other.get("title"));
        }
        // When the date does not parse, the raw date text is shown as the day and the weekday
        // stays empty.
        Date day = parse(date);
        if (day != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            holder.tvDay.setText(c.get(Calendar.DAY_OF_MONTH) + "日");
            // Calendar counts Sunday as 1 to Saturday as 7; subtracting 1 gives Monday 1 to
            // Saturday 6 and Sunday 0, which is turned into 7, so getWeekStr gets 1 (Monday) to 7
            // (Sunday).
            int week = c.get(Calendar.DAY_OF_WEEK) - 1;
            holder.tvWeek.setText(Schedule.getWeekStr(week == 0 ? 7 : week));
        } else {
            holder.tvDay.setText(date);
            holder.tvWeek.setText("");
        }
        // An empty specific time, or "00:00", falls back to the text for the time code; any other
        // value is shown as it is.
        holder.tvTime.setText(TextUtils.isEmpty(specificTime) || "00:00".equals(specificTime)
                ? Schedule.getTimeStr(time) : specificTime);
        holder.tvTitle.setText(title);
        return convertView;
    }

    /**
     * Returns the non-empty parts joined by a space: ("A", null) gives "A", (null, null) gives "",
     * ("A", "B") gives "A B".
     */
    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b == null ? "" : b;
        }
        return TextUtils.isEmpty(b) ? a : a + " " + b;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * str never returns null, so an empty or non-numeric string is the case that ends in 0 here.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A new formatter is made on each call; parse(String) reads only the leading date, so
     * "2024-05-01 10:00" still parses, and any exception, including one for null, yields null.
     */
    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
