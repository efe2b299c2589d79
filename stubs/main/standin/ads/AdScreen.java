// Shared by the ad-network stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.baidu.mobads,
// com.kwad.sdk): the plain views a stand-in ad shows. No network and nothing paid: a load fills
// when it names a placement and answers on the main thread; the user's taps drive the callbacks.
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdScreen {
    /** tags of the creative (tap = click) and of its close / skip control */
    public static final String TAG_AD = "ad";
    public static final String TAG_CLOSE = "close";
    /** a splash closes by itself after this long */
    public static final long SPLASH_MILLIS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdScreen() {
    }

    /** a placement id the request names fills; an empty one is "no ad" */
    public static boolean fills(String placementId) {
        return placementId != null && placementId.trim().length() > 0;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long millis) {
        MAIN.postDelayed(r, millis);
    }

    /** the creative: a coloured panel with the network's name; tapping it runs onClick */
    public static FrameLayout creative(Context context, String label, final Runnable onClick) {
        FrameLayout panel = new FrameLayout(context);
        panel.setTag(TAG_AD);
        panel.setBackgroundColor(Color.parseColor("#FFE0B2"));
        TextView text = new TextView(context);
        text.setText(label + " 广告");
        text.setTextColor(Color.parseColor("#4E342E"));
        text.setGravity(Gravity.CENTER);
        panel.addView(text, new FrameLayout.LayoutParams(-1, -1));
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) onClick.run();
            }
        });
        return panel;
    }

    /** adds a close (or skip) control in the top corner of the panel */
    public static TextView addClose(ViewGroup panel, String word, final Runnable onClose) {
        TextView close = new TextView(panel.getContext());
        close.setTag(TAG_CLOSE);
        close.setText(word);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.parseColor("#80000000"));
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClose != null) onClose.run();
            }
        });
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return close;
    }

    /** runs onShown once the view is on screen */
    public static void onShown(View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            onShown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * A full-screen ad over the activity (video, interstitial): onShow when it opens, onClick
     * on a tap on the creative, onClose when the user closes it.
     */
    public static Dialog show(Activity activity, String label, Runnable onShow, Runnable onClick,
                              final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout panel = creative(activity, label, onClick);
        addClose(panel, "关闭", new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (onClose != null) onClose.run();
            }
        });
        dialog.setContentView(panel);
        dialog.setCancelable(false);
        dialog.show();
        if (onShow != null) onShow.run();
        return dialog;
    }

    /**
     * A splash in the container: onShow when it is on screen, onClick on a tap, onDismiss once,
     * on "跳过" or when its time is up.
     */
    public static FrameLayout splash(Context context, String label, Runnable onShow, Runnable onClick,
                                     final Runnable onDismiss) {
        final FrameLayout panel = creative(context, label, onClick);
        final boolean[] done = {false};
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (done[0]) return;
                done[0] = true;
                if (onDismiss != null) onDismiss.run();
            }
        };
        addClose(panel, "跳过", dismiss);
        onShown(panel, new Runnable() {
            @Override
            public void run() {
                if (onShow != null) onShow.run();
                postDelayed(dismiss, SPLASH_MILLIS);
            }
        });
        return panel;
    }
}
