/*
 * A vertical LinearLayout that builds one row for each item of a BaseAdapter, with no scrolling
 * and no view recycling. Each row is a vertical wrapper that holds the adapter's item view
 * followed by an ImageView divider. Click and long-click listeners attach to the item view and
 * report the wrapper and the item position. Listeners and divider are read only while rows are
 * built, so they must be set before setAdapter, or the rows rebuilt with notifyChange afterwards.
 */
package com.welvolio.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvolio.R;

public class LinearListView extends LinearLayout {

	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private BaseAdapter adapter;
	/**
	 * Set this to -1 to suppress the divider.
	 */
	private int divider = R.mipmap.icon_line;

	public LinearListView(Context context) {
		super(context);
		initAttr(null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr(attrs);
	}

	/**
	 * Appends rows only for adapter positions at or after the current child count, leaving
	 * existing rows untouched. With 3 rows shown and an adapter that now holds 5 items, only
	 * positions 3 and 4 are built. Changed or removed items are not picked up by this call.
	 */
	public void addViews(){
        final int count = getChildCount();
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = count ; i < adapter.getCount(); i++) {
            final LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Both convertView and parent are null, so every row gets a freshly created item view
            // from the adapter.
            View view = adapter.getView(i, null, null);
            //添加点击事件
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The view passed out is the wrapper layout, not the item view the user
                        // touched.
                        onItemClickListener.onItemClick(LinearListView.this, layout, index, adapter.getItem(index));
                    }
                }
            });
            // A long-click handler is attached only when a listener exists at build time; rows
            // built earlier keep none until they are rebuilt.
            if (onItemLongClickListener != null) {
                final int position = i;
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemLongClick(LinearListView.this, layout, position, adapter.getItem(position));
                        }
                        // Returning false leaves the long press unconsumed, so a normal click may
                        // still be delivered when the finger lifts.
                        return false;
                    }
                });
            }
            ImageView imageView = new ImageView(getContext());
            if (divider != -1) {
                imageView.setBackgroundResource(divider);
            }
            imageView.setLayoutParams(layoutParams);

            layout.addView(view);
            layout.addView(imageView);
            addView(layout, i);
        }
    }

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void initAttr(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Clears every row and rebuilds them all from the adapter, which must be non-null here.
	 * Because removeAllViews runs first, count is 0 and the loop covers every position.
	 */
	public void notifyChange() {
		removeAllViews();
		final int count = getChildCount();
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (int i = count; i < adapter.getCount(); i++) {
			final LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			View view = adapter.getView(i, null, null);
			//添加点击事件
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(LinearListView.this, layout, index, adapter.getItem(index));
					}
				}
			});
			if (onItemLongClickListener != null) {
				final int position = i;
				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onItemLongClickListener != null) {
							onItemLongClickListener.onItemLongClick(LinearListView.this, layout, position, adapter.getItem(position));
						}
						return false;
					}
				});
			}
			ImageView imageView = new ImageView(getContext());
			if (divider != -1) {
				imageView.setBackgroundResource(divider);
			}
			imageView.setLayoutParams(layoutParams);

			layout.addView(view);
			layout.addView(imageView);
			addView(layout, i);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}

	}

	/**
	 * Sets the adapter and builds every row at once, so a null adapter fails in notifyChange.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		notifyChange();
	}
	/**
	 * Applies only to rows built after this call.
	 */
	public void setDivider(int divider) {
		this.divider = divider;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, Object object);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(ViewGroup parent, View view, int position, Object object);
	}
}
