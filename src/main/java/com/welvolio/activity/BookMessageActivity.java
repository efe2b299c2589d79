/*
 * Lists booking messages in a paged, pull-to-refresh list and opens the matching booking screen
 * when one is tapped. loadData fetches a page from listBookMessage.do. The isRefresh flag chooses
 * between replacing the list from page 1 and appending the next page, and the server's "more"
 * value gates further load-more requests. Tapping a row launches a detail activity chosen by the
 * row's type, then reports the message as looked at; on success its state flips to "1", so the
 * adapter hides its unread marker. The listDatas list is shared by the adapter, the click handler
 * and both network callbacks.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ab.ads.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMessageActivity extends BaseActivity {

	private ListView listView;
	private SwipeRefreshView swipeRefreshView;
	private MessageAdapter messageAdapter;
	private List<Map<String, String>> listDatas = new ArrayList<>();
	private TextView tvEmpty;

	/**
	 * Last page number that returned rows; a load-more request asks for pageNo + 1.
	 */
	private int pageNo = 1;
    private int pageSize = 10;
	/**
	 * Not read by any code in this class.
	 */
	private boolean isFirst = true;
	/**
	 * True for a pull-to-refresh request, false for load-more; loadData's callback reads it to
	 * decide whether to clear the list, and onAfter resets it to false when a request ends.
	 */
	private boolean isRefresh = true;
	/**
	 * Server's "more" flag from the last successful load; only "1" lets onLoadMore fetch another
	 * page.
	 */
	String more = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_message);
		setTitleMessage("预订消息");
		setBackButton();
		messageAdapter = new MessageAdapter();
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Type "1" opens BookDetailActivity and type "2" opens BookAcceptDetailActivity,
				// both with the bookId; any other type opens nothing but is still reported as
				// looked at.
				String type = listDatas.get(position).get("type");
				Map<String, Object> params = new HashMap<>();
				params.put("bookId", listDatas.get(position).get("bookId"));
				if (TextUtils.equals(type, "1")) {
					ActivityNavigator.launchWithParams(BookMessageActivity.this, BookDetailActivity.class, params);
				}else if (TextUtils.equals(type, "2")) {
					ActivityNavigator.launchWithParams(BookMessageActivity.this, BookAcceptDetailActivity.class, params);
				}
				submitLookMessage(position, listDatas.get(position).get("bookMessageId"));
			}
		});
		swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshView.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
				com.ab.ads.R.color.black, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefreshView.setItemCount(pageSize);
		swipeRefreshView.measure(0, 0);
		// Shows the spinner for the initial loadData call below; onAfter hides it when that
		// request ends.
		swipeRefreshView.setRefreshing(true);
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				loadData();
			}
		});
		swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefresh = false;
				// When the last response's "more" was anything other than "1", no request is made
				// and only a toast is shown.
				if(TextUtils.equals(more, "1")){
					loadData();
				}else{
					ToastUtil.showLong("数据已加载完");
				}
			}
		});
		loadData();
	}

	private void submitLookMessage(final int position, String bookMessageId) {
		HttpParams params = new HttpParams();
		params.put("bookMessageId", bookMessageId);
		OkGo.post(MyApplication.baseUrl + "lookBookMessage.do").tag(this)
				.params(params)
				.execute(new JsonCallback() {
					@Override
					public void onSuccess(int retCode, String retMsg, JSONObject jsonObject, String data) throws Exception {
						if (retCode == 1) {
							// Updates the row locally instead of reloading, so the unread icon
							// disappears without another list request.
							listDatas.get(position).put("state", "1");
							messageAdapter.notifyDataSetChanged();

						}
					}
				});
	}

	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		// A refresh resets pageNo to 1 and asks for page 1. A load-more asks for pageNo + 1
		// without changing pageNo here; for example, from pageNo 1 it requests page 2.
		if(isRefresh){
			pageNo = 1;
			params.put("pageNo", pageNo);
		}else{
			params.put("pageNo", pageNo + 1);
		}
		OkGo.post(MyApplication.baseUrl + "listBookMessage.do").tag(this)
				.params(params)
				.execute(new JsonCallback() {

					@Override
					public void onSuccess(int retCode, String retMsg, JSONObject jsonObject, String data) throws Exception {
						if (retCode == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("messages");
							// Refresh replaces the list. Load-more only advances pageNo when the
							// page had rows, so after an empty page the next load-more asks for
							// the same page number again.
							if (isRefresh) {
								listDatas.clear();
							} else {
								if (jsonArray.length() > 0) {
									pageNo += 1;
								}
							}
							listDatas.addAll(JsonUtils.jsonArrayToMapList(jsonArray));
							messageAdapter.notifyDataSetChanged();
							// getString throws if "more" is absent; by then the rows have already
							// been added and the adapter notified.
							more = jsonObject.getString("more");

							// The empty label follows the list size after the merge, so a
							// load-more that returns nothing keeps earlier rows and the label
							// stays hidden.
							tvEmpty.setVisibility(listDatas.isEmpty() ? View.VISIBLE : View.GONE);

						} else {
							ToastUtil.showShort(retMsg);
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						if (!isRefresh){
						}
					}

					@Override
					public void onAfter(String s, Exception e) {
						super.onAfter(s, e);
						// Runs after every request, so a refresh flag never carries over into the
						// next request.
						isRefresh = false;
						swipeRefreshView.setLoading(false);
						if (swipeRefreshView.isRefreshing()) {
							swipeRefreshView.setRefreshing(false);
						}
					}

					@Override
					public void onError(String errorMessage) {
						super.onError(errorMessage);
						ToastUtil.showShort(errorMessage);
					}
				});
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to item clicks cannot tell rows apart; the
			// click handler uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a fresh row; recycled rows reuse the holder
			// stored in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_book_message, null);
				holder.ivAvatar = convertView.findViewById(R.id.iv_avatar);
				holder.tvName = convertView.findViewById(R.id.tv_name);
				holder.tvDate = convertView.findViewById(R.id.tv_date);
				holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
				holder.ivState = convertView.findViewById(R.id.iv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> item = listDatas.get(position);
			holder.ivAvatar.setImage(item.get("avatar"),42);
			holder.tvName.setText(RoleNames.getRoleNameByCode(item.get("role")) + " " + item.get("name"));
			holder.tvDate.setText(item.get("date"));
			holder.tvTitle.setText(item.get("title"));
			holder.tvTime.setText(item.get("time"));
			// The unread icon shows only when state is exactly "0"; a null or missing state hides
			// it.
			holder.ivState.setVisibility(TextUtils.equals(item.get("state"), "0") ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
            VipImageView ivAvatar;
            TextView tvName, tvDate, tvTitle, tvTime;
			ImageView ivState;

		}
	}
}
