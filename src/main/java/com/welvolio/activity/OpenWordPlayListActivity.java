/*
 * Lists the items from MusicUtil's opening-word list, highlights the one matching MusicUtil's
 * current item, and returns the tapped position to the caller. OpenWordPlayActivity opens it with
 * request code 111 and plays that position if it differs from the current one.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.MusicUtil;

import java.util.Map;

public class OpenWordPlayListActivity extends BaseActivity {
    private ListView listView;
    private MapListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openword_playlist);
        setTitleMessage("播放列表");
        setBackButton();
        // Each row shows name and title, the formatted musicSecond length and the date; the title
        // takes the highlight colour only when its openWordId equals the current item's.
        adapter = new MapListAdapter(getApplicationContext(), MusicUtil.getOpenWordList(), new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> msg, int position) {
                holder.texts.get(0).setText(msg.get("name") + "：" + msg.get("title"));
                holder.texts.get(1).setText(MusicUtil.formatTime(msg.get("musicSecond")));
                holder.texts.get(2).setText(msg.get("date"));
                holder.texts.get(0).setTextColor(getResources().getColor(TextUtils.equals(MusicUtil.getCurrentOpenWord().get("openWordId"), msg.get("openWordId")) ? 2131034517 : R.color.black));
            }
        }, R.layout.activity_openword_playlist_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is returned unchanged, and the caller uses it directly as
                // the service's play index.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
