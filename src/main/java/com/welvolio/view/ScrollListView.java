/*
 * A list that measures to the full height of all its items, for placing inside a scrolling parent.
 */
package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {
  public ScrollListView(Context context) {
      super(context);
  }

  public ScrollListView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public ScrollListView(Context context, AttributeSet attrs,
                        int defStyle) {
      super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Integer.MAX_VALUE >> 2 is the largest size that stays clear of the spec's two mode bits,
      // so AT_MOST with it leaves room for every row.
      int expandSpec = MeasureSpec.makeMeasureSpec(
              Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
