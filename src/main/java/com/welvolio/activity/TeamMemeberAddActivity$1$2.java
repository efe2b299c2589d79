/*
 * Invite handler for one search-result row. It reads the row's teamId from the activity's dataList
 * and picks one of four dialogs. Only the no-team case offers an invite: its confirm button,
 * TeamMemeberAddActivity$1$2$2, sends the request. The other three cases just report the member's
 * status.
 */
package com.welvolio.activity;

import android.text.TextUtils;
import android.view.View;

import com.welvolio.util.AppPreferenceStore;
import com.welvolio.view.AlertDialog;

class TeamMemeberAddActivity$1$2 implements View.OnClickListener {
    final TeamMemeberAddActivity$1 callback;
    final int position;

    TeamMemeberAddActivity$1$2(TeamMemeberAddActivity$1 callback, int i) {
        this.callback = callback;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog;
        // teamId states: empty means no team, equal to the stored team id means this team, "-1"
        // means an invite was sent, and any other value means another team.
        String teamId = this.callback.activity.dataList.get(this.position).get("teamId");
        // TextUtils.isEmpty is true for null as well as "", so a row with no teamId key also gets
        // the invite prompt.
        if (TextUtils.isEmpty(teamId)) {
            dialog = new AlertDialog(this.callback.activity).builder().setTitle("提示").setMsg("确定要邀请" + this.callback.activity.dataList.get(this.position).get("name") + "加入团队?").setPositiveButton("确定", new TeamMemeberAddActivity$1$2$2(this)).setNegativeButton("取消", new TeamMemeberAddActivity$1$2$1(this));
        } else if (TextUtils.equals(teamId, AppPreferenceStore.getTeamId())) {
            dialog = new AlertDialog(this.callback.activity).builder().setTitle("提示").setMsg(this.callback.activity.dataList.get(this.position).get("name") + "已经加入了您的团队").setPositiveButton("确定", new TeamMemeberAddActivity$1$2$3(this));
        } else if (TextUtils.equals(teamId, "-1")) {
            dialog = new AlertDialog(this.callback.activity).builder().setTitle("提示").setMsg("您的邀请已经发送过了！").setPositiveButton("确定", new TeamMemeberAddActivity$1$2$4(this));
        } else {
            dialog = new AlertDialog(this.callback.activity).builder().setTitle("提示").setMsg(this.callback.activity.dataList.get(this.position).get("name") + "已经加入了其他的团队").setPositiveButton("确定", new TeamMemeberAddActivity$1$2$5(this));
        }
        dialog.show();
    }
}
