/*
 * Shows one schedule received as a serializable intent extra and lets the user act on it: delete
 * it, confirm a reserved one, extend its reserved days, edit it elsewhere, play its voice note,
 * and add, edit or delete its reminders. The reminder list lives in listAlarms, which feeds the
 * alarm list view and is posted in full by saveScheduleAlarm after each change; on success, system
 * alarms whose ids were dropped are cancelled and the rest are re-armed through AlarmScheduler.
 * The same screen also serves as the ringing alarm. This happens when it is started with a
 * "marryDate" extra, or when its dynamically registered receiver gets the alarm broadcast. In that
 * case setAlarmDialog plays the default alarm sound, vibrates, shows a non-cancelable dialog and
 * starts a one-second countdown on baseHandler. Wake lock, ringtone player and vibrator are shared
 * fields tied to that alarm path.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.cache.ScheduleCache;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.FileUtils;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.StringUtil;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 档期详情
 */
public class ScheduleDetailActivity_backup extends BaseActivity {

	/**
	 * Alarm-path objects created in setAlarmDialog; stopAlarm dereferences alarmVibrator and
	 * alarmDialog, so it may only run after setAlarmDialog has taken its marryDate branch at least
	 * once.
	 */
	AlertDialog alarmDialog;
	MediaPlayer alarmMediaPlayer;
	Vibrator alarmVibrator;

	private Schedule schedule; // 档期
	/**
	 * Both tokens are sent with every request; a non-empty kefuAccessToken also decides where
	 * accessToken comes from in onCreate and enables the points message after a delete.
	 */
	private String kefuAccessToken; // accessToken
	private String accessToken; // accessToken

	// 主界面
	private TextView tvType, tvScheduleDate, tvEditDate, tvLunar, tvSpecificTime, tvVoiceTime, tvYuLiuDay;
	private View lTypeLayout;
	private Button btnDelete, btnConfirm, btnLongYuLiu, btnDeleteYuLiu, btnAddAlarm;
	private View lAlarm, lContract, lYuLiu, lVoicePlay;

	// 详情
	private EditText edtCompany, edtPlannerName, edtPlannerPhone, edtAddress, edtPricePaid, edtPriceTotal, edtComment;
	private ImageView ivPriceState, ivPlanner, ivVoicePlay;
	private TextView tvPriceState;
	private LinearListView contractListView, alarmListView;
	private MapListAdapter contractAdapter, alarmAdapter;
	/**
	 * Contract rows parsed from schedule.getContract(), one map per JSON object, bound read-only
	 * by contractAdapter.
	 */
	private List<Map<String, String>> listContracts = new ArrayList<Map<String, String>>();
	/**
	 * Working reminder list: filled from schedule.getAlarms() in setDetailData, mutated by row
	 * delete and onActivityResult, and serialized whole by saveScheduleAlarm.
	 */
	private List<Map<String, String>> listAlarms = new ArrayList<Map<String, String>>();
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Image URLs split from the comma-separated schedule images string; GridAdapter counts and
	 * displays exactly these entries.
	 */
	private ArrayList<String> photos = new ArrayList<>();
	/**
	 * Player for the voice note; playState is true from a successful start until completion or a
	 * second tap, and playRunnable animates the play icon meanwhile.
	 */
	private MediaPlayer mediaPlayer;
	boolean playState = false;
	PlayRunnable playRunnable = new PlayRunnable();

	/**
	 * One shared runnable instance, so baseHandler.removeCallbacks(alarmRunnable) in stopAlarm
	 * cancels whichever tick is pending.
	 */
	private AlarmRunnable alarmRunnable = new AlarmRunnable();
	private AlarmReceiver alarmReceiver = new AlarmReceiver();

	/**
	 * Null whenever no lock is held; acquireWakeLock creates one only when null, so repeated calls
	 * from onResume and the receiver do not stack locks.
	 */
	private PowerManager.WakeLock mWakelock;
	// 报警之后，手机进入锁屏状态，那么要点亮屏幕
	
	boolean isAlarm = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 监听闹钟
		IntentFilter intentFilter = new IntentFilter();
		// A high priority puts this receiver early in the ordered delivery of the alarm action,
		// and onReceive aborts the broadcast afterwards.
		intentFilter.setPriority(1000);
		intentFilter.addAction("com.welvolio.receiver.AlarmReceiver.ACTION");
		// The flag-taking overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, intentFilter);
		}
		
		// Set before setContentView so the alarm dialog can appear over the lock screen and switch
		// the screen on.
		getWindow().getAttributes().flags |= 
				(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
				 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|//在锁屏上显示
				 WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//允许覆盖键盘锁屏，即进入系统后可以跳过键盘锁屏
		setContentView(R.layout.activity_scheduledetail);
		setTitleMessage("档期详情");
		setBackButton();

		kefuAccessToken = getIntent().getStringExtra("kefuAccessToken");

		// Without a kefu token the stored user token is used; with one, the caller must also pass
		// an "accessToken" extra, otherwise requests carry null.
		accessToken = TextUtils.isEmpty(kefuAccessToken) ? AppPreferenceStore.getAccessToken() : getIntent().getStringExtra("accessToken");

		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		// With no schedule nothing is bound and setAlarmDialog is skipped, so the alarm path never
		// starts from this launch.
		if(schedule == null) {
			showAlertDialog("schedule 为空了");
		} else {
			setDetailData();
			setAlarmDialog(getIntent());
		}
	}

	/**
	 * SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP lights the screen immediately rather than
	 * only keeping it on; the lock is tagged with this class name.
	 */
	private void acquireWakeLock() {  
        if (null == mWakelock) {  
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);  
            mWakelock =pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,  
                    this.getClass().getCanonicalName());  
            mWakelock.acquire();  
        }  
    }
	
	/**
	 * Releasing and nulling together lets a later acquireWakeLock build a fresh lock; an unheld
	 * lock is left as is.
	 */
	private void releaseWakeLock() {  
        if (null != mWakelock &&mWakelock.isHeld()) {  
            mWakelock.release();  
            mWakelock = null;  
        }  
    }
	
	/**
	 * Posts every reminder as a JSON array to setScheduleAlarms.do, replacing the server copy with
	 * listAlarms. It also collects the Android alarm ids that remain active, so the success
	 * handler can cancel system alarms the list no longer covers.
	 */
	private void saveScheduleAlarm() {
		try {
			HttpParams params = new HttpParams();
			
			List<String> alarmIds = new ArrayList<String>();
			JSONArray alarms = new JSONArray();
			for(int i=0; i<listAlarms.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("alarmIosId", listAlarms.get(i).get("alarmIosId"));
				object.put("alarmAndroidId1", listAlarms.get(i).get("alarmAndroidId1"));
				object.put("alarmAndroidId2", listAlarms.get(i).get("alarmAndroidId2"));
				
				object.put("type", listAlarms.get(i).get("type"));
				object.put("address", listAlarms.get(i).get("address"));
				object.put("time", listAlarms.get(i).get("time"));
				object.put("comment", listAlarms.get(i).get("comment"));
				object.put("alarmTime1", listAlarms.get(i).get("alarmTime1"));
				object.put("alarmTime2", listAlarms.get(i).get("alarmTime2"));
				
				alarms.put(object);
				
				// An id counts as kept only when its time is also set. For example, an entry with
				// alarmAndroidId1 "7" and an empty alarmTime1 leaves "7" out, so the old system
				// alarm 7 gets cancelled.
				if(!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime1"))) {
					alarmIds.add(listAlarms.get(i).get("alarmAndroidId1"));
				}
				
				if(!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime2"))) {
					alarmIds.add(listAlarms.get(i).get("alarmAndroidId2"));
				}
			}
			params.put("alarms", alarms.toString());
			params.put("id", schedule.getScheduleId());
			params.put("accessToken", accessToken);
			params.put("kefuAccessToken", kefuAccessToken);
			
			// ProgressJsonCallback gets this activity as its context and the label 设置提醒; errors
			// are shown in an alert and leave schedule.getAlarms() unchanged.
			OkGo.<JSONObject>post(MyApplication.baseUrl+"setScheduleAlarms.do").tag(ScheduleDetailActivity_backup.this).params(params).execute(new ProgressJsonCallback(ScheduleDetailActivity_backup.this, "设置提醒") {
				@Override
				public void onError(String msg) {
					super.onError(msg);
					showAlertDialog(msg);
				}
				
				@Override
				public void onSuccess(int code, String msg, JSONObject jsonData, String rootDatajsonKey) throws Exception {
					if (code == 1) {
						ToastUtil.show("设置提醒成功！");
						ScheduleNotifier.notifyChanged(ScheduleDetailActivity_backup.this.getApplicationContext());
						
						// Still the pre-save value here, because setAlarms only runs below; the
						// cancel loop depends on this order. Example: old ids 5 and 6, kept set
						// {5} → only alarm 6 is cancelled.
						String oldAlarms = schedule.getAlarms();
						
						if(!TextUtils.isEmpty(oldAlarms) && !TextUtils.equals(oldAlarms, "[]")){
							JSONArray aralmArray = new JSONArray(oldAlarms);
							for(int i=0; i<aralmArray.length(); i++) {
								JSONObject object = aralmArray.getJSONObject(i);
								// isNull guards both a missing key and a JSON null before
								// getString, which would otherwise return the string "null".
								if(!object.isNull("alarmAndroidId1")) {
									String alarmAndroidId = object.getString("alarmAndroidId1");
									if(!TextUtils.isEmpty(alarmAndroidId)) {
										if(!alarmIds.contains(alarmAndroidId)) {
											AlarmScheduler.cancelAlarm(ScheduleDetailActivity_backup.this, Integer.parseInt(alarmAndroidId));
										}
									}
								}
								
								if(!object.isNull("alarmAndroidId2")) {
									String alarmAndroidId = object.getString("alarmAndroidId2");
									if(!TextUtils.isEmpty(alarmAndroidId)) {
										if(!alarmIds.contains(alarmAndroidId)) {
											AlarmScheduler.cancelAlarm(ScheduleDetailActivity_backup.this, Integer.parseInt(alarmAndroidId));
										}
									}
								}
							}
						}
						
						// The server's returned alarms become the schedule's, and AlarmScheduler
						// re-arms from the updated schedule; this must follow the cancel loop.
						schedule.setAlarms(jsonData.getString("alarms"));
						AlarmScheduler.setScheduleAlarms(ScheduleDetailActivity_backup.this, schedule);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The marryDate extra decides the mode: without it the call only clears isAlarm, as on a
	 * normal open from a list. With it, the ringing sequence starts and isAlarm turns on the
	 * wake-lock handling in onPause and onResume.
	 */
	private void setAlarmDialog(final Intent intent) {
		isAlarm = false;
		String marryDate = intent.getStringExtra("marryDate");
		if(!TextUtils.isEmpty(marryDate)) {
			isAlarm = true;
			alarmRunnable.setIntent(intent);
			// Resetting the counter gives each new alarm a full 120 ticks before the automatic
			// stop.
			alarmSecond = 0;
			baseHandler.post(alarmRunnable);
			
			// A missing type defaults to 3, which yields the generic title 提醒 and no address or
			// time lines.
			int type = intent.getIntExtra("type", 3);
			String address = intent.getStringExtra("address");
			String time = intent.getStringExtra("time");
			String comment = intent.getStringExtra("comment");
			
			String timeStr = "";
			// A "yyyy-MM-dd HH:mm" time in the current year becomes "M月d日 HH:mm " plus the
			// weekday, and in any other year it gets a year prefix. An unparseable time only logs
			// and leaves timeStr empty, so the time line is omitted.
			if(!TextUtils.isEmpty(time)) {
				try {
					Date today = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date date = sdf.parse(time);
					if(today.getYear() == date.getYear()) {
						sdf = new SimpleDateFormat("M月d日 HH:mm ");
					} else {
						sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm ");
					}
					
					timeStr = sdf.format(date) + Schedule.getWeekStr(DateUtil.getWeek(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String msg = "婚礼时间：" + marryDate;
			String title = "彩排提醒";
			// Example: type 2 with an address and no time gives the title 约见提醒 and the message
			// 婚礼时间 line plus 约见地址 line. A type outside 1–3 keeps the default 彩排提醒 title and adds
			// only the comment.
			if(type == 1) {
				if(!TextUtils.isEmpty(address)) {
					msg += ("\n彩排地址：" + address);	
				}
				if(!TextUtils.isEmpty(timeStr)) {
					msg += ("\n彩排时间：" + timeStr);	
				}
			} else if(type == 2) {
				if(!TextUtils.isEmpty(address)) {
					msg += ("\n约见地址：" + address);	
				}
				if(!TextUtils.isEmpty(timeStr)) {
					msg += ("\n约见时间：" + timeStr);	
				}
				title = "约见提醒";
			} else if(type == 3) {
				title = "提醒";
			}
			
			if(!TextUtils.isEmpty(comment)) {
				msg += ("\n备　　注：" + comment);	
			}
			
			try {
				// A previous ringtone player is released first, so a second alarm arriving through
				// the receiver does not leave two players looping.
				if (alarmMediaPlayer != null) {
					alarmMediaPlayer.release();
				}
				alarmMediaPlayer = new MediaPlayer();
				// The default alarm ringtone is prepared synchronously and looped; any failure is
				// only logged, and the dialog and vibration still follow.
				alarmMediaPlayer.setDataSource(ScheduleDetailActivity_backup.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				alarmMediaPlayer.setLooping(true);
				alarmMediaPlayer.prepare();
				alarmMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			alarmVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 1 s, vibrates 1 s, waits 1 s, vibrates 1 s; repeat index 0 loops
			// it until stopAlarm calls cancel.
			alarmVibrator.vibrate(new long[] { 1000, 1000, 1000, 1000 }, 0);
			// 震动
			
			if(alarmDialog != null && alarmDialog.isShowing()) {
				alarmDialog.dismiss();
			}
			
			// A missing alarmId extra defaults to 0, and the same default is used when the confirm
			// button removes and cancels it.
			AppPreferenceStore.addAlarmId(intent.getIntExtra("alarmId", 0));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(msg);
			// Not cancelable, and the 120-tick timeout does not dismiss it either, so only 确定
			// closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(alarmDialog != null && alarmDialog.isShowing()) {
						alarmDialog.dismiss();
					}
					
					// Confirming removes the stored id and cancels the system alarm for that id,
					// which also drops any snooze the timeout may have armed, then silences sound
					// and vibration.
					AppPreferenceStore.removeAlarmId(intent.getIntExtra("alarmId", 0));
					
					AlarmScheduler.cancelAlarm(ScheduleDetailActivity_backup.this, intent.getIntExtra("alarmId", 0));
					
					stopAlarm();
				}
			});
			alarmDialog = builder.create();
			alarmDialog.show();
		}
	}

	/**
	 * Counts one-second ticks of AlarmRunnable for the current alarm; reset in setAlarmDialog.
	 */
	private int alarmSecond= 0;
	/**
	 * Runs once per second on baseHandler while an alarm rings. At 120 ticks it stops sound and
	 * vibration, then re-arms the same alarm id from the intent's "alarmDate" plus
	 * DateUtil.addTime, carrying over the reminder fields.
	 */
	class AlarmRunnable implements Runnable {
		private Intent intent;
		@Override
		public void run() {
			alarmSecond++;
			// 12 * 10 = 120 ticks at the 1000 ms repost delay below, about two minutes of ringing.
			if(alarmSecond >= 12 * 10) { // 2 分钟之后才关闭闹钟
				stopAlarm();
				
				try {
					// 2 分钟之后延时10分钟
					String alarmDate = intent.getStringExtra("alarmDate");
					// A missing or malformed alarmDate, or any failure building the new alarm, is
					// caught and only logged, so no re-arm happens.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date newDate = sdf.parse(alarmDate);
					newDate = DateUtil.addTime(newDate, 12, 10);
					AlarmScheduler.setAlarm(ScheduleDetailActivity_backup.this, intent.getIntExtra("alarmId", 0), newDate,
							intent.getStringExtra("marryDate"), intent.getIntExtra("type", 3), intent.getStringExtra("address"),
							intent.getStringExtra("time"), intent.getStringExtra("comment"), 
								(Schedule) intent.getSerializableExtra("schedule"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				// The runnable reposts itself; stopAlarm's removeCallbacks is what ends the chain
				// before the limit.
				baseHandler.postDelayed(alarmRunnable, 1000);
			}
		}
		
		public void setIntent(Intent intent) {
			this.intent = intent;
		}
		
	}
	
	/**
	 * The ringtone player is stopped and released only while it is playing; vibration and the
	 * pending countdown tick are always cancelled and the wake lock is let go.
	 */
	private void stopAlarm() {
		if(alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()) {
			alarmMediaPlayer.stop();
			alarmMediaPlayer.release();
			alarmMediaPlayer = null;
		}
		alarmVibrator.cancel();
		
		baseHandler.removeCallbacks(alarmRunnable);
		
		alarmDialog.isShowing();
		releaseWakeLock();
	}
	
	/**
	 * Read-only photo grid over the photos list: the delete badge is hidden, and a tap opens
	 * HomePhotoActivity at that index. getItem and getItemId return fixed values, so callers must
	 * go by position only.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			public ImageView ivComemnt, tvDelete;
		}

		@Override
		public int getCount() {
			return photos.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated only when none is offered, and the
            // holder travels in the view tag.
            if (convertView == null) {
		        convertView = inflater.inflate(R.layout.activity_addschedule_comment_item, parent, false);
		        holder = new ViewHolder();
		        holder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComemnt);
		        holder.tvDelete = (ImageView) convertView.findViewById(R.id.tvDelete);
		        convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ImageLoader.getInstance().displayImage(photos.get(position), holder.ivComemnt, ImageOptions.DEFAULT_OPTIONS);
            holder.tvDelete.setVisibility(View.GONE);
            // The listener is set on every bind, so a recycled row always opens the position it
            // currently shows.
            holder.ivComemnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("scheduleEdit", true);
                    map.put("position", position);
                    map.put("images", schedule.getImages());
                    startIntent(HomePhotoActivity.class, map);
                }
            });
            
            return convertView;
        }
	}

	// 播放录音的计时器
	class PlayRunnable implements Runnable {

		/**
		 * Cycles 0 → 1 → 2 → 0, showing voice_play_1, voice_play_2, then voice_play_3 on
		 * successive one-second ticks.
		 */
		public int voiceImage = 0;

		@Override
		public void run() {
			if (voiceImage == 0) {
				++voiceImage;
				ivVoicePlay.setImageResource(R.drawable.voice_play_1);
			} else if (voiceImage == 1) {
				++voiceImage;
				ivVoicePlay.setImageResource(R.drawable.voice_play_2);
			} else {
				voiceImage = 0;
				ivVoicePlay.setImageResource(R.drawable.voice_play_3);
			}
			// Reposts itself without limit; only removeCallbacks on completion or a second tap
			// stops the animation.
			baseHandler.postDelayed(this, 1000);
		}
	}

	/**
	 * Binds every view from the current schedule and also installs the alarm adapter and click
	 * handlers. It runs from onCreate and again from the receiver after the schedule is replaced,
	 * and it resets photos, contracts and reminders from the new data where that data is present.
	 */
	private void setDetailData() {
		// Type 1 is a confirmed (已定) schedule; any other value is treated as reserved and shows
		// the reserved-day count.
		if (schedule.getType() == 1) {
			tvType.setText("已定");
			lTypeLayout.setVisibility(View.GONE);
		} else {
			tvType.setText("预留");
			findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
			lTypeLayout.setVisibility(View.VISIBLE);
			tvYuLiuDay.setVisibility(View.VISIBLE);
			tvYuLiuDay.setText(schedule.getReservedTime() + "天");
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Example: a scheduleDate in the current year shows as "M月d日" plus the time label, and
			// in another year the year is prepended. A parse failure jumps to the catch, so lunar
			// and specific time also stay unset.
			Date date = sdf.parse(schedule.getScheduleDate());
			Date today = new Date();
			
			sdf = new SimpleDateFormat("M月d日");
			if(date.getYear() != today.getYear()) {
				sdf = new SimpleDateFormat("yyyy年M月d日");
			}
			tvScheduleDate.setText(sdf.format(date) + " "+Schedule.getTimeStr(schedule.getTime()));
			tvLunar.setText(schedule.getLunar() + " " + Schedule.getWeekStr(schedule.getWeek()));
			String specificTime = schedule.getSpecificTime();
			// An empty specific time hides its row; the "00:00" placeholder is only written to the
			// hidden view.
			if(TextUtils.isEmpty(specificTime)) {
				specificTime = "00:00";
				findViewById(R.id.ll_specific_time).setVisibility(View.GONE);
				tvSpecificTime.setVisibility(View.GONE);
			}
			tvSpecificTime.setText(specificTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edtCompany.setText(schedule.getCompany());
		edtPlannerName.setText(schedule.getPlannerName());
		edtPlannerPhone.setText(schedule.getPlannerPhone());
		// The call button is shown and bound only for a non-empty phone; INVISIBLE keeps its space
		// in the layout.
		if(!TextUtils.isEmpty(schedule.getPlannerPhone())) {
			ivPlanner.setVisibility(View.VISIBLE);
			callPhoneBindView(ivPlanner, schedule.getPlannerPhone());
		} else {
			ivPlanner.setVisibility(View.INVISIBLE);
		}
		edtAddress.setText(schedule.getAddress());
		edtPricePaid.setText(schedule.getPricePaid());
		edtPriceTotal.setText(schedule.getPriceTotal());
		if (schedule.getPriceState() == 1) {
			ivPriceState.setImageResource(2131165826);
			tvPriceState.setTextColor(getResources().getColor(R.color.black));
		} else {
			ivPriceState.setImageResource(2131165827);
			tvPriceState.setTextColor(getResources().getColor(2131034515));
		}
		String comment = schedule.getComment();
		String images = schedule.getImages();
		edtComment.setText(comment);

		// Each comma-separated piece becomes one grid entry, and a fresh GridAdapter is set so the
		// grid shows the new list.
		if (!TextUtils.isEmpty(images)) {
			photos.clear();
			String[] imageArray = images.split(",");
			for (String url : imageArray) {
				photos.add(url);
			}
			gridView.setVisibility(View.VISIBLE);
			adapter = new GridAdapter(getApplicationContext());
			gridView.setAdapter(adapter);
		} else {
			gridView.setVisibility(View.GONE);
		}

		// Comment and photo sections hide only when both the comment and the images are empty.
		if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(images)) {
			findViewById(R.id.lComment).setVisibility(View.GONE);
			findViewById(R.id.lMCS).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lComment).setVisibility(View.VISIBLE);
			findViewById(R.id.lMCS).setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(schedule.getVoice())) {
			findViewById(R.id.lYYXL).setVisibility(View.GONE);
			findViewById(R.id.lVoicePlay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lYYXL).setVisibility(View.VISIBLE);
			findViewById(R.id.lVoicePlay).setVisibility(View.VISIBLE);
			// The voice length is shown as voiceSecond followed by the “ mark.
			tvVoiceTime.setText(schedule.getVoiceSecond() + "“");
			ivVoicePlay.setImageResource(R.drawable.voice_play_3);
			// Plays only the locally cached copy that downVoice stores; until that download has
			// finished, a tap shows 录音文件不存在. Taps toggle between starting a new player with the
			// icon animation and stopping playback.
			lVoicePlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsUtil.onEvent("1schedue_2_06_detal_play_video");
					String voiceUrl = schedule.getVoice();
					if (!TextUtils.isEmpty(voiceUrl)) {
						// The cache name is the text after the last "/", e.g. ".../a1.amr" gives
						// "a1.amr"; downVoice derives the same path, and the two must match.
						String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1, voiceUrl.length());
						String basePath = FileUtils.getVoiceDir();
						String localPath = basePath + fileName; // 本地地址
						File file = new File(localPath);
						if (!file.exists()) {
							ToastUtil.showError("录音文件不存在！");
							return;
						}

						if (!playState) {
							mediaPlayer = new MediaPlayer();
							try {
								mediaPlayer.setDataSource(localPath);
								mediaPlayer.prepare();
								mediaPlayer.start();

								baseHandler.post(playRunnable); // 开启定时器
								playState = true;
								
								// 播放完毕后监听
				                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
				                	
				                    @Override
				                    public void onCompletion(MediaPlayer arg0) {  
				                        // The playState check keeps completion from resetting
				                        // state that a second tap has already reset.
				                        if(playState) {
				                        	ivVoicePlay.setImageResource(R.drawable.voice_play_3);
											
				                        	playState = false;
				                        	
				                        	// 停止计时
											baseHandler.removeCallbacks(playRunnable);
				                        }
				                    }  
				                });
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							playState = false;
							
							ivVoicePlay.setImageResource(R.drawable.voice_play_3);
							
							// 停止计时
							baseHandler.removeCallbacks(playRunnable);
						}
					}
				}
			});
		}
		
		// The whole base-info block hides only when comment, images and voice are all empty.
		if(TextUtils.isEmpty(comment) && TextUtils.isEmpty(images) && TextUtils.isEmpty(schedule.getVoice())) {
			findViewById(R.id.llBaseInfo).setVisibility(View.GONE);
		} else {
			findViewById(R.id.llBaseInfo).setVisibility(View.VISIBLE);
		}
		
		String contract = schedule.getContract();
		// An empty contract string leaves the contract section's visibility as it is; an empty
		// JSON array hides it.
		if (!TextUtils.isEmpty(contract)) {
			try {
				JSONArray jsonArrayContract = new JSONArray(contract);
				listContracts.clear();
				if(jsonArrayContract.length() > 0) {
					for (int i = 0; i < jsonArrayContract.length(); i++) {
						JSONObject jsonObject = jsonArrayContract.getJSONObject(i);
						Map<String, String> map = JsonUtils.toMap(jsonObject);
						listContracts.add(map);
					}

					lContract.setVisibility(View.VISIBLE);
					contractAdapter = new MapListAdapter(getApplicationContext(), listContracts, new MapListAdapter.ItemBinder() {
						@Override
						public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
							// Role codes "1"–"12" map to fixed labels, e.g. "3" → 策划师 and "12" →
							// 其他; anything else shows an empty label.
							String type = map.get("type");
							String typeStr = TextUtils.equals(type, "1") ? "新郎" : TextUtils.equals(type, "2") ? "新娘"
									: TextUtils.equals(type, "3") ? "策划师" : TextUtils.equals(type, "4") ? "助理"
											: TextUtils.equals(type, "5") ? "督导师" : TextUtils.equals(type, "6") ? "DJ师"
													: TextUtils.equals(type, "7") ? "VJ师" : TextUtils.equals(type, "8") ? "主持人"
															: TextUtils.equals(type, "9") ? "化妆师"
																	: TextUtils.equals(type, "10") ? "摄影师"
																			: TextUtils.equals(type, "11") ? "摄像师"
																					: TextUtils.equals(type, "12") ? "其他" : "";
							holder.texts.get(0).setText(typeStr);
							holder.edits.get(0).setText(map.get("name"));
							holder.edits.get(1).setText(map.get("phone"));
							// Contract rows are display only; the hint 未填写 appears where a name or
							// phone is empty.
							holder.edits.get(0).setEnabled(false);
							holder.edits.get(1).setEnabled(false);
							holder.edits.get(0).setHint("未填写");
							holder.edits.get(1).setHint("未填写");
							
							// The first image gets the schedule_alarm_delete drawable and is bound
							// to call the row's phone.
							holder.images.get(0).setImageResource(R.drawable.schedule_alarm_delete);
							callPhoneBindView(holder.images.get(0), map.get("phone"));
						}
					}, R.layout.activity_addschedule_contract_item);
					contractListView.setDivider(2131166104);
					contractListView.setAdapter(contractAdapter);
				} else {
					lContract.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reminder rows: types "1", "2" and "3" get the rehearsal, meeting and other labels, and
		// the time is formatted like the alarm dialog. A bad time leaves the second text as bound
		// before.
		alarmAdapter = new MapListAdapter(getApplicationContext(), listAlarms, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, final int position) {
				String type = map.get("type");
				String typeStr = TextUtils.equals(type, "1") ? "彩排时间：" : TextUtils.equals(type, "2") ? "约见时间："
						: TextUtils.equals(type, "3") ? "其他提醒：" : "";
				holder.texts.get(0).setText(typeStr);
				try {
					Date today = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date date = sdf.parse(map.get("time"));
					if(today.getYear() == date.getYear()) {
						sdf = new SimpleDateFormat("M月d日 HH:mm ");
					} else {
						sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm ");
					}
					
					String timeStr = sdf.format(date) + Schedule.getWeekStr(DateUtil.getWeek(date));
					holder.texts.get(1).setText(timeStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After a confirmed delete, the row is removed and the list refreshed, the section
				// hides when the list is empty, and the full remaining list is saved so the server
				// and the system alarms drop that reminder.
				holder.images.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new com.welvolio.view.AlertDialog(ScheduleDetailActivity_backup.this).builder().setTitle("提示").setMsg("确定要删除提醒？")
								.setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										listAlarms.remove(position);
										alarmListView.notifyChange();
										if(listAlarms.isEmpty()) {
											lAlarm.setVisibility(View.GONE);
										}
										saveScheduleAlarm();
									}
								}).setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
				});
			}
		}, R.layout.activity_addschedule_alarm_item);
		alarmListView.setDivider(2131166104);
		alarmListView.setAdapter(alarmAdapter);
		// Tapping a reminder opens AddScheduleAlarmActivity with request 666 and the row index;
		// onActivityResult then updates that row in place.
		alarmListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object entity) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("scheduleDate", schedule.getScheduleDate());
				map.put("scheduleTime", schedule.getTime());
				map.put("specificTime", schedule.getSpecificTime());
				
				map.put("position", position);
				map.put("type", listAlarms.get(position).get("type"));
				map.put("address", listAlarms.get(position).get("address"));
				map.put("time", listAlarms.get(position).get("time"));
				map.put("comment", listAlarms.get(position).get("comment"));
				map.put("alarmTime1", listAlarms.get(position).get("alarmTime1"));
				map.put("alarmTime2", listAlarms.get(position).get("alarmTime2"));
				
				startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
			}
		});
		
		String alarms = schedule.getAlarms();
		// The list is always cleared, but only a non-empty JSON array changes the section's
		// visibility; an empty or "[]" value leaves it as laid out.
		listAlarms.clear();
		if(!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")){
			try {
				JSONArray aralmArray = new JSONArray(alarms);
				if(aralmArray.length() > 0) {
					for (int i = 0; i < aralmArray.length(); i++) {
						JSONObject jsonObject = aralmArray.getJSONObject(i);
						Map<String, String> map = JsonUtils.toMap(jsonObject);
						
						listAlarms.add(map);
					}
					lAlarm.setVisibility(View.VISIBLE);
					alarmListView.notifyChange();
				} else {
					lAlarm.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(schedule.getModifyTime())) {
			tvEditDate.setText(schedule.getModifyTime());
		}

		// Delete is offered only for confirmed schedules; the reserve panel, holding confirm and
		// extend, only for reserved ones.
		if (schedule.getType() == 1) { // 已定
			btnDelete.setVisibility(View.VISIBLE);
			lYuLiu.setVisibility(View.GONE);
		} else { // 预留
			lYuLiu.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
		}

		downVoice();

		// With the teamCheck extra set, the screen is read-only: no 编辑 button, and delete, reserve
		// and add-reminder controls are hidden.
		if (!getIntent().getBooleanExtra("teamCheck", false)) {
			setTitleButton("编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScheduleDetailActivity_backup.this, AddScheduleActivity.class);
					intent.putExtra("schedule", schedule);
					intent.putExtra("kefuAccessToken", kefuAccessToken);
					intent.putExtra("accessToken", accessToken);
					// Request 123 is handled in onActivityResult, which closes this screen after a
					// successful edit.
					startActivityForResult(intent, 123);

					StatisticsUtil.onEvent("1schedue_2_01_detal_edit");
				}
			});
		} else {
			btnDelete.setVisibility(View.GONE);
			lYuLiu.setVisibility(View.GONE);
			btnAddAlarm.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads the recording once into the voice directory. An existing file is never fetched
	 * again.
	 */
	public void downVoice() {
		try {
			String voiceUrl = schedule.getVoice();
			if (!TextUtils.isEmpty(voiceUrl)) {
				// Same name derivation as the play handler, so the finished file lands exactly
				// where playback looks.
				String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1, voiceUrl.length());
				String basePath = FileUtils.getVoiceDir();
				final String localPath = basePath + fileName; // 本地地址
				File file = new File(localPath);
				if (!file.exists()) { // 不存在，下载
					// The voice directory is created on first use so the download has a parent to
					// write into.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// The download goes to a temporary name and is renamed once complete, so a
					// failed or unfinished download leaves no file at the playback path.
					OkGo.<File>get(voiceUrl).tag(ScheduleDetailActivity_backup.this).execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName() + ".tmp") {
						@Override
						public void onSuccess(File file, Call call, Response response) {
							// The callback's file is the .tmp download; renaming moves it onto
							// localPath.
							file.renameTo(new File(localPath));
						}

						@Override
						public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 123) {
				ScheduleNotifier.notifyChanged(getApplicationContext());
				setResult(Activity.RESULT_OK);
				finish();
			} else if (requestCode == 666) {
				int position = data.getIntExtra("position", -1);
				String alarmAndroidId1 = data.getStringExtra("alarmAndroidId1");
				String alarmAndroidId2 = data.getStringExtra("alarmAndroidId2");
				String alarmIosId = data.getStringExtra("alarmIosId");
				String type = data.getStringExtra("type");
				String address = data.getStringExtra("address");
				String time = data.getStringExtra("time");
				String comment = data.getStringExtra("comment");
				String alarmTime1 = data.getStringExtra("alarmTime1");
				String alarmTime2 = data.getStringExtra("alarmTime2");
				
				Map<String, String> map = new HashMap<String, String>();
				// Position -1, which is also the default when the result carries none, appends a
				// new map. Any other value overwrites the fields of that existing row, e.g.
				// position 2 updates listAlarms.get(2) without appending.
				if(position != -1) {
					map = listAlarms.get(position);
				}
				map.put("alarmAndroidId1", alarmAndroidId1);
				map.put("alarmAndroidId2", alarmAndroidId2);
				map.put("alarmIosId", alarmIosId);
				
				map.put("type", type);
				map.put("address", address);
				map.put("time", time);
				map.put("comment", comment);
				map.put("alarmTime1", alarmTime1);
				map.put("alarmTime2", alarmTime2);
				if(position == -1) {
					listAlarms.add(map);
				}
				lAlarm.setVisibility(View.VISIBLE);
				alarmListView.notifyChange();
				
				// 提交修改
				saveScheduleAlarm();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		com.welvolio.view.AlertDialog dialog;
		if (v.getId() == R.id.btnDeleteFormal || v.getId() == R.id.btnDelete) {
			dialog = new com.welvolio.view.AlertDialog(this).builder().setTitle("提示").setMsg("确定要删除档期？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsUtil.onEvent("1schedue_2_02_detal_delete");
							// Local schedules are removed from ScheduleCache with no network call.
							if (schedule.isLocal()) {
								ScheduleCache.deleteSchedule(schedule.getScheduleId());
								setResult(Activity.RESULT_OK);
								ScheduleNotifier.notifyChanged(getApplicationContext());
								finish();
								return;
							}

							HttpParams params = new HttpParams();
							params.put("id", schedule.getScheduleId());
							params.put("accessToken", accessToken);
							params.put("kefuAccessToken", kefuAccessToken);

							OkGo.<JSONObject>post(MyApplication.baseUrl + "deleteSchedule.do").tag(ScheduleDetailActivity_backup.this).params(params)
									.execute(new ProgressJsonCallback(ScheduleDetailActivity_backup.this, "提交数据") {
										@Override
										public void onSuccess(int code, String msg, JSONObject jsonData, String rootDatajsonKey) throws Exception {
											if (code == 1) {

												// The points message appears only for kefu sessions
												// whose response includes integralInfo; the rank
												// text is added only when rank is below zero.
												if (StringUtil.isNotEmpty(kefuAccessToken) && !jsonData.isNull("integralInfo")) {
													JSONObject jsonObject = jsonData.getJSONObject("integralInfo");
													String integral = jsonObject.getString("integral");
													int rank = jsonObject.getInt("rank");
													String message = "删除档期，积分" + integral;

													if (rank < 0) {
														message += ("，排名" + rank);
													}

													ToastUtil.showInfo(message);

												}
												
												// After a server-side delete, both system alarms of
												// every reminder that has an id are cancelled, since
												// the schedule they belong to no longer exists.
												if(listAlarms.size() > 0) {
													for(int i=0; i<listAlarms.size(); i++) {
														if(!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1"))) {
															AlarmScheduler.cancelAlarm(ScheduleDetailActivity_backup.this, Integer.parseInt(listAlarms.get(i).get("alarmAndroidId1")));
														}
														if(!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2"))) {
															AlarmScheduler.cancelAlarm(ScheduleDetailActivity_backup.this, Integer.parseInt(listAlarms.get(i).get("alarmAndroidId2")));
														}
													}
												}
												
												ScheduleNotifier.notifyChanged(getApplicationContext());
												
												setResult(Activity.RESULT_OK);
												finish();
											}
										}
									});
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		} else if (v.getId() == R.id.btnConfirm) {
			StatisticsUtil.onEvent("1schedue_2_04_detal_confirm_order");
			dialog = new com.welvolio.view.AlertDialog(this).builder().setTitle("提示").setMsg("确定订单？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// For a local schedule, only the in-memory object is switched to
							// confirmed with no reserved days, and no request is sent.
							if (schedule.isLocal()) {
								schedule.setType(1);
								schedule.setReservedTime(null);
								ToastUtil.show("确认订单成功！");
								setResult(Activity.RESULT_OK);
								finish();
								return;
							}

							HttpParams params = new HttpParams();
							params.put("id", schedule.getScheduleId());
							params.put("accessToken", accessToken);
							params.put("kefuAccessToken", kefuAccessToken);

							OkGo.<JSONObject>post(MyApplication.baseUrl + "confirmSchedule.do").tag(ScheduleDetailActivity_backup.this)
									.params(params).execute(new ProgressJsonCallback(ScheduleDetailActivity_backup.this, "提交数据") {
										@Override
										public void onSuccess(int code, String msg, JSONObject jsonData, String rootDatajsonKey) throws Exception {
											// RESULT_OK is set even when code is not 1, so the
											// caller refreshes anyway; the screen closes only on
											// success.
											setResult(Activity.RESULT_OK);

											if (code == 1) {
												ToastUtil.show("确认订单成功！");
												
												ScheduleNotifier.notifyChanged(getApplicationContext());
												
												finish();
											}
										}
									});
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		} else if (v.getId() == R.id.btnLongYuLiu) {
			StatisticsUtil.onEvent("1schedue_2_03_detal_long_yuliu");
			final Dialog yuliuDialog = new Dialog(this, R.style.dialog_contact_pick);
			yuliuDialog.setCanceledOnTouchOutside(false);
			LayoutInflater inflaterDl = LayoutInflater.from(getApplicationContext());
			View layout = inflaterDl.inflate(R.layout.activity_scheduledetail_yuliu_dialog, null);

			final EditText editText = (EditText) layout.findViewById(R.id.et_input_group_subject);
			editText.setText(schedule.getReservedTime() + "");
			TextView btnPress = (TextView) layout.findViewById(R.id.tv_cancle);
			btnPress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					yuliuDialog.dismiss();
				}
			});
			TextView btnCancle = (TextView) layout.findViewById(R.id.tv_commit);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation: empty input gives 预留天数不能为空; "0" or a negative number gives 不能为0;
					// non-numeric input such as "abc" makes parseInt throw and gives 请输入正确的预留天数.
					final String longDay = editText.getText().toString().trim();
					if (TextUtils.isEmpty(longDay)) {
						ToastUtil.show("预留天数不能为空");
						return;
					}

					try {
					    if(Integer.parseInt(longDay) <= 0){
							ToastUtil.show("预留天数不能为0！");
							
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show("请输入正确的预留天数");
						return;
					}

					// The dialog closes only after validation passes, so invalid input can be
					// corrected in place.
					yuliuDialog.dismiss();

					HttpParams params = new HttpParams();
					params.put("id", schedule.getScheduleId());
					params.put("reservedTime", longDay);
					params.put("accessToken", accessToken);
					params.put("kefuAccessToken", kefuAccessToken);

					OkGo.<JSONObject>post(MyApplication.baseUrl + "editScheduleEeservedTime.do").tag(ScheduleDetailActivity_backup.this)
							.params(params).execute(new ProgressJsonCallback(ScheduleDetailActivity_backup.this, "提交数据") {
								@Override
								public void onSuccess(int code, String msg, JSONObject jsonData, String rootDatajsonKey) throws Exception {
									// On success, the label and the in-memory schedule get the new
									// day count; RESULT_OK is set whatever the code.
									if (code == 1) {
										ToastUtil.show("修改预留天数成功！");
										
										tvYuLiuDay.setText(longDay + "天");
										ScheduleNotifier.notifyChanged(getApplicationContext());
										
										schedule.setReservedTime(Integer.parseInt(longDay));
									}

									setResult(Activity.RESULT_OK);
								}
							});
				}
			});

			yuliuDialog.setContentView(layout);
			yuliuDialog.show();

			return;
		} else {
			// Of the remaining ids only btnAddAlarm is handled; any other click has no effect
			// beyond super.onClick.
			if (v.getId() == R.id.btnAddAlarm) {
				AlarmPopupWindow window = new AlarmPopupWindow(this);
				window.show(this);
			}
			return;
		}

		dialog.show();
	}

	/**
	 * Bottom sheet offering three reminder kinds. Each button starts AddScheduleAlarmActivity with
	 * request 666, a type of "1", "2" or "3" and empty reminder fields; only the rehearsal button
	 * pre-fills the schedule's address.
	 */
	class AlarmPopupWindow extends BottomPushPopupWindow<Void> {
		public AlarmPopupWindow(Context context) {
			super(context, null);
		}

		@Override
		protected View generateCustomView(Void data) {
			View view = View.inflate(context, R.layout.activity_addschedule_alarm_popwindow, null);

			view.findViewById(R.id.btnCaiPai).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", schedule.getScheduleDate());
					map.put("scheduleTime", schedule.getTime());
					map.put("specificTime", schedule.getSpecificTime());
					
					map.put("positon", -1);
					map.put("type", String.valueOf(1));
					map.put("address", schedule.getAddress());
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					
					startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});

			view.findViewById(R.id.btnYHYJ).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", schedule.getScheduleDate());
					map.put("scheduleTime", schedule.getTime());
					map.put("specificTime", schedule.getSpecificTime());
					
					map.put("positon", -1);
					map.put("type", String.valueOf(2));
					map.put("address", "");
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					
					startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});

			view.findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", schedule.getScheduleDate());
					map.put("scheduleTime", schedule.getTime());
					map.put("specificTime", schedule.getSpecificTime());
					
					map.put("positon", -1);
					map.put("type", String.valueOf(3));
					map.put("address", "");
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					
					startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});

			view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			return view;
		}
	}
	
    /**
     * Handles the alarm broadcast while this screen exists. For an id that AppPreferenceStore
     * reports as available, it replaces the schedule from the JSON string extra, rebinds the
     * views, lights the screen and restarts the alarm sequence. If parsing fails, the previous
     * schedule is kept and rebound.
     */
    class AlarmReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		// 根据闹钟ID设置
    		if(AppPreferenceStore.isAlarmAvailable(intent.getIntExtra("alarmId", 0))) {
    			if(alarmDialog != null && alarmDialog.isShowing()) {
    				alarmDialog.dismiss();
        		}
    			
    			try {
    				String data = intent.getStringExtra("schedule");
    				JSONObject jsonObject = new JSONObject(data);
    				schedule = JsonUtils.toBean(jsonObject, Schedule.class);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
            	setDetailData();
            	
            	acquireWakeLock();
            	
            	setAlarmDialog(intent);
    		}
    		// Runs for available and unavailable ids alike; when the broadcast is ordered,
    		// receivers later in the order do not get it.
    		abortBroadcast();
		}
    }
    
    @Override
    public void onPause() {
		super.onPause();
		// The wake lock is held only while an alarm screen is in the foreground; onResume takes it
		// again when the user returns.
		if(isAlarm) {
			releaseWakeLock();
		}
	}
    
    @Override
    public void onResume() {
		super.onResume();
		if(isAlarm) {
			acquireWakeLock();
		}
	}

    @Override
    protected void onDestroy() {
    	// Unregistered first, before teardown, so no alarm broadcast can reach this receiver while
    	// the activity is being destroyed.
    	unregisterReceiver(alarmReceiver);
    	
    	super.onDestroy();
    	// Stops voice playback if it is still running when the screen closes.
    	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			playState = false;
		}
    }
}
