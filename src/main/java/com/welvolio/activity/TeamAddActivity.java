/*
 * Form for creating a team, or a company when the stored role is 1. The user enters a name and may
 * pick a cropped logo, and submit posts both as one multipart request. On success the returned
 * teamId and an admin flag are stored, a team-created flag is set, and the activity finishes with
 * RESULT_OK. Clicks go through onClick, and the logo click first checks the storage permission.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 创建团队页面
 */
public class TeamAddActivity extends BaseActivity {

	EditText edtName;

	Button btnSubmit;

	private ImageView ivLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_add_activity);

		setBackButton();

		// 角色 1 为公司，其余为团队
		if (AppPreferenceStore.getRole() == 1) {
			setTitleMessage("创建公司");
			edtName.setHint("请输入公司名称");
		} else {
			setTitleMessage("创建团队");
			edtName.setHint("请输入团队名称");
		}

		ivLogo.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.iv_logo) {
			// With the permission, the gallery opens directly. Without it, an explanation dialog
			// appears: the positive button calls selectPhoto, and the negative button does
			// nothing.
			if (EasyPermissions.hasPermissions(TeamAddActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				selectPhoto();
			} else {
				new AlertDialog(TeamAddActivity.this).builder().setTitle("存储权限说明").setTitleSize(14f)
						.setMsg("用于实现您在团队/公司-LOGO、线客服/私聊-图片、发布作品-图片等功能").setMsgSize(12f)
						.setPositiveButton("允许", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								selectPhoto();
							}
						}).setNegativeButton("禁止", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			}
		} else if (v.getId() == R.id.btn_submit) {
			// Trimming makes whitespace-only input count as empty, which shows the role-specific
			// error and sends nothing.
			final String name = edtName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				if (AppPreferenceStore.getRole() == 1) {
					ToastUtil.showErrorToast("请输入公司名称");
				} else {
					ToastUtil.showErrorToast("请输入团队名称");
				}
				return;
			}

			HttpParams params = new HttpParams();
			params.put("name", name);
			// The image part is added only after a logo was picked. mPhotoPath is inherited state
			// that selectPhoto writes.
			if (!TextUtils.isEmpty(mPhotoPath)) {
				params.put("img", new File(mPhotoPath));
			}
			OkGo.post(MyApplication.baseUrl + "createTeam.do").tag(this).params(params).isMultipart(true)
					.execute(new ProgressJsonCallback(this, "提交数据") {

						@Override
						public void onSuccess(int code, String msg, JSONObject data, String status) throws Exception {
							// getString throws JSONException if teamId is missing, before any
							// preference is written. Otherwise teamId is stored and the team-admin
							// preference is set to "1".
							String teamId = data.getString("teamId");
							AppPreferenceStore.setTeamId(teamId);
							AppPreferenceStore.setTeamAdmin("1");

							if (AppPreferenceStore.getRole() == 1) {
								ToastUtil.showToast("创建公司成功！");
							} else {
								ToastUtil.showToast("创建团队成功！");
							}

							AppPreferenceStore.setTeamCreate(true);
							// RESULT_OK tells the caller that creation succeeded; the activity
							// then closes.
							setResult(RESULT_OK);

							finish();
						}
					});
		}
	}

	private void selectPhoto() {
		PictureSelectorHelper.openGalleryWithCrop(TeamAddActivity.this, 1, 1,
				new OnResultCallbackListener<LocalMedia>() {

					@Override
					public void onResult(ArrayList<LocalMedia> result) {
						if (result.size() > 0) {
							mPhotoPath = result.get(0).getCutPath();
							ImageLoader.getInstance().displayImage("file://" + mPhotoPath, ivLogo,
									ImageOptions.options);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}
}
