/*
 * Lists music types in a grid and opens MusicPlayActivity with the tapped type's musicTypeId.
 * onCreate first renders the response cached in AppPreferenceStore, then loadData posts to
 * listMusicType.do. A successful reply is parsed into listDatas and stored back as the new cache.
 * parseData is the only path from JSON text to rows, and it needs the adapter to exist before it
 * runs.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicTypeActivity extends BaseActivity {

    private GridView gridView;
    MapListAdapter adapter = null;
    /**
     * Backs the adapter directly; parseData changes this list in place and then notifies the
     * adapter, so the reference must not be replaced.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();

    /**
     * Falls back to the cached response when s is null or empty, and does nothing if that is empty
     * too. Expects result, message and data.musicTypes; result 1 replaces all rows with one map
     * per array element, while any other result shows message as a toast. JSON errors are caught
     * and printed, not thrown.
     */
    private void parseData(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                s = AppPreferenceStore.getMusicType();
            }
            if (!TextUtils.isEmpty(s)) {
                JSONObject jsonObject = new JSONObject(s);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) {
                    JSONArray datas = jsonObject.getJSONObject("data").getJSONArray("musicTypes");
                    listDatas.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(datas.getJSONObject(i));
                        listDatas.add(map);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        PostRequest req = OkGo.post(MyApplication.baseUrl + "listMusicType.do").tag(this).params(params);
        req.execute(new JsonCallback() {
            @Override
            public void onAfter( String s, Exception e) {
                super.onAfter(s, e);
                // Hides the title progress that onBefore showed.
                hideTitleProgress();
            }
            @Override
            public void onBefore( BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }
            @Override
            public void onError( String msg) {
                super.onError(msg);
                ToastUtil.show(msg);
            }
            @Override
            public void onSuccess(int i, String msg, JSONObject obj, String s) throws Exception {
                // Parses before caching, so the screen updates from the fresh reply and the next
                // launch starts from it.
                parseData(s);
                AppPreferenceStore.setMusicType(s);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_type);
        setTitleMessage("");
        setBackButton();
        setTitleButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "");
                map.put("href", MyApplication.tutorialUrl);
                map.put("", true);
                startIntent(WebActivity.class, map);
                StatisticsUtil.onEvent("5me_5_01_course");
            }
        });

        // Must be built before parseData(null) below, which calls notifyDataSetChanged on it. Each
        // cell shows name and the count in parentheses, so a musicCount of 12 appears as (12).
        adapter = new MapListAdapter(getApplicationContext(), listDatas, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data, int position) {
                holder.textViews.get(0).setText(data.get("name"));
                holder.textViews.get(1).setText("("+data.get("musicCount")+")");
            }
        }, R.layout.grid_item_music_type);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = new HashMap<>();
                // position indexes listDatas, which is the list the grid shows, and the id is
                // passed on as the string from the JSON map.
                map.put("musicTypeId", listDatas.get(position).get("musicTypeId"));
                startIntent(MusicPlayActivity.class, map);
            }
        });

        // Cached data fills the grid at once, then the network reply replaces it.
        parseData(null);
        loadData();
    }
}
