/*
 * Lets the user pick a home background from a list on the server. loadData posts to
 * homeImagesList.do, turns each string of the homeImages array into a one-entry map under the key
 * image, and refreshes the adapter built in onCreate. Tapping a row asks for confirmation, then
 * returns the image's file name to the caller as the homeImage extra with RESULT_OK.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeImageActivity extends BaseActivity{
    private ListView listView;
    private MapListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "homeImagesList.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "加载中") {
            @Override
            public void onSuccess(int returnCode,
                                  String message, JSONObject obj, String dataStr) throws Exception {
                // A response without a homeImages array throws here before the clear, so the list
                // keeps its previous rows.
                JSONArray jsonArray = obj.getJSONArray("homeImages");
                dataList.clear();
                for(int i=0;i<jsonArray.length();i++) {
                    Map<String,String> map = new HashMap<>();
                    map.put("image", jsonArray.getString(i));
                    dataList.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_listview_activity);
        setTitleMessage("背景图库");
        setBackButton();

        // The adapter must exist before loadData runs, because the response handler calls
        // notifyDataSetChanged on it.
        adapter = new MapListAdapter(getApplicationContext(),
                dataList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> item, int position) {
                // Each row loads its URL into the first image view of the wide-image item layout,
                // with a placeholder while it loads.
                ImageLoader2.loadWideImageWithPlaceholder(item.get("image"),holder.images.get(0));
            }
        }, R.layout.v2_item_wedding_wideimage);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final  int position, long id) {
                AlertDialog dialog = new AlertDialog(HomeImageActivity.this).builder()
                        .setTitle("提示")
                        .setMsg("确定把图片设置为主页背景图？");

                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final so that the dialog's listener can read the row that
                        // was tapped.
                        String image = dataList.get(position).get("image");
                        // Only the part after the last slash is returned: for .../bg/home1.jpg the
                        // extra is home1.jpg. A value with no slash is returned whole, because
                        // lastIndexOf gives -1 and the substring starts at 0.
                        String fileName = image.substring(image.lastIndexOf("/") + 1);
                        Intent intent = new Intent();
                        intent.putExtra("homeImage",fileName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });

        loadData();
    }

}
