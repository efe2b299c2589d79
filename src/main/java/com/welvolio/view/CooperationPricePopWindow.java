/*
 * Wraps an inflated price layout in a wrap-content popup and drops it below the anchor view.
 */
package com.welvolio.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvolio.R;

/**
 * Shows the cooperation price next to the price icon while it is held down.
 */
public class CooperationPricePopWindow extends PopupWindow {

    public CooperationPricePopWindow(Activity activity, String cooperationPrice) {
        super(LayoutInflater.from(activity).inflate(R.layout.popwindow_cooperation_price, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvPrice = (TextView) getContentView().findViewById(R.id.tv_cooperation_price);
        // "1200" gives 合作价：1200元; a null or empty price leaves just the label.
        tvPrice.setText("合作价：" + (TextUtils.isEmpty(cooperationPrice) ? "" : cooperationPrice + "元"));
    }

    public void show(View anchor) {
        // Skips showing again while already open, so repeated calls during one press give a single
        // popup.
        if (!isShowing()) {
            showAsDropDown(anchor);
        }
    }
}
