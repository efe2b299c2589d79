/*
 * Handles the server reply to an invite-to-team request. On result 1 it shows a success dialog
 * whose button marks the row as invited; otherwise it shows the server message as a long toast.
 */
package com.welvolio.activity;

import android.app.Activity;

import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.view.AlertDialog;

import org.json.JSONObject;

class TeamMemeberAddActivity$1$2$2$1 extends ProgressJsonCallback {
    final TeamMemeberAddActivity$1$2$2 confirmListener;

    TeamMemeberAddActivity$1$2$2$1(TeamMemeberAddActivity$1$2$2 confirmListener, Activity activity, String message) {
        super(activity, message);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(int result, String msg, JSONObject data, String rawData) throws Exception {
        // The row's teamId changes only when the success dialog's button is tapped, not here, so a
        // failed invite leaves the row open to retry.
        if (result == 1) {
            new AlertDialog(this.confirmListener.inviteListener.callback.activity).builder().setTitle("提示").setMsg("发送邀请成功!").setPositiveButton("确定", new TeamMemeberAddActivity$1$2$2$1$1(this)).show();
        } else {
            this.confirmListener.inviteListener.callback.activity.showLongToast(msg);
        }
    }
}
