/*
 * Raises an alarm when started. It reads schedule details from its intent, then plays a looping
 * ring, starts a repeating vibration and shows a confirmation dialog naming the schedule id.
 * stopAlarm ends the alarm and is reached from the dialog's button, from cancelling the dialog and
 * from onDestroy, so it can run more than once and is written to tolerate that.
 */
package com.welvolio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.welvolio.R;
import com.welvolio.domain.Schedule;

public class ScheduleAlarmActivity extends BaseActivity {

	private Vibrator vibrator;//震动器
	private MediaPlayer mediaPlayer;													//音乐播放器
	private String marryDate = "";
	private int type = 1;
	private String address = "";
	private String time = "";
	private String comment = "";
	private Schedule schedule;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_alarm);
		marryDate = getIntent().getStringExtra("marryDate");
		// If the intent has no type extra the value becomes 3. The field's initial value of 1 is
		// always overwritten here.
		type = getIntent().getIntExtra("type", 3);
		address = getIntent().getStringExtra("address");
		time = getIntent().getStringExtra("time");
		comment = getIntent().getStringExtra("comment");
		// The schedule extra must be present, because the dialog message calls getScheduleId on
		// it.
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		showDialogInBroadcastReceiver();
	}
	private void showDialogInBroadcastReceiver(){
		mediaPlayer=MediaPlayer.create(this, R.raw.alarm_ring);
		// Looping makes the sound play until it is stopped by the dialog's positive button,
		// by cancelling the dialog, or when the activity is destroyed.
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);//获得系统提供的震动器服务	
		// The pattern is off 100 ms, on 10 ms, off 100 ms, on 600 ms. Repeat index 0 restarts it
		// from the beginning until cancel is called.
		vibrator.vibrate(new long[]{100,10,100,600}, 0);			//开始震动
		
		Log.e("测试", "闹钟响了");

		new AlertDialog.Builder(this)											//在对话框上显示消息
		.setTitle("确认")
		.setMessage("闹钟响了"+schedule.getScheduleId())
		.setPositiveButton("是", new DialogInterface.OnClickListener() {	//对话框上的是
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {			
				stopAlarm();														//停止播放音乐铃声, 释放MediaPlayer
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopAlarm();
			}
		}).show();																//显示对话框界面
	}

	@Override
	protected void onDestroy() {
		stopAlarm();
		super.onDestroy();
	}

	/**
	 * Setting mediaPlayer to null after release makes any later call skip the player, so a dialog
	 * handler followed by onDestroy does not release it twice. vibrator.cancel is simply repeated.
	 */
	private void stopAlarm() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
