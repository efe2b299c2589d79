/*
 * Runs a team dashboard screen with three top tabs (data, members, schedule search). The data tab
 * holds three sub-panels: today's new schedules, the schedules on a chosen day, and a ranking over
 * one month or a whole year. A single onClick switches tabs by recoloring the buttons and toggling
 * panel visibility, and it loads a panel's list from the server the first time that list is shown
 * empty. Each loader posts the team id through OkGo to an endpoint under MyApplication.baseUrl,
 * replaces its backing list on status 1 and notifies the matching adapter. The fields currentDate,
 * startMonth and endMonth hold the day and month range that the loaders send; the date buttons and
 * pickers change them and then reload.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.view.datepicker.TimeOptionView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen activity whose click handling is routed through the inherited onClick, which it
 * overrides. It registers itself as the listener for every tab and date control.
 */
public class TeamCenterActivity extends BaseActivity{

    private TextView tvData;
    private TextView tvMember;
    private TextView tvSearchSchedule;

    private View lData;
    private TextView tvBeforeDate;
    private TextView tvCurrentDate;
    private TextView tvAfterDate;
    private TextView tvTodayNewCount;
    private TextView tvTodayNew;
    private View lTodayNew;
    private TextView tvTodayDanCount;
    private TextView tvTodayDan;
    private View lTodayDan;
    private TextView tvPaiHang;
    private View lPaiHang;

    private View lTodayNewView;
    private ListView todayNewlistView;
    private MapListAdapter todayNewAdapter;
    /**
     * Backing list of the today-new adapter. The loader clears it and refills it in place, so the
     * adapter keeps pointing at the same list object.
     */
    private List<Map<String, String>> todayNewList = new ArrayList<Map<String, String>>();

    private View lTodayDanView;
    private MapListAdapter todayDanAdapter;
    private ListView todayDanlistView;
    private List<Map<String, String>> todayDanList = new ArrayList<Map<String, String>>();

    private View llPaiHangView;
    private MapListAdapter paiHangAdapter;
    private ListView paiHanglistView;
    private List<Map<String, String>> paiHangList = new ArrayList<Map<String, String>>();
    private TextView tvQuNian;
    private TextView tvShangYue;
    private TextView tvCurrentMonth;
    private TextView tvXiaYue;
    private TextView tvJinNian;

    private View lTeamMember;
    private Button btnInvite;
    private ListView listView;
    /**
     * One map per echelon group, holding "echelonName" (a String) and "userList" (a List of user
     * maps). TeamCenterAdapter renders one row per entry.
     */
    private List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();

    private View lSearchSchedule;

    /**
     * Bound to listView in onCreate and notified by loadMemberList after memberList is rebuilt.
     */
    TeamCenterAdapter teamCenterAdapter;

    /**
     * Dispatches on the clicked view's id. Ids are checked in a fixed chain, so only the first
     * matching branch runs for a click.
     */
    @Override
    public void onClick(View view) {
        // Runs first so that the base activity can react to any ids it handles itself before the
        // branches below.
        super.onClick(view);
        if (view.getId() == R.id.tv_data) {
            tvData.setTextColor(getResources().getColor(R.color.white));
            tvMember.setTextColor(getResources().getColor(R.color.main));
            tvData.setBackgroundColor(getResources().getColor(R.color.main));
            tvMember.setBackgroundColor(getResources().getColor(R.color.cfff));
            tvSearchSchedule.setTextColor(getResources().getColor(R.color.main));
            tvSearchSchedule.setBackgroundColor(getResources().getColor(R.color.cfff));

            // Only one of the three top panels is visible after this branch, and the other two are
            // set to GONE.
            lData.setVisibility(View.VISIBLE);
            lTeamMember.setVisibility(View.GONE);
            lSearchSchedule.setVisibility(View.GONE);

        } else if (view.getId() == R.id.tv_member) {
            tvMember.setTextColor(getResources().getColor(R.color.white));
            tvData.setTextColor(getResources().getColor(R.color.main));
            tvMember.setBackgroundColor(getResources().getColor(R.color.main));
            tvData.setBackgroundColor(getResources().getColor(R.color.cfff));
            tvSearchSchedule.setTextColor(getResources().getColor(R.color.main));
            tvSearchSchedule.setBackgroundColor(getResources().getColor(R.color.cfff));

            lData.setVisibility(View.GONE);
            lTeamMember.setVisibility(View.VISIBLE);
            lSearchSchedule.setVisibility(View.VISIBLE);

            // Loads the members lazily. If the server returns no groups, memberList stays empty
            // and every later click on this tab requests the list again.
            if (memberList.isEmpty()) {
                loadMemberList();
            }
        } else if (view.getId() == R.id.tv_search_schedule) {
            tvMember.setTextColor(getResources().getColor(R.color.main));
            tvData.setTextColor(getResources().getColor(R.color.main));
            tvMember.setBackgroundColor(getResources().getColor(R.color.cfff));
            tvData.setBackgroundColor(getResources().getColor(R.color.cfff));
            tvSearchSchedule.setTextColor(getResources().getColor(R.color.white));
            tvSearchSchedule.setBackgroundColor(getResources().getColor(R.color.main));

            lData.setVisibility(View.GONE);
            lTeamMember.setVisibility(View.GONE);
            lSearchSchedule.setVisibility(View.VISIBLE);

            if (memberList.isEmpty()) {
                loadMemberList();
            }

        } else if (view.getId() == R.id.l_today_new) {
            // Highlights the chosen sub-tab in the main color and resets the other two to white.
            // The ranking icon switches back to its normal drawable because the ranking tab is not
            // selected.
            lTodayNew.setBackgroundColor(getResources().getColor(R.color.main));
            lTodayDan.setBackgroundColor(getResources().getColor(R.color.white));
            ivPaiHang.setImageResource(R.drawable.id_icon_paihang);
            lPaiHang.setBackgroundColor(getResources().getColor(R.color.white));
            tvTodayNewCount.setTextColor(getResources().getColor(R.color.white));
            tvTodayNew.setTextColor(getResources().getColor(R.color.white));
            tvTodayDanCount.setTextColor(getResources().getColor(R.color.main));
            tvTodayDan.setTextColor(getResources().getColor(R.color.main));
            tvPaiHang.setTextColor(getResources().getColor(R.color.main));
            lTodayNewView.setVisibility(View.VISIBLE);
            lTodayDanView.setVisibility(View.GONE);
            llPaiHangView.setVisibility(View.GONE);

            // Fetches only while the list is empty. Once filled, returning to this sub-tab shows
            // the cached rows without a new request.
            if (todayNewList.isEmpty()) {
                loadTodayNewList();
            }

        } else if (view.getId() == R.id.l_today_dan) {
            lTodayDan.setBackgroundColor(getResources().getColor(R.color.main));
            ivPaiHang.setImageResource(R.drawable.id_icon_paihang);
            lTodayNew.setBackgroundColor(getResources().getColor(R.color.white));
            lPaiHang.setBackgroundColor(getResources().getColor(R.color.white));
            tvTodayNewCount.setTextColor(getResources().getColor(R.color.main));
            tvTodayNew.setTextColor(getResources().getColor(R.color.main));
            tvTodayDanCount.setTextColor(getResources().getColor(R.color.white));
            tvTodayDan.setTextColor(getResources().getColor(R.color.white));
            tvPaiHang.setTextColor(getResources().getColor(R.color.main));
            lTodayNewView.setVisibility(View.GONE);
            lTodayDanView.setVisibility(View.VISIBLE);
            llPaiHangView.setVisibility(View.GONE);

            if (todayDanList.isEmpty()) {
                loadTodayDanList();
            }
        } else if (view.getId() == R.id.l_pai_hang) {
            // The ranking tab uses a separate icon drawable while it is selected.
            ivPaiHang.setImageResource(R.drawable.id_icon_paihang_no);
            lPaiHang.setBackgroundColor(getResources().getColor(R.color.main));
            lTodayDan.setBackgroundColor(getResources().getColor(R.color.white));
            lTodayNew.setBackgroundColor(getResources().getColor(R.color.white));

            tvTodayNewCount.setTextColor(getResources().getColor(R.color.main));
            tvTodayNew.setTextColor(getResources().getColor(R.color.main));
            tvTodayDanCount.setTextColor(getResources().getColor(R.color.main));
            tvTodayDan.setTextColor(getResources().getColor(R.color.main));
            tvPaiHang.setTextColor(getResources().getColor(R.color.white));

            lTodayNewView.setVisibility(View.GONE);
            lTodayDanView.setVisibility(View.GONE);
            llPaiHangView.setVisibility(View.VISIBLE);
            if (paiHangList.isEmpty()) {
                // The ranking list is first fetched here rather than in onCreate. It uses whatever
                // startMonth and endMonth hold, which is the current month unless changed.
                loadPaiHangList();
            }
        } else if (view.getId() == R.id.tv_before_date) {
            // Uses field 5 with -1 to step currentDate one day back, the same field the month
            // buttons below use. The day list is then reloaded for the new date.
            currentDate = DateUtil.addDate(currentDate, 5, -1);
            // The label uses unpadded month and day, while loadTodayDanList sends currentDate to
            // the server as padded yyyy-MM-dd.
            tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
            loadTodayDanList();
        } else if (view.getId() == R.id.tv_current_date) {
            // Opens a picker preset to currentDate. Date.getYear() counts from 1900 and getMonth()
            // is zero-based, which matches what DatePickerDialog expects for its month.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker reports zero-based months, so one is added. Month and day are
                    // zero-padded, for example month 3 and day 7 give "-03-07", so the string fits
                    // the yyyy-MM-dd pattern.
                    month = month + 1;
                    String str = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Parsing yields midnight of the picked day. A ParseException is only
                        // printed and leaves currentDate and the label unchanged.
                        currentDate = simpleDateFormat.parse(str);
                        tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
                        loadTodayDanList();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, currentDate.getYear() + 1900, currentDate.getMonth(), currentDate.getDate()) {
                // The empty body replaces DatePickerDialog's own onStop, so nothing the superclass
                // does in onStop runs when this dialog stops.
                @Override
                protected void onStop() {
                }
            };
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.setCancelable(true);
            datePickerDialog.show();


        } else if (view.getId() == R.id.tv_after_date) {
            // Steps currentDate one day forward with the same field 5 and reloads that day's
            // schedules.
            currentDate = DateUtil.addDate(currentDate, 5, 1);
            tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
            loadTodayDanList();
        } else if (view.getId() == R.id.tv_qu_nian) {
            // Builds a whole-year range for the previous year, from January 1 to December 1.
            // Because loadPaiHangList formats both ends as yyyy-MM, the request covers months 01
            // to 12 of that year.
            String s = (new Date().getYear() + 1900 - 1) + "-01-01 00:00:00";
            String e = (new Date().getYear() + 1900 - 1) + "-12-01 00:00:00";
            try {
                startMonth = simpleDateFormatYYYYMMParse.parse(s);
                endMonth = simpleDateFormatYYYYMMParse.parse(e);
                // In year mode the label shows only the year followed by 年, not a month.
                tvCurrentMonth.setText((new Date().getYear() + 1900 - 1) + "年");
                loadPaiHangList();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (view.getId() == R.id.tv_shang_yue) {
            // A January start paired with a December end only happens in year mode, because the
            // month buttons and the picker always set both ends to the same month. Stepping from
            // year mode jumps to the current month and does not reload the ranking.
            if (startMonth.getMonth() == 0 && endMonth.getMonth() == 11) {
                startMonth = new Date();
                endMonth = startMonth;
                tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
                return;
            }
            // Field 5 is Calendar.DAY_OF_MONTH, so this steps back by the day of the month, which
            // always lands on the last day of the previous month, and then snaps to its first.
            startMonth = DateUtil.addDate(startMonth, 5, -startMonth.getDate());
            // Both ends share one Date object here, so the range is a single month until the next
            // reassignment.
            endMonth = startMonth;
            // Formatting as yyyy-MM and reparsing with "-01 00:00:00" snaps the date to midnight
            // on the 1st. For example, the last day of February becomes the 1st of February.
            String s = simpleDateFormatYYYYMM.format(startMonth) + "-01 00:00:00";
            String e = simpleDateFormatYYYYMM.format(endMonth) + "-01 00:00:00";
            try {
                startMonth = simpleDateFormatYYYYMMParse.parse(s);
                endMonth = simpleDateFormatYYYYMMParse.parse(e);
                tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
                loadPaiHangList();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (view.getId() == R.id.tv_current_month) {
            //选择年月
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    month = month + 1;
                    String str = year + "-" + (month < 10 ? ("0" + month) : month);
                    tvCurrentMonth.setText(year + "年" + (month < 10 ? ("0" + month) : month) + "月");
                    try {
                        startMonth = simpleDateFormatYYYYMMParse.parse(str + "-01 00:00:00");
                        endMonth = simpleDateFormatYYYYMMParse.parse(str + "-01 00:00:00");
                        loadPaiHangList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            // Seeds the month picker from startMonth. In year mode the range spans twelve months,
            // so the picker opens on the current month instead.
            int year = startMonth.getYear() + 1900;
            int month = startMonth.getMonth();
            if (startMonth.getMonth() == 0 && endMonth.getMonth() == 11) {
                month = new Date().getMonth();
                year = new Date().getYear() + 1900;
            }
            // CustomerDatePickerDialog rewrites the title as year and month on every change. The
            // day passed here only matters because the day column is hidden below.
            DatePickerDialog datepDialog = new CustomerDatePickerDialog(this, listener, year, month, startMonth.getDate());
            datepDialog.setCanceledOnTouchOutside(true);
            datepDialog.setCancelable(true);
            datepDialog.setTitle("");
            datepDialog.show();
            // Runs after show(), so the dialog's view tree already exists when it is searched. If
            // no DatePicker is found, the day column stays visible and the branch returns.
            DatePicker datePicker = findDatePicker((ViewGroup) datepDialog.getWindow().getDecorView());

            if (datePicker == null) {
                return;
            }

            // hide the day column so only year and month can be picked
            ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        }  else if (view.getId() == R.id.tv_xia_yue) {
            // Same year-mode check as the previous-month button. From a whole-year range it
            // returns to the current month without reloading.
            if (startMonth.getMonth() == 0 && endMonth.getMonth() == 11) {
                startMonth = new Date();
                endMonth = startMonth;
                tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
                return;
            }
            // Moves to day 32 counted from the start of this month and then snaps to the first of
            // the month. This always lands early in the next month, because months have 28 to 31
            // days.
            startMonth = DateUtil.addDate(startMonth, 5, 32 - startMonth.getDate());
            // For example, from the 15th of April the step adds 17 days, which lands on the 2nd of
            // May, and the reparse below moves it to the 1st of May.
            endMonth = startMonth;
            String s = simpleDateFormatYYYYMM.format(startMonth) + "-01 00:00:00";
            String e = simpleDateFormatYYYYMM.format(endMonth) + "-01 00:00:00";
            try {
                startMonth = simpleDateFormatYYYYMMParse.parse(s);
                endMonth = simpleDateFormatYYYYMMParse.parse(e);
                tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));
                loadPaiHangList();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }else if (view.getId() == R.id.tv_jin_nian) {
            // Whole-year range for the current year, built the same way as the previous-year
            // branch with one year less subtracted.
            String s = (new Date().getYear() + 1900) + "-01-01 00:00:00";
            String e = (new Date().getYear() + 1900) + "-12-01 00:00:00";
            try {
                startMonth = simpleDateFormatYYYYMMParse.parse(s);
                endMonth = simpleDateFormatYYYYMMParse.parse(e);
                tvCurrentMonth.setText((new Date().getYear() + 1900) + "年");
                loadPaiHangList();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }else if (view.getId() == R.id.btn_commit) {
            // Hands the date and time slot last chosen on the wheel to TeamHomeInfoActivity.
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("scheduleDate", this.scheduleDate);
            param.put("time", this.time);
            startIntent(TeamHomeInfoActivity.class, param);
        }else if (view.getId() == R.id.btn_invite) {
            startIntent(TeamMemeberAddActivity.class);
        }
    }

    /**
     * Padded yyyy-MM-dd string. It starts as today in onCreate and is replaced on each wheel
     * change.
     */
    private String scheduleDate;
    /**
     * One-based slot code. The default 1 matches the first wheel option, because the wheel
     * listener stores its index plus one.
     */
    private int time = 1;
    /**
     * Shows or hides the base activity's no-network layout on each connectivity broadcast.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                hideNetWorkLayout();
            } else {
                showNetworkLayout();
            }
        }
    }
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_center);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        findViewById(R.id.l_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.l_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(TeamHomeInfoActivity.class);
            }
        });


        // Five time-slot labels. A wheel index from 0 to 4 becomes a time code from 1 to 5 through
        // the listener below.
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");

        timeOptionView.setPicker(optionsItems);
        scheduleDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
            @Override
            public void onWhellChange(int year, int month, int day, int lunar) {
                LogUtils.logMessage("year="+year + " month=" + month + " day=" + day + " options=" + lunar);
                // Pads month and day like the date picker does, so the string stays in yyyy-MM-dd
                // form; for example, 3 and 7 give "-03-07".
                scheduleDate = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                time = lunar + 1;
            }
        });

        // Every tab and date control routes to this activity's onClick, which dispatches on the
        // view id.
        tvData.setOnClickListener(this);
        tvMember.setOnClickListener(this);
        tvSearchSchedule.setOnClickListener(this);

        lTodayNew.setOnClickListener(this);
        lTodayDan.setOnClickListener(this);
        lPaiHang.setOnClickListener(this);

        tvBeforeDate.setOnClickListener(this);
        tvCurrentDate.setOnClickListener(this);
        tvAfterDate.setOnClickListener(this);

        tvQuNian.setOnClickListener(this);
        tvShangYue.setOnClickListener(this);
        tvCurrentMonth.setOnClickListener(this);//选择月
        tvXiaYue.setOnClickListener(this);
        tvJinNian.setOnClickListener(this);
        teamCenterAdapter = new TeamCenterAdapter();
        listView.setAdapter(teamCenterAdapter);


        // Each today-new row shows name, submit date, schedule date plus the time text, and a
        // colored tag.
        todayNewAdapter = new MapListAdapter(getApplicationContext(), todayNewList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.textViews.get(0).setText(item.get("name"));
                holder.textViews.get(1).setText("（" + item.get("submitDate") + "）");
                // The item must carry a numeric "time" string, because parseInt throws on a
                // missing or non-numeric value. The number is passed to Schedule.getTimeStr for
                // its text.
                int time = Integer.parseInt(item.get("time"));
                holder.textViews.get(2).setText(item.get("scheduleDate") + " " + Schedule.getTimeStr(time));

                // The tag is chosen in priority order. A non-empty "del" gives 删除 in blue,
                // otherwise type "2" gives 预留 in orange, and anything else gives 新增 in green.
                if (!TextUtils.isEmpty(item.get("del"))) {
                    holder.textViews.get(3).setText("删除");
                    holder.textViews.get(3).setBackgroundResource(R.drawable.btn_corner_rectangle_blue);
                } else if (TextUtils.equals(item.get("type"), "2")) {
                    holder.textViews.get(3).setText("预留");
                    holder.textViews.get(3).setBackgroundResource(R.drawable.btn_corner_rectangle_orange);
                } else {
                    holder.textViews.get(3).setText("新增");
                    holder.textViews.get(3).setBackgroundResource(R.drawable.btn_corner_rectangle_green);
                }
            }
        }, R.layout.id_item_today_new);
        todayNewlistView.setAdapter(todayNewAdapter);

        //todayDan
        todayDanAdapter = new MapListAdapter(getApplicationContext(), todayDanList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                // Day-list rows show the name, the time text from the numeric "time" field, and
                // the "hotel" value.
                holder.textViews.get(0).setText(item.get("name"));
                int time = Integer.parseInt(item.get("time"));
                holder.textViews.get(1).setText(Schedule.getTimeStr(time));
                holder.textViews.get(2).setText(item.get("hotel"));
            }
        }, R.layout.id_item_today_dan);
        todayDanlistView.setAdapter(todayDanAdapter);

        //paihang
        paiHangAdapter = new MapListAdapter(getApplicationContext(), paiHangList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                holder.textViews.get(0).setText(item.get("name"));
                holder.textViews.get(1).setText(item.get("number") + "单");
            }
        }, R.layout.id_item_pai_hang);
        paiHanglistView.setAdapter(paiHangAdapter);

        // The dates must be set before the loaders run, because loadTodayDanList and
        // loadPaiHangList format these fields.
        currentDate = new Date();
        tvCurrentDate.setText(simpleDateFormatChina.format(currentDate));
        startMonth = new Date();
        // Shares one Date for both ends, which marks single-month mode until a year button sets
        // separate dates.
        endMonth = startMonth;

        tvCurrentMonth.setText(simpleDateFormatYYYYMMChina.format(startMonth));

        // Only these three lists load at startup. The ranking waits until its sub-tab is first
        // opened.
        loadTodayNewList();
        loadTodayDanList();
        loadMemberList();

        HttpParams params = new HttpParams();
        params.put("id", AppPreferenceStore.getTeamId());
        // Fetches team info and stores the callback's path argument through
        // AppPreferenceStore.setTeamInfo when status is 1.
        OkGo.post(MyApplication.baseUrl + "teamInfo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int status, String msg, JSONObject json, String path) throws Exception {
                if (status == 1) {
                    // getJSONObject throws a JSONException when "teamInfo" is absent, so
                    // setTeamInfo only runs when the response carries that object.
                    json.getJSONObject("teamInfo");
                    AppPreferenceStore.setTeamInfo(path);
                }
            }
        });
    }

    /**
     * Requests the team's members and rebuilds memberList as a list of echelon groups, each
     * holding its users. It then updates the member count in the tab label and decides whether to
     * show the invite button.
     */
    private void loadMemberList() {
        HttpParams params = new HttpParams();
        params.put("id", AppPreferenceStore.getTeamId());
        OkGo.post(MyApplication.baseUrl + "teamMemberList.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The title progress indicator is shown before the request and hidden in
                        // onAfter. The same pairing is used by every loader here.
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        // The error text from the callback is shown as a toast, and memberList
                        // keeps its previous contents.
                        ToastUtil.showMessage(content);
                    }

                    @Override
                    public void onSuccess(int status, String msg, JSONObject json, String path) throws Exception {
                        if (status == 1) {
                            JSONArray memberArray = json.getJSONArray("members");
                            // Cleared only after a successful status, so a failed or non-1
                            // response leaves the old rows in place.
                            memberList.clear();
                            // Counts users across all groups. For example, two groups with 1 and 3
                            // users give 4, and the label reads 成员(4).
                            int membersSize = 0;
                            for (int j = 0; j < memberArray.length(); j++) {
                                JSONObject jsonResult = memberArray.getJSONObject(j);
                                Map<String, Object> member = new HashMap<String, Object>();
                                member.put("echelonName", jsonResult.getString("echelonName"));
                                JSONArray userArray = jsonResult.getJSONArray("userList");
                                List<Map<String, String>> users = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < userArray.length(); i++) {
                                    JSONObject user = userArray.getJSONObject(i);
                                    // Each user object is flattened into a string map through
                                    // JsonUtils.jsonToMap for the grid binder.
                                    users.add(JsonUtils.jsonToMap(user));
                                    membersSize++;
                                }
                                member.put("userList", users);
                                memberList.add(member);
                            }
                            tvMember.setText("成员(" + membersSize + ")");
                            teamCenterAdapter.notifyDataSetChanged();

                            // With fewer than two members in total, the invite button is shown and
                            // the screen switches to the member tab, using the same coloring and
                            // visibility as a member-tab click.
                            if (membersSize < 2) {
                                btnInvite.setVisibility(View.VISIBLE);
                                tvMember.setTextColor(getResources().getColor(R.color.white));
                                tvData.setTextColor(getResources().getColor(R.color.main));
                                tvMember.setBackgroundColor(getResources().getColor(R.color.main));
                                tvData.setBackgroundColor(getResources().getColor(R.color.cfff));
                                tvSearchSchedule.setTextColor(getResources().getColor(R.color.main));
                                tvSearchSchedule.setBackgroundColor(getResources().getColor(R.color.cfff));
                                lData.setVisibility(View.GONE);
                                lTeamMember.setVisibility(View.VISIBLE);
                                lSearchSchedule.setVisibility(View.VISIBLE);
                            } else {
                                btnInvite.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Day sent by loadTodayDanList. It is changed by the previous, next and picker controls.
     */
    private Date currentDate;
    /**
     * End of the ranking range. It is either the same object as startMonth or December 1 of a
     * chosen year.
     */
    private Date endMonth;
    /**
     * Start of the ranking range, always snapped to the 1st except for its initial value of now.
     */
    private Date startMonth;

    /**
     * Request format for single days; for example, the default date is sent as a padded four-digit
     * year, month and day.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Month format used both for the ranking request and for snapping dates to the first of a
     * month.
     */
    SimpleDateFormat simpleDateFormatYYYYMM = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat simpleDateFormatYYYYMMChina = new SimpleDateFormat("yyyy年MM月");
    /**
     * Full timestamp pattern used to reparse strings that end in "-01 00:00:00".
     */
    SimpleDateFormat simpleDateFormatYYYYMMParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Label format with unpadded month and day.
     */
    SimpleDateFormat simpleDateFormatChina = new SimpleDateFormat("yyyy年M月d日");

    private Button btnSearchSchedule;
    private ImageView ivPaiHang;
    private ImageView ivTodayDan;
    private ImageView ivTodayNew;


    /**
     * Loads today's new schedules for the team. Their count labels the sub-tab, and an image
     * replaces the list when nothing came back.
     */
    private void loadTodayNewList() {
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        OkGo.post(MyApplication.baseUrl + "teamTodayNewScheduleList.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        ToastUtil.showMessage(content);
                    }

                    @Override
                    public void onSuccess(int status, String msg, JSONObject json, String path) throws Exception {
                        if (status == 1) {
                            todayNewList.clear();
                            todayNewList.addAll(JsonUtils.jsonArrayToMapList(json.getJSONArray("schedules")));
                            // The count here is the number of rows received, unlike the day list,
                            // which takes its count from the server.
                            tvTodayNewCount.setText((todayNewList.size()) + "单");
                            todayNewAdapter.notifyDataSetChanged();
                            // Toggles between the list and the placeholder image, so exactly one
                            // of them is visible after a successful load.
                            if (todayNewList.isEmpty()) {
                                todayNewlistView.setVisibility(View.GONE);
                                ivTodayNew.setVisibility(View.VISIBLE);
                            } else {
                                todayNewlistView.setVisibility(View.VISIBLE);
                                ivTodayNew.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the schedules on currentDate. It runs at startup and again after every day change.
     */
    private void loadTodayDanList() {
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        // The date is sent padded, for example as yyyy-MM-dd, regardless of the unpadded label
        // shown.
        params.put("scheduleDate", simpleDateFormat.format(currentDate));
        OkGo.post(MyApplication.baseUrl + "teamTodayDanScheduleList.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        ToastUtil.showMessage(content);
                    }

                    @Override
                    public void onSuccess(int status, String msg, JSONObject json, String path) throws Exception {
                        if (status == 1) {
                            todayDanList.clear();
                            todayDanList.addAll(JsonUtils.jsonArrayToMapList(json.getJSONArray("schedules")));
                            // The label uses the server's "personCount" followed by 人, not the
                            // number of rows received.
                            tvTodayDanCount.setText(json.getInt("personCount") + "人");
                            todayDanAdapter.notifyDataSetChanged();
                            // Same list or placeholder toggle as the today-new panel, driven by
                            // the day list.
                            if (todayDanList.isEmpty()) {
                                todayDanlistView.setVisibility(View.GONE);
                                ivTodayDan.setVisibility(View.VISIBLE);
                            } else {
                                todayDanlistView.setVisibility(View.VISIBLE);
                                ivTodayDan.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the schedule ranking between startMonth and endMonth. Unlike the other panels, it has
     * no empty-state image.
     */
    private void loadPaiHangList() {
        HttpParams params = new HttpParams();
        params.put("teamId", AppPreferenceStore.getTeamId());
        // In single-month mode both parameters carry the same month. In year mode they carry
        // months 01 and 12 of that year.
        params.put("startMonth", simpleDateFormatYYYYMM.format(startMonth));
        params.put("endMonth", simpleDateFormatYYYYMM.format(endMonth));

        OkGo.post(MyApplication.baseUrl + "listScheduleRank.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        hideTitleProgress();
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        ToastUtil.showMessage(content);
                    }

                    @Override
                    public void onSuccess(int status, String msg, JSONObject json, String path) throws Exception {
                        if (status == 1) {
                            paiHangList.clear();
                            paiHangList.addAll(JsonUtils.jsonArrayToMapList(json.getJSONArray("scheduleRanks")));
                            paiHangAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private TimePickerDialog timePickerDialog;

    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null when
     * there is none or group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate and runs before the base class tears
        // down.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }


    /**
     * Month-only date dialog used for the ranking. Its title tracks the selected year and month
     * because the day column is hidden.
     */
    class CustomerDatePickerDialog extends DatePickerDialog {

        public CustomerDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
            super(context, listener, year, month, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // The picker month is zero-based, so one is added. For example, index 2 shows as 3月.
            setTitle(year + "年" + (month + 1) + "月");
        }

        /**
         * Empty override of onStop, like the day picker above, so the superclass's onStop logic
         * does not run when the dialog stops.
         */
        @Override
        protected void onStop() {

        }

    }

    /**
     * Labels fed to the time wheel. Their order fixes the mapping from wheel index to time code.
     */
    private ArrayList<String> optionsItems = new ArrayList<String>();
    TimeOptionView timeOptionView;
    /**
     * One row per echelon group in memberList. Each row contains a grid of that group's users.
     */
    class TeamCenterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself is returned as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHoler holer;
            View view = null;
            // Inflates a row only when there is nothing to recycle, and caches its views in a tag
            // holder for reuse.
            if (convertView == null) {
                holer = new ViewHoler();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.id_item_member_gridview, null);
                holer.lEchelon = (View) view.findViewById(R.id.l_echelon);
                holer.tvEchelon = (TextView) view.findViewById(R.id.tv_echelon);
                holer.gridView = (GridView) view.findViewById(R.id.gridView);
                view.setTag(holer);
            } else {
                view = convertView;
                holer = (ViewHoler) view.getTag();
            }

            // An empty group name hides both the header layout and its text, so unnamed groups
            // show only their users.
            String str = memberList.get(position).get("echelonName").toString();

            if (TextUtils.isEmpty(str)) {
                holer.tvEchelon.setVisibility(View.GONE);
                holer.lEchelon.setVisibility(View.GONE);
            } else {
                holer.tvEchelon.setText(str);
                holer.tvEchelon.setVisibility(View.VISIBLE);
                holer.lEchelon.setVisibility(View.VISIBLE);
            }

            // The cast relies on loadMemberList storing a List of string maps under "userList".
            final List<Map<String, String>> mapList = (List<Map<String, String>>) memberList.get(position).get("userList");

            // A new adapter is built on every getView call, so a recycled row always shows the
            // users of its current group.
            final MapListAdapter teamMmeberAdapter = new MapListAdapter(getApplicationContext(), mapList, new MapListAdapter.ItemBinder() {
                @Override
                public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int position) {
                    holder.textViews.get(0).setText(item.get("name"));
                    holder.textViews.get(0).setTextColor(getResources().getColor(R.color.black));
                    ImageLoader2.loadThumbnail80(item.get("avatar"), holder.imageViews.get(0));
                    // Tapping a user opens TeamMemberScheduleActivity with that user's accessToken
                    // and name.
                    holder.views.get(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("accessToken", item.get("accessToken"));
                            param.put("name", item.get("name"));
                            startIntent(TeamMemberScheduleActivity.class, param);
                        }
                    });
                }
            }, R.layout.id_item_team_price_item);

            holer.gridView.setAdapter(teamMmeberAdapter);

            return view;
        }

        /**
         * Holds the views of one row so that recycled rows skip findViewById.
         */
        class ViewHoler {
            GridView gridView;
            View lEchelon;
            TextView tvEchelon;
        }
    }
}
