/*
 * Backs a drag-to-reorder list of members grouped under headers: rows with an access token show
 * avatar, name, grip and delete icon, and rows without one show only a header name. A drag edits a
 * separate pending copy: resetPending snapshots items, moveItem shifts entries in that copy, and
 * commitPending writes it back into items, which getCount and getView read. setSelectedPosition,
 * setAnimationDirection, setRowHeight and setDragging tell getView which row to blank and which
 * neighbours to slide by one row height. Delete taps go to the OnDeleteListener with the row's
 * position.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReorderAdapter extends BaseAdapter {
    private Context context;
    DisplayImageOptions displayOptions;
    private boolean dragging = false;
    OnDeleteListener listener;
    private List<Map<String, String>> items;
    private boolean animateEnabled = true;
    /**
     * -1 means no slide; 1 slides rows below the selected one up and 0 slides rows above it down,
     * as getView reads it.
     */
    private int animationDirection = -1;
    /**
     * Working copy edited by moveItem; items stays unchanged until commitPending.
     */
    private ArrayList<Map<String, String>> pendingItems = new ArrayList<>();
    private int rowHeight;
    private int selectedPosition = -1;

    public interface OnDeleteListener {
        void clickDelete(int i);
    }
    public ReorderAdapter(Context context, ArrayList<Map<String, String>> items, OnDeleteListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Avatars fall back to the default image while loading, for empty URLs and on failure, and
        // are cached in memory and on disk.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_avatar).showImageForEmptyUri(R.drawable.ic_default_avatar).showImageOnFail(R.drawable.ic_default_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private Animation createSlideAnimation(int newX, int newY) {
        // Types 1 and 0 are Animation.RELATIVE_TO_SELF and ABSOLUTE, so the row moves from its own
        // place by newX and newY pixels; fillAfter holds it there after the 100 ms, and the second
        // setInterpolator replaces the first.
        TranslateAnimation anim = new TranslateAnimation(1, 0.0f, 0, (float) newX, 1, 0.0f, 0, (float) newY);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    private void bindDeleteButton(final int position, View row) {
        if (row != null) {
            row.findViewById(R.id.del_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none the tap does nothing.
                    if (listener != null) {
                        listener.clickDelete(position);
                    }
                }
            });
        }
    }

    /**
     * Must run before moveItem, which reads positions from the pending copy.
     */
    public void resetPending() {
        this.pendingItems.clear();
        for (Object item : this.items) {
            this.pendingItems.add((Map<String, String>) item);
        }
    }

    /**
     * Example: pending A,B,C,D with moveItem(1,3) inserts B at 4, giving A,B,C,D,B, then removes
     * index 1, leaving A,C,D,B; moveItem(3,1) inserts D at 1 then removes index 4, leaving
     * A,D,B,C. A target of 0 becomes 1, so nothing lands above the first row, and moving down
     * needs dstPos + 1 within the list size or add throws.
     */
    public void moveItem(int srcPos, int dstPos) {
        Object item = getPendingItem(srcPos);
        if (dstPos == 0) {
            dstPos = 1;
        }
        if (srcPos < dstPos) {
            this.pendingItems.add(dstPos + 1, (Map<String, String>) item);
            this.pendingItems.remove(srcPos);
        } else {
            this.pendingItems.add(dstPos, (Map<String, String>) item);
            this.pendingItems.remove(srcPos + 1);
        }
        this.animateEnabled = true;
    }

    public Object getPendingItem(int position) {
        return this.pendingItems.get(position);
    }

    /**
     * Copies into the existing items list rather than replacing it, so holders of that list see
     * the new order; it does not call notifyDataSetChanged.
     */
    public void commitPending() {
        items.clear();
        for (Map<String,String> item : this.pendingItems) {
            items.add(item);
        }
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setRowHeight(int height) {
        this.rowHeight = height;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's
        // visibility, animation and delete listener start from the layout's defaults.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_order, null);
        bindDeleteButton(position, view);
        TextView userName = (TextView) view.findViewById(R.id.userName);
        View delButton = view.findViewById(R.id.del_icon);
        ImageView icon = (ImageView) view.findViewById(R.id.avatar);
        ImageView grip = (ImageView) view.findViewById(R.id.grip);
        Map<String, String> item = items.get(position);
        if (TextUtils.isEmpty(item.get("accessToken"))) {
            // Rows without an access token are group headers
            final String echName = item.get("echelonName");
            TextUtils.isEmpty(echName);
            userName.setText(echName);
            userName.setTextColor(context.getResources().getColor(R.color.dropdownitem_label));
            icon.setVisibility(View.GONE);
            delButton.setVisibility(View.GONE);
            grip.setVisibility(View.GONE);
        } else {
            userName.setText(item.get("name"));
            userName.setTextColor(context.getResources().getColor(R.color.dropdownitem_value));
            icon.setVisibility(View.VISIBLE);
            delButton.setVisibility(View.VISIBLE);
            grip.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.get("avatar"), icon, this.displayOptions);
        }
        if (this.animateEnabled) {
            // Outside a drag the selected row is blanked, with a transparent background and hidden
            // contents, leaving an empty slot in the list.
            if (position == this.selectedPosition && !this.dragging) {
                view.findViewById(R.id.apd).setBackgroundColor(0);
                view.findViewById(R.id.grip).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.del_icon).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.userName)).setVisibility(View.INVISIBLE);
            }
            // Example with selectedPosition 2 and rowHeight 80: direction 1 slides rows 3 and
            // later by -80 (up), direction 0 slides rows 0 and 1 by +80 (down); other rows and
            // other directions return without animation.
            if (this.animationDirection != -1) {
                int newY = 0;
                if (this.animationDirection == 1) {
                    if (position > this.selectedPosition) {
                        newY = -this.rowHeight;
                    } else {
                        return view;
                    }
                } else if (this.animationDirection == 0) {
                    if (position < this.selectedPosition) {
                        newY = this.rowHeight;
                    } else {
                        return view;
                    }
                } else {
                    return view;
                }
                view.startAnimation(createSlideAnimation(0, newY));
            }
        }
        return view;
    }

    public void setAnimationDirection(int value) {
        this.animationDirection = value;
    }

    public void setSelectedPosition(int value) {
        this.selectedPosition = value;
    }

    public void setDragging(boolean value) {
        this.dragging = value;
    }
}
