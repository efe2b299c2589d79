/*
 * Runs a two-step withdrawal with Alipay or WeChat as the payout method. loadData sends the
 * current method to getWithdrawInfo.do and lets the reply set the method actually shown, the
 * account details and a hint; tapping the other method changes type and reloads. WeChat needs a
 * bound account: the action sheet registers a broadcast receiver once and starts the WeChat login,
 * and the receiver forwards the returned code to weixinAuthLogin.do and reloads. Submitting
 * validates the form, posts submitWithdraw.do, then opens a dialog that posts
 * checkWithdrawSmsCode.do and, on success, sets RESULT_OK and finishes on the alert's button.
 */
package com.welvolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.CustomerServiceUtil;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;

import org.json.JSONObject;

public class WalletWithdrawActivity extends BaseActivity {

    /**
     * Payout method codes sent as the "type" parameter; 0 means none chosen yet, which lets the
     * first getWithdrawInfo.do reply pick the method.
     */
    private static final int TYPE_NO_SELECT = 0; // 未选提现方式
    private static final int TYPE_ALIPAY = 1; // 支付宝提现
    private static final int TYPE_WEIXIN = 2; // 微信提现

    private TextView tvAlipay, tvWeixin, tvHint;
    private TextView tvWeixinName;
    private EditText edtRealName, edtWithdraw, edtAlipayNum;
    private Button btnSubmit;
    private ImageView ivAlipay, ivWeixin, ivWeixinAvatar;
    private View lAlipayCheck, lWeixinCheck, lAlipay, lWeixin;
    // 提现方式类型
    private int type = TYPE_NO_SELECT;
    // 微信提现，微信接口返回数据
    private String weixinAvatar;
    /**
     * Filled only when the reply carries a non-empty avatar, that is when WeChat counts as bound;
     * a WeChat submit is refused while it is empty.
     */
    private String weixinName;
    // 微信登录，登录成功后广播接收器
    private WeixinLoginReceiver weixinLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw);
        setTitleMessage("提现");
        setBackButton();
        lAlipayCheck.setOnClickListener(this);
        lWeixinCheck.setOnClickListener(this);
        lWeixin.setOnClickListener(this);
        // type is still 0 here, so the server decides which method the screen opens with.
        loadData();
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        params.put("type", type);
        OkGo.<String>post(MyApplication.baseUrl + "getWithdrawInfo.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                        // Only code 1 updates the form; other replies leave the previous state.
                        if (code == 1) {
                            // 显示真实姓名
                            String realName = edtRealName.getText().toString().trim();
                            // The saved real name is filled in only while the field is empty, so a
                            // name the user typed survives the reloads that method switches
                            // trigger.
                            if (TextUtils.isEmpty(realName)) {
                                edtRealName.setText(jsonObject.getString("realName"));
                            }
                            // 显示提现方式
                            type = jsonObject.getInt("type");
                            // The chosen option gets the first check image and the accent text
                            // colour, the other option the second image and black, and only the
                            // chosen method's details section is shown.
                            if (type == TYPE_ALIPAY) {
                                ivAlipay.setImageResource(2131166078);
                                tvAlipay.setTextColor(getResources().getColor(2131034517));
                                lAlipay.setVisibility(View.VISIBLE);
                                ivWeixin.setImageResource(2131166079);
                                tvWeixin.setTextColor(getResources().getColor(R.color.black));
                                lWeixin.setVisibility(View.GONE);
                                // 显示支付宝账号
                                edtAlipayNum.setText(jsonObject.getString("alipayNum"));
                            } else {
                                ivWeixin.setImageResource(2131166078);
                                tvWeixin.setTextColor(getResources().getColor(2131034517));
                                lWeixin.setVisibility(View.VISIBLE);
                                ivAlipay.setImageResource(2131166079);
                                tvAlipay.setTextColor(getResources().getColor(R.color.black));
                                lAlipay.setVisibility(View.GONE);
                                // 微信头像
                                weixinAvatar = jsonObject.getString("weixinAvatar");
                                // 微信已授权
                                if (!TextUtils.isEmpty(weixinAvatar)) {
                                    // 显示微信头像昵称
                                    weixinName = jsonObject.getString("weixinName");
                                    // Bound state: show avatar and nickname and drop the click
                                    // listener so tapping the section does not offer binding
                                    // again.
                                    ImageLoader2.loadThumbnail38(weixinAvatar, ivWeixinAvatar);
                                    tvWeixinName.setText(weixinName);
                                    lWeixin.setOnClickListener(null);
                                }
                                // 微信未授权，显示授权弹框
                                else {
                                    // Unbound state: the click listener is re-attached, since an
                                    // earlier bound reply may have cleared it, and the binding
                                    // sheet opens at once.
                                    lWeixin.setOnClickListener(WalletWithdrawActivity.this);
                                    bindWeixinSheet();
                                }
                            }
                            // 显示提现提示
                            tvHint.setText(jsonObject.getString("withdrawHint"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lAlipayCheck) {
            // Tapping the method already shown does nothing, avoiding a needless reload.
            if (type == TYPE_ALIPAY) {
                return;
            }
            // type is set before loadData so the request asks for the new method; the reply may
            // still set it back.
            type = TYPE_ALIPAY;
            loadData();
        } else if (v.getId() == R.id.lWeixinCheck) {
            if (type == TYPE_WEIXIN) {
                return;
            }
            type = TYPE_WEIXIN;
            loadData();
        } else if (v.getId() == R.id.lWeixin) {
            // 显示授权弹框
            bindWeixinSheet();
        } else if (v.getId() == R.id.btnSubmit) {
            // 判断真实姓名是否为空
            String realName = edtRealName.getText().toString().trim();
            // Checks run in order real name, amount, Alipay account for Alipay only, WeChat
            // binding for WeChat only; the first failure shows a toast and stops. The amount is
            // sent as the trimmed text, with no number check here.
            if (TextUtils.isEmpty(realName)) {
                ToastUtil.showToast("请输入真实姓名");
                return;
            }
            // 判断金额是否为空
            String money = edtWithdraw.getText().toString().trim();
            if (TextUtils.isEmpty(money)) {
                ToastUtil.showToast("请输入提现金额");
                return;
            }
            // 判断支付宝账号是否为空
            String alipayNum = edtAlipayNum.getText().toString().trim();
            if (type == TYPE_ALIPAY && TextUtils.isEmpty(alipayNum)) {
                ToastUtil.showToast("请输入提现支付宝");
                return;
            }
            // 判断微信是否授权
            if (type == TYPE_WEIXIN && TextUtils.isEmpty(weixinName)) {
                // weixinName doubles as the bound flag, because loadData sets it only for a bound
                // account.
                ToastUtil.showToast("请先授权绑定微信");
                return;
            }
            // 提交数据
            HttpParams params = new HttpParams();
            params.put("type", type);
            params.put("realName", realName);
            params.put("money", money);
            // The Alipay account is sent only for Alipay; for WeChat no account parameter goes
            // out.
            if (type == TYPE_ALIPAY) {
                params.put("alipayNum", alipayNum);
            }
            OkGo.<String>post(MyApplication.baseUrl + "submitWithdraw.do")
                    .tag(this)
                    .params(params)
                    .execute(new ProgressJsonCallback(this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                            // A code 1 reply carries the withdrawal id and the dialog text for the
                            // second step; any other code shows the server's message in an alert
                            // and the form stays as typed.
                            if (code == 1) {
                                String withdrawId = jsonObject.getString("withdrawId");
                                String content = jsonObject.getString("content");
                                new WalletWithdrawDailog(WalletWithdrawActivity.this, withdrawId, content).show();
                            } else {
                                showAlertDialog(message);
                            }
                        }
                    });
        }
    }

    /**
     * 绑定微信弹出框
     */
    private void bindWeixinSheet() {
        // One-item sheet that closes on back or an outside tap; choosing the item starts the
        // binding.
        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("绑定微信", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 注册微信授权回调
                                if (weixinLoginReceiver == null) {
                                    // Created and registered only once per activity, so repeated
                                    // binding attempts reuse one receiver and onDestroy has a
                                    // single registration to undo.
                                    weixinLoginReceiver = new WeixinLoginReceiver();
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction("com.welvolio.WEIXIN_LOGIN_SUCCESS_ACTION");
                                    // androidx.core 1.5 has no ContextCompat.registerReceiver(..., flags): the framework call does it
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                        // On Android 13 and later the receiver is registered as
                                        // not exported, so only broadcasts from this app reach it.
                                        registerReceiver(weixinLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                                    } else {
                                        // Before Android 13 the receiver accepts only broadcasts
                                        // from senders holding the named permission.
                                        registerReceiver(weixinLoginReceiver, intentFilter, "com.welvolio.permission.WEIXIN_LOGIN", null);
                                    }
                                }
                                // 微信授权
                                CustomerServiceUtil.startWeixinLogin(WalletWithdrawActivity.this);
                            }
                        }).show();
    }

    @Override
    protected void onDestroy() {
        // The null check matters because unregistering a receiver that was never registered throws
        // IllegalArgumentException, and the receiver exists only once the user chooses to bind.
        if (weixinLoginReceiver != null) {
            unregisterReceiver(weixinLoginReceiver);
        }
        super.onDestroy();
    }

    /**
     * 微信登录成功，自动登录广播接收器
     */
    class WeixinLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the "code" extra from the login broadcast to weixinAuthLogin.do.
            String code = intent.getStringExtra("code");
            HttpParams params = new HttpParams();
            params.put("code", code);
            OkGo.<String>post(MyApplication.baseUrl + "weixinAuthLogin.do")
                    .tag(WalletWithdrawActivity.this)
                    .params(params)
                    .execute(new ProgressJsonCallback(WalletWithdrawActivity.this, "微信授权中") {
                        @Override
                        public void onError(String e) {
                            // Errors show their text as a toast after the base callback's own
                            // handling.
                            super.onError(e);
                            ToastUtil.showToast(e);
                        }

                        // The form reloads whatever the reply code; the next getWithdrawInfo.do
                        // reply decides whether WeChat now counts as bound.
                        @Override
                        public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                            // 刷新界面
                            WalletWithdrawActivity.this.loadData();
                        }
                    });
        }

    }

    /**
     * 提现二次验证
     */
    class WalletWithdrawDailog extends BaseDialog {

        /**
         * Context used to inflate the dialog layout; withdrawId and content come from the
         * submitWithdraw.do reply.
         */
        private Context mContext;
        private String withdrawId;
        private String content;

        /**
         * Sets only the context; both constructors pass the same style id, and here withdrawId and
         * content stay null.
         */
        public WalletWithdrawDailog(Context context, int theme) {
            super(context, 2131820790);
            mContext = context;
        }

        public WalletWithdrawDailog(Context context, String withdrawId, String content) {
            super(context, 2131820790);
            mContext = context;
            // Back presses and outside taps cannot close the dialog, so it ends only through
            // cancel or an accepted code.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            this.withdrawId = withdrawId;
            this.content = content;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_wallet_withdraw, null);
            setContentView(v);
            TextView btnCancel = (TextView) v.findViewById(2131232923);
            TextView btnConfirm = (TextView) v.findViewById(2131233178);
            TextView tvContent = (TextView) v.findViewById(2131232960);
            // Shows the text the server returned with the withdrawal.
            tvContent.setText(this.content);
            TextView codeInput = (TextView) v.findViewById(2131231191);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the dialog without a request; no result is set and the
                    // activity stays open.
                    dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 判断验证码是否为空
                    String code = codeInput.getText().toString().trim();
                    // An empty code is refused locally before any request.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showToast("请输入验证码");
                        return;
                    }
                    // 提交数据
                    HttpParams params = new HttpParams();
                    // withdrawId links the entered code to the withdrawal created by
                    // submitWithdraw.do.
                    params.put("withdrawId", withdrawId);
                    params.put("code", code);
                    OkGo.<String>post(MyApplication.baseUrl + "checkWithdrawSmsCode.do")
                            .tag(WalletWithdrawActivity.this)
                            .params(params)
                            .execute(new ProgressJsonCallback(WalletWithdrawActivity.this, "提交数据") {
                                @Override
                                public void onSuccess(int code, String message, JSONObject jsonObject, String dataRow) throws Exception {
                                    // Other codes leave the dialog open so the user can enter the
                                    // code again.
                                    if (code == 1) {
                                        WalletWithdrawDailog.this.dismiss();
                                        // RESULT_OK is set before finishing, which is what makes
                                        // WalletActivity reset its pages and reload.
                                        WalletWithdrawActivity.this.setResult(RESULT_OK);
                                        new AlertDialog(WalletWithdrawActivity.this).builder()
                                                .setTitle("提示")
                                                .setMsg(message)
                                                .setPositiveButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The activity closes only when the alert's button
                                                        // is pressed.
                                                        WalletWithdrawActivity.this.finish();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });
                }
            });
        }
    }

}
