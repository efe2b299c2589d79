/*
 * Shows six notification switches whose on/off state comes from a permission JSON string cached in
 * AppPreferenceStore. parseData reads the cache, fills the six integer flags and permissionId, and
 * sets each switch image from its flag. A row click sends the opposite of that row's flag through
 * submitData, which posts only that one field with permissionId. On success the response replaces
 * the cache and parseData redraws, so a local flag changes only after the server reply. onCreate
 * fetches the permission from the server only when the cache is empty.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;

import org.json.JSONObject;

public class NoticeSetActivity extends BaseActivity{

	// Views are bound by field name; they are not looked up in this class
	private View lNoticeComment,lNoticeZan,lNoticeAttention,lNoticeAccess,lNoticeSendOrder,lNoticeCycleSendOrder;
	private ImageView ivNoticeComment,ivNoticeZan,ivNoticeAttention,ivNoticeAccess,ivNoticeSendOrder,ivNoticeCycleSendOrder;
	
	/**
	 * Each flag defaults to 1, so a key absent or null in the JSON keeps the image chosen for 1.
	 */
	Integer noticeComment=1,noticeZan=1,noticeAttention=1,noticeAccess=1,noticeSendOrder=1,noticeCycleSendOrder=1;
	/**
	 * Stays null until parseData reads a successful response; submitData sends it as "id" whatever
	 * its value.
	 */
	private String permissionId=null;
	
	private void parseData(){
		try {
			String dataString = AppPreferenceStore.getPermission();
			if(TextUtils.isEmpty(dataString))
				return;
			JSONObject dataJson = new JSONObject(dataString);
			// getInt and getString throw when a key is missing, which jumps to the catch below and
			// leaves every image as it was.
			int result = dataJson.getInt("result");
			String message = dataJson.getString("message");
			if(result==1){
				JSONObject data = dataJson.getJSONObject("data");
				JSONObject perJson = data.getJSONObject("permission");
				permissionId = perJson.getString("permissionId");
				// This one null check guards four keys: if noticeComment is present but any of the
				// next three is missing, getInt throws and no image is updated.
				if(!perJson.isNull("noticeComment")){
					noticeComment = perJson.getInt("noticeComment");
					noticeZan=perJson.getInt("noticeZan");
					noticeAttention=perJson.getInt("noticeAttention");
					noticeAccess=perJson.getInt("noticeAccess");
				}
				if(!perJson.isNull("noticeSendOrder"))
					noticeSendOrder = perJson.getInt("noticeSendOrder");
				if(!perJson.isNull("noticeCycleSendOrder"))
					noticeCycleSendOrder=perJson.getInt("noticeCycleSendOrder");
				
				// Each flag equal to 1 picks the first image resource and any other value (0
				// included) picks the second.
				if(noticeComment==1)
					ivNoticeComment.setImageResource(2131165826);
				else
					ivNoticeComment.setImageResource(2131165827);
				if(noticeZan==1)
					ivNoticeZan.setImageResource(2131165826);
				else
					ivNoticeZan.setImageResource(2131165827);
				if(noticeAttention==1)
					ivNoticeAttention.setImageResource(2131165826);
				else
					ivNoticeAttention.setImageResource(2131165827);
				if(noticeAccess==1)
					ivNoticeAccess.setImageResource(2131165826);
				else
					ivNoticeAccess.setImageResource(2131165827);
				if(noticeSendOrder==1)
					ivNoticeSendOrder.setImageResource(2131165826);
				else
					ivNoticeSendOrder.setImageResource(2131165827);
				if(noticeCycleSendOrder==1)
					ivNoticeCycleSendOrder.setImageResource(2131165826);
				else
					ivNoticeCycleSendOrder.setImageResource(2131165827);
			}else
				showLongToast(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * id 1 to 6 picks the single field to send, in the same order as the rows in onClick; any
	 * other id posts only the permission id.
	 */
	private void submitData(int id,int value){
		HttpParams params = new HttpParams();
		params.put("id", permissionId);
		if(id==1)
			params.put("noticeComment", value);
		else if(id==2)
			params.put("noticeZan", value);
		else if(id==3)
			params.put("noticeAttention", value);
		else if(id==4)
			params.put("noticeAccess", value);
		else if(id==5)
			params.put("noticeSendOrder", value);
		else if(id==6)
			params.put("noticeCycleSendOrder", value);
		
		OkGo.post(MyApplication.baseUrl + "updatePermission.do")
		.tag(this)
		.params(params)
		.execute(new ProgressJsonCallback(NoticeSetActivity.this,"提交数据"){
			@Override
			public void onSuccess(int result, String message,
					JSONObject dataJson, String s) throws Exception {
				// On a failed result the cache and flags stay untouched, so the switch keeps its
				// old image.
				if (result != 1) {
					showLongToast(message);
					return;
				}
				// The whole response body replaces the cache and is parsed like the getPermission
				// response; RESULT_OK tells the calling screen a setting changed.
				AppPreferenceStore.setPermission(s);
				parseData();
				setResult(RESULT_OK);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each row toggles its flag: a value of 1 sends 0, anything else sends 1. For example
		// noticeZan 1 gives submitData(2, 0).
		if(v.getId()==R.id.lNoticeComment){
			if(noticeComment==1)
				submitData(1,0);
			else
				submitData(1,1);
		}else if(v.getId()==R.id.lNoticeZan){
			if(noticeZan==1)
				submitData(2,0);
			else
				submitData(2,1);
		}else if(v.getId()==R.id.lNoticeAttention){
			if(noticeAttention==1)
				submitData(3,0);
			else
				submitData(3,1);
		}else if(v.getId()==R.id.lNoticeAccess){
			if(noticeAccess==1)
				submitData(4,0);
			else
				submitData(4,1);
		}else if(v.getId()==R.id.lNoticeSendOrder){
			if(noticeSendOrder==1)
				submitData(5,0);
			else
				submitData(5,1);
		}else if(v.getId()==R.id.lNoticeCycleSendOrder){
			if(noticeCycleSendOrder==1)
				submitData(6,0);
			else
				submitData(6,1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._activity_notice_set);
		setBackButton();
		setTitleMessage("通知设置");
		
		lNoticeComment.setOnClickListener(this);
		lNoticeZan.setOnClickListener(this);
		lNoticeAttention.setOnClickListener(this);
		lNoticeAccess.setOnClickListener(this);
		lNoticeSendOrder.setOnClickListener(this);
		lNoticeCycleSendOrder.setOnClickListener(this);
		
		// The response is cached before its result is checked; parseData then toasts the message
		// when result is not 1.
		if(TextUtils.isEmpty(AppPreferenceStore.getPermission())){
			HttpParams params = new HttpParams();
			OkGo.post(MyApplication.baseUrl + "getPermission.do")
			.tag(this)
			.params(params)
			.execute(new JsonCallback(){
				@Override
				public void onSuccess(int result, String message,
						JSONObject dataJson, String s) throws Exception {
					AppPreferenceStore.setPermission(s);
					parseData();
				}
			});	
		}else{
			parseData();
		}
	}

}
