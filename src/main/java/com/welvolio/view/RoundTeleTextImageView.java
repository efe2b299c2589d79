/*
 * Clips its drawing to a rectangle whose top two corners are rounded and whose bottom corners stay
 * square, then lets the normal ImageView drawing run inside that clip. It also clears its drawable
 * when it is detached from the window.
 */
package com.welvolio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 顶部圆角ImageView
 */
public class RoundTeleTextImageView extends ImageView {

    private Context mContext;

    public RoundTeleTextImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public RoundTeleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public RoundTeleTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.setImageDrawable(null);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 4 dp converted to pixels plus 0.5, so a screen density of 2.0 gives 8.5
        // px.
        float radius = 0.5F + 4.0F * this.mContext.getResources().getDisplayMetrics().density;
        // addRoundRect reads x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top two corners are rounded.
        float[] radiuses = {radius, radius, radius, radius, 0, 0, 0, 0};
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0.0F, 0.0F, width, height);
        path.addRoundRect(rectF, radiuses, Path.Direction.CW);
        // The clip has to be in place before super.onDraw, so the image is drawn already cut to
        // the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
