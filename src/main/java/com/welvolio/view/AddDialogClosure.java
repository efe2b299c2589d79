/*
 * Click listener that, once the login check passes, logs the video event, opens AddVideoActivity
 * from the held activity and then cancels the held dialog; on a failed check it does nothing
 * further.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.welvolio.activity.AddVideoActivity;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;

final class AddDialogClosure implements ClickImageView.ClickListener {
	final Activity mActivity;
	final Dialog dialog;

	AddDialogClosure(Activity activity, Dialog dialog) {
		this.mActivity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick() {
		if(LoginChecker.checkLogin(mActivity)){
			StatisticsUtil.onEvent("3add_1_03_video");
			Intent video = new Intent(mActivity, AddVideoActivity.class);
			mActivity.startActivity(video);
			dialog.cancel();
		}
	}
}
