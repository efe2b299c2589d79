package com.welvolio.fragment;

import android.text.TextUtils;

import com.ab.ads.R;
import com.welvolio.util.ToastUtil;
import com.welvolio.callback.JsonCallback;

import org.json.JSONObject;

/**
 * Same toggle logic as ZanResponseCallback, applied to a report row's count label.
 */
class ReportZanResponseCallback extends JsonCallback {
    final ReportZanClickListener listener;
    private final boolean requestedZan;

    ReportZanResponseCallback(ReportZanClickListener reportZanClickListener) {
        super();
        this.listener = reportZanClickListener;
        this.requestedZan = TextUtils.equals((CharSequence) reportZanClickListener.map.get("zan"), "0");
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        ToastUtil.showError(msg);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject resultData, String json) throws Exception {
        // The flag is only flipped after the server accepts; the action asked for was taken from the
        // map when the request was made, and an action already applied is not applied again.
        if (TextUtils.equals((CharSequence) this.listener.map.get("zan"), this.requestedZan ? "1" : "0")) {
            return;
        }
        if (this.requestedZan) {
            this.listener.map.put("zan", "1");
            // Throws if "zanCount" is missing or not an integer string; "4" becomes 5.
            int parseInt = Integer.parseInt((String) this.listener.map.get("zanCount")) + 1;
            this.listener.map.put("zanCount", String.valueOf(parseInt));
            this.listener.holder.zanCountText.setText("赞 " + parseInt);
            this.listener.holder.zanCountText.setTextColor(this.listener.adapter.fragment.getResources().getColor(R.color.main_color));
            ToastUtil.show("赞成功");
        } else {
            this.listener.map.put("zan", "0");
            int parseInt2 = Integer.parseInt((String) this.listener.map.get("zanCount")) - 1;
            this.listener.map.put("zanCount", String.valueOf(parseInt2));
            String str = "赞 ";
            // the stored count may go negative, the shown one stops at zero
            if (parseInt2 < 0) {
                parseInt2 = 0;
            }
            this.listener.holder.zanCountText.setText(str + parseInt2);
            // Unliking restores the plain font color; liking used the main color.
            this.listener.holder.zanCountText.setTextColor(this.listener.adapter.fragment.getResources().getColor(R.color.cyjh_font));
            ToastUtil.show("取消赞");
        }
    }
}
