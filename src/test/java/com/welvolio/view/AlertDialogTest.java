/*
 * Checks AlertDialog and ActionSheetDialog on a resumed Robolectric activity, reading each shown
 * dialog through ShadowDialog.getLatestDialog. The message lands in txt_msg, and clicking a button
 * runs only that button's listener, once, then closes the dialog. A dialog given no buttons still
 * shows btn_pos and hides btn_neg, and that button closes it. Sheet items report their positions
 * counted from one, then close the sheet.
 */
package com.welvolio.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void buttonRunsItsListenerOnceThenCloses() {
        // setup() takes the activity through create, start and resume before a dialog is shown on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous listeners can only reach a final local; the tags they add show which
        // listener ran and how often.
        final List<String> clicked = new ArrayList<String>();
        new AlertDialog(activity).builder().setTitle("提示").setMsg("确定要删除吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked.add("pos");
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked.add("neg");
                    }
                }).show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // Only the positive button is clicked, so "[pos]" proves its listener ran exactly once and
        // the negative one never ran.
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals("[pos]", clicked.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutButtonsOneConfirmCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only a message is set, with no buttons at all.
        new AlertDialog(activity).builder().setMsg("已保存").show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        Button pos = (Button) dialog.findViewById(R.id.btn_pos);
        // Even with no button set, btn_pos is shown and btn_neg is hidden.
        assertEquals(View.VISIBLE, pos.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());
        pos.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sheetItemsReportTheirPositionFromOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> which = new ArrayList<Integer>();
        // The same listener is shared by both items, so only the index tells them apart.
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int index) {
                which.add(index);
            }
        };
        new ActionSheetDialog(activity).builder().setTitle("请选择")
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, listener)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red, listener).show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sheet items are children of lLayout_content, in the order they were added.
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.lLayout_content);
        assertEquals("相册", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        // Child 1 (相册, the second item) reports 2, because positions start at one.
        assertEquals("[2]", which.toString());
        assertFalse(dialog.isShowing());
    }
}
