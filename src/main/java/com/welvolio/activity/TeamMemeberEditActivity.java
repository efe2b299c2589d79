/*
 * Shows a member passed in the intent extras (avatar, role code, name, phone) for editing. On save
 * it returns the trimmed name and phone together with every original extra, so the caller gets
 * back whatever it used to identify the member. An empty name is refused with a warning and the
 * screen stays open.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;

/**
 * 编辑成员: shows the member handed over by TeamMemberAddBinder (avatar, role, name, phone) and
 * gives the edited name and phone back with the same extras and row position.
 */
public class TeamMemeberEditActivity extends BaseActivity {
	private ImageView ivAvatar;
	private TextView tvRole;
	private EditText edtName, edtPhone;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member_edit);
		setTitleMessage("编辑成员");
		setBackButton();
		Intent intent = getIntent();
		ImageLoader2.loadThumbnail80(intent.getStringExtra("avatar"), ivAvatar);
		tvRole.setText(RoleNames.getRoleNameByCode(intent.getStringExtra("role")));
		edtName.setText(intent.getStringExtra("name"));
		edtPhone.setText(intent.getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnSave) {
			String name = edtName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showWarning("名字不能为空");
				return;
			}
			// Copies every incoming extra first, then overwrites name and phone, so any other
			// extras come back unchanged.
			Intent data = new Intent().putExtras(getIntent());
			data.putExtra("name", name);
			// Phone may be empty; only the name is checked.
			data.putExtra("phone", edtPhone.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
