/*
 * Shows a list of schedule entries in a dialog and opens the matching detail screen when one is
 * tapped. onCreate inflates the layout and looks up the list and the cancel button. setData uses
 * that list view, so it must run after the dialog has been created (for example after show()).
 * setData sorts the raw JSON items into Schedule objects or plain JSON maps, and the same list
 * backs both the adapter and the click handler.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ab.ads.R;
import com.welvolio.activity.ScheduleDetailActivity;
import com.welvolio.activity.ScheduleOtherDetailActivity;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.domain.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleCalendarSelectDialog extends BaseDialog {

    private Activity mActivity;
    private Context mContext;
    /**
     * Assigned in onCreate; it stays null until the dialog has been created.
     */
    private LinearListView listView;
    private ScheduleAdapter2 adapter;
    private TextView tvCancel;

    /**
     * Back presses and outside touches do not close this dialog, so only the cancel button or a
     * tap on an item dismisses it.
     */
    public ScheduleCalendarSelectDialog(Context context) {
        super(context, R.style.Theme_Dialog_Not_FullScreen);
        this.mContext = context;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The theme argument is not used: the same style is applied, and the cancel flags keep their
     * defaults.
     */
    public ScheduleCalendarSelectDialog(Context context, int theme) {
        super(context, R.style.Theme_Dialog_Not_FullScreen);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_schedule_calendar_select, null);
        setContentView(view);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        listView = (LinearListView) view.findViewById(R.id.lv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Items that are not JSONObject are skipped, and so are JSON objects that have neither key, so
     * the shown list can be shorter than scheduleList.
     */
    public void setData(Activity activity, List scheduleList) {
        this.mActivity = activity;
        List<Object> finalList = new ArrayList<Object>();
        for(Object object : scheduleList){
            if(object instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)object;
                // "scheduleId" is checked first, so an object that has both keys becomes a
                // Schedule.
                if(jsonObject.containsKey("scheduleId")){
                    Schedule schedule = new Schedule();
                    schedule = JSON.parseObject(jsonObject.toJSONString(),Schedule.class);
                    finalList.add(schedule);
                }else if(jsonObject.containsKey("scheduleOtherId")){
                    finalList.add(jsonObject);
                }
            }
        }
        // finalList is both the adapter data and the list indexed in the click handler, so a click
        // position always points at the entry that was drawn there.
        adapter = new ScheduleAdapter2(activity,mContext,finalList);
        listView.setDivider(R.drawable.divider_white_shape);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view,int position, Object object) {
                // The dialog closes before the next screen starts, so it is not left open behind
                // that screen.
                dismiss();
                Object obj = finalList.get(position);
                if(obj instanceof Schedule){
                    Schedule schedule = (Schedule)obj;
                    Intent intent = new Intent(mActivity, ScheduleDetailActivity.class);
                    intent.putExtra("scheduleId", String.valueOf(schedule.getScheduleId()));
                    mActivity.startActivity(intent);
                }else{
                    // Any item that is not a Schedule was kept as a JSONObject, which implements
                    // Map, so the cast holds for every entry in finalList.
                    Map<String,String> mapTemp = (Map<String,String>)obj;
                    if(mapTemp.containsKey("scheduleOtherId")){
                        Intent intent = new Intent(mActivity, ScheduleOtherDetailActivity.class);
                        intent.putExtra("scheduleOtherId",  mapTemp.get("scheduleOtherId"));
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
    }
}
