/*
 * Lets the user build a post from an ordered list of image and text rows plus a title, a cover
 * image and a publish flag, then sends it to the server in one POST. Rows live in listData as
 * type/content maps rendered by MapListAdapter. Photo pickers, the text editor activity and the
 * row buttons add, replace, reorder or delete rows, with clickType and clickPosition recording
 * which action a returning result belongs to. Picking photos, saving text and toggling publish
 * call save(), which writes the whole state as JSON to preferences with a timestamp, and load()
 * restores it at startup if it is at most two hours old. Publishing checks the row count, title
 * and cover, then posts the rows with each image replaced by its uploaded address from
 * uploadImageMap, or calls uploadImage when some image has none yet.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media.R;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.LoginUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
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

public class AddTeletextActivity2 extends BaseActivity {
    /** widget **/
    private EditText edtTitle;
    private ImageView ivTitle;
    /**
     * Shows the publish flag as one of two drawables; tapping it flips publish between 1 and 0.
     */
    private ImageView ivPublish;
    private TextView tvImage;
    private TextView tvText;
    private LinearListView listView;
    /**
     * Container of the publish toggle, hidden for roles 2 and 4, which start with publish 0.
     */
    private View lPublish;
    /**
     * Inline text-entry panel; both btn_ok and btn_cancel clear edtText and hide it again.
     */
    private View lText;
    private EditText edtText;
    @ID("btn_cancel")
    private Button btnCancel;
    @ID("btn_ok")
    private Button btnOk;
    private ScrollView scrollView;
    /**
     * Title-bar right button, disabled while the upload request runs and re-enabled in onAfter.
     */
    private TextView btnSend;

    /** data **/
    private String titleImage = null;
    /**
     * Which picker a returning result belongs to: 1 is the cover image, 2 adds new image rows, 3
     * replaces the image row at clickPosition; -1 before any pick.
     */
    private int clickType = -1;
    /**
     * Index of the row being edited, or -1 when a text result should be appended as a new row.
     */
    private int clickPosition = -1;
    /**
     * Sent as the publish parameter and stored in the draft; the toggle only ever produces 1 or 0.
     */
    private int publish = 1;
    /**
     * Ordered post rows; each map holds "type" ("1" image, "2" text) and "content" (a local file
     * path for images, the text itself otherwise). The adapter renders them and save serializes
     * them in this order.
     */
    private List<Map<String, String>> listData = new ArrayList<Map<String, String>>(); // type:1图片 2文本
    private MapListAdapter adapter;
    /**
     * Keyed by an image row's local path and valued with its uploaded address; an empty or "1"
     * value counts as not yet uploaded when publishing.
     */
    private Map<String, String> uploadImageMap = new HashMap<String, String>();
    /**
     * Extra from the caller; when non-empty the post is made for that member, publish is forced to
     * 1 and no draft is offered on back.
     */
    private String memberAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addteletext);
        setTitleMessage("添加图文");
        LoginUtil.checkLogin();

        // Looked up so the upload callbacks can disable this button while a request runs.
        btnSend = findViewById(R.id.title).findViewById(R.id.rightTextButton);

        // Roles 2 and 4 default to not publishing and cannot see the toggle; every other role
        // defaults to publishing.
        if (AppPreferenceStore.getRole() == 2 || AppPreferenceStore.getRole() == 4) {
            publish = 0;
            ivPublish.setImageResource(R.drawable.add_teletext_public_false);

            lPublish.setVisibility(View.GONE);
        } else {
            publish = 1;
            ivPublish.setImageResource(R.drawable.add_teletext_public_true);
        }

        // Read after the role check, so a member token overrides a role default of 0.
        memberAccessToken = getIntent().getStringExtra("memberAccessToken");
        if (!TextUtils.isEmpty(memberAccessToken)) {
            publish = 1;
            ivPublish.setImageResource(R.drawable.add_teletext_public_true);
            setTitleMessage("帮" + getIntent().getStringExtra("name") + "发布作品");
        }

        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("3add_4_01_teletext_publish");
                // Only posts written for oneself get the save-draft prompt; posting for a member
                // just closes.
                if (TextUtils.isEmpty(memberAccessToken)) {
                    new AlertDialog(AddTeletextActivity2.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("是否保存图文草稿，保存图文2小时内有效！")
                            .setPositiveButton("保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saving stamps the draft with the current time, which load
                                    // accepts for 120 minutes.
                                    save();
                                    ToastUtil.show("保存图文草稿成功！");
                                    finish();
                                }
                            })
                            .setNegativeButton("不保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A time of 0 and null text are what load treats as no draft.
                                    AppPreferenceStore.setTeletextTime(0);
                                    AppPreferenceStore.setTeletext(null);
                                    finish();
                                }
                            }).show();
                } else {
                    finish();
                }
            }
        });

        tvImage.setOnClickListener(this);
        tvText.setOnClickListener(this);
        ivTitle.setOnClickListener(this);
        ivPublish.setOnClickListener(this);

        // The binder runs per row; each listener captures that row's index, so it acts on the
        // position as of the last notifyChange.
        adapter = new MapListAdapter(getApplicationContext(), listData, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> rowData, final int position) {
                if (TextUtils.equals(rowData.get("type"), "1")) {
                    holder.imageViews.get(0).setVisibility(View.VISIBLE);
                    holder.contentViews.get(0).setVisibility(View.GONE);

                    ImageLoader.getInstance().displayImage("file://" + rowData.get("content"), holder.imageViews.get(0), ImageOptions.DEFAULT);
                } else {
                    holder.imageViews.get(0).setVisibility(View.GONE);
                    holder.contentViews.get(0).setVisibility(View.VISIBLE);

                    holder.contentViews.get(0).setText(rowData.get("content"));
                }

                holder.contentViews.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog(AddTeletextActivity2.this).builder()
                                .setTitle("提示").setMsg("确定删除？")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Removing an image row also drops its uploaded address,
                                        // so the publish check no longer looks at it.
                                        Map<String, String> data = listData.get(position);
                                        if (TextUtils.equals(data.get("type"), "1")) {
                                            uploadImageMap.remove(data.get("content"));
                                        }
                                        listData.remove(position);
                                        listView.notifyChange();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                });
                holder.contentViews.get(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the row up one slot by swapping it with its predecessor; the first
                        // row stays put. Example: rows A, B, C and tapping on C gives A, C, B.
                        if (position != 0) {
                            Map<String, String> mapUp = listData.get(position - 1);
                            Map<String, String> mapDown = listData.get(position);
                            listData.set(position - 1, mapDown);
                            listData.set(position, mapUp);
                            listView.notifyChange();
                        }
                    }
                });
                holder.editViews.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered so the replacement image (clickType 3) or the edited text
                        // (request 118) lands in this row.
                        clickPosition = position;
                        Map<String, String> data = listData.get(position);
                        if (TextUtils.equals(data.get("type"), "1")) {
                            clickType = 3;
                            new ActionSheetDialog(AddTeletextActivity2.this)
                                    .builder().setTitle("替换图片")
                                    .setCancelable(true).setCanceledOnTouchOutside(true)
                                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                                            new ActionSheetDialog.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {
                                                    openCamera();
                                                }
                                            })
                                    .addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
                                            new ActionSheetDialog.OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {
                                                    openAlbum();
                                                }
                                            }).show();
                        } else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("content", data.get("content"));
                            // Text rows open the editor prefilled; its result comes back on
                            // request code 118 and overwrites row clickPosition.
                            startIntentForResult(AddTeletextContentActivity.class, map, 118);
                        }
                    }
                });
            }
        }, R.layout.activity_addteletext_item);
        listView.setAdapter(adapter);

        setTitleButton("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: at least one row, more than one row, a title, a cover; the
                // first failure stops the publish.
                if (listData.isEmpty()) {
                    ToastUtil.show("请添加图文");
                    return;
                }
                // A single row is offered as an ordinary post instead: the draft is cleared, the
                // title and that row's type and content go to AddDynamicActivity, and this screen
                // closes.
                if (listData.size() == 1) {
                    new AlertDialog(AddTeletextActivity2.this).builder()
                            .setTitle("提示")
                            .setMsg("保存图文至少需要两张图片或图片加文字，请以图片形式发布单张图片或文字！")
                            .setPositiveButton("去发布图片", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppPreferenceStore.setTeletextTime(0);
                                    AppPreferenceStore.setTeletext(null);

                                    Map<String, Object> bundle = new HashMap<String, Object>();
                                    String title = edtTitle.getText().toString().trim();
                                    String type = listData.get(0).get("type");
                                    String content = listData.get(0).get("content");
                                    bundle.put("title", title);
                                    bundle.put("type", type);
                                    bundle.put("content", content);
                                    startIntent(AddDynamicActivity.class, bundle);

                                    finish();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    return;
                }
                if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
                    ToastUtil.show("请输入图文标题");
                    return;
                }
                if (TextUtils.isEmpty(titleImage)) {
                    ToastUtil.show("请添加封面");
                    return;
                }
                // true while every image already has an uploaded address
                boolean isUpload = true;
                for (int i = 0; i < listData.size(); i++) {
                    Map<String, String> map = listData.get(i);
                    if (TextUtils.equals(map.get("type"), "1")) {
                        String imageUrl = uploadImageMap.get(map.get("content"));
                        // A missing or "1" address means that image is not uploaded yet, which
                        // routes the tap to uploadImage instead of the final post.
                        if (TextUtils.isEmpty(imageUrl) || TextUtils.equals(imageUrl, "1")) {
                            isUpload = false;
                            break;
                        }
                    }
                }
                // Shown before either path; uploadDynamic's callback closes it on failure, while
                // success finishes the activity.
                showProgressDialog("正在上传数据...");
                if (isUpload) {
                    uploadDynamic();
                } else {
                    uploadImage();
                }
            }
        });

        // load
        load();
    }

    /**
     * Restores the draft written by save into the title, cover, publish flag and rows, then calls
     * uploadImage. Runs at the end of onCreate, after the adapter is attached, so notifyChange
     * redraws the restored rows.
     */
    private void load() {
        long time = AppPreferenceStore.getTeletextTime();
        // The draft is used only when a time was saved and at most 120 minutes have passed. A
        // draft missing any key other than titleImage throws, and the catch then leaves the rest of
        // the draft unloaded.
        if (time != 0 && DateUtil.minutesBetween(new Date().getTime(), time) <= 120) {
            String data = AppPreferenceStore.getTeletext();
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject object = new JSONObject(data);
                    edtTitle.setText(object.getString("title"));
                    // JSONObject.put with a null value removes the key, so a draft saved without a
                    // cover has no titleImage; optString then keeps null instead of throwing.
                    titleImage = object.optString("titleImage", null);
                    ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.DEFAULT);
                    publish = object.getInt("publish");
                    if (publish == 1) {
                        ivPublish.setImageResource(R.drawable.add_teletext_public_true);
                    } else {
                        ivPublish.setImageResource(R.drawable.add_teletext_public_false);
                    }
                    JSONArray array = object.getJSONArray("content");
                    // Rows are appended after any already in listData, which is empty when
                    // onCreate calls load.
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", array.getJSONObject(i).getString("type"));
                        map.put("content", array.getJSONObject(i).getString("content"));

                        listData.add(map);
                    }
                    listView.notifyChange();

                    uploadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies a picked path according to clickType, then saves the draft in every case, including
     * when clickType matches none of the branches.
     */
    private void photoHandler(String path) {
        if (clickType == 1) {
            titleImage = path;
            ImageLoader.getInstance().displayImage("file://" + titleImage, ivTitle, ImageOptions.DEFAULT);
        } else if (clickType == 2) {
            // Multi-select results arrive as one comma-joined string, and any path whose file does
            // not exist is skipped. Example: "a.jpg,b.jpg" with b.jpg missing adds one row.
            String[] paths = path.split(",");
            for (int i = 0; i < paths.length; i++) {
                if (!new File(paths[i]).exists()) {
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "1");
                map.put("content", paths[i]);

                listData.add(map);
            }
            listView.notifyChange();

            uploadImage();

            ToastUtil.show("保存图片成功");
        } else if (clickType == 3) {
            // Replacing keeps the row in place and only swaps its content path; a missing file
            // leaves the row unchanged, though the toast still shows.
            if (new File(path).exists()) {
                Map<String, String> map = listData.get(clickPosition);
                map.put("content", path);

                listView.notifyChange();
            }

            // Reset so a later text result is appended rather than written into this row.
            clickPosition = -1;
            ToastUtil.show("保存图片成功");

            uploadImage();
        }

        save();
    }

    // save
    private void save() {
        try {
            JSONObject object = new JSONObject();
            object.put("title", edtTitle.getText().toString().trim());
            object.put("titleImage", titleImage);
            object.put("publish", publish);
            // content
            JSONArray array = new JSONArray();
            for (int i = 0; i < listData.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("type", listData.get(i).get("type"));
                o.put("content", listData.get(i).get("content"));
                array.put(o);
            }
            object.put("content", array);

            AppPreferenceStore.setTeletextTime(new Date().getTime());
            AppPreferenceStore.setTeletext(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // upload
    private void uploadDynamic() {
        HttpParams params = new HttpParams();
        String title = edtTitle.getText().toString().trim();
        JSONArray array = new JSONArray();
        for (int i = 0; i < listData.size(); i++) {
            try {
                JSONObject o = new JSONObject();
                String type = listData.get(i).get("type");
                o.put("type", type);
                String source = listData.get(i).get("content");
                // Example: a row with type "1" and content "/sd/a.jpg" is sent with content set to
                // uploadImageMap's value for "/sd/a.jpg".
                if (TextUtils.equals(type, "1")) {
                    source = uploadImageMap.get(source);
                }
                o.put("content", source);
                array.put(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("title", title);
        params.put("publish", publish);
        params.put("content", array.toString()); // JSON
        // On behalf of a member: the signed-in user's token goes as kefuAccessToken and the
        // member's as accessToken.
        if (!TextUtils.isEmpty(memberAccessToken)) {
            params.put("kefuAccessToken", AppPreferenceStore.getAccessToken());
            params.put("accessToken", memberAccessToken);
        }
        params.put("file", new File(titleImage));

        // Tagged with this activity so OkGo can find or cancel the request by that tag.
        OkGo.post(MyApplication.apiRootUrl + "addTeletext2.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        btnSend.setEnabled(false);
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        closeProgressDialog();
                        showLongToast(error);
                    }

                    @Override
                    public void onSuccess(int code, String error, JSONObject object, String response) throws Exception {
                        // Code 1 means success; any other code closes the progress dialog and
                        // shows the server's error text while the screen stays open.
                        if (code == 1) {
                            if (TextUtils.isEmpty(memberAccessToken)) {
                                // Example: integralInfo with integral "5" and rank 3 gives a
                                // reward message with integral 5 and rank +3; a rank of 0 or less
                                // leaves the rank part out.
                                if (!object.isNull("integralInfo")) {
                                    object = object.getJSONObject("integralInfo");
                                    String integral = object.getString("integral");
                                    int rank = object.getInt("rank");
                                    String message = "发布图文，积分" + integral;
                                    if (rank > 0) {
                                        message += "，排名+" + rank;
                                    }
                                    ToastUtil.showReward(message);
                                } else {
                                    showLongToast("发布图文成功！");
                                }
                            } else {
                                showLongToast("保存作品成功！");
                            }
                            // The post has gone out, so the draft is cleared the same way as
                            // choosing not to save.
                            AppPreferenceStore.setTeletextTime(0);
                            AppPreferenceStore.setTeletext(null);
                            finish();
                        } else {
                            closeProgressDialog();
                            showLongToast(error);
                        }
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        btnSend.setEnabled(true);
                    }
                });
    }

    private void uploadImage() {
        for (int i = 0; i < listData.size(); i++) {
            final Map<String, String> map = listData.get(i);
            if (TextUtils.equals(map.get("type"), "1")) {
                final String localPath = map.get("content");

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 12321) {
            ImagePicker.handleResult(this, requestCode, data, clickType == 1 ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String message) {
                    if (clickType != 1) {
                        photoHandler(message);
                    }
                }

                public void Failed(String message) {
                    return;
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 12323) {
            ImagePicker.handleResult(this, requestCode, data, clickType == 1 ? ImagePicker.MODE_THREE_TWO : ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String message) {
                    if (clickType != 1) {
                        photoHandler(message);
                    }
                }

                public void Failed(String message) {
                    return;
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 12322) {
            ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                @Override
                public void Success(String message) {
                    photoHandler(message);
                }

                public void Failed(String message) {
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == 123) {
            @SuppressWarnings("unchecked")
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            String path = "";
            for (int i = 0; i < photos.size(); i++) {
                path += photos.get(i).getOriginalPath();
                if (i != photos.size() - 1) {
                    path += ",";
                }
            }
            photoHandler(path);

            // The 600 ms delay gives the list time to lay out the new rows before scrolling to the
            // bottom.
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 600);
        } else if (resultCode == RESULT_OK && requestCode == 118) {
            String content = data.getStringExtra("content");
            // -1, set by the add-text button, appends a new text row; otherwise the row chosen for
            // editing receives the new text.
            if (clickPosition == -1) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                map.put("content", content);
                listData.add(map);
            } else {
                Map<String, String> map = listData.get(clickPosition);
                map.put("content", content);
            }

            // listData is already updated here, so the saved draft matches what notifyChange is
            // about to show.
            save();

            listView.notifyChange();

            ToastUtil.show("保存文本成功");

            uploadImage();

            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 600);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        clickPosition = -1;
        switch (v.getId()) {
            case R.id.btn_cancel: // cancel text input
                edtText.setText("");
                lText.setVisibility(View.GONE);
                return;
            case R.id.btn_ok: // confirm text input
                String content = edtText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("请输入文字内容");
                    return;
                }
                if (clickPosition == -1) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "2");
                    map.put("content", content);
                    listData.add(map);
                } else {
                    Map<String, String> map = listData.get(clickPosition);
                    map.put("content", content);
                }

                listView.notifyChange();
                edtText.setText("");
                lText.setVisibility(View.GONE);
                ToastUtil.show("保存文本成功");
                break;
            case R.id.tvImage: // add images
                StatisticsUtil.onEvent("3add_4_03_teletext_addimage");
                clickType = 2;

                Intent intent = new Intent(this, PhotoSelectorActivity.class);
                Bundle bundle = new Bundle();
                // Upper limit on selectable photos, handed to the selector as key_max.
                int maxPhones = 20;
                bundle.putInt("key_max", maxPhones);
                intent.putExtras(bundle);
                startActivityForResult(intent, 123);
                return;
            case R.id.tvText: // add text
                StatisticsUtil.onEvent("3add_4_04_teletext_addtext");
                // -1 marks the editor result as a new row when it returns on request code 118.
                clickPosition = -1;
                startIntentForResult(AddTeletextContentActivity.class, 118);
                return;
            case R.id.ivTitle: // cover image
                // Marks the next picker result as the cover image rather than a row.
                clickType = 1;
                openPhoto();
                return;
            case R.id.ivPublish: // publish toggle
                StatisticsUtil.onEvent("3add_4_02_teletext_zuoping");
                if (publish == 1) {
                    publish = 0;
                    ivPublish.setImageResource(R.drawable.add_teletext_public_false);
                } else {
                    publish = 1;
                    ivPublish.setImageResource(R.drawable.add_teletext_public_true);
                }
                break;
            default:
                return;
        }

        // Reached only through a break, after the text confirm or the publish toggle.
        save();
    }
}
