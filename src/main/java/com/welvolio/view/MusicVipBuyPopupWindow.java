/*
 * Inflates the buy layout in generateCustomView, which the base constructor calls, and wires three
 * buttons: each pay button closes the popup and then calls its method on callBack, while cancel
 * only closes. setTitle and setAlipayText change the text after construction.
 */
package com.welvolio.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;

/**
 * 开通会员: a bottom popup with the membership title and the two ways to pay; the chosen way is
 * handed to the caller, which creates the order.
 */
public class MusicVipBuyPopupWindow extends BottomPushPopupWindow<Void> {

    public interface CallBack {
        void alipayPay();

        void weixinPay();
    }

    private final CallBack callBack;
    /**
     * Assigned inside generateCustomView during super(...); having no initializers, they keep
     * those values once this class's fields are set up.
     */
    private TextView tvTitle, btnAlipay;

    public MusicVipBuyPopupWindow(Activity context, Activity activity, CallBack callBack) {
        super(context, null);
        // Assigned after the views are built, but the click handlers read it only when tapped, by
        // which time it is set.
        this.callBack = callBack;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = LayoutInflater.from(context).inflate(R.layout.music_vip_buy_popup, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_vip_buy_title);
        btnAlipay = (TextView) view.findViewById(R.id.btn_vip_alipay);
        btnAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.alipayPay();
            }
        });
        view.findViewById(R.id.btn_vip_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.weixinPay();
            }
        });
        view.findViewById(R.id.btn_vip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setAlipayText(String text) {
        btnAlipay.setText(text);
    }
}
