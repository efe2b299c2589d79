/*
 * Shows one planner order's details, fetched from the server and drawn by parseData, and lets the
 * user edit it, delete it or open its person-contract, time-arrange and rite-process sections.
 * loadData posts the id and stores the JSON reply in orderInfo, and parseData fills the views from
 * it. Both RefreshReceiver and the edit result path end in another loadData. A second request,
 * setWenjuanWindowData, fills the WenJuan badge and caches the data that WenJuanWindow shows when
 * opened. Each "add" screen that returns RESULT_OK is followed at once by its matching "detail"
 * screen.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MapNavUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PlannerRefreshSender;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.WenJuanWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for a single order; isCheckMode, read from the launching intent, hides editing and
 * deletion and trims the section table.
 */
public class NewPlannerOrderDetailActivity extends BaseActivity{


	/**
	 * Raw JSON text of the last successful detail reply, kept so the edit button can pass it to
	 * the edit screen unchanged.
	 */
	private String orderInfo;
	/**
	 * Starts as the intent extra and is overwritten by the id in each parsed reply; every request
	 * and child screen uses the current value.
	 */
	private String plannerOrderId;
	
	private TextView tvWeddingDate;
	private TextView tvWeddingTimeDesc;
	private TextView tvHotel;
	private TextView tvHotelDetail;
	private TextView tvSpecificTime;
	private TextView tvBridegroomName;
	private TextView tvBridegroomPhone;
	private TextView tvBrideName;
	private TextView tvBridePhone;
	
	private TextView tvPaid;
	private TextView tvNoPaid;
	
	
	private TextView tvComment;
	private View lComment;
	
	private GridView imageGridView;
	private ImageAdapter imageAdapter;
	/**
	 * Shared by parseData, which refills it, and ImageAdapter, which reads it directly for count,
	 * URLs and the photo viewer.
	 */
	private List<String> images = new ArrayList<String>();
	
	private ImageView ivBridegroom;
	private ImageView ivBride;
	
	private View lHotelEmpty;
	private View lHotelDetail;
	private View lSpecificTime;
	
	private TextView tvCreateTime;
	
	private View lDelete;

	private TextView tvNavigation;
	
	
	/**
	 * Request code for the edit screen started from the title button.
	 */
	private static final int REQUEST_CODE_EDIT = 123;
	
	/**
	 * Each section has an ADD code for its create screen and a CHECK code for its detail screen;
	 * onActivityResult turns a successful ADD into a CHECK launch.
	 */
	private static final int REQUEST_CODE_PERSON_CONTRACT_ADD = 124;
	private static final int REQUEST_CODE_PERSON_CONTRACT_CHECK = 125;
	private static final int REQUEST_CODE_RITE_PROCESS_ADD = 126;
	private static final int REQUEST_CODE_RITE_PROCESS_CHECK = 127;
	private static final int REQUEST_CODE_TIME_ARRANGE_ADD = 128;
	private static final int REQUEST_CODE_TIME_ARRANGE_CHECK = 129;
	
	/**
	 * Each section has two rows: the plain one opens the add screen, the Check one opens the
	 * detail screen, and parseData shows one or the other by the section's open flag.
	 */
	private View lPersonContract;
	private View lPersonContractCheck;
	private View lTimeArrange;
	private View lTimeArrangeCheck;
	private View lRiteProcess;
	private View lRiteProcessCheck;
	
	private View lTable;
	private View lTableLine;
	
	private TextView tvWenJuanNew;
	private View lWenJuanBtn;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * activity's.
	 */
	RefreshReceiver refreshReceiver = null;
	
	boolean isCheckMode = false;
	
	/**
	 * Created lazily on the first button tap and reused, so later data can be pushed into the same
	 * window.
	 */
	private WenJuanWindow wenJuanWindow = null;
	/**
	 * Last questionnaire reply; it stays null until setWenjuanWindowData succeeds, and the button
	 * passes whatever is cached at tap time.
	 */
	private JSONObject wenjuanData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_plannerorder_detail);
		setTitleMessage("订单详情");
		setBackButton();
		
		// Registration must happen before loadData so a refresh broadcast sent during the first
		// load is not missed.
		refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("com.welvolio.util.PlannerOrderUtil.ACTION_REFRESH");
        registerReceiver(refreshReceiver, filter);
		
		// initView must run before loadData because it reads plannerOrderId from the intent, and
		// loadData posts that id.
		initView();
		loadData();
		
		lWenJuanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the tap comes before the questionnaire request returns, setData gets null
				// here, and the request callback later calls setData again on this same window.
				if (wenJuanWindow == null) {
					wenJuanWindow = new WenJuanWindow(NewPlannerOrderDetailActivity.this, NewPlannerOrderDetailActivity.this);
				}
				wenJuanWindow.show(NewPlannerOrderDetailActivity.this);
				
				// Opening the window clears the new-entries badge locally; it comes back only
				// after setWenjuanWindowData runs again.
				tvWenJuanNew.setVisibility(View.GONE);
				wenJuanWindow.setData("", plannerOrderId, wenjuanData);
			}
		});
		

		// Runs alongside loadData with the intent's id, because the parsed id is not known until
		// the detail reply arrives.
		setWenjuanWindowData();
		
	}

	/**
	 * Wires the six section rows to this activity's onClick and reads the id and check-mode flag
	 * from the launch intent.
	 */
	private void initView() {
		
		lPersonContract.setOnClickListener(this);
		lTimeArrange.setOnClickListener(this);
		lRiteProcess.setOnClickListener(this);
		lPersonContractCheck.setOnClickListener(this);
		lTimeArrangeCheck.setOnClickListener(this);
		lRiteProcessCheck.setOnClickListener(this);
		plannerOrderId = getIntent().getStringExtra("plannerOrderId");
		isCheckMode = getIntent().getBooleanExtra("isCheckMode", false);
		
		imageAdapter = new ImageAdapter(this);
		imageGridView.setAdapter(imageAdapter);

	}
	

	
	/**
	 * Fills every view from one order JSON; it may run many times, so each branch sets both the
	 * visible and the hidden state. Any missing key read with getString, a bad date or a
	 * non-numeric weddingTime jumps to the catch and shows a parse-failure toast.
	 */
	private void parseData(final String orderInfo) {
		if (TextUtils.isEmpty(orderInfo))return;
		try {
			
			// Outside check mode, the edit button and delete row are shown; in check mode only the
			// delete row is hidden, and no edit button is set here.
			if (!isCheckMode) {
				setTitleButton("编辑", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("plannerOrderId", plannerOrderId);
						map.put("orderInfo", orderInfo);
						ActivityNavigator.launchForResultWithParams(NewPlannerOrderDetailActivity.this, NewPlannerOrderAddActivity.class, map, REQUEST_CODE_EDIT);
					}
				});
				lDelete.setVisibility(View.VISIBLE);
			} else {
				lDelete.setVisibility(View.GONE);
			}
			
			JSONObject obj = new JSONObject(orderInfo);
			plannerOrderId = obj.getString("plannerOrderId");

			String weddingDate = obj.getString("weddingDate");
			String weddingTime = obj.getString("weddingTime");
			String weddingTimeDesc = obj.getString("weddingTimeDesc");
			String specificTime = obj.getString("specificTime");
			String hotel = obj.getString("hotel");
			String bridegroom = obj.getString("bridegroom");
			String bride = obj.getString("bride");
			String comment = obj.getString("comment");
			
			
			// The server date in yyyy-MM-dd form is re-rendered in the year-month-day Chinese
			// pattern, and Schedule.getTimeStr adds a label for the numeric weddingTime.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sf.parse(weddingDate);
			sf = new SimpleDateFormat("yyyy年MM月dd日");
			tvWeddingDate.setText(sf.format(date) + " " + Schedule.getTimeStr(Integer.parseInt(weddingTime)));
			tvWeddingTimeDesc.setText(weddingTimeDesc);
			
			
			//设置具体时间
			if (TextUtils.isEmpty(specificTime) || TextUtils.equals(specificTime, "00:00")) {
				// An empty value or "00:00" both count as no specific time, so the row is hidden.
				lSpecificTime.setVisibility(View.GONE);
			} else {
				lSpecificTime.setVisibility(View.VISIBLE);
				tvSpecificTime.setText(specificTime);
			}
			
			
			// Hidden first so that a reload whose hotel has no coordinates does not keep the old
			// navigation button. The hotel value is itself a JSON string, and navigation is
			// offered only when both longitude and latitude are non-null.
			tvNavigation.setVisibility(View.GONE);
			//酒店
			if (TextUtils.isEmpty(hotel)) {
				lHotelEmpty.setVisibility(View.VISIBLE);
				lHotelDetail.setVisibility(View.GONE);
			} else {
				lHotelEmpty.setVisibility(View.GONE);
				lHotelDetail.setVisibility(View.VISIBLE);
				JSONObject hotelObj = new JSONObject(hotel);
				if (!hotelObj.isNull("address")) {
					tvHotel.setText(hotelObj.getString("address"));
				}
				if (!hotelObj.isNull("detailAddress")) {
					tvHotelDetail.setText(hotelObj.getString("detailAddress"));
				}
				if (!hotelObj.isNull("longitude") && !hotelObj.isNull("latitude")) {
					//导航
					final String longitude = hotelObj.getString("longitude");
					final String latitude = hotelObj.getString("latitude");
					
					tvNavigation.setVisibility(View.VISIBLE);
					tvNavigation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MapNavUtils.startNavigation(NewPlannerOrderDetailActivity.this, longitude, latitude);
						}
					});
				}
			}
			
			// INVISIBLE rather than GONE keeps the row's space; the call icon appears only once a
			// phone is present.
			ivBridegroom.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(bridegroom)) {
				tvBridegroomName.setText("");
				// Text and colour are reset to black before filling, because an earlier parse may
				// have left the grey "unfilled" style.
				tvBridegroomName.setTextColor(getResources().getColor(R.color.black));
				tvBridegroomPhone.setText("");
				tvBridegroomPhone.setTextColor(getResources().getColor(R.color.black));
				JSONObject newJson = new JSONObject(bridegroom);
				if (!newJson.isNull("name")) {
					tvBridegroomName.setText(newJson.getString("name"));
				}
				if (!newJson.isNull("phone")) {
					final String phone = newJson.getString("phone");
					tvBridegroomPhone.setText(phone);
					ivBridegroom.setVisibility(View.VISIBLE);
					ivBridegroom.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppUtils.showCallDialog(NewPlannerOrderDetailActivity.this, phone);
						}
					});
				}
			} else {
				tvBridegroomName.setText("未填写");
				tvBridegroomName.setTextColor(getResources().getColor(R.color.order_unfilled_text));
				tvBridegroomPhone.setText("未填写");
				tvBridegroomPhone.setTextColor(getResources().getColor(R.color.order_unfilled_text));
			}
			
			ivBride.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(bride)) {
				tvBrideName.setText("");
				tvBrideName.setTextColor(getResources().getColor(R.color.black));
				tvBridePhone.setText("");
				tvBridePhone.setTextColor(getResources().getColor(R.color.black));
				JSONObject newJson = new JSONObject(bride);
				if (!newJson.isNull("name")) {
					tvBrideName.setText(newJson.getString("name"));
				}
				if (!newJson.isNull("phone")) {
					final String phone = newJson.getString("phone");
					tvBridePhone.setText(phone);
					ivBride.setVisibility(View.VISIBLE);
					ivBride.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppUtils.showCallDialog(NewPlannerOrderDetailActivity.this, phone);
						}
					});
				}
			} else {
				tvBrideName.setText("未填写");
				tvBrideName.setTextColor(getResources().getColor(R.color.order_unfilled_text));
				tvBridePhone.setText("未填写");
				tvBridePhone.setTextColor(getResources().getColor(R.color.order_unfilled_text));
			}
			
			// A null value clears the text so that a reload does not show the previous order's
			// amounts.
			if (!obj.isNull("paid")) {
				tvPaid.setText(obj.getString("paid"));
			} else {
				tvPaid.setText("");
			}
			
			if (!obj.isNull("nopaid")) {
				tvNoPaid.setText(obj.getString("nopaid"));
			} else {
				tvNoPaid.setText("");
			}
			
			//图片
			if (!obj.isNull("images")) {
				// A value such as "a.jpg,b.jpg" splits into two URLs, and String.split drops
				// trailing empty pieces. The list is replaced only when a non-empty string
				// arrives.
				String ss = obj.getString("images");
				if (!TextUtils.isEmpty(ss)) {
					String[] arr = ss.split(",");
					images.clear();
					for (String s : arr) {
						images.add(s);
					}
					imageAdapter.notifyDataSetChanged();
					imageGridView.setVisibility(images.size() > 0? View.VISIBLE:View.GONE);
				}
			}
			
			// The comment block is hidden only when both the comment and the image list are empty;
			// with images but no comment, only the text line is hidden.
			if (TextUtils.isEmpty(comment) && images.isEmpty()) {
				lComment.setVisibility(View.GONE);
			} else {
				lComment.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(comment)) {
					tvComment.setVisibility(View.GONE);
				} else {
					tvComment.setVisibility(View.VISIBLE);
					tvComment.setText(comment);
				}
			}
			
			// An open flag of "1" means the section exists, so its Check row replaces the add row;
			// any other value shows the add row. A null flag leaves both rows as they were.
			if (!obj.isNull("personContractOpen")) {
				if (TextUtils.equals(obj.getString("personContractOpen"), "1")) {
					lPersonContract.setVisibility(View.GONE);
					lPersonContractCheck.setVisibility(View.VISIBLE);
				} else {
					lPersonContract.setVisibility(View.VISIBLE);
					lPersonContractCheck.setVisibility(View.GONE);
				}
			}
			
			if (!obj.isNull("timeArrangeOpen")) {
				if (TextUtils.equals(obj.getString("timeArrangeOpen"), "1")) {
					lTimeArrange.setVisibility(View.GONE);
					lTimeArrangeCheck.setVisibility(View.VISIBLE);
				} else {
					lTimeArrange.setVisibility(View.VISIBLE);
					lTimeArrangeCheck.setVisibility(View.GONE);
				}
			}
			
			if (!obj.isNull("riteProcessOpen")) {
				if (TextUtils.equals(obj.getString("riteProcessOpen"), "1")) {
					lRiteProcess.setVisibility(View.GONE);
					lRiteProcessCheck.setVisibility(View.VISIBLE);
				} else {
					lRiteProcess.setVisibility(View.VISIBLE);
					lRiteProcessCheck.setVisibility(View.GONE);
				}
			}
			
			// In check mode the flags are read again with getString, so a missing flag fails the
			// whole parse. For example, person "1", time "0" and rite "0" keep the table with only
			// the person Check row, because a "0" section's add row is hidden here and its Check
			// row was already hidden above.
			if (isCheckMode) {
				String personContractOpenStr = obj.getString("personContractOpen");
				String timeArrangeOpenStr = obj.getString("timeArrangeOpen");
				String riteProcessOpenStr = obj.getString("riteProcessOpen");
				if (TextUtils.equals(personContractOpenStr, "0") && TextUtils.equals(timeArrangeOpenStr, "0") && TextUtils.equals(riteProcessOpenStr, "0")) {
					lTable.setVisibility(View.GONE);
					lTableLine.setVisibility(View.GONE);
				} else {
					lTable.setVisibility(View.VISIBLE);
					lTableLine.setVisibility(View.VISIBLE);
					if (TextUtils.equals(personContractOpenStr, "0")) {
						lPersonContract.setVisibility(View.GONE);
					}
					if (TextUtils.equals(timeArrangeOpenStr, "0")) {
						lTimeArrange.setVisibility(View.GONE);
					}
					if (TextUtils.equals(riteProcessOpenStr, "0")) {
						lRiteProcess.setVisibility(View.GONE);
					}
				}
			}
			
			
			// The modify time is added on a second line only when it is non-empty.
			String createTime = "创建时间：" + obj.getString("createTime");
			String modifyTime = obj.getString("modifyTime");
			if (!TextUtils.isEmpty(modifyTime)) {
				createTime += "\n" + "编辑时间：" + modifyTime;
			}
			tvCreateTime.setText(createTime);
			
			// The listener is replaced on every parse, so it always posts the current
			// plannerOrderId.
			lDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog(NewPlannerOrderDetailActivity.this).builder()
					.setTitle("提示")
					.setMsg("确定删除订单？")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HttpParams params = new HttpParams();
							params.put("plannerOrderId", plannerOrderId);
							// Deletion runs only after the dialog's positive button; the cancel
							// button just closes the dialog.
							OkGo.<String>post(MyApplication.serverUrl + "deletePlannerOrder.do")
							.tag(NewPlannerOrderDetailActivity.this)
							.params(params)
							.execute(new ProgressJsonCallback(NewPlannerOrderDetailActivity.this, "提交数据") {
								@Override
								public void onAfter(String s, Exception e) {
									super.onAfter(s, e);
								}
								
								@Override
								public void onBefore(BaseRequest request) {
									super.onBefore(request);
								}
								@Override
								public void onSuccess(int code, String msg, JSONObject obj, String jsonString) throws Exception {
									// A code of 1 means success: other screens are told to
									// refresh, RESULT_OK lets the caller react, and the screen
									// closes. Any other code shows the server message and stays
									// open.
									if (code == 1) {
										PlannerRefreshSender.sendRefreshBroadcast(NewPlannerOrderDetailActivity.this);
										ToastUtil.show(msg);
										setResult(RESULT_OK);
										finish();
									} else {
										showAlertDialog(msg);
									}
									
								}
							});
						}
					})
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					}).show();
				}
			});
			
		} catch (Exception e) {
			// Any failure above leaves the views partly filled, up to the step that threw.
			e.printStackTrace();
			ToastUtil.show("解析数据失败！");
		}
	}
	
	/**
	 * Fetches the questionnaire counts and payload for this order; it runs at creation and again
	 * after a request-123456 result.
	 */
	private void setWenjuanWindowData() {
		
		
		HttpParams params = new HttpParams();
		params.put("plannerOrderId", String.valueOf(plannerOrderId));
		OkGo.<String>post(MyApplication.serverUrl + "getWenjuanDialogInfo.do").tag(this)
				.params(params).execute(new JsonCallback() {
			@Override
			public void onSuccess(int code, String msg, JSONObject obj, String jsonString)
					throws Exception {
				if (code == 1) {
					
					try {
						// For example, counts of 2 and 3 show "5" on the badge, and 0 and 0 hide
						// it. A missing count throws into the catch below, which leaves the badge
						// as it was.
						Integer xinniangNewCount = obj.getInt("xinniangNewCount");
						Integer xinlangNewCount = obj.getInt("xinlangNewCount");
						Integer sum = xinniangNewCount + xinlangNewCount;
						if (sum > 0) {
							tvWenJuanNew.setText(String.valueOf(sum));
							tvWenJuanNew.setVisibility(View.VISIBLE);
						} else {
							tvWenJuanNew.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cached even when the count parsing failed, and pushed into the window if it
					// already exists so that an open window shows fresh data.
					wenjuanData = obj;
					if (wenJuanWindow != null) {
						wenJuanWindow.setData("", plannerOrderId, obj);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the order detail with a progress callback; on code 1 it keeps the raw JSON in
	 * orderInfo before parsing, and otherwise it shows the server message. Called at creation and
	 * by RefreshReceiver.
	 */
	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		params.put("plannerOrderId", plannerOrderId);
		OkGo.<String>post(MyApplication.serverUrl + "plannerOrderDetail.do").tag(this)
		.params(params)
		.execute(new ProgressJsonCallback(this, "获取数据") {
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
			}
			
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
			}
			@Override
			public void onSuccess(int code, String msg, JSONObject obj, String jsonString) throws Exception {
				if (code == 1) {
					orderInfo = obj.toString();
					parseData(orderInfo);
				} else {
					showAlertDialog(msg);
				}
				
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled; a cancelled child screen changes nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A successful add goes straight on to the matching detail screen with the current
			// check-mode flag. The section rows themselves update only when some path calls
			// loadData again.
			if (requestCode == REQUEST_CODE_PERSON_CONTRACT_ADD) {
				//personContractOpen
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("plannerOrderId", plannerOrderId);
				map.put("isCheckMode", isCheckMode);
				ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderPersonContractDetailActivity.class, map, REQUEST_CODE_PERSON_CONTRACT_CHECK);
			} else if (requestCode == REQUEST_CODE_TIME_ARRANGE_ADD) {
				//timeArrangeOpen
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("plannerOrderId", plannerOrderId);
				map.put("isCheckMode", isCheckMode);
				ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderTimeArrangeDetailActivity.class, map, REQUEST_CODE_TIME_ARRANGE_CHECK);
			} else if (requestCode == REQUEST_CODE_RITE_PROCESS_ADD) {
				//riteProcessOpen
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("plannerOrderId", plannerOrderId);
				map.put("isCheckMode", isCheckMode);
				ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderRiteProcessDetailActivity.class, map, REQUEST_CODE_RITE_PROCESS_CHECK);
			}else if(requestCode == 123456) {
				setWenjuanWindowData();
			}
			
		}
	}
	
	/**
	 * Routes the six section rows: add rows pass just the id, and Check rows also pass isCheckMode
	 * so the detail screen can match this screen's mode.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.lPersonContract) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderPersonContractAddActivity.class, map, REQUEST_CODE_PERSON_CONTRACT_ADD);
		} else if (v.getId() == R.id.lPersonContractCheck) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			map.put("isCheckMode", isCheckMode);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderPersonContractDetailActivity.class, map, REQUEST_CODE_PERSON_CONTRACT_CHECK);
		} else if (v.getId() == R.id.lTimeArrange) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderTimeArrangeAddActivity.class, map, REQUEST_CODE_TIME_ARRANGE_ADD);
		} else if (v.getId() == R.id.lTimeArrangeCheck) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			map.put("isCheckMode", isCheckMode);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderTimeArrangeDetailActivity.class, map, REQUEST_CODE_TIME_ARRANGE_CHECK);
		} else if (v.getId() == R.id.lRiteProcess) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderRiteProcessAddActivity.class, map, REQUEST_CODE_RITE_PROCESS_ADD);
		} else if (v.getId() == R.id.lRiteProcessCheck) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("plannerOrderId", plannerOrderId);
			map.put("isCheckMode", isCheckMode);
			ActivityNavigator.launchForResultWithParams(this, NewPlannerOrderRiteProcessDetailActivity.class, map, REQUEST_CODE_RITE_PROCESS_CHECK);
		}
	}
	
	/**
	 * Unregisters before the superclass teardown, pairing the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}


	/**
	 * On each broadcast with the refresh action filtered in onCreate, the whole order is
	 * re-fetched and re-parsed.
	 */
	class RefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
	/**
	 * Grid adapter that reads the outer images list directly; getItem and getItemId are not used
	 * to look up data.
	 */
	public class ImageAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return images.size();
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
			// Standard view-holder reuse: the item layout is inflated only for new cells, and
			// recycled cells take their ImageView from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_new_plannerorder_detail_image_item, parent, false);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = images.get(position);
			ImageLoader.getInstance().displayImage(url, holder.ivImage, ImageOptions.defaultOptions);
			
			// The listener is set again on each bind, so a recycled cell opens the viewer at its
			// new position.
			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<String,Object>();
				    map.put("scheduleEdit", true);
				    map.put("position", position);
				    String ss = "";
					// Joins the current list back into one comma string, for example two URLs
					// become "a.jpg,b.jpg". The viewer gets this string together with the tapped
					// position.
					for (int i = 0; i < images.size(); i++) {
						ss += images.get(i);
						if (i != images.size() - 1) {
							ss += ",";
						}
					}
					map.put("images", ss);
				    startIntent(HomePhotoActivity.class, map);
				}
			});
			
			return convertView;
		}
		
		
		/**
		 * Holds the cell's ImageView so that recycled cells skip findViewById.
		 */
		public class ViewHolder{
			public ImageView ivImage;
		}
	}
	
}
