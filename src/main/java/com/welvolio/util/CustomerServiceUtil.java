package com.welvolio.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvolio.tencentim.ChatLauncher;

import org.json.JSONObject;

/**
 * 客服与微信：the 在线客服 chat, WeChat authorisation (its code comes back through the
 * WEIXIN_LOGIN_SUCCESS broadcast) and WeChat Pay with the order the server made.
 */
public class CustomerServiceUtil {
    // the app id ShareHelper uses
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static void openCustomerService(Activity activity) {
        // The chat peer is the customer-service id stored in preferences, always titled 在线客服.
        ChatLauncher.startChat(activity, AppPreferenceStore.getPutKeFu(), ChatLauncher.customerServiceAvatar, "在线客服");
    }

    public static void startWeixinLogin(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true);
        // The app must be registered with WeChat before sendReq.
        api.registerApp(WECHAT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state unchanged with the code, so the receiver can tell this request
        // apart.
        req.state = "welvolio_bind";
        api.sendReq(req);
    }

    /** data: the server's order (appid, partnerid, prepayid, package, noncestr, timestamp, sign). */
    public static void startWeiXinPay(Context context, JSONObject data) {
        // The order's appid is used, with WECHAT_APP_ID when it is missing.
        IWXAPI api = WXAPIFactory.createWXAPI(context, data.optString("appid", WECHAT_APP_ID));
        PayReq req = new PayReq();
        req.appId = data.optString("appid", WECHAT_APP_ID);
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        // Every field is passed as the server gave it; a missing one becomes "".
        req.sign = data.optString("sign");
        api.sendReq(req);
    }
}
