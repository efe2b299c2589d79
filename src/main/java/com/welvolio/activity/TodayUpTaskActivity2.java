/*
 * Loads the daily boost-task status from todaySortUpTask.do on every resume and shows each of six
 * task buttons as done or still to do, using the flags the server returns. onSuccess stores those
 * flags in string fields, and onClick reads the same fields, so a task button opens its screen
 * only when its flag is "0". Until the first successful response the flags are null, so every task
 * button does nothing; the open-VIP button works regardless. A progress dialog is shown for loads
 * made until one succeeds, and is then skipped on later refreshes.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 每日提升任务
 *
 */
public class TodayUpTaskActivity2  extends BaseActivity {

    private TextView tvLoginCount, tvUpSort, tvSchedule, tvVideo, tvPrice, tvScheduleCard,tvShareHome, tvZan, tvOpenVip;
    private TextView tvScheduleHint, tvVideoHint, tvPriceHint;
    private View lSchedule, lVideo, lPrice;
    /**
     * Set to false only in onSuccess, so after a failed load the next resume shows the progress
     * dialog again.
     */
    private boolean isFirst=true;
    /**
     * Raw task flags from the server, where "1" means done. onClick checks for "0" exactly, so any
     * other value, including null before the first load, leaves that button inert.
     */
    private String updateSchedule, addVideo, addPrice, shareScheduleCard,shareUserHome, cycleZan;

    /**
     * 从服务器拉取数据
     */
    @Override
    protected void loadData() {
        super.loadData();

        // No fields are added here, so the request body carries nothing from this screen.
        HttpParams params = new HttpParams();

        // tag(this) marks the request with this activity instance so requests can be grouped by
        // it.
        PostRequest request = OkGo.post(MyApplication.apiRootUrl+ "todaySortUpTask.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs after both success and error, so the dialog opened in onBefore is
                // always closed.
                closeProgressDialog();

            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

                // Only the loads made before the first success show a dialog; the refresh on each
                // later resume updates the screen silently.
                if(isFirst) {
                    showProgressDialog("加载数据");
                }

            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.showError(errorMsg);
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject json, String extEnd) throws Exception {
                // Each getString throws if its key is absent, which ends this method early: fields
                // read before the missing key are updated, and later ones keep their old values.
                isFirst=false;
                tvLoginCount.setText(json.getString("loginCount"));
                updateSchedule = json.getString("updateSchedule");
                addVideo = json.getString("addVideo");
                addPrice = json.getString("addPrice");
                shareScheduleCard = json.getString("shareScheduleCard");
                shareUserHome =json.getString("shareUserHome");
                cycleZan = json.getString("cycleZan");

                // Done: label "已完成" (completed), the done background, the hint recoloured with
                // completion text, and the task's extra layout hidden. Otherwise: label "去完成" (go
                // complete), the to-do background, and the layout shown again.
                if(TextUtils.equals(updateSchedule, "1")){
                    tvSchedule.setText("已完成");
                    tvSchedule.setBackgroundResource(2131165465);
                    tvScheduleHint.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131034515));
                    tvScheduleHint.setText("已完成档期更新任务");

                    lSchedule.setVisibility(View.GONE);
                }else{
                    tvSchedule.setText("去完成");
                    tvSchedule.setBackgroundResource(2131165548);
                    lSchedule.setVisibility(View.VISIBLE);
                }

                if(TextUtils.equals(addVideo, "1")){
                    tvVideo.setText("已完成");
                    tvVideo.setBackgroundResource(2131165465);
                    tvVideoHint.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131034515));
                    tvVideoHint.setText("已完成作品更新任务");

                    lVideo.setVisibility(View.GONE);
                }else{
                    tvVideo.setText("去完成");
                    tvVideo.setBackgroundResource(2131165548);

                    lVideo.setVisibility(View.VISIBLE);
                }
                if(TextUtils.equals(addPrice, "1")){
                    tvPrice.setText("已完成");
                    tvPrice.setBackgroundResource(2131165465);
                    tvPriceHint.setTextColor(ContextCompat.getColor(getApplicationContext(), 2131034515));
                    tvPriceHint.setText("已完成价格添加任务");

                    lPrice.setVisibility(View.GONE);
                }else{
                    tvPrice.setText("去完成");
                    tvPrice.setBackgroundResource(2131165548);

                    lPrice.setVisibility(View.VISIBLE);
                }
                // The share and like tasks have no hint or extra layout, so only the button's
                // label and background change.
                if(TextUtils.equals(shareScheduleCard, "1")){
                    tvScheduleCard.setText("已完成");
                    tvScheduleCard.setBackgroundResource(2131165465);


                }else{
                    tvScheduleCard.setText("去完成");
                    tvScheduleCard.setBackgroundResource(2131165548);

                }
                if(TextUtils.equals(shareUserHome, "1")){
                    tvShareHome.setText("已完成");
                    tvShareHome.setBackgroundResource(2131165465);


                }else{
                    tvShareHome.setText("去完成");
                    tvShareHome.setBackgroundResource(2131165548);

                }
                if(TextUtils.equals(cycleZan, "1")){
                    tvZan.setText("已完成");
                    tvZan.setBackgroundResource(2131165465);


                }else{
                    tvZan.setText("去完成");
                    tvZan.setBackgroundResource(2131165548);

                }

                // Read last, so if any earlier key is missing this count is not refreshed.
                tvUpSort.setText(json.getString("upSort"));
            }
        });
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        // The result is set on every click, even when the tap starts nothing, so the caller gets
        // RESULT_OK whenever any button is tapped.
        setResult(RESULT_OK);
        if (v.getId()==R.id.tvSchedule){//档期
            if(TextUtils.equals(updateSchedule, "0")){
                startIntent(AddScheduleTypeActivity.class);
            }
        }else if(v.getId()== R.id.tvVideo){//视频
            if(TextUtils.equals(addVideo, "0")){
                Class<?> nextActivity;
                // Roles 2 and 4 go to AddVideoActivity; every other role value goes to
                // AddTeletextActivity.
                if(AppPreferenceStore.getRole() != 2 && AppPreferenceStore.getRole() != 4 ) {
                    nextActivity = AddTeletextActivity.class;
                }else {
                    nextActivity = AddVideoActivity.class;
                }
                startIntent(nextActivity);
            }
        }else if(v.getId()== 2131233211){//价格
            if(TextUtils.equals(addPrice, "0")){
                Map<String,Object> param = new HashMap<String,Object>();
                // The price screen is given the stored user info under the key "userInfo".
                param.put("userInfo", AppPreferenceStore.getUserInfo());
                startIntent(PriceManagerActivity.class, param);
            }
        }else if(v.getId()== R.id.tvScheduleCard){//档期卡
            if(TextUtils.equals(shareScheduleCard, "0")){
                startIntent(ScheduleCardActivity.class);
            }
        }
        else if(v.getId()== R.id.tvShareHome){//分享主页
            if(TextUtils.equals(shareUserHome, "0")){
                // Opens the user's own home page with the stored access token and role.
                ActivityNavigator.startUserHome(this,AppPreferenceStore.getAccessToken(),AppPreferenceStore.getRole());
            }
        }else if(v.getId()== R.id.tvZan){//点赞
            if(TextUtils.equals(cycleZan, "0")){
                // The like task has no screen of its own; it only shows a dialog telling the user
                // where to give likes.
                showAlertDialog("请在婚语圈【推荐】点赞！");
            }
        }
        else if(v.getId()== R.id.tvOpenVip){//开通会员
            // The VIP screen opens regardless of any task flag, with enterType 10 and request code
            // 120.
            Map<String,Object> param = new HashMap<>();
            param.put("enterType", 10);
            startIntentForResult(MusicVipActivity.class, param, 120);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todayuptask);

        setTitleMessage("每日提升任务");
        setBackButton();

        // All seven buttons share this activity's onClick, which tells them apart by view id.
        tvSchedule.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvScheduleCard.setOnClickListener(this);
        tvShareHome.setOnClickListener(this);
        tvZan.setOnClickListener(this);
        tvOpenVip.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means that returning from a task screen refreshes the flags. onCreate
        // does not call loadData because onResume always follows it.
        loadData();
    }
}
