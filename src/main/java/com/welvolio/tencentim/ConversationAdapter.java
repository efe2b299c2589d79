/*
 * Binds a list of ConversationItem objects to the rows of an Android list view. Each row is
 * inflated from R.layout.message_item only when no recycled row is available, and its child views
 * are cached in a ViewHolder stored as the row's tag. setItems replaces the whole list with a copy
 * of the given elements and tells the list to redraw. getView then fills each row from the item at
 * that position, showing or hiding the unread badge, the mention marker and the type marker.
 */
package com.welvolio.tencentim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter. setItems copies elements into this list rather than keeping the
     * caller's list, so later changes to that list do not reach the view until setItems is called
     * again.
     */
    List<ConversationItem> items = new ArrayList<>();

    public ConversationAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ConversationItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // Without this call the list view keeps drawing the old rows and the old row count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from the items list inside getView; neither getItem nor getItemId
        // maps a position to its data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. A recycled row brings its holder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            viewHolder.container = convertView.findViewById(R.id.content);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.message);
            viewHolder.unreadText = (TextView) convertView.findViewById(R.id.unread);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type);
            viewHolder.container = convertView.findViewById(R.id.content);
            viewHolder.mentionText = (TextView) convertView.findViewById(R.id.mention);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConversationItem item = items.get(position);
        ImageLoader2.loadThumbnail38(item.getAvatarUrl(), viewHolder.avatar);
        viewHolder.nameText.setText(item.getNickName());
        viewHolder.timeText.setText(item.getLastTime());
        viewHolder.messageText.setText(item.getLastMessage());
        // A count of zero hides the badge with INVISIBLE rather than GONE, so the badge keeps its
        // space in the row. A count of 3 shows the text "3".
        if (item.getUnreadCount() == 0) {
            viewHolder.unreadText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.unreadText.setVisibility(View.VISIBLE);
            viewHolder.unreadText.setText(String.valueOf(item.getUnreadCount()));
        }
        // The type marker is decided only when the item is not mentioned; in that case a message
        // type of 2 shows it and any other type hides it.
        if (item.isMentioned()) {
            viewHolder.mentionText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mentionText.setVisibility(View.GONE);
            if (item.getMessageType() == 2) {
                viewHolder.typeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.typeText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Cache of one row's child views, kept in the row's tag so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView messageText;
        public TextView unreadText;
        public TextView mentionText;
        public TextView typeText;
        private View container;
    }
}
