/*
 * Adapts a list of object-valued maps to rows of one layout. getView inflates the layout for new
 * rows, collects the row's tagged views into a ProvinceViewHolder, and keeps it on the row under
 * R.id.map_list_holder. It then passes the holder, map and position to the handler. The holder
 * offers five lists, and a tag name matching none of them is ignored. ProviceItemHandler declares
 * nothing of its own, so an implementation of either interface can be passed as the handler.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvolio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 省市列表适配器: one row per area map ({@code Map<String, Object>}), bound by a ProvinceItemHandler.
 * Row views reach the handler the way MapListAdapter hands them on: each view goes into the
 * ProvinceViewHolder lists named in its {@code android:tag}, in layout order.
 */
public class ProvinceListAdapter extends BaseAdapter {

    public interface ProvinceItemHandler {
        /**
         * Called on every display of a row, recycled rows included, so it must set each view it
         * uses.
         */
        void handle(ProvinceViewHolder holder, Map<String, Object> item, int position);
    }

    /** The same handler under its other spelling. */
    public interface ProviceItemHandler extends ProvinceItemHandler {
    }

    public static class ProvinceViewHolder {
        public List<TextView> textViews = new ArrayList<TextView>();
        public List<TextView> texts = new ArrayList<TextView>();
        public List<View> views = new ArrayList<View>();
        public List<View> itemViews = new ArrayList<View>();
        public List<View> clickViews = new ArrayList<View>();

        public ProvinceViewHolder(View root) {
            collect(root);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void collect(View view) {
            if (view.getTag() instanceof String) {
                // Unlike MapListAdapter, empty names are not skipped here. An empty name finds no
                // field and is dropped by the NoSuchFieldException branch.
                for (String name : ((String) view.getTag()).split("[\\s,]+")) {
                    try {
                        ((List) ProvinceViewHolder.class.getField(name).get(this)).add(view);
                    } catch (NoSuchFieldException e) {
                        // not a list name
                    } catch (IllegalAccessException e) {
                        // getField only returns public fields, so this is rethrown unchecked
                        // rather than handled.
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    private final Context context;
    /**
     * Final and held by reference, so rows change only by mutating this list and calling
     * notifyDataSetChanged.
     */
    private final List<Map<String, Object>> data;
    private final ProvinceItemHandler handler;
    private final int layoutId;

    public ProvinceListAdapter(Context context, List<Map<String, Object>> data, ProvinceItemHandler handler, int layoutId) {
        this.context = context;
        this.data = data;
        this.handler = handler;
        this.layoutId = layoutId;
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
        ProvinceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ProvinceViewHolder(convertView);
            // Kept under an id key, which leaves the plain tag free for the layout's tag string.
            convertView.setTag(R.id.map_list_holder, holder);
        } else {
            holder = (ProvinceViewHolder) convertView.getTag(R.id.map_list_holder);
        }
        // A null handler leaves the row unbound.
        if (handler != null) {
            handler.handle(holder, data.get(position), position);
        }
        return convertView;
    }
}
