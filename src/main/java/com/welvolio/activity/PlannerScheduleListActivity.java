/*
 * Shows the planner's schedules as one list, with a header row before the first schedule of each
 * month. loadData fetches all schedules in one request and appends them to listDatas, which mixes
 * String month headers and Map schedule rows. The adapter and the click listener both tell the two
 * apart with instanceof String. Tapping a schedule row opens its detail screen with a copy of that
 * row's fields under request code 123. Header rows ignore taps.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.RoleNames;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.ScrollTopScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerScheduleListActivity extends BaseActivity {

    RefreshableView refreshableView;
    private ScrollListView listView;
    /**
     * Holds String month headers and Map<String,String> schedule rows in display order. Adapter
     * positions index it directly, so a header and its schedules sit next to each other here.
     */
    private List listDatas = new ArrayList();
    private ScrollTopScrollView scrollView;
    private int pageNo = 1;
    private int pageSize = 30;
    private PlannerScheduleAdapter adapter;
    private ImageView ivEmtpy;

    @Override
    protected void loadData() {
        HttpParams p = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.apiBaseUrl + "listPlannerSchedule.do");
        request.tag(this).params(p).execute(new JsonCallback() {
            @Override
            public void onSuccess(int success, String msg, JSONObject data, String errors) throws Exception {
                //每出现一个新月份，先插入该月份标题
                JSONArray schedulesArray = data.getJSONArray("plannerSchedules");
                // Tracks the months that already have a header in this response. A month gets a
                // header only the first time it appears, so rows of a month that shows up again
                // after another month are listed under the later header.
                List<String> month = new ArrayList<>();
                for (int i = 0; i < schedulesArray.length(); i++) {
                    JSONObject scheduleObject = schedulesArray.getJSONObject(i);
                    Map<String, String> schedule = JsonUtils.jsonToMap(scheduleObject);
                    String scheduleDate = schedule.get("scheduleDate");
                    // For a yyyy-MM-dd date the first seven characters are the yyyy-MM part, which
                    // serves as both the grouping key and the header text. A null scheduleDate, or
                    // one shorter than seven characters, throws here.
                    String dateStr = scheduleDate.substring(0, 7);
                    if (!month.contains(dateStr)) {
                        month.add(dateStr);
                        listDatas.add(dateStr);
                    }
                    listDatas.add(schedule);
                }
                // The adapter is refreshed once, after the whole loop, so the list redraws once
                // per response rather than once per row.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plannerschedule_list);
        setTitleMessage("我的订单");
        setBackButton();

        adapter = new PlannerScheduleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions map one to one onto listDatas. A String entry is a month header and
                // opens nothing.
                Object obj = listDatas.get(position);
                if (!(obj instanceof String)) {
                    // The row is copied into a fresh HashMap, so the detail screen receives its
                    // own map rather than the entry stored in the list.
                    Map<String, String> map = new HashMap();
                    for (Map.Entry<String, String> entry : ((Map<String, String>) obj).entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                    // Request code 123 is the one onActivityResult would see, and that method only
                    // calls the superclass.
                    startIntentForResult(PlannerScheduleDetailActivity.class, map, 123);
                }
            }
        });

        refreshableView.setRefreshText("松开加载历史订单", "下拉可加载历史订单");
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
            }
        });
        // The data is fetched once, when the activity is created. The refresh listener above does
        // nothing.
        loadData();
    }

    class PlannerScheduleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each inflated row contains both the month layout and the schedule layout. A recycled
            // row reuses the holder stored in its tag, and the visibility switch below decides
            // which half is shown.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_plannerschedule_list_item, null);
                holder.lMonth = convertView.findViewById(R.id.l_month);
                holder.tvMonth = convertView.findViewById(R.id.tv_month);

                holder.lSchedule = convertView.findViewById(R.id.l_schedule);
                holder.tvDate = convertView.findViewById(R.id.tv_date);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.tvLunar = convertView.findViewById(R.id.tv_lunar);
                holder.tvState = convertView.findViewById(R.id.tv_state);
                holder.tvName = convertView.findViewById(R.id.tv_role_name);
                holder.tvAddress = convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object obj = listDatas.get(position);
            if (obj instanceof String) {
                // A header row shows only the month layout, with the yyyy-MM text.
                holder.lMonth.setVisibility(View.VISIBLE);
                holder.lSchedule.setVisibility(View.GONE);
                holder.tvMonth.setText(obj.toString());
            } else {
                holder.lMonth.setVisibility(View.GONE);
                holder.lSchedule.setVisibility(View.VISIBLE);

                Map<String, String> m = (Map<String, String>) listDatas.get(position);
                // The stored yyyy-MM-dd date is parsed and reformatted as day of month plus the 日
                // suffix. A parse failure is only logged, which leaves whatever date a recycled
                // row last showed.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(m.get("scheduleDate"));
                    sdf = new SimpleDateFormat("dd日");
                    holder.tvDate.setText(sdf.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The time, week and state values must be integer strings. Integer.parseInt throws
                // on null or non-numeric text, so one malformed row stops getView.
                holder.tvTime.setText("(" + Schedule.getTimeStr(Integer.parseInt(m.get("time"))) + ")");
                holder.tvLunar.setText(m.get("lunar") + " " + Schedule.getWeekStr(Integer.parseInt(m.get("week"))));
                // The role code becomes a readable role name, which is shown in front of the
                // schedule name.
                holder.tvName.setText(RoleNames.getRoleNameByCode(m.get("scheduleRole")) + " " + m.get("scheduleName"));
                holder.tvAddress.setText(m.get("address"));

                //状态 0待支付，1待确认，2成功，3失败，4被修改，5完成，6取消，7申请退单
                int state = Integer.parseInt(m.get("state"));
                // Each known state sets the label, background and text colour together. A state
                // outside 0 to 7 matches no case, so a recycled row keeps the previous row's state
                // styling.
                switch (state) {
                    case 0:
                        holder.tvState.setText("请支付定金");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_pay);
                        holder.tvState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        break;
                    case 1:
                        holder.tvState.setText("等待对方确认");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_wait);
                        holder.tvState.setTextColor(Color.parseColor("#6171ff"));
                        break;
                    case 2:
                        holder.tvState.setText("合作已生效");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_valid);
                        holder.tvState.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131034517));
                        break;
                    case 3:
                        holder.tvState.setText("对方拒绝预定");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_refused);
                        holder.tvState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        break;
                    case 4:
                        holder.tvState.setText("请确认最新协议");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_new_protocol);
                        holder.tvState.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        break;
                    case 5:
                        holder.tvState.setText("合作已完成");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_finished);
                        holder.tvState.setTextColor(Color.parseColor("#ababab"));
                        break;
                    case 6:
                        holder.tvState.setText("合作已取消");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_cancelled);
                        holder.tvState.setTextColor(Color.parseColor("#ababab"));
                        break;
                    case 7:
                        holder.tvState.setText("申请退单中");
                        holder.tvState.setBackgroundResource(R.drawable.planner_schedule_state_wait);
                        holder.tvState.setTextColor(Color.parseColor("#6171ff"));
                        break;
                }
            }
            return convertView;
        }

        /**
         * Caches the child views of a row. lMonth and lSchedule are the two alternative halves of
         * a row, and only one of them is visible at a time.
         */
        class ViewHolder {
            View lMonth;
            TextView tvMonth;
            View lSchedule;
            TextView tvDate;
            TextView tvTime;
            TextView tvLunar;
            TextView tvState;
            TextView tvName;
            TextView tvAddress;
        }
    }
}
