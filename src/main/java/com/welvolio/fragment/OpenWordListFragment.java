/*
 * Shows one category of open words as a paged list with pull-to-refresh and load-more, and hands a
 * tapped row to the player. The category index passed to newInstance becomes type. type is sent
 * with every list request and forms the suffix of the two broadcast actions the fragment listens
 * on. Category 0 loads as soon as the fragment is created, and any other category waits for its
 * first load broadcast. loadData is the one path to the server: the refreshing flag, set by the
 * swipe listeners, decides whether a page replaces openWordList or is appended to it, and onAfter
 * clears that flag and both spinners.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.activity.OpenWordPlayActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.MyApplication;
import com.welvolio.util.MusicUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenWordListFragment extends BaseFragment {


	private SwipeRefreshView refreshLayout;

	private ListView listView;
	private MapListAdapter adapter;

	/**
	 * Category index read from the "index" argument, 0 when absent; it is sent as the request's
	 * type and ends both broadcast action names.
	 */
	private int type = 0;

	LoadReceiver loadReceiver = null;
	ScrollTopReceiver scrollTopReceiver = null;
	/**
	 * Filled in onCreateView, with screenHeight clamped to the smaller side of the window.
	 */
	int screenHeight, screenWidth;
	/**
	 * 页号
	 */
	private int pageNo = 1;

	/**
	 * Rows asked for per request; the same number is also handed to the refresh view as its item
	 * count.
	 */
	private int pageSize = 10;

	/**
	 * 是否第一次加载
	 */
	private boolean firstLoad = true;


	/**
	 * 是否是刷新,是则刷新数据，否则显示更多数据
	 */
	private boolean refreshing = true;

	/**
	 * Backing list of the adapter. When a row is played, the service's list is set to this same
	 * object, so rows appended here later are visible through the service too.
	 */
	private List<Map<String, String>> openWordList = new ArrayList<Map<String, String>>();

	/**
	 * A refresh sends page 1 and resets pageNo; a load-more sends pageNo + 1 but advances pageNo
	 * only once a non-empty page arrives. Example: after the first page pageNo is 1. A load-more
	 * asks for page 2 and, if rows come back, sets pageNo to 2, so the next load-more asks for
	 * page 3. An empty reply leaves pageNo at 1, so the next load-more asks for page 2 again.
	 */
	private void loadData() {
		HttpParams params = new HttpParams();
		if (refreshing) {
			pageNo = 1;
			params.put("pageNo", pageNo);
		} else {
			params.put("pageNo", pageNo + 1);
		}
		params.put("pageSize", pageSize);
		params.put("type", type);

		PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "listOpenWord.do").tag(this).params(params);

		request.execute(new JsonCallback() {
			@Override
			public void onSuccess(int resultCode, String msg, JSONObject json, String suid) throws Exception {

				if (resultCode == 1) {

					JSONArray openWords = json.getJSONArray("openWords");
					// The shared flag is read when the reply arrives, so a refresh clears the old
					// rows before the new page is added.
					if (refreshing) {
						openWordList.clear();
					} else if (openWords.length() > 0) {
						pageNo++;
					}
					openWordList.addAll(JsonUtils.jsonArrayToMapList(openWords));
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showError(msg);
				}
			}

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				if (refreshing) {
				}
			}

			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				// Resetting the flag here makes any later loadData call that does not come from a
				// swipe refresh count as a load-more.
				refreshing = false;
				refreshLayout.setLoading(false);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
			}

			@Override
			public void onError(String err) {
				super.onError(err);
				ToastUtil.showError(err);
			}
		});

	}


	/**
	 * Creates the fragment for one category; onCreate copies i into type.
	 */
	public static OpenWordListFragment newInstance(int i) {
		OpenWordListFragment fragment = new OpenWordListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", i);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Animates toward the top over 1000 ms, then setSelection jumps straight to row 0 so the list
	 * always ends at the top.
	 */
	private void scrollToTop() {
		listView.smoothScrollToPositionFromTop(0, 0, 1000);
		listView.setSelection(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("index", 0);
		}
		// Only category 0 loads here; the other categories wait for the first LoadReceiver
		// broadcast.
		if (type == 0){
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loadReceiver = new LoadReceiver();
		IntentFilter filter = new IntentFilter();
		// The action is per category. For example, type 2 listens on openWordListFragment2, so a
		// broadcast reaches only the matching list.
		filter.addAction("openWordListFragment"+type);
		getActivity().registerReceiver(loadReceiver,filter);

		scrollTopReceiver = new ScrollTopReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("openWordListScrollTopFragment"+type);
		getActivity().registerReceiver(scrollTopReceiver,filter2);

		// Example: a 1080 by 1920 window leaves screenHeight at 1080, the smaller of the two
		// sides.
		screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if (screenHeight>screenWidth){
			screenHeight = screenWidth;
		}

		View view = inflater.inflate(R.layout.fragment_open_word_list, null);


		refreshLayout = (SwipeRefreshView) view.findViewById(R.id.swipe_refresh_layout);

		listView = view.findViewById(R.id.scroll_list);

		adapter = new MapListAdapter(getActivity(), openWordList, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> map, int position) {
				// The item layout's text views are used by index: 0 shows name and title, 1 the
				// formatted duration and 2 the date.
				holder.textViews.get(0).setText(map.get("name")+"："+map.get("title"));
				holder.textViews.get(1).setText(MusicUtil.formatDuration(map.get("musicSecond")));
				holder.textViews.get(2).setText(map.get("date"));
				// highlight the open word that is currently playing
				if (MusicUtil.getPlayingOpenWord()!=null&&TextUtils.equals((CharSequence) MusicUtil.getPlayingOpenWord().get("openWordId"),map.get("openWordId"))){
					holder.textViews.get(0).setTextColor(getResources().getColor(R.color.appColor));
				}else {
					holder.textViews.get(0).setTextColor(getResources().getColor(R.color.black));
				}
			}
		},R.layout.item_open_word);




		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Tapping the item from this list that is already the current play item does nothing.
				if (OpenWordService.currentPlayPostion!=i || OpenWordService.openWordList!=openWordList
						|| OpenWordService.currentPlayOpenWord!=openWordList.get(i)) {
					// Points the shared service fields at this list and row, then opens the player
					// with request code 123. notifyDataSetChanged re-runs the binder so the
					// highlight moves to the new row.
					OpenWordService.openWordList = openWordList;
					OpenWordService.currentPlayOpenWord = openWordList.get(i);
					OpenWordService.currentPlayPostion = i;
					Map<String, Object> params = new HashMap<>();
					params.put("isListPlayListPostion", i);
					openActivityForResult(OpenWordPlayActivity.class, params, 123);
					adapter.notifyDataSetChanged();
				}
			}
		});


		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(R.color.appColor, android.R.color.holo_blue_bright, R.color.black,
				android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);

		refreshLayout.setItemCount(pageSize);
		refreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Shows the spinner during the first load; onAfter turns it off.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down sets refreshing so that loadData restarts at page 1 and replaces the
				// list.
				refreshing = true;
				loadData();
			}
		});
		refreshLayout.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				refreshing = false;
				loadData();
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the two registrations in onCreateView, which registers new receivers each
		// time the view is built.
		getActivity().unregisterReceiver(loadReceiver);
		getActivity().unregisterReceiver(scrollTopReceiver);
	}

	class LoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Only the first broadcast loads; later ones are ignored, and this flag is never
			// reset, even when the view is rebuilt.
			if (firstLoad) {
				firstLoad = false;
				loadData();
			}
		}
	}

	class ScrollTopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			scrollToTop();
		}
	}

}
