/*
 * Builds a white panel with the explanation text and a 知道了 button entirely in code; the button
 * dismisses, which also lifts the base class's dimming.
 */
package com.welvolio.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 白名单/黑名单说明：a bottom popup telling what the two lists of the privacy settings do.
 */
public class ManagerWhiteBlackDialog extends BottomPushPopupWindow<Activity> {

    /**
     * The second activity is the data handed to generateCustomView during super(...), where it
     * serves as the context for the built views.
     */
    public ManagerWhiteBlackDialog(Activity context, Activity activity) {
        super(context, activity);
    }

    @Override
    protected View generateCustomView(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Padding values are raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(activity);
        text.setText("白名单用户：向白名单用户公开的信息，他们可以看到。\n黑名单用户：向黑名单用户隐藏的信息，他们看不到。");
        text.setTextColor(0xFF333333);
        layout.addView(text);
        TextView ok = new TextView(activity);
        ok.setText("知道了");
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(0, 40, 0, 0);
        ok.setTextColor(0xFFE8546F);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        return layout;
    }
}
