/*
 * Click handler for a row's grab button. It proceeds only when LoginChecker.checkLogin returns
 * true, then posts the order's weddingOrderId to qiangDanWeddingOrder.do and hands the reply to
 * SubmitQiangDanCallback.
 */
package com.welvolio.adapter;

import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;

import java.util.Map;

class SubmitQiangDanListener implements View.OnClickListener {
    /**
     * These are captured when the row is bound; the reply later uses position to find the same
     * entry in the adapter's list.
     */
    final WeddingOrderAdapter adapter;
    final Map order;
    final int position;

    SubmitQiangDanListener(WeddingOrderAdapter adapter, Map order, int position) {
        this.adapter = adapter;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (LoginChecker.checkLogin(adapter.activity)) {
            HttpParams params = new HttpParams();
            params.put("weddingOrderId", (String) order.get("weddingOrderId"));
            // The request is tagged with the adapter's context, and the message is passed to
            // ProgressJsonCallback.
            OkGo.<String>post(MyApplication.baseUrl + "qiangDanWeddingOrder.do").tag(adapter.context).params(params).execute(new SubmitQiangDanCallback(this, adapter.activity, "提交抢单"));
        }
    }
}
