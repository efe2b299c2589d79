/*
 * Shows a team wallet's balance and withdrawable amount and lets the user top the wallet up
 * through Alipay or WeChat Pay. onCreate wires the click listeners and calls loadData, which posts
 * getTeamBalance.do and writes both amounts into fields and views. The recharge button opens a
 * lazily created MoneyDialog. Its confirm button validates the amount, then posts an order request
 * chosen by the payType field it shares with the activity, and hands the returned data to
 * callAliPay or callWeiXinPay from BasePayActivity. paySuccess reloads the balance afterwards.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamWalletActivity extends BasePayActivity {

    private Button btnChongZhi, btnWithdrawal;
    private TextView tvBalance;

    /**
     * Both start at 0 and change only when loadData's response arrives, so the withdrawal check in
     * onClick treats the wallet as empty until the first response.
     */
    private float balance = 0, balanceWithdrawal = 0;//提现的钱包

    /**
     * 0 means Alipay and 1 means WeChat Pay. MoneyDialog's tab listeners write it and its confirm
     * button reads it; because it lives on the activity, it keeps its value between showings of
     * the dialog.
     */
    private int payType = 0;

    private View lTeamUserMoney, lWalletAdminSet;

    /**
     * The amount is sent as its string form, so 12.5f is posted as "12.5". The server's data
     * object goes straight to callAliPay in the base class.
     */
    private void generateAlipayTeamWalletOrder(Float money) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("money", String.valueOf(money));

        OkGo.<String>post(MyApplication.apiRootUrl + "generateAliPayTeamRechargeOrder.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(TeamWalletActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int apiCode, String msg, JSONObject data, String jsonString) throws Exception {
                        callAliPay(data);
                    }
                });
    }

    /**
     * Same flow as the Alipay order, except for the endpoint and the hand-off to callWeiXinPay.
     */
    private void generateWeixinTeamWalletOrder(Float money) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("money", String.valueOf(money));

        OkGo.<String>post(MyApplication.apiRootUrl + "generateWeiXinTeamRechargeOrder.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(TeamWalletActivity.this, "提交数据") {
                    @Override
                    public void onSuccess(int apiCode, String msg, JSONObject data, String jsonString) throws Exception {
                        callWeiXinPay(data);
                    }
                });
    }

    /**
     * 获取团队钱包余额
     */
    @Override
    protected void loadData() {

        // No fields are added, so the request is posted with empty parameters.
        final HttpParams httpParams = new HttpParams();

        OkGo.<String>post(MyApplication.apiRootUrl + "getTeamBalance.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(TeamWalletActivity.this, "获取数据") {
                    @Override
                    public void onSuccess(int apiCode, String msg, JSONObject data, String jsonString) throws Exception {
                        // Both values arrive as strings: a missing key makes getString throw, and
                        // non-numeric text makes parseFloat throw, inside an onSuccess that
                        // declares throws Exception. For example, "1200.5" shows as 1200.5, and
                        // the withdrawal button label ends with (1200.5).
                        balance = Float.parseFloat(data.getString("balance"));
                        balanceWithdrawal = Float.parseFloat(data.getString("balanceWithdrawal"));
                        tvBalance.setText("" + balance);
                        btnWithdrawal.setText("可提现（" + String.valueOf(balanceWithdrawal) + "）");
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.btn_team_wallet_cz) {

            // The dialog is built on the first click and reused afterwards, so later clicks only
            // show it again, with its listeners and entered text still in place.
            if (moneyDialog == null) {
                moneyDialog = new MoneyDialog(TeamWalletActivity.this);
            }
            moneyDialog.show();

        } else if (view.getId() == R.id.btn_tx) {
            // This is an exact comparison with 0, so any positive amount, however small, goes to
            // the other branch.
            if (balanceWithdrawal == 0)
                ToastUtil.showMessage("余额为0，不能进行提现操作！");
            else
                ToastUtil.showMessage("开发中");

        } else if (view.getId() == R.id.l_team_wallet_admin_set) {
            Map<String, String> mapData = new HashMap<>();
            // Request code 123 is used. TeamWalletAdminUserListActivity sets RESULT_OK after a
            // successful transfer.
            startIntentForResult(TeamWalletAdminUserListActivity.class, 123);

        } else if (view.getId() == R.id.l_team_user_money) {

            startIntent(TeamWalletUserMoneyListActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_wallet);
        setTitleMessage("团队钱包");
        setBackButton();

        lWalletAdminSet.setOnClickListener(this);

        lTeamUserMoney.setOnClickListener(this);

        setTitleButton("交易明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs last, after the layout is set, because the response callback writes into the views.
        loadData();
    }


    @Override
    public void paySuccess() {
        // Reloads the balance so the displayed amounts include the recharge before the success
        // alert appears.
        loadData();
        showAlertDialog("充值成功！");
    }

    /**
     * Null until the first recharge click. MoneyDialog's own listeners refer to this field rather
     * than to the dialog itself.
     */
    MoneyDialog moneyDialog;

    /**
     * An inner, non-static class, so its listeners can set payType and call the activity's order
     * methods.
     */
    class MoneyDialog extends BaseDialog {
        public MoneyDialog(Context context) {
            super(context, R.style.BaseDialog);
        }

        /**
         * themeResId is not used; both constructors pass R.style.BaseDialog.
         */
        public MoneyDialog(Context context, int themeResId) {
            super(context, R.style.BaseDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            View mainView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_money, null, false);
            setContentView(mainView);

            final EditText edtMoney = mainView.findViewById(R.id.edt_money);

            final ImageView ivPayType1 = mainView.findViewById(R.id.iv_pay_type1);
            final ImageView ivPayType2 = mainView.findViewById(R.id.iv_pay_type2);

            View btnPay1 = mainView.findViewById(R.id.l_tab_alipay);
            View btnPay2 = mainView.findViewById(R.id.l_tab_tenpay);

            btnPay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Alipay tab selects payType 0 and swaps the icons so that only the first
                    // one shows as selected.
                    payType = 0;

                    ivPayType1.setImageResource(R.mipmap.select_icon);
                    ivPayType2.setImageResource(R.mipmap.unselect_icon);

                }
            });

            btnPay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The WeChat tab selects payType 1 and mirrors the icon swap.
                    payType = 1;
                    ivPayType1.setImageResource(R.mipmap.unselect_icon);
                    ivPayType2.setImageResource(R.mipmap.select_icon);
                }
            });

            Button btnCancel = mainView.findViewById(R.id.btn_close);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moneyDialog.isShowing())
                        moneyDialog.dismiss();
                }
            });
            Button btnOK = mainView.findViewById(R.id.btn_ok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String errorMsg = "请输入正确的金额";

                    // The input is trimmed first, so "  5 " is parsed as 5.
                    String money = edtMoney.getText().toString().trim();
                    if (!TextUtils.isEmpty(money)) {

                        float fMoney = 0;
                        try {
                            // Text that cannot be parsed, such as "abc", shows an error and
                            // returns, leaving the dialog open.
                            fMoney = Float.parseFloat(money);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showError(errorMsg);
                            return;
                        }

                        // Negative amounts are rejected here, and the dialog also stays open.
                        if (fMoney < 0) {
                            ToastUtil.showError("请输入正确的金额");
                            return;
                        }

                        // The dialog is dismissed only after validation passes, so invalid input
                        // keeps it visible for correction.
                        if (moneyDialog.isShowing())
                            moneyDialog.dismiss();

                        // Any payType other than 0 falls through to the WeChat order.
                        if (payType == 0) {
                            generateAlipayTeamWalletOrder(fMoney);
                        } else {
                            generateWeixinTeamWalletOrder(fMoney);
                        }
                    } else {
                        ToastUtil.showError("请填写数据");
                    }


                }
            });

        }
    }


}
