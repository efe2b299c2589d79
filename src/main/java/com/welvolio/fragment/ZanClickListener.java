/*
 * Sends a like toggle for one HunyuCycleFragment_backup.DynamicAdapter row to hunyuCycleZan.do.
 * The request asks for the opposite of the row map's "zan" flag, and ZanResponseCallback updates
 * the same map and the holder's count label once the server answers.
 */
package com.welvolio.fragment;

import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;

import java.util.Map;

class ZanClickListener implements View.OnClickListener {
    final HunyuCycleFragment_backup.DynamicAdapter adapter;
    final Map map;
    final HunyuCycleFragment_backup.DynamicAdapter.ViewHolder holder;

    ZanClickListener(HunyuCycleFragment_backup.DynamicAdapter dynamicAdapter, Map map2, HunyuCycleFragment_backup.DynamicAdapter.ViewHolder viewHolder) {
        this.adapter = dynamicAdapter;
        this.map = map2;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        StatisticsUtil.onEvent("4hunyucycle_1_12_zan");
        HttpParams httpParams = new HttpParams();
        httpParams.put("dynamicId", (String) this.map.get("dynamicId"));
        // Only the exact string "0" counts as not liked; null or any other value sends "0", asking
        // to remove the like.
        if (TextUtils.equals((CharSequence) this.map.get("zan"), "0")) {
            httpParams.put("zan", "1");
        } else {
            httpParams.put("zan", "0");
        }
        // The callback is created here, so it reads the same "zan" value and records the same
        // requested action as this request.
        OkGo.post(MyApplication.baseUrl + "hunyuCycleZan.do").tag(this.adapter.fragment).params(httpParams).execute(new ZanResponseCallback(this));
    }
}
