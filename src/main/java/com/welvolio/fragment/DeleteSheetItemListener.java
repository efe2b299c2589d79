/*
 * Handles one entry of the row action sheet built by ReportSheetOpenListener, passing that row's
 * position and "dynamicId" to the fragment's handleReport with code 6.
 */
package com.welvolio.fragment;

import com.welvolio.view.ActionSheetDialog;

class DeleteSheetItemListener implements ActionSheetDialog.OnSheetItemClickListener {
    final ReportSheetOpenListener openListener;

    DeleteSheetItemListener(ReportSheetOpenListener reportSheetOpenListener) {
        this.openListener = reportSheetOpenListener;
    }

    @Override
    public void onClick(int i) {
        HunyuCycleReportFragment hunyuCycleReportFragment = this.openListener.adapter.fragment;
        int i2 = this.openListener.position;
        hunyuCycleReportFragment.handleReport(i2, (String) this.openListener.item.get("dynamicId"), 6);
    }
}
