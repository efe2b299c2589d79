/*
 * Shows one type of book list in a swipe-to-refresh list, fetched with a POST to listBook.do.
 * onCreate reads the type from the arguments, onCreateView wires the list and calls loadData, and
 * becoming visible calls loadData again. A fetch runs only once the view exists, the page is
 * visible and a refresh is pending. Results fill the shared books list in place, and tapping a row
 * opens a detail screen chosen by the row's type.
 */
package com.welvolio.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.welvolio.adapter.NoticeAdapter;
import com.welvolio.activity.BookAcceptDetailActivity;
import com.welvolio.activity.BookDetailActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListFragment extends BaseLazyFragment implements View.OnClickListener {
	private ListView listView;
	private SwipeRefreshView refreshLayout;
	private boolean isViewCreated;

	private NoticeAdapter bookAdapter;

	private View emptyView;
	private boolean needRefresh = true;

	private List<Map<String, String>> books = new ArrayList<>();

	private void loadBooks() {
		// Cleared before the request is sent, so later loadData calls from visibility changes skip
		// fetching. Only pull-to-refresh or a 101 result fetch again.
		needRefresh = false;

		HttpParams params = new HttpParams();
		params.put("type",bookType);

		OkGo.post(MyApplication.serverUrl +"listBook.do")//
				.tag(this)//
				.params(params)//
				.execute(new JsonCallback() {
					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onError(String error) {
						super.onError(error);
						ToastUtil.showToast(error);
					}

					@Override
					public void onSuccess(int status, String msg, JSONObject data, String ds) throws Exception {
						if (status == 1) {
							JSONArray bookJsonArray = data.getJSONArray("books");
							// Clears and refills the same list object rather than replacing it,
							// because the adapter was built on this instance and reads its rows
							// from it.
							books.clear();
							books.addAll(JsonUtils.jsonArrayToMapList(bookJsonArray));

							bookAdapter.notifyDataSetChanged();

							// The empty view shows only when the server returned zero books.
							emptyView.setVisibility(books.size() == 0 ? View.VISIBLE : View.GONE);

						} else {
							ToastUtil.showToast(msg);
						}
					}
				});
	}

	/**
	 * Defaults to 0 when no arguments or no type key were given.
	 */
	private int bookType=0;

	public BookListFragment() {
		// Required empty public constructor
	}

	public static BookListFragment newInstance(int type) {
		BookListFragment fragment = new BookListFragment();
		Bundle args = new Bundle();
		args.putInt("type",type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void loadData() {
		// All three must hold. For example, onCreateView on a hidden page has lazyLoaded false and
		// skips; then setUserVisibleHint(true) loads. A second show does nothing because
		// needRefresh is already false.
		if (isViewCreated&&lazyLoaded&&needRefresh) {
			loadBooks();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when a screen started with request code 101 returns RESULT_OK.
		if(resultCode== Activity.RESULT_OK&&requestCode==101){
			loadBooks();
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null){
			bookType=bundle.getInt("type",0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_book_list, null);

		emptyView = mainView.findViewById(R.id.book_list_empty);

		refreshLayout = mainView.findViewById(R.id.book_list_refresh);
		listView = mainView.findViewById(2131232297);
		bookAdapter = new NoticeAdapter(getActivity(), books);
		listView.setDivider(getResources().getDrawable(2131166104));
		listView.setAdapter(bookAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Rows are read by position i straight from books, so the list order and the
				// adapter order must match.
				final String type = books.get(i).get("type");
				final String bookId = books.get(i).get("bookId");
				// Marks the row's state as "0" locally and redraws before leaving; the change is
				// not sent to the server here.
				books.get(i).put("state","0");
				bookAdapter.notifyDataSetChanged();

				Map<String, Object> params=new LinkedHashMap<>();
				params.put("bookId", bookId);
				// Type "1" opens BookDetailActivity; any other value, including a missing type,
				// opens BookAcceptDetailActivity.
				if (TextUtils.equals(type, "1")) {
					ActivityNavigator.launchWithParams(getActivity(), BookDetailActivity.class, params);
				} else {
					ActivityNavigator.launchWithParams(getActivity(), BookAcceptDetailActivity.class, params);
				}
			}
		});

		//顶部刷新的样式
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		//设置顶部刷新的按钮颜色
		refreshLayout.setColorSchemeResources(2131034517, android.R.color.holo_blue_bright,
				R.color.black, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);

		//设置是否加载更多
		refreshLayout.setLoadMore(false);
		//设置数据条数
		refreshLayout.setItemCount(10);


		//顶部刷新
		refreshLayout.measure(0, 0);
		// The spinner shows on first creation because needRefresh starts true. Once a load has
		// begun, a recreated view starts without it.
		if (needRefresh) {
			refreshLayout.setRefreshing(true);
		}

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadBooks();
			}
		});

		// Set before loadData, so a page that is already visible when its view is built loads
		// right here.
		isViewCreated = true;
		loadData();
		return mainView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
