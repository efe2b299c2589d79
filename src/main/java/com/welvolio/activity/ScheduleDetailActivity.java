/*
 * Shows one schedule fetched from the server and lets the user act on it: edit, delete, confirm,
 * extend the reserved days, mark the price settled, manage reminder alarms, play a voice note and
 * open the rite-process, other-schedule, poster and questionnaire screens. onCreate registers two
 * broadcast receivers and resolves the tokens, then loadDetail posts getScheduleDetail.do, builds
 * the shared schedule object, and calls setDetailData to bind every view and listener before
 * setAlarmDialog checks the launch intent for alarm extras. Most click handlers read schedule,
 * listAlarms or scheduleOtherList, so they rely on loadDetail having succeeded first. A second
 * path starts in AlarmReceiver, which replaces schedule from a broadcast, rebinds the views and
 * rings a looping alarm with vibration and a wake lock until the user confirms or AlarmRunnable
 * times it out.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.cache.ScheduleCache;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.FileUtils;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.StringUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.WenJuanWindow;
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
 * 档期详情Activity
 */
public class ScheduleDetailActivity extends BaseActivity {
	private Button btnConfirm;
	/**
	 * onClick treats a click on the view with id button_delete the same as a click on lDelete.
	 */
	@ID("button_delete")
	private Button btnDeleteYuLiu;
	private Button btnLongYuLiu;
	private View lSchedulePoster;
	private View lDelete;
	private View lBottom;
	private View lYuLiu;
	private View lAlarm;
	private LinearListView alarmListView;
	/**
	 * Rebuilt on every setDetailData call over the listAlarms list; rows are redrawn with
	 * alarmListView.notifyChange after the list changes.
	 */
	private MapListAdapter alarmAdapter;
	private TextView tvAddAlarm;
	private View lPriceState;
	private View lVoicePlay;
	private ImageView ivVoicePlay;
	private TextView tvVoiceTime;
	private View lContract;
	private LinearListView contractListView;
	private MapListAdapter contractAdapter;
	private ScrollListView scheduleOtherListView;
	private ScheduleOtherAdapter scheduleOtherAdapter;
	private View lScheduleOther;
	private View lRiteProcess;
	@ID("lRiteProcessAdd")
	private View lRiteProcessCreate;
	@ID("lRiteProcessBtn")
	private View lRiteProcessCheck;
	private View lScheduleOtherAdd;
	private View lWenJuan;
	private View lWenJuanBtn;
	private TextView tvWenJuanNew;

	/**
	 * Null until the first successful loadDetail response; AlarmReceiver can replace it with the
	 * schedule carried by an alarm broadcast.
	 */
	private Schedule schedule;
	private EditText edtCompany;
	private EditText edtPlannerName;
	private EditText edtPlannerPhone;
	private EditText edtPricePaid;
	private EditText edtPriceTotal;
	private EditText edtAddress;
	private EditText edtComment;
	private GridView gridView;
	private GridAdapter adapter;
	private TextView tvScheduleDate;
	
	private TextView tvYuLiuDay;
	private TextView tvLunar;
	
	private ImageView ivPriceState;
	private TextView tvPriceState;
	
	/**
	 * Sent with every write request; when no kefuAccessToken extra is present it comes from
	 * AppPreferenceStore, otherwise from the intent's accessToken extra.
	 */
	private String accessToken;
	/**
	 * A non-empty value switches the screen into a reduced mode: the questionnaire, rite-process
	 * and other-schedule sections are hidden.
	 */
	private String kefuAccessToken;

	/**
	 * Image URLs split from the schedule's comma-separated images string; GridAdapter reads this
	 * list directly for its count and rows.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private List<Map<String,String>> listContracts = new ArrayList<Map<String,String>>();
	private TextView tvEditDate;
	/**
	 * One map per reminder with keys type, address, time, comment, alarmTime1, alarmTime2,
	 * alarmAndroidId1, alarmAndroidId2 and alarmIosId; a map's index is the row position passed to
	 * and returned from AddScheduleAlarmActivity.
	 */
	private List<Map<String, String>> listAlarms = new ArrayList<Map<String,String>>();
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both receivers are registered before the content view is set, and both are unregistered
		// in onDestroy, so each registration here must keep a matching unregister there.
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter();
		// With priority 1000 this receiver is among the first to get the ordered alarm broadcast;
		// AlarmReceiver then calls abortBroadcast so lower-priority receivers do not also handle
		// it.
		intentFilter.setPriority(1000);
		intentFilter.addAction("com.welvolio.receiver.AlarmReceiver.ACTION");
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, intentFilter);
		}
		

		// Created here because, unlike alarmReceiver, this field has no initializer.
		riteProcessReceiver = new RiteProcessReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.welvolio.util.ScheduleUtil.SCHEDULE_DETAIL_RITE_PROCESS_ACTION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(riteProcessReceiver, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(riteProcessReceiver, intentFilter2);
		}

		setContentView(R.layout.activity_schedule_detail);
		setTitleMessage("档期详情");
		setBackButton();

		// With no kefuAccessToken extra the user's own stored token is used; with one, the caller
		// must also pass the accessToken extra, since it is then read from the intent.
		kefuAccessToken = getIntent().getStringExtra("kefuAccessToken");
		if (TextUtils.isEmpty(kefuAccessToken)) {
			accessToken = AppPreferenceStore.getAccessToken();
		}else {
			accessToken = getIntent().getStringExtra("accessToken");
		}
		
		// The questionnaire section is hidden both for customer-service sessions and for
		// team-check views.
		if (!TextUtils.isEmpty(kefuAccessToken) || getIntent().getBooleanExtra("teamCheck", false)) {
			lWenJuan.setVisibility(View.GONE);
		}

		loadDetail();

	}
	
	
	/**
	 * Fetches the schedule named by the intent's scheduleId extra and copies every field into a
	 * new Schedule; getString and getInt from org.json throw when a key is missing, so every key
	 * read here except teamSchedulePriceHide is required in the response.
	 */
	private void loadDetail() {
		HttpParams parms = new HttpParams();
		parms.put("scheduleId", getIntent().getStringExtra("scheduleId"));
		parms.put("kefuAccessToken", kefuAccessToken);
		OkGo.post(MyApplication.apiRootUrl + "getScheduleDetail.do").tag(this).params(parms)
				.execute(new ProgressJsonCallback(this, "加载数据") {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String extra)
							throws Exception {
						// Code 1 means success; any other code shows the server message in a
						// dialog and leaves the previous schedule and views untouched.
						if (code == 1) {
							String scheduleId = data.getString("scheduleId");
							Integer time = data.getInt("time");
							Integer type = data.getInt("type");
							String scheduleDate = data.getString("scheduleDate");
							String reservedTime = data.getString("reservedTime");
							String lunar = data.getString("lunar");
							String specificTime = data.getString("specificTime");
							Integer week = data.getInt("week");
							String company = data.getString("company");
							String plannerName = data.getString("plannerName");
							String plannerPhone = data.getString("plannerPhone");
							String address = data.getString("address");
							String pricePaid = data.getString("pricePaid");
							String priceTotal = data.getString("priceTotal");
							Integer priceState = data.getInt("priceState");
							String comment = data.getString("comment");
							String images = data.getString("images");
							String voice = data.getString("voice");
							Integer voiceSecond = data.getInt("voiceSecond");
							String contract = data.getString("contract");
							String alarms = data.getString("alarms");
							String modifyTime = data.getString("modifyTime");
							String riteProcess = data.getString("riteProcess");
							String teamScheduleId = data.getString("teamScheduleId");
							String members = data.getString("members");
							String scheduleOthers = data.getString("scheduleOthers");
							// Defaults to "0" when the key is absent or JSON null.
							String teamSchedulePriceHide = "0";
							if (!data.isNull("teamSchedulePriceHide")) {
								teamSchedulePriceHide = data.getString("teamSchedulePriceHide");
							}

							// scheduleOthers arrives as a JSON array string; clearing before
							// addAll makes a reload replace the list instead of appending
							// duplicates.
							JSONArray scheduleOtherArray = new JSONArray(scheduleOthers);
							scheduleOtherList.clear();
							scheduleOtherList.addAll(JsonUtils.jsonArrayToMapList(scheduleOtherArray));

							schedule = new Schedule();
							// Long.parseLong throws on a non-numeric id, which aborts the rest of
							// this handler.
							schedule.setScheduleId(Long.parseLong(scheduleId));
							schedule.setScheduleDate(scheduleDate);
							schedule.setTime(time);
							schedule.setType(type);
							// reservedTime is set only when numeric, so values such as an empty
							// string leave the Schedule default in place.
							if (StringUtil.isNumeric(reservedTime)) {
								schedule.setReservedTime(Integer.parseInt(reservedTime));
							}
							
							schedule.setLunar(lunar);
							schedule.setSpecificTime(specificTime);
							schedule.setWeek(week);
							schedule.setCompany(company);
							schedule.setPlannerName(plannerName);
							schedule.setPlannerPhone(plannerPhone);
							schedule.setAddress(address);
							schedule.setPricePaid(pricePaid);
							schedule.setPriceTotal(priceTotal);
							schedule.setPriceState(priceState);
							schedule.setComment(comment);
							schedule.setImages(images);
							schedule.setVoice(voice);
							schedule.setVoiceSecond(voiceSecond);

							schedule.setContract(contract);
							schedule.setAlarms(alarms);
							schedule.setModifyTime(modifyTime);
							schedule.setRiteProcess(riteProcess);
							schedule.setTeamScheduleId(teamScheduleId);
							schedule.setMembers(members);
							schedule.setTeamSchedulePriceHide(teamSchedulePriceHide);

							// Views are bound first so the alarm dialog, if any, opens over a
							// filled screen; setAlarmDialog does nothing unless the launch intent
							// carries a marryDate extra.
							setDetailData();
							//启动闹钟
							setAlarmDialog(getIntent());
						} else {
							showAlertDialog(msg);
						}
					}
				});
	}

	/**
	 * Unregisters the receivers registered in onCreate, then stops voice playback if it is still
	 * running and clears the playing flag.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(alarmReceiver);
		unregisterReceiver(riteProcessReceiver);
		super.onDestroy();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			playState = false;
		}

	}

	/**
	 * Filled by loadDetail from the scheduleOthers array and read by ScheduleOtherAdapter and the
	 * list's click handler.
	 */
	private List<Map<String,String>> scheduleOtherList = new ArrayList<Map<String,String>>();
	/**
	 * Request codes for the activities started from this screen; onActivityResult reloads the
	 * detail when either other-schedule code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SCHEDULE_OTHER_DETAIL = 555;
	private static final int REQUEST_CODE_SCHEDULE_OTHER_ADD = 556;
	private static final int REQUEST_CODE_RITE_PROCESS_ADD = 888;
	private static final int REQUEST_CODE_RITE_PROCESS_CHECK = 889;

	/**
	 * Rebinds every view from schedule and recreates adapters and listeners; it runs after each
	 * successful load and after each accepted alarm broadcast, so it must stay safe to call
	 * repeatedly.
	 */
	private void setDetailData() {
		
		findViewById(R.id.lCompany).setVisibility(View.VISIBLE);
		lSchedulePoster.setOnClickListener(this);
		
		lDelete.setOnClickListener(this);
		// A time value of 0 hides the time row.
		if (schedule.getTime() == 0) {
			findViewById(R.id.lTime).setVisibility(View.GONE);
		}
		// Type 2 is the reserved kind: the label shows the reserved day count and tapping it opens
		// the extension dialog through onClick.
		if (schedule.getType() == 2) {
			tvYuLiuDay.setText("预留" + schedule.getReservedTime() +"天");
			tvYuLiuDay.setVisibility(View.VISIBLE);
			tvYuLiuDay.setOnClickListener(this);
		}else {
			tvYuLiuDay.setVisibility(View.INVISIBLE);
		}
		
		// The header date omits the year when the schedule falls in the current year and includes
		// it otherwise.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(schedule.getScheduleDate());
			Date now = new Date();
			SimpleDateFormat dateF = new SimpleDateFormat("M月d日");
			if (date.getYear() != now.getYear()) {
				dateF = new SimpleDateFormat("yyyy年M月d日");
			}
			
			tvLunar.setText(schedule.getLunar() + " " + Schedule.getWeekStr(schedule.getWeek()));
			
			String s = schedule.getSpecificTime();
			// "00:00" is treated as no specific time, so the header falls back to the text that
			// Schedule.getTimeStr gives for the time slot; a value like "09:30" is shown as is.
			if (!TextUtils.isEmpty(s) && !TextUtils.equals(s, "00:00")) {
				tvScheduleDate.setText(dateF.format(date) + " " + s);
			}else{
				tvScheduleDate.setText(dateF.format(date) + " " + Schedule.getTimeStr(schedule.getTime()));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		edtCompany.setText(schedule.getCompany());
		edtPlannerName.setText(schedule.getPlannerName());
		edtPlannerPhone.setText(schedule.getPlannerPhone());
		// The phone icon is shown and bound only when a planner phone exists.
		if (!TextUtils.isEmpty(schedule.getPlannerPhone())) {
			ivPlanner.setVisibility(View.VISIBLE);
			callPhoneBindView(ivPlanner, schedule.getPlannerPhone());
		}else {
			ivPlanner.setVisibility(View.INVISIBLE);
		}
		
		edtAddress.setText(schedule.getAddress());
		edtPricePaid.setText(schedule.getPricePaid());
		edtPriceTotal.setText(schedule.getPriceTotal());
		
		// priceState 1 is the settled state that the lPriceState click sets, shown with the dark
		// icon and text; any other value uses the light style.
		if (schedule.getPriceState() == 1) {
			ivPriceState.setImageResource(R.drawable.biaoq_01);
			tvPriceState.setTextColor(getResources().getColor(R.color.black));
		}else {
			ivPriceState.setImageResource(R.drawable.biaoq_02);
			tvPriceState.setTextColor(getResources().getColor(R.color.color_black_light));
		}
		
		
		String comment = schedule.getComment();
		String images = schedule.getImages();

		edtComment.setText(comment);

        // Each comma-separated entry becomes one grid cell; a fresh adapter is set each time so
        // the grid matches the reloaded list.
        if (!TextUtils.isEmpty(images)) {
			this.photos.clear();
            String[] ps = images.split(",");
			for (String p : ps) {
				this.photos.add(p);
			}
			gridView.setVisibility(View.VISIBLE);
			adapter = new GridAdapter(getApplicationContext());
			gridView.setAdapter(adapter);
		} else {
			gridView.setVisibility(View.GONE);
		}

		// The comment area stays visible when either the comment or the images are present.
		if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(images)) {
			findViewById(R.id.lComment).setVisibility(View.GONE);
			findViewById(R.id.horizontalScrollView1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lComment).setVisibility(View.VISIBLE);
			findViewById(R.id.horizontalScrollView1).setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(schedule.getVoice())) {
			findViewById(R.id.horizontalScrollView2).setVisibility(View.GONE);
			findViewById(R.id.lVoice).setVisibility(View.GONE);
			findViewById(R.id.lVoiceLine).setVisibility(View.GONE);
		} else {
			findViewById(R.id.horizontalScrollView2).setVisibility(View.VISIBLE);
			findViewById(R.id.lVoice).setVisibility(View.VISIBLE);
			findViewById(R.id.lVoiceLine).setVisibility(View.VISIBLE);
			
			// Shows the recorded length in seconds followed by a closing quote mark.
			tvVoiceTime.setText(schedule.getVoiceSecond() + "“");
			ivVoicePlay.setImageResource(R.drawable.luyin_07);
			
			
			// Plays the voice note from the local copy that downVoice saves, not from the URL; one
			// tap starts playback and the icon animation, the next tap stops both.
			lVoicePlay.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsUtil.recordEvent("1schedue_2_06_detal_play_video");
					String voiceUrl = schedule.getVoice();
					if (!TextUtils.isEmpty(voiceUrl)) {
						// The local file name is the part of the URL after its last slash, the
						// same name downVoice writes to.
						String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/")+1, voiceUrl.length());
						String filePath = FileUtils.getVoiceDir()+fileName;
						
						File file = new File(filePath);
						if (!file.exists()) {
							ToastUtil.showWarning("录音文件不存在！");
						}else {
							// playState, not the player itself, decides whether this tap stops or
							// starts, so every path that ends playback must also reset it.
							if (playState) {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
								
								playState = false;
								ivVoicePlay.setImageResource(R.drawable.luyin_07);
								baseHandler.removeCallbacks(playRunnable);
							}else {
								// prepare runs synchronously on the UI thread before start; any of
								// the three caught exceptions leaves playState false so the next
								// tap tries again.
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(filePath);
									mediaPlayer.prepare();
									mediaPlayer.start();
									
									baseHandler.post(playRunnable);
									playState = true;
									// Resets the icon and stops the animation only if playback is
									// still marked active, so a stop tap that already did this is
									// not repeated.
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											if (playState) {
												ivVoicePlay.setImageResource(R.drawable.luyin_07);
												playState = false;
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
							}
						}
					}
				}
			});
		}

		// The separator below the company row shows when any of comment, images or voice is
		// present.
		if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(images) && TextUtils.isEmpty(schedule.getVoice())) {
			findViewById(R.id.lCompanyLine).setVisibility(View.GONE);
		}else {
			findViewById(R.id.lCompanyLine).setVisibility(View.VISIBLE);
		}
		String contracts = schedule.getContract();
		// The contracts string is a JSON array of objects; an empty array hides the section, while
		// an empty string leaves the section's visibility untouched.
		if (!TextUtils.isEmpty(contracts)) {
			try {
				JSONArray contractsArray = new JSONArray(contracts);
				listContracts.clear();
				if (contractsArray.length()>0) {
					for (int i = 0; i < contractsArray.length(); i++) {
						Map<String,String> contractMap = JsonUtils.jsonToMap(contractsArray.getJSONObject(i));
						listContracts.add(contractMap);
					}
					
					lContract.setVisibility(View.VISIBLE);
					contractAdapter = new MapListAdapter(getApplicationContext(), listContracts, new MapListAdapter.ItemBinder() {
						@Override
						public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> item,
								int position) {
							// Maps type codes "1" to "12" to role labels such as groom, bride,
							// planner and photographer; any other code shows a blank label.
							String contractDesc = "";
							String type = item.get("type");
							if(TextUtils.equals(type, "1")) {
								contractDesc = "新郎";
							}else if(TextUtils.equals(type, "2")) {
								contractDesc = "新娘";
							}else if(TextUtils.equals(type, "3")) {
								contractDesc = "策划师";
							}else if(TextUtils.equals(type, "4")) {
								contractDesc = "助理";
							}else if(TextUtils.equals(type, "5")) {
								contractDesc = "督导师";
							}else if(TextUtils.equals(type, "6")) {
								contractDesc = "DJ师";
							}else if(TextUtils.equals(type, "7")) {
								contractDesc = "VJ师";
							}else if(TextUtils.equals(type, "8")) {
								contractDesc = "主持人";
							}else if(TextUtils.equals(type, "9")) {
								contractDesc = "化妆师";
							}else if(TextUtils.equals(type, "10")) {
								contractDesc = "摄影师";
							}else if(TextUtils.equals(type, "11")) {
								contractDesc = "摄像师";
							}else if(TextUtils.equals(type, "12")) {
								contractDesc = "其他";
							}
							viewHolder.textViews.get(0).setText(contractDesc);
							viewHolder.editTexts.get(0).setText(item.get("name"));
							viewHolder.editTexts.get(1).setText(item.get("phone"));
							// Both fields are disabled, so the contract rows are read-only here.
							viewHolder.editTexts.get(0).setEnabled(false);
							viewHolder.editTexts.get(1).setEnabled(false);
							viewHolder.editTexts.get(0).setHint("未填写");
							viewHolder.editTexts.get(1).setHint("未填写");
							
							viewHolder.imageViews.get(0).setImageResource(R.drawable.tongyong_07);
							callPhoneBindView(viewHolder.imageViews.get(0), item.get("phone"));
						}
					}, R.layout.item_map_add_contract_2);
					contractListView.setDivider(R.drawable.none);
					contractListView.setAdapter(contractAdapter);
				}else {
					lContract.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(schedule.getModifyTime())) {
			tvEditDate.setText(schedule.getModifyTime());
		}

		// Reserved schedules show the reservation bar instead of the normal bottom bar.
		if (schedule.getType() == 2) {
			lYuLiu.setVisibility(View.VISIBLE);
			lBottom.setVisibility(View.GONE);
		}else {
			lBottom.setVisibility(View.VISIBLE);
			lYuLiu.setVisibility(View.GONE);
		}
		
		// Starts fetching the voice file now so the play handler finds it on disk later.
		downVoice();
		
		// Without the teamCheck extra the screen is editable; with it every edit control, the
		// reminder section and the rite-process and other-schedule sections are hidden.
		if (!getIntent().getBooleanExtra("teamCheck", false)) {
			lPriceState.setOnClickListener(this);
			setTitleButton("编辑", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor returns through request code 123, and onActivityResult then
					// finishes this screen with RESULT_OK instead of rebinding it.
					Intent intent = new Intent(ScheduleDetailActivity.this, AddScheduleActivity.class);
					intent.putExtra("schedule", schedule);
					intent.putExtra("kefuAccessToken", kefuAccessToken);
					intent.putExtra("accessToken", accessToken);
					startActivityForResult(intent, 123);
					StatisticsUtil.recordEvent("1schedue_2_01_detal_edit");
				}
			});
			
			
			// Only role 2 sees the rite-process section; a riteProcess value of exactly "1" shows
			// the check button, and any other value or an empty one shows the create button.
			if(AppPreferenceStore.getRole() == 2) {
				lRiteProcess.setVisibility(View.VISIBLE);
				lRiteProcessCreate.setOnClickListener(this);
				lRiteProcessCheck.setOnClickListener(this);
				
				if (TextUtils.isEmpty(schedule.getRiteProcess()) || !TextUtils.equals(schedule.getRiteProcess(), "1")) {
					lRiteProcessCheck.setVisibility(View.GONE);
					lRiteProcessCreate.setVisibility(View.VISIBLE);
				}else {
					lRiteProcessCheck.setVisibility(View.VISIBLE);
					lRiteProcessCreate.setVisibility(View.GONE);
				}
			}
		}else {
			lBottom.setVisibility(View.GONE);
			lYuLiu.setVisibility(View.GONE);
			lAlarm.setVisibility(View.GONE);
			lPriceState.setOnClickListener(null);
			tvYuLiuDay.setOnClickListener(null);
			lRiteProcess.setVisibility(View.GONE);
			lScheduleOther.setVisibility(View.GONE);
		}
		// Applied after the teamCheck branch, so customer-service sessions hide these sections
		// even when the branch above showed them.
		if (!TextUtils.isEmpty(kefuAccessToken)) {
			lRiteProcess.setVisibility(View.GONE);
			lScheduleOther.setVisibility(View.GONE);
		}
		
		
		// Tapping a row opens that other schedule's detail; a RESULT_OK return triggers
		// loadDetail, which refills scheduleOtherList.
		if (scheduleOtherList.size()>0) {
			scheduleOtherListView.setVisibility(View.VISIBLE);
			scheduleOtherAdapter = new ScheduleOtherAdapter();
			scheduleOtherListView.setAdapter(scheduleOtherAdapter);
			scheduleOtherListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("scheduleOtherId", scheduleOtherList.get(position).get("scheduleOtherId"));
					map.put("scheduleDetail", true);
					ActivityNavigator.launchForResultWithParams(ScheduleDetailActivity.this, ScheduleOtherDetailActivity.class, map, REQUEST_CODE_SCHEDULE_OTHER_DETAIL);
				}
			});
		}else {
			scheduleOtherListView.setVisibility(View.GONE);
		}
		
		
		// Both dates are zero-padded yyyy-MM-dd strings, so compareTo orders them by date; the
		// poster entry needs type 1, a non-zero time, no team schedule and a date strictly after
		// today.
		@SuppressLint("SimpleDateFormat")
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (schedule.getType() == 1 && schedule.getTime() != 0 && TextUtils.isEmpty(schedule.getTeamScheduleId()) && schedule.getScheduleDate().compareTo(today) > 0) {
			lSchedulePoster.setVisibility(View.VISIBLE);
		}else {
			lSchedulePoster.setVisibility(View.GONE);
		}
		// Passes the schedule id and a display string of the date with the specific time or, when
		// unset or "00:00", the slot text; a parse failure is logged and nothing is launched.
		lScheduleOtherAdd.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("scheduleId", String.valueOf(schedule.getScheduleId()));
					
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(schedule.getScheduleDate());
					String time = String.valueOf(schedule.getTime());
					
					String specificTime = schedule.getSpecificTime();
					String timeStr = time;
					if (TextUtils.isEmpty(specificTime) || TextUtils.equals(specificTime, "00:00")) {
						timeStr = Schedule.getTimeStr(Integer.parseInt(time));
					}else {
						timeStr = specificTime;
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					map.put("date", sdf.format(date) + " " + timeStr);
					
					ActivityNavigator.launchForResultWithParams(ScheduleDetailActivity.this, ScheduleOtherAddActivity.class, map, REQUEST_CODE_SCHEDULE_OTHER_ADD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Each alarm row shows a type label (1 rehearsal, 2 appointment, 3 other) and its time;
		// type 3 rows show alarmTime1 instead of time.
		alarmAdapter = new MapListAdapter(getApplicationContext(), listAlarms, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder viewHolder, Map<String, String> item, int position) {
				String type = item.get("type");
				String typeStr = "";
				if (TextUtils.equals(type, "1")) {
					typeStr="彩排";
				}else if (TextUtils.equals(type, "2")) {
					typeStr="约见";
				}else if (TextUtils.equals(type, "3")) {
					typeStr="其他";
				}
				viewHolder.textViews.get(0).setText(typeStr);
				
				String alarmTime = item.get("time");
				if (TextUtils.equals(type, "3")) {
					alarmTime = item.get("alarmTime1");
				}
				try {
					Date now = new Date();
					// The stored time must match yyyy-MM-dd HH:mm; a row whose time fails to parse
					// keeps only its type label.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date time = sdf.parse(alarmTime);
					
					SimpleDateFormat sdfTime = new SimpleDateFormat("MM月dd日 HH:mm ");
					if (now.getYear() != time.getYear()) {
						sdfTime = new SimpleDateFormat("yyyy年M月d日 HH:mm ");
					}
					// The year appears only when the alarm is in a different year from now, and
					// the weekday text comes from DateUtil.getWeekIndex.
					String timeStr = sdfTime.format(time)+Schedule.getWeekStr(DateUtil.getWeekIndex(time));
					viewHolder.textViews.get(1).setText(timeStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				viewHolder.imageViews.get(0).setVisibility(View.GONE);
			}
		}, R.layout.item_schedule_alert_time);
		
		alarmListView.setDivider(R.drawable.none);
		alarmListView.setAdapter(alarmAdapter);
		// Passes the row position with the alarm's fields so the result in onActivityResult
		// overwrites that same map instead of adding a new one.
		alarmListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object item) {
				Map<String,Object> map = new HashMap<String, Object>();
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
		tvAddAlarm.setOnClickListener(this);
		
		// listAlarms is cleared first so a rebind never duplicates rows; an empty string or "[]"
		// hides the whole reminder section.
		String alarms = schedule.getAlarms();
		listAlarms.clear();
		if (!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")) {
			try {
				JSONArray alarmArray = new JSONArray(alarms);
				if (alarmArray.length()>0) {
					for (int i = 0; i < alarmArray.length(); i++) {
						Map<String,String> alarmMap = JsonUtils.jsonToMap(alarmArray.getJSONObject(i));
						listAlarms.add(alarmMap);
					}
					// The adapter was built before the list was filled, so the rows are redrawn
					// once here.
					alarmListView.notifyChange();

					tvAddAlarm.setVisibility(View.GONE);
					lAlarm.setVisibility(View.VISIBLE);
				}else {
					tvAddAlarm.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			lAlarm.setVisibility(View.GONE);
		}
		
		// Team schedules hide the title bar's right button and the bottom bar and drop the
		// price-state click, even where the earlier branches enabled them.
		if (!TextUtils.isEmpty(schedule.getTeamScheduleId())) {
			findViewById(androidx.media.R.id.title).findViewById(R.id.btnRight).setVisibility(View.GONE);
			lBottom.setVisibility(View.GONE);
			lPriceState.setOnClickListener(null);
			lScheduleOther.setVisibility(View.GONE);
			lRiteProcess.setVisibility(View.GONE);
		}
		
		// Members are a JSON array shown through MemberAdapter; an empty or unparsable array
		// leaves the member section as it was.
		if (!TextUtils.isEmpty(schedule.getMembers())) {
			try {
				JSONArray members = new JSONArray(schedule.getMembers());
				if (members.length()>0) {
					findViewById(R.id.lMember).setVisibility(View.VISIBLE);
					LinearListView memberListView = (LinearListView) findViewById(R.id.memberListView);
					memberListView.setDivider(R.drawable.none);
					memberListView.setAdapter(new MemberAdapter(members));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The questionnaire window is created on first use and then reused; it gets the most
		// recent wenjuanData, which is still null if setWenjuanWindowData has not answered yet.
		lWenJuanBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wenJuanWindow == null) {
					wenJuanWindow = new WenJuanWindow(ScheduleDetailActivity.this, ScheduleDetailActivity.this);
				}
				wenJuanWindow.show(ScheduleDetailActivity.this);
				
				tvWenJuanNew.setVisibility(View.GONE);
				
				wenJuanWindow.setData(String.valueOf(schedule.getScheduleId()), "", wenjuanData);
			}
		});
		// Fetches the questionnaire counts for the badge, which needs schedule to be set.
		setWenjuanWindowData();
	}

	
	/**
	 * Grid of the schedule's images from the photos list; tapping a cell opens HomePhotoActivity
	 * with the cell position and the full images string.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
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

		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComemnt);
				holder.tvDelete = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(photos.get(position), holder.ivComemnt, ImageOptions.displayOptions);
			// The delete icon from the shared cell layout is hidden because this screen is
			// read-only.
			holder.tvDelete.setVisibility(View.GONE);

			holder.ivComemnt.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleEdit", true);
					map.put("position", position);
					map.put("images", schedule.getImages());
					startIntent(HomePhotoActivity.class, map);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView ivComemnt;
			public ImageView tvDelete;
		}
	}


	/**
	 * Only RESULT_OK returns are handled; code 123 is the editor, 666 the alarm editor, and 123456
	 * refreshes the questionnaire data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 123) {
				ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
				// The edit result is passed on to the caller, and this screen closes rather than
				// rebinding stale data.
				setResult(RESULT_OK);
				finish();
			}else if (requestCode == 666) {//闹钟
				// position -1 means a new alarm; any other value makes map the existing entry in
				// listAlarms, so the puts below update that row in place.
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

				Map<String,String> map = new HashMap<String, String>();
				if (position != -1) {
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
				
				// Only a new alarm is appended, since an edited one is already in the list.
				if(position == -1) {
					listAlarms.add(map);
				}
				
				lAlarm.setVisibility(View.VISIBLE);
				alarmListView.notifyChange();
				
				// Sends the whole updated alarm list to the server; saveScheduleAlarm also cancels
				// device alarms that are no longer listed.
				saveScheduleAlarm();
			}else if(requestCode == REQUEST_CODE_SCHEDULE_OTHER_DETAIL || requestCode == REQUEST_CODE_SCHEDULE_OTHER_ADD) {
				loadDetail();
			}else if(requestCode == 123456) {
				setWenjuanWindowData();
			}
		}
	}



	/**
	 * Dispatches by view id after the base class has handled the click; every branch reads
	 * schedule, so it assumes the detail has loaded.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.lDelete || v.getId() == R.id.button_delete) {
			com.welvolio.view.AlertDialog dialog = new com.welvolio.view.AlertDialog(this).builder().setTitle("提示").setMsg("确定要删除档期？")
					.setPositiveButton("确定", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsUtil.recordEvent("1schedue_2_02_detal_delete");
						  	// A local schedule is removed from ScheduleCache without any network
						  	// call.
						  	if (schedule.isLocal()) {
						  		
						  		ScheduleCache.deleteSchedule(schedule.getScheduleId());
						  		
						  		setResult(RESULT_OK);
								ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
								finish();
						  	}else {
						  		HttpParams parms = new HttpParams();
						  		parms.put("id", schedule.getScheduleId());
								parms.put("accessToken", accessToken);
								parms.put("kefuAccessToken", kefuAccessToken);
								OkGo.post(MyApplication.apiRootUrl + "deleteSchedule.do").tag(ScheduleDetailActivity.this)
										.params(parms).execute(new ProgressJsonCallback(ScheduleDetailActivity.this, "提交数据") {
											@Override
											public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
												if (code == 1) {
													// The points toast shows only in customer-service
													// mode and only when the response carries
													// integralInfo.
													if (StringUtil.isNotEmpty(kefuAccessToken) && !data.isNull("integralInfo")) {
														JSONObject integralInfo = data.getJSONObject("integralInfo");
														String integral = integralInfo.getString("integral");
														int rank = integralInfo.getInt("rank");

														String integralMsg = "删除档期，积分"+integral;
														// Only a negative rank is appended, so a rank of -3
														// adds "，排名-3" and a rank of 5 adds nothing.
														if (rank < 0) {
															integralMsg +="，排名"+rank;
														}
														ToastUtil.showIntegralToast(integralMsg);
													}

													// Every device alarm id stored on the reminders is
													// cancelled so no reminder fires for the deleted
													// schedule; Integer.parseInt throws if an id is not
													// numeric.
													if (listAlarms.size() > 0) {
														for (int i = 0; i < listAlarms.size(); i++) {
															if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1"))) {
																AlarmScheduler.cancelAlarm(ScheduleDetailActivity.this, Integer.parseInt(listAlarms.get(i).get("alarmAndroidId1")));
															}
															if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2"))) {
																AlarmScheduler.cancelAlarm(ScheduleDetailActivity.this, Integer.parseInt(listAlarms.get(i).get("alarmAndroidId2")));
															}
														}
													}
													ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
													setResult(RESULT_OK);
													finish();
												}
											}
										});
						  	}
						}
					});
			dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}else if(v.getId() == R.id.btnConfirm) {
			//确认保留
			StatisticsUtil.recordEvent("1schedue_2_04_detal_confirm_order");
			com.welvolio.view.AlertDialog dialog = new com.welvolio.view.AlertDialog(this).builder().setTitle("提示").setMsg("确定订单？")
					.setPositiveButton("确定", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A local schedule is confirmed by turning it into type 1 with no
							// reserved days, without a network call.
							if (schedule.isLocal()) {
								schedule.setType(1);
								schedule.setReservedTime(null);
								ToastUtil.showToast("确认订单成功！");
								setResult(RESULT_OK);
								finish();
							}else {
								HttpParams parms = new HttpParams();
								parms.put("id", schedule.getScheduleId());
								parms.put("accessToken", accessToken);
								parms.put("kefuAccessToken", kefuAccessToken);
								OkGo.post(MyApplication.apiRootUrl + "confirmSchedule.do").tag(ScheduleDetailActivity.this).params(parms)
										.execute(new ProgressJsonCallback(ScheduleDetailActivity.this, "提交数据") {
											@Override
											public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
												// RESULT_OK is set before the code check so the
												// caller refreshes even when the server rejects the
												// request; the screen closes only on success.
												setResult(RESULT_OK);
												if (code == 1) {
													ToastUtil.showToast("确认订单成功！");
													ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
													finish();
												}
											}
										});
							}
							
						}
			});
			dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}else if(v.getId() == R.id.btnLongYuLiu || v.getId() == R.id.tvYuLiuDay){
			// Opens a dialog prefilled with the current reserved day count; saving sends the new
			// count to the server.
			StatisticsUtil.recordEvent("1schedue_2_03_detal_long_yuliu");
			final Dialog dialog2 = new Dialog(this, R.style.mdialog);
			dialog2.setCanceledOnTouchOutside(false);
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_yuliu_long_2, null);
			final EditText edtReservedTime = (EditText) contentView.findViewById(R.id.edtReservedTime);
			edtReservedTime.setText(schedule.getReservedTime()+"");
			TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
			tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			TextView tvSave = (TextView) contentView.findViewById(R.id.tvSave);
			tvSave.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The input must be a positive integer: empty text, non-numbers and values
					// such as "0" or "-2" show a toast and keep the dialog open, while "7" goes
					// through.
					final String reservedTime = edtReservedTime.getText().toString().trim();
					if (TextUtils.isEmpty(reservedTime)) {
						ToastUtil.showToast("预留天数不能为空");
						return;
					}
					
					int rt = 0;
					try {
						rt = Integer.parseInt(reservedTime);
						if (rt <= 0) {
							ToastUtil.showToast("预留天数不能为0！");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast("请输入正确的预留天数");
						return;
					}
					
					dialog2.dismiss();
					
					HttpParams parms = new HttpParams();
					parms.put("id", schedule.getScheduleId());
					parms.put("reservedTime", reservedTime);
					parms.put("accessToken", accessToken);
					parms.put("kefuAccessToken", kefuAccessToken);
					OkGo.post(MyApplication.apiRootUrl + "editScheduleEeservedTime.do").tag(ScheduleDetailActivity.this).params(parms)
							.execute(new ProgressJsonCallback(ScheduleDetailActivity.this, "提交数据") {
								@Override
								public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
									// On success the label and schedule are updated in place
									// instead of reloading; RESULT_OK is set in either case.
									if (code == 1) {
										ToastUtil.showToast("修改预留天数成功！");
										tvYuLiuDay.setText("预留"+reservedTime+"天");
										ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
										schedule.setReservedTime(Integer.parseInt(reservedTime));
									}
									setResult(RESULT_OK);
								}
							});
				}
			});
			
			dialog2.setContentView(contentView);
			dialog2.show();
		}else if(v.getId() == R.id.lPriceState) {
			// Only an unsettled schedule (priceState 0) reacts, so a settled one cannot be
			// switched back from here.
			if (schedule.getPriceState() == 0) {
				com.welvolio.view.AlertDialog dialog = new com.welvolio.view.AlertDialog(this).builder().setTitle("提示").setMsg("确认已结清？")
						.setPositiveButton("确定", new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HttpParams parms = new HttpParams();
								parms.put("id", schedule.getScheduleId());
								parms.put("accessToken", accessToken);
								parms.put("kefuAccessToken", kefuAccessToken);
								OkGo.post(MyApplication.apiRootUrl + "setSchedulePriceState.do").tag(ScheduleDetailActivity.this).params(parms)
										.execute(new ProgressJsonCallback(ScheduleDetailActivity.this, "提交数据") {
											@Override
											public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
												setResult(RESULT_OK);
												if (code == 1) {
													// The local state is set to 1 after the server
													// accepts, so the check below always applies the
													// settled style.
													schedule.setPriceState(1);
													if (schedule.getPriceState() == 1) {
														ivPriceState.setImageResource(R.drawable.biaoq_01);
														tvPriceState.setTextColor(getResources().getColor(R.color.black));
													}else {
														ivPriceState.setImageResource(R.drawable.biaoq_02);
														tvPriceState.setTextColor(getResources().getColor(R.color.color_black_light));
													}
													
													ToastUtil.showToast("设置成功！");
													ScheduleNotifier.notifyScheduleChanged(getApplicationContext());
												}
											}
										});
							}
						});
				dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		}else if(v.getId() == R.id.tvAddAlarm) {
			// Opens the bottom sheet that lets the user pick the kind of reminder to add.
			new AlarmPopupWindow(ScheduleDetailActivity.this).show(ScheduleDetailActivity.this);
		}else if(v.getId() == R.id.lRiteProcessAdd){
			// toDetail tells the rite-process editor it was opened from this detail screen; its
			// completion arrives through RiteProcessReceiver.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("scheduleId", String.valueOf(schedule.getScheduleId()));
			map.put("toDetail", true);
			ActivityNavigator.launchForResultWithParams(ScheduleDetailActivity.this, ScheduleDetailRiteProcessAddActivity.class, map, REQUEST_CODE_RITE_PROCESS_ADD);
		}else if(v.getId() == R.id.lRiteProcessBtn){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("scheduleId", String.valueOf(schedule.getScheduleId()));
			ActivityNavigator.launchForResultWithParams(ScheduleDetailActivity.this, ScheduleDetailRiteProcessDetailActivity.class, map, REQUEST_CODE_RITE_PROCESS_CHECK);
		}else if(v.getId() == R.id.lSchedulePoster) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("scheduleId", String.valueOf(schedule.getScheduleId()));
			ActivityNavigator.launchWithParams(this, SchedulePosterGenerateActivity.class, map);
		}
	}
	
	/**
	 * Created on the first questionnaire tap and reused afterwards.
	 */
	private WenJuanWindow wenJuanWindow = null;
	/**
	 * Last successful getWenjuanDialogInfo.do response, handed to the window when it opens.
	 */
	private JSONObject wenjuanData = null;
	private ImageView ivPlanner;
	/**
	 * Bottom sheet with three reminder kinds; each dismisses itself and opens
	 * AddScheduleAlarmActivity with request code 666 and empty alarm fields, with types 1, 2 and 3
	 * in the order shown.
	 */
	class AlarmPopupWindow extends BottomPushPopupWindow<Void>{

		public AlarmPopupWindow(Context ctx) {
			super(ctx, null);
		}

		@Override
		protected View generateCustomView(Void data) {
			View v = View.inflate(context, R.layout.dialog_add_contract_alert_time, null);
			v.findViewById(R.id.tvCheck).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", schedule.getScheduleDate());
					map.put("scheduleTime", schedule.getTime());
					map.put("specificTime", schedule.getSpecificTime());
					map.put("positon", -1);
					map.put("type", String.valueOf(1));
					// Only the rehearsal reminder starts with the schedule's address filled in;
					// the other two start blank.
					map.put("address", schedule.getAddress());
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});
			v.findViewById(R.id.tvBook).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Map<String,Object> map = new HashMap<String, Object>();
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
			v.findViewById(R.id.tvOther).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Map<String,Object> map = new HashMap<String, Object>();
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
			v.findViewById(R.id.tvCancel).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return v;
		}
	}

	/**
	 * Fetches questionnaire info for the schedule and shows the sum of the two new counts as a
	 * badge, for example 2 and 1 giving "3", hiding it at 0.
	 */
	private void setWenjuanWindowData() {
		HttpParams parms = new HttpParams();
		parms.put("scheduleId", String.valueOf(schedule.getScheduleId()));
		OkGo.post(MyApplication.apiRootUrl + "getWenjuanDialogInfo.do").tag(this).params(parms)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
						if (code == 1) {
							try {
								Integer xinniangNewCount = data.getInt("xinniangNewCount");
								Integer xinlangNewCount = data.getInt("xinlangNewCount");

								Integer userNewCount = xinniangNewCount+xinlangNewCount;
								if (userNewCount>0) {
									tvWenJuanNew.setText(String.valueOf(userNewCount));
									tvWenJuanNew.setVisibility(View.VISIBLE);
								}else {
									tvWenJuanNew.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The data is kept even when the counts fail to parse, and an open
							// window is updated at once.
							wenjuanData = data;
							if (wenJuanWindow != null) {
								wenJuanWindow.setData(String.valueOf(schedule.getScheduleId()), "", data);
							}
						}
					}
				});
	}

	/**
	 * Player and vibrator for the ringing alarm, set up in setAlarmDialog and stopped in
	 * stopAlarm.
	 */
	MediaPlayer alarmMediaPlayer;
	Vibrator alarmVibrator;


	/**
	 * One row per member object, showing the avatar thumbnail and the role name followed by the
	 * member name; an entry missing any key is logged and its row text is left unset.
	 */
	class MemberAdapter extends BaseAdapter{

		private JSONArray memberArray;

		public MemberAdapter(JSONArray memberArray) {
			this.memberArray = memberArray;
		}

		@Override
		public int getCount() {
			return memberArray.length();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_member_1, null);
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject member = memberArray.getJSONObject(position);
				ImageLoader2.loadThumbnail38(member.getString("avatar"), holder.ivAvatar);
				holder.tvName.setText(RoleNames.getRoleNameByCode(member.getString("role")) +" "+member.getString("name"));
			}catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder{
			public TextView tvName;
			public ImageView ivAvatar;
		}
	}

	/**
	 * Set in onCreate before registration and unregistered in onDestroy.
	 */
	private RiteProcessReceiver riteProcessReceiver;

	/**
	 * 礼仪流程
	 */
	class RiteProcessReceiver extends BroadcastReceiver{
		/**
		 * Any broadcast with the rite-process action switches the section from create to check;
		 * the intent's extras are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			lRiteProcessCheck.setVisibility(View.VISIBLE);
			lRiteProcessCreate.setVisibility(View.GONE);
		}
	}


	/**
	 * Reads scheduleOtherList directly, so a reload that refills the list must also set a new
	 * adapter, as setDetailData does.
	 */
	class ScheduleOtherAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return scheduleOtherList.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_schedule_other, null);
				viewHolder = new ViewHolder();
				viewHolder.tvOtherScheduleDate = (TextView) convertView.findViewById(R.id.tvOtherScheduleDate);
				viewHolder.tvOtherScheduleDateDesc = (TextView) convertView.findViewById(R.id.tvOtherScheduleDateDesc);
				viewHolder.tvOtherTitle = (TextView) convertView.findViewById(R.id.tvOtherTitle);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvOtherScheduleDate.setText(scheduleOtherList.get(position).get("scheduleDate"));
			viewHolder.tvOtherScheduleDateDesc.setText(scheduleOtherList.get(position).get("scheduleDateDesc"));
			viewHolder.tvOtherTitle.setText(scheduleOtherList.get(position).get("title"));
			return convertView;
		}

		class ViewHolder{
			TextView tvOtherScheduleDate;
			TextView tvOtherScheduleDateDesc;
			TextView tvOtherTitle;
		}
	}

	/**
	 * Downloads the voice note into the voice directory under the last segment of its URL, the
	 * path the play handler reads; nothing is fetched when that file already exists.
	 */
	public void downVoice() {
		try{
			String voiceUrl = schedule.getVoice();
			if (!TextUtils.isEmpty(voiceUrl)) {
				String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/")+1, voiceUrl.length());
				String filePath = FileUtils.getVoiceDir()+fileName;
				final File file = new File(filePath);
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					
					// An empty file is created before the download, so it already exists and a
					// repeat call will not download it again unless the download fails.
					file.createNewFile();
					
					OkGo.get(voiceUrl).tag(this).execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {
						@Override
						public void onSuccess(File file, Call call, Response response) {
						}
						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							// Removing the placeholder on failure lets a later call start the
							// download again.
							file.delete();
						}
						@Override
						public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
						}
					});
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cycles the play icon through three frames once a second (0 to 1 to 2 and back to 0) and
	 * reposts itself until removeCallbacks is called with it.
	 */
	class PlayRunnable implements Runnable{
		public int voiceImage = 0;
		@Override
		public void run() {
			if (voiceImage==0) {
				voiceImage = 1;
				ivVoicePlay.setImageResource(R.drawable.luyin_05);
			}else if (voiceImage==1) {
				voiceImage = 2;
				ivVoicePlay.setImageResource(R.drawable.luyin_06);
			}else {
				voiceImage = 0;
				ivVoicePlay.setImageResource(R.drawable.luyin_07);
			}
			
			baseHandler.postDelayed(this, 1000);
		}
	}
	PlayRunnable playRunnable = new PlayRunnable();
	/**
	 * True between a start tap and a stop tap, completion or onDestroy; it decides what the next
	 * tap on the voice row does.
	 */
	boolean playState = false;
	private MediaPlayer mediaPlayer;

	/**
	 * True while an alarm from an intent is active, so onPause and onResume release and reacquire
	 * the wake lock.
	 */
	boolean isAlarm = false;
	private AlarmRunnable alarmRunnable = new AlarmRunnable();

	private PowerManager.WakeLock mWakelock;
	/**
	 * Counts AlarmRunnable ticks since the alarm started and is reset to 0 for each new alarm.
	 */
	private int alarmSecond = 0;
	AlertDialog alarmDialog;

	private AlarmReceiver alarmReceiver = new AlarmReceiver();
	/**
	 * Creates and acquires one wake lock that turns the screen on dimmed; while mWakelock is
	 * non-null no second lock is made.
	 */
	private void acquireWakeLock() {
		if (mWakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					getClass().getCanonicalName());
			mWakelock.acquire();
		}
	}

	/**
	 * The lock is cleared only when it was held, leaving mWakelock null for the next
	 * acquireWakeLock call.
	 */
	private void releaseWakeLock() {
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
			mWakelock = null;
		}
	}

	/**
	 * Sends the full alarm list as a JSON array to setScheduleAlarms.do; on success it cancels
	 * device alarms whose ids are no longer in use, stores the server's alarm list on schedule and
	 * reschedules from it.
	 */
	private void saveScheduleAlarm() {
		try{
			HttpParams parms = new HttpParams();
			List<String> idLists = new ArrayList<String>();
			JSONArray ta = new JSONArray();

			for (int i = 0; i < listAlarms.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("alarmIosId", listAlarms.get(i).get("alarmIosId"));
				json.put("alarmAndroidId1", listAlarms.get(i).get("alarmAndroidId1"));
				json.put("alarmAndroidId2", listAlarms.get(i).get("alarmAndroidId2"));
				json.put("type", listAlarms.get(i).get("type"));
				json.put("address", listAlarms.get(i).get("address"));
				json.put("time", listAlarms.get(i).get("time"));
				json.put("comment", listAlarms.get(i).get("comment"));
				json.put("alarmTime1", listAlarms.get(i).get("alarmTime1"));
				json.put("alarmTime2", listAlarms.get(i).get("alarmTime2"));
				ta.put(json);

				// An id counts as still in use only when its matching alarm time is set, so an id
				// whose time was cleared is cancelled after saving.
				if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime1"))) {
					idLists.add(listAlarms.get(i).get("alarmAndroidId1"));
				}
				if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime2"))) {
					idLists.add(listAlarms.get(i).get("alarmAndroidId2"));
				}
			}

			parms.put("alarms", ta.toString());
			parms.put("id", schedule.getScheduleId());
			parms.put("accessToken", accessToken);
			parms.put("kefuAccessToken", kefuAccessToken);
			OkGo.post(MyApplication.apiRootUrl + "setScheduleAlarms.do").tag(this).params(parms)
					.execute(new ProgressJsonCallback(ScheduleDetailActivity.this, "设置提醒") {
						@Override
						public void onError(String msg) {
							super.onError(msg);
							showAlertDialog(msg);
						}
						@Override
						public void onSuccess(int code, String msg, JSONObject data, String extra) throws Exception {
							if (code == 1) {
								ToastUtil.showToast("设置提醒成功！");
								ScheduleNotifier.notifyScheduleChanged(getApplicationContext());

								// The old list is read before setAlarms replaces it: if it held
								// ids 11 and 12 and idLists now has only 11, alarm 12 is
								// cancelled.
								String oldAlarms = schedule.getAlarms();
								if (!TextUtils.isEmpty(oldAlarms) && !TextUtils.equals(oldAlarms, "[]")) {
									JSONArray alarmArray = new JSONArray(oldAlarms);
									for (int i = 0; i < alarmArray.length(); i++) {
										JSONObject map = alarmArray.getJSONObject(i);
										if (!map.isNull("alarmAndroidId1")) {
											String id = map.getString("alarmAndroidId1");
											if (!TextUtils.isEmpty(id) && !idLists.contains(id)) {
												AlarmScheduler.cancelAlarm(ScheduleDetailActivity.this, Integer.parseInt(id));
											}
										}
										if (!map.isNull("alarmAndroidId2")) {
											String id = map.getString("alarmAndroidId2");
											if (!TextUtils.isEmpty(id) && !idLists.contains(id)) {
												AlarmScheduler.cancelAlarm(ScheduleDetailActivity.this, Integer.parseInt(id));
											}
										}
									}
								}

								schedule.setAlarms(data.getString("alarms"));
								AlarmScheduler.refreshAlarms(ScheduleDetailActivity.this, schedule);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ticks once a second while an alarm rings; after the limit it stops the alarm and schedules
	 * the same alarm id again from the stored intent's extras, so setIntent must be called before
	 * it is first posted.
	 */
	class AlarmRunnable implements Runnable {

		private Intent intent;
		
		@Override
		public void run() {
			alarmSecond++;
			// The first tick runs at once and the rest 1000 ms apart, so the 120th tick and the
			// stop come about 119 seconds after the alarm starts.
			if (alarmSecond >= 60 * 2) {
				stopAlarm();
				try {
					String alarmDate = intent.getStringExtra("alarmDate");
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(alarmDate);
					// The new trigger time is derived from the intent's alarmDate through
					// DateUtil.setTime, and any parse failure leaves the alarm stopped without a
					// new schedule.
					Date time = DateUtil.setTime(date, 12, 10);
					
					AlarmScheduler.scheduleAlarm(ScheduleDetailActivity.this, intent.getIntExtra("alarmId", 0), time, intent.getStringExtra("marryDate"),
							intent.getIntExtra("type", 3), intent.getStringExtra("address"), intent.getStringExtra("time"), intent.getStringExtra("comment"),
							(Schedule)intent.getSerializableExtra("schedule"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				baseHandler.postDelayed(this, 1000L);
			}
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}
		
	}
	
	/**
	 * Acts only when AppPreferenceStore accepts the broadcast's alarm id; it then swaps in the
	 * schedule carried as JSON, rebinds the screen, wakes the device and shows the alarm dialog.
	 */
	class AlarmReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppPreferenceStore.isAlarmAvailable(intent.getIntExtra("alarmId", 0))) {
				if (alarmDialog != null && alarmDialog.isShowing()) {
					alarmDialog.dismiss();
				}
				try {
					String scheduleStr = intent.getStringExtra("schedule");
					// If the JSON fails to parse, the previous schedule stays and is rebound.
					schedule = JsonUtils.jsonToObject(new JSONObject(scheduleStr), Schedule.class);
					//更新UI
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setDetailData();
				
				acquireWakeLock();
				setAlarmDialog(intent);
			}
			// Called for every broadcast reaching this receiver, accepted or not, so
			// lower-priority receivers never see it.
			abortBroadcast();
		}
	}
	
	/**
	 * Rings and shows the alarm dialog only when the intent has a non-empty marryDate extra;
	 * otherwise it just clears isAlarm, which is what happens on a normal launch from loadDetail.
	 */
	private void setAlarmDialog(final Intent intent) {
		isAlarm = false;

		if (!TextUtils.isEmpty(intent.getStringExtra("marryDate"))) {
			isAlarm = true;
			alarmRunnable.setIntent(intent);
			alarmSecond = 0;
			// Starts the timeout clock from zero, so after about two minutes without confirmation
			// AlarmRunnable stops the ringing.
			baseHandler.post(alarmRunnable);
			
			String alarmDate = intent.getStringExtra("marryDate");
			int type = intent.getIntExtra("type", 3);
			String address = intent.getStringExtra("address");
			String time = intent.getStringExtra("time");
			String comment = intent.getStringExtra("comment");
			String timeStr = "";
			// The event time is formatted like the alarm rows, with the year only when it differs
			// from the current year.
			if (!TextUtils.isEmpty(time)){
				try {
					Date now = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date timeDate = sdf.parse(time);
					
					SimpleDateFormat sdfTime = new SimpleDateFormat("M月d日 HH:mm ");
					if (now.getYear() != timeDate.getYear()) {
						sdfTime = new SimpleDateFormat("yyyy年M月d日 HH:mm ");
					}
					timeStr = sdfTime.format(timeDate)+Schedule.getWeekStr(DateUtil.getWeekIndex(timeDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			String msg = "婚礼时间：" + alarmDate;
			String title = "彩排提醒";
			// Type 1 adds rehearsal address and time lines, type 2 adds appointment lines and its
			// own title, type 3 only changes the title; a comment is appended for every type.
			if (type == 1) {
				if (!TextUtils.isEmpty(address)) {
					msg += "\n彩排地址：" + address;
				}
				if (!TextUtils.isEmpty(timeStr)) {
					msg += "\n彩排时间：" + timeStr;
				}
			}else if(type == 2) {
				if (!TextUtils.isEmpty(address)) {
					msg += "\n约见地址：" + address;
				}
				if (!TextUtils.isEmpty(timeStr)) {
					msg += "\n约见时间：" + timeStr;
				}
				title = "约见提醒";
			}else if(type == 3) {
				title = "提醒";
			}
			if (!TextUtils.isEmpty(comment)) {
				msg += "\n备　　注：" + comment;
			}
			
			//闹铃音
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// A player left from an earlier alarm is released before a new one is created, so only
			// one ringtone plays.
			if (alarmMediaPlayer != null) {
				alarmMediaPlayer.release();
			}
			alarmMediaPlayer = new MediaPlayer();
			try {
				alarmMediaPlayer.setDataSource(this, alert);
				alarmMediaPlayer.setLooping(true);
				alarmMediaPlayer.prepare();
				alarmMediaPlayer.start();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// 震动
			alarmVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 1000, 1000, 1000, 1000 }; // 等待一秒，震动一秒，等待一秒，震动一秒...
			// A repeat index of 0 makes the pattern loop from its start until alarmVibrator.cancel
			// runs in stopAlarm.
			alarmVibrator.vibrate(pattern, 0);
			
			if (alarmDialog != null && alarmDialog.isShowing()) {
				alarmDialog.dismiss();
			}
            
			// The alarm id is recorded before the dialog opens and removed only when the user taps
			// the confirm button.
			AppPreferenceStore.addAlarmId(intent.getIntExtra("alarmId", 0));
			//弹出Dialog
			AlertDialog.Builder dialog = new AlertDialog.Builder(ScheduleDetailActivity.this);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			// Not cancelable, so the button below is the only way to dismiss the dialog by hand.
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (alarmDialog != null && alarmDialog.isShowing()) {
						alarmDialog.dismiss();
					}
					
					AppPreferenceStore.removeAlarmId(intent.getIntExtra("alarmId", 0));
					AlarmScheduler.cancelAlarm(ScheduleDetailActivity.this, intent.getIntExtra("alarmId", 0));
					
					stopAlarm();
				}
			});
			alarmDialog = dialog.create();
			alarmDialog.show();
		}
	}
	
	/**
	 * Stops the ringtone, vibration, timeout clock and wake lock; the player is released only if
	 * it is still playing.
	 */
	private void stopAlarm() {
		if (alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()) {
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
	 * The wake lock is held only while this screen is in the foreground during an alarm and is
	 * reacquired on resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isAlarm) {
			releaseWakeLock();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAlarm) {
			acquireWakeLock();
		}
	}
}
