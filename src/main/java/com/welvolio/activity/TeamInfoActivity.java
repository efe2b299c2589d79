/*
 * Shows the team's profile (logo, name, customer-service phone, address, intro, price description)
 * from the cached team-info JSON and lets the user edit one field at a time. Tapping a row opens
 * InfoEditActivity with a request code, and onActivityResult maps that code back to a field key,
 * stores the new text in the matching field and passes it to updateInfo. The logo row goes through
 * a storage-permission check to a cropping gallery, and the chosen file is uploaded the same way.
 * updateInfo posts the single changed field to editTeamInfo.do and redraws that field's view only
 * when the request succeeds.
 */
package com.welvolio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TeamInfoActivity extends BaseActivity {
	private String name;
	private String phone;
	/**
	 * Prefix for the row titles. onCreate switches it to the company label when the stored role is
	 * 1 and otherwise keeps the team label.
	 */
	private String type="团队";
	private String intro;
	private String address;
	private String priceDesc;

	private ImageView ivAvatar;
	private View lAvatar,lIntro,lPrice;
	private TextView tvIntro,tvPrice;

	/**
	 * Expects {result, message, data:{teamInfo:{...}}}. A null argument falls back to the copy
	 * cached in AppPreferenceStore, and an empty string does nothing. A missing key or malformed
	 * JSON jumps to the catch, which only prints the trace, so every view after the failing key
	 * keeps its previous content.
	 */
	private void parseData(String response){
		try {
			if(response==null ) {
				response = AppPreferenceStore.getTeamInfo();
			}
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = new JSONObject(response);
				int result = jsonObject.getInt("result");
				String message = jsonObject.getString("message");
				// Only result 1 fills the fields. Any other value shows the server message and
				// leaves name, phone and the other fields unchanged.
				if (result == 1) {
					JSONObject jsonObject1=jsonObject.getJSONObject("data");
					JSONObject data=jsonObject1.getJSONObject("teamInfo");
					String logo=data.getString("logo");
					name=data.getString("name");
					phone=data.getString("phone");
					intro=data.getString("intro");
					address=data.getString("address");
					priceDesc=data.getString("priceDesc");
					ImageLoader2.loadThumbnail100(logo,ivAvatar);
					initInfo(R.id.lname, type + "名称", name);
					initInfo(R.id.lphone, "客服电话", phone);
					initInfo(R.id.laddress, type + "地址", address);
					tvIntro.setText(intro);
					// Short text sits right-aligned beside its label and longer text wraps
					// left-aligned. For example, a 20-character intro stays right and a
					// 21-character one goes left. Null or empty counts as short.
					if (TextUtils.isEmpty(intro) || intro.length() <= 20) {
						tvIntro.setGravity(Gravity.RIGHT);
					} else {
						tvIntro.setGravity(Gravity.LEFT);
					}
					tvPrice.setText(priceDesc);
					if (TextUtils.isEmpty(priceDesc) || priceDesc.length() <= 20) {
						tvPrice.setGravity(Gravity.RIGHT);
					} else {
						tvPrice.setGravity(Gravity.LEFT);
					}
					if(AppPreferenceStore.getRole() == 1){
						lPrice.setVisibility(View.GONE);
						findViewById(R.id.lservice).setVisibility(View.GONE);
					}
				} else {
					showLongToast(message);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Stores the cropped path of the first picked item in mPhotoPath before calling updateInfo
	 * with key logo, because updateInfo reads the upload file from mPhotoPath rather than from its
	 * value argument. Cancelling does nothing.
	 */
	private void selectPhoto(){
				PictureSelectorHelper.openGalleryWithCrop(this,1,1, new OnResultCallbackListener<LocalMedia>() {
					@Override
					public void onResult(ArrayList<LocalMedia> result) {
						if(result.size()>0){
							mPhotoPath=result.get(0).getCutPath();
							updateInfo("logo",mPhotoPath);
						}
					}

					@Override
					public void onCancel() {


					}

				});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes must match the ones set in onClick: 11 name, 12 intro, 133 phone, 13
		// address, 14 priceDesc. The field is assigned before the upload so that updateInfo's
		// success callback can redraw from it. Any other code or a non-OK result returns without
		// posting.
		String key;
		String value;
		if (resultCode == RESULT_OK && requestCode == 11) {
			value = data.getStringExtra("value");
			key = "name";
			name = value;
		} else 	if (resultCode == RESULT_OK && requestCode == 12) {
			value =  data.getStringExtra("value");
			key = "intro";
			intro = value;
		}else 	if (resultCode == RESULT_OK && requestCode == 133) {
			value =  data.getStringExtra("value");
			key = "phone";
			phone = value;
		} else 	if (resultCode == RESULT_OK && requestCode == 13) {
			value =  data.getStringExtra("value");
			key = "address";
			address = value;
		} else 	if (resultCode == RESULT_OK && requestCode == 14) {
			value =  data.getStringExtra("value");
			key = "priceDesc";
			priceDesc = value;
		} else {
			return;
		}
		updateInfo(key, value);

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each editable row passes its current value, a title, a line count and a maximum length
		// to InfoEditActivity. For example, the address row allows 6 lines and 50 characters and
		// returns with request code 13.
		HashMap<String, Object> bundle = null;
		int requestCode = 0;
		if (v.getId() == R.id.lavatar) {
			// Without storage permission an explanation dialog is shown first. Its allow button
			// goes straight to selectPhoto, and its deny button does nothing further.
			if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				selectPhoto();
			} else {
				new AlertDialog(TeamInfoActivity.this).builder().setTitle("存储权限说明").setTitleSize(14).setMsg("用于实现您在更换团队LOGO、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12).setPositiveButton("允许",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectPhoto();
							}
						}).setNegativeButton("禁止", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						return;
					}
				}).show();
			}
			return;
		} else if (v.getId() == R.id.lname) {
			bundle = new HashMap<String, Object>();
			bundle.put("value", name);
			bundle.put("title", type + "名称");
			bundle.put("lines", 1);
			bundle.put("maxLength", 20);
			requestCode = 11;
		} else if (v.getId() == R.id.lphone) {
			bundle = new HashMap<String, Object>();
			bundle.put("title", "客服电话");
			bundle.put("value", phone);
			bundle.put("lines", 1);
			bundle.put("maxLength", 20);
			requestCode = 133;
		} else if (v.getId() == R.id.laddress) {
			bundle = new HashMap<String, Object>();
			bundle.put("value", address);
			bundle.put("title", type + "地址");
			bundle.put("lines", 6);
			bundle.put("maxLength", 50);
			requestCode = 13;
		} else if (v.getId() == R.id.lintro || v.getId() == R.id.tvIntro) {
			bundle = new HashMap<String, Object>();
			bundle.put("value", intro);
			bundle.put("title", type + "简介");
			bundle.put("lines", 6);
			bundle.put("maxLength", 1000);
			requestCode = 12;
		} else if (v.getId() == R.id.lprice || v.getId() == R.id.tvPrice) {
			bundle = new HashMap<String, Object>();
			bundle.put("value", priceDesc);
			bundle.put("title", "价格描述");
			bundle.put("lines", 6);
			bundle.put("maxLength", 1000);
			bundle.put("hint", "您可以将团队的价格相关内容填写在这里，例如出城费、两段式收费等！");
			requestCode = 14;
		} else {
			return;
		}
		startIntentForResult(InfoEditActivity.class, bundle, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaminfo);
		setTitleMessage("团队信息");
		setBackButton();
		lAvatar.setOnClickListener(this);
		lIntro.setOnClickListener(this);
		lPrice.setOnClickListener(this);
		tvIntro.setOnClickListener(this);
		tvPrice.setOnClickListener(this);
		TextView tvAvatarTitle = (TextView) findViewById(R.id.tv_teaminfo_avatar);
		TextView tvIntroTitle = (TextView) findViewById(R.id.tv_teaminfo_intro);
		// type must be set before parseData runs, because parseData builds the name and address
		// titles from it.
		type = AppPreferenceStore.getRole()==1?"公司":"团队";
		tvAvatarTitle.setText(type+"LOGO");
		tvIntroTitle.setText(type+"简介");
		parseData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sends one field change for the stored team id. An empty name is rejected locally with a
	 * warning and no request is made. Other keys may be empty; for example, clearing the intro
	 * posts intro as an empty string. A key not listed below posts only the id.
	 */
	public void updateInfo(final String key,final String value){
		if(TextUtils.equals(key,"name")&&TextUtils.isEmpty(value)){
			ToastUtil.showWarning(type+"名称不能为空！");
			return;
		}
		HttpParams params = new HttpParams();
		params.put("id", AppPreferenceStore.getTeamId());
		if(TextUtils.equals(key,"name")){
			params.put("name",value);
		}else if(TextUtils.equals(key,"address")){
			params.put("address",value);
		}else if(TextUtils.equals(key,"priceDesc")){
			params.put("priceDesc",value);
		}else if(TextUtils.equals(key,"phone")){
			params.put("phone",value);
		}else if(TextUtils.equals(key,"intro")){
			params.put("intro",value);
		}else if(TextUtils.equals(key,"logo")){
			// The logo goes as a file part named img, which is why the request is multipart. The
			// value argument is not used for this key.
			params.put("img", new File(mPhotoPath));
		}
		OkGo.<String>post(MyApplication.serverUrl + "editTeamInfo.do").tag(this).params(params).isMultipart(true).execute(new ProgressJsonCallback(this,"提交数据") {
			@Override
			public void onSuccess(int code, String message,JSONObject json, String debug) throws Exception {
				setResult(RESULT_OK);
				if(TextUtils.equals(key,"name")){
					// The name row is redrawn from the value argument. The other fields are
					// redrawn from the activity fields that onActivityResult already set.
					initInfo(R.id.lname, TeamInfoActivity.this.type + "名称", value);
				}else if(TextUtils.equals(key,"address")){
					initInfo(R.id.laddress, TeamInfoActivity.this.type + "地址", address);
				}else if(TextUtils.equals(key,"priceDesc")){
					tvPrice.setText(priceDesc);
					if (TextUtils.isEmpty(priceDesc) || priceDesc.length() <= 20) {
						tvPrice.setGravity(Gravity.RIGHT);
					} else {
						tvPrice.setGravity(Gravity.LEFT);
					}
				}else if(TextUtils.equals(key,"phone")){
					initInfo(R.id.lphone, "客服电话", phone);
				}else if(TextUtils.equals(key,"intro")){
					tvIntro.setText(intro);
					if (TextUtils.isEmpty(intro) || intro.length() <= 20) {
						tvIntro.setGravity(Gravity.RIGHT);
					} else {
						tvIntro.setGravity(Gravity.LEFT);
					}
				}else if(TextUtils.equals(key,"logo")){
					// The new logo URL is read from the response's logo key, not from the local
					// cropped file.
					ImageLoader2.loadThumbnail100(json.getString("logo"),ivAvatar);
				}
				showShortToast("保存信息成功");
			}
		});
	}
}
