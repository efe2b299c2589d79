/*
 * Searches videos by keyword through the server's searchTencentVideo.do endpoint and returns the
 * one the user taps. The search button checks the trimmed keyword, loadData posts it, and the
 * success callback rebuilds listData as maps with logo, title and url keys. MapListAdapter shows
 * listData in the list, and tapping a row finishes with that row's logo and url as the result.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加腾讯视频页面
 */
public class AddVideoTencentActivity extends BaseActivity {

    /**
     * btnSearch, edtKey and listView are bound by BaseActivity.initComponent from the layout
     * when setContentView runs, before onCreate uses edtKey and listView.
     */
    @ID("btn_search")
    private Button btnSearch;
    private EditText edtKey;
    private ListView listView;
    private MapListAdapter adapter;
    /**
     * Shared by reference with MapListAdapter in onCreate, so loadData refreshes the list by
     * changing it in place and calling notifyDataSetChanged.
     */
    private List<Map<String, String>> listData = new ArrayList<>();

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        // Sends the trimmed keyword; onClick has already rejected an empty one.
        params.put("keyword", edtKey.getText().toString().trim());
        // tag(this) labels the request with this activity, which OkGo can use to find or cancel it
        // by tag.
        OkGo.<String>post(MyApplication.baseUrl + "searchTencentVideo.do").tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "正在搜索视频") {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject jsonObject, String info) throws Exception {
                        // Clearing first replaces the previous search's results. A response
                        // without a videos array, or an entry without any of the three keys, makes
                        // getJSONArray or getString throw a JSONException out of onSuccess.
                        listData.clear();
                        JSONArray videos = jsonObject.getJSONArray("videos");
                        for (int i=0;i<videos.length();i++){
                            String logo = videos.getJSONObject(i).getString("logo");
                            String title = videos.getJSONObject(i).getString("title");
                            String url = videos.getJSONObject(i).getString("url");
                            HashMap<String,String> map = new HashMap<>();
                            map.put("logo",logo);
                            map.put("title",title);
                            map.put("url",url);
                            listData.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_search){
            if (TextUtils.isEmpty(edtKey.getText().toString().trim())){
                ToastUtil.show("请输入关键字");
                return;
            }
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_list);
        setTitleMessage("查找腾讯视频");
        setBackButton();

        // The layout activity_add_video_list is also used by AddVideoYoukuActivity, which sets no
        // hint of its own.
        edtKey.setHint("请输入您上传到腾讯视频的视频名称");
        adapter = new MapListAdapter(this, listData,new MapListAdapter.ItemBinder(){
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, int index) {
                // Each row's first image, title and clickable view come from item_album_video
                // through the holder's lists at index 0.
                ImageLoader2.loadImage(item.get("logo"),holder.images.get(0));
                holder.titles.get(0).setText(item.get("title"));
                holder.views.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result carries only logo and url; the title is shown but not
                        // returned.
                        Intent intent = new Intent();
                        intent.putExtra("logo",item.get("logo"));
                        intent.putExtra("url",item.get("url"));
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        },R.layout.item_album_video);
        listView.setAdapter(adapter);
    }

}
