/*
 * Pages the comments of one item whose id comes from the launching intent, and lets a logged-in
 * user add comments and delete their own. loadData either reloads page 1 and clears the list or
 * asks for the next page, driven by the shared isRefresh flag. Pull-to-refresh, load-more, a
 * successful add and a successful delete all set that flag and call it. The server's total count
 * decides when load-more stops and is returned to the caller as commentTotal, together with the
 * item id, after an add or delete. listData is the adapter's backing list and is changed only in
 * the load callback.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.SwipeRefreshView;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenWordCommentListActivity extends BaseActivity{

	private SwipeRefreshView swipeRefreshView;
	private TextView tvEmpty;
	private ListView listView;
	private EditText edtContent;
	private Button btnComment;
	
	private MapListAdapter adapter;
	/**
	 * pageNo is the last page successfully shown; total is -1 until the first response, so the
	 * load-more stop check cannot match before then.
	 */
	private int pageNo=1,pageSize=10,total=-1;
	private boolean isFirst = true,isRefresh = true;
	
	private String openWordId;
	private List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		
		HttpParams params = new HttpParams();
		// Load-more asks for pageNo+1 without changing pageNo. Example: pageNo 2 requests page 3,
		// and pageNo becomes 3 only when that page comes back non-empty, so a failed or empty
		// request does not skip a page.
		if(isRefresh){
			pageNo = 1;
			params.put("pageNo", pageNo);
		}else{
			params.put("pageNo", pageNo+1);
		}
		
		params.put("pageSize",pageSize);
		params.put("openWordId", openWordId);
		
		OkGo.post(MyApplication.baseUrl+"openWordCommentList.do")
		.tag(this)
		.params(params)
		.execute(new JsonCallback(){

			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
			}
			
			@Override
			public void onSuccess(int result, String message,
					JSONObject dataJson, String s) throws Exception {
				if(result==1){
					total = dataJson.getInt("total");
					JSONArray listArray = dataJson.getJSONArray("openWordComments");
					// The old rows are cleared only when the refresh response arrives, so they
					// stay visible while it loads.
					if(isRefresh){
						listData.clear();
					}else{
						if(listArray.length()>0){
							pageNo++;
						}else{
							ToastUtil.showTip("无更多数据");
						}
					}
					for(int i=0;i<listArray.length();i++){
						JSONObject itemJson = listArray.getJSONObject(i);
						Map<String,String> map = JsonUtils.jsonToMap(itemJson);
						listData.add(map);
					}
					// The empty label and the list swap visibility from the merged list, so they
					// show its combined size, not the size of the latest page.
					if(listData.isEmpty()){
						tvEmpty.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						tvEmpty.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.showToast(message);
				}
			}
			@Override
			public void onAfter(String s, Exception e) {
				super.onAfter(s, e);
				// Whatever the outcome, isRefresh falls back to false, so the next loadData is a
				// load-more unless the caller sets it to true first.
				isRefresh=false;
				swipeRefreshView.setLoading(false);
				if(swipeRefreshView.isRefreshing()){
					swipeRefreshView.setRefreshing(false);
				}
			}
			
			@Override
			public void onError(String message) {
				super.onError(message);
				ToastUtil.showToast(message);
			}
			
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openword_commentlist);
		setTitleMessage("评论列表");
		setBackButton();
		
		// Sent with every list, add and delete request and copied into the result intent.
		openWordId = getIntent().getStringExtra("openWordId");
		
		adapter = new MapListAdapter(getApplicationContext(),listData,new MapListAdapter.ItemBinder(){
			@Override
			public void handle(com.welvolio.adapter.MapListAdapter.ViewHolder holder,
					final Map<String, String> item, int position) {
				// Slot 0 of views is the avatar; slots 0 to 3 of texts are the name line, date,
				// content and delete link, in that order.
				VipImageView vipImageView = (VipImageView)holder.views.get(0);
				vipImageView.setImage(item.get("avatar"), 32);
				vipImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityNavigator.startUserHome(OpenWordCommentListActivity.this, item.get("accessToken"), item.get("role"));
					}
				});
				holder.texts.get(0).setText(RoleNames.getRoleNameByCode(item.get("role"))+" "+item.get("name"));
				holder.texts.get(1).setText(item.get("commentDate"));
				holder.texts.get(2).setText(item.get("content"));
				// The delete link is hidden when either condition holds: the user is not logged
				// in or the comment's token differs from the stored one.
				if(!MyApplication.isLogin()||!TextUtils.equals(item.get("accessToken"), AppPreferenceStore.getAccessToken())){
					// INVISIBLE rather than GONE keeps the row layout the same for own and others'
					// comments.
					holder.texts.get(3).setVisibility(View.INVISIBLE);
				}else{
					holder.texts.get(3).setVisibility(View.VISIBLE);
					holder.texts.get(3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new AlertDialog(OpenWordCommentListActivity.this)
							.builder()
							.setTitle("提示")
							.setMsg("确定要删除这条评论？")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HttpParams params = new HttpParams();
									params.put("openWordCommentId", item.get("openWordCommentId"));
									OkGo.post(MyApplication.baseUrl+"deleteOpenWordComment.do")
									.tag(OpenWordCommentListActivity.this)
									.params(params)
									.execute(new ProgressJsonCallback(OpenWordCommentListActivity.this,"提交数据"){
										@Override
										public void onSuccess(int result, String message, JSONObject dataJson, String s) throws Exception {
											Intent intent = new Intent();
											// commentTotal is the count from before the reload
											// minus one; the reload that follows then replaces
											// total with the server's value.
											intent.putExtra("commentTotal", total-1);
											intent.putExtra("openWordId", openWordId);
											setResult(RESULT_OK,intent);
											isRefresh=true;
											loadData();
											ToastUtil.showToast(message);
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
				}
			}
		},R.layout.activity_livedetail_comment_item);
		listView.setAdapter(adapter);
		
		swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshView.setColorSchemeResources(2131034517, android.R.color.holo_blue_bright,  
				R.color.black, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
		swipeRefreshView.setItemCount(pageSize);
		swipeRefreshView.measure(0, 0);
		// The spinner is shown before the first loadData below, and that call's onAfter hides it.
		swipeRefreshView.setRefreshing(true);
		
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isRefresh = true;
			loadData();
		}});
		swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {  
            @Override  
            public void onLoadMore() {
            	isRefresh = false;
            	// Stops without a request once every counted comment is loaded. Example: total 23
            	// with 23 rows gives the tip and clears both indicators; 23 with 20 rows asks for
            	// the next page.
            	if(total==listData.size()){
            		ToastUtil.showTip("无更多数据");
    				swipeRefreshView.setLoading(false);
    				if(swipeRefreshView.isRefreshing()){
    					swipeRefreshView.setRefreshing(false);
    				}
    				return;
    			}
                loadData();
            }  
        }); 
		
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When checkLogin returns false nothing is sent; content is trimmed, so whitespace
				// alone counts as empty.
				if(LoginChecker.checkLogin(OpenWordCommentListActivity.this)){
					String content = edtContent.getText().toString().trim();
					if(TextUtils.isEmpty(content)){
						ToastUtil.showTip("请输入评论内容");
						return;
					}
					// Disabled so repeated taps cannot post the same comment twice; onAfter
					// re-enables it after success or error.
					btnComment.setEnabled(false);
					HttpParams params = new HttpParams();
					params.put("openWordId", openWordId);
					params.put("content", content);
					OkGo.post(MyApplication.baseUrl+"addOpenWordComment.do")
					.tag(OpenWordCommentListActivity.this)
					.params(params)
					.execute(new ProgressJsonCallback(OpenWordCommentListActivity.this,"提交数据"){
						@Override
						public void onSuccess(int result, String message, JSONObject dataJson, String s) throws Exception {
							edtContent.setText("");
							ToastUtil.showTip("评论成功！");
							Intent intent = new Intent();
							// Counted from the total before the reload, as in delete but plus one.
							intent.putExtra("commentTotal", total+1);
							intent.putExtra("openWordId", openWordId);
							setResult(RESULT_OK,intent);
							isRefresh=true;
							loadData();
						}
						@Override
						public void onError(String message) {
							super.onError(message);
							ToastUtil.showToast(message);
						}
						@Override
						public void onAfter(String s, Exception e) {
							super.onAfter(s, e);
							btnComment.setEnabled(true);
						}
					});
				}
			}
		});
		
		// isRefresh starts as true, so this first call loads page 1.
		loadData();
	}
}
