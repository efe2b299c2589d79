/*
 * Static helpers that place guide and hint PopupWindows next to an anchor view using its on-screen
 * coordinates. Most hints are one-time: each checks its own boolean preference key, shows only
 * while that key is false, and sets it to true when the user taps the bubble. showPopWindow polls
 * until the activity's title_bar has a nonzero size and only then runs a callback, so popups
 * anchored to views that are not yet laid out get valid positions.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.IntegralActivity;
import com.welvolio.activity.WebActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ResourceUrls;

/**
 * 系统所有PopWindow管理类
 */

public class PopWindowUtil {

    /**
     * 设置页上传视频指导浮窗
     * @param mContext
     */
    public static void showAddVideoPopWindow(final Context mContext, View view){
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.setting_hint_window, null);
        TextView tips = contentView.findViewById(R.id.tips);
        // Underlines the tips text through the Paint flags.
        tips.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        tips.setText("视频教程");
        // This popup is focusable, unlike the other hints here.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The tap opens a web page built by ResourceUrls from a relative path, flags the
                // page with isNoBack, and then closes the popup.
                intent.putExtra("href", ResourceUrls.webUrl("a/shipinjiaocheng/geren/2016/0712/3471.html"));
                intent.putExtra("isNoBack", true);
                mContext.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // Together with outside touch being enabled, a background drawable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int x[] = new int[2];
        view.getLocationOnScreen(x);
        // getHeight returns the height given at construction, WRAP_CONTENT (-2), not a measured
        // value, so y = anchorY + 2 - anchor height; an anchor at y 800 that is 100 px tall gives
        // 702.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x[0], x[1] - popupWindow.getHeight() - view.getHeight());

    }

    /**
     * 首页进程浮窗
     * @param context
     * @param itemView
     */
    public static PopupWindow showHomeSchedulePopWindow(Context context, View itemView){

        // Shown only while "popWindowHomeSchedule" is false; when it is already true, null is
        // returned and nothing is shown.
        if(!AppPreferenceStore.getBooleanPref("popWindowHomeSchedule")) {

            View contentView = LayoutInflater.from(context).inflate(R.layout.home_pop_window_schedule, null);
            // Not focusable, so it does not take key or touch focus from the screen underneath.
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录PopWindow为显示状态
                    AppPreferenceStore.putBoolean("popWindowHomeSchedule", true);

                    popupWindow.dismiss();

                }
            });

            int[] x = new int[2];
            itemView.getLocationOnScreen(x);//在屏幕上的坐标
            // With getHeight returning -2, y = anchorY + 2 + itemView height, which places the
            // bubble just below the item.
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, x[0], x[1]-popupWindow.getHeight()+itemView.getHeight());
            // Applies any pending changes to the window that was just shown.
            popupWindow.update();

            return popupWindow;
        }
        return null;
    }

    /**
     * 首页分享浮窗
     * @param context
     */
    public static void showHomeSharePopWindow(Context context, View itemView){
        // One-time hint keyed by "popWindowHomeShare"; nothing is returned.
        if(!AppPreferenceStore.getBooleanPref("popWindowHomeShare")){
            View contentView = LayoutInflater.from(context).inflate(R.layout.home_pop_window_share, null);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录PopWindow为显示状态
                    AppPreferenceStore.putBoolean("popWindowHomeShare", true);
                    popupWindow.dismiss();
                }
            });

            int[] x = new int[2];
            itemView.getLocationOnScreen(x);//在屏幕上的坐标
            // Same placement as the schedule hint, moved up a further 18 dp converted to pixels by
            // DensityUtil.
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, x[0], x[1]-popupWindow.getHeight()+itemView.getHeight()-DensityUtil.dip2px(context,18));
        }

    }



    /**
     * 计算被点击的ITEM所在全屏幕的位置，根据其位置去定义显示气泡的位置
     * @param context
     * @param itemView
     */
    public static void showTeamHomeSchedulePopWindow(Context context, View itemView){
        // One-time hint keyed by "popWindowTeamHomeSchedule".
        if(!AppPreferenceStore.getBooleanPref("popWindowTeamHomeSchedule")){
            View contentView = LayoutInflater.from(context).inflate(R.layout.team_home_pop_window_schedule, null);
            final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录PopWindow为显示状态
                    AppPreferenceStore.putBoolean("popWindowTeamHomeSchedule", true);
                    popupWindow.dismiss();
                }
            });

            int[] x = new int[2];
            itemView.getLocationOnScreen(x);//在屏幕上的坐标
            // y = anchorY - getHeight(), and since getHeight is -2 that is two pixels below the
            // anchor's top.
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, x[0], x[1]-popupWindow.getHeight());

        }

    }



    /**
     * 团队首页分享档期卡浮窗，靠屏幕右侧显示，返回显示的PopupWindow
     * @param context
     * @param itemView
     */
    public static PopupWindow showTeamHomeShareScheduleCardPopWindow(Context context, View itemView){
        // Stays null when the hint was already dismissed, and null is what the caller then
        // receives.
        PopupWindow popupWindow = null;
        if(!AppPreferenceStore.getBooleanPref("popWindowTeamHomeShareScheduleCard")){
            View contentView = LayoutInflater.from(context).inflate(R.layout.team_home_pop_window_share_schedule_card, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // The anonymous listener needs a final reference because popupWindow is reassigned
            // above.
            final PopupWindow finalPopupWindow = popupWindow;
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //记录PopWindow为显示状态
                    AppPreferenceStore.putBoolean("popWindowTeamHomeShareScheduleCard", true);
                    finalPopupWindow.dismiss();
                }
            });

            int[] x = new int[2];
            itemView.getLocationOnScreen(x);//在屏幕上的坐标
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // x is the screen width minus getWidth(), and getWidth is -2 for WRAP_CONTENT, so a
            // 1080 px screen gives 1082. y is the item's top plus 30 dp.
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, screenWidth-popupWindow.getWidth(), x[1] + DensityUtil.dip2px(context,30));

        }

        return popupWindow;
    }


    /**
     * 邀请好友成功提示
     * @param context
     */
    public static void showInviteSuccessHintPopWindow(final Context context, View parent, String value, String desc){
        // No preference check, so this hint is shown on every call.
        View contentView = LayoutInflater.from(context).inflate(R.layout.invite_success_hint_pop_window, null);
        // Matches the parent width and wraps its height.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        TextView text_from = (TextView) contentView.findViewById(R.id.text_from);
        TextView text_value = (TextView) contentView.findViewById(R.id.text_value);
        text_from.setText(value);
        text_value.setText(desc);
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The action button closes the popup before starting IntegralActivity.
        contentView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent=new Intent(context,IntegralActivity.class);

                context.startActivity(intent);
            }
        });


        // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural size before the
        // window exists; the placement below needs those sizes.
        contentView.measure(0, 0);
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();

        int[] x = new int[2];
        parent.getLocationOnScreen(x);//在屏幕上的坐标
        // The bubble is centred over the parent and sits with its bottom on the parent's top.
        // Example: parent x 100, width 200, content width 300 and height 80 give x = 100 + 100 -
        // 150 = 50 and y = parentY - 80.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x[0]+parent.getWidth()/2-measuredWidth/2, x[1]-measuredHeight);

    }

    /**
     * mainActivity 首次启动提示
     * @param context
     * @param itemView
     */
    public static void showMainHintPopWindow(Context context, View itemView){
        // Shown only when "popWindowMainHint" is false and the stored "MeInfo" string is empty.
        if(!AppPreferenceStore.getBooleanPref("popWindowMainHint")){
            if(TextUtils.isEmpty(AppPreferenceStore.getString3("MeInfo"))){
                View contentView = LayoutInflater.from(context).inflate(R.layout.main_hint_window, null);
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //记录PopWindow为显示状态
                        AppPreferenceStore.putBoolean("popWindowMainHint", true);
                        popupWindow.dismiss();
                    }
                });

                contentView.measure(0, 0);
                int measuredWidth = contentView.getMeasuredWidth();
                int measuredHeight = contentView.getMeasuredHeight();

                int[] x = new int[2];
                itemView.getLocationOnScreen(x);//在屏幕上的坐标
                // Centred over itemView and placed directly above it, using the same arithmetic as
                // the invite hint.
                popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, x[0]+itemView.getWidth()/2-measuredWidth/2, x[1]-measuredHeight);
            }
        }
    }

    /**
     * Activity UI绘制完成回调接口
     */
    public interface PopWindowCallBack{
        /**
         * Run once, when the activity's title bar has been measured.
         */
        void show();
    }

    /**
     * 轮询机制，延迟显示PopupWindow，对一些控件需要在UI显示完成才可以定位，需要等待UI绘制完成
     * @param delayMillis 延迟时间（毫秒）
     * @param mAcitivty
     * @param callback
     */
    public static void showPopWindow(final int delayMillis, final Activity mAcitivty, final PopWindowCallBack callback){
        // The Handler is bound to the calling thread's Looper, so the check and the callback run
        // on that thread.
        final Handler popWindowHandler = new Handler();
        popWindowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View titleBarView = mAcitivty.findViewById(R.id.title_bar);
                // The check passes only when title_bar exists and has nonzero width and height.
                // Until then the runnable reposts itself every delayMillis, so it keeps polling on
                // a screen without a laid-out title_bar.
                if(titleBarView != null && titleBarView.getWidth()>0 && titleBarView.getHeight()>0){
                    if(callback != null) {
                        callback.show();
                    }
                    // After a successful check no repost is made, so the callback runs at most
                    // once per call.
                    popWindowHandler.removeCallbacks(this);
                }else{
                    popWindowHandler.postDelayed(this,delayMillis);
                }
            }
        },delayMillis);
    }
}
