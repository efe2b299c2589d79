/*
 * Composes and publishes a post made of a title, a cover image, a public or private flag and an
 * ordered list of image and text items. Items live in listData as maps whose "type" is "1" for an
 * image path or "2" for text, and MapListAdapter renders them with per-row delete, move-up and
 * edit actions. Each image item starts uploading in the background as soon as it is added, and
 * uploadImageMap records per local path whether that upload is pending or has returned a server
 * image name. Publishing sets state to 1 and either calls uploadDynamic at once or waits until the
 * last pending upload callback finds every image resolved. save writes the draft to
 * AppPreferenceStore with a timestamp after edits, and load restores it at the end of onCreate
 * when it is at most 120 minutes old.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, from which it inherits onClick dispatch, baseHandler, the progress dialog
 * and toast helpers, the title bar helpers and startIntent/startIntentForResult.
 */
public class AddTeletextActivity_backup extends BaseActivity {
    @ID("tv_image")
    private TextView tvImage;
    @ID("tv_text")
    private TextView tvText;
    private EditText edtText;
    private ScrollView scrollView;
    @ID("btn_ok")
    private Button btnOk;
    @ID("btn_cancel")
    private Button btnCancel;
    private EditText edtTitle;
    @ID("iv_title")
    private ImageView ivTitle;
    @ID("iv_publish")
    private ImageView ivPublish;
    private View lText;
    private View lPublish;
    private LinearListView listView;

    /**
     * Local path of the cover image, null until one is chosen or restored. Publishing refuses an
     * empty value, and uploadDynamic sends it as the "file" part instead of passing it through
     * uploadImage.
     */
    private String titleImage = null;
    /**
     * Must be set before a picker is launched so that onActivityResult and photoHandler know where
     * the returned path belongs; -1 means no picker has been opened yet.
     */
    private int clickType = -1; //1,添加封面 2，添加正文（图片） 3，单个正文项修改
    /**
     * Index into listData of the item being edited, or -1 to append a new item. onClick resets it
     * on every click, only the row edit button sets it, and photoHandler resets it after a type-3
     * replacement.
     */
    private int clickPosition = -1;
    /**
     * Toggled by iv_publish, forced to 0 for roles 2 and 4, forced to 1 when posting for a member,
     * and sent as the "publish" parameter.
     */
    private int publish = 1; //1 公开 0 私密

    /**
     * Ordered post items shared with the adapter, so every change must be followed by
     * listView.notifyChange to update the rows.
     */
    private List<Map<String, String>> listData = new ArrayList<>();
    /**
     * Keyed by local image path: a value of "1" marks an upload in progress, any other value is
     * the server image name, and a missing key means never started or failed. A path that appears
     * twice in listData shares one entry.
     */
    private Map<String, String> uploadImageMap = new HashMap<>(); //上传中数据

    /**
     * Upload callbacks read this to decide whether to continue on to uploadDynamic or to abort
     * with an error; every failure path resets it to 0.
     */
    private int state = 0;//0 初始，1 上传中

    private MapListAdapter adapter;

    /**
     * A non-empty value means posting on behalf of another member: publish is forced to 1, the
     * draft dialog is skipped and both tokens are sent.
     */
    private String memberAccessToken;

    /**
     * Restores the draft only when a time is stored and DateUtil.minutesBetween gives at most 120;
     * a time of 0, written when a draft is discarded or published, skips it. An exception from a
     * missing "title", "publish" or "content" field is caught and printed, leaving whatever fields
     * were applied before it.
     */
    private void load() {
        long time = AppPreferenceStore.getTeletextTime();
        if (time != 0 && DateUtil.minutesBetween(new Date().getTime(), time) <= 120) {
            String json = AppPreferenceStore.getTeletext();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    edtTitle.setText(object.getString("title"));
                    // When no cover was chosen, save's put with null removes the key, so optString
                    // falls back to null and the cover view is left untouched.
                    titleImage = object.optString("titleImage", null);
                    if (titleImage != null) {
                        ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.displayOptions);
                    }

                    publish = object.getInt("publish");
                    if (publish == 1) {
                        ivPublish.setImageResource(R.drawable.add_teletext_public_true);
                    } else {
                        ivPublish.setImageResource(R.drawable.add_teletext_public_false);
                    }

                    // Items are appended to listData; load runs once, from onCreate, while the
                    // list is still empty.
                    JSONArray array = object.getJSONArray("content");
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", array.getJSONObject(i).getString("type"));
                        map.put("content", array.getJSONObject(i).getString("content"));
                        listData.add(map);
                    }
                    listView.notifyChange();

                    // Upload results are not stored in the draft and uploadImageMap starts empty,
                    // so every restored image item is uploaded again here.
                    uploadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 12321 and 12323 are handled the same way: the ImagePicker mode is
        // MODE_THREE_TWO while picking the cover (clickType 1) and MODE_NONE otherwise.
        if (resultCode == Activity.RESULT_OK && requestCode == 12321) {
            ImagePicker.handleResult(this, requestCode, data, clickType == 1 ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String images) {
                    if (clickType != 1) {
                        photoHandler(images);
                    }
                }

                public void Failed(String message) {
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == 12323) {
            ImagePicker.handleResult(this, requestCode, data, clickType == 1 ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String images) {
                    if (clickType != 1) {
                        photoHandler(images);
                    }
                }

                public void Failed(String message) {
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == 12322) {
            // Request code 12322 always uses MODE_NONE and always passes the result to
            // photoHandler, whatever clickType is.
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String images) {
                    photoHandler(images);
                }

                public void Failed(String message) {
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            // Result of PhotoSelectorActivity started from tv_image. The original paths are joined
            // with commas because photoHandler splits on commas, e.g. photos "a.jpg" and "b.jpg"
            // give "a.jpg,b.jpg".
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            String images = "";
            for (int i = 0; i < photos.size(); i++) {
                images = images + photos.get(i).getOriginalPath();
                if (i != photos.size() - 1) {
                    images += ",";
                }
            }

            photoHandler(images);

            // The scroll is posted 600 ms later so that it runs after the list has had time to lay
            // out the new rows.
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 600);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 118) {
            // Result of AddTeletextContentActivity: a clickPosition of -1 appends a new text item,
            // otherwise the text of the row being edited is replaced.
            String content = data.getStringExtra("content");

            if (clickPosition == -1) {
                Map<String, String> map = new HashMap<>();
                map.put("type", "2");
                map.put("content", content);

                listData.add(map);
            } else {
                listData.get(clickPosition).put("content", content);
            }
            save();
            listView.notifyChange();
            ToastUtil.show("保存文本成功");

            // For text this adds no request by itself; it only starts image uploads whose entries
            // are missing, such as ones removed after an earlier failure.
            uploadImage();

            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 600);
        }
    }

    /**
     * Routes the comma-separated path or paths by clickType. Type 1 only sets and shows the cover,
     * type 2 appends one image item per path, and type 3 replaces the path of row clickPosition;
     * the draft is saved afterwards in all cases.
     */
    private void photoHandler(String images) {
        if (clickType == 1) {
            titleImage = images;
            ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.displayOptions);
        } else if (clickType == 2) {
            // For "x.jpg,y.jpg" two image items are appended in that order; a path whose file does
            // not exist is skipped, while the success toast is still shown.
            String[] array = images.split(",");
            for (int i = 0; i < array.length; i++) {
                File file = new File(array[i]);
                if (file.exists()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "1");
                    map.put("content", array[i]);

                    listData.add(map);
                }
            }
            listView.notifyChange();
            uploadImage();
            ToastUtil.show("保存图片成功");
        } else if (clickType == 3) {
            File file = new File(images);
            if (file.exists()) {
                // The old path's entry stays in uploadImageMap; the new path has no entry, so
                // uploadImage below starts its upload.
                listData.get(clickPosition).put("content", images);
                listView.notifyChange();
            }

            // Reset so that a later text result appends instead of overwriting this row.
            clickPosition = -1;
            ToastUtil.show("保存图片成功");
            uploadImage();
        }
        save();
    }

    /**
     * Snapshots the title, cover, publish flag and items as JSON and stores it with the current
     * time, so each save restarts the 120-minute window checked by load. Only local paths are
     * stored, not server image names.
     */
    private void save() {
        try {
            JSONObject object = new JSONObject();
            object.put("title", edtTitle.getText().toString().trim());
            // org.json's put with a null value removes the key, so a draft without a cover has no
            // "titleImage" field.
            object.put("titleImage", titleImage);
            object.put("publish", publish);

            JSONArray array = new JSONArray();
            for (int i = 0; i < listData.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("type", listData.get(i).get("type"));
                itemObject.put("content", listData.get(i).get("content"));
                array.put(itemObject);
            }
            object.put("content", array);

            AppPreferenceStore.setTeletextTime(new Date().getTime());
            AppPreferenceStore.setTeletext(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Every action started here therefore appends a new item; only the row edit button in the
        // adapter targets an existing position.
        clickPosition = -1;

        switch (view.getId()) {
            case R.id.iv_title:
                // clickType must be set before openPhoto so that the returned path is routed to
                // the cover.
                clickType = 1;
                openPhoto();
                break;
            case R.id.iv_publish:
                StatisticsUtil.recordEvent("3add_4_02_teletext_zuoping");
                if (publish == 1) {
                    publish = 0;
                    ivPublish.setImageResource(R.drawable.add_teletext_public_false);
                } else {
                    publish = 1;
                    ivPublish.setImageResource(R.drawable.add_teletext_public_true);
                }
                // Saved at once so that a restored draft keeps the chosen visibility.
                save();
                break;
            case R.id.tv_image:
                StatisticsUtil.recordEvent("3add_4_03_teletext_addimage");

                clickType = 2;

                Intent intent = new Intent(AddTeletextActivity_backup.this, PhotoSelectorActivity.class);
                Bundle bundle = new Bundle();
                // The selector receives key_max 20 and returns its photos under request code 123.
                bundle.putInt("key_max", 20);
                intent.putExtras(bundle);
                startActivityForResult(intent, 123);
                break;
            case R.id.tv_text:
                StatisticsUtil.recordEvent("3add_4_04_teletext_addtext");

                clickPosition = -1;

                // Opens the text editor with no content; its result arrives as request 118 and is
                // appended because clickPosition is -1.
                startIntentForResult(AddTeletextContentActivity.class, 118);
                break;
            case R.id.btn_ok:
                // Text that is empty after trimming shows a toast and leaves the panel open;
                // otherwise the text is appended or replaced as for request 118, then the panel is
                // cleared and hidden.
                String content = edtText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("请输入文字内容");
                    break;
                } else {
                    if (clickPosition == -1) {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "2");
                        map.put("content", content);

                        listData.add(map);
                    } else {
                        listData.get(clickPosition).put("content", content);
                    }
                    save();
                    listView.notifyChange();

                    edtText.setText("");
                    lText.setVisibility(View.GONE);

                    ToastUtil.show("保存文本成功");
                }
                break;
            case R.id.btn_cancel:
                edtText.setText("");
                lText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: layout, role-based publish default, member override, back
        // button, listeners, adapter, publish button, and load last, because load calls
        // listView.notifyChange and the list needs its adapter by then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teletext);

        setTitleMessage("添加图文");

        int role = AppPreferenceStore.getRole();
        // For roles 2 and 4 the post is private and the toggle row is hidden, so the value cannot
        // be changed on screen.
        if (role == 2 || role == 4) {
            publish = 0;
            ivPublish.setImageResource(R.drawable.add_teletext_public_false);
            lPublish.setVisibility(View.GONE);
        } else {
            publish = 1;
            ivPublish.setImageResource(R.drawable.add_teletext_public_true);
        }

        memberAccessToken = getIntent().getStringExtra("memberAccessToken");
        // Posting for a member overrides the role default to public, even when the toggle row was
        // hidden above.
        if (!TextUtils.isEmpty(memberAccessToken)) {
            publish = 1;
            ivPublish.setImageResource(R.drawable.add_teletext_public_true);
            setTitleMessage("帮" + getIntent().getStringExtra("name") + "发布作品");
        }

        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.recordEvent("3add_4_01_teletext_publish");

                // The draft dialog is shown only for the user's own post; when posting for a
                // member the back button closes the screen.
                if (TextUtils.isEmpty(memberAccessToken)) {
                    new AlertDialog(AddTeletextActivity_backup.this).builder()
                            .setTitle("提示")
                            .setMsg("是否保存图文草稿，保存图文2小时内有效！")
                            .setPositiveButton("保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    save();
                                    ToastUtil.show("保存图文草稿成功！");
                                    finish();
                                }
                            })
                            .setNegativeButton("不保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Time 0 and a null text make load skip the draft the next
                                    // time the screen opens.
                                    AppPreferenceStore.setTeletextTime(0);
                                    AppPreferenceStore.setTeletext(null);
                                    finish();
                                }
                            })
                            .show();
                } else {
                    finish();
                }
            }
        });

        tvImage.setOnClickListener(this);
        tvText.setOnClickListener(this);
        ivTitle.setOnClickListener(this);
        ivPublish.setOnClickListener(this);

        // The binder runs for each row with its map and position. Column 0 shows either the image
        // or the text, textViews 1 deletes, textViews 2 moves the row up, and editViews 0 edits
        // it.
        adapter = new MapListAdapter(
                getApplicationContext(),
                listData,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> data, final int position) {
                        if (TextUtils.equals(data.get("type"), "1")) {
                            holder.imageViews.get(0).setVisibility(View.VISIBLE);
                            holder.textViews.get(0).setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage("file://" + data.get("content"), holder.imageViews.get(0), ImageOptions.displayOptions);
                        } else {
                            holder.imageViews.get(0).setVisibility(View.GONE);
                            holder.textViews.get(0).setVisibility(View.VISIBLE);
                            holder.textViews.get(0).setText(data.get("content"));
                        }

                        holder.textViews.get(1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog(AddTeletextActivity_backup.this).builder()
                                        .setTitle("提示")
                                        .setMsg("确定删除？")
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // For an image item the upload entry is dropped as
                                                // well, so if the same path is added again it is
                                                // uploaded again.
                                                Map<String, String> map = listData.get(position);
                                                if (TextUtils.equals(map.get("type"), "1")) {
                                                    uploadImageMap.remove(map.get("content"));
                                                }
                                                listData.remove(position);
                                                listView.notifyChange();
                                            }
                                        })
                                        .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .show();
                            }
                        });

                        holder.textViews.get(2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Swaps the row with the one above it; row 0 has nothing above it
                                // and is ignored. Clicking row 2 swaps items 1 and 2.
                                if (position != 0) {
                                    Map<String, String> upMap = listData.get(position - 1);
                                    Map<String, String> downMap = listData.get(position);

                                    listData.set(position - 1, downMap);
                                    listData.set(position, upMap);
                                    listView.notifyChange();
                                }
                            }
                        });

                        holder.editViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks the row so that the picker or editor result replaces it.
                                // An image reopens the picker with clickType 3, while text opens
                                // the editor with the current text and returns under request 118.
                                clickPosition = position;

                                Map<String, String> map = listData.get(position);
                                if (TextUtils.equals(map.get("type"), "1")) {
                                    clickType = 3;
                                    openPhoto();
                                } else {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("content", map.get("content"));
                                    startIntentForResult(AddTeletextContentActivity.class, params, 118);
                                }
                            }
                        });
                    }
                },
                R.layout.listview_map_viewholder);

        listView.setAdapter(adapter);

        // Checks run in this order: empty list, single item, empty title, missing cover, and only
        // then publish.
        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listData.isEmpty()) {
                    ToastUtil.show("请添加图文");
                } else if (listData.size() == 1) {
                    new AlertDialog(AddTeletextActivity_backup.this).builder()
                            .setTitle("提示")
                            .setMsg("保存图文至少需要两张图片或图片加文字，请以图片形式发布单张图片或文字！")
                            .setPositiveButton("去发布图片", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppPreferenceStore.setTeletextTime(0);
                                    AppPreferenceStore.setTeletext(null);
                                    Map<String, Object> params = new HashMap<>();
                                    String t = edtTitle.getText().toString().trim();
                                    String type = listData.get(0).get("type");
                                    String content = listData.get(0).get("content");

                                    params.put("title", t);
                                    params.put("type", type);
                                    params.put("content", content);
                                    startIntent(AddDynamicActivity.class, params);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
                        ToastUtil.show("请输入图文标题");
                    } else if (TextUtils.isEmpty(titleImage)) {
                        ToastUtil.show("请添加封面");
                    } else {
                        // true when every image item already has its uploaded name
                        boolean myUpload = true;
                        // An image whose entry is missing (never started or removed after a
                        // failure) or still "1" (in progress) means the post cannot be sent yet.
                        for (int i = 0; i < listData.size(); i++) {
                            Map<String, String> map = listData.get(i);
                            if (TextUtils.equals(map.get("type"), "1")) {
                                String upload = uploadImageMap.get(map.get("content"));
                                if (TextUtils.isEmpty(upload) || TextUtils.equals(upload, "1")) {
                                    myUpload = false;
                                    break;
                                }
                            }
                        }

                        // state is set before branching so that uploads finishing later see 1 and
                        // go on to uploadDynamic. uploadImage starts only the missing entries;
                        // uploads already in progress finish through their own callbacks.
                        showProgressDialog("正在上传数据...");
                        state = 1;

                        if (myUpload) {
                            uploadDynamic();
                        } else {
                            uploadImage();
                        }
                    }
                }
            }
        });


        load();
    }

    // 图文上传数据
    private void uploadDynamic() {
        // Builds the multipart request. Image items have their local path replaced by the server
        // name from uploadImageMap, e.g. items {1,"/a.jpg"} and {2,"hi"} with "/a.jpg" mapped to
        // "img7" send [{"type":"1","content":"img7"},{"type":"2","content":"hi"}].
        HttpParams params = new HttpParams();

        // 作品集内容
        String title = edtTitle.getText().toString().trim();

        JSONArray array = new JSONArray();
        for (int i = 0; i < listData.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                String type = listData.get(i).get("type");
                jsonObject.put("type", type);
                String content = listData.get(i).get("content");
                if (TextUtils.equals(type, "1")) {
                    content = uploadImageMap.get(content);
                }
                jsonObject.put("content", content);
                array.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 作品集上传数据
        params.put("title", title, new boolean[0]);
        params.put("publish", publish, new boolean[0]);
        params.put("content", array.toString(), new boolean[0]);

        if (!TextUtils.isEmpty(memberAccessToken)) {
            // The current user's token goes as kefuAccessToken and the member's token as
            // accessToken.
            params.put("kefuAccessToken", AppPreferenceStore.getAccessToken(), new boolean[0]);
            params.put("accessToken", memberAccessToken, new boolean[0]);
        }

        // 封面图片
        params.put("file", new File(titleImage));

        OkGo.<String>post(MyApplication.apiRootUrl + "addTeletext2.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject json, String response) throws Exception {
                        // On result 1 the draft is cleared and the screen closes, with the points
                        // toast only for the user's own post. Any other result resets state and
                        // closes the dialog, so the user can press publish again.
                        if (result == 1) {
                            if (TextUtils.isEmpty(memberAccessToken)) {
                                if (!json.isNull("integralInfo")) {
                                    JSONObject integralJson = json.getJSONObject("integralInfo");
                                    String integral = integralJson.getString("integral");
                                    int integralRank = integralJson.getInt("rank");
                                    String integralStr = "发布图文，积分" + integral;
                                    // The rank is appended only when it is positive, e.g. integral
                                    // "5" and rank 3 add "，排名+3" after the points.
                                    if (integralRank > 0) {
                                        integralStr += "，排名+" + integralRank;
                                    }
                                    ToastUtil.showInfo(integralStr);
                                } else {
                                    showLongToast("发布图文成功！");
                                }
                            } else {
                                showLongToast("保存作品成功！");
                            }
                            AppPreferenceStore.setTeletextTime(0);
                            AppPreferenceStore.setTeletext(null);
                            finish();
                        } else {
                            state = 0;
                            closeProgressDialog();
                            showLongToast(message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        state = 0;
                        closeProgressDialog();
                        showLongToast(message);
                    }
                });
    }

    // 上传图片
    private void uploadImage() {
        // Starts one upload for each image item whose path has no entry in uploadImageMap. Paths
        // that are pending or done are skipped, so calling this repeatedly sends no duplicate
        // requests.
        for (int i = 0; i < listData.size(); i++) {
            Map<String, String> map = listData.get(i);

            if (TextUtils.equals(map.get("type"), "1")) {
                final String imagePath = map.get("content");
                if (!uploadImageMap.containsKey(imagePath)) {
                    // "1" marks an upload in progress
                    uploadImageMap.put(imagePath, "1");

                    HttpParams params = new HttpParams();

                    // The compressed copy is what gets uploaded, but the map key stays the
                    // original path so that lookups from listData still match.
                    String path = ImagePicker.compressToCache(imagePath);
                    params.put("file", new File(path));

                    OkGo.<String>post(MyApplication.apiRootUrl + "uploadDynamicImage.do")
                            .tag(this)
                            .params(params)
                            .execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int result, String message, JSONObject json, String response) throws Exception {
                                    // The raw response is parsed again here, and its "result"
                                    // field decides success.
                                    if (!TextUtils.isEmpty(response)) {
                                        JSONObject object = new JSONObject(response);
                                        if (object.getInt("result") == 1) {
                                            synchronized (uploadImageMap) {
                                                uploadImageMap.put(imagePath, object.getJSONObject("data").getString("imageName"));
                                                // While publishing, each successful upload rescans
                                                // the items. With two images, the first success
                                                // still finds "1" for the other and waits; the
                                                // second success finds both names and calls
                                                // uploadDynamic.
                                                if (state == 1) {
                                                    boolean myUpload = true;
                                                    for (int i = 0; i < listData.size(); i++) {
                                                        Map<String, String> map = listData.get(i);
                                                        if (TextUtils.equals(map.get("type"), "1")) {
                                                            String upload = uploadImageMap.get(map.get("content"));
                                                            if (TextUtils.isEmpty(upload) || TextUtils.equals(upload, "1")) {
                                                                myUpload = false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (myUpload) {
                                                        uploadDynamic();
                                                    }
                                                }
                                            }
                                        } else {
                                            // Removing the entry lets the next uploadImage call
                                            // retry this path. Only a pending publish is aborted
                                            // and reported; when not publishing, the failure is
                                            // silent.
                                            uploadImageMap.remove(imagePath);
                                            if (state == 1) {
                                                state = 0;
                                                closeProgressDialog();
                                                ToastUtil.showError("上传图片失败，请重试");
                                            }
                                        }
                                    } else {
                                        uploadImageMap.remove(imagePath);
                                        if (state == 1) {
                                            state = 0;
                                            closeProgressDialog();
                                            ToastUtil.showError("上传图片失败，请重试");
                                        }
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    super.onError(message);
                                    // A transport error is handled like a rejected upload: the
                                    // entry is removed for retry, and a pending publish is aborted
                                    // with an error toast.
                                    uploadImageMap.remove(imagePath);
                                    if (state == 1) {
                                        state = 0;
                                        closeProgressDialog();
                                        ToastUtil.showError("上传图片失败，请重试");
                                    }
                                }
                            });
                }
            }
        }
    }
}
