/*
 * Handler for the positive button of the code 2 alert that SubmitQiangDanCallback shows.
 */
package com.welvolio.adapter;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    ConfirmClickListener(SubmitQiangDanCallback submitQiangDanCallback) {
    }

    @Override
    public void onClick(View v) {

    }
}
