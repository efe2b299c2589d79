/*
 * Shows one image-and-text post: a header built from intent extras (title, poster role name, name,
 * submit time, avatar) and a vertical list whose rows come from the "content" extra, a JSON array
 * of objects with "type" and "content" keys. Rows of type "1" show an image loaded from the
 * content URL, and all other rows show the content as text. Tapping an image row parses the same
 * extra again, gathers every image URL in order and opens HomePhotoActivity at the tapped image.
 * The list and the click handler read the array in the same order, so a list position is also an
 * index into the JSON array.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.RoleNames;
import com.welvolio.view.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 个人主页庄园内图文内容详情页面
 */
public class HomeTeleTextDetailActivity extends BaseActivity {

    private ImageView ivAvatar;
    private TextView tvDetail;
    private TextView tvTeletextTitle;

    private LinearListView listView;
    private MapListAdapter adapter;
    /**
     * Row data backing the adapter; each map holds "type" and "content" strings. It is filled at
     * the end of onCreate, after the adapter has already been given this same list.
     */
    private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_teletext_detail);
        setTitleMessage("图文详情");
        setBackButton();

        String title = getIntent().getStringExtra("title");
        tvTeletextTitle.setText(title);

        String role = getIntent().getStringExtra("role");
        String name = getIntent().getStringExtra("name");
        String submitTime = getIntent().getStringExtra("submitTime");
        // The header reads role name, a space, the poster name, a full-width space, then "发布于 "
        // and the submit time.
        tvDetail.setText(RoleNames.getRoleNameByCode(role) + " "
                + name + "　发布于 " + submitTime);

        String avatar = getIntent().getStringExtra("avatar");
        ImageLoader2.loadThumbnail38(avatar, ivAvatar);

        // listView
        adapter = new MapListAdapter(getApplicationContext(), listData, new MapListAdapter.ItemBinder() {
            // Each row layout must provide at least one image view and one text view. Exactly one
            // of the pair is made visible, so a row never shows both an image and text.
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                // type 为 1 时显示图片，否则显示文本
                if (TextUtils.equals(map.get("type"), "1")) {
                    holder.imageViews.get(0).setVisibility(View.VISIBLE);
                    holder.textViews.get(0).setVisibility(View.GONE);
                    String img = map.get("content");
                    ImageLoader2.loadWideImageWithPlaceholder(img, holder.imageViews.get(0));
                } else {
                    holder.imageViews.get(0).setVisibility(View.GONE);
                    holder.textViews.get(0).setVisibility(View.VISIBLE);
                    holder.textViews.get(0).setText(map.get("content"));
                }
            }
        }, R.layout.list_item_teletext);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                // Only image rows respond to taps; taps on text rows do nothing.
                if (TextUtils.equals(listData.get(position).get("type"), "1")) {
                    try {
                        Map<String, Object> map = new HashMap<String, Object>();
                        String content = getIntent().getStringExtra("content");
                        JSONArray jsonArray = new JSONArray(content);
                        // 首先需要把jsonarray中相对应的图片的url筛选出来
                        String imageContent = "";
                        // counter is the index among image rows only. Example: types [0, 1, 0, 1]
                        // with URLs A and B at positions 1 and 3; tapping position 3 sends images
                        // "A,B" and position 1.
                        int counter = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (TextUtils.equals(jsonArray.getJSONObject(i).getString("type"), "1")) {
                                imageContent += jsonArray.getJSONObject(i).getString("content") + ","; // 再把所有图片用逗号连接在一起
                                if (i == position) {
                                    map.put("position", counter);
                                }
                                counter++;
                            }
                        }
                        // The tapped row is an image, so imageContent holds at least one URL plus
                        // a trailing comma, and dropping the last character stays in range.
                        map.put("images",  imageContent.substring(0, imageContent.length() - 1)); // 把最后的逗号去掉
                        startIntent(HomePhotoActivity.class, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // 向Adapter中填充资源的方法
        try {
            String content = getIntent().getStringExtra("content");
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", jsonArray.getJSONObject(i).getString("type")); // 分项类型
                map.put("content", jsonArray.getJSONObject(i).getString("content")); // 资源地址
                listData.add(map);
            }
            // The list is refreshed only after every row is parsed. A JSON error is caught and
            // printed, and the rows added before it stay in listData without this refresh call.
            listView.notifyChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
