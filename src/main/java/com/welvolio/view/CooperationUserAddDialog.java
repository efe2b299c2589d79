/*
 * Dialog that adds a cooperation user with a POST to addCooperationUser.do. The tv_ok button sends
 * a typed market price and cooperation price, and the tv_after button sends only the access token.
 * Callers set the token, the activity used by the progress callback and an optional success
 * callback, and the click handlers read those fields when a button is tapped. On a reply with code
 * 1 the server message is shown and the callback receives the prices sent, or two empty strings
 * for the token-only path. Any reply that reaches onSuccess dismisses the dialog.
 */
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

public class CooperationUserAddDialog extends BaseDialog {
    private Context mContext;
    /**
     * Sent on both submit paths; stays null until setUserAccessToken runs.
     */
    private String userAccessToken;

    private ImageView ivCancel;
    private TextView tvAfter,tvOk;
    private EditText edtMarketPrice,edtCooperationPrice;
    private Activity mActivity;
    /**
     * Optional; both handlers check it for null before calling it.
     */
    public SuccessCallBack successCallBack;

    public CooperationUserAddDialog(Context context) {
        super(context,R.style.DialogStyle);
        this.mContext = context;
    }

    public CooperationUserAddDialog(Context context, int themeResId) {
        super(context,R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated in onCreate, so the view fields stay null until the dialog has
        // been created.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cooperation_user_add, null);
        setContentView(contentView);
        edtMarketPrice=contentView.findViewById(R.id.edt_market_price);
        edtCooperationPrice=contentView.findViewById(R.id.edt_cooperation_price);
        tvAfter=contentView.findViewById(R.id.tv_after);
        tvOk=contentView.findViewById(R.id.tv_ok);
        ivCancel=contentView.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Token-only submission: no prices are sent, and a success passes two empty
                // strings to the callback.
                HttpParams params = new HttpParams();
                params.put("userAccessToken", userAccessToken);

                // The request is tagged with mContext, but the progress callback is built with
                // mActivity, which comes from setActivity.
                OkGo.<String>post(MyApplication.baseUrl + "addCooperationUser.do").tag(mContext).params(params).execute(new ProgressJsonCallback(mActivity, "提交数据") {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject json, String otherJson) throws Exception {
                        dismiss();
                        // Any other code leaves the dialog closed with no message shown here.
                        if (code == 1) {
                            ToastUtil.showMessage(msg);
                            if(null!=successCallBack){
                                successCallBack.callBack("","");
                            }
                        }
                    }
                });
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String marketPrice = edtMarketPrice.getText().toString().trim();
                final String cooperationPrice = edtCooperationPrice.getText().toString().trim();
                // Each price may be left empty; a non-empty one must parse as an int, so "300"
                // passes, while "12.5" or "abc" shows a toast and returns before any request.
                if(!TextUtils.isEmpty(marketPrice)){
                    try {
                        // The parsed number is discarded; only the trimmed text is sent.
                        Integer.parseInt(marketPrice);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMessage("市场价只能是数字");
                        return;
                    }
                }
                if(!TextUtils.isEmpty(cooperationPrice)){
                    try {
                        Integer.parseInt(cooperationPrice);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMessage("合作价只能是数字");
                        return;
                    }
                }
                HttpParams params = new HttpParams();
                params.put("userAccessToken", userAccessToken);
                // Empty prices are sent as empty strings, not left out.
                params.put("marketPrice", marketPrice);
                params.put("cooperationPrice", cooperationPrice);

                OkGo.<String>post(MyApplication.baseUrl + "addCooperationUser.do").tag(mContext).params(params).execute(new ProgressJsonCallback(mActivity, "提交数据") {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject json, String otherJson) throws Exception {
                        dismiss();
                        if (code == 1) {
                            ToastUtil.showMessage(msg);
                            if(null!=successCallBack){
                                // The callback gets the trimmed strings that were sent, not parsed
                                // numbers.
                                successCallBack.callBack(marketPrice,cooperationPrice);
                            }
                        }
                    }
                });
            }
        });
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
    /**
     * Receives the submitted market and cooperation prices after an add with code 1.
     */
    public interface SuccessCallBack {
        void callBack(String marketPrice, String cooperationPrice);
    }
}
