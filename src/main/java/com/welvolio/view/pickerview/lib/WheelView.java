/*
 * Custom View that draws up to nine item rows, taken from the adapter around currentItem and
 * centred on the middle line. A drag adds to offset, which shifts the drawn position by offset /
 * itemHeight items. On release that is rounded to an item, or a short tap picks the tapped row.
 * selectPosition stores the result and calls the listener only when the index changed, while
 * setCurrentItem and setAdapter change the index silently.
 */
package com.welvolio.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welvolio.view.pickerview.adapter.WheelAdapter;
import com.welvolio.view.pickerview.listener.OnItemSelectedListener;

/**
 * 滚轮: shows the adapter's items around a centre line; dragging turns it, letting go settles on
 * the nearest item (tapping an outer item turns to it) and tells the listener.
 */
public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP
    }

    /**
     * The measured height is seven item rows.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private String label;
    private boolean centerLabel = true;
    private DividerType dividerType = DividerType.FILL;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    /**
     * Twice the text size in pixels; all row spacing and drag maths use it.
     */
    private float itemHeight;
    /**
     * Drag distance in pixels since the press; it is positive when the finger moves down, which
     * brings earlier items into view.
     */
    private float offset;
    private float lastY;
    private float downY;
    private final int touchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paintCenter.setColor(0xFF2A2A2A);
        paintOuter.setColor(0xFFA8A8A8);
        paintDivider.setColor(0xFFD5D5D5);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setTextSize(float sp) {
        // Example: 18 sp at a scaled density of 3 gives 54 px text and 108 px rows, so onMeasure
        // asks for 756 px.
        float px = sp * getResources().getDisplayMetrics().scaledDensity;
        paintCenter.setTextSize(px);
        paintOuter.setTextSize(px);
        itemHeight = px * 2f;
        requestLayout();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter adapter moves the index to its last item, or to 0 when it is empty.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        // Drops any pending drag offset, so the wheel draws exactly on the new item.
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        paintOuter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item index for a position, wrapped on a cyclic wheel, -1 when outside. */
    private int indexAt(int position) {
        int n = count();
        if (n == 0) {
            return -1;
        }
        if (cyclic) {
            // Adding n before the second modulo turns negative positions into range: with 12
            // items, position -1 gives 11.
            return ((position % n) + n) % n;
        }
        return position >= 0 && position < n ? position : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count() == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Example with 100 px rows: currentItem 5 and offset 130 give pos 3.7, base 3 and frac
        // 0.7. At k = 1 the row is within half a row of the centre, so item 4 is drawn with the
        // centre paint 30 px below the middle line.
        float pos = currentItem - offset / itemHeight;
        int base = (int) Math.floor(pos);
        float frac = pos - base;
        // k runs from -4 to 4, one row beyond each edge of the seven visible rows, so rows sliding
        // in are drawn as well.
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int index = indexAt(base + k);
            if (index < 0) {
                continue;
            }
            float y = centerY + (k - frac) * itemHeight;
            boolean center = Math.abs(k - frac) < 0.5f;
            Paint paint = center ? paintCenter : paintOuter;
            String text = String.valueOf(adapter.getItem(index));
            // With centerLabel, the label is added only to the centre row; otherwise it is added
            // to every row.
            if (label != null && (!centerLabel || center)) {
                text = text + label;
            }
            // Subtracting half of descent plus ascent centres the text vertically on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        float left = 0, right = getWidth();
        if (dividerType == DividerType.WRAP) {
            // WRAP limits the dividers to the width of four digits plus the label, with 8 px on
            // each side, kept inside the view.
            float w = paintCenter.measureText("0000" + (label == null ? "" : label));
            left = Math.max(0, centerX - w / 2 - 8);
            right = Math.min(getWidth(), centerX + w / 2 + 8);
        }
        canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, paintDivider);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // A non-cyclic wheel stops at its ends: the offset is clamped so the position
                // stays between 0 and the last item.
                if (!cyclic) {
                    float pos = currentItem - offset / itemHeight;
                    if (pos < 0) {
                        offset = currentItem * itemHeight;
                    } else if (pos > count() - 1) {
                        offset = (currentItem - (count() - 1)) * itemHeight;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                // A release within the touch slop of the press counts as a tap. With 100 px rows
                // and a 700 px height, a tap at y 560 is 2.1 rows below the centre and rounds to
                // currentItem + 2.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    target = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                } else {
                    // After a drag the nearest item wins: currentItem 5 with offset 130 gives 3.7,
                    // which rounds to 4.
                    target = Math.round(currentItem - offset / itemHeight);
                }
                offset = 0;
                selectPosition(target);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectPosition(int position) {
        int n = count();
        if (n == 0) {
            return;
        }
        // A cyclic wheel wraps the position; a non-cyclic one clamps it to the first or last item.
        int index = cyclic ? indexAt(position) : Math.max(0, Math.min(n - 1, position));
        boolean changed = index != currentItem;
        currentItem = index;
        invalidate();
        if (changed && listener != null) {
            listener.onItemSelected(index);
        }
    }
}
