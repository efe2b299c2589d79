/*
 * Shows the user's schedules as one list that mixes month header maps, Schedule objects and maps
 * for other-type schedules, all held in scheduleItems and drawn by ScheduleAdapter2. When the view
 * is created, the cached reply is shown first; if the network is up, listSchedule4.do is then
 * requested, its raw reply is cached, and loadSchedules parses it and also sets local alarms.
 * Pulling down fetches older months from historyListSchedule4.do and puts them at the front of the
 * list. A refresh broadcast reloads everything, and during the first two loads ScrollToMonthTask
 * pads the root view and scrolls the current month into view.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.ScheduleAdapter2;
import com.welvolio.activity.ScheduleCardActivity;
import com.welvolio.activity.ScheduleDetailActivity;
import com.welvolio.activity.ScheduleOtherDetailActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.RefreshableView;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.ScrollTopScrollView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleListFragment extends ScheduleBaseFragment implements View.OnClickListener{

	RefreshableView refreshView;
	private ScrollListView scheduleList;
	ScrollTopScrollView scrollTopView;
	private ImageView emptyImage;
	ScheduleRefreshReceiver refreshReceiver;
	/**
	 * Mixed row list shared with the adapter and ScrollToMonthTask: a Map with date and monthCount
	 * for each month header, a Schedule for each ordinary schedule, and a Map from JsonUtils.toMap
	 * for each other-type schedule; list positions match these items one to one.
	 */
	List scheduleItems=new ArrayList();
	ScheduleAdapter2 adapter;
	private Button cardButton;
	/**
	 * Next history page to request; requestSchedules resets it to 1, and it moves on only when a
	 * history page comes back non-empty.
	 */
	private int pageNo=1;
	private int pageSize=30;
	/**
	 * Number of Schedule rows parsed; reset on each full load and raised by each history page.
	 */
	private int scheduleCount=0;
	private TextView emptyText;
	TextView monthHint;
	/**
	 * Larger of the display width and height, so ScrollToMonthTask gets the long side as its
	 * screen height in either orientation.
	 */
	int screenSize;
	float density=1.0f;
	private View footerView;//档期生成希望表底部样式

	public ScheduleListFragment(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refreshReceiver=new ScheduleRefreshReceiver();
		// Any broadcast with this action reaches ScheduleRefreshReceiver, which re-requests the
		// whole list.
		IntentFilter scheduleChangeFilter=new IntentFilter("com.welvolio.util.ScheduleUtil.SCHEDULE_REFRESH_ACTION");
		// From API 33 a receiver registered at runtime must say whether other apps may reach it;
		// here it is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(refreshReceiver, scheduleChangeFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(refreshReceiver, scheduleChangeFilter);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_schedule_list,null);
		rootView=view.findViewById(R.id.fragment_root_view);
		scheduleList=(ScrollListView) view.findViewById(R.id.schedule_list);
		scrollTopView=(ScrollTopScrollView) view.findViewById(R.id.scrollview);
		emptyImage=(ImageView) view.findViewById(R.id.empty_image);
		emptyText=(TextView) view.findViewById(R.id.empty_text);
		monthHint=(TextView) view.findViewById(R.id.month_hint);
		refreshView=(RefreshableView) view.findViewById(R.id.refreshable_view);
		cardButton=(Button) view.findViewById(R.id.card_button);
		cardButton.setOnClickListener(this);
		footerView=(View) view.findViewById(R.id.footer_view);
		footerView.setOnClickListener(this);
		int height=getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenSize=getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if(height>screenSize){
			screenSize=height;
		}
		density=getResources().getDisplayMetrics().density;
		adapter=new ScheduleAdapter2(getActivity(), getActivity(), scheduleItems);
		scheduleList.setAdapter(adapter);
		scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes scheduleItems directly; month header maps carry no
				// scheduleOtherId, so tapping a header does nothing.
				Object object=scheduleItems.get(position);
				if(object instanceof Schedule){
					Schedule schedule=(Schedule)object;
					Intent intent=new Intent(getActivity(),ScheduleDetailActivity.class);
					intent.putExtra("scheduleId",String.valueOf(schedule.getScheduleId()));
					// Both detail screens are started with the same request code, 123.
					startActivityForResult(intent,123);

					//点击详情后就可清空wenjuanNewCount
					if(schedule.getWenjuanNewCount()!=null && schedule.getWenjuanNewCount()>0){
						schedule.setWenjuanNewCount(0);
						adapter.notifyDataSetChanged();
					}
					StatisticsUtil.logEvent("1schedue_1_03_list");
				}else{
					//000000注：点击其它类型档期，进入其它档期详情
					Map map=(Map)object;
					if(map.containsKey("scheduleOtherId")){
						Intent intent=new Intent(getActivity(),ScheduleOtherDetailActivity.class);
						intent.putExtra("scheduleOtherId", (String)map.get("scheduleOtherId"));
						startActivityForResult(intent,123);
					}
				}
			}

		});

		refreshView.setRefreshText("松开加载历史档期", "下拉可加载历史档期");
		refreshView.setRefreshListener(new RefreshableView.RefreshListener(){

			@Override
			public void onRefresh(RefreshableView view) {
				monthHint.setVisibility(View.GONE);
				loadMoreData();
			}

		});

		// The cached list is drawn first so the screen has content while the request runs; with no
		// network only the cache is shown.
		boolean isNetworkAvailable=NetworkUtil.isNetworkAvailable(getActivity());
		loadSchedules(null);

		if(isNetworkAvailable){
			requestSchedules();
		}

		scrollTopView.setScrollTopListener(new ScrollTopScrollView.ScrollTopListener(){

			@Override
			public void scrollTop() {

			}

			@Override
			public void scroll() {


			}

		});

		return view;
	}

	/**
	 * 下拉加载历史档期
	 */
	private void loadMoreData(){
		StatisticsUtil.logEvent("1schedue_1_06_history");

		HttpParams params = new HttpParams();
		//请求参数
		params.put("pageNo", pageNo);
		params.put("pageSize",pageSize);
		PostRequest request = OkGo.post(MyApplication.serverUrl + "historyListSchedule4.do").tag(getActivity()).params(params);
		request.execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				//显示加载进度
				emptyImage.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				showProgress("加载中");
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				dismissProgress();
			}

			@Override
			public void onSuccess(int result, String msg, JSONObject data, String rawData) throws Exception {
				if (result == 1) {
					JSONArray list = data.getJSONArray("schedules");
					if(list.length()!=0){
						pageNo+=1;
					}else{
						ToastUtil.showInfo("没有更多数据");
					}

					// Builds the page in the same shape as loadSchedules, a header map per month
					// followed by that month's rows, and later puts the whole page at the front so
					// older months sit above the loaded ones.
					List tmpList = new ArrayList();
					boolean hasSameMonth=false;
					for(int i=0;i<list.length();i++){
						String date=list.getJSONObject(i).getString("date");
						Map map=new HashMap();
						map.put("date", date);

						//000000注：其它类型档期 标题栏 显示本月档期数量
						JSONArray array = list.getJSONObject(i).getJSONArray("list");
						// Counts only ordinary schedules whose time is non-zero: a month with
						// schedules of time 1, 0 and 2 plus one other-type entry gets monthCount
						// "2".
						int count=0;
						for(int j=0;j<array.length();j++){
							JSONObject jsonObject = array.getJSONObject(j);
							if (jsonObject.isNull("scheduleOtherId")){
								//如果是档期，则累加本月档期
								if(jsonObject.getInt("time")!=0){
									count++;
								}
							}
						}
						map.put("monthCount",String.valueOf(count));
						tmpList.add(map);
						//列表中已有该月份标题时为true
						for(Object object:scheduleItems){
							if(object instanceof Map){
								if(TextUtils.equals((String)(((Map)object).get("date")), date)){
									hasSameMonth=true;
									break;
								}
							}
						}

						//000000注：档期列表 其它类型档期，标题，数据分开处理
						for(int j=0;j<array.length();j++){
							JSONObject jsonObject = array.getJSONObject(j);
							if (jsonObject.isNull("scheduleOtherId")){
								//如果不是其它类型档期就是档期,就解析成档期类
								Schedule schedule=new Schedule();
								schedule=JsonUtils.toBean(jsonObject, Schedule.class);
								tmpList.add(schedule);
								scheduleCount++;
							}else{
								//如果是其它档期，就将其放入list里面去
								tmpList.add(JsonUtils.toMap(jsonObject));
							}

						}
					}
					if(hasSameMonth){
						//已有同月份标题时，去掉原列表的第0项
						scheduleItems.remove(0);
					}
					scheduleItems.addAll(0, tmpList);
					int loadedCount=scheduleCount;
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showInfo(msg);
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				ToastUtil.showError(msg);
			}
		});
	}

	/**
	 * Full reload: resets paging; on success caches the raw reply and rebuilds the list from it
	 * with alarms, and on error rebuilds it from the previous cache.
	 */
	protected void requestSchedules(){
		HttpParams params = new HttpParams();
		pageNo=1;

		PostRequest request = OkGo.post(MyApplication.serverUrl + "listSchedule4.do").tag(getActivity()).params(params);
		request.execute(new JsonCallback() {

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				emptyImage.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				showProgress("加载中");

				//5秒中设置隐藏进度框
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				}, 5000);
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				dismissProgress();
			}

			@Override
			public void onSuccess(int result, String msg, JSONObject data, String rawData) throws Exception {
				// Cached before parsing even when result is not 1; loadSchedules leaves the list
				// unchanged for such a reply.
				AppPreferenceStore.setNewschedules(rawData);
				loadSchedules(rawData);
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				loadSchedules(null);
			}
		});
	}

	/**
	 * Counts loadSchedules calls; only the first two may start ScrollToMonthTask.
	 */
	private int loadCount=0;
	/**
	 * 加载档期
	 * @param jsonData 档期数据，为null时使用本地缓存
	 */
	private void loadSchedules(String jsonData){
		try{
			loadCount++;
			boolean isNet=true;
			// A null argument means cached data, and cached data never sets alarms; only a reply
			// passed in from requestSchedules does.
			if(jsonData==null){
				jsonData=AppPreferenceStore.getNewschedules();
				isNet=false;
			}

			// An empty cache skips parsing and only refreshes the adapter.
			if(!TextUtils.isEmpty(jsonData)){

				JSONObject object=new JSONObject(jsonData);
				int result=object.getInt("result");

				if(result==1){
					JSONArray list=object.getJSONObject("data").getJSONArray("schedules");
					// The list is rebuilt from scratch, so any history pages added by loadMoreData
					// are dropped.
					scheduleItems.clear();
					scheduleCount=0;
					//list为全部,若数目为零则为没有档期显示默认页
					if(list.length()==0){
						Picasso.with(emptyImage.getContext()).load(R.drawable.empty_picture).into(emptyImage);
						emptyImage.setVisibility(View.VISIBLE);
					}else{
						emptyImage.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
						for(int i=0;i<list.length();i++){
							String date=list.getJSONObject(i).getString("date");
							Map map=new HashMap();
							map.put("date", date);
							//000000注：其它类型档期 标题栏 显示本月档期数量
							JSONArray array = list.getJSONObject(i).getJSONArray("list");
							int count=0;
							for(int j=0;j<array.length();j++){
								JSONObject jsonObject = array.getJSONObject(j);
								if (jsonObject.isNull("scheduleOtherId")) {
									//如果是档期，则累加本月档期
									if (jsonObject.getInt("time")!=0){
										count++;
									}
								}
							}
							map.put("monthCount",String.valueOf(count));
							scheduleItems.add(map);

							//下面为新的档期设置本地提醒
							AppPreferenceStore.addAlarmId(0);
							// Server alarm times are parsed with this pattern; currentTime is
							// taken once per month and used both for the year check and for
							// keeping only future alarms.
							final SimpleDateFormat paramsfmt=new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date currentTime=new Date();

							//000000注：档期列表 其它类型档期，标题，数据分开处理
							for(int j=0;j<array.length();j++){
								JSONObject jsonObject = array.getJSONObject(j);
								if (jsonObject.isNull("scheduleOtherId")) {
									//如果不是其它类型档期就是档期,就解析成档期类
									Schedule schedule = new Schedule();
									schedule=JsonUtils.toBean(jsonObject, Schedule.class);
									scheduleItems.add(schedule);
									scheduleCount++;

									if(isNet){
										String alarms=schedule.getAlarms();
										//alarms可能为空字符串或空数组
										if(!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")){
											JSONArray alarmArray=new JSONArray(alarms);
											SimpleDateFormat sdfParams = new SimpleDateFormat("yyyy-MM-dd");
											Date scheduleDate=sdfParams.parse(schedule.getScheduleDate());
											SimpleDateFormat dateFmt=null;
											// Dates in the current year leave out the year in the
											// alarm text; the text is the date, then the specific
											// time (or, when that is "00:00", the slot string from
											// Schedule.getTimeStr), then the weekday.
											if(currentTime.getYear()==scheduleDate.getYear()){
												dateFmt=new SimpleDateFormat("M月d日 ");
											}else{
												dateFmt=new SimpleDateFormat("yyyy年M月d日 ");
											}
											String dateStr=dateFmt.format(scheduleDate);
											String detailTime="";
											if(TextUtils.equals("00:00", schedule.getSpecificTime())){
												detailTime=dateStr+Schedule.getTimeStr(schedule.getTime())+" ";
											}else{
												detailTime=dateStr+schedule.getSpecificTime()+" ";
											}
											int weekDay=DateUtil.getDayOfWeek(scheduleDate);
											detailTime=detailTime+Schedule.getWeekStr(weekDay);
											// Each alarm entry can carry two trigger times with
											// their own Android ids; an empty time skips that
											// trigger, and a time not after now is not scheduled.
											for(int m=0;m<alarmArray.length();m++){
												JSONObject alarmObject=alarmArray.getJSONObject(m);
												String gregorianTime1=alarmObject.getString("alarmTime1");
												String gregorianTime2=alarmObject.getString("alarmTime2");
												// Ids arrive as strings; a non-numeric one throws
												// NumberFormatException, the outer catch takes it,
												// and the list stays partly built.
												int alarmAndroidId1=Integer.parseInt(alarmObject.getString("alarmAndroidId1"));
												int alarmAndroidId2=Integer.parseInt(alarmObject.getString("alarmAndroidId2"));
												int scheduleType=Integer.parseInt(alarmObject.getString("type"));
												String scheduleAddress=alarmObject.getString("address");
												String preTime=alarmObject.getString("time");
												String preMaterial=alarmObject.getString("comment");
												if(!TextUtils.isEmpty(gregorianTime1)){
													Date triggerTime1=paramsfmt.parse(gregorianTime1);

													//只设置未来的提醒
													if(triggerTime1.getTime()>currentTime.getTime()){
														AlarmScheduler.setAlarm(getActivity(), alarmAndroidId1, triggerTime1, detailTime, scheduleType, scheduleAddress, preTime, preMaterial, schedule);
													}
												}

												if(!TextUtils.isEmpty(gregorianTime2)){
													Date triggerTime2=paramsfmt.parse(gregorianTime2);
													if(triggerTime2.getTime()>currentTime.getTime()){
														AlarmScheduler.setAlarm(getActivity(), alarmAndroidId2, triggerTime2, detailTime, scheduleType, scheduleAddress, preTime, preMaterial, schedule);
													}
												}
											}
										}
									}
								}else{
									//如果是其它档期，就将其放入list里面去
									scheduleItems.add(JsonUtils.toMap(jsonObject));
								}

							}

						}
					}

					// The footer is shown only when some Schedule row has type 3; header and
					// other-type maps are skipped.
					boolean hasOtherSchedule=false;
					for(Object item:scheduleItems){
						if(item instanceof Map){

						}else{
							if(((Schedule)item).getType()!=null && ((Schedule)item).getType()==3){
								hasOtherSchedule=true;
								break;
							}
						}
					}

					//找不到type为3的档期，底部推荐希望表不显示
					if(hasOtherSchedule){
						footerView.setVisibility(View.VISIBLE);
					}else{
						footerView.setVisibility(View.GONE);
					}



					adapter.notifyDataSetChanged();

					//先将布局高度置0，再由ScrollToMonthTask根据内容高度重新设置
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					rootView.setLayoutParams(params);
					// Only the first two loads run ScrollToMonthTask, posted 300 ms later on the
					// scroll view.
					if(scheduleItems.size()>=0 && loadCount<=2){
						scrollTopView.postDelayed(new ScrollToMonthTask(this), 300);
					}

				}
			}else{
				adapter.notifyDataSetChanged();
			}
			// Visitors never see the card button, whatever the load produced.
			cardButton.setVisibility(View.VISIBLE);
			if(LoginChecker.isVisitor(getActivity())){
				cardButton.setVisibility(View.GONE);
			}

		}catch(Exception e){
			// Any parse or format failure ends the load early; the adapter is still refreshed to
			// show the rows added so far, and the card button rule is applied again.
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			cardButton.setVisibility(LoginChecker.isVisitor(getActivity())?View.GONE:View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		getActivity();
	}

	@Override
	public void onDestroy() {
		if(refreshReceiver!=null){
			// The receiver was registered on the activity, so it is unregistered there too, before
			// the fragment is destroyed.
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Reloads from the server on every schedule-refresh broadcast.
	 */
	class ScheduleRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			requestSchedules();
		}

	}

	public void onClick(View v){

		if(v.getId()==R.id.card_button){
			//生成档期卡
			boolean isLogin=LoginChecker.checkLogin(getActivity());
			if(isLogin){
				// Schedule dates are "yyyy-MM-dd" strings, so string order matches date order;
				// only dates after today count, so a list holding only today's schedules cannot
				// make a card.
				SimpleDateFormat paramSdf = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate=paramSdf.format(new Date());
				boolean hasNewSchedule=false;
				for(int i=0;i<scheduleItems.size();i++){
					if(scheduleItems.get(i) instanceof Schedule){
						Schedule schedule=(Schedule)scheduleItems.get(i);
						String scheduleDate=schedule.getScheduleDate();
						if(currentDate.compareTo(scheduleDate)<0){
							//存在未来的档期
							hasNewSchedule=true;
							break;
						}
					}
				}
				if(!hasNewSchedule){
					ToastUtil.showError("您的未来档期为空，不能生成档期卡");
				}else{
					openActivity(ScheduleCardActivity.class);
					StatisticsUtil.logEvent("1schedue_1_04_generate_card");
				}
			}
		}else if (v.getId()==R.id.footer_view){
			//000000注：推荐新希望表
			boolean isLogin=LoginChecker.checkLogin(getActivity());
			// The footer action needs a logged-in user; if checkLogin returns false, nothing more
			// happens.
			if(isLogin){
				showClearScheduleDemoDialog();
			}

		}

	}

}
