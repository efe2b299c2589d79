/*
 * Opens a cancelable action sheet for one report row. One instance captures the row's adapter,
 * position and item map, and each of the six sheet entries gets its own listener that reads these
 * fields back and calls the fragment's handleReport with a distinct code.
 */
package com.welvolio.fragment;

import android.view.View;

import com.welvolio.view.ActionSheetDialog;

import java.util.Map;

class ReportSheetOpenListener implements View.OnClickListener {
    final HunyuCycleReportFragment.ReportAdapter adapter;
    final int position;
    final Map item;

    ReportSheetOpenListener(HunyuCycleReportFragment.ReportAdapter reportAdapter, int i, Map map) {
        this.adapter = reportAdapter;
        this.position = i;
        this.item = map;
    }

    @Override
    public void onClick(View view) {
        ActionSheetDialog.SheetItemColor sheetItemColor = ActionSheetDialog.SheetItemColor.Blue;
        // The entries, from top to bottom, map to codes 5, 6, 7, 8, 9 and 10; cancelling or
        // tapping outside closes the sheet without any call.
        new ActionSheetDialog(this.adapter.fragment.getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("\u4e0d\u5728\u5a5a\u8bed\u5708\u663e\u793a", sheetItemColor, new HideFromCircleSheetItemListener(this)).addSheetItem("直接删除", sheetItemColor, new DeleteSheetItemListener(this)).addSheetItem("广告色情", sheetItemColor, new AdSheetItemListener(this)).addSheetItem("质量太低", sheetItemColor, new LowQualitySheetItemListener(this)).addSheetItem("刷屏", sheetItemColor, new ScreenFloodSheetItemListener(this)).addSheetItem("忽略", sheetItemColor, new IgnoreSheetItemListener(this)).show();
    }
}
