/*
 * Toggles whether the current user follows the user named by userAccessToken, from a list row's
 * button. A click first requires login, then posts to cancelAttention.do or attentionUser.do
 * depending on the item's attention flag. On success it flips that flag in the item map, rebinds
 * the button through DynamicListAdapter, and passes the server message to the optional callback.
 * On failure it only shows the message.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 关注 / 取消关注 the author of a list item: the item's "attention" ("1" = followed) decides which;
 * on success the item and its button follow the new state and the callback gets the message.
 */
class AttentionClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Map<String, String> item;
    /**
     * Sent as attentionAccessToken to identify the user to follow or unfollow.
     */
    private final String userAccessToken;
    private final TextView btn;
    private final DynamicListAdapter.OnResultCallback callback;

    AttentionClickListener(Activity activity, Map<String, String> item, String userAccessToken, TextView btn,
                           DynamicListAdapter.OnResultCallback callback) {
        this.activity = activity;
        this.item = item;
        this.userAccessToken = userAccessToken;
        this.btn = btn;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!LoginChecker.checkLogin(activity)) {
            return;
        }
        // Read from the item map at each click, so a second click after a successful first one
        // sends the opposite request.
        final boolean followed = TextUtils.equals(item.get("attention"), "1");
        HttpParams params = new HttpParams();
        params.put("attentionAccessToken", userAccessToken);
        // The request is tagged with the activity, so it is grouped with that activity's other
        // requests.
        OkGo.<String>post(MyApplication.baseUrl + (followed ? "cancelAttention.do" : "attentionUser.do")).tag(activity)
                .params(params).execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String json) throws Exception {
                        if (code != 1) {
                            ToastUtil.showToast(msg);
                            return;
                        }
                        // Flips the flag in the map the list shows; for example, "1" becomes "0"
                        // after cancelAttention.do succeeds. Any value other than "1" counts as
                        // not followed, so it becomes "1".
                        item.put("attention", followed ? "0" : "1");
                        // Redraws this same button from the updated item.
                        DynamicListAdapter.bindAttentionButton(activity, btn, item, callback);
                        if (callback != null) {
                            callback.callBack(msg);
                        }
                    }
                });
    }
}
