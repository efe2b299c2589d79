/*
 * Click handler for a search-result row that opens the member's home page in WebActivity, titled
 * with the row's name followed by a fixed suffix.
 */
package com.welvolio.activity;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

class TeamMemeberAddActivity$1$1 implements View.OnClickListener {
    final TeamMemeberAddActivity$1 callback;
    final Map item;
    final int position;

    TeamMemeberAddActivity$1$1(TeamMemeberAddActivity$1 callback, Map map, int i) {
        this.callback = callback;
        this.item = map;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", item.get("name") + "个人主页");
        // The URL comes from the activity's live dataList at the stored position, not from item.
        params.put("href", this.callback.activity.dataList.get(this.position).get("homeUrl"));
        this.callback.activity.startIntent(WebActivity.class, params);
    }
}
