/*
 * Shows a paged list of visitor records fetched from the accessRecordPage.do endpoint, with
 * pull-to-refresh and pull-up load more. Both gestures set the shared isRefresh flag and call
 * loadData, which picks the page number from that flag. The response callback reads the same flag
 * to either replace or extend listData, then asks the list view to redraw. Tapping a row opens
 * that visitor's home screen using the row's accessToken and role.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.VipImageView;
import com.welvolio.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccessActivity extends BaseActivity {
	/**
	 * Backing rows for the adapter; each map holds string fields from one server record, such as
	 * avatar, role, name, accessDate and accessToken.
	 */
	private List<Map<String, String>> listData=new ArrayList<>();
	private MapListAdapter adapter;
	private LinearListView listView;
	PullToRefreshLayout pullToRefreshLayout;
	/**
	 * True for the first load and for pull-to-refresh, false for load more; it decides both the
	 * requested page and whether old rows are cleared.
	 */
	private boolean isRefresh=true;
	/**
	 * Number of the last page merged into listData; a refresh sets it back to 1.
	 */
	private int pageNo=1;
	private int pageSize=10;
	private int total=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access);
		setTitleMessage("访客记录");
		setBackButton();
		// Stores the current time, in epoch milliseconds, as the moment the visitor list was last
		// opened.
		AppPreferenceStore.setLastClickAccessTime(new Date().getTime());
		
		listView = (LinearListView) findViewById(R.id.lk_linearListView);
		listView.setDivider(R.color.xuxian_home);
		
		adapter=new MapListAdapter(this, listData, new MapListAdapter.ItemBinder() {
			@Override
			public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int pos) {
				VipImageView icon=(VipImageView) holder.avatars.get(0);
				icon.setImage(data.get("avatar"), 32);
				// The role code is turned into its display name and shown before the visitor's
				// name, with a space between them.
				holder.texts.get(0).setText(RoleNames.getRoleNameByCode(data.get("role"))
						+" "+data.get("name"));
				holder.texts.get(1).setText(data.get("accessDate"));
			}
		},R.layout.list_item_access);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object o) {
				// The position indexes listData directly, so it must match the order the adapter
				// rendered.
				Map<String, String> data=listData.get(position);
				ActivityNavigator.startUserHome(AccessActivity.this, data.get("accessToken"), data.get("role"));
			}
		});
		//下拉刷新上啦加载更多
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh=true;
				loadData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh=false;
				loadData();
			}
		});
		loadData();
	}

	@Override
	protected void loadData() {
		HttpParams params=new HttpParams();
		// Example: after a refresh pageNo is 1, so the next load more asks for page 2. On success
		// pageNo becomes 2, and the following load more asks for page 3.
		if(isRefresh){
			pageNo=1;
			params.put("pageNo", 1);
		}else{
			params.put("pageNo", pageNo+1);
		}
		params.put("pageSize", pageSize);
				
		OkGo.post(MyApplication.baseUrl+"accessRecordPage.do")
		.tag(this)
		.params(params)
		.execute(new JsonCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				showTitleProgress();
			}
			
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				hideTitleProgress();
				// Both indicators are finished so the spinner stops for whichever gesture started
				// this request.
				pullToRefreshLayout.refreshFinish(0);
				pullToRefreshLayout.loadmoreFinish(0);
			}

			@Override
			public void onError(String s) {
				super.onError(s);
				ToastUtil.show(s);
			}
			
			@Override
			public void onSuccess(int code,String msg,JSONObject data,String s) throws Exception {
				total=data.getInt("total");
				// A refresh drops the old rows before adding the first page, so the results
				// replace the list instead of duplicating it.
				if(isRefresh){
					listData.clear();
                }
                listData.addAll(JsonUtils.jsonArrayToMapList(data.getJSONArray("accesses")));
				// pageNo advances on every successful load more, so a further load more asks for
				// the page after the last one loaded.
				if(!isRefresh){
					pageNo++;
				}
                listView.notifyChange();
			}
		});
	}
	
}
