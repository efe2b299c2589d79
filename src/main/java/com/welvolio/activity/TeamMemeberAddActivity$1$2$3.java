/*
 * Button action for the "already in your team" notice; its click handler is empty and changes no
 * state.
 */
package com.welvolio.activity;

import android.view.View;

class TeamMemeberAddActivity$1$2$3 implements View.OnClickListener {
    final TeamMemeberAddActivity$1$2 inviteListener;

    TeamMemeberAddActivity$1$2$3(TeamMemeberAddActivity$1$2 inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void onClick(View v) {
    }
}
