/*
 * Full-width, content-high popup anchored to the bottom of an activity's decor view. show records
 * that activity and halves its window alpha, and the dismiss listener set in the constructor puts
 * alpha back to 1, so dimming and undimming hit the same window.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup that rises from the bottom of the screen and dims the activity behind it. The subclass
 * builds its content in generateCustomView(data), which runs inside this constructor.
 */
public abstract class BottomPushPopupWindow<T> extends PopupWindow {

    protected Context context;
    /**
     * Null until show is called; setWindowAlpha does nothing while it is null.
     */
    private Activity shownIn;

    public BottomPushPopupWindow(Context context, T data) {
        super(context);
        // Assigned before generateCustomView runs, so subclasses can inflate with it; their own
        // fields set after super(...) are not yet assigned at that point.
        this.context = context;
        setContentView(generateCustomView(data));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable, outside-touchable and given a transparent background, so taps outside and the
        // back key can close it without a visible frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // PopupWindow keeps one dismiss listener, so a listener set later replaces this one and
        // the activity would then stay dimmed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    protected abstract View generateCustomView(T data);

    public void show(Activity activity) {
        shownIn = activity;
        setWindowAlpha(0.5f);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setWindowAlpha(float alpha) {
        if (shownIn == null) {
            return;
        }
        WindowManager.LayoutParams lp = shownIn.getWindow().getAttributes();
        lp.alpha = alpha;
        shownIn.getWindow().setAttributes(lp);
    }

    /**
     * Shows a single-button prompt through this package's AlertDialog, built on the popup's
     * context.
     */
    public void showAlertDialog(String msg) {
        new AlertDialog(context).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("确定", null).show();
    }
}
