/*
 * Shows a user's yearly statistics in two tabs, schedule counts (tab 0) and income (tab 1), each
 * drawn as a list of monthly horizontal bars. onCreate fills both lists with twelve placeholder
 * rows, attaches the two inner adapters and requests the schedule data. After that, the tab
 * buttons and the previous/next-year buttons change currentTab or year and call loadScheduleData
 * or loadIncomeData. Each loader posts the selected year, fills the summary texts, switches which
 * panel is visible and replaces its list from the response. Only the schedule response updates the
 * minYear/maxYear bounds that year navigation checks.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.DateUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeDataActivity extends BaseActivity {
    SegmentedGroup segmented;
    RadioButton rbSchedule, rbIncome;

    private View lIncome, lSchedule, lMonthIncome, lMonthSchedule, lPaiHang;
    private TextView tvBeforeYear, tvAfterYear, tvMonthIncome, tvYearIncome, tvMonthSchedule, tvYearSchedule;
    private TextView tvBottomIncome, tvBottomSchedule;
    private TextView tvCityText, tvCitySort, tvWeekIntegral, tvTodayIntegral;
    private ListView incomeListView, scheduleListView;

    /**
     * Backing rows for the two adapters. Each row is a map holding a month label, a value (income
     * or num) and a percent string that sets the bar length. The lists are cleared and refilled in
     * place, never replaced, because the adapters read these same list objects.
     */
    private List<Map<String, String>> incomeListData = new ArrayList<>();
    private List<Map<String, String>> scheduleListData = new ArrayList<>();
    private IncomeAdapter incomeAdapter;
    private ScheduleAdapter scheduleAdapter;

    /**
     * 0 shows the schedule panel and 1 the income panel. onClick uses it to skip reloading the tab
     * that is already selected and to pick which loader a year change calls.
     */
    private int currentTab = 0;
    /**
     * Sent as the year request parameter. onCreate overwrites this starting value with the current
     * date's year before any request is made.
     */
    private String year = "2018";

    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    /**
     * Date the year buttons step from. It is only advanced after the new year passes the bounds
     * check, so a rejected step leaves it unchanged.
     */
    private Date currentDate = new Date();
    /**
     * Inclusive year range allowed by the year buttons. These starting values hold until a
     * successful schedule response sets minYear and maxYear.
     */
    private int minYear = 2016, maxYear = 2019;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medata);
        setTitleMessage("我的数据");
        setBackButton();

        year = yearFormat.format(currentDate);

        // Twelve placeholder months with value 0 and percent -1 let the list draw before the first
        // response arrives. A response replaces them with however many rows its array holds.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("month", i + "月");
            map.put("income", "0");
            map.put("percent", "-1");
            incomeListData.add(map);
        }
        incomeAdapter = new IncomeAdapter();
        incomeListView.setAdapter(incomeAdapter);

        for (int i = 1; i <= 12; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("month", i + "月");
            map.put("num", "0");
            map.put("percent", "-1");
            scheduleListData.add(map);
        }
        scheduleAdapter = new ScheduleAdapter();
        scheduleListView.setAdapter(scheduleAdapter);

        segmented.setTintColor(ContextCompat.getColor(this, R.color.light_grey));
        rbSchedule.setOnClickListener(this);
        rbIncome.setOnClickListener(this);
        tvBeforeYear.setOnClickListener(this);
        tvAfterYear.setOnClickListener(this);
        lPaiHang.setOnClickListener(this);

        // Schedule is the starting tab, matching currentTab's initial value of 0.
        loadScheduleData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicking the tab that is already selected returns early, so no duplicate request is
        // sent.
        if (v.getId() == R.id.rb_medata_schedule) {
            if (currentTab == 0)
                return;
            currentTab = 0;
            loadScheduleData();
        } else if (v.getId() == R.id.rb_medata_income) {
            if (currentTab == 1)
                return;
            currentTab = 1;
            loadIncomeData();
        } else if (v.getId() == R.id.tv_medata_beforeyear) {
            // Steps back from currentDate and checks the resulting year against minYear. For
            // example, with minYear 2016 and currentDate in 2016 the step yields 2015, so the
            // dialog is shown and neither currentDate nor year changes.
            Date tempDate = DateUtil.addDate(currentDate, 1, -1);
            int tempYear = Integer.parseInt(yearFormat.format(tempDate));
            if (tempYear < minYear) {
                showAlertDialog("暂无法统计" + minYear + "年之前数据");
                return;
            }
            currentDate = tempDate;
            year = String.valueOf(tempYear);
            // A year change reloads only the tab that is showing. The other tab fetches again with
            // the new year when the user switches to it.
            if (currentTab == 0)
                loadScheduleData();
            else
                loadIncomeData();
        } else if (v.getId() == R.id.tv_medata_afteryear) {
            // Same check in the other direction, against maxYear.
            Date tempDate = DateUtil.addDate(currentDate, 1, 1);
            int tempYear = Integer.parseInt(yearFormat.format(tempDate));
            if (tempYear > maxYear) {
                showAlertDialog("暂无法统计" + maxYear + "年之后数据");
                return;
            }
            currentDate = tempDate;
            year = String.valueOf(tempYear);
            if (currentTab == 0)
                loadScheduleData();
            else
                loadIncomeData();
        } else if (v.getId() == R.id.l_medata_paihang) {
            ActivityNavigator.startActivityByClass(this, SortActivity.class);
        }
    }

    /**
     * Posts the selected year to getMeDataIncome.do. The request is tagged with this activity so
     * OkGo can cancel it by tag.
     */
    private void loadIncomeData() {
        HttpParams params = new HttpParams();
        params.put("year", year);
        OkGo.<String>post(MyApplication.BASE_URL + "getMeDataIncome.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int resultCode, String msg, JSONObject jsonObject, String data) throws Exception {
                        // Only a resultCode of 1 updates the screen. Any other code shows the
                        // server message and leaves the current panel and lists as they were.
                        if (resultCode == 1) {
                            // The title uses the year field as it stands when the response
                            // arrives.
                            setTitleMessage(year + "年收入总览");
                            lSchedule.setVisibility(View.GONE);
                            lIncome.setVisibility(View.VISIBLE);

                            String tempMonthIncome = jsonObject.getString("monthIncome");
                            // A monthIncome of "-1" hides the current-month row instead of showing
                            // a value.
                            if (TextUtils.equals(tempMonthIncome, "-1")) {
                                lMonthIncome.setVisibility(View.GONE);
                            } else {
                                lMonthIncome.setVisibility(View.VISIBLE);
                                tvMonthIncome.setText(tempMonthIncome + "元");
                            }
                            tvYearIncome.setText(jsonObject.getString("yearIncome") + "元");
                            tvBottomIncome.setText(jsonObject.getString("sortText"));

                            // The incomes array is converted to maps whose keys must match the
                            // adapter's month, income and percent. The list is refilled in place
                            // and the adapter is notified so the ListView redraws.
                            List<Map<String, String>> tempData = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("incomes"));
                            incomeListData.clear();
                            incomeListData.addAll(tempData);
                            incomeAdapter.notifyDataSetChanged();
                        } else {
                            showAlertDialog(msg);
                        }
                    }
                });
    }

    /**
     * Schedule counterpart of loadIncomeData, posting to getMeDataSchedule.do. Besides the
     * schedule panel, it fills the city ranking and points texts and resets the year bounds.
     */
    private void loadScheduleData() {
        HttpParams params = new HttpParams();
        params.put("year", year);
        OkGo.<String>post(MyApplication.BASE_URL + "getMeDataSchedule.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int resultCode, String msg, JSONObject jsonObject, String data) throws Exception {
                        if (resultCode == 1) {
                            setTitleMessage(year + "年单量总览");
                            lSchedule.setVisibility(View.VISIBLE);
                            lIncome.setVisibility(View.GONE);

                            String tempMonthSchedule = jsonObject.getString("monthSchedule");
                            if (TextUtils.equals(tempMonthSchedule, "-1")) {
                                lMonthSchedule.setVisibility(View.GONE);
                            } else {
                                lMonthSchedule.setVisibility(View.VISIBLE);
                                tvMonthSchedule.setText(tempMonthSchedule + "单");
                            }
                            tvYearSchedule.setText(jsonObject.getString("yearSchedule") + "单");
                            tvBottomSchedule.setText(jsonObject.getString("sortText"));

                            // These bounds feed the year buttons' checks. The income response does
                            // not set them, so they reflect the last successful schedule load.
                            minYear = jsonObject.getInt("minYear");
                            maxYear = jsonObject.getInt("maxYear");
                            tvCitySort.setText(jsonObject.getString("citySort"));
                            tvWeekIntegral.setText(jsonObject.getString("weekIntegral"));
                            tvTodayIntegral.setText(jsonObject.getString("todayIntegral"));
                            tvCityText.setText(jsonObject.getString("cityText"));

                            List<Map<String, String>> tempData = JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("schedules"));
                            scheduleListData.clear();
                            scheduleListData.addAll(tempData);
                            scheduleAdapter.notifyDataSetChanged();
                        } else {
                            showAlertDialog(msg);
                        }
                    }
                });
    }

    /**
     * Draws one row per entry in scheduleListData as a bar whose width is a percentage of a fixed
     * 300dp track. The list is read directly, so getItem and getItemId return placeholders.
     */
    class ScheduleAdapter extends BaseAdapter {
        private int barWidth = -1;

        @Override
        public int getCount() {
            return scheduleListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // Each call inflates a fresh row and ignores convertView, so the alignment rule added
            // below never stacks with a rule left over from an earlier row.
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_meschedule, null);
            holder.tvMonth = convertView.findViewById(R.id.tv_meincome_month);
            holder.lSchedule = convertView.findViewById(R.id.l_meschedule_schedule);
            holder.lScheduleBg = convertView.findViewById(R.id.l_meschedule_schedulebg);
            holder.tvSchedule = convertView.findViewById(R.id.tv_meschedule_schedule);
            holder.tvMonth.setText(scheduleListData.get(position).get("month"));
            holder.tvSchedule.setText(scheduleListData.get(position).get("num"));
            // barWidth stays -1 until the first row converts 300dp to pixels, once. At a density
            // of 3, for example, it becomes 900.
            if (barWidth == -1) {
                barWidth = DensityUtil.dp2px(getApplicationContext(), 300.0F);
            }
            ViewGroup.LayoutParams lp = holder.lSchedule.getLayoutParams();
            // Bar width is barWidth * percent / 100 in integer math, so with barWidth 900 and
            // percent 45 the bar is 405 px wide. A missing or non-numeric percent makes parseInt
            // throw.
            int percent = Integer.parseInt(scheduleListData.get(position).get("percent"));
            lp.width = barWidth * percent / 100;
            holder.lSchedule.setLayoutParams(lp);

            // Percent -1, the placeholder value, skips the label and background adjustment. At 12
            // or below, the count is pinned to the left and the background spans the whole track.
            // Above 12, the label sits at the right over a background as wide as the bar.
            if (percent != -1) {
                if (percent <= 12) {
                    RelativeLayout.LayoutParams sLayoutParams = (RelativeLayout.LayoutParams) holder.tvSchedule.getLayoutParams();
                    sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    holder.tvSchedule.setLayoutParams(sLayoutParams);

                    ViewGroup.LayoutParams sbgLayoutParams = holder.lScheduleBg.getLayoutParams();
                    sbgLayoutParams.width = barWidth;
                    holder.lScheduleBg.setLayoutParams(sbgLayoutParams);
                } else {
                    RelativeLayout.LayoutParams sLayoutParams = (RelativeLayout.LayoutParams) holder.tvSchedule.getLayoutParams();
                    sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.tvSchedule.setLayoutParams(sLayoutParams);

                    ViewGroup.LayoutParams sbgLayoutParams = holder.lScheduleBg.getLayoutParams();
                    sbgLayoutParams.width = barWidth * percent / 100;
                    holder.lScheduleBg.setLayoutParams(sbgLayoutParams);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvMonth, tvSchedule;
            LinearLayout lSchedule;
            View lScheduleBg;
        }
    }

    /**
     * Same bar drawing as ScheduleAdapter, but for incomeListData with the income row layout and a
     * short-bar threshold of 16 percent.
     */
    class IncomeAdapter extends BaseAdapter {
        private int barWidth = -1;

        @Override
        public int getCount() {
            return incomeListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_meincome, null);
            holder.tvMonth = convertView.findViewById(R.id.tv_meincome_month);
            holder.lIncome = convertView.findViewById(R.id.l_meincome_income);
            holder.lIncomeBg = convertView.findViewById(R.id.l_meincome_incomebg);
            holder.tvIncome = convertView.findViewById(R.id.tv_meincome_income);
            holder.tvMonth.setText(incomeListData.get(position).get("month"));
            holder.tvIncome.setText(incomeListData.get(position).get("income"));
            if (barWidth == -1) {
                barWidth = DensityUtil.dp2px(getApplicationContext(), 300.0F);
            }
            ViewGroup.LayoutParams lp = holder.lIncome.getLayoutParams();
            int percent = Integer.parseInt(incomeListData.get(position).get("percent"));
            lp.width = barWidth * percent / 100;
            holder.lIncome.setLayoutParams(lp);

            if (percent != -1) {
                // With barWidth 900, percent 16 gives a 144 px bar and a left-pinned label over
                // the full 900 px background. Percent 17 gives a right-aligned label over a 153 px
                // background.
                if (percent <= 16) {
                    RelativeLayout.LayoutParams sLayoutParams = (RelativeLayout.LayoutParams) holder.tvIncome.getLayoutParams();
                    sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    holder.tvIncome.setLayoutParams(sLayoutParams);

                    ViewGroup.LayoutParams sbgLayoutParams = holder.lIncomeBg.getLayoutParams();
                    sbgLayoutParams.width = barWidth;
                    holder.lIncomeBg.setLayoutParams(sbgLayoutParams);
                } else {
                    RelativeLayout.LayoutParams sLayoutParams = (RelativeLayout.LayoutParams) holder.tvIncome.getLayoutParams();
                    sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.tvIncome.setLayoutParams(sLayoutParams);

                    ViewGroup.LayoutParams sbgLayoutParams = holder.lIncomeBg.getLayoutParams();
                    sbgLayoutParams.width = barWidth * percent / 100;
                    holder.lIncomeBg.setLayoutParams(sbgLayoutParams);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvMonth, tvIncome;
            LinearLayout lIncome;
            View lIncomeBg;
        }
    }
}
