/*
 * Click listener that, for a logged-in user, opens AddDynamicActivity from the held AddActivity
 * and then finishes it; it records no statistics event and reads no upload preference.
 */
package com.welvolio.activity;

import android.content.Intent;

import com.welvolio.util.LoginChecker;
import com.welvolio.view.ClickImageView;

class AddActivityClosure2 implements ClickImageView.ClickListener {
    final AddActivity activity;

    AddActivityClosure2(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (LoginChecker.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, AddDynamicActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
