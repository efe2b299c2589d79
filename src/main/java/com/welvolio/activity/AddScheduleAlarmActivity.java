/*
 * Lets the user enter or view one reminder that belongs to a schedule day, then returns it to the
 * caller as a result. onCreate reads the schedule context and any existing values from the
 * launching Intent. It relabels or hides fields by reminder type, prefills times, and locks every
 * field in detail mode. onClick then drives the work: the main time and the two alarm times are
 * edited through pickers and cleared with delete icons, and the save button packs everything into
 * a RESULT_OK Intent. The three Date fields are shared between the pickers, the delete handlers
 * and the save step, and save reads them only as they stand at that moment.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvolio.R;
import com.welvolio.domain.Schedule;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DateUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.pickerview.TimePickerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddScheduleAlarmActivity extends BaseActivity {
    /**
     * Views below are used directly in onCreate without any findViewById here, so they must
     * already be bound by the time setContentView returns.
     */
    private EditText edtTime,edtAddress,edtComment;
    private EditText edtAlarmTime1,edtAlarmTime2;

    private ImageView ivTimeDelete,ivAlarmTime1Delete,ivAlarmTime2Delete;

    /**
     * Main reminder time; null means unset, which blocks saving for types 1 and 2.
     */
    private Date time;
    /**
     * Optional extra alarm times; null means unset and is sent back as an empty string.
     */
    private Date alarmTime1;
    private Date alarmTime2;
    private String comment;
    private String address;
    private TextView tvDate;
    private TextView tvHint;
    @ID("ll_right")
    private Button btnSave;
    /**
     * When true, every input is made read-only and the save button is hidden.
     */
    private boolean detail=false;
    private String scheduleDate;
    private int scheduleTime;
    /**
     * Alarm ids are never modified here; they are passed through unchanged so the caller can match
     * the result to existing alarms. They default to empty rather than null.
     */
    private String alarmAndroidId1="";
    private String alarmAndroidId2="";
    private String alarmIosId="";
    private String specificTime;
    private int type=1;//闹钟类型：1-彩排；2-约见；3-其他

    //显示日期时间及星期
    private void setDate(EditText edtTime, Date date){
        Date todayDate = new Date();
        String showTimeStr="";
        if(todayDate.getYear()==date.getYear()) {
            showTimeStr=new SimpleDateFormat("M月d日 HH:mm ").format(date);
        }
        else{
            showTimeStr= new SimpleDateFormat("yyyy年M月d日 HH:mm ").format(date);
        }
        int week=DateUtil.getWeekIndex(date);
        edtTime.setText(showTimeStr+ Schedule.getWeekStr(week));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addschedulealarm);
        // All schedule context comes from Intent extras; scheduleTime falls back to 1 when absent.
        detail=getIntent().getBooleanExtra("detail",false);
        scheduleDate = getIntent().getStringExtra("scheduleDate");
        scheduleTime = getIntent().getIntExtra("scheduleTime", 1);
        specificTime = getIntent().getStringExtra("specificTime");
        alarmAndroidId1 = getIntent().getStringExtra("alarmAndroidId1");
        alarmAndroidId2 = getIntent().getStringExtra("alarmAndroidId2");
        alarmIosId = getIntent().getStringExtra("alarmIosId");
        address=getIntent().getStringExtra("address");
        // Empty or missing ids are normalised to "" so the result Intent never carries null for
        // them.
        if(TextUtils.isEmpty(alarmAndroidId1)){
            alarmAndroidId1="";
        }
        if(TextUtils.isEmpty(alarmAndroidId2)){
            alarmAndroidId2="";
        }
        if(TextUtils.isEmpty(alarmIosId)){
            alarmIosId="";
        }
        // The caller must pass "type" as a decimal string; a missing or non-numeric value makes
        // parseInt throw and onCreate fails.
        type=Integer.parseInt(getIntent().getStringExtra("type"));
        if(type==1) {
            setTitleMessage("彩排提醒");
        }
        else if(type==2) {
            setTitleMessage("约见提醒");
            TextView tvQuestion= (TextView) findViewById(R.id.tv_question);
            TextView tvTimeHint= (TextView) findViewById(R.id.tv_time_hint);
            tvQuestion.setText("约见地点：");
            tvTimeHint.setText("约见时间：");
            edtAddress.setHint("输入约见地点");
            edtTime.setHint("点击设置约见时间");
        } else if(type==3){
            setTitleMessage("其他提醒");
            findViewById(R.id.rl_address).setVisibility(View.GONE);
            findViewById(R.id.rl_time).setVisibility(View.GONE);
            findViewById(R.id.ll_start).setVisibility(View.GONE);
            findViewById(R.id.ll_end).setVisibility(View.GONE);
        }
        // A position of -1 marks a new reminder; any other value means existing values are passed
        // in and echoed back on save.
        position=getIntent().getIntExtra("position",-1);
        comment=getIntent().getStringExtra("comment");

        setBackButton();
        // Time fields are not focusable, so a tap goes to onClick and opens a picker instead of
        // the keyboard.
        edtTime.setFocusable(false);
        edtTime.setOnClickListener(this);

        edtAlarmTime1.setFocusable(false);
        edtAlarmTime1.setOnClickListener(this);
        edtAlarmTime2.setFocusable(false);
        edtAlarmTime2.setOnClickListener(this);
        ivTimeDelete.setOnClickListener(this);
        ivAlarmTime1Delete.setOnClickListener(this);
        ivAlarmTime2Delete.setOnClickListener(this);

        edtAddress.setText(address);
        edtComment.setText(comment);
        // Scans Build's declared fields for ones named brand and model, ignoring case, and reads
        // their static values. Any field that cannot be read is skipped silently, and a field that
        // is never found contributes the text "null" to phoneInfo.
        Field[] fields = Build.class.getDeclaredFields();
        String manufacturer = null;
        String model = null;
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (TextUtils.equals(field.getName().toLowerCase(), "brand")) {
                    manufacturer = field.get(null).toString();
                } else if (TextUtils.equals(field.getName().toLowerCase(), "model")) {
                    model = field.get(null).toString();
                }
            } catch (Exception e) {
            }
        }
        phoneInfo=manufacturer+" "+model;
        // The hint always opens the auto-start setup page, sending the access token and the device
        // string as query parameters.
        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(MyApplication.baseUrl + "appweb/alarmSet.do?accessToken=" + AppPreferenceStore.getAccessToken() + "&type=" + phoneInfo);
                AppUtils.startUriActivity(AddScheduleAlarmActivity.this,uri);
            }
        });
        // Substrings are matched case-insensitively against the brand and model string; the first
        // match shows the hint and stops the loop.
        String[] phoneList = {"xiaomi", "honor", "huawei", "vivo", "oppo", "360", "coolpad", "asus", "gionee", "leeco", "letv", "meizu", "motorola", "samsung", "smartisan", "meitu"};
        if(!TextUtils.isEmpty(phoneInfo)) {
            // The bound of 16 equals the length of phoneList, so every entry is checked.
            for (int i = 0; i < 16; i++) {
                if (phoneInfo.toLowerCase().contains(phoneList[i])) {
                    tvHint.setVisibility(View.VISIBLE);
                    // The explanatory dialog appears only while the "alarmSet" flag is empty.
                    // Either button stores "1", so after any choice the dialog is not shown again.
                    if(TextUtils.isEmpty(AppPreferenceStore.getString3("alarmSet"))){
                        new AlertDialog(this).builder().setTitle("提示").setMsg("由于Android系统默认是关闭应用自启动权限的，在没有打开应用自启动权限的情况下设置闹钟如果婚语被系统杀掉就不能够闹钟提醒，需要打开自启动权限才能保证婚语正常提醒。请打开设置教程！").setPositiveButton("设置教程", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferenceStore.putString("alarmSet","1");
                                Uri uri = Uri.parse(MyApplication.baseUrl + "appweb/alarmSet.do?accessToken=" + AppPreferenceStore.getAccessToken() + "&type=" + phoneInfo);
                                AppUtils.startUriActivity(AddScheduleAlarmActivity.this,uri);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferenceStore.putString("alarmSet","1");
                            }
                        }).show();
                    }
                    break;
                }
            }
        }

        // Builds the header from scheduleDate, which must be "yyyy-MM-dd". A parse failure leaves
        // the header blank without stopping onCreate.
        try {
            Date todayDate = new Date();
            Date dateTime = new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate);
            String dateStr = "";
            if (todayDate.getYear() == dateTime.getYear()) {
                dateStr = new SimpleDateFormat("M月d日 ").format(dateTime);
            } else {
                dateStr = new SimpleDateFormat("yyyy年M月d日 ").format(dateTime);
            }
            String showTime = "";
            String tempSpecificTime = specificTime;
            // A specific time of exactly "00:00" is treated as none, so the label from
            // Schedule.getTimeStr(scheduleTime) is shown in its place.
            if (TextUtils.equals("00:00", tempSpecificTime)) {
                showTime = dateStr + Schedule.getTimeStr(scheduleTime) + " ";
            } else {
                showTime = dateStr + specificTime + " ";
            }
            int week = DateUtil.getWeekIndex(dateTime);
            tvDate.setText(showTime + Schedule.getWeekStr(week));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // For a new rehearsal reminder, the time defaults to 14:00 on the day before the
            // schedule day. For example, a schedule day D becomes D-1 at 14:00.
            if(position==-1){
                if(type==1) {
                    edtAddress.setText(getIntent().getStringExtra("address"));
                    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date dateTime = format.parse(scheduleDate + " 14:00");
                    Date vDate = DateUtil.addTime(dateTime, Calendar.DAY_OF_MONTH, -1);
                    time=vDate;
                    setDate(edtTime,time);
                }
            }
            else{
                // Existing values arrive as "yyyy-MM-dd HH:mm". All three share one try block, so
                // an unparsable value skips the fields after it.
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String timeStr=getIntent().getStringExtra("time");
                if(!TextUtils.isEmpty(timeStr)){
                    time=format.parse(timeStr);
                    setDate(edtTime,time);
                    // The delete icon is shown only for fields that received a value.
                    ivTimeDelete.setVisibility(View.VISIBLE);
                }
                timeStr=getIntent().getStringExtra("alarmTime1");
                if(!TextUtils.isEmpty(timeStr)){
                    alarmTime1=format.parse(timeStr);
                    setDate(edtAlarmTime1,alarmTime1);
                    ivAlarmTime1Delete.setVisibility(View.VISIBLE);
                }

                timeStr=getIntent().getStringExtra("alarmTime2");
                if(!TextUtils.isEmpty(timeStr)){
                    alarmTime2=format.parse(timeStr);
                    setDate(edtAlarmTime2,alarmTime2);
                    ivAlarmTime2Delete.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(detail){
            // Removing the key listeners and click listeners makes the fields display-only.
            // Clearing the hints keeps empty fields blank instead of showing prompts.
            edtAddress.setKeyListener(null);
            edtAddress.setOnClickListener(null);
            edtAddress.setFocusable(false);
            edtTime.setKeyListener(null);
            edtTime.setOnClickListener(null);
            edtComment.setKeyListener(null);
            edtComment.setOnClickListener(null);
            edtComment.setFocusable(false);
            edtAlarmTime1.setKeyListener(null);
            edtAlarmTime1.setOnClickListener(null);
            edtAlarmTime2.setKeyListener(null);
            edtAlarmTime2.setOnClickListener(null);
            edtTime.setFocusable(false);
            btnSave.setVisibility(View.GONE);
            edtAddress.setHint("");
            edtTime.setHint("");
            edtComment.setHint("");
            edtAlarmTime1.setHint("");
            edtAlarmTime2.setHint("");
        }
    }
    /**
     * Brand and model joined by a space, sent to the setup page and matched against phoneList.
     */
    String phoneInfo;
    /**
     * List index of the reminder being edited, or -1 for a new one; it is returned unchanged in
     * the result.
     */
    private int position;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        TimePickerView pvTime;
        Calendar vCalendar;
        if(v.getId()==R.id.edt_time){
            // Any open keyboard is hidden before the picker is shown so the two do not overlap.
            InputMethodManager manager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(edtTime.getWindowToken(),0);
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener()
            {
                @Override
                public void onTimeSelect(Date date, View v)
                {
                    time=date;
                    setDate(edtTime,date);
                    ivTimeDelete.setVisibility(View.VISIBLE);
                }
            }).setType(new boolean[] { true, true, true, true, true, false }).
                    setCancelColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).
                    setSubmitColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).build();

            // The picker opens on the current value, or on now when the main time is unset.
            if (time != null) {
                vCalendar = Calendar.getInstance();
                vCalendar.setTime(time);
            } else {
                vCalendar = Calendar.getInstance();
            }
        }
        else if(v.getId()==R.id.edt_alarm_time1){
            InputMethodManager manager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(edtAlarmTime1.getWindowToken(),0);
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener()
            {
                @Override
                public void onTimeSelect(Date date, View v)
                {
                    alarmTime1=date;
                    setDate(edtAlarmTime1,date);
                    ivAlarmTime1Delete.setVisibility(View.VISIBLE);
                }
            }).setType(new boolean[] { true, true, true, true, true, false }).
                    setCancelColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).
                    setSubmitColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).build();

            // An alarm picker opens on its own value first, then on the main time, then on now.
            // This lets an alarm start near the event it refers to.
            if (alarmTime1 != null) {
                vCalendar = Calendar.getInstance();
                vCalendar.setTime(alarmTime1);
            } else if(time==null){
                vCalendar=Calendar.getInstance();
            }
            else{
                vCalendar = Calendar.getInstance();
                vCalendar.setTime(time);
            }
        }
        else if(v.getId()==R.id.edt_alarm_time2){
            InputMethodManager manager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(edtAlarmTime2.getWindowToken(),0);
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener()
            {
                @Override
                public void onTimeSelect(Date date, View v)
                {
                    alarmTime2=date;
                    setDate(edtAlarmTime2,date);
                    ivAlarmTime2Delete.setVisibility(View.VISIBLE);
                }
            }).setType(new boolean[] { true, true, true, true, true, false }).
                    setCancelColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).
                    setSubmitColor(ContextCompat.getColor(getApplicationContext(),R.color.dark)).build();

            if (alarmTime2 != null) {
                vCalendar = Calendar.getInstance();
                vCalendar.setTime(alarmTime2);
            } else if(time==null){
                vCalendar=Calendar.getInstance();
            }
            else{
                vCalendar = Calendar.getInstance();
                vCalendar.setTime(time);
            }
        }
        else if(v.getId()==R.id.ll_right){
            // Dates are serialised in the same "yyyy-MM-dd HH:mm" format that onCreate parses, so
            // a result can be passed back in unchanged for editing.
            String addressStr = edtAddress.getText().toString().trim();
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String timeStr=time!=null?format.format(time):"";
            String commentStr = edtComment.getText().toString().trim();
            String alarmTime1Str=alarmTime1!=null?format.format(alarmTime1):"";
            String alarmTime2Str=alarmTime2!=null?format.format(alarmTime2):"";

            // Only types 1 and 2 require a main time; a type 3 reminder can be saved with an empty
            // time.
            if (TextUtils.isEmpty(timeStr) && type!=3) {
                if(type==1) {
                    ToastUtil.show("请选择彩排时间");
                }
                else if(type==2){
                    ToastUtil.show("请选择约见时间");
                }

                return;
            }

            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("alarmAndroidId1", alarmAndroidId1);
            intent.putExtra("alarmAndroidId2", alarmAndroidId2);
            intent.putExtra("alarmIosId",alarmIosId);
            // Type is returned as a string, matching the form onCreate expects to parse.
            intent.putExtra("type",String.valueOf(type));
            // Address and comment are sent as the raw field text, including any surrounding
            // spaces.
            intent.putExtra("address", edtAddress.getText().toString());
            intent.putExtra("time", timeStr);
            intent.putExtra("comment", edtComment.getText().toString());
            intent.putExtra("alarmTime1", alarmTime1Str);
            intent.putExtra("alarmTime2", alarmTime2Str);
            // The result is delivered only through setResult followed by finish; backing out
            // without saving returns no data.
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        else if(v.getId()==R.id.iv_time_delete){
            // Clearing a time sets its Date to null, so save sends an empty string for it. For the
            // main time this also blocks saving for types 1 and 2.
            ivTimeDelete.setVisibility(View.GONE);
            time=null;
            edtTime.setText("");
            return;
        }
        else if(v.getId()==R.id.iv_alarm_time1_delete){
            ivAlarmTime1Delete.setVisibility(View.GONE);
            alarmTime1=null;
            edtAlarmTime1.setText("");
            return;
        }
        else if(v.getId()==R.id.iv_alarm_time2_delete){
            ivAlarmTime2Delete.setVisibility(View.GONE);
            alarmTime2=null;
            edtAlarmTime2.setText("");
            return;
        }
        else {
            return;
        }

        pvTime.setDate(vCalendar);
        pvTime.show();
    }
}
