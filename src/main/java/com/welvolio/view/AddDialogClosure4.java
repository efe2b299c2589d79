/*
 * Click listener that, once the login check passes, opens WeddingOrderPublishActivity and then
 * cancels the held dialog. It logs no statistics event and does nothing further on a failed check.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.welvolio.activity.WeddingOrderPublishActivity;
import com.welvolio.util.LoginChecker;

final class AddDialogClosure4 implements ClickImageView.ClickListener {
	final Activity mActivity;
	final Dialog dialog;

	AddDialogClosure4(Activity activity, Dialog dialog) {
		this.mActivity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick() {
		if(LoginChecker.checkLogin(mActivity)){
			Intent order = new Intent(mActivity, WeddingOrderPublishActivity.class);
			mActivity.startActivity(order);
			dialog.cancel();
		}
	}
}
