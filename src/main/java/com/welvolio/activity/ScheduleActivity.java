/*
 * Shows the user's schedule list as one flat list that mixes month header maps, Schedule objects
 * and maps for "other" schedules, and keeps that list in step with the server. On start, parseData
 * renders the cached JSON from AppPreferenceStore, then loadData fetches fresh data, caches it and
 * parses it again, this time also arming local alarms through AlarmScheduler. Pulling down
 * prepends history pages through loadMoreData, and once per calendar day loadDeadlineSchedule
 * offers to handle expired reserved schedules. Broadcast receivers reload the list on a refresh
 * action and show or hide the network error layout when connectivity changes.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.ScrollTopScrollView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity {
	/**
	 * Adapter-backed list; Map entries with "date" and "monthCount" are month headers, Map entries
	 * with "scheduleOtherId" are other-schedule rows, and Schedule objects are the user's own
	 * rows.
	 */
	private List listDatas = new ArrayList<>();
	/**
	 * Next history page to request; loadData resets it to 1 and loadMoreData advances it only when
	 * a page comes back non-empty.
	 */
	private int pageNo = 1;
	private int pageSize = 30;

	private ScrollListView scheduleListView;
	@ID("btn_title_lift_title")
	private Button btnScheduleCard;

	private ImageView ivEmtpy;
	private TextView tvEmpty;
	private ScheduleAdapter2 adapter;
	private ScrollTopScrollView scheduleScrollView;
	private TextView tvTitle;
	private TextView tvHint;
	/**
	 * Counts Schedule rows added; parseData zeroes it before rebuilding and loadMoreData adds to
	 * it.
	 */
	private int scheduleCount = 0;
	/**
	 * Grows for every deadline row parsed; the dialog button uses it to choose between the list
	 * screen and the single-detail screen.
	 */
	private int deadlineScheduleCount = 0;
	private boolean isShowHint = true;
	AlertDialog submitAllDialog;
	ScheduleRefreshReceiver scheduleRefreshReceiver;
	RefreshableView refreshableView;
	/**
	 * Display density, read in onCreate, that turns the 48dp and 55dp bar heights into pixels when
	 * the scroll offset is computed.
	 */
	float density = 1.0f;
	/**
	 *
	 * [功能说明]: 加载更多历史档期
	 */
	private void loadMoreData() {
		// Each page is built into its own list of headers and rows, and that list is inserted at
		// the front of listDatas, so older months appear above the ones already shown.
		StatisticsUtil.onEvent("1schedue_1_06_history");

		HttpParams params = new HttpParams();
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		OkGo.post(MyApplication.baseUrl + "historyListSchedule4.do").tag(this).params(params) //
				.execute(new JsonCallback() {
					@Override
					public void onAfter(String result, Exception e) {
						super.onAfter(result, e);

						hideTitleProgress();
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						ivEmtpy.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.GONE);
						showTitleProgress();
					}

					@Override
					public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
						// Any result other than 1 leaves the list unchanged without a message;
						// only a transport error shows a toast.
						if (result == 1) {
							JSONArray schedules = obj.getJSONArray("schedules");
							if (schedules.length() != 0) {
								// Only a non-empty page advances the page number, so an empty
								// reply makes the next pull request the same page again.
								pageNo++;
							} else {
								ToastUtil.showInfo("没有更多数据");
							}
							// 更新月份信息
							List tList = new ArrayList<>();
							// Set once any returned month matches a header already in listDatas,
							// and never cleared for later months in the same page.
							boolean isExitThisMonth = false;
							for (int i = 0; i < schedules.length(); i++) {
								String date = schedules.getJSONObject(i).getString("date");
								Map map = new HashMap<>();
								map.put("date", date);
								JSONArray staffArray = schedules.getJSONObject(i).getJSONArray("list");
								// The header count includes only own schedules (no
								// scheduleOtherId) whose time is non-zero; other-schedule rows are
								// listed but not counted.
								int monthCount = 0;
								for (int j = 0; j < staffArray.length(); j++) {
									if (staffArray.getJSONObject(j).isNull("scheduleOtherId")
											&& staffArray.getJSONObject(j).getInt("time") != 0) {
										monthCount++;
									}
								}
								map.put("monthCount", String.valueOf(monthCount));
								tList.add(map);
								Iterator iterator = listDatas.iterator();
								while (iterator.hasNext()) {
									Object temp = iterator.next();
									if (temp instanceof Map) {
										if (TextUtils.equals((CharSequence) ((Map) temp).get("date"), date)) {
											isExitThisMonth = true;
											break;
										}
									}
								}
								for (int j = 0; j < staffArray.length(); j++) {
									JSONObject scheduleObj = staffArray.getJSONObject(j);
									// Entries with a null scheduleOtherId become Schedule objects;
									// the rest stay as raw maps so that the item click can open
									// the other-schedule detail.
									if (scheduleObj.isNull("scheduleOtherId")) {
										Schedule schedule = new Schedule();
										schedule = JsonUtils.jsonToObject(scheduleObj, Schedule.class);
										tList.add(schedule);
										scheduleCount++;
									} else {
										tList.add(JsonUtils.jsonToMap(scheduleObj));
									}
								}
							}
							// When a month overlapped, the current first item of listDatas is
							// dropped before the new page is prepended.
							if (isExitThisMonth) {
								listDatas.remove(0);
							}
							listDatas.addAll(0, tList);
							int months = scheduleCount;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(String data) {
						super.onError(data);
						ToastUtil.showError(data);
					}
				});
	}

	/**
	 * Counts parseData calls; the automatic scroll to the current month runs only while this is at
	 * most 2, which covers the cached render in onCreate and the first network result.
	 */
	private int scrollCount = 0;

	/**
	 *
	 * [功能说明]: 解析档期，刷新页面，安排本地通知闹钟
	 *
	 * @param data
	 *            网络请求的档期数据，为空时读取本地缓存的档期数据
	 */
	private void parseData(String data) {
		try {
			// Any exception later in this method ends parsing at that point; the list keeps
			// whatever was already added and the adapter is not notified.
			scrollCount++;
			boolean isLoadedFromNet = true;
			// A null argument means "use the cache"; such data is displayed, but alarms are armed
			// only for data that came from the network.
			if (data == null) {
				data = AppPreferenceStore.getNewschedules();
				isLoadedFromNet = false;
			}
			if (!TextUtils.isEmpty(data)) {

				JSONObject result = new JSONObject(data);
				int myresult = result.getInt("result");
				// Expects the full response envelope: an int "result" and a "data" object holding
				// the "schedules" array of months, each with a "date" and a "list".
				if (myresult == 1) {
					JSONObject resultdata = result.getJSONObject("data");
					JSONArray schedules = resultdata.getJSONArray("schedules");
					listDatas.clear();
					scheduleCount = 0;
					// 更新月份信息
					if (schedules.length() == 0) {
						Picasso.with(ivEmtpy.getContext()) //
								.load(R.drawable.pic_schedule_demo) //
								.into(ivEmtpy);
						ivEmtpy.setVisibility(View.VISIBLE);
						tvTitle.setText("档期列表示例");
						tvTitle.setTextColor(getResources().getColor(R.color.black));
					} else {
						ivEmtpy.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.GONE);
						tvTitle.setText("档期列表");
						tvTitle.setTextColor(getResources().getColor(R.color.more_item_text_color));
						for (int i = 0; i < schedules.length(); i++) {
							String date = schedules.getJSONObject(i).getString("date");
							Map map = new HashMap<>();
							map.put("date", date);
							JSONArray staffArray = schedules.getJSONObject(i).getJSONArray("list");
							int monthCount = 0;
							// Same rule as loadMoreData: only own schedules with non-zero time
							// count toward the month header.
							for (int j = 0; j < staffArray.length(); j++) {
								if (staffArray.getJSONObject(j).isNull("scheduleOtherId")) {
									if (staffArray.getJSONObject(j).getInt("time") != 0) {
										monthCount++;
									}
								}
							}
							map.put("monthCount", String.valueOf(monthCount));
							listDatas.add(map);
							// The store receives index 0 once for each month processed.
							int alarmIdIndex = 0;
							// 初始化ids端统一管理
							AppPreferenceStore.addAlarmId(alarmIdIndex);
							SimpleDateFormat alarmTimeDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

							Date today = new Date();
							for (int j = 0; j < staffArray.length(); j++) {
								JSONObject scheduleObj = staffArray.getJSONObject(j);
								// 对其他客档期类型数据进行适配显示--其他部分作具体实体类适配
								if (scheduleObj.isNull("scheduleOtherId")) {
									Schedule schedule = new Schedule();
									schedule = JsonUtils.jsonToObject(scheduleObj, Schedule.class);
									listDatas.add(schedule);
									scheduleCount++;

									// Alarms are armed only from fresh server data, so showing the
									// cache after a failed request doesn't arm alarms again.
									if (isLoadedFromNet) {
										String alarms = schedule.getAlarms();
										// An empty string or the literal "[]" means the schedule
										// has no alarms.
										if (!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")) {
											String alarmTime1 = "";
											String alarmTime2 = "";
											int alarmAndroidId1;
											int alarmAndroidId2;
											int type = 1;
											String address = "";
											String time = "";
											String comment = "";
											JSONArray alarmsArray = new JSONArray(alarms);
											SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
											Date date2 = format.parse(schedule.getScheduleDate());
											SimpleDateFormat df1;
											// Notification text omits the year when the schedule
											// falls in the current year, for example "M月d日 "
											// rather than "yyyy年M月d日 ".
											if (today.getYear() == date2.getYear()) {
												df1 = new SimpleDateFormat("M月d日 ");
											} else {
												df1 = new SimpleDateFormat("yyyy年M月d日 ");
											}
											String alarmDateStr = df1.format(date2);
											// A specific time of "00:00" is treated as unset, so
											// the label from Schedule.getTimeStr for the time
											// value is used instead.
											if (TextUtils.equals("00:00", schedule.getSpecificTime())) {
												alarmDateStr += Schedule.getTimeStr(schedule.getTime()) + " ";
											} else {
												alarmDateStr += schedule.getSpecificTime() + " ";
											}

											// 这里对档期进行了具体到天数的转换处理
											alarmDateStr += Schedule.getWeekStr(DateUtil.getDayOfWeek(date2));
											// Each alarm entry carries two optional times, each
											// with its own Android id; every non-empty time is
											// parsed with "yyyy-MM-dd HH:mm".
											for (int k = 0; k < alarmsArray.length(); k++) {
												JSONObject alarmObj = alarmsArray.getJSONObject(k);
												alarmTime1 = alarmObj.getString("alarmTime1");
												alarmTime2 = alarmObj.getString("alarmTime2");
												alarmAndroidId1 = Integer.parseInt(alarmObj.getString("alarmAndroidId1"));
												alarmAndroidId2 = Integer.parseInt(alarmObj.getString("alarmAndroidId2"));
												type = Integer.parseInt(alarmObj.getString("type"));
												address = alarmObj.getString("address");
												time = alarmObj.getString("time");
												comment = alarmObj.getString("comment");
												if (!TextUtils.isEmpty(alarmTime1)) {
													Date d1 = alarmTimeDf.parse(alarmTime1);
													// Only times later than now are armed; past times
													// are skipped.
													if (d1.getTime() > today.getTime()) {
														AlarmScheduler.setAlarm(this, alarmAndroidId1,
																d1, alarmDateStr, type, address,
																time, comment, schedule);
													}
												}
												if (!TextUtils.isEmpty(alarmTime2)) {
													Date d2 = alarmTimeDf.parse(alarmTime2);
													if (d2.getTime() > today.getTime()) {
														AlarmScheduler.setAlarm(this, alarmAndroidId2,
																d2, alarmDateStr, type, address,
																time, comment, schedule);
													}
												}
											}
										}
									}
								} else {
									listDatas.add(JsonUtils.jsonToMap(scheduleObj));
								}
							}
						}

					}
					// A Schedule whose type is 3 counts as demo data and makes the "delete demos"
					// bar visible; rows with a null type are skipped.
					boolean isContainsDemoData = false;
					Iterator iterator = listDatas.iterator();
					while (iterator.hasNext()) {
						Object temp = iterator.next();
						if (temp instanceof Map) {
							continue;
						} else {
							Schedule schedule = (Schedule) temp;
							if (schedule.getType() != null) {
								if (schedule.getType() == 3) {
									isContainsDemoData = true;
									break;
								}
							}
						}
					}
					if (isContainsDemoData) {
						lDemoDelete.setVisibility(View.VISIBLE);
					} else {
						lDemoDelete.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// The spacer under the list collapses to zero height here and is resized below
					// only if the current month's header is found.
					emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
					if (listDatas.size() >= 0 && scrollCount <= 2) {
						scheduleScrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Visible list height is the screen minus the 48dp and 55dp bars;
								// for example 1920 px at density 2 gives 1920 - 96 - 110 = 1714
								// px.
								int scheduleHeight = screenHeight - (int) (48 * density) - (int) (55 * density);
								SimpleDateFormat df = new SimpleDateFormat("M月");
								String now = df.format(new Date());

								int height = 0;
								int height2 = 0;
								boolean isNow = true;
								// Items before the current month's header (a header whose date
								// equals today formatted as "M月") add to height2; that header and
								// everything after it add to height. Each item adds the adapter's
								// item height plus 1 px.
								for (int i = 0; i < listDatas.size(); i++) {
									boolean isMonth = false;
									Object o = listDatas.get(i);
									if (o instanceof Map) {
										isMonth = true;
										if (TextUtils.equals((String) ((Map) o).get("date"), now)) {
											isNow = false;
										}

									}
									if (isNow) {
										height2 = height2 + (isMonth ? adapter.monthItemHeight : adapter.scheduleItemHeight) + 1;
									} else {
										height = height + (isMonth ? adapter.monthItemHeight : adapter.scheduleItemHeight) + 1;
									}
								}
								// The spacer fills what the current and later months leave of the
								// screen, never below 0; with 1714 px visible and 1000 px of rows
								// it is 714 px, so the current month can still scroll to the top.
								int height1 = scheduleHeight - height;
								if (height1 < 0) {
									height1 = 0;
								}

								// If no header matches the current month, no spacer is set and no
								// scroll happens.
								if (!isNow) {
									emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height1));
									emptyLayout.invalidate();
									ViewTreeObserver vto = emptyLayout.getViewTreeObserver();
									final int scrollHeight = height2;
									// The scroll waits for the spacer's layout pass, and the
									// isFirst flag keeps later layout passes from scrolling again.
									vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
										boolean isFirst = true;

										@Override
										public void onGlobalLayout() {
											if (isFirst) {
												isFirst = false;
												scheduleScrollView.post(new Runnable() {
													@Override
													public void run() {
														// Scrolls past every item above the current month,
														// plus 2 px and a 24dp margin, then shows the
														// pull-down hint.
														int scrollHeightFinal = scrollHeight + 2 + DensityUtil.dip2px(getApplicationContext(), 24);
														scheduleScrollView.scrollTo(0, scrollHeightFinal);
														tvHint.setVisibility(View.VISIBLE);
													}
												});

											}
										}
									});
								}
							}
						}, 300);
					}
				}

			} else {

				adapter.notifyDataSetChanged();

			}
			// Reached after any parse that throws no exception, with or without data.
			btnScheduleCard.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			// Any parse, date or number error is only printed; the screen keeps its last state.
			e.printStackTrace();
		}

	}

	ConnectionChangeReceiver networkReceiver;

	@Override
	protected void loadData() {
		HttpParams params = new HttpParams();
		// A full reload restarts history paging from the first page.
		pageNo = 1;
		OkGo.post(MyApplication.baseUrl + "listSchedule4.do").tag(this).params(params) //
				.execute(new JsonCallback() {
					@Override
					public void onAfter(String result, Exception e) {
						super.onAfter(result, e);
						hideTitleProgress();
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						ivEmtpy.setVisibility(View.GONE);
						tvEmpty.setVisibility(View.GONE);
						showTitleProgress();
						// Hides the title progress after 5 seconds even if the request has not
						// finished by then.
						baseHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								hideTitleProgress();
							}
						}, 5000);
					}

					@Override
					public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
						// The raw response is cached before parsing, so the next cold start shows
						// it even while offline.
						AppPreferenceStore.setNewschedules(data);
						parseData(data);

					}

					@Override
					public void onError(String data) {
						super.onError(data);
						// On failure the cached response is shown instead.
						parseData(null);

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 120, used by the deadline list screen, triggers a reload; results for
		// 123 from the detail screens fall to default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 120:
				loadData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The card button works only if some Schedule is dated strictly after today; zero-padded
		// "yyyy-MM-dd" strings compare in date order, so today's entries do not count.
		if (v.getId() == R.id.btn_title_lift_title) {
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			String date = format2.format(new Date());
			boolean isContain = false;
			for (int i = 0; i < listDatas.size(); i++) {
				if (listDatas.get(i) instanceof Schedule) {
					if (date.compareTo(((Schedule) listDatas.get(i)).getScheduleDate()) < 0) {
						isContain = true;
						break;
					}
				}
			}
			if (!isContain) {
				ToastUtil.showError("您的未来档期为空，不能生成档期卡");
				return;
			}
			startIntent(ScheduleCardActivity.class);
			StatisticsUtil.onEvent("1schedue_1_04_generate_card");
		}
		// The demo-delete bar asks for confirmation, posts the delete request, and on success asks
		// ScheduleNotifier to signal a refresh; any other result shows the server message.
		if (v.getId() == R.id.l_demo_delete) {
			new AlertDialog(ScheduleActivity.this).builder() //
					.setTitle("提示") //
					.setMsg("确定删除所有档期示例数据？") //
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpParams params = new HttpParams();
							OkGo.post(MyApplication.baseUrl + "deleteScheduleDemoData.do").tag(ScheduleActivity.this).params(params) //
									.execute(new ProgressJsonCallback(ScheduleActivity.this, "提交数据") {
										@Override
										public void onSuccess(int result, String msg, JSONObject obj, String data) throws Exception {
											if (result == 1) {
												ToastUtil.showInfo(msg);
												ScheduleNotifier.notifyRefresh(getApplicationContext());
											} else {
												ToastUtil.showError(msg);
											}
										}

										@Override
										public void onError(String data) {
											super.onError(data);
											ToastUtil.showError(data);
										}
									});
						}
					}) //
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}) //
					.show();
		}
	}

	/**
	 * Fetches expired reserved schedules into a local list that is used only to pick the
	 * navigation target; listDatas is left unchanged.
	 */
	private void loadDeadlineSchedule() {
		HttpParams params = new HttpParams();
		OkGo.<String> post(MyApplication.baseUrl + "deadlineScheduleList2.do") // 请求方式和请求url
				.tag(this) // 请求的 tag, 主要用于取消对应的请求
				.params(params) //
				.execute(new JsonCallback() {

					@Override
					public void onSuccess(final int result, String msg, JSONObject obj, final String dataStr) throws Exception {
						// The dialog appears only when the result is 1 and at least one month is
						// returned.
						if (result == 1) {

							JSONArray scheduleList = obj.getJSONArray("schedules");
							List tList = new ArrayList<>();
							for (int i = 0; i < scheduleList.length(); i++) {
								String date = scheduleList.getJSONObject(i).getString("date");
								boolean isContain = false;
								Map map = new HashMap<>();
								map.put("date", date);
								JSONArray staffArray = scheduleList.getJSONObject(i).getJSONArray("list");
								int monthCount = 0;
								for (int j = 0; j < staffArray.length(); j++) {
									// Unlike the main list, every entry with non-zero time is
									// counted, with no scheduleOtherId check.
									if (staffArray.getJSONObject(j).getInt("time") != 0) {
										monthCount++;
									}
								}
								map.put("monthCount", String.valueOf(monthCount));
								tList.add(map);
								Iterator iterator = listDatas.iterator();
								while (iterator.hasNext()) {
									Object temp = iterator.next();
									if (temp instanceof Map) {
										if (TextUtils.equals((CharSequence) ((Map) temp).get("date"), date)) {
											isContain = true;
											break;
										}
									}
								}
								// Every entry here becomes a Schedule and adds to
								// deadlineScheduleCount.
								for (int j = 0; j < staffArray.length(); j++) {
									JSONObject scheduleObj = staffArray.getJSONObject(j);
									Schedule schedule = new Schedule();
									schedule = JsonUtils.jsonToObject(scheduleObj, Schedule.class);
									tList.add(schedule);
									deadlineScheduleCount++;
								}
							}
							if (scheduleList.length() != 0) {
								new AlertDialog(ScheduleActivity.this).builder() //
										.setTitle("提示").setMsg("您有预留档期已过期!") //
										.setPositiveButton("立即处理", new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// More than one expired schedule opens the deadline
												// list with the raw JSON and request code 120;
												// exactly one opens its detail directly.
												if (deadlineScheduleCount > 1) {
													Map params = new HashMap<>();
													params.put("schedules", dataStr);
													startIntentForResult(ScheduleDeadlineActivity.class, params, 120);
												}
												else if(deadlineScheduleCount == 1){
													try{
														Intent intent = new Intent(ScheduleActivity.this,ScheduleDetailActivity.class);
														// With a single expired schedule, tList holds its
														// month header at index 0 and the schedule at index
														// 1; any other shape throws and is caught here.
														intent.putExtra("scheduleId",String.valueOf(((Schedule)tList.get(1)).getScheduleId()));
														startActivityForResult(intent, 123);
													}catch (Exception e){
														e.printStackTrace();
													}
												}
											}
										}) //
										.setNegativeButton("取消", new View.OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}) //
										.show();
							}
						}
					}
				});
	}

	/**
	 * Larger of the display's height and width, so the scroll math uses the long side in either
	 * orientation.
	 */
	int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list_activity);
		setTitleMessage("档期列表");
		// The view with this resource id closes the activity.
		findViewById(2131231717).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleActivity.this.finish();
			}
		});

		scheduleRefreshReceiver = new ScheduleRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.welvolio.util.ScheduleUtil.SCHEDULE_REFRESH_ACTION");
		// From Android 13 the refresh receiver is registered as not exported, so only broadcasts
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(scheduleRefreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(scheduleRefreshReceiver, intentFilter);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new ConnectionChangeReceiver();
		registerReceiver(networkReceiver, filter);
		TextView tvErrorNet = (TextView) findViewById(R.id.tv_network_null);
		tvErrorNet.setText("无法连接到服务器，请检查您的网络配置！");
		emptyLayout = findViewById(R.id.empty_layout);
		lDemoDelete = findViewById(R.id.l_demo_delete);
		lDemoDelete.setOnClickListener(this);
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if (screenHeight < width) {
			screenHeight = width;
		}
		density = getResources().getDisplayMetrics().density;
		adapter = new ScheduleAdapter2(this, getApplicationContext(), listDatas);
		scheduleListView.setAdapter(adapter);
		scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes listDatas directly; a Schedule opens its detail, a map opens
				// the other-schedule detail only if it has scheduleOtherId, and month headers do
				// nothing.
				Object object = listDatas.get(position);
				if (object instanceof Schedule) {
					Schedule schedule = (Schedule) object;
					Intent intent = new Intent(ScheduleActivity.this, ScheduleDetailActivity.class);
					intent.putExtra("scheduleId", String.valueOf(schedule.getScheduleId()));
					startActivityForResult(intent, 123);
					StatisticsUtil.onEvent("1schedue_1_03_list");
				} else {
					Map scheduleOther = (Map) object;
					if (scheduleOther.containsKey("scheduleOtherId")) {
						Intent intent = new Intent(ScheduleActivity.this, ScheduleOtherDetailActivity.class);
						intent.putExtra("scheduleOtherId", (String) scheduleOther.get("scheduleOtherId"));
						startActivityForResult(intent, 123);
					}

				}

			}
		});

		// The deadline check runs at most once per calendar day; the stored date is updated as
		// soon as the request is sent, whatever its outcome.
		if (!TextUtils.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppPreferenceStore.getDeadlineScheduleDate())) {
			loadDeadlineSchedule();
			AppPreferenceStore.setDeadlineScheduleDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}

		refreshableView.setRefreshText("松开加载历史档期", "下拉可加载历史档期");

		// Pull-down loads older history rather than refreshing the current list.
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				tvHint.setVisibility(View.GONE);
				loadMoreData();
			}
		});
		boolean isNetConnect = NetworkUtil.isConnected(getApplicationContext());

		// The cache is rendered first so that something shows at once; the network load follows
		// only when connected.
		parseData(null);
		if (isNetConnect) {
			loadData();
		}
	scheduleScrollView.setScrollTopListener(new ScrollTopScrollView.ScrollTopListener() {
		@Override
		public void scroll() {
		}

		@Override
		public void scrollTop() {
		}
	});
	}

	/**
	 * 此广播接收者负责接收档期刷新广播
	 */
	class ScheduleRefreshReceiver extends BroadcastReceiver {

		/**
		 * Any matching broadcast triggers a full reload through loadData.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	}

	private View lDemoDelete;

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate and must be unregistered here.
		unregisterReceiver(scheduleRefreshReceiver);
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Toggles the base activity's network error layout on each connectivity broadcast; no
			// data is reloaded when the connection returns.
			boolean isNetConnect = NetworkUtil.isConnected(context);
			if (!isNetConnect) {
				showNetworkLayout();
			} else {
				hideNetWorkLayout();
			}
		}
	}
}
