/*
 * Click listener that, for a logged-in user, opens WeddingOrderPublishActivity from the held
 * AddActivity and then finishes it, so the menu does not stay under the new screen; it records no
 * statistics event.
 */
package com.welvolio.activity;

import android.content.Intent;

import com.welvolio.util.LoginChecker;
import com.welvolio.view.ClickImageView;

class AddActivityClosure4 implements ClickImageView.ClickListener {
    final AddActivity activity;

    AddActivityClosure4(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (LoginChecker.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, WeddingOrderPublishActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
