/*
 * Renders dynamic entries, each a string map with "type", "image", "title", "dynamicId" and
 * "userAccessToken", in one of two layouts inside a shared row. getView picks the layout by type,
 * loads the image through ImageLoader2 without caching, and binds a click that opens
 * CooperationUserHomeWorkActivity for that entry. setItems swaps the backing list and refreshes
 * the view.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.CooperationUserHomeWorkActivity;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Starts empty so getCount is 0 before setItems is called.
     */
    private List<Map<String, String>> items = new ArrayList();




    public DynamicAdapter(Activity activity) {
        this.activity = activity;

    }

    /**
     * Keeps the given list by reference, so later edits to it appear only after another
     * notifyDataSetChanged.
     */
    public void setItems(List<Map<String, String>> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map, so callers wanting the entry must read it from
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        // Declared inside getView, but every call uses this one class, so casting a recycled row's
        // tag succeeds.
        class DynamicHolder {
            TextView typeOneTitle;
            ImageView typeOneImage;
            View typeOneLayout;
            TextView typeTwoTitle;
            ImageView typeTwoImage;
            View typeTwoLayout;
            View container;
        }
        DynamicHolder holder;
        if (convertView == null) {
            holder = new DynamicHolder();
            newView = LayoutInflater.from(this.activity).inflate(R.layout.item_dynamic, null);
            holder.container = newView.findViewById(2131233635);
            holder.typeOneLayout = newView.findViewById(R.id.type_one);
            holder.typeOneImage = newView.findViewById(R.id.work_one_img);
            holder.typeTwoLayout = newView.findViewById(R.id.type_two);
            holder.typeTwoImage = newView.findViewById(R.id.work_two_img);
            holder.typeTwoTitle = newView.findViewById(R.id.work_two_title);
            holder.typeOneTitle = newView.findViewById(R.id.work_one_title);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (DynamicHolder) newView.getTag();
        }
        final Map<String, String> item = this.items.get(position);
        // Only type "2" uses the type_one views; any other value, including a missing type, falls
        // to type_two, and each branch hides the other layout because rows are recycled.
        if (TextUtils.equals(item.get("type"), "2")) {
            holder.typeOneLayout.setVisibility(View.VISIBLE);
            holder.typeTwoLayout.setVisibility(View.GONE);
            ImageLoader2.loadImageNoCache(item.get("image"), holder.typeOneImage);
            holder.typeOneTitle.setText(item.get("title"));
        } else {
            holder.typeOneLayout.setVisibility(View.GONE);
            holder.typeTwoLayout.setVisibility(View.VISIBLE);
            ImageLoader2.loadImageNoCache(item.get("image"), holder.typeTwoImage);
            holder.typeTwoTitle.setText(item.get("title"));
        }
        // A new listener is set on each bind, so a recycled row opens the entry it now shows and
        // not the one it was created for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                // Both values go to the next screen as navigation parameters; a key absent from
                // the map is passed as null.
                params.put("dynamicId", item.get("dynamicId"));
                params.put("userAccessToken", item.get("userAccessToken"));
                ActivityNavigator.launchWithParams(activity, CooperationUserHomeWorkActivity.class, params);
            }
        });
        return newView;
    }
}
