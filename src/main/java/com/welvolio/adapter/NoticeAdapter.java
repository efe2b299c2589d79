/*
 * Shows notices from string maps: the title parsed as HTML, the content as plain text, and an icon
 * visible only when "state" is "1". Rows are recycled through a NoticeHolder kept as the view's
 * tag.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
    private Activity activity;
    private List<Map<String, String>> items = new ArrayList();

    public NoticeAdapter(Activity activity, List<Map<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Inner rather than static, so each holder keeps a reference to its adapter.
     */
    class NoticeHolder {
        ImageView icon;
        TextView titleView;

        TextView contentView;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Neither the entry nor a distinct id is exposed (getItemId is always 0), so click handlers
     * must index the list by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        NoticeHolder holder;
        if (convertView == null) {
            holder = new NoticeHolder();
            newView = LayoutInflater.from(this.activity).inflate(R.layout.item_notice, null);
            holder.titleView = (TextView) newView.findViewById(2131233400);
            holder.contentView = (TextView) newView.findViewById(R.id.txt_content);
            holder.icon = (ImageView) newView.findViewById(R.id.icon);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (NoticeHolder) newView.getTag();
        }
        Map<String, String> map = this.items.get(position);
        // Html.fromHtml turns markup in the title into styled text, while the content is shown
        // verbatim.
        holder.titleView.setText(Html.fromHtml(map.get("title")));
        holder.contentView.setText(map.get("content"));
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the icon's space, so the
        // text lines up whether or not the notice is in state 1.
        if (TextUtils.equals(map.get("state"), "1")) {
            holder.icon.setVisibility(0);
        } else {
            holder.icon.setVisibility(4);
        }
        return newView;
    }
}
