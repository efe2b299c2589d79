/*
 * Draws the 27 entries of letters in equal-height rows. A touch maps its y to a row, and each time
 * that row changes the view calls the listener and shows the letter in the optional TextView.
 * choose holds the highlighted row, drawn in blue, and goes back to -1 with the TextView hidden on
 * release or cancel.
 */
package com.welvolio.view.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引: touching a letter tells the listener and shows the letter in the given TextView.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no row is highlighted; only dispatchTouchEvent changes it.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF1E88E5") : Color.parseColor("#FF666666"));
            // Ascent is negative, so subtracting half of descent plus ascent from the row centre
            // puts the glyph's vertical middle on that centre.
            canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5.0, which is row 5, "F". A y past
        // either end falls outside 0..26 and the range check below ignores it.
        int c = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Comparing with choose means a drag within one row calls the listener only once.
        if (c != choose && c >= 0 && c < letters.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consuming every event here keeps the whole gesture on the strip, so onTouchEvent is
        // never reached.
        return true;
    }
}
