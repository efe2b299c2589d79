/*
 * Lets the user create or edit one schedule entry and posts it to the server. The entry holds a
 * date, time slot, booked or reserved type, company, planner, prices, notes, photos, contacts,
 * reminders and team members. onCreate reads the intent extras to choose add, edit, batch or
 * booking mode, picks a default date, wires every listener and fills the form. The save button
 * runs submitSchedule, which validates and confirms, and then saveSchedule, which builds the
 * request and picks the endpoint. scheduleDate, time, type and reservedTime are shared: the date
 * picker callback, setScheduleDate, submitSchedule and saveSchedule all read or write them.
 * Sub-screens report back through onActivityResult for reminders, team members and picked
 * contacts.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.ab.ads.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.cache.ScheduleCache;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.LunarDate;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AddScheduleDateView;
import com.welvolio.view.AddScheduleSuccessDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.ScheduleDatePickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can hand
 * system permission results to onPermissionsGranted and onPermissionsDenied further down.
 */
public class AddScheduleActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
	
	/**
	 * Date and slot picker opened from lScheduleDate. Its SelectCallBack, registered at the end of
	 * onCreate, writes scheduleDate, time and reservedTime back into this activity.
	 */
	private AddScheduleDateView addScheduleDateView;
	/**
	 * Held as a zero-padded yyyy-MM-dd string. It is set in onCreate from preferences or today,
	 * from the edited schedule, from booking info, or from the picker. submitSchedule relies on
	 * the padding when it compares it as text with today's date.
	 */
	private String scheduleDate;
	private TextView tvScheduleDate, tvLunar, tvYuLiuDay, tvSpecificTime;
	private EditText edtCompany, edtPlannerName, edtPlannerPhone, edtAddress, edtPricePaid, edtPriceTotal, edtComment;
	private Schedule schedule = null;
	/**
	 * Set to true in edit mode just before the stored company is written into edtCompany, so the
	 * first afterTextChanged it causes returns early and starts no company lookup.
	 */
	private boolean isEditFirst = false;
	/**
	 * time is the slot code given to Schedule.getTimeStr, and 0 marks a day with no orders taken.
	 * reservedTime is the number of reserved days, 3 by default, and it is only sent when type is
	 * 2.
	 */
	private int time = 1, reservedTime = 3;
	/**
	 * When true, a successful or locally cached save clears the form and keeps the activity open
	 * for the next entry instead of finishing.
	 */
	private boolean batch = false; //批量增加档期
	private int type = 1; //1已定档期，2预留档期
	/**
	 * Anchor view for the contact-type popup, which is shown at the bottom of this view.
	 */
	private View activityRootView;
	
	/**
	 * Company suggestion dropdown. It is created on the first non-empty match response, reused
	 * afterwards, and only dismissed in between.
	 */
	PopupWindow popupWindow;
	private TextView popopWindowTvClose;
	ListView popupWindowListView;
	MapListAdapter popupWindowAdapter;
	/**
	 * One map per suggested company under the key "company". The dropdown adapter is bound to this
	 * list, so it is cleared and refilled in place on every response.
	 */
	private List<Map<String, String>> popupWindowData = new ArrayList<Map<String, String>>();
	/**
	 * Each entry maps a company name to its list of person/phone maps. Entries are appended on
	 * every response, and item selection takes the first map that contains the chosen company.
	 */
	private List<Map<String, Object>> popupWindowPerson = new ArrayList<Map<String, Object>>();
	/**
	 * The debounce thread compares this to the live text after its delay, so only the latest
	 * keystroke's value triggers a request.
	 */
	private String company; //正在输入的公司名称
	/**
	 * Set before a suggestion is written into edtCompany, so the text change this causes returns
	 * early instead of starting a new lookup.
	 */
	private  boolean isPopup = false;
	/**
	 * Used only as the OkGo tag for company lookups, so cancelTag(scrollView) drops pending
	 * lookups without touching other requests tagged with the activity.
	 */
	private ScrollView scrollView;

	private View lScheduleDate, lPriceState, lTeamSchedule, lAlarm, lContract, lDateLine;
	private ImageView ivPriceState, ivComment, ivPlanner;
	private TextView tvPriceState, tvAlarm, tvContract;
	/**
	 * Payment-complete flag. The lPriceState click flips it between 0 and 1 and swaps the icon and
	 * text color to match, and saveSchedule sends it as "priceState".
	 */
	private int priceState = 0;
	private GridAdapter adapter;
	/**
	 * Photo attachments, capped at 8 by ivComment and selectPhoto. A path is either an http URL of
	 * an already uploaded image or a local file path, and saveSchedule and GridAdapter branch on
	 * that prefix.
	 */
	private ArrayList<LocalMedia> photos = new ArrayList<>();
	private GridView gridView;
	
	/**
	 * Both listeners are shared by the seven form EditTexts and by the name and phone fields of
	 * every contact row.
	 */
	private MyFocusChangeListener focusChangeListener = new MyFocusChangeListener();
	private OnTouchListener touchListener = new OnTouchListener();
	
	private LinearListView contractListView;
	private MapListAdapter contractAdapter;
	private List<Map<String, String>> listContracts = new ArrayList<Map<String, String>>();
	/**
	 * Tells onActivityResult where a picked contact goes. -1 fills the planner name and phone, and
	 * any other value is an index into listContracts.
	 */
	private int selectContextIndex = -1;
	
	private LinearListView alarmListView;
	private MapListAdapter alarmAdatper;
	private List<Map<String, String>> listAlarms = new ArrayList<Map<String, String>>();
	/**
	 * Raw JSON of the reminders the edited schedule had when loaded. saveSchedule compares its
	 * Android alarm ids with the current list to cancel reminders the user removed.
	 */
	private String alarms;
	
	private int screenHeight = 0;

	private final static int REQUEST_CODE_MEMBER = 1001;
	/**
	 * Selected team members. Each map carries at least userAccessToken, avatar, role and name.
	 * They are filled from the schedule in edit mode and replaced by the member screen's result.
	 */
	private List<Map<String, String>> members = new ArrayList<Map<String, String>>();
	private MemberAdapter memberAdapter;
	private LinearListView memberListView;
	/**
	 * Sent with the save request, and passed to and returned from AddScheduleMemberActivity. It
	 * keeps "0" unless an edited schedule or the member screen supplies a value.
	 */
	private String teamSchedulePriceHide = "0";
	
	/**
	 * When kefuAccessToken arrives in the intent, accessToken is also taken from the intent.
	 * Otherwise accessToken comes from stored preferences and kefuAccessToken stays empty, and
	 * that emptiness decides how saveSchedule's onError reacts.
	 */
	private String accessToken;
    private String kefuAccessToken;
    
    /**
     * Booking id from the intent, refreshed on every judgeBookAddSchedule call. It is sent with
     * the save only when present.
     */
    private String bookId; //预定id
    private TextView tvTeamScheduleJiaoCheng;
    
    private HttpParams params = new HttpParams(); //请求参数
	
	/**
	 * Resets the form after a batch save or a local-cache save so the next entry starts blank.
	 * scheduleDate, time, reservedTime, members' price flag and the original alarms string are
	 * left alone, so the next entry keeps the same date and slot.
	 */
	private void clearData() {
		// "00:00" is the no-specific-time marker: saveSchedule sends an empty specificTime for it
		// and TimeSelectDialog opens at 12:00 instead.
		tvSpecificTime.setText("00:00");
		type = 1;
    	
    	edtCompany.setText("");
    	edtPlannerName.setText("");
    	edtPlannerPhone.setText("");
    	edtAddress.setText("");
    	edtPricePaid.setText("");
    	edtPriceTotal.setText("");
    	priceState = 0;
    	// Same icon and color that the lPriceState handler uses for priceState 0, so the view
    	// matches the reset value.
    	ivPriceState.setImageResource(2131165827);
    	tvPriceState.setTextColor(getResources().getColor(2131034515));
    	edtComment.setText("");
    	photos.clear();
    	gridView.setVisibility(View.GONE);
    	adapter.notifyDataSetChanged();
    	listContracts.clear();
    	lContract.setVisibility(View.GONE);
    	contractListView.notifyChange();
    	listAlarms.clear();
    	alarmListView.notifyChange();
    	tvAlarm.setVisibility(View.VISIBLE);
    	members.clear();
    	memberListView.notifyChange();
	}

	/**
	 * Reserved schedules (type 2) hide the team row and skip the request. Otherwise the row's
	 * click action is decided by the server's team info, and until the response arrives the row
	 * keeps whatever listener it had.
	 */
	private void getScheduleTeamInfo() {
		if (type == 2) {
			lTeamSchedule.setVisibility(View.GONE);
			return;
		}
		HttpParams params = new HttpParams();
		PostRequest postRequest = OkGo
				.post(MyApplication.baseUrl + "getScheduleTeamInfo.do")
				.tag(this)
				.params(params);
		postRequest.execute(new JsonCallback() {
			@Override
			public void onSuccess(int result, String errorInfo, JSONObject data, String info) throws Exception {
				if (result == 1) {
					String teamId = data.getString("teamId");
					String teamAdmin = data.getString("teamAdmin");
					String noTeamHint = data.getString("noTeamHint");
					String noTeamAdminHint = data.getString("noTeamAdminHint");
					String jiaochengUrl = data.getString("jiaochengUrl");

					// An empty hint means the user is a team admin and may choose members. A
					// non-admin team member gets noTeamAdminHint, and a user with no teamId gets
					// noTeamHint.
					String hint = "";
					if (!TextUtils.isEmpty(teamId)) { //团队成员
						if (TextUtils.equals(teamAdmin, "1")) {
							hint = "";
						} else {
							hint = noTeamAdminHint;
						}
					} else { //非团队成员
						hint = noTeamHint;
					}

					if (!TextUtils.isEmpty(hint)) {
						final String alertMessage = hint;
						lTeamSchedule.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The negative button opens the server-provided tutorial URL in
								// WebActivity. The positive button only closes the dialog.
								new AlertDialog(AddScheduleActivity.this).builder().setTitle("提示").setMsg(alertMessage).setNegativeButton("功能说明", new OnClickListener() {
									@Override
									public void onClick(View v) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("href", jiaochengUrl);
										startIntent(WebActivity.class, map);
									}
								}).setPositiveButton("知道了", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}
						});
					} else {
						lTeamSchedule.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Joins the tokens of the members already chosen, for example two
								// members "a" and "b" give "a,b", so the member screen receives
								// the current selection with the date and slot.
								String memberAccessTokens = "";
								for (int i = 0; i < members.size(); i++) {
									memberAccessTokens += members.get(i).get("userAccessToken");
									if (i != members.size() - 1) {
										memberAccessTokens += ",";
									}
								}

								Map<String, Object> map = new HashMap<String, Object>();
				                map.put("scheduleDate", scheduleDate);
				        		map.put("time", time);
				        		map.put("memberAccessTokens", memberAccessTokens);
				        		map.put("teamSchedulePriceHide", teamSchedulePriceHide);
				                // The chosen members come back in onActivityResult's
				                // REQUEST_CODE_MEMBER branch.
				                ActivityNavigator.launchForResultWithParams(AddScheduleActivity.this, AddScheduleMemberActivity.class, map, REQUEST_CODE_MEMBER);
							}
						});
					}
				}
			}
		});
	}

	//判断是否是通过预定info添加档期
	private boolean judgeBookAddSchedule() {
		// Stores the extra into bookId as a side effect, which is why saveSchedule calls this
		// again before adding bookId to the request.
		bookId = getIntent().getStringExtra("bookId");
		if (!TextUtils.isEmpty(bookId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In booking mode, fetches the booking and prefills date, slot, specific time, prices,
	 * planner, company, address and comment. Without a bookId it does nothing.
	 */
	private void loadBookScheduleInfo() {
		if (judgeBookAddSchedule()) {
			HttpParams params = new HttpParams();
			params.put("bookId", bookId);
			PostRequest postRequest = OkGo
					.post(MyApplication.baseUrl + "getBookScheduleInfo.do")
					.tag(this)
					.params(params);
			postRequest.execute(new ProgressJsonCallback(this, "提交数据") {
				@Override
				public void onSuccess(int result, String errorInfo, JSONObject data, String info) throws Exception {
					if (result == 1) {
						scheduleDate = data.getString("scheduleDate");
						// time must be assigned before setScheduleDate runs, because the header
						// text and the visibility of the slot-dependent rows are derived from it.
						time = data.getInt("time");
						setScheduleDate();

						tvSpecificTime.setText(data.getString("specificTime"));
						edtPriceTotal.setText(data.getString("priceTotal"));
						edtPricePaid.setText(data.getString("pricePaid"));
						edtPlannerName.setText(data.getString("plannerName"));
						edtPlannerPhone.setText(data.getString("plannerPhone"));
						edtCompany.setText(data.getString("company"));
						edtAddress.setText(data.getString("address"));
						edtComment.setText(data.getString("comment"));
					}
				}
			});
		}
	}
	
	/**
	 * Collects every form value into a fresh HttpParams and posts it to one of four endpoints. The
	 * choice depends on whether this is an add or an edit and on whether local image files must be
	 * uploaded. The callback then caches, finishes, resets or reports depending on the outcome and
	 * the mode.
	 */
	private void saveSchedule() {
			HttpParams params = new HttpParams();
			params.clear();
			params.put("scheduleDate", scheduleDate);
			params.put("time", time);
			// "00:00" is the form's no-time marker, so it goes out as an empty string. Any other
			// HH:mm value is sent as shown.
			if (!TextUtils.equals(tvSpecificTime.getText().toString(), "00:00")) {
				params.put("specificTime", tvSpecificTime.getText().toString());
			} else {
				params.put("specificTime", "");
			}
			params.put("type", type);
			// reservedTime only applies to reserved schedules, so booked ones omit it entirely.
			if (type == 2) { //预留
				params.put("reservedTime", reservedTime);
			}
			params.put("company", edtCompany.getText().toString().trim());
			params.put("plannerName", edtPlannerName.getText().toString().trim());
			params.put("plannerPhone", edtPlannerPhone.getText().toString().trim());
			params.put("address", edtAddress.getText().toString().trim());
			params.put("pricePaid", edtPricePaid.getText().toString().trim());
			params.put("priceTotal", edtPriceTotal.getText().toString().trim());
			params.put("priceState", priceState);
			params.put("comment", edtComment.getText().toString().trim());
    		try {
    			JSONArray jsonArray = new JSONArray();
    			// A contact row is dropped when both name and phone are empty. For example, a row
    			// holding only type "3" is not sent, while a row with just a phone is kept.
    			for (int i = 0; i < listContracts.size(); i++) {
    				JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", listContracts.get(i).get("type"));
					jsonObject.put("phone", listContracts.get(i).get("phone"));
					jsonObject.put("name", listContracts.get(i).get("name"));
					if (TextUtils.isEmpty(listContracts.get(i).get("phone")) && TextUtils.isEmpty(listContracts.get(i).get("name"))) {
						
					} else {
						jsonArray.put(jsonObject);
					}
				}
    			// Rows are serialized as a JSON array string. A JSON error skips this field but
    			// does not stop the rest of the request.
    			params.put("contract", jsonArray.toString());
    		} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		try {
    			// Collects the Android alarm ids that stay active. An id counts only when the id
    			// and its matching alarmTime are both non-empty.
    			List<String> listAlarmId = new ArrayList<String>();
    			JSONArray jsonArray = new JSONArray();
    			for (int i = 0; i < listAlarms.size(); i++) {
    				JSONObject jsonObject = new JSONObject();
					jsonObject.put("alarmIosId", listAlarms.get(i).get("alarmIosId"));
					jsonObject.put("alarmAndroidId1", listAlarms.get(i).get("alarmAndroidId1"));
					jsonObject.put("alarmAndroidId2", listAlarms.get(i).get("alarmAndroidId2"));
					jsonObject.put("type", listAlarms.get(i).get("type"));
    				jsonObject.put("address", listAlarms.get(i).get("address"));
					jsonObject.put("time", listAlarms.get(i).get("time"));
					jsonObject.put("comment", listAlarms.get(i).get("comment"));
					jsonObject.put("alarmTime1", listAlarms.get(i).get("alarmTime1"));
					jsonObject.put("alarmTime2", listAlarms.get(i).get("alarmTime2"));
					// Every reminder row goes into the request even when it has no Android alarm
					// id. listAlarmId only feeds the cancellation step below.
					jsonArray.put(jsonObject);
					if (TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1"))) {
						
					} else {
						if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmTime1"))) {
                            listAlarmId.add(listAlarms.get(i).get("alarmAndroidId1"));
                        }
					}
					
					if (TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2"))) {
						
					} else {
                        if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmTime2"))) {
                            listAlarmId.add(listAlarms.get(i).get("alarmAndroidId2"));
                        }
					}
				}
    			params.put("alarms", jsonArray.toString());
    			// 取消已被删除的旧提醒
    			if (!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")) {
					JSONArray jsonArrayAlarm = new JSONArray(alarms);
					for (int i = 0; i < jsonArrayAlarm.length(); i++) {
						JSONObject jsonObjectAlarm = jsonArrayAlarm.getJSONObject(i);
						if (!jsonObjectAlarm.isNull("alarmAndroidId1")) {
							String alarmAndroidId1 = jsonObjectAlarm.getString("alarmAndroidId1");
							if (TextUtils.isEmpty(alarmAndroidId1)) {

							} else {
								if (!listAlarmId.contains(alarmAndroidId1)) {
									// Integer.parseInt throws on a non-numeric id. The outer catch
									// then ends the remaining cancellations, but the "alarms"
									// field has already been put, so the request still goes out.
									AlarmScheduler.cancel(this, Integer.parseInt(alarmAndroidId1));
								}
							}
						}
						if (!jsonObjectAlarm.isNull("alarmAndroidId2")) {
							String alarmAndroidId2 = jsonObjectAlarm.getString("alarmAndroidId2");
							if (TextUtils.isEmpty(alarmAndroidId2)) {

							} else {
								if (!listAlarmId.contains(alarmAndroidId2)) {
									AlarmScheduler.cancel(this, Integer.parseInt(alarmAndroidId2));
								}
							}
						}
					}
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Both tokens are always sent. kefuAccessToken is null or empty when the screen was
    		// opened without one.
    		params.put("accessToken", accessToken);
    		params.put("kefuAccessToken", kefuAccessToken);
			if (judgeBookAddSchedule()) params.put("bookId", bookId);

    		// Comma-joined member tokens, for example "a,b" for two members and an empty string
    		// when none are chosen.
    		String memberAccessTokens = "";
			for (int i = 0; i < members.size(); i++) {
				memberAccessTokens += members.get(i).get("userAccessToken");
				if (i != members.size() - 1) {
					memberAccessTokens += ",";
				}
			}
			params.put("memberAccessTokens", memberAccessTokens);
			params.put("teamSchedulePriceHide", teamSchedulePriceHide);
    		
    		String url = "";
    		// A schedule with no server id, or one flagged local from the offline cache, is posted
    		// as a new add. Only a server-side schedule goes to an edit endpoint.
    		if (schedule == null || schedule.getScheduleId() == null || schedule.isLocal()) {
    			// Adds with photos go to the multipart addScheduleImage3.do with every photo path
    			// as a File under "imgs". Adds without photos go to addSchedule3.do.
    			if (photos.size() != 0) {
    				url = "addScheduleImage3.do";
    				String[] fileArray = new String[0 + photos.size()];
    				for (int i = 0; i < photos.size(); i++) {
    					fileArray[0 + i] = photos.get(i).getPath();
    				}
    				List<File> fileList = new ArrayList<File>();
    				for (int i = 0; i < fileArray.length; i++) {
    					File file = new File(fileArray[i]);
    					fileList.add(file);
    				}
    				params.putFileParams("imgs", fileList);
    			} else {
    				url = "addSchedule3.do";
    			}
    		} else {
    			// Edits send the schedule id and an empty "voice". Photos are split by an http
    			// prefix: URLs already on the server are sent as a comma list in "images", and
    			// local paths become uploaded files.
    			params.put("id", schedule.getScheduleId());
    			params.put("voice", "");
    			List<String> httpFileList = new ArrayList<String>();
    			List<String> localImageList = new ArrayList<String>();
    			for (int i = 0; i < photos.size(); i++) {
    				if (photos.get(i).getPath().startsWith("http")) {
    					httpFileList.add(photos.get(i).getPath());
    				} else {
    					localImageList.add(photos.get(i).getPath());
    				}
				}
    			
    			String images = "";
    			for (int i = 0; i < httpFileList.size(); i++) {
					images = images + httpFileList.get(i);
					if (i != httpFileList.size() - 1) {
						images = images + ",";
					}
				}
    			String[] fileArray = new String[localImageList.size()];
    			for (int i = 0; i < localImageList.size(); i++) {
					fileArray[i] = localImageList.get(i);
				}
    			
    			params.put("images", images);
    			
    			// Local files force the multipart editScheduleImage3.do. Otherwise
    			// editSchedule3.do gets only the kept URL list, so deleted server images disappear
    			// by omission.
    			if (fileArray.length > 0) { //有上传本地图片
    				url = "editScheduleImage3.do";
    				List<File> fileList = new ArrayList<File>();
					for (int i = 0; i < fileArray.length; i++) {
						File file = new File(fileArray[i]);
						fileList.add(file);
					}
					params.putFileParams("imgs", fileList);
    			} else {
    				url = "editSchedule3.do";
    			}
    		}

    		// The two add endpoints start with "addSchedule" and the two edit endpoints start with
    		// "editSchedule", so this flag tells the success handler which kind of save happened.
    		final boolean isFromAdd = url.startsWith("addSchedule");
    		PostRequest postRequest = OkGo
					.post(MyApplication.baseUrl + url)
					.tag(this)
					.params(params);
			postRequest.execute(new JsonCallback() {
				@Override
				public void onBefore(BaseRequest request) {
					super.onBefore(request);
					// The progress dialog opens before the request and onAfter closes it whatever
					// the result, so onError and onSuccess never need to close it.
					showProgressDialog("提交数据");
				}

				@Override
				public void onAfter(String s, Exception e) {
					super.onAfter(s, e);
					closeProgressDialog();
				}

				@Override
				public void onError(String errorInfo) {
					super.onError(errorInfo);
					if (TextUtils.isEmpty(kefuAccessToken)) {
						ToastUtil.showToast(errorInfo);
					} else {
						if (schedule != null && !schedule.isLocal()) {
							ToastUtil.showToast("编辑档期失败！");
						} else {
							// Copies the first value of each plain URL parameter into the cache
							// map. File parameters are not in urlParamsMap, so images are rebuilt
							// from the photo paths as a comma list.
							Map<String, Object> map = new HashMap<String, Object>();
							for (Map.Entry<String, List<String>> item : params.urlParamsMap.entrySet()) {
								List<String> list = item.getValue();
								if (list.size() > 0) {
									map.put(item.getKey(), list.get(0));
								}
							}
							String images = "";
							if (photos.size() > 0) {
								for (int i = 0; i < photos.size(); i++) {
									images += photos.get(i).getPath();
									if (i != photos.size() - 1) {
										images += ",";
									}
								}
							}
							map.put("images", images);

							// A schedule that was already local is updated under its own id, and a
							// new entry is added to the cache.
							if (schedule != null && schedule.isLocal()) {
								map.put("scheduleId", schedule.getScheduleId());
								ScheduleCache.updateSchedule(map);
							} else {
								ScheduleCache.addSchedule(map);
							}

							clearData();
							// Non-batch saves finish after the toast. Batch saves stay open with
							// the form cleared for the next entry.
							if (!batch) {
								ToastUtil.showToast("网络错误，档期仅保存到本地！");
								AddScheduleActivity.this.finish();
							} else {
								ToastUtil.showToast("档期保存到本地成功，请继续添加档期！");
							}
						}
					}
				}

				@Override
				public void onSuccess(int result, String errorInfo, JSONObject data, String info) throws Exception {
					if (result == 1) {
						// These preferences feed onCreate's default: the next visit within 30 days
						// reuses this date and slot.
						AppPreferenceStore.setScheduleLastDate(new Date().getTime());
						AppPreferenceStore.setScheduleDate(scheduleDate);
						// Slot 0 (no orders taken) is not remembered, so the next default slot
						// stays a working one.
						if (time != 0) AppPreferenceStore.setScheduleLastTime(time);
						ScheduleNotifier.refresh(getApplicationContext());
						// Static flags tell the schedule list screens to reload when they next
						// resume.
						ScheduleDeadlineActivity.isRefresh = true; //刷新档期管理页面
						TeamKeFuCenterScheduleActivity.isRefresh = true; //刷新客服档期管理页面
						setResult(RESULT_OK);
						
						if (batch) {
							// For example, integral "5" and rank 2 give the toast "添加档期，积分5，排名+2".
							// A rank of 0 or less leaves off the rank part, and without
							// integralInfo no toast is shown.
							if (!data.isNull("integralInfo")) {
								JSONObject jsonInfo = data.getJSONObject("integralInfo");
								String integral = jsonInfo.getString("integral");

								int rank = jsonInfo.getInt("rank");
								String tmpInfo = "添加档期，积分" + integral;
								if (rank > 0) {
									tmpInfo += "，排名+" + rank;
								}
								ToastUtil.showIntegralToast(tmpInfo);
							}

							new AlertDialog(AddScheduleActivity.this).builder()
								.setTitle("提示")
								.setMsg("保存档期成功,请继续添加").setNegativeButton("确定", new OnClickListener() {
								@Override
								public void onClick(View v) {
									clearData();
								}
							}).show();
							// Returning here keeps batch mode from running the finish logic below.
							// The form is cleared only when the dialog's button is tapped.
							return;
						}

						if (!isFromAdd) { //编辑
							ToastUtil.showSuccessToast("保存档期成功！");
							AddScheduleActivity.this.finish();
						} else {
							// The success dialog appears only for a new booked schedule on a
							// working slot when the server returned a scheduleId. guanggaoUpSort
							// falls back to "0" when absent. Every other add shows a toast and
							// finishes.
							if (!data.isNull("scheduleId") && type == 1 && time != 0) { //已定档期
								String guanggaoUpSort = "0";
								if (!data.isNull("guanggaoUpSort")) {
									guanggaoUpSort = data.getString("guanggaoUpSort");
								}
								String scheduleId = data.getString("scheduleId");
								AddScheduleSuccessDialog dialog = new AddScheduleSuccessDialog(AddScheduleActivity.this);
								dialog.show();
								dialog.setData(AddScheduleActivity.this, scheduleId, guanggaoUpSort);
							} else {
								ToastUtil.showSuccessToast("保存档期成功！");
								AddScheduleActivity.this.finish();
							}
						}
					} else if (result == 4) {
						new AlertDialog(AddScheduleActivity.this).builder()
								.setTitle("提示")
								.setMsg("该时段已经添加档期，您确认继续添加新档期吗？")
								.setNegativeButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					} else {
						// Any other result code shows the server's errorInfo in a dialog and keeps
						// the form as it is.
						new AlertDialog(AddScheduleActivity.this).builder()
								.setTitle("提示")
								.setMsg(errorInfo).setNegativeButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
					}
				}
			});
	}
	
	/**
	 * Resets selectContextIndex to -1 so the picked contact fills the planner fields rather than a
	 * contact row. After READ_CONTACTS is granted through XXPermissions it opens the picker. A
	 * permanent denial sends the user to the permission settings page, and a one-time denial only
	 * shows a toast.
	 */
	private void selectContact() {
		selectContextIndex = -1;
		XXPermissions.with(this).permission("android.permission.READ_CONTACTS").request(new OnPermissionCallback() {
			@Override
			public void onDenied(@NonNull List<String> permissions, boolean never) {
				if (never) {
					ToastUtil.showToast("读取联系人权限被永久拒绝授权，请手动授予权限");
					XXPermissions.startPermissionActivity(AddScheduleActivity.this, permissions);
				} else {
					ToastUtil.showToast("获取权限失败");
				}
			}

			@Override
			public void onGranted(@NonNull List<String> permissions, boolean all) {
				ContactHelper.pickContact(AddScheduleActivity.this);
			}
		});
    }
    
    private void selectPhoto() {
    	// Asks for at most 8 minus the current count, so with 3 photos already attached up to 5
    	// more can be picked.
    	PictureSelectorHelper.openGalleryWithCompress(this, (8 - photos.size()), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                for (int i = 0; i < result.size(); i++) {
                    // Prefers the compressed file and falls back to the real path when compression
                    // produced none. The result is written into path because GridAdapter and
                    // saveSchedule read only getPath.
                    String compressPath = result.get(i).getCompressPath();
                    if (compressPath == null || "".equals(compressPath)) {
                        compressPath = result.get(i).getRealPath();
                    }
                    result.get(i).setPath(compressPath);
                }
                photos.addAll(result);
                adapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCancel() {
            }
        });
    }
    
    /**
     * Returns false in every case, so the EditText still receives and handles the touch normally.
     */
    class OnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof EditText) {
				EditText edt = (EditText) v;
				if (v.hasFocus()) {

				}
			}
			return false;
		}
	}
	
	/**
	 * Moves the cursor to the end of the text whenever focus changes, both when the field gains
	 * focus and when it loses it.
	 */
	class MyFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v instanceof EditText) {
				Editable editable = ((EditText) v).getText();
				Selection.setSelection(editable, editable.length());
			}
		}
	}
	
	/**
	 * Hidden when the slot is 0 (no orders taken) and shown for any working slot.
	 */
	View lLayout1;
	View lLayout2;
	
	/**
	 * Rebuilds the date header from scheduleDate, time, type and reservedTime. The date appears as
	 * M月d日 in the current year and as yyyy年M月d日 otherwise, followed by the slot text. It also
	 * shows the lunar date with the weekday, the reserved-days label and the title, and toggles
	 * the slot-dependent rows.
	 */
	private void setScheduleDate() {
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
	    try {
	    	// A null or malformed scheduleDate throws here, and the catch leaves every view as it
	    	// was.
	    	Date date = formatDate.parse(scheduleDate);
	    	Date now = new Date();
	    	SimpleDateFormat formatDateFual = new SimpleDateFormat("M月d日");
			// Date.getYear returns years since 1900 for both values, so comparing them directly is
			// enough to test for the same year.
			if (date.getYear() == now.getYear()) {
	    		
	    	} else {
	    		formatDateFual = new SimpleDateFormat("yyyy年M月d日");
	    	}
			tvScheduleDate.setText(formatDateFual.format(date) + " " + Schedule.getTimeStr(time));
	    	
	    	tvLunar.setText(new LunarDate(date).toString() + " " + Schedule.getWeekStr(DateUtil.getDayOfWeek(date)));
	    	
	    	if (type == 2) {
	    		tvYuLiuDay.setText("预留" + reservedTime + "天");
	    	} else {
	    		tvYuLiuDay.setText("");
	    	}
			// Slot 0 hides lLayout1, the team and alarm divider lines and the reserved label
			// whatever the type. Working slots title the screen by add or edit and by booked or
			// reserved type.
			if (time == 0) { //不接单
				lLayout1.setVisibility(View.GONE);
				tvYuLiuDay.setText("");
				findViewById(R.id.v_line_team).setVisibility(View.GONE);
				findViewById(R.id.v_line_alarm).setVisibility(View.GONE);
				setTitleMessage("添加不接单");
			} else {
				lLayout1.setVisibility(View.VISIBLE);
				findViewById(R.id.v_line_team).setVisibility(View.VISIBLE);
				findViewById(R.id.v_line_alarm).setVisibility(View.VISIBLE);
				if (schedule == null) {
					if (type == 2) {
						setTitleMessage("添加预留档期");
					} else {
						setTitleMessage("添加已定档期");
					}
				} else {
					if (type == 2) {
						setTitleMessage("编辑预留档期");
					} else {
						setTitleMessage("编辑已定档期");
					}
				}
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
    
    @SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public GridAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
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
			final ViewHolder holder;
            // Inflates and caches the holder only for a new row. Recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.activity_addschedule_comment_item, parent, false);
            	holder = new ViewHolder();
                holder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComemnt);
                holder.tvDelete = (ImageView) convertView.findViewById(2131231436);
            	convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            String item = photos.get(position).getPath();
			if (item.startsWith("http")) {
				ImageLoader.getInstance().displayImage(item, holder.ivComemnt, ImageOptions.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage("file://" + item, holder.ivComemnt, ImageOptions.displayOptions);
			}
            
            // Removes the photo at the bound position and refreshes the grid. The grid is hidden
            // once the last photo is gone so no empty area remains.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photos.remove(position);
	                adapter.notifyDataSetChanged();
	                if(photos.size() == 0) {
	                	gridView.setVisibility(View.GONE);
	                }
				}
			});
            // Opens HomePhotoActivity with a comma-joined path string, the tapped position and the
            // scheduleEdit flag.
            holder.ivComemnt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//查看图片
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleEdit", true);
	        		map.put("position", position);
	        		String images = "";
	        		for (int i = 0; i < photos.size(); i++) {
	        			images = images + photos.get(i).getPath();
						if (i != photos.size()) {
							images = images + ",";
						}
	        		}
	        		map.put("images", images);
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
     * Checks run in this order: paid amount, total amount, duplicate slot, past date, then
     * saveSchedule. The first failing number check shows a toast and stops. The duplicate and
     * past-date checks ask the user to confirm instead.
     */
    private void submitSchedule() {
    	String pricePaid = edtPricePaid.getText().toString().trim();
    	try {
        	if (!TextUtils.isEmpty(pricePaid)) {
        		// Only whole numbers inside int range pass. "12.5" and "3000000000" are rejected,
        		// while an empty field is allowed.
        		int paid = Integer.parseInt(pricePaid);
    		}
    	} catch (Exception e) {
    		ToastUtil.showToast("已收金额只能填写数字");
    		return;
    	}
    	
    	String priceTotal = edtPriceTotal.getText().toString().trim();
    	try {
        	if (!TextUtils.isEmpty(priceTotal)) {
        		int total = Integer.parseInt(priceTotal);
    		}
    	} catch (Exception e) {
    		ToastUtil.showToast("订单总价金额只能填写数字");
    		return;
    	}

    	//判断重复档期
		boolean isHaveSchedule = false;
		try {
			String schedules = AppPreferenceStore.getNewschedules();
			if (!TextUtils.isEmpty(schedules)) {
				JSONObject jsonObjectSchedule = new JSONObject(schedules);
				if (jsonObjectSchedule.getInt("result") == 1) {
					JSONObject jsonObjectData = jsonObjectSchedule.getJSONObject("data");
					JSONArray jsonArraySchedules = jsonObjectData.getJSONArray("schedules");
					if (jsonArraySchedules.length() != 0) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date datePostion = simpleDateFormat.parse(scheduleDate);
						SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("M月");
						// The label is built from scheduleDate with the same "M月" pattern.
						// Same-named months of other years also match here, but the exact
						// scheduleDate comparison below filters them out.
						String scheduleDate2 = simpleDateFormat2.format(datePostion);

						for (int i = 0; i < jsonArraySchedules.length(); i++) {
							JSONObject jsonObjectItemSchedule = jsonArraySchedules.getJSONObject(i);
							String listDate = jsonObjectItemSchedule.getString("date");
							if (TextUtils.equals(listDate, scheduleDate2)) {
								JSONArray jsonArrayItemSchedules = jsonArraySchedules.getJSONObject(i).getJSONArray("list");
								for (int j = 0; j < jsonArrayItemSchedules.length(); j++) {
									JSONObject jsonObjectScheduleItem = jsonArrayItemSchedules.getJSONObject(j);
									String scheduleDate3 = jsonObjectScheduleItem.getString("scheduleDate");
									String scheduleTime3 = jsonObjectScheduleItem.getString("time");
									// The slot is stored as a string, so time is turned into text
									// for the comparison. Only new schedules (schedule == null)
									// count as duplicates, and editing never triggers the warning.
									if (TextUtils.equals(scheduleDate3, scheduleDate) && TextUtils.equals(scheduleTime3, time + "")) {
										if (schedule == null) {
											isHaveSchedule = true;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isHaveSchedule) {
			String msg = "" + scheduleDate + " " + Schedule.getTimeStr(time) + "已经存在档期，请确认是否重复接单！";
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = formatDate.parse(scheduleDate);
				Date now = new Date();
				SimpleDateFormat formatDateFual = new SimpleDateFormat("M月d日");
				if (date.getYear() == now.getYear()) {

				} else {
					formatDateFual = new SimpleDateFormat("yyyy年M月d日");
				}
				// Replaces the raw yyyy-MM-dd fallback with the year-aware form used in the
				// header. If parsing fails, the raw-date message from above is kept.
				msg = "" + formatDateFual.format(date) + " " + Schedule.getTimeStr(time) + "已经存在档期，请确认是否重复接单！";
			} catch (Exception e) {
				e.printStackTrace();
			}

			new AlertDialog(this).builder()
					.setTitle("提示")
					.setMsg(msg)
					.setCancelable(false)
					.setPositiveButton("直接保存档期", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming calls saveSchedule directly, so a duplicate that is also
							// in the past skips the past-date prompt.
							saveSchedule();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			}).show();
			return;
		}
    	
    	SimpleDateFormat formatDateNow = new SimpleDateFormat("yyyy-MM-dd");
    	String strNow = formatDateNow.format(new Date());
    	// Both strings are zero-padded yyyy-MM-dd, so text order equals date order. A positive
    	// result means the schedule date is before today, and today itself passes.
    	if (strNow.compareTo(scheduleDate) > 0) {
    		new AlertDialog(this).builder()
			.setTitle("提示")
			.setMsg("档期时间" + scheduleDate + "小于当前日期，确定保存档期？")
			.setCancelable(false)
			.setPositiveButton("保存", new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveSchedule();
				}
			}).setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
    		return;
    	}
    	
    	saveSchedule();
    }

	/**
	 * Time-of-day picker dialog that writes HH:mm into tvSpecificTime. Both constructors pass the
	 * same fixed style resource, and the theme argument is not used.
	 */
	class TimeSelectDialog extends BaseDialog {
		
		public TimeSelectDialog(Context context, int theme) {
			super(context, 2131820797);
		}
		
		public TimeSelectDialog(Context context) {
			super(context, 2131820797);
		}
		
		@Override
		protected void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			
			LayoutInflater inflater = LayoutInflater.from(AddScheduleActivity.this);
	        View layout = inflater.inflate(R.layout.activity_schedule_timeselect_dialog, null, false);
			setContentView(layout);
			
			final TimePicker timePick = (TimePicker) layout.findViewById(R.id.time_pick);
			timePick.setIs24HourView(true);
			
			String defaultTime = tvSpecificTime.getText().toString().trim();
			int currentHour = 12;
			int currentMinute = 0;
			// An empty field or the "00:00" marker opens at 12:00. Otherwise the text is split on
			// ":" and anything other than two numeric parts keeps the default.
			if (TextUtils.isEmpty(defaultTime) || TextUtils.equals(defaultTime, "00:00")) {
				
			} else {
				try {
					String[] arrayTime = defaultTime.split(":");
					if (arrayTime.length == 2) {
						currentHour = Integer.parseInt(arrayTime[0]);
						currentMinute = Integer.parseInt(arrayTime[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			timePick.setCurrentHour(currentHour);
			timePick.setCurrentMinute(currentMinute);
			timePick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {  
			    @Override  
			    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) { 
			    }
			});
			
			((Button) layout.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			((Button) layout.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timePick.clearFocus();
					int hour = timePick.getCurrentHour();
					int minute = timePick.getCurrentMinute();
					// Zero-pads both parts, so hour 9 and minute 5 become "09:05", matching the
					// HH:mm text that the split above parses.
					String strTime = "" + (hour >= 10 ? hour : ("0" + hour)) + ":"
							+ (minute >= 10 ? minute : ("0" + minute));
					tvSpecificTime.setText(strTime);
					tvSpecificTime.setTextColor(getResources().getColor(R.color.black));
					dismiss();
				}
			});
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null "schedule" extra puts the screen in edit mode. Much of onCreate and the save
        // path branch on it.
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
        setContentView(R.layout.activity_addschedule);
        setBackButton();

        // With a kefu token present, the target user's accessToken comes from the intent.
        // Otherwise the logged-in user's token is read from preferences.
        kefuAccessToken = getIntent().getStringExtra("kefuAccessToken");
		if (TextUtils.isEmpty(kefuAccessToken)) {
			accessToken = AppPreferenceStore.getAccessToken();
		} else {
			accessToken = getIntent().getStringExtra("accessToken");
		}

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        batch = getIntent().getBooleanExtra("batch", false);
        if (batch) {
        	ToastUtil.showToast("批量增加档期");
        }

        // scheduleDate is still unset at this point in onCreate, so a default date and the last
        // saved slot are always chosen here. Edit and booking modes overwrite them later.
        if (TextUtils.isEmpty(scheduleDate)) {
        	long lastDate = AppPreferenceStore.getScheduleLastDate();
        	time = AppPreferenceStore.getScheduleLastTime();
        	//最近保存过档期时沿用上次的日期，否则默认今天
        	if (DateUtil.getDaysBetween(new Date().getTime(), lastDate) <= 30) {
        		try {
        			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(AppPreferenceStore.getScheduleDate());
        			// Date.getYear counts from 1900 and getMonth from 0, hence the offsets. A day
        			// of month 3 and day 7 rebuild as "-03-07", keeping the padding the text
        			// comparisons depend on.
        			int year = date.getYear() + 1900;
        			int month = date.getMonth() + 1;
        			int day = date.getDate();
        			scheduleDate = new StringBuilder().append(year).append("-")
        					.append(month < 10 ? "0" + month : month).append("-")
        					.append(day < 10 ? "0" + day : day).toString();
        			setScheduleDate();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	} else {
        		Date date = new Date();
        		int year = date.getYear() + 1900;
        		int month = date.getMonth() + 1;
        		int day = date.getDate();
        		scheduleDate = new StringBuilder().append(year).append("-")
        				.append(month < 10 ? "0" + month : month).append("-")
        				.append(day < 10 ? "0" + day : day).toString();
        		setScheduleDate();
        	}
        }

		// Every form field moves its cursor to the end on focus changes and shares the same
		// pass-through touch listener.
		edtCompany.setOnFocusChangeListener(focusChangeListener);
        edtPlannerName.setOnFocusChangeListener(focusChangeListener);
        edtPlannerPhone.setOnFocusChangeListener(focusChangeListener);
        edtAddress.setOnFocusChangeListener(focusChangeListener);
        edtPricePaid.setOnFocusChangeListener(focusChangeListener);
        edtPriceTotal.setOnFocusChangeListener(focusChangeListener);
        edtComment.setOnFocusChangeListener(focusChangeListener);
        edtCompany.setOnTouchListener(touchListener);
        edtPlannerName.setOnTouchListener(touchListener);
        edtPlannerPhone.setOnTouchListener(touchListener);
        edtAddress.setOnTouchListener(touchListener);
        edtPricePaid.setOnTouchListener(touchListener);
        edtPriceTotal.setOnTouchListener(touchListener);
        edtComment.setOnTouchListener(touchListener);

		lScheduleDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The picker opens with the current values, and its SelectCallBack updates them.
		    	addScheduleDateView.showScheduleDateView(scheduleDate, time, type, reservedTime);
		    }
		});
        
        tvSpecificTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimeSelectDialog(AddScheduleActivity.this).show();
			}
        });
        
        // Company autocomplete with a debounce. Each change records the text and starts a thread
        // that sleeps 600 ms, and only a thread that finds the text unchanged sends a lookup.
        // Typing "A" then "AB" quickly therefore produces one request, for "AB".
        edtCompany.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (isEditFirst) {
					isEditFirst = false;
					return;
				}
				// Clearing the field closes any open suggestion list and sends no lookup.
				if (TextUtils.isEmpty(s)) {
					if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
					return;
				}
				
				//选择填充公司名的时候，不弹出未匹配公司框
				if (isPopup) {
					isPopup = false;
					return;
				}
				
				company = s.toString();
				
				new Thread() {
					public void run() {
						try {
							Thread.sleep(600);
							if (TextUtils.equals(company, edtCompany.getText().toString())) {
								// Drops any earlier lookup still in flight, so a slow older
								// response cannot replace newer suggestions.
								OkGo.getInstance().cancelTag(scrollView);
								
								final HttpParams params = new HttpParams();
								params.put("company", company);
								PostRequest postRequest = OkGo
										.post(MyApplication.baseUrl + "matchCompanyList.do")
										.tag(scrollView)
										.params(params);
								postRequest.execute(new JsonCallback() {
									@Override
									public void onSuccess(int result, String errorInfo, JSONObject data, String info) throws Exception {
										if (result == 1) {
											JSONArray jsonArray = data.getJSONArray("companys");
											// An empty match list closes the dropdown instead of
											// showing an empty one.
											if (jsonArray.length() == 0) {
												if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
												return;
											}
											popupWindowData.clear();
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonObject = jsonArray.getJSONObject(i);
												Map<String, String> map = new HashMap<String, String>();
												map.put("company", jsonObject.getString("company"));
												popupWindowData.add(map);
												
												Map<String, Object> mapPerson = new HashMap<String, Object>();
												List<Map<String, String>> listPerson = new ArrayList<Map<String, String>>();
												JSONArray jsonArrayPerson = jsonObject.getJSONArray("persons");
												for (int j = 0; j < jsonArrayPerson.length(); j++) {
													Map<String, String> mapTmp = new HashMap<String, String>();
													mapTmp.put("person", jsonArrayPerson.getJSONObject(j).getString("person"));
													mapTmp.put("phone", jsonArrayPerson.getJSONObject(j).getString("phone"));
													listPerson.add(mapTmp);
												}
												mapPerson.put(jsonObject.getString("company"), listPerson);
												popupWindowPerson.add(mapPerson);
											}
											
											if (popupWindow == null) {
												LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
												View popupWindowView = mLayoutInflater.inflate(R.layout.activity_addschedule_popwindow, null);
												
												// The popup is sized to the company field's width at
												// the moment it is first created. The last argument
												// makes it non-focusable, so the keyboard stays on
												// the field.
												popupWindow = new PopupWindow(popupWindowView, edtCompany.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
												popupWindow.setTouchable(true); 
												popupWindow.setTouchInterceptor(new OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														LogUtils.logMessage("zhaoxyonTouch : ");
														// 这里如果返回true的话，touch事件将被拦截    
														// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
														return false;
													}
												});
												popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.company_popup_bg));
												
												popupWindowListView = (ListView) popupWindowView.findViewById(2131232297);
												popopWindowTvClose = (TextView) popupWindowView.findViewById(2131232944);
												popopWindowTvClose.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														popupWindow.dismiss();
													}
												});
												
												popupWindowAdapter = new MapListAdapter(getApplicationContext(), popupWindowData, new MapListAdapter.ItemBinder() {
                                                    @Override
                                                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                                                        holder.texts.get(0).setText(data.get("company"));
                                                    }
                                                }, R.layout.activity_addschedule_popwindow_item);
												popupWindowListView.setAdapter(popupWindowAdapter);
												popupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									        		@Override
									        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									        			// isPopup must be set before setText, because
									        			// setText triggers afterTextChanged synchronously.
									        			isPopup = true;
									        			edtCompany.setText(popupWindowData.get(position).get("company"));
									        			popupWindow.dismiss();

									        			// The chosen company's contacts decide what happens
									        			// next. None leaves the planner fields alone, one
									        			// fills them directly, and several open a chooser
									        			// dialog whose tap fills name and phone.
									        			for (int i = 0; i < popupWindowPerson.size(); i++) {
															Map<String, Object> map = popupWindowPerson.get(i);
															if (map.containsKey(popupWindowData.get(position).get("company"))) {
																List<Map<String, String>> personList = (List<Map<String, String>>) map.get(popupWindowData.get(position).get("company"));
																if (personList.size() == 0) {
																	break;
																} else if (personList.size() == 1) {
									        						Map<String, String> map2 = personList.get(0);
									        						edtPlannerName.setText(map2.get("person"));
									        						edtPlannerPhone.setText(map2.get("phone"));
																} else {
									        						final Dialog dialog = new Dialog(AddScheduleActivity.this, R.style.dialog_contact_pick);
																	dialog.setCanceledOnTouchOutside(false);

																	LayoutInflater inflaterPhoto = LayoutInflater.from(getApplicationContext());
																	View viewPhoto = inflaterPhoto.inflate(R.layout.activity_addschedule_dialog, null);
																	ListView listViewPhoto = (ListView) viewPhoto.findViewById(2131232297);
																	TextView tvClose = (TextView) viewPhoto.findViewById(2131232944);
																	tvClose.setOnClickListener(new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			dialog.dismiss();
																		}
																	});

																	MapListAdapter tmpAdapter = new MapListAdapter(getApplicationContext(), personList, new MapListAdapter.ItemBinder() {
                                                                        @Override
                                                                        public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                                                                            holder.texts.get(0).setText(data.get("person"));
                                                                            holder.texts.get(1).setText(data.get("phone"));
                                                                        }
                                                                    }, R.layout.activity_addschedule_dialog_item);
																	listViewPhoto.setAdapter(tmpAdapter);
																	listViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																			dialog.dismiss();
																			edtPlannerName.setText(personList.get(position).get("person"));
						                                					edtPlannerPhone.setText(personList.get(position).get("phone"));
																		}
																	});

																	dialog.setContentView(viewPhoto);
																	dialog.show();
																}
																break;
															}
														}
									        		}
									        	});
											}
											// Shown only when hidden. The adapter is then
											// refreshed because popupWindowData was refilled in
											// place.
											if (!popupWindow.isShowing()) {
												popupWindow.showAsDropDown(edtCompany);
											}
											popupWindowAdapter.notifyDataSetChanged();
										}
									}
								});
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
        
        ivPlanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] perms = {"android.permission.READ_CONTACTS"};
				// When contact access is not granted yet, a dialog explaining its use appears
				// first, and only "允许" goes on to the actual request in selectContact.
				if (EasyPermissions.hasPermissions(AddScheduleActivity.this, perms)) {
					selectContact();
				} else {
					new AlertDialog(AddScheduleActivity.this).builder().setTitle("通讯录权限说明").setTitleSize(14).setMsg("用于实现从通讯录选择档期联系人电话功能").setMsgSize(12)
					.setPositiveButton("允许", new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectContact();
						}
					}).setNegativeButton("禁止", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			}
		});
        
        lPriceState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between 0 and 1, each with its own icon and text color. clearData and
				// edit-mode loading use the same pairs.
				if (priceState == 0) {
					priceState = 1;
					ivPriceState.setImageResource(2131165826);
					tvPriceState.setTextColor(getResources().getColor(R.color.black));
				} else {
					priceState = 0;
					ivPriceState.setImageResource(2131165827);
					tvPriceState.setTextColor(getResources().getColor(2131034515));
				}
			}
		});
        
        adapter = new GridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        
        ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.logEvent("1schedue_3_01_add_comment_image");
				// The 8-photo cap is checked before any permission prompt. selectPhoto also limits
				// the gallery to the remaining slots.
				if (photos.size() >= 8) {
					ToastUtil.showToast("最多选择8张备注图片！");
					return;
				}

				String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
				if (EasyPermissions.hasPermissions(AddScheduleActivity.this, perms)) {
					selectPhoto();
				} else {
					new AlertDialog(AddScheduleActivity.this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您档期图片备注、发布作品-图片、在线客服/私聊-图片等功能").setMsgSize(12)
					.setPositiveButton("允许", new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPhoto();
						}
					}).setNegativeButton("禁止", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			}
		});
        
        // Builds a fresh bottom popup of contact types from AppPreferenceStore.getScheduleContract
        // on every click. Choosing a type records the choice by its position and appends a contact
        // row that holds only that type.
        tvContract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.logEvent("1schedue_3_03_add_contract");
				PopupWindow popupWindow = new PopupWindow(AddScheduleActivity.this);
				
				LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
				final View popupWindowView = mLayoutInflater.inflate(R.layout.activity_addschedule_popwindow_contract, null);
				popupWindow.setContentView(popupWindowView);
				
				TextView tvClose = (TextView) popupWindowView.findViewById(2131232923);
				tvClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				
				GridView gridView = (GridView) popupWindowView.findViewById(R.id.grid_contract);
				final List<Map<String, String>> contractList = AppPreferenceStore.getScheduleContract();

				MapListAdapter adapter = new MapListAdapter(getApplicationContext(), contractList, new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, final int position) {
                        holder.texts.get(0).setText(data.get("name"));
                        holder.texts.get(0).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The stored count for this entry is raised by its position in the
								// list as returned by AppPreferenceStore.getScheduleContract.
								AppPreferenceStore.bumpScheduleContractCount(position);
								popupWindow.dismiss();
								lContract.setVisibility(View.VISIBLE);
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", contractList.get(position).get("type"));
								listContracts.add(map);
								contractListView.notifyChange();
							}
						});
                    }
                }, R.layout.activity_addschedule_popwindow_contract_item);
				
				gridView.setAdapter(adapter);
				
				//设置弹出窗体的宽高
				popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				//设置弹出窗体可获得焦点
				popupWindow.setFocusable(true);
				//设置半透明背景
				popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
				//设置点击区域外部关闭消失
				popupWindowView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int height = popupWindowView.findViewById(R.id.l_contract_content).getTop();
			            int y=(int) event.getY();
			            if(event.getAction()==MotionEvent.ACTION_UP){
			                if(y<height){
			                	popupWindow.dismiss();
			                }            
			            }                
			            return true;
					}
				});
				
				popupWindow.showAtLocation(activityRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
        
        // Binds contact rows from listContracts. Type codes "1" to "12" map to role labels, and
        // any other code shows an empty label.
        contractAdapter = new MapListAdapter(getApplicationContext(), listContracts, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                String textContractType = "";
				String type = data.get("type");
				if (TextUtils.equals(type, "1")) {
					textContractType = "新郎";
				} else if (TextUtils.equals(type, "2")) {
					textContractType = "新娘";
				} else if (TextUtils.equals(type, "3")) {
					textContractType = "策划师";
				} else if (TextUtils.equals(type, "4")) {
					textContractType = "助理";
				} else if (TextUtils.equals(type, "5")) {
					textContractType = "督导师";
				} else if (TextUtils.equals(type, "6")) {
					textContractType = "DJ师";
				} else if (TextUtils.equals(type, "7")) {
					textContractType = "VJ师";
				} else if (TextUtils.equals(type, "8")) {
					textContractType = "主持人";
				} else if (TextUtils.equals(type, "9")) {
					textContractType = "化妆师";
				} else if (TextUtils.equals(type, "10")) {
					textContractType = "摄影师";
				} else if (TextUtils.equals(type, "11")) {
					textContractType = "摄像师";
				} else if (TextUtils.equals(type, "12")) {
					textContractType = "其他";
				}

				holder.texts.get(0).setText(textContractType);
				
				holder.edits.get(0).setText(data.get("name"));
				holder.edits.get(1).setText(data.get("phone"));
				
				holder.edits.get(0).setOnFocusChangeListener(focusChangeListener);
				holder.edits.get(1).setOnFocusChangeListener(focusChangeListener);
				holder.edits.get(0).setOnTouchListener(touchListener);
				holder.edits.get(1).setOnTouchListener(touchListener);
				// The last row asks for focus, so a row just appended from the type popup gets the
				// cursor in its name field.
				if (position == listContracts.size() - 1) {
					holder.edits.get(0).requestFocus();
				}
				
				// Watchers write edits straight back into the row map, so saveSchedule reads the
				// latest name and phone without scanning the views.
				holder.edits.get(0).addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						listContracts.get(position).put("name", s.toString());
					}
				});
				
				holder.edits.get(1).addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						listContracts.get(position).put("phone", s.toString());
					}
				});
				
				holder.buttons.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking a contact for this row stores its index, so onActivityResult
						// writes name and phone into this row instead of the planner fields.
						selectContextIndex = position;
						XXPermissions.with(AddScheduleActivity.this).permission("android.permission.READ_CONTACTS").request(new OnPermissionCallback() {
							@Override
							public void onDenied(@NonNull List<String> permissions, boolean never) {
								if (never) {
									ToastUtil.showToast("读取联系人权限被永久拒绝授权，请手动授予权限");
									XXPermissions.startPermissionActivity(AddScheduleActivity.this, permissions);
								} else {
									ToastUtil.showToast("获取权限失败");
								}
							}

							@Override
							public void onGranted(@NonNull List<String> permissions, boolean all) {
								ContactHelper.pickContact(AddScheduleActivity.this);
							}
						});
					}
				});
            }
        }, R.layout.activity_addschedule_contract_item);
        
        contractListView.setDivider(2131166104);
        contractListView.setAdapter(contractAdapter);
        
        // The add-reminder text is routed to the activity's onClick, which opens AlarmPopupWindow.
        tvAlarm.setOnClickListener(this);
        alarmAdatper = new MapListAdapter(getApplicationContext(), listAlarms, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data,final int position) {
                // Reminder type "1", "2" or "3" selects the label. Type "3" shows alarmTime1, and
                // the other types show their event time.
                String type = data.get("type");
				String textType = "";
				if (TextUtils.equals(type, "1")) {
					textType = "彩排";
				} else if (TextUtils.equals(type, "2")) {
					textType = "约见";
				} else if (TextUtils.equals(type, "3")) {
					textType = "其他";
				}

				holder.texts.get(0).setText(textType);
				
				String time = data.get(TextUtils.equals(type, "3") ? "alarmTime1" : "time");
				SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date dateNow = new Date();
					// Times are stored as yyyy-MM-dd HH:mm. They are shown as MM月dd日 HH:mm in the
					// current year and with the year otherwise, followed by the weekday. An
					// unparseable time leaves the row's time text unset.
					Date date = formatDate.parse(time);
					
					SimpleDateFormat formatDateFual = new SimpleDateFormat("MM月dd日 HH:mm ");
					if (dateNow.getYear() == date.getYear()) {
						
					} else {
						formatDateFual = new SimpleDateFormat("yyyy年M月d日 HH:mm ");
					}
					String scheduleDate = formatDateFual.format(date) + Schedule.getWeekStr(DateUtil.getDayOfWeek(date));
					
					holder.texts.get(1).setText(scheduleDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.buttons.get(0).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog(AddScheduleActivity.this).builder()
						.setTitle("提示")
						.setMsg("确定要删除提醒？").setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removal only edits the list. Any Android alarm of a reminder
								// that was loaded with the schedule is cancelled later by
								// saveSchedule.
								listAlarms.remove(position);
								alarmListView.notifyChange();
								if (listAlarms.isEmpty()) {
									tvAlarm.setVisibility(View.VISIBLE);
								}
							}
						}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				});
				
				// Only the first row shows the add link, so the add action stays reachable once
				// tvAlarm is hidden.
				if (position == 0) {
					holder.texts.get(2).setVisibility(View.VISIBLE);
					holder.texts.get(2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
                            (new AlarmPopupWindow(AddScheduleActivity.this)).show(AddScheduleActivity.this);
						}
					});
				} else {
					holder.texts.get(2).setVisibility(View.GONE);
				}
            }
        }, R.layout.activity_scheduledetail_alarm_item);
        
        alarmListView.setDivider(2131166104);
        alarmListView.setAdapter(alarmAdatper);
        alarmListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object item) {
				// Tapping a reminder opens AddScheduleAlarmActivity with all its fields and its
				// position under request code 0x29a, so the result updates that row in place.
				Map<String, Object> map = new HashMap<String, Object>();
                map.put("scheduleDate", scheduleDate);
        		map.put("scheduleTime", time);
				map.put("specificTime", tvSpecificTime.getText().toString());
        		map.put("position", position);
        		map.put("alarmAndroidId1", listAlarms.get(position).get("alarmAndroidId1"));
				map.put("alarmAndroidId2", listAlarms.get(position).get("alarmAndroidId2"));
				map.put("alarmIosId", listAlarms.get(position).get("alarmIosId"));
        		map.put("type", listAlarms.get(position).get("type"));
        		map.put("address", listAlarms.get(position).get("address"));
        		map.put("time", listAlarms.get(position).get("time"));
        		map.put("comment", listAlarms.get(position).get("comment"));
				map.put("alarmTime1", listAlarms.get(position).get("alarmTime1"));
				map.put("alarmTime2", listAlarms.get(position).get("alarmTime2"));
                AddScheduleActivity.this.startIntentForResult(AddScheduleAlarmActivity.class, map, 0x29a);
			}
		});
        
        if (schedule != null) {
        	scheduleDate = schedule.getScheduleDate();
        	// Must be set before edtCompany.setText below, so loading the stored company does not
        	// start a lookup.
        	isEditFirst = true;
        	type = schedule.getType();
        	time = schedule.getTime();
        	// The stored reservedTime is used only for reserved schedules that have one. Otherwise
        	// the default of 3 remains.
        	if (type == 2 && schedule.getReservedTime() != null) {
        		reservedTime = schedule.getReservedTime();
        	}
        	
        	try {
        		if (type == 2) {
        			setTitleMessage("编辑已定档期");
        		} else {
        			setTitleMessage("编辑预留档期");
        		}
        		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        		// The parse is a guard: a malformed stored date throws and setScheduleDate is
        		// skipped.
        		Date date = formatDate.parse(scheduleDate);
        		setScheduleDate();
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }
        	String specificTime = schedule.getSpecificTime();
        	if (TextUtils.isEmpty(specificTime)) {
        		specificTime = "00:00";
        	}
        	tvSpecificTime.setText(specificTime);
        	edtPlannerName.setText(schedule.getPlannerName());
        	edtCompany.setText(schedule.getCompany());
        	edtPlannerPhone.setText(schedule.getPlannerPhone());
        	edtAddress.setText(schedule.getAddress());
        	
        	String pricePaid = schedule.getPricePaid();
        	// A stored price that is not a whole number, or has more than 7 characters, gets a
        	// 50-character length filter, so "12345678" or "abc" can be shown in full. The filter
        	// is set before setText below.
        	try {
            	if (!TextUtils.isEmpty(pricePaid)) {
            		int paid = Integer.parseInt(pricePaid);
            		
            		if (pricePaid.length() > 7) {
                		edtPricePaid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                	}
        		}
        	} catch (Exception e) {
        		edtPricePaid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        	}
        	
        	String priceTotal = schedule.getPriceTotal();
        	try {
            	if (!TextUtils.isEmpty(priceTotal)) {
            		int total = Integer.parseInt(priceTotal);
            		
            		if (priceTotal.length() > 7) {
                		edtPriceTotal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                	}
        		}
        	} catch (Exception e) {
        		edtPriceTotal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        	}
        	
        	edtPricePaid.setText(schedule.getPricePaid());
        	edtPriceTotal.setText(schedule.getPriceTotal());
        	
        	priceState = schedule.getPriceState();
        	if (priceState == 1) {
        		ivPriceState.setImageResource(2131165826);
        		tvPriceState.setTextColor(getResources().getColor(R.color.black));
        	} else {
        		ivPriceState.setImageResource(2131165827);
            	tvPriceState.setTextColor(getResources().getColor(2131034515));
        	}
        	
        	edtComment.setText(schedule.getComment());
        	
        	String images = schedule.getImages();
        	// Stored images are a comma-separated list of URLs. Each becomes a LocalMedia whose
        	// path starts with http, which is how saveSchedule later keeps it instead of uploading
        	// it.
        	if (!TextUtils.isEmpty(images)) {
        		String[] arrayImages = images.split(",");
        		for (int i = 0; i < arrayImages.length; i++) {
        			LocalMedia localMedia = new LocalMedia();
        			localMedia.setPath(arrayImages[i]);
        			photos.add(localMedia);
    			}
        		if(photos.size() > 0) {
                	gridView.setVisibility(View.VISIBLE);
                	adapter.notifyDataSetChanged();
                }
        	}
        	
        	String voice = schedule.getVoice();
        	
        	// The stored contact JSON becomes editable rows. Unparseable JSON leaves the contact
        	// section hidden.
        	String contract = schedule.getContract();
        	try {
        		if (!TextUtils.isEmpty(contract)) {
            		JSONArray jsonArray = new JSONArray(contract);
            		for (int i = 0; i < jsonArray.length(); i++) {
            			Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
            			listContracts.add(map);
    				}
            		if (listContracts.size() > 0) {
            			lContract.setVisibility(View.VISIBLE);
            			contractListView.notifyChange();
            		}
            	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	// Kept in the field so saveSchedule can find and cancel alarms removed during this
        	// edit.
        	alarms = schedule.getAlarms();
        	try {
        		if (!TextUtils.isEmpty(alarms)) {
            		JSONArray jsonArray = new JSONArray(alarms);
            		for (int i = 0; i < jsonArray.length(); i++) {
            			Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
            			listAlarms.add(map);
    				}
            		if (listAlarms.size() > 0) {
            			alarmListView.notifyChange();
            			tvAlarm.setVisibility(View.GONE);
            		} else {
            			tvAlarm.setVisibility(View.VISIBLE);
            		}
            	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	if (!TextUtils.isEmpty(schedule.getMembers())) {
				try {
					JSONArray jsonArray = new JSONArray(schedule.getMembers());
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String,String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
						members.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			teamSchedulePriceHide = schedule.getTeamSchedulePriceHide();
		} else {
			// New schedules take their type from the intent, 1 by default. Batch mode forces
			// booked.
			type = getIntent().getIntExtra("type", 1);
			if (batch) { //从批量增加过来，接单类型默认用已定
				type = 1;
			}
			if (type == 2) {
				setTitleMessage("添加预留档期");
			} else {
				setTitleMessage("添加已定档期");
			}
			// Booking mode relies on the booking data for the date, so the picker only opens
			// automatically for plain adds.
			if (!judgeBookAddSchedule()) { //预定info中的添加档期不需要设置档期日期弹框
				addScheduleDateView.showScheduleDateView(scheduleDate, time, type, reservedTime);
			}
		}
        
        setTitleButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSchedule();
			}
		});

		addScheduleDateView.setSelectCallBack(new ScheduleDatePickerView.SelectCallBack() {
			@Override
			public void selectCallBack(String scheduleDateStr, int selectTime, int reservedTimeTmp) {
				scheduleDate = scheduleDateStr;
				time = selectTime;

				// Slot 0 (no orders taken) is always treated as booked. A picked reserved-day
				// count is kept only while the type is reserved.
				if (time == 0) { //不接单
					type = 1;
				}
				if (type == 2) {
					reservedTime = reservedTimeTmp;
				}

				setScheduleDate();
			}
		});

		memberAdapter = new MemberAdapter();
		memberListView.setDivider(2131166104);
		memberListView.setAdapter(memberAdapter);

		// Both requests run asynchronously, so the booking prefill and the team-row setup finish
		// in whatever order the server answers.
		loadBookScheduleInfo(); //如果有预定info id 先加载预定的数据
		getScheduleTeamInfo(); //团队提示语
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tvAlarm:
				((new AlarmPopupWindow(AddScheduleActivity.this))).show(AddScheduleActivity.this);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && (requestCode == 0x29a)) {
            int position = data.getIntExtra("position", (-1));
            String alarmAndroidId1 = data.getStringExtra("alarmAndroidId1");
			String alarmAndroidId2 = data.getStringExtra("alarmAndroidId2");
            String type = data.getStringExtra("type");
            String address = data.getStringExtra("address");
            String time = data.getStringExtra("time");
            String comment = data.getStringExtra("comment");
			String alarmTime1 = data.getStringExtra("alarmTime1");
			String alarmTime2 = data.getStringExtra("alarmTime2");

            String alarmIosId = data.getStringExtra("alarmIosId");

            Map<String,String> map = new HashMap<String,String>();
            // Position -1 means a new reminder to append. Otherwise the row's own map is fetched
            // and overwritten in place, so only the list needs refreshing.
            if (position == -1) {
            } else {
                map = listAlarms.get(position);
            }
            map.put("alarmAndroidId1", alarmAndroidId1);
			map.put("alarmAndroidId2", alarmAndroidId2);
            map.put("alarmIosId", alarmIosId);
            map.put("type", type);
            map.put("address", address);
            map.put("time", time);
			map.put("alarmTime1", alarmTime1);
			map.put("alarmTime2", alarmTime2);
            map.put("comment", comment);
            if (position == -1) {
                listAlarms.add(map);
            } else {
				
            }
            tvAlarm.setVisibility(View.GONE);
            alarmListView.notifyChange();
		} else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_MEMBER)) {
			// The member screen returns the whole selection as a JSON array, which replaces
			// members rather than being merged. Bad JSON leaves the old list untouched.
			String userJson = data.getStringExtra("users");
			teamSchedulePriceHide = data.getStringExtra("teamSchedulePriceHide");
			try {
				JSONArray jsonArray = new JSONArray(userJson);
				members.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = JsonUtils.jsonToMap(jsonArray.getJSONObject(i));
					members.add(map);
				}
				memberListView.notifyChange();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK) {
			// Request code 1284 is read as a contact through ContactHelper. selectContextIndex
			// decides whether the planner fields or a contact row receive it.
			if (requestCode == 1284) {
				String name = ContactHelper.getContactName(this, data);
				String phoneNum = ContactHelper.getContactPhone(this, data);
				if (selectContextIndex == -1) {
					edtPlannerName.setText(name);
					edtPlannerPhone.setText(phoneNum);
				} else {
					listContracts.get(selectContextIndex).put("name", name);
					listContracts.get(selectContextIndex).put("phone", phoneNum);
					contractListView.notifyChange();
				}
			}
		}
	}

	/**
	 * Bottom sheet offering three reminder kinds. Each button starts AddScheduleAlarmActivity with
	 * the date, slot and specific time, type "1", "2" or "3", and empty reminder fields. Type 1 is
	 * prefilled with the form's address.
	 */
	class AlarmPopupWindow extends BottomPushPopupWindow<Void> {

		public AlarmPopupWindow(Context context) {
			super(context, null);
		}

		@Override
		protected View generateCustomView(Void data) {
			View popLayout = View.inflate(context, R.layout.activity_addschedule_alarm_popwindow, null);
			popLayout.findViewById(R.id.btnCaiPai).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("scheduleDate", scheduleDate);
							map.put("scheduleTime", time);
							map.put("specificTime", tvSpecificTime.getText().toString());
							map.put("positon", -1);
							map.put("type", String.valueOf(1));
							map.put("address", edtAddress.getText().toString().trim());
							map.put("time", "");
							map.put("comment", "");
							map.put("alarmTime1", "");
							map.put("alarmTime2", "");
							map.put("alarmIosId", "");
							AddScheduleActivity.this.startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
						}
					});
			popLayout.findViewById(R.id.btnYHYJ).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", scheduleDate);
					map.put("scheduleTime", time);
					map.put("specificTime", tvSpecificTime.getText().toString());
					map.put("positon", -1);
					map.put("type", String.valueOf(2));
					map.put("address", "");
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					AddScheduleActivity.this.startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});
		
			popLayout.findViewById(R.id.btnOther).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("scheduleDate", scheduleDate);
					map.put("scheduleTime", time);
					map.put("specificTime", tvSpecificTime.getText().toString());
					map.put("positon", -1);
					map.put("type", String.valueOf(3));
					map.put("address", "");
					map.put("time", "");
					map.put("comment", "");
					map.put("alarmTime1", "");
					map.put("alarmTime2", "");
					map.put("alarmIosId", "");
					AddScheduleActivity.this.startIntentForResult(AddScheduleAlarmActivity.class, map, 666);
				}
			});
			
			popLayout.findViewById(2131232923).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			return popLayout;
		}
	}

	/**
	 * Shows the chosen members as avatar plus role name and name. The hint and selection icon in
	 * the shared item layout are kept invisible here.
	 */
	class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
				convertView = mInflater.inflate(R.layout.activity_add_schedule_member_item, null);
				holder.ivAvatar = (ImageView) convertView.findViewById(2131231410);
				holder.tvName = (TextView) convertView.findViewById(2131233150);
				holder.tvHint = (TextView) convertView.findViewById(R.id.tv_member_hint);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_member_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> member = members.get(position);
			ImageLoader2.loadThumbnail38(member.get("avatar"), holder.ivAvatar);
			holder.tvName.setText(RoleNames.getRoleNameByCode(member.get("role")) + " " + member.get("name"));
			holder.tvHint.setVisibility(View.INVISIBLE);
			holder.ivSelect.setVisibility(View.INVISIBLE);

			return convertView;
		}

		class ViewHolder {
			public ImageView ivAvatar;
			public TextView tvName;
			public TextView tvHint;
			public ImageView ivSelect;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
					@NonNull String[] permissions,
					@NonNull int[] grantResults) {
		// Passes system results to EasyPermissions, which then calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Request 10005 is the contact-permission request, and once it is granted the contact
		// picker opens straight away.
		if (requestCode == 10005) {
			ContactHelper.pickContact(this);
		}
	}

	/**
	 * 拒绝后记得给个提示
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// 永久拒绝
		if (requestCode == 10005 && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			// Only a permanent denial of request 10005 gets the settings prompt. Other denials end
			// silently.
			showPermissionDialog("未获得通讯录权限，无法从通讯录选择联系人，请前往权限管理设置！", 10005);
			return;
		}
	}


}
