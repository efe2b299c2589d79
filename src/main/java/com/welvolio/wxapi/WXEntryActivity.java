package com.welvolio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvolio.util.CustomerServiceUtil;

/**
 * WeChat answers the app here: an authorisation's code goes to the screens that wait for
 * WEIXIN_LOGIN_SUCCESS (设置, the withdrawal, the hub's binding prompt); a cancelled one sends nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, CustomerServiceUtil.WECHAT_APP_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent("com.welvolio.WEIXIN_LOGIN_SUCCESS_ACTION").putExtra("code", ((SendAuth.Resp) resp).code), "com.welvolio.permission.WEIXIN_LOGIN");
        }
    }
}
