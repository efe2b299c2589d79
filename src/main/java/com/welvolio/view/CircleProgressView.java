/*
 * Draws a full grey ring and then a coloured arc whose sweep is the stored progress, redrawn after
 * each setProgress.
 */
package com.welvolio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：a grey ring with the progress (0-100) drawn over it as an arc from the top.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamps into 0 to 100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a tenth of the shorter side; a 100 by 100 view gets a 10 px stroke and an oval
        // from 10 to 90, and the stroke's half-width on either side keeps the ring inside the
        // view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#E8546F"));
        // Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per point, so 25 gives
        // a quarter turn.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
