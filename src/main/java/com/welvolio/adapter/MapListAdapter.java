/*
 * Adapts a list of string maps to rows of one layout. getView inflates the layout once per new row
 * and builds a ViewHolder that sorts the row's tagged views into named lists. It stores that
 * holder on the row under R.id.map_list_holder. Each call then hands the holder, the row's map and
 * its position to the ItemBinder, which sets the contents. The data list is held by reference, so
 * callers either change it and call notifyDataSetChanged or swap it through setData.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器: one row per map, inflated from a layout and bound by an ItemBinder.
 * <p>
 * The row's views reach the binder through the ViewHolder lists: a view goes into every list
 * named in its {@code android:tag} (several names separated by blanks or commas, e.g.
 * {@code android:tag="texts"} or {@code android:tag="views layouts"}), in layout order, so
 * {@code holder.texts.get(1)} is the second view tagged "texts".
 */
public class MapListAdapter extends BaseAdapter {

    public interface ItemBinder {
        /**
         * Called on every display of a row, recycled rows included, so it must set each view it
         * uses rather than only the ones that differ.
         */
        void handle(ViewHolder holder, Map<String, String> item, int position);
    }

    /** A list whose get() hands the view back as the type the caller needs. */
    public static class ViewList {
        private final List<View> list = new ArrayList<View>();

        /**
         * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
         * where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T get(int index) {
            return (T) list.get(index);
        }

        public int size() {
            return list.size();
        }
    }

    public static class ViewHolder {
        public List<TextView> textViews = new ArrayList<TextView>();
        public List<TextView> texts = new ArrayList<TextView>();
        public List<TextView> tvLabels = new ArrayList<TextView>();
        public List<TextView> nameViews = new ArrayList<TextView>();
        public List<TextView> titles = new ArrayList<TextView>();
        public List<TextView> contentViews = new ArrayList<TextView>();
        public List<ImageView> imageViews = new ArrayList<ImageView>();
        public List<ImageView> images = new ArrayList<ImageView>();
        public List<ImageView> selectViews = new ArrayList<ImageView>();
        public List<ImageView> logoViews = new ArrayList<ImageView>();
        public List<ImageView> logos = new ArrayList<ImageView>();
        public List<ImageView> marks = new ArrayList<ImageView>();
        public List<ImageView> buttonViews = new ArrayList<ImageView>();
        public List<ImageView> ivActions = new ArrayList<ImageView>();
        public List<EditText> editTexts = new ArrayList<EditText>();
        public List<EditText> edits = new ArrayList<EditText>();
        public List<EditText> edtFields = new ArrayList<EditText>();
        public List<EditText> edtContacts = new ArrayList<EditText>();
        public List<Button> buttons = new ArrayList<Button>();
        public List<View> views = new ArrayList<View>();
        public List<View> layouts = new ArrayList<View>();
        public List<View> cells = new ArrayList<View>();
        public List<View> clickViews = new ArrayList<View>();
        public List<View> itemViews = new ArrayList<View>();
        public List<View> actions = new ArrayList<View>();
        public List<View> editViews = new ArrayList<View>();
        public List<View> btnSelects = new ArrayList<View>();
        public List<View> vipViews = new ArrayList<View>();
        /**
         * These ViewList fields return a view as whatever type the caller assigns it to, unlike
         * the typed lists above.
         */
        public ViewList avatars = new ViewList();
        public ViewList avatarViews = new ViewList();

        public ViewHolder(View root) {
            collect(root);
        }

        /**
         * Walks the row tree depth-first, a parent before its children, which gives the layout
         * order that the lists keep.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void collect(View view) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                // Splits on runs of blanks and commas, so "views layouts" and "views,layouts" both
                // yield two names. A leading separator yields an empty first name, which is
                // skipped.
                for (String name : ((String) tag).split("[\\s,]+")) {
                    if (name.length() == 0) {
                        continue;
                    }
                    try {
                        // getField finds the public field with this name by reflection and reads
                        // it from this holder.
                        Object field = ViewHolder.class.getField(name).get(this);
                        // A ViewList is filled through its inner list; every other field is
                        // treated as a raw List.
                        if (field instanceof ViewList) {
                            ((ViewList) field).list.add(view);
                        } else {
                            ((List) field).add(view);
                        }
                    } catch (NoSuchFieldException e) {
                        // a tag that is not a list name is left alone
                    } catch (IllegalAccessException e) {
                        // getField only returns public fields, so this is rethrown unchecked
                        // rather than handled.
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Descends into containers only after the container's own tag has been handled.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i));
                }
            }
        }
    }

    private final Context context;
    /**
     * Not final, so setData can swap it. It may be null, which getCount treats as empty.
     */
    private List<Map<String, String>> data;
    private final ItemBinder binder;
    private final int layoutId;

    public MapListAdapter(Context context, List<Map<String, String>> data, ItemBinder binder, int layoutId) {
        this.context = context;
        this.data = data;
        this.binder = binder;
        this.layoutId = layoutId;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Behaves the same as setData.
     */
    public void setItems(List<Map<String, String>> data) {
        setData(data);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            // Stored under a resource id key, which leaves the row's plain tag free for the
            // layout's own tag string that collect reads.
            convertView.setTag(R.id.map_list_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.map_list_holder);
        }
        // With no binder, a row shows as inflated, or as last bound if it was recycled.
        if (binder != null) {
            binder.handle(holder, data.get(position), position);
        }
        return convertView;
    }
}
