/*
 * A PopupWindow holding one ImageView. show places it one anchor height above the anchor, then
 * slides it up while fading it out over 800 ms and dismisses it at the end. It takes no touches
 * and has a transparent background, so only the image set by setImage is seen.
 */
package com.welvolio.view.zanview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 点赞动画: show(anchor) floats the image up from the anchor while it fades out.
 */
public class ZanView extends PopupWindow {
    private final ImageView imageView;

    public ZanView(Context context) {
        super(context);
        imageView = new ImageView(context);
        setContentView(imageView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void show(View anchor) {
        // A second show during a running animation dismisses the first and starts over, so rapid
        // taps restart rather than stack.
        if (isShowing()) {
            dismiss();
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates: an anchor at (200, 900) with height 60 puts the popup's top-left at
        // (200, 840).
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - anchor.getHeight());
        AnimationSet set = new AnimationSet(true);
        // Rises by 1.5 anchor heights, 90 px for a 60 px anchor. AnimationSet(true) gives both
        // animations one interpolator, and the 800 ms duration covers both.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -anchor.getHeight() * 1.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs dismiss on a later main-thread turn instead of removing the window
                // from inside the animation callback.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(set);
    }
}
