/*
 * Handles the server reply to a grab request from SubmitQiangDanListener by branching on the
 * result code. Code 1 marks the row through the adapter, code 2 shows the server message, code 3
 * opens a price dialog whose callback marks the row the same way, and code 4 offers to upload a
 * work. The listener field is the route back to the adapter, the order map and the row position.
 * Other codes do nothing in this override.
 */
package com.welvolio.adapter;

import android.app.Activity;

import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.WeddingOrderQiangDanPriceDialog;

import org.json.JSONObject;

class SubmitQiangDanCallback extends ProgressJsonCallback {
    final SubmitQiangDanListener listener;

    SubmitQiangDanCallback(SubmitQiangDanListener listener, Activity activity, String message) {
        super(activity, message);
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String msg, JSONObject response, String fromCache) throws Exception {
        if (code == 1) {
            listener.adapter.markQiangDanSuccess(listener.position, response.getString("openAutoQiangDan"));
        } else if (code == 2) {
            new AlertDialog(listener.adapter.activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", new ConfirmClickListener(this)).show();
        } else if (code == 3) {
            WeddingOrderQiangDanPriceDialog weddingOrderQiangDanPriceDialog = new WeddingOrderQiangDanPriceDialog(listener.adapter.activity);
            weddingOrderQiangDanPriceDialog.setActivity(listener.adapter.activity);
            weddingOrderQiangDanPriceDialog.setSuccessCallBack(new PriceDialogSuccessCallback(this));
            // show() is called before the order id, prices and city are set, so the dialog
            // receives them after it is on screen.
            weddingOrderQiangDanPriceDialog.show();
            weddingOrderQiangDanPriceDialog.setWeddingOrderId((String) listener.order.get("weddingOrderId"));
            weddingOrderQiangDanPriceDialog.setMarketPrice(response.getString("marketPrice"));
            weddingOrderQiangDanPriceDialog.setCooperationPrice(response.getString("cooperationPrice"));
            weddingOrderQiangDanPriceDialog.setCity((String) listener.order.get("city"));
        } else if (code == 4) {
            // type is passed on to UploadWorkClickListener, which picks an upload screen from it.
            final String type = response.getString("type");
            new AlertDialog(listener.adapter.activity).builder().setTitle("提示").setMsg(msg).setPositiveButton("上传作品", new UploadWorkClickListener(this, type)).setNegativeButton("取消", new CancelClickListener(this)).show();
        }
    }

}
