/*
 * ListView that reorders rows when its adapter is a ReorderAdapter. onInterceptTouchEvent claims a
 * press that lands on a visible grip inside a row, records that row and marks the adapter as
 * dragging. From then on, onTouchEvent moves the row each time the finger crosses into another
 * row, and it ends the drag on release or cancel. With any other adapter, or with a press off the
 * grip, touches go to the plain ListView.
 */
package com.welvolio.view.draglist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvolio.R;
import com.welvolio.adapter.ReorderAdapter;

/**
 * 拖拽排序列表: pressing a row's grip (R.id.grip) picks the row up, moving the finger over other
 * rows moves it there through the adapter's pending list, and lifting the finger drops it.
 */
public class DragListView extends ListView {
    private ReorderAdapter reorderAdapter;
    /**
     * Position of the row being dragged, or INVALID_POSITION when no drag is under way.
     */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the field, which turns dragging off.
        reorderAdapter = adapter instanceof ReorderAdapter ? (ReorderAdapter) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (reorderAdapter != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // getChildAt counts only the rows on screen, so the list position is turned into a
            // child index by subtracting the first visible position.
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            View grip = row == null ? null : row.findViewById(R.id.grip);
            if (grip != null && grip.getVisibility() == View.VISIBLE) {
                Rect hit = new Rect();
                grip.getHitRect(hit);
                // The grip's hit rectangle is in the row's coordinates, so the touch point is
                // shifted by the row's left and top.
                if (hit.contains((int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop())) {
                    dragPosition = position;
                    reorderAdapter.setRowHeight(row.getHeight());
                    reorderAdapter.setSelectedPosition(position);
                    reorderAdapter.setDragging(true);
                    // Returning true takes the gesture away from the rows, so the moves and the
                    // release reach onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (target != INVALID_POSITION && target != dragPosition) {
                reorderAdapter.resetPending();
                reorderAdapter.moveItem(dragPosition, target);
                reorderAdapter.commitPending();
                // moveItem never moves a row above the first one
                dragPosition = Math.max(target, 1);
                reorderAdapter.setSelectedPosition(dragPosition);
                reorderAdapter.notifyDataSetChanged();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
            reorderAdapter.setDragging(false);
            reorderAdapter.setSelectedPosition(-1);
            reorderAdapter.notifyDataSetChanged();
        }
        // Every event of a drag is consumed, so the list does not scroll while a row is being
        // carried.
        return true;
    }
}
