/*
 * Lists users from string maps with avatar, name and an optional cooperation price, and opens a
 * user's cooperation home on tap. Rows are inflated with the given context and recycled through
 * UserHolder, while navigation goes through the activity.
 */
package com.welvolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Map<String, String>> items = new ArrayList();
    private Context context;

    class UserHolder {
        VipImageView avatar;
        View container;
        TextView nameView;
        TextView priceView;
    }

    public UserListAdapter(Activity activity, Context context, List<Map<String, String>> items) {
        this.activity = activity;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Neither the entry nor a distinct id is exposed (getItemId is always 0); each row's own
        // click listener carries its entry instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        UserHolder holder;
        if (convertView == null) {
            holder = new UserHolder();
            newView = LayoutInflater.from(this.context).inflate(R.layout.item_user, null);
            holder.container = newView.findViewById(R.id.container);
            holder.avatar = newView.findViewById(R.id.avatar);
            holder.nameView = newView.findViewById(R.id.txt_name);
            holder.priceView = newView.findViewById(R.id.txt_coop_price);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (UserHolder) newView.getTag();
        }
        final Map<String, String> item = this.items.get(position);
        holder.avatar.setImage(item.get("avatar"), 38);
        holder.nameView.setText(item.get("name"));
        String price = item.get("price");
        // Hidden when the price is missing, empty or exactly "0"; "200" shows as "200元", while a
        // value such as "0.00" still shows because only the exact string "0" is checked.
        if (TextUtils.isEmpty(price) || TextUtils.equals(price, "0")) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(price + "元");
        }
        // Rebound on each call, so a recycled row opens the user it currently shows, passing that
        // map's userAccessToken and role.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startCooperationUserHome(activity, item.get("userAccessToken"), item.get("role"));
            }
        });
        return newView;
    }
}
