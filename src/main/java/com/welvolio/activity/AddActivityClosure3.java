/*
 * Click listener for the teletext entry: for a logged-in user it records the teletext statistics
 * event, opens AddTeletextActivity and finishes the held AddActivity; otherwise it does nothing
 * further here.
 */
package com.welvolio.activity;

import android.content.Intent;

import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.ClickImageView;

class AddActivityClosure3 implements ClickImageView.ClickListener {
    final AddActivity activity;

    AddActivityClosure3(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (LoginChecker.isLoggedIn(activity)) {
            StatisticsUtil.recordEvent("3add_1_05_teletext");
            Intent intent = new Intent(activity, AddTeletextActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
