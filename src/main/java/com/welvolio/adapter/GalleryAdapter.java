/*
 * Feeds a Gallery with images that Picasso loads from local file paths stored under "image",
 * repeating the list endlessly by reporting a huge item count and wrapping positions in getView.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welvolio.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> items;


    public GalleryAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reports an unbounded count (none when the list is empty) so the gallery can scroll
        // without end; getView maps positions back onto the list.
        return this.items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw position, which can far exceed the list size.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        GalleryHolder holder;
        if (convertView == null) {
            holder = new GalleryHolder();
            // The row is the ImageView itself, with MATCH_PARENT width and WRAP_CONTENT height.
            newView = holder.imageView = new ImageView(this.context);
            holder.imageView.setAdjustViewBounds(true);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setLayoutParams(new Gallery.LayoutParams(-1, -2));
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (GalleryHolder) convertView.getTag();
        }
        // The item count is unbounded, so the position wraps around the list
        Picasso.with(holder.imageView.getContext()).load(new File(this.items.get(position % this.items.size()).get("image"))).config(Bitmap.Config.RGB_565).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).into(holder.imageView);
        return newView;
    }

    private static class GalleryHolder {
        ImageView imageView;
    }
}
