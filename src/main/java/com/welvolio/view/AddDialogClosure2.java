/*
 * Click listener that opens AddDynamicActivity and cancels the held dialog once the login check
 * passes. It always picks this screen without reading any upload switch, and logs no statistics
 * event.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.welvolio.activity.AddDynamicActivity;
import com.welvolio.util.LoginChecker;

final class AddDialogClosure2 implements ClickImageView.ClickListener {
	final Activity mActivity;
	final Dialog dialog;

	AddDialogClosure2(Activity activity, Dialog dialog) {
		this.mActivity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick() {
		if(LoginChecker.checkLogin(mActivity)){
			Intent photo = new Intent(mActivity, AddDynamicActivity.class);
			mActivity.startActivity(photo);
			dialog.cancel();
		}
	}
}
