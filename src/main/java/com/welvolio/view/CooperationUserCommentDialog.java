package com.welvolio.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvolio.R;

/**
 * 备注: edits the market and cooperation prices noted for a cooperation user. It is
 * CooperationUserAddDialog (same checks, same endpoint) without 以后再说, its fields filled with
 * the prices set after show().
 */
public class CooperationUserCommentDialog extends CooperationUserAddDialog {

    public CooperationUserCommentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate has set the layout, so tv_after exists to hide.
        findViewById(R.id.tv_after).setVisibility(View.GONE);
    }

    /**
     * Call these after show(); the fields belong to the layout that onCreate sets.
     */
    public void setMarketPrice(String marketPrice) {
        ((EditText) findViewById(R.id.edt_market_price)).setText(marketPrice);
    }

    public void setCooperationPrice(String cooperationPrice) {
        ((EditText) findViewById(R.id.edt_cooperation_price)).setText(cooperationPrice);
    }
}
