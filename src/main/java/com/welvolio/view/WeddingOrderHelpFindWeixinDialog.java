/*
 * Dialog that shows the text to share and a button that sends it to WeChat through ShareHelper,
 * then reports the share to the server. The share type from the caller sets both the button label
 * and the WeChat target. The order id goes into the report.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;

import org.json.JSONObject;

/**
 * 婚礼助手找帮手分享微信提示
 *
 */
public class WeddingOrderHelpFindWeixinDialog extends BaseDialog {

    private Context mContext;
    private String weddingOrderId = "";
    private int shareType = 1;
    private String shareText;

    /**
     * Leaves weddingOrderId empty, shareType 1 and shareText null, and applies
     * ActionSheetDialogStyle whatever themeResId is given.
     */
    public WeddingOrderHelpFindWeixinDialog(Context ctx, int themeResId) {
        super(ctx, R.style.ActionSheetDialogStyle);
        mContext = ctx;
    }

    public WeddingOrderHelpFindWeixinDialog(Context context, String weddingOrderId, int shareType, String shareText) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
        this.weddingOrderId = weddingOrderId;
        this.shareType = shareType;
        this.shareText = shareText;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_wo_help_find_share_weixin, null);
        setContentView(view);

        TextView tvHelpFindShareText = (TextView) view.findViewById(R.id.tv_help_find_share_text);
        tvHelpFindShareText.setText(shareText);

        TextView tvWeixin = (TextView) view.findViewById(R.id.tv_weixin);

        // Any type other than 1 or 2 keeps the label from the layout.
        if (shareType == 1) {
            tvWeixin.setText("分享到微信好友/群");
        } else if (shareType == 2) {
            tvWeixin.setText("分享到微信朋友圈");
        }

        //去微信粘贴
        view.findViewById(R.id.tv_to_weixin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dismiss();

                        // 朋友圈为1，好友/群为0
                        int wxShareType = shareType == 2 ? 1 : 0;

                        // wxShareType maps type 2 to 1 (moments) and every other type to 0
                        // (friends or groups).
                        ShareHelper.shareTextToWeChat(context, wxShareType, shareText, null);
                        // The share is reported as soon as the share call returns, whatever the
                        // outcome in WeChat.
                        shareAddIntegral();
                    }
                });
    }

    private void shareAddIntegral() {//分享加积分
        HttpParams params = new HttpParams();
        // The record is type "6" with the order id as shareId.
        params.put("type", "6", new boolean[0]);
        params.put("shareId", weddingOrderId, new boolean[0]);

        // The request is tagged with mContext, so it can be cancelled by that tag; onSuccess is
        // empty, so the response is ignored.
        OkGo.<String>post(MyApplication.apiUrl + "shareRecord.do").tag(mContext).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject jsonData, String result) throws Exception {
            }
        });
    }

}
