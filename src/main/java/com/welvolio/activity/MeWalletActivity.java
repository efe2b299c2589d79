/*
 * Shows the wallet balance and lets the user top it up. loadData fetches the balance and the
 * withdrawable amount and writes them into the balance text and the withdrawal button. The
 * recharge button opens a MoneyDialog that reads an amount and a pay type, then calls one of two
 * order endpoints and hands the returned JSON to callAliPay or callWeiXinPay from BasePayActivity.
 * paySuccess reloads the balance and shows a confirmation dialog. The dialog and the activity
 * share the payType field: the dialog's option rows set it and its submit button reads it.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BaseDialog;

import org.json.JSONObject;

public class MeWalletActivity extends BasePayActivity {
    private Button btnChongZhi, btnWithdrawal;
    private TextView tvBalance;
    private View lWeiDaoZhang;

    /**
     * balanceWithdrawal stays 0 until loadData succeeds, so before then the withdrawal button
     * shows the zero-balance toast.
     */
    private float balance = 0f, balanceWithdrawal = 0f;
    /**
     * Written by the dialog's option rows and read on submit. It is not reset between showings of
     * the dialog, so the last choice carries over.
     */
    private int payType = 0;// 0：支付宝  1：微信

    /**
     * Created on the first recharge click and then reused, so its onCreate, which builds the views
     * and listeners, runs only once.
     */
    MoneyDialog moneyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_wallet);
        setTitleMessage("我的钱包");
        setBackButton();
        setTitleButton("交易明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lWeiDaoZhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(MeWalletScheduleMoneyActivity.class);
            }
        });

        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_mnewallet_chongzhi) {
            if (moneyDialog == null) {
                moneyDialog = new MoneyDialog(this);
            }
            moneyDialog.show();
        } else if (v.getId() == R.id.btn_mewallet_withdrawal) {
            // Withdrawal only shows a toast: the zero-balance message when balanceWithdrawal is 0,
            // otherwise the fixed default message.
            String msg = "开发中";
            if (balanceWithdrawal == 0f)
                msg = "余额为0，不能进行提现操作！";
            ToastUtil.showLongToast(msg);
        }
    }

    /**
     * 获取数据
     */
    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.BASE_URL + "getTeamBalance.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int resultCode, String msg, JSONObject jsonObject, String data) throws Exception {
                        // Both values arrive as strings and are parsed to float before either view
                        // is updated. If balanceWithdrawal fails to parse, balance is already
                        // stored but nothing is shown.
                        balance = Float.parseFloat(jsonObject.getString("balance"));
                        balanceWithdrawal = Float.parseFloat(jsonObject.getString("balanceWithdrawal"));
                        tvBalance.setText(String.valueOf(balance));
                        btnWithdrawal.setText("可提现（" + String.valueOf(balanceWithdrawal) + "）");
                    }
                });
    }

    /**
     * 生成支付宝充值订单
     */
    private void generateAlipayTeamWalletOrder(Float money) {
        // Sends the amount as text, so 12.5f goes out as "12.5", and passes the returned order
        // JSON unchanged to callAliPay.
        HttpParams params = new HttpParams();
        params.put("money", String.valueOf(money));
        OkGo.<String>post(MyApplication.BASE_URL + "generateAliPayTeamRechargeOrder.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int resultCode, String msg, JSONObject jsonObject, String data) throws Exception {
                        callAliPay(jsonObject);
                    }
                });
    }

    /**
     * 生成微信充值订单
     */
    private void generateWeixinTeamWalletOrder(Float money) {
        // Same as the Alipay path, but against the WeChat endpoint and handing the response to
        // callWeiXinPay.
        HttpParams params = new HttpParams();
        params.put("money", String.valueOf(money));
        OkGo.<String>post(MyApplication.BASE_URL + "generateWeiXinTeamRechargeOrder.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onSuccess(int resultCode, String msg, JSONObject jsonObject, String data) throws Exception {
                        callWeiXinPay(jsonObject);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void paySuccess() {
        // Reloading refreshes both the balance text and the withdrawable amount on the button
        // after a top-up.
        loadData();
        showAlertDialog("充值成功！");
    }

    class MoneyDialog extends BaseDialog {
        public MoneyDialog(Context context) {
            super(context, R.style.dialog_transparent);
        }

        public MoneyDialog(Context context, int themeResId) {
            super(context, R.style.dialog_transparent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_paymoney, null, false);
            setContentView(contentView);
            final EditText edtMoney = contentView.findViewById(R.id.edt_dialogpaymoney_money);
            final ImageView ivPayType1 = contentView.findViewById(R.id.iv_dialogpaymoney_paytype1);
            final ImageView ivPayType2 = contentView.findViewById(R.id.iv_dialogpaymoney_paytype2);
            View lPayType1 = contentView.findViewById(R.id.l_dialogpaymoney_paytype1);
            View lPayType2 = contentView.findViewById(R.id.l_dialogpaymoney_paytype2);
            // The two rows act as a radio pair. Each sets payType and swaps the two check images
            // so only the chosen option shows gou.
            lPayType1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 0;
                    ivPayType1.setImageResource(R.drawable.gou);
                    ivPayType2.setImageResource(R.drawable.gou_b);
                }
            });
            lPayType2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 1;
                    ivPayType1.setImageResource(R.drawable.gou_b);
                    ivPayType2.setImageResource(R.drawable.gou);
                }
            });

            Button btnCancel = contentView.findViewById(R.id.btn_dialogpaymoney_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moneyDialog.isShowing())
                        moneyDialog.dismiss();
                }
            });
            Button btnSubmit = contentView.findViewById(R.id.btn_dialogpaymoney_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input, text that parseFloat rejects, or a negative number each shows a
                    // toast and keeps the dialog open, while zero passes. For example, " 20 " is
                    // trimmed to "20" and becomes 20.0f.
                    String msg = "";
                    String smoney = edtMoney.getText().toString().trim();
                    Float money = 0f;
                    if (!TextUtils.isEmpty(smoney)) {
                        try {
                            money = Float.parseFloat(smoney);
                            if (money < 0) {
                                ToastUtil.showShortToast("请输入正确的金额");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToast(msg = "请输入正确的金额");
                            return;
                        }
                    } else {
                        ToastUtil.showShortToast(msg = "请填写数据");
                        return;
                    }
                    // The dialog closes before the order request starts. payType then picks the
                    // endpoint: 0 for Alipay, any other value for WeChat.
                    if (moneyDialog.isShowing())
                        moneyDialog.dismiss();
                    if (payType == 0)
                        generateAlipayTeamWalletOrder(money);
                    else
                        generateWeixinTeamWalletOrder(money);
                }
            });
        }
    }
}
