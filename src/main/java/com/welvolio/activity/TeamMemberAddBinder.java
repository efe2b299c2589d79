/*
 * Binds one team-member row from a string map and wires its two actions. The row shows an avatar
 * thumbnail, a title made of the role name plus the member name, and the phone number. Tapping the
 * row opens TeamMemeberEditActivity for that member. The row's button asks for confirmation before
 * removing the member from the owning activity's list.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.RoleNames;
import com.welvolio.view.AlertDialog;

import java.util.Map;

class TeamMemberAddBinder implements MapListAdapter.ItemBinder {
	/**
	 * Owning screen; its dataList and userAdapter are read and changed when a row is deleted.
	 */
	final TeamMemeberAddActivity activity;
	
    TeamMemberAddBinder(TeamMemeberAddActivity teammemeberaddactivity) {
    	this.activity = teammemeberaddactivity;
    }

    @Override
    public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> map, final int position) {
        ImageLoader2.loadThumbnail38(map.get("avatar"), holder.images.get(0));
        // The role code is mapped to a display name and joined to the member name with one space.
        holder.texts.get(0).setText((new StringBuilder(String.valueOf(RoleNames.getRoleNameByCode(map.get("role"))))).append(" ").append(map.get("name")).toString());
        holder.texts.get(1).setText(map.get("phone"));
        holder.layouts.get(0).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Type 1, the row's fields and its position go to the edit screen; request code 2
                // lets the activity's onActivityResult tell this launch apart.
                bundle.putInt("type", 1);
                bundle.putString("avatar", map.get("avatar"));
                bundle.putString("role", map.get("role"));
                bundle.putString("userId", map.get("userId"));
                bundle.putString("name", map.get("name"));
                bundle.putString("phone", map.get("phone"));
                bundle.putInt("position", position);
                Intent intent = new Intent(activity, TeamMemeberEditActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 2);
            }
        });
        holder.buttons.get(0).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The prompt reads the name from the activity's live dataList at the bound
                // position, not from the captured map.
                new AlertDialog(activity).builder().setTitle("\u63d0\u793a").setMsg((new StringBuilder("\u4f60\u786e\u5b9a\u8981\u5220\u9664")).append(((Map)activity.dataList.get(position)).get("name").toString()).append("\u5417?").toString()).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    public void onClick(View view0) {
                        // Removes by the position captured when the row was bound;
                        // notifyDataSetChanged then rebinds the rows, so later taps use fresh
                        // positions.
                        activity.dataList.remove(position);
                        activity.userAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                    public void onClick(View view0) {
                    }
                }).show();
            }
        });
    }
}
