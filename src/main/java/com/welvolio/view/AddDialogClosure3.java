/*
 * Click listener that, after a passing login check, logs the teletext event, opens
 * AddTeletextActivity and cancels the held dialog; a failed check leaves the dialog open.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.welvolio.activity.AddTeletextActivity;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;

final class AddDialogClosure3 implements ClickImageView.ClickListener {
	final Activity mActivity;
	final Dialog dialog;

	AddDialogClosure3(Activity activity, Dialog dialog) {
		this.mActivity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick() {
		if(LoginChecker.checkLogin(mActivity)){
			StatisticsUtil.onEvent("3add_1_05_teletext");
			Intent teletext = new Intent(mActivity, AddTeletextActivity.class);
			mActivity.startActivity(teletext);
			dialog.cancel();
		}
	}
}
