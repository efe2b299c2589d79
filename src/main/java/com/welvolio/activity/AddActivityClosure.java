/*
 * Click listener for the video entry: for a logged-in user it records the video statistics event,
 * opens AddVideoActivity and finishes the held AddActivity, so the menu does not stay under the
 * new screen.
 */
package com.welvolio.activity;

import android.content.Intent;

import com.welvolio.util.LoginChecker;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.view.ClickImageView;

class AddActivityClosure implements ClickImageView.ClickListener {
    final AddActivity activity;

    AddActivityClosure(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (LoginChecker.isLoggedIn(activity)) {
            StatisticsUtil.recordEvent("3add_1_03_video");
            Intent intent = new Intent(activity, AddVideoActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
