/*
 * Two-row menu that opens either the price list screen or the price description editor.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.view.View;

import com.welvolio.R;

public class PriceManager2Activity extends BaseActivity {

    @Override
    public void onClick(View v){
        super.onClick(v);
        Class clazz = null ;
        if(v.getId() == R.id.rl_price){
            clazz = PriceInputActivity.class ;
        }else if(v.getId() == R.id.rl_price_desc){
            clazz = PriceDescActivity.class ;
        }
        // Clicks on any other view do nothing beyond the base class handling.
        if(clazz == null){ return ; }
        startIntent(clazz);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_price_manager2);

        this.setBackButton();
        this.setTitleMessage("价格管理");

        initInfo(R.id.rl_price, "填写价格", "");
        initInfo(R.id.rl_price_desc, "价格说明","");

    }
}
