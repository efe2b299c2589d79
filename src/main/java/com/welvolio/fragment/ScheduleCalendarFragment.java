/*
 * Shows a month-by-month schedule calendar that is fetched from the server and, when offline or
 * when a request fails, read from a copy cached in preferences. onCreateView wires the views, then
 * either requests the current schedules or shows the cached ones. Each pull on the refreshable
 * view prepends older months, as long as the server's last "more" value was 1. scheduleList is the
 * shared state: showSchedules replaces it, loadHistorySchedules inserts at its front, and onClick
 * scans it for a future entry. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the current schedules on broadcast.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.CalendarAdapter;
import com.welvolio.activity.ScheduleCardActivity;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.StringUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.LoginChecker;
import com.welvolio.view.LinearListView;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollTopScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 档期日历Fragment
 **/
public class ScheduleCalendarFragment extends ScheduleBaseFragment implements View.OnClickListener {

    private RefreshableView refreshableView;
    private TextView emptyView;

    private ScrollTopScrollView scrollView;
    private LinearListView scheduleListView;
    private View generateCardArea;
    private Button generateCardButton;

    private CalendarAdapter calendarAdapter;
    /**
     * Months as parsed maps holding "month" and optionally "days". Index 0 is used as the anchor
     * month when requesting history, so prepended history must stay at the front.
     */
    private List<Map<String,Object>> scheduleList=new ArrayList<>();
    /**
     * Last "more" value from the server; 1 allows another history pull. Set back to 1 after each
     * successful current load.
     */
    private int moreHistoryFlag=1;

    /**
     * Makes the "no more history" toast appear once per exhausted run of pulls; loadSchedules sets
     * it back to true on success.
     */
    private boolean canLoadMore=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_calendar, null);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        refreshableView = (RefreshableView) view.findViewById(R.id.layout_schedule_calendar);
        scrollView= (ScrollTopScrollView) view.findViewById(R.id.scrollview_calendar);
        scheduleListView = (LinearListView) view.findViewById(R.id.list_view_calendar);
        generateCardArea=view.findViewById(R.id.area_generate_card);
        generateCardArea.setOnClickListener(this);
        generateCardButton= (Button) view.findViewById(R.id.generate_card_button);
        generateCardButton.setOnClickListener(this);

        calendarAdapter=new CalendarAdapter(getActivity());
        // The lunar cache loaded here is written back in onDestroy.
        calendarAdapter.loadLunarCache();

        scheduleListView.setDivider(R.mipmap.h_divider);
        scheduleListView.setAdapter(calendarAdapter);
        refreshableView.setRefreshText("松开加载历史档期","下拉可加载历史档期");
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshableView) {
                // Once moreHistoryFlag is not 1, later pulls only toast once and then do nothing
                // until a current reload succeeds.
                if(moreHistoryFlag==1){
                    ScheduleCalendarFragment.this.loadHistorySchedules();
                }else if(canLoadMore){
                    ToastUtil.showToast("无更多历史档期数据");
                    canLoadMore=false;
                }
            }
        });

        scrollView.setScrollTopListener(new ScrollTopScrollView.ScrollTopListener() {
            @Override
            public void scroll() {

            }

            @Override
            public void scrollTop() {

            }
        });
        // Offline start passes null, which makes showSchedules fall back to the cached preference
        // data.
        if(NetworkUtil.isNetworkAvailable(getActivity())){
            this.loadSchedules();
        }else{
            this.showSchedules(null);
        }
        return view;
    }


    private void loadSchedules(){
        HttpParams params = new HttpParams();
        PostRequest postRequest= OkGo.post(MyApplication.apiRootUrl+"listScheduleCalendar.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(getActivity(),"获取数据"){
            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showToast(msg);
                ScheduleCalendarFragment.this.showSchedules(null);
            }

            @Override
            public void onSuccess(int code,String msg,JSONObject data,String key) throws Exception {
                // Only code 1 updates the view and the cache; any other code shows the server
                // message and leaves both unchanged.
                if(code==1) {
                    canLoadMore=true;
                    moreHistoryFlag=1;
                    String schedules=data.getString("schedules");
                    ScheduleCalendarFragment.this.showSchedules(schedules);
                    // Cached after display so a later offline start or failed request shows this
                    // list.
                    AppPreferenceStore.setScheduleCalendarData(schedules);
                    // A demoFlag of "1" shows the area whose click opens the clear-demo dialog; a
                    // missing or other value hides it.
                    if(!data.isNull("demoFlag")&& TextUtils.equals(data.getString("demoFlag"),"1")){
                        generateCardArea.setVisibility(View.VISIBLE);
                    }else{
                        generateCardArea.setVisibility(View.GONE);
                    }

                    // Posted so the scroll runs after layout, when getScrollHeight can reflect the
                    // new rows.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0,calendarAdapter.getScrollHeight());
                        }
                    });
                }else{
                    ScheduleCalendarFragment.this.showAlert(msg);
                }
            }
        });
    }


    private void loadHistorySchedules(){

        HttpParams params = new HttpParams();
        // Requests history before the earliest loaded month, or before the current month in
        // yyyy-MM form when nothing is loaded.
        final String month=scheduleList.size()>0?scheduleList.get(0).get("month").toString():new SimpleDateFormat("yyyy-MM").format(new Date());
        params.put("month",month);
        PostRequest postRequest= OkGo.post(MyApplication.apiRootUrl+"historyListScheduleCalendar.do").tag(this).params(params);
        postRequest.execute(new ProgressJsonCallback(getActivity(),"获取数据"){
            @Override
            public void onSuccess(int code, String msg, JSONObject data, String key) throws Exception {
                if(code==1) {
                    List<Map<String,Object>> historyList = JSON.parseObject(data.getString("schedules"), new TypeReference<List<Map<String,Object>>>(){});
                    // Inserting each item at index 0 reverses the returned order: for history [A,
                    // B, C], the list becomes C, B, A, then the existing months, so A sits right
                    // before the old first month.
                    for(int i=0;i<historyList.size();i++){
                        scheduleList.add(0,historyList.get(i));
                    }
                    // Passes A from that example, the month adjacent to the old data, or falls
                    // back to the requested month when nothing came back.
                    String lastMonth=historyList.size()>0?historyList.get(0).get("month").toString():month;
                    calendarAdapter.setData(scheduleList,lastMonth);
                    scheduleListView.notifyChange();
                    // Decides whether the next pull requests more history.
                    moreHistoryFlag=data.getInt("more");
                    // Scrolling and the success toast happen only when the list is non-empty.
                    if(!updateEmptyState()){
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0,calendarAdapter.getScrollHeight());
                                ToastUtil.showToast("加载历史档期成功");
                            }
                        });
                    }
                }else{
                    showAlert(msg);
                }
            }
        });

    }


    /**
     * Returns true when the list is empty, after swapping the list for the empty view.
     */
    private boolean updateEmptyState(){
        if(scheduleList.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            scheduleListView.setVisibility(View.GONE);
            return true;
        }else{
            emptyView.setVisibility(View.GONE);
            scheduleListView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void showSchedules(String jsonData){
        // Both a null and a blank argument fall back to the cache. If the cache is also empty, the
        // list keeps its old contents and only the empty state is refreshed.
        if(StringUtil.isBlank(jsonData)){
            jsonData=AppPreferenceStore.getScheduleCalendarData();
        }
        if(!TextUtils.isEmpty(jsonData)){
            // Replaces the whole list, so any history months prepended earlier are dropped.
            scheduleList= JSON.parseObject(jsonData, new TypeReference<List<Map<String,Object>>>(){});
            calendarAdapter.setData(scheduleList,null);
            scheduleListView.notifyChange();
            // The card button is offered only when at least one month is loaded.
            if(scheduleList.size()>0){
                generateCardButton.setVisibility(View.VISIBLE);
            }else{
                generateCardButton.setVisibility(View.GONE);
            }
        }
        updateEmptyState();
    }

    ScheduleRefreshReceiver scheduleRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleRefreshReceiver = new ScheduleRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("com.welvolio.util.ScheduleUtil.SCHEDULE_REFRESH_ACTION");
        // On Android 13 and above the receiver is registered as not exported, so only broadcasts
        // sent by this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	getActivity().registerReceiver(scheduleRefreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	getActivity().registerReceiver(scheduleRefreshReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The cache is saved before unregistering; the adapter exists only if onCreateView ran.
        calendarAdapter.saveLunarCache();
        if (scheduleRefreshReceiver != null)
            getActivity().unregisterReceiver(scheduleRefreshReceiver);
        super.onDestroy();
    }

    class ScheduleRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the current schedules, which also resets the history
            // state.
            ScheduleCalendarFragment.this.loadSchedules();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.area_generate_card){
            // Both click paths act only after a successful login check.
            if(LoginChecker.checkLogin(getActivity())){
                showClearScheduleDemoDialog();
            }
        }else if(v.getId()==R.id.generate_card_button){
            if(LoginChecker.checkLogin(getActivity())){
                boolean hasSchedule=false;
                // Both dates are in yyyy-MM-dd form, so string order matches date order. A
                // schedule dated today compares equal and is not counted as future.
                String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                for(Map<String,Object> map:scheduleList){
                    Object days=map.get("days");
                    if(days!=null)
                    for(Map<String,Object> day:(List<Map<String,Object>>)days){
                        Object list=day.get("list");
                        if(list!=null){
                            for(Map<String,Object> schedule:(List<Map<String,Object>>)list){
                                if(schedule.containsKey("scheduleId")){
                                    if(currentDate.compareTo(schedule.get("scheduleDate").toString())<0){
                                        hasSchedule=true;
                                        // The break leaves only the innermost loop; the outer
                                        // loops keep scanning, but hasSchedule stays true.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if(!hasSchedule) {
                    ToastUtil.showToast("您的未来档期为空，不能生成档期卡");
                    return;
                }
              // Reached only when at least one schedule is dated after today.
              this.openActivity(ScheduleCardActivity.class);
            }
        }
    }
}
