/*
 * A GridView that draws light grey separator lines between its cells after the children have been
 * drawn. It takes the column count from the width of the first child, then draws right and bottom
 * edges per cell according to where the cell sits in the row layout.
 */
package com.welvolio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		super(context);
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View firstChild = getChildAt(0);
		if (firstChild == null) {
			// 没有子项时无需画线
			return;
		}
		int columnWidth = firstChild.getWidth();
		int width = getWidth();
		// With equal-width cells this is the number of columns, e.g. a 1080-pixel-wide grid with
		// 360-pixel cells gives 3.
		int columnCount = width / columnWidth;
		int childCount = getChildCount();
		Paint paint;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#DCDCDC"));
		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			int newCellIndex = i + 1;
			// Take 7 cells in 3 columns. Cells 3 and 6 end a row and get only a bottom line. Cell
			// 7 is past 7 − 7 % 3 = 6, so it sits in the short last row and gets only a right
			// line. Every other cell gets both a right line and a bottom line.
			if (newCellIndex % columnCount == 0) {
				float x1 = cellView.getLeft();
				float y1 = cellView.getBottom();
				float x2 = cellView.getRight();
				float y2 = cellView.getBottom();
				canvas.drawLine(x1, y1, x2, y2, paint);
			} else if ((newCellIndex > (childCount - (childCount % columnCount)))) {
				float x1 = cellView.getRight();
				float y1 = cellView.getTop();
				float x2 = cellView.getRight();
				float y2 = cellView.getBottom();
				canvas.drawLine(x1, y1, x2, y2, paint);
			} else {
				float x1 = cellView.getRight();
				float y1 = cellView.getTop();
				float x2 = cellView.getRight();
				float y2 = cellView.getBottom();
				float x3 = cellView.getLeft();
				float y3 = cellView.getBottom();
				float x4 = cellView.getRight();
				float y4 = cellView.getBottom();
				canvas.drawLine(x1, y1, x2, y2, paint);
				canvas.drawLine(x3, y3, x4, y4, paint);
			}
		}

		// Fills the empty slots of a short last row with one vertical line each, starting at the
		// last cell's right edge and stepping one cell width per slot. With 7 cells in 3 columns
		// there are 2 empty slots, so lines are drawn at that right edge and one cell width beyond
		// it.
		if (childCount % columnCount != 0) {
			for (int j = 0; j < (columnCount - (childCount % columnCount)); j++) {
				View lastCellView = getChildAt(childCount - 1);
				float x = lastCellView.getRight() + (lastCellView.getWidth() * j);
				float y1 = lastCellView.getTop();
				float y2 = lastCellView.getBottom();
				canvas.drawLine(x, y1, x, y2, paint);
			}
		}
	}
}
