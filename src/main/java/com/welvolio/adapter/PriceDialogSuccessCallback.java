/*
 * Links the price dialog opened for result code 3 back to the adapter, so that the row is marked
 * as grabbed with the dialog's openAutoQiangDan value.
 */
package com.welvolio.adapter;

import com.welvolio.view.WeddingOrderQiangDanPriceDialog;

import org.json.JSONObject;

class PriceDialogSuccessCallback implements WeddingOrderQiangDanPriceDialog.SuccessCallBack {
    final SubmitQiangDanCallback callback;
    PriceDialogSuccessCallback(SubmitQiangDanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callBack(JSONObject response) {
        // Any exception, such as a missing openAutoQiangDan key or a count that can't be parsed,
        // is caught here and only printed.
        try {
            callback.listener.adapter.markQiangDanSuccess(callback.listener.position, response.getString("openAutoQiangDan"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
