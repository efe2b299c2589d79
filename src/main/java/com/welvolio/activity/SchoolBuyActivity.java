/*
 * Shows a pull-to-refresh list of school videos, or the bought ones when the isBuyed extra is
 * true, and pages in more on demand. onCreate picks the title from that extra, builds an adapter
 * over listData and wires the refresh and load-more listeners; each sets isRefresh and calls
 * loadData, which picks the endpoint from the same flag. loadData posts the page request, and its
 * callback rewrites listData, with any live entries placed at the top, then notifies the adapter.
 * Each row carries an isLive tag of "0" or "1" that both the row binder and the click handler use
 * to choose the layout and the detail screen.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolBuyActivity extends BaseActivity {
	
	
	private ListView listView;
	private SwipeRefreshView swipeRefreshView;

	private MapListAdapter adapter;

	/**
	 * Number of the last page merged into listData. A load-more asks for pageNo + 1, and the
	 * counter only moves after a successful, non-empty page, so an empty page is asked for again
	 * next time.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	private boolean isFirst = true;
	/**
	 * True while the request in flight is a pull-to-refresh. The success callback reads it to
	 * choose between clearing the list and advancing pageNo, and onAfter sets it back to false. It
	 * starts true, so the first load from onCreate acts as a refresh.
	 */
	private boolean isRefresh = true;

	/**
	 * The adapter is given this same list, so rows are changed in place and the adapter is
	 * notified rather than handed a new list.
	 */
	private List<Map<String, String>> listData = new ArrayList<>();

	/**
	 * Video total from the last successful response, or -1 until one arrives.
	 */
	private int total = -1;

	/**
	 * Set from the intent in onCreate; it picks the bought-videos endpoint and hides the bought
	 * button.
	 */
	boolean isBuyed = false;

	/**
	 * Only rows tagged isLive "0" are counted, so prepended lives do not count toward total. For
	 * example, 120 videos and 3 lives held against a total of 120 gives 120, and loadData stops.
	 */
	private int videoCount() {
		int n = 0;
		for(Map<String, String> m : listData) {
			if(TextUtils.equals(m.get("isLive"), "0")) {
				n++;
			}
		}
		return n;
	}

	@Override
	public void loadData() {
		// Stop only when the total from the last response is known, every video is already held and
		// this is a load-more; a refresh always goes out. Starting at -1 means the first request
		// is never skipped.
		if(total != -1 && videoCount() >= total && !isRefresh) {
			ToastUtil.showToast("数据已加载完");
			// The spinners are stopped by hand here because no request goes out, so onAfter will
			// not run.
			swipeRefreshView.setLoading(false);
			if(swipeRefreshView.isRefreshing()){
				swipeRefreshView.setRefreshing(false);
			}
			return ;
		}
		final HttpParams params = new HttpParams();
		// A refresh resets pageNo to 1 at once, while a load-more leaves it alone until the
		// response shows the next page had rows. Example: after a refresh pageNo is 1, a load-more
		// sends 2, and 50 returned videos raise pageNo to 2.
		if(isRefresh){
			pageNo = 1;
			params.put("pageNo", 1, new boolean[0]);
		} else {
			params.put("pageNo", pageNo + 1, new boolean[0]);
		}
		params.put("pageSize", pageSize, new boolean[0]);

		String urlPost = "listSchoolVideo.do";

		if(isBuyed) {
			urlPost = "listBuySchoolVideo.do";
		}

		PostRequest request = OkGo.post(MyApplication.baseUrl + urlPost).tag(this)
				.params(params);

		request.execute(new JsonCallback() {

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				// Stops both spinners whatever the outcome and clears isRefresh, which onSuccess
				// still needed while the response was handled.
				isRefresh = false;
				swipeRefreshView.setLoading(false);
				if(swipeRefreshView.isRefreshing()){
					swipeRefreshView.setRefreshing(false);
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
			}

			@Override
			public void onError(String err) {
				super.onError(err);
				ToastUtil.showError(err);
			}


			@Override
			public void onSuccess(int code, String err, JSONObject data, String objArrry)
					throws Exception {
				// Any other code is dropped without a message, and listData stays as it was.
				if (code == 1) {

					JSONArray videos = data.getJSONArray("videos");
					// The total counts only the videos, yet the lives are added to listData as
					// well; the guard in loadData therefore compares only the video rows.
					total = data.getInt("total");

					// A refresh replaces the list, so old videos and lives are cleared before the
					// new page is added.
					if(isRefresh){
						listData.clear();
					} else {
						if(videos.length() > 0){
							pageNo++;
						}
					}
					// A bad entry ends the loop and is only logged. Videos added before it stay,
					// and the lives below are still handled.
					try {
						for(int i = 0; i < videos.length(); i++) {
							Map<String, String> map = JsonUtils.jsonToMap(videos.getJSONObject(i));
							map.put("isLive", "0");
							listData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					//直播
					if(!data.isNull("lives")) {
						// Lives are gathered apart and inserted at index 0 as one block, so they
						// sit above every video in their server order.
						JSONArray lives = data.getJSONArray("lives");
						List<Map<String, String>> listData2 = new ArrayList<>();
						for(int i = 0; i < lives.length(); i++) {
							Map<String, String> map = JsonUtils.jsonToMap(lives.getJSONObject(i));
							map.put("isLive", "1");
							listData2.add(map);
						}
						listData.addAll(0, listData2);
					}

					// The list was changed in place, so the adapter is notified after both videos
					// and lives are merged.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_buy);
		setBackButton();

		isBuyed = getIntent().getBooleanExtra("isBuyed", false);
		if(isBuyed){
			setTitleMessage("已购视频");
		} else{
			setTitleMessage("婚语学院");
			// The button opens a new instance of this same screen with isBuyed true, which is why
			// the bought screen shows no such button.
			setTitleButton("已购", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<>();
					map.put("isBuyed", true);
					startIntent(SchoolBuyActivity.class, map);
					StatisticsUtil.recordEvent("7school_1_01_yigou");
				}
			});
		}


		adapter = new MapListAdapter(
				getApplicationContext(),
				listData,
				new MapListAdapter.ItemBinder(){
					@Override
					public void handle(MapListAdapter.ViewHolder holder, final Map<String,String> map, final int position) {
						// Rows are recycled, so each branch sets the visibility of both layouts. A
						// row whose isLive is neither value keeps what the recycled view last
						// showed.
						String isLive = map.get("isLive");

						if(TextUtils.equals(isLive, "0")) {
							holder.layouts.get(0).setVisibility(View.VISIBLE);
							holder.layouts.get(1).setVisibility(View.GONE);

							ImageLoader2.loadImageNoCache(map.get("logo"), holder.images.get(0));
							holder.texts.get(0).setText(map.get("title"));

							View view0 = holder.layouts.get(0);
							View vipView = view0.findViewById(R.id.vipView);
							VipImageView vipImageView = (VipImageView) view0.findViewById(R.id.vipImageView);
							TextView tvRole = (TextView) view0.findViewById(R.id.tv_role);
							TextView tvTime = (TextView) view0.findViewById(R.id.tv_time);
							TextView tvPlayCount = (TextView) view0.findViewById(R.id.tv_playCount);;
							// The author strip is filled only for entries with a non-empty
							// userAccessToken. Otherwise it is made INVISIBLE, which keeps its
							// space so rows stay the same height.
							if(!TextUtils.isEmpty(map.get("userAccessToken"))) {
								vipView.setVisibility(View.VISIBLE);
								tvRole.setText(RoleNames.getRoleNameByCode(map.get("role")) + " " + map.get("name"));
								vipImageView.setImage(map.get("avatar"), 20);
							} else {
								vipView.setVisibility(View.INVISIBLE);
							}
							tvTime.setText(map.get("submitTime"));
							tvPlayCount.setText(map.get("playCount"));

							// Tapping the cover adds isAutoPlay, unlike a tap on the row. The
							// entry is read from listData at click time.
							holder.images.get(0).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//直接播放
									Map<String, String> map = listData.get(position);
									Map<String, Object> map2 = new HashMap<>();
									for(Map.Entry<String, String> entry : map.entrySet()) {
										map2.put(entry.getKey(), entry.getValue());
									}
									map2.put("isAutoPlay", true);
									startIntentForResult(SchoolDetailActivity.class, map2, 100);
									StatisticsUtil.recordEvent("7school_1_02_video");
								}
							});
						}
						else if(TextUtils.equals(isLive, "1")) {
							holder.layouts.get(0).setVisibility(View.GONE);
							holder.layouts.get(1).setVisibility(View.VISIBLE);

							// The live layout uses image slot 2 and text slots 4 to 7, apart from
							// the slots the video layout fills.
							ImageLoader2.loadImageNoCache(map.get("logo"), holder.images.get(2));
							holder.texts.get(4).setText(map.get("personCount"));
							holder.texts.get(5).setText(map.get("stateText"));
							holder.texts.get(6).setText(map.get("title"));
							holder.texts.get(7).setText(map.get("buttonText"));

						}
					}
				}, R.layout.item_school);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Map<String, String> map = listData.get(position);
				// The String map is copied into a Map<String, Object>, the type that startIntent
				// and startIntentForResult are given here. Request code 100 marks a video detail
				// and 101 a live detail.
				Map<String, Object> map2 = new HashMap<>();
				for(Map.Entry<String, String> entry : map.entrySet()) {
					map2.put(entry.getKey(), entry.getValue());
				}
				String isLive = map.get("isLive");
				if(TextUtils.equals(isLive, "0")){
					startIntentForResult(SchoolDetailActivity.class, map2, 100);
					StatisticsUtil.recordEvent("7school_1_02_video");
				}
				else if(TextUtils.equals(isLive, "1")) {
					startIntentForResult(LiveDetailActivity.class, map2, 101);
					StatisticsUtil.recordEvent("7school_1_03_live");
				}
			}
		});


		swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshView.setColorSchemeResources(R.color.actionsheet_green,
				android.R.color.holo_blue_bright, R.color.black,
				android.R.color.holo_orange_dark, android.R.color.holo_red_dark,
				android.R.color.holo_purple);

		swipeRefreshView.setItemCount(pageSize);
		// The view is measured first so that the refresh indicator can show before the first
		// layout pass.
		swipeRefreshView.measure(0, 0);
		swipeRefreshView.setRefreshing(true);
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				isRefresh = true;
				loadData();
			}
		});

		swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefresh = false;
				loadData();
			}
		});



		// First load. isRefresh starts true, so it requests page 1 and clears the list.
		loadData();
	}


}
