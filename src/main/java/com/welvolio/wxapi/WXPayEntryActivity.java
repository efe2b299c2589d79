package com.welvolio.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/** WeChat Pay answers the app here: its errCode goes to the BasePayActivity that paid. */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Every pay result, failures and cancels included, is broadcast with its errCode. Other
        // answers are dropped.
        if (resp instanceof PayResp) {
            sendBroadcast(new Intent("com.welvolio.wxapi.WXPayEntryActivity.weixinpay_action").putExtra("errCode", resp.errCode));
        }
    }
}
