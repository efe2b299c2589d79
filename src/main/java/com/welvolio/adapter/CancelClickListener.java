/*
 * Handler for the negative button of the code 4 upload prompt built by SubmitQiangDanCallback.
 */
package com.welvolio.adapter;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    CancelClickListener(SubmitQiangDanCallback submitQiangDanCallback) {
    }

    @Override
    public void onClick(View v) {

    }
}
