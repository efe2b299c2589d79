/*
 * Button on the invite-success dialog: it marks the invited row in dataList as already invited and
 * refreshes the search list.
 */
package com.welvolio.activity;

import android.view.View;

class TeamMemeberAddActivity$1$2$2$1$1 implements View.OnClickListener {
    final TeamMemeberAddActivity$1$2$2$1 requestCallback;

    TeamMemeberAddActivity$1$2$2$1$1(TeamMemeberAddActivity$1$2$2$1 requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onClick(View v) {
        TeamMemeberAddActivity$1$2 inviteListener = this.requestCallback.confirmListener.inviteListener;
        // Setting teamId to "-1" makes the next tap on this row take the "invitation already sent"
        // branch of TeamMemeberAddActivity$1$2.
        inviteListener.callback.activity.dataList.get(inviteListener.position).put("teamId", "-1");
        this.requestCallback.confirmListener.inviteListener.callback.activity.userAdapter.notifyDataSetChanged();
    }
}
