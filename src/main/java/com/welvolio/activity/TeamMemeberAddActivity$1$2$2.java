/*
 * Confirm action of the invite dialog. It posts the stored team id and the chosen row's
 * accessToken to inviteJoinTeam.do and hands the reply to TeamMemeberAddActivity$1$2$2$1, which
 * reaches back to the row through this listener.
 */
package com.welvolio.activity;

import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;

class TeamMemeberAddActivity$1$2$2 implements View.OnClickListener {
    final TeamMemeberAddActivity$1$2 inviteListener;

    TeamMemeberAddActivity$1$2$2(TeamMemeberAddActivity$1$2 inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void onClick(View v) {
        HttpParams param = new HttpParams();
        param.put("teamId", AppPreferenceStore.getTeamId(), new boolean[0]);
        param.put("inviteAccessToken", this.inviteListener.callback.activity.dataList.get(this.inviteListener.position).get("accessToken"), new boolean[0]);
        // The activity tag groups this request with the activity's other OkGo requests, so they
        // can all be cancelled by that tag.
        OkGo.post(MyApplication.apiUrl + "inviteJoinTeam.do").tag(this.inviteListener.callback.activity).params(param).execute(new TeamMemeberAddActivity$1$2$2$1(this, this.inviteListener.callback.activity, "提交数据"));
    }
}
