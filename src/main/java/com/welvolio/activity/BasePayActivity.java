/*
 * Base for screens that take payment through Alipay or WeChat and report the outcome to subclasses
 * through paySuccess and payCancel. callAliPay runs the blocking Alipay call on a new thread and
 * posts the raw result map to mHandler, which parses it with PayResult on the main thread.
 * callWeiXinPay only hands the order data on; its outcome arrives as a broadcast caught by the
 * receiver registered in onCreate and removed in onDestroy.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.welvolio.util.CustomerServiceUtil;

import java.util.Map;

import org.json.JSONObject;

public abstract class BasePayActivity extends BaseActivity {
    private WeixinPayBroadcast weixinPayBroadcast;
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only status 9000 counts as success; every other status, including a missing
                    // one, shows a toast and then calls payCancel.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(BasePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(BasePayActivity.this, "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BasePayActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                        payCancel();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public abstract void paySuccess();

    protected void callAliPay(JSONObject data) {
        try {
            // A missing orderInfo throws here and is only printed, so neither paySuccess nor
            // payCancel is called.
            final String orderInfo = data.getString("orderInfo");

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BasePayActivity.this);
                    // payV2 blocks until the payment flow ends, which is why it runs off the main
                    // thread and hands its result back by message.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void callWeiXinPay(JSONObject data) {
        CustomerServiceUtil.startWeiXinPay(getApplicationContext(), data);
    }

    /**
     * Empty default, overridden only by subclasses that react to a failed Alipay payment.
     */
    public void payCancel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weixinPayBroadcast = new WeixinPayBroadcast();
        // Only broadcasts with this action reach the receiver; on API 33 and later it is also
        // registered as not exported, so other apps cannot deliver it.
        IntentFilter intentFilter2 = new IntentFilter("com.welvolio.wxapi.WXPayEntryActivity.weixinpay_action");
        // androidx.core 1.5 has no ContextCompat.registerReceiver(..., flags): the framework call does it
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinPayBroadcast, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinPayBroadcast, intentFilter2);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to pair with the registration in onCreate and avoid
        // a leaked receiver.
        unregisterReceiver(weixinPayBroadcast);
        super.onDestroy();
    }

    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            // A null map leaves all three fields null, which the handler treats as a non-success
            // status.
            if (rawResult == null) {
                return;
            }

            // Keys other than the three known ones are ignored.
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }
    }

    class WeixinPayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode defaults to -1 and takes the same branch as -1. Codes other than
            // 0, -1 and -2 are ignored, and none of these branches calls payCancel.
            int errCode = intent.getIntExtra("errCode", -1);
            if (errCode == 0) {
                paySuccess();
            } else if (errCode == -1) {
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
            } else if (errCode == -2) {
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
            }
        }
    }

}
