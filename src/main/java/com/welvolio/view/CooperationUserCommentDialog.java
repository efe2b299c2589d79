package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 备注: edits the market and cooperation prices noted for a cooperation user; the prices are sent
 * to the same endpoint as CooperationUserAddDialog.
 */
public class CooperationUserCommentDialog extends BaseDialog {
    private Context mContext;
    private Activity mActivity;
    private String userAccessToken;
    private String marketPrice;
    private String cooperationPrice;

    private EditText edtMarketPrice, edtCooperationPrice;
    public SuccessCallBack successCallBack;

    public CooperationUserCommentDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cooperation_user_comment, null);
        setContentView(contentView);
        edtMarketPrice = contentView.findViewById(R.id.edt_market_price);
        edtCooperationPrice = contentView.findViewById(R.id.edt_cooperation_price);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);
        ImageView ivCancel = contentView.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String market = edtMarketPrice.getText().toString().trim();
                final String cooperation = edtCooperationPrice.getText().toString().trim();
                if (!TextUtils.isEmpty(market) && !TextUtils.isDigitsOnly(market)) {
                    ToastUtil.showMessage("市场价只能是数字");
                    return;
                }
                if (!TextUtils.isEmpty(cooperation) && !TextUtils.isDigitsOnly(cooperation)) {
                    ToastUtil.showMessage("合作价只能是数字");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("userAccessToken", userAccessToken);
                params.put("marketPrice", market);
                params.put("cooperationPrice", cooperation);
                OkGo.<String>post(MyApplication.baseUrl + "addCooperationUser.do").tag(mContext).params(params).execute(new ProgressJsonCallback(mActivity, "提交数据") {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject json, String otherJson) throws Exception {
                        dismiss();
                        if (code == 1) {
                            ToastUtil.showMessage(msg);
                            if (null != successCallBack) {
                                successCallBack.callBack(market, cooperation);
                            }
                        }
                    }
                });
            }
        });
        showPrices();
    }

    /** Fills the fields once the dialog is built; called again after show() with new prices. */
    private void showPrices() {
        if (edtMarketPrice != null) {
            edtMarketPrice.setText(marketPrice);
            edtCooperationPrice.setText(cooperationPrice);
        }
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
        showPrices();
    }

    public void setCooperationPrice(String cooperationPrice) {
        this.cooperationPrice = cooperationPrice;
        showPrices();
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setSuccessCallBack(SuccessCallBack successCallBack) {
        this.successCallBack = successCallBack;
    }

    public void setUserAccessToken(String userAccessToken) {
        this.userAccessToken = userAccessToken;
    }

    public interface SuccessCallBack {
        void callBack(String marketPrice, String cooperationPrice);
    }
}
