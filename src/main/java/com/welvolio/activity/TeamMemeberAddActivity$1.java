package com.welvolio.activity;

import com.welvolio.adapter.MapListAdapter;

import java.util.Map;

/**
 * The row binder of the user search in TeamMemeberAddActivity: TeamMemberAddBinder fills the row,
 * then the row opens the user's home page and the button invites the user into the team.
 */
class TeamMemeberAddActivity$1 extends TeamMemberAddBinder {

    TeamMemeberAddActivity$1(TeamMemeberAddActivity activity) {
        super(activity);
    }

    @Override
    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
        // The base binder fills the row first. The listeners below are set on top of it.
        super.handle(holder, map, position);
        // Listeners are set anew on every bind because rows are recycled for other positions.
        holder.layouts.get(0).setOnClickListener(new TeamMemeberAddActivity$1$1(this, map, position));
        holder.buttons.get(0).setOnClickListener(new TeamMemeberAddActivity$1$2(this, position));
    }
}
