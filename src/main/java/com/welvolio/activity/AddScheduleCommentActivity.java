/*
 * Lets the user write a note and attach up to nine photos, then returns both to the calling
 * screen. The grid's backing list always ends with an "add" placeholder, so new photos from the
 * picker are inserted just before it. Text and photos passed in through the "bundle" extra fill
 * the screen first. Tapping the placeholder opens the picker, tapping a photo opens a preview, and
 * a long press offers to delete it. Save sends every entry except the placeholder back as the
 * "images" list, with the trimmed text as "comment".
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;

import com.ab.ads.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.adapter.MapListAdapter.ItemBinder;
import com.welvolio.adapter.MapListAdapter.ViewHolder;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.ImageUtils;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddScheduleCommentActivity extends BaseActivity {

    /**
     * Grid backing list where each map holds one "image" value (an http URL or a local path); the
     * last entry is always the add placeholder, so real photos sit at indices 0 to size-2.
     */
    private List<Map<String, String>> listImages = new ArrayList<Map<String, String>>();
    private MapListAdapter adapter;
    private EditText edtComment;
    private View tvHint;
    private GridView gridView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker request codes are handled the same way; a failed pick is ignored and leaves
        // the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 12321) {
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {

                @Override
                public void Failed(String errorMessage) {
                }

                @Override
                public void Success(String resultFileName) {
                    mPhotoPath = resultFileName;
                    mPhotoPath = ImageUtils.getLocalImagePath(mPhotoPath);
                    Map<String, String> newItem = new HashMap<String, String>();
                    newItem.put("image", mPhotoPath);
                    // Inserting at size-1 keeps the placeholder last; with two photos (size 3) the
                    // new photo goes to index 2 and the placeholder moves to 3.
                    listImages.add(listImages.size() - 1, newItem);
                    adapter.notifyDataSetChanged();
                    // The hint is shown as soon as at least one real photo exists and hidden again
                    // only when deletions leave just the placeholder.
                    tvHint.setVisibility(View.VISIBLE);
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 12323) {
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE,
                    new ResultCallback() {

                        @Override
                        public void Failed(String errorMessage) {
                        }

                        @Override
                        public void Success(String resultFileName) {
                            mPhotoPath = resultFileName;
                            mPhotoPath = ImageUtils.getLocalImagePath(mPhotoPath);
                            Map<String, String> newItem = new HashMap<String, String>();
                            newItem.put("image", mPhotoPath);
                            listImages.add(listImages.size() - 1, newItem);
                            adapter.notifyDataSetChanged();
                            tvHint.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_schedule_comment);

        setTitleMessage("添加备注");
        setBackButton();
        setTitleButton("保存", new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<String> urls = new ArrayList<String>();
                // Stops at size-1 so the placeholder entry is left out of the returned URLs.
                for (int i = 0; i < listImages.size() - 1; i++) {
                    urls.add(listImages.get(i).get("image"));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("images", urls);
                // Whitespace is trimmed before the note is returned, so a note of only spaces
                // comes back as an empty string.
                bundle.putString("comment", edtComment.getText().toString().trim());
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The placeholder must be added before any passed-in images, because those are inserted at
        // size-1 relative to it.
        Map<String, String> newItem = new HashMap<String, String>();
        newItem.put("image", String.valueOf(R.drawable.icon_shezhi_create));
        listImages.add(newItem);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            edtComment.setText(bundle.getString("comment"));
            List<String> urls = bundle.getStringArrayList("images");
            for (String url : urls) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("image", url);
                // Each passed-in URL goes in just before the placeholder, so the incoming order is
                // kept.
                listImages.add(listImages.size() - 1, item);
            }
            // the last entry is the "add" placeholder, not an image
            if (listImages.size() > 1) {
                tvHint.setVisibility(View.VISIBLE);
            }
        }

        adapter = new MapListAdapter(getApplicationContext(), listImages,
                new ItemBinder() {

                    @Override
                    public void handle(ViewHolder holder, Map<String, String> item, int position) {
                        // 设置图片
                        if (position == listImages.size() - 1) {
                            // The placeholder row is found by position rather than by its map
                            // value, so the drawable id stored in its map is never read here.
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_shezhi_create, holder.imageViews.get(0), ImageOptions.displayOptions);
                        } else {
                            if (item.get("image").startsWith("http")) {
                                ImageLoader.getInstance().displayImage(item.get("image"), holder.imageViews.get(0), ImageOptions.displayOptions);
                            } else {
                                ImageLoader.getInstance().displayImage("file://" + item.get("image"), holder.imageViews.get(0), ImageOptions.displayOptions);
                            }
                        }

                    }
                }, R.layout.list_publish_photo_item);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == listImages.size() - 1) {      //添加图片
                    // size-1 is the photo count; with nine photos the size is 10, so 9 >= 9 shows
                    // the limit toast and the picker does not open.
                    if (listImages.size() - 1 >= 9) {
                        ToastUtil.show("最多只允许提交9张图片");
                        return;
                    }
                    openPhoto();
                } else {                //预览图片
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("position", position);
                    // Joins the photo values with commas and adds no trailing comma; for photos a
                    // and b (size 3) the loop gives "a,b", since i=1 equals size-2.
                    String images = "";
                    for (int i = 0; i < listImages.size() - 1; i++) {
                        images += listImages.get(i).get("image");
                        if (i != listImages.size() - 2) {
                            images += ",";
                        }
                    }
                    params.put("images", images);
                    params.put("scheduleEdit", true);
                    // The tapped position is passed on unchanged, and it matches the photo's index
                    // in the joined string because the placeholder is always last.
                    startIntent(HomePhotoActivity.class, params);
                }
            }
        });
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Long presses on the placeholder do nothing, but true is still returned so the
                // press is consumed and no click follows.
                if (position != listImages.size() - 1) {
                    new AlertDialog(AddScheduleCommentActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("删除图片？")
                            .setPositiveButton("确定", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Removes the entry at the position from the long press; the
                                    // grid is refreshed right away so positions stay in line with
                                    // the list.
                                    listImages.remove(position);
                                    adapter.notifyDataSetChanged();
                                    if (listImages.size() <= 1) {
                                        tvHint.setVisibility(View.GONE);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
                return true;
            }
        });
    }
}
