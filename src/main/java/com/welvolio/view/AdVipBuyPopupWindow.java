/*
 * The popup's view is built in generateCustomView, and its radio group is what setData later fills
 * with one button per parsed offer, so that view must exist before setData runs. A pay button
 * reads the checked button's position and maps it to the same position in offers. It then closes
 * the popup and hands that offer's adVipType to the matching callback.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvolio.R;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.ToastUtil;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 去广告会员: a bottom popup listing the ad-free offers of adVipPriceList (a JSON array, one offer
 * per row, shown as its values) and the two ways to pay; the offer's adVipType goes to the caller.
 */
public class AdVipBuyPopupWindow extends BottomPushPopupWindow<Void> {

    public interface CallBack {
        void alipayPay(String adVipType);

        void weixinPay(String adVipType);
    }

    private final CallBack callBack;
    private RadioGroup group;
    private List<Map<String, String>> offers;

    public AdVipBuyPopupWindow(Context context, Activity activity, CallBack callBack) {
        super(activity, null);
        this.callBack = callBack;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = LayoutInflater.from(context).inflate(R.layout.ad_vip_buy_popup, null);
        group = (RadioGroup) view.findViewById(R.id.rg_ad_vip);
        view.findViewById(R.id.btn_ad_vip_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = selected();
                if (type != null) {
                    // The popup closes before the callback, and only once an offer is chosen; with
                    // none chosen it stays open after a toast.
                    dismiss();
                    callBack.alipayPay(type);
                }
            }
        });
        view.findViewById(R.id.btn_ad_vip_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = selected();
                if (type != null) {
                    dismiss();
                    callBack.weixinPay(type);
                }
            }
        });
        view.findViewById(R.id.btn_ad_vip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public void setData(String adVipPriceList) {
        try {
            offers = JsonUtils.jsonArrayToMapList(new JSONArray(adVipPriceList));
        } catch (Exception e) {
            // If the text is not a JSON array, offers is cleared and the old buttons stay, so any
            // later pay click shows the toast instead of paying.
            offers = null;
            return;
        }
        group.removeAllViews();
        for (int i = 0; i < offers.size(); i++) {
            RadioButton button = new RadioButton(context);
            // A generated id per button lets the RadioGroup track which one is checked.
            button.setId(View.generateViewId());
            button.setText(TextUtils.join(" ", offers.get(i).values()));
            group.addView(button);
        }
    }

    private String selected() {
        // With nothing checked the id is -1, findViewById finds no view and indexOfChild gives -1.
        // Otherwise the index matches offers, because the group was cleared and the buttons were
        // added in list order.
        int checked = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        if (offers == null || checked < 0) {
            ToastUtil.showToast("请选择去广告会员");
            return null;
        }
        return offers.get(checked).get("adVipType");
    }
}
