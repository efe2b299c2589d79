/*
 * Runs a form for creating or editing an order: a date and time-slot picker, man and woman
 * name/phone fields, hotel, paid and unpaid amounts, a comment, up to eight photos and a list of
 * typed extra contacts. onCreate wires all views and listeners, and when the intent carries an
 * "orderId" it calls loadEditData to prefill the form and switch submission to the edit endpoints.
 * The btnSave branch of onClick reads the fields, photos and listContracts into OkGo HttpParams
 * and posts them with compressed image files when there are local photos. If a new order fails to
 * post, save() rebuilds the same data as JSON, which is appended to an offline queue in
 * AppPreferenceStore. Shared state ties the steps together: time and orderDate come from the
 * picker, photos feeds GridAdapter, listContracts feeds the contract rows, and selectContextIndex
 * tells onActivityResult where a picked contact belongs.
 */
package com.welvolio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ImageCompressor;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.LunarDate;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.datepicker.TimeOptionView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AddOrderActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks ,View.OnLayoutChangeListener {

    /**
     * Request codes handed to EasyPermissions; onPermissionsGranted and onPermissionsDenied switch
     * on them to resume the camera, the album or the contact picker once the user answers the
     * permission prompt.
     */
    private static final int OPEN_CAMERA = 10003;
    private static final int OPEN_PHONE = 10002;
    private static final int OPEN_CONTRACT = 10005;
    private GridAdapter adapter;
    private GridView gridView;
    /**
     * Inputs read by the btnSave branch and by save(); in edit mode loadEditData fills them from
     * intent extras of the same names.
     */
    private EditText edtManPerson, edtManPhone, edtWomanPerson, edtWomanPhone, edtHotel,edtPaid,edtNoPaid ,edtComment;
    /**
     * Order day as "yyyy-MM-dd": onCreate sets it to today, the picker listener rebuilds it, and
     * setOrderDate parses it back to draw the header texts.
     */
    private String orderDate;
    private ImageView ivComment, ivManPhone, ivWomanPhone;;
    private TextView  tvScheduleDate, tvLunar;
    TimeOptionView timeOptionView;
    private View lLayout, ivHint, lLayout2, lDateLine, lScheduleDate, lContract;
    //底部联系
    private Button btnSave;
    private LinearListView contractListView;
    private MapListAdapter contractAdapter;
    private TextView tvContract;
    /**
     * Time-slot labels whose index is the time value sent to the server, so the order of the adds
     * in onCreate fixes the meaning of 0 to 5.
     */
    private ArrayList<String> optionsItems = new ArrayList<String>();
    /**
     * Extra contact rows, each a map with "type", "name" and "phone"; a row added from the popup
     * holds only "type" until the user types or picks a contact.
     */
    private List<Map<String, String>> listContracts = new ArrayList<Map<String, String>>();
    /**
     * Routes a picked contact in onActivityResult: -2 fills the man fields, -1 the woman fields,
     * and 0 or more the listContracts row at that index.
     */
    private int selectContextIndex = -1;
    /**
     * One focus listener and one touch listener are shared by every form EditText and every
     * contract row, so they all hide the picker and the save button the same way.
     */
    private MyFocusChangeListener focusChangeListener = new MyFocusChangeListener();
    private OnTouchListener touchListener = new OnTouchListener();

    /**
     * Collapses the picker and brings back the hint and the save button. It returns early while
     * time is 0, so the picker stays open while the first slot is selected, and also when the
     * picker is already hidden, so repeated focus changes do not replay the animation.
     */
    private void hideTimeWidget(){
        if(time == 0 ||timeOptionView.getVisibility() != View.VISIBLE){
            return;
        }
        timeOptionView.setVisibility(View.GONE);
        lDateLine.setVisibility(View.GONE);
        ivHint.setVisibility(View.VISIBLE);
        // The hint starts one of its own heights above its place and slides down over one second,
        // the reverse of the slide in showTimeWidget.
        TranslateAnimation ivHintAnimation = new TranslateAnimation(
                0f, 0f,
                -ivHint.getHeight(), 0f);
        ivHintAnimation.setDuration(1000);
        ivHint.startAnimation(ivHintAnimation);
        //显示按钮
        btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * Only a GONE picker is opened and animated; the focus calls and the keyboard dismissal run on
     * every call, so tapping while the picker is open still closes the keyboard.
     */
    private void showTimeWidget(){
        if(timeOptionView.getVisibility() == View.GONE) {
            timeOptionView.setVisibility(View.VISIBLE);
            lDateLine.setVisibility(View.VISIBLE);
            ivHint.setVisibility(View.INVISIBLE);
            TranslateAnimation ivHintAnimation = new TranslateAnimation(
                    0f, 0f,
                    0f, -ivHint.getHeight());
            ivHintAnimation.setDuration(1000);
            ivHint.startAnimation(ivHintAnimation);
        }
        timeOptionView.setFocusable(true);
        timeOptionView.setFocusableInTouchMode(true);
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(timeOptionView.getWindowToken(), 0);
    }

    /**
     * 从控件所在位置移动到底端
     */
    public TranslateAnimation moveToViewBottom() {
        // Y moves from 0 to 1.0 of the view's own height over 500 ms, sliding it down by its full
        // height.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }


    /**
     * 从底部移入
     */
    public TranslateAnimation moveToViewLocation() {
        // The reverse of moveToViewBottom: Y moves from 1.0 of the view's height back to 0, so the
        // view rises into place over 500 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * Selected slot index into optionsItems. onCreate replaces the initial 1 with the stored
     * value; at 0, setOrderDate hides both detail layouts and the submit sends no person, hotel,
     * payment or contact fields.
     */
    private int time = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so the form stays as it was.
        if (resultCode == RESULT_OK) {
            // Result of a contact pick: ContactHelper reads name and phone from the returned
            // intent, and selectContextIndex decides which fields receive them.
            if(requestCode == 1284){
                String name = ContactHelper.getContactName(this ,data);
                String phone = ContactHelper.getContactPhone(this, data);
                if(selectContextIndex == -2){
                    edtManPerson.setText(name);
                    edtManPhone.setText(phone);
                }else if(selectContextIndex == -1){
                    edtWomanPerson.setText(name);
                    edtWomanPhone.setText(phone);
                }else{
                    // Only the map is updated; notifyChange redraws the rows, and the binder
                    // copies the new values into the row's EditTexts.
                    listContracts.get(selectContextIndex).put("name", name);
                    listContracts.get(selectContextIndex).put("phone", phone);
                    contractListView.notifyChange();
                }
            }

            if (requestCode == 12323) {
                // A single picked image is appended as a checked PhotoModel and the grid is shown;
                // Failed leaves photos unchanged.
                ImagePicker.handleResult(AddOrderActivity.this ,requestCode ,data ,ImagePicker.MODE_NONE ,new ResultCallback() {
                    @Override
                    public void Success(String pickImgPath) {
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(pickImgPath);
                        photoModel.setChecked(true);
                        photos.add(photoModel);
                        adapter.notifyDataSetChanged();
                        gridView.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void Failed(String msg) {
                    }
                });
            } else if (requestCode == 123) {
                // The album returns the whole selection, which replaces photos. openPhotoAlbum
                // passed the current list in, so earlier picks come back unless they were
                // deselected. GridAdapter reads the field on each call, so it sees the new list.
                photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                adapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prefills the form in edit mode. onCreate calls it last, after both adapters exist, because
     * it notifies them. A failure in the date or time parsing jumps to the outer catch and skips
     * all later fields; for example, a missing "time" extra makes parseInt throw, so names, phones
     * and photos stay empty. Contracts have their own catch, so bad JSON there leaves the earlier
     * fields filled.
     */
    private void loadEditData() {
        try {
            orderDate = getIntent().getStringExtra("orderDate");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat.parse(orderDate);
            // Date.getYear counts from 1900, hence the +1900; getMonth is zero-based and is passed
            // on as such.
            timeOptionView.setPicker(date.getYear()+1900 ,date.getMonth(),date.getDate());
            String time = getIntent().getStringExtra("time");
            this.time = Integer.parseInt(time);
            timeOptionView.setSelectOption(this.time);
            // Mirrors onCreate: slot 0 hides the detail layout straight away.
            if(this.time == 0){
                lLayout.setVisibility(View.GONE);
            }
            edtManPerson.setText(getIntent().getStringExtra("manPerson"));
            edtManPhone.setText(getIntent().getStringExtra("manPhone"));

            edtWomanPerson.setText(getIntent().getStringExtra("womanPerson"));
            edtWomanPhone.setText(getIntent().getStringExtra("womanPhone"));

            edtHotel.setText(getIntent().getStringExtra("hotel"));
            edtPaid.setText(getIntent().getStringExtra("paid"));
            edtNoPaid.setText(getIntent().getStringExtra("nopaid"));

            String comment = getIntent().getStringExtra("comment");
            edtComment.setText(comment);

            String images = getIntent().getStringExtra("images");
            if(!TextUtils.isEmpty(images)){
                // Extra is comma-separated, so "url1,url2" yields two checked photos; entries
                // starting with "http" are later kept as server copies rather than uploaded again.
                String[] images2 = images.split(",");
                for(int i = 0 ;i < images2.length ;i++){
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setChecked(true);
                    photoModel.setOriginalPath(images2[i]);
                    photos.add(photoModel);
                }
                if(photos.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }

            String contracts = getIntent().getStringExtra("contracts");
            try{
                if(!TextUtils.isEmpty(contracts)){
                    // Each array element becomes a map through JsonUtils and is appended; the
                    // section is shown only if at least one row arrived.
                    JSONArray json = new JSONArray(contracts);
                    for(int i = 0 ;i < json.length() ;i++){
                        Map<String, String> map = JsonUtils.jsonToMap(json.getJSONObject(i));
                        listContracts.add(map);
                    }
                    if(listContracts.size() > 0){
                        lContract.setVisibility(View.VISIBLE);
                        contractListView.notifyChange();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty for a new order. When set from the "orderId" extra it selects the edit
     * endpoints, makes save() return "" and turns off offline queueing.
     */
    private String orderId = null;

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public class ViewHolder {
            public ImageView ivComemnt;
            public ImageView tvDelete;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: inflate and tag on first use, reuse the tagged holder when
            // the GridView recycles a view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.schedule_pic_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComment);
                holder.tvDelete = (ImageView) convertView.findViewById(R.id.tvDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String url = photos.get(position).getOriginalPath();
            if(url.startsWith("http"))
                ImageLoader.getInstance().displayImage(url ,holder.ivComemnt ,ImageOptions.displayOptions);
            else
                ImageLoader.getInstance().displayImage("file://"+url, holder.ivComemnt ,ImageOptions.displayOptions);
            // Removes by the position captured when the row was bound. notifyDataSetChanged
            // rebinds every row, so later rows pick up their shifted positions, and removing the
            // last photo hides the grid.
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photos.remove(position);
                    adapter.notifyDataSetChanged();
                    if (photos.size() == 0) {
                        gridView.setVisibility(View.GONE);
                    }
                }
            });

            // Opens HomePhotoActivity with every photo path joined into one string and the tapped
            // position, so the viewer can start on that image.
            holder.ivComemnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("scheduleEdit", true);
                    map.put("position", position);
                    String images = "";
                    for(int i = 0 ;i < photos.size() ;i++){
                        images = images+(photos.get(i).getOriginalPath());
                        if(i != photos.size()){
                            images = images+",";
                        }
                    }
                    map.put("images", images);
                    startIntent(HomePhotoActivity.class, map);
                }
            });
            return convertView;
        }

    }

    private void openPhotoAlbum() {
        // Hands the current selection and a maximum of 8 to the selector; the result returns under
        // request code 123 and replaces photos in onActivityResult.
        Intent intent = new Intent(AddOrderActivity.this, PhotoSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        bundle.putInt("key_max", 8);
        intent.putExtras(bundle);
        startActivityForResult(intent, 123);
    }

    /**
     * Builds the new-order JSON draft, stores it and a timestamp as the planner order, and returns
     * it; in edit mode it returns "". Unlike the submit branch, it writes every field even when
     * time is 0. Phones pass through stripNonDigits in both paths.
     */
    private String save(){
        String str = "";
        if(TextUtils.isEmpty(orderId)){
            try {
                JSONObject objectParams = new JSONObject();
                objectParams.put("orderDate", orderDate);
                objectParams.put("time", time);
                objectParams.put("manPerson", edtManPerson.getText().toString().trim());
                objectParams.put("manPhone", ContactHelper.stripNonDigits(edtManPhone.getText().toString().trim()));
                objectParams.put("womanPerson", edtWomanPerson.getText().toString().trim());
                objectParams.put("womanPhone", ContactHelper.stripNonDigits(edtWomanPhone.getText().toString().trim()));
                objectParams.put("hotel", edtHotel.getText().toString().trim());
                objectParams.put("paid", edtPaid.getText().toString().trim());
                objectParams.put("nopaid", edtNoPaid.getText().toString().trim());
                objectParams.put("comment", edtComment.getText().toString().trim());
                String images = "";
                // Comma only between items: paths a, b, c give "a,b,c", because the separator is
                // skipped after the last index.
                for(int i = 0 ;i < photos.size() ;i++){
                    images = images+photos.get(i).getOriginalPath();
                    if(i != photos.size()-1){
                        images = images+",";
                    }
                }
                objectParams.put("images", images);
                JSONArray jsonArray = new JSONArray();
                for(int i = 0 ;i < listContracts.size() ;i++){
                    JSONObject object = new JSONObject();
                    String name = listContracts.get(i).get("name");
                    String phone = listContracts.get(i).get("phone");
                    // Rows with both name and phone empty are dropped; a missing name becomes "".
                    if(!TextUtils.isEmpty(name) || !TextUtils.isEmpty(phone)){
                        object.put("type", listContracts.get(i).get("type"));
                        object.put("name", TextUtils.isEmpty(name) ? "" : name);
                        object.put("phone", ContactHelper.stripNonDigits(phone));
                        jsonArray.put(object);
                    }
                }
                objectParams.put("contracts", jsonArray);
                // The draft is stored here; the onError path that calls save() clears it right
                // after queuing the order offline.
                AppPreferenceStore.setPlannerOrder(objectParams.toString());
                AppPreferenceStore.setPlannerOrderTime(new Date().getTime());;
                return objectParams.toString();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Selected photos as local paths or server URLs, capped at 8 by the ivComment check and the
     * selector's key_max.
     */
    private ArrayList<PhotoModel> photos = new ArrayList<>();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSave: {
                // Submit: builds form parameters, picks the endpoint, and posts.
                HttpParams params = new HttpParams();

                params.put("orderDate", orderDate);
                params.put("time", time);
                // With slot 0 only orderDate, time and comment are sent.
                if(time != 0) {
                    params.put("manPerson", edtManPerson.getText().toString().trim());
                    params.put("manPhone", ContactHelper.stripNonDigits(edtManPhone.getText().toString().trim()));
                    params.put("womanPerson", edtWomanPerson.getText().toString().trim());
                    params.put("womanPhone", ContactHelper.stripNonDigits(edtWomanPhone.getText().toString().trim()));
                    params.put("hotel", edtHotel.getText().toString().trim());

                    params.put("paid", edtPaid.getText().toString().trim());
                    params.put("nopaid", edtNoPaid.getText().toString().trim());
                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0 ;i < listContracts.size() ;i++){
                        JSONObject object = new JSONObject();
                        String name = listContracts.get(i).get("name");
                        String phone = listContracts.get(i).get("phone");
                        // Blank rows are skipped, and an empty result is sent as "" rather than
                        // "[]".
                        if(TextUtils.isEmpty(name) && TextUtils.isEmpty(phone))
                            continue;
                        try {
                            object.put("type", listContracts.get(i).get("type"));
                            object.put("name", TextUtils.isEmpty(name) ? "" : name);
                            object.put("phone", ContactHelper.stripNonDigits(phone));
                            jsonArray.put(object);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    if(jsonArray.length() == 0)
                        params.put("contracts", "");
                    else
                        params.put("contracts", jsonArray.toString());
                }

                params.put("comment", edtComment.getText().toString().trim());
                String uril = "";
                // New order: "addOrder.do" without photos, "addOrderImage.do" with the compressed
                // files under "imgs". A photo whose compression throws is left out, so imgs can
                // hold fewer files than photos.
                if (TextUtils.isEmpty(orderId)) {
                    uril = "addOrder.do";
                    if (!photos.isEmpty()) {
                        uril = "addOrderImage.do";
                        List<File> files = new ArrayList<>();
                        for (int i = 0; i < photos.size(); i++) {
                            try {
                                ImageCompressor mCompressor = new ImageCompressor(this);
                                // A fresh compressor per photo at quality 75; each compressed File
                                // is what gets uploaded, not the original.
                                mCompressor.setQuality(75);
                                files.add(mCompressor.compress(new File(photos.get(i).getOriginalPath())));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        params.putFileParams("imgs", files);
                    }
                } else {
                    // Edit: server URLs are sent back as the comma-joined "images" list and only
                    // local paths are uploaded. For example, two URLs and one local path give
                    // "url1,url2" plus one file.
                    params.put("id", orderId);
                    String images = "";
                    List<String> list1 = new ArrayList<String>();
                    List<String> list2 = new ArrayList<String>();
                    for(int i = 0 ;i < photos.size() ;i++){
                        String imageUrl =  photos.get(i).getOriginalPath();
                        if(imageUrl.startsWith("http")){
                            list1.add(photos.get(i).getOriginalPath());
                        }else{
                            list2.add(photos.get(i).getOriginalPath());
                        }
                    }
                    for(int i = 0 ;i < list1.size() ;i++){
                        images+=list1.get(i);
                        if(i != list1.size()-1){
                            images+=",";
                        }
                    }
                    // A slot stays null when its compression throws, and the loop that fills the
                    // file list skips those nulls.
                    String[] images2 = new String[list2.size()];
                    for(int i = 0 ;i < list2.size() ;i++){
                        try {
                            ImageCompressor mCompressor = new ImageCompressor(this);
                            mCompressor.setQuality(75);
                            images2[i] = mCompressor.compress(new File(list2.get(i))).getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    params.put("images", images);
                    uril = "editOrder.do";
                    // The image endpoint is used only when at least one local photo exists;
                    // otherwise the edit posts fields and URLs alone.
                    if (!list2.isEmpty()) {
                        uril = "editOrderImage.do";
                        List<File> files = new ArrayList<>();
                        for (int i = 0; i < images2.length ; i++) {
                            if (images2[i] != null)
                                files.add(new File(images2[i]));
                        }
                        params.putFileParams("imgs", files);
                    }
                }

                // Posted to MyApplication.apiRootUrl plus the chosen endpoint and tagged with this
                // activity; ProgressJsonCallback is given the progress label.
                OkGo.<String>post(MyApplication.apiRootUrl + uril).tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据") {
                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // Only new orders are queued offline; a failed edit gets just the default
                        // onError handling.
                        if(TextUtils.isEmpty(orderId)){
                            try {
                                // The JSON from save() is appended to the stored offline array, a
                                // new array if none is stored, then the planner draft is cleared
                                // and the slot remembered. If save() returns "", the JSONObject
                                // constructor throws, the catch absorbs it, and the dialog still
                                // shows.
                                String orderParam = save();  // 预订单数据
                                String offlineOrders = AppPreferenceStore.getOfflineOrders();
                                JSONArray array = null;
                                if(TextUtils.isEmpty(offlineOrders)){
                                    array = new JSONArray();
                                }else{
                                    array = new JSONArray(offlineOrders);
                                }
                                array.put(new JSONObject(orderParam));
                                AppPreferenceStore.setOfflineOrders(array.toString());
                                AppPreferenceStore.setPlannerOrderTime(0);
                                AppPreferenceStore.setPlannerOrder(null);
                                AppPreferenceStore.setOrderTime(time);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            // Confirming the dialog closes the form, since the order now waits in
                            // the offline queue.
                            new AlertDialog(AddOrderActivity.this).builder().setTitle("提示").setMsg("网络连接失败，订单已保存到本地，联网后自动上传！")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                        }
                    }
                    @Override
                    public void onSuccess(int code, String msg, JSONObject content ,String response) throws Exception {
                        // Code 1 means success. New orders clear the draft and remember the slot,
                        // which onCreate reads back through getOrderTime next time; edits return
                        // RESULT_OK to the caller. Any other code shows the server message and
                        // leaves the form open.
                        if (code == 1) {
                            if (TextUtils.isEmpty(orderId)) {
                                ToastUtil.show("提交订单成功!");
                                AppPreferenceStore.setPlannerOrderTime(0);
                                AppPreferenceStore.setPlannerOrder(null);
                                AppPreferenceStore.setOrderTime(time);
                            } else{
                                ToastUtil.show("修改订单成功!");
                                setResult(RESULT_OK);
                            }
                            finish();
                        } else {
                            showLongToast(msg);
                        }
                    }
                });
            }
            break;
            case R.id.ivManPhone:{
                // selectContextIndex is set before any permission check, so both the direct pick
                // and the pick started later from onPermissionsGranted land in the man fields.
                selectContextIndex = -2;
                String[] perms = {Manifest.permission.READ_CONTACTS};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    ContactHelper.pickContact(this);
                } else {
                    EasyPermissions.requestPermissions(this, "请求读取通讯录的权限", OPEN_CONTRACT, perms);
                }
                break;
            }
            case R.id.ivWomanPhone:
                // Same flow as the man button, but -1 routes the contact to the woman fields.
                selectContextIndex = -1;
                String[] perms = {Manifest.permission.READ_CONTACTS};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    ContactHelper.pickContact(this);
                } else {
                    EasyPermissions.requestPermissions(this, "请求读取通讯录的权限", OPEN_CONTRACT, perms);
                }
                break;
        }
    }

    /**
     * Minimum growth in the root layout's bottom treated as the keyboard closing; onCreate sets it
     * to one eighth of the screen height.
     */
    private int keyHeight = 0;
    // 屏幕的高度
    private int screenHeight = 0;

    /**
     * Root view that receives the layout-change listener in onResume.
     */
    private View activityRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_schedule);
        setTitleMessage("添加订单");
        setBackButton();
        // 获取屏幕的高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920 px screen gives a 240 px threshold.
        keyHeight = screenHeight / 8;

        ivHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeWidget();
            }
        });

        lScheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date row toggles the picker; hideTimeWidget still refuses to close
                // it while slot 0 is selected.
                if(timeOptionView.getVisibility() == View.VISIBLE){
                    hideTimeWidget();
                }else{
                    showTimeWidget();
                }

            }
        });

        // All eight form fields share the same listeners, so focusing or touching any of them
        // hides the picker and the save button.
        edtManPerson.setOnFocusChangeListener(focusChangeListener);
        edtManPhone.setOnFocusChangeListener(focusChangeListener);
        edtWomanPerson.setOnFocusChangeListener(focusChangeListener);
        edtWomanPhone.setOnFocusChangeListener(focusChangeListener);
        edtHotel.setOnFocusChangeListener(focusChangeListener);
        edtPaid.setOnFocusChangeListener(focusChangeListener);
        edtNoPaid.setOnFocusChangeListener(focusChangeListener);
        edtComment.setOnFocusChangeListener(focusChangeListener);
        edtManPerson.setOnTouchListener(touchListener);
        edtManPhone.setOnTouchListener(touchListener);
        edtWomanPerson.setOnTouchListener(touchListener);
        edtWomanPhone.setOnTouchListener(touchListener);
        edtHotel.setOnTouchListener(touchListener);
        edtPaid.setOnTouchListener(touchListener);
        edtNoPaid.setOnTouchListener(touchListener);
        edtComment.setOnTouchListener(touchListener);

        //按钮事件
        ivManPhone.setOnClickListener(this);
        ivWomanPhone.setOnClickListener(this);

        // Labels in time-value order 0 to 5; the first is the slot that hides the detail fields.
        optionsItems.add("不接单");
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        optionsItems.add("全天");

        timeOptionView.setPicker(optionsItems);

        // Starts from the slot remembered after the last successful or queued submit, with today
        // as the date.
        time = AppPreferenceStore.getOrderTime();
        timeOptionView.setSelectOption(time);
        this.orderDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if(time == 0) {
            lLayout.setVisibility(View.GONE);
        }

        // Draws the header from today's date and the restored slot before the picker can fire.
        setOrderDate();

        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {
            @Override
            public void onWhellChange(int year, int month, int day, int options) {
                LogUtils.logMessage("year="+year + " month="+month + " day="+day + " options="+options);
                // Month and day below 10 get a leading zero, so month 3 and day 7 give the suffix
                // "-03-07"; setOrderDate then redraws the header.
                orderDate = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                time = options;
                setOrderDate();
            }
        });
        // Built on the application context; the adapter only uses it for its inflater.
        adapter = new GridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        //选择图片
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTimeWidget();
                // Stops at eight photos before offering any source.
                if (photos.size() >= 8) {
                    ToastUtil.show("最多选择8张备注图片！");
                    return;
                }
                new ActionSheetDialog(AddOrderActivity.this).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The camera needs camera and storage-write permission, the album only
                            // storage-write; a missing permission is requested, and
                            // onPermissionsGranted opens the same source.
                            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (EasyPermissions.hasPermissions(AddOrderActivity.this, perms)) {
                                openCamera();
                            } else {
                                EasyPermissions.requestPermissions(AddOrderActivity.this, "请求相机与存取文件的权限", OPEN_CAMERA, perms);
                            }
                        }
                    }).addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (EasyPermissions.hasPermissions(AddOrderActivity.this, perms)) {
                                openPhotoAlbum();
                            } else {
                                EasyPermissions.requestPermissions(AddOrderActivity.this, "请求存取相册的权限", OPEN_PHONE, perms);
                            }
                        }
                    }).show();
            }
        });

        // Shows a popup of contact types from AppPreferenceStore. A tap bumps that type's count,
        // closes the popup and appends a row holding only the type, which the contract list then
        // shows.
        tvContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimeWidget();
                final PopupWindow popupWindow = new PopupWindow(AddOrderActivity.this);

                final View contractView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_contract_popwindow, null);
                popupWindow.setContentView(contractView);

                (contractView.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                GridView gridView = (GridView) contractView.findViewById(R.id.gridView);

                // contractList is final so the click handler can read the tapped type by position.
                final List<Map<String ,String>> contractList = AppPreferenceStore.getOrderContract();
                MapListAdapter adapter = new MapListAdapter(getApplicationContext() ,contractList ,new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> content, final int position) {
                        holder.tvLabels.get(0).setText(content.get("name"));
                        holder.tvLabels.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferenceStore.bumpOrderContractCount(position);
                                popupWindow.dismiss();
                                lContract.setVisibility(View.VISIBLE);
                                Map<String ,String> map = new HashMap<String, String>();
                                map.put("type", contractList.get(position).get("type"));
                                listContracts.add(map);
                                contractListView.notifyChange();
                            }
                        });
                    }
                }, R.layout.item_contract_row);
                gridView.setAdapter(adapter);

                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true); //设置popupwindow可点击
                // Translucent dark background plus focusable, so touches outside the content reach
                // the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                // A release above the top of llayout, on the dimmed area, dismisses the popup;
                // returning true consumes every touch on the root view.
                contractView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int height = contractView.findViewById(R.id.llayout).getTop();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < height) {
                                popupWindow.dismiss();
                            }
                        }
                        return true;
                    }
                });
                // Anchored to the bottom of the window through btnSave, spanning the full width.
                popupWindow.showAtLocation(btnSave, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
            }
        });

        // Binds each listContracts row: a type label, name and phone inputs, and a contact-pick
        // button.
        contractAdapter = new MapListAdapter(getApplicationContext(), listContracts ,new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> content, int position) {
                Map<String ,String> values = content;
                String type = values.get("type");
                // Type codes "1" to "10" map to fixed labels; any other value, null included,
                // shows an empty label.
                String strType = TextUtils.equals(type ,"1") ? "主持"
                :TextUtils.equals(type ,"2") ? "摄像"
                :TextUtils.equals(type ,"3") ? "跟拍"
                :TextUtils.equals(type ,"4") ? "跟妆"
                :TextUtils.equals(type ,"5") ? "督导"
                :TextUtils.equals(type ,"6") ? "ＤＪ"
                :TextUtils.equals(type ,"7") ? "ＶＪ"
                :TextUtils.equals(type ,"8") ? "追光"
                :TextUtils.equals(type ,"9") ? "灯光"
                :TextUtils.equals(type ,"10") ? "其他"
                :"";
                holder.tvLabels.get(0).setTextColor(getResources().getColor(R.color.text_color_main));
                holder.tvLabels.get(0).setText(strType);
                holder.edtFields.get(0).setText(values.get("name"));
                holder.edtFields.get(1).setText(values.get("phone"));
                holder.edtFields.get(0).setOnFocusChangeListener(focusChangeListener);
                holder.edtFields.get(1).setOnFocusChangeListener(focusChangeListener);
                holder.edtFields.get(0).setOnTouchListener(touchListener);
                holder.edtFields.get(1).setOnTouchListener(touchListener);
                // The last row takes focus and shows the save button, so a row just added from the
                // popup is ready for input.
                if(position == listContracts.size() - 1){
                    holder.edtFields.get(0).requestFocus();
                    btnSave.setVisibility(View.VISIBLE);
                }
                // Typed text is written back into the row map by position, so save() and the
                // submit branch read listContracts rather than the views.
                holder.edtFields.get(0).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        listContracts.get(position).put("name", s.toString());
                    }
                });
                holder.edtFields.get(1).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        listContracts.get(position).put("phone", s.toString());
                    }
                });
                holder.btnSelects.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row index routes the picked contact to this row in onActivityResult.
                        selectContextIndex = position;
                        String[] perms = {Manifest.permission.READ_CONTACTS};
                        if (EasyPermissions.hasPermissions(AddOrderActivity.this, perms)) {
                            ContactHelper.pickContact(AddOrderActivity.this);
                        } else {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(AddOrderActivity.this, "请求读取通讯录的权限",
                                    OPEN_CONTRACT, perms);
                        }
                    }
                });
            }
        } , R.layout.item_contract_left_text_input);

        contractListView.setDivider(R.drawable.list_divider);
        contractListView.setAdapter(contractAdapter);

        // Edit mode is decided only after both adapters exist, and loadEditData then replaces the
        // date and slot defaults set above.
        orderId = getIntent().getStringExtra("orderId");
        if(!TextUtils.isEmpty(orderId)){
            loadEditData();
        }
    }

    /**
     * Shows "M月d日" for dates in the current year and adds the year otherwise, followed by the slot
     * text. The second line shows the LunarDate text and the weekday. Slot 0 hides both detail
     * layouts. A parse failure leaves the texts unchanged.
     */
    private void setOrderDate(){
        SimpleDateFormat sdf11 = new SimpleDateFormat("yyyy-MM-dd");
        try {
           Date date =  sdf11.parse(orderDate);
           Date now = new Date();
            SimpleDateFormat SDF =new SimpleDateFormat("M月d日");
           if(date.getYear() != now.getYear())
               SDF =new SimpleDateFormat("yyyy年M月d日");
           tvScheduleDate.setText(SDF.format(date)+" "+Schedule.getTimeStr(time));
           tvLunar.setText(new LunarDate(date).toString()+" "+Schedule.getWeekStr(DateUtil.getWeekOfDate(date)));
            if(time == 0) {
                lLayout.setVisibility(View.GONE);
                lLayout2.setVisibility(View.GONE);
            }
            else {
                lLayout.setVisibility(View.VISIBLE);
                lLayout2.setVisibility(View.VISIBLE);
        }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Resumes the action whose permission request was just granted.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode){
            case OPEN_CAMERA:{
                openCamera();
                break;
            }
            case OPEN_PHONE:{
                openPhotoAlbum();
                break;
            }
            case OPEN_CONTRACT:{
                ContactHelper.pickContact(AddOrderActivity.this);
                break;
            }
        }
    }

    /**
     * The settings dialog appears only when a permission is permanently denied; an ordinary denial
     * does nothing, and the user can tap again.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String message = "";
        int code = -1;
        switch (requestCode){
            case OPEN_CAMERA:{
                message = "请打开相机和文件读取权限！";
                code = OPEN_CAMERA;
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    showPermissionDialog(message ,code);
                }
                break;
            }
            case OPEN_PHONE:{
                message = "请打开相册和文件读取权限！";
                code = OPEN_PHONE;
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    showPermissionDialog(message ,code);
                }
                break;
            }
            case OPEN_CONTRACT:{
                message = "请打开读取通讯录权限！";
                code = OPEN_CONTRACT;
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    showPermissionDialog(message ,code);
                }
                break;
            }
        }
    }
    /**
     * On any focus change it moves the cursor to the end of the text and hides the picker; on
     * gaining focus it also hides the save button, which onLayoutChange or hideTimeWidget brings
     * back.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean b) {
            if(view instanceof EditText){
                EditText EditText = (EditText) view;
                Editable ea = EditText.getText();
                Selection.setSelection(ea ,ea.length());
            }
            hideTimeWidget();
            if(b) {
                btnSave.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Covers taps on a field that already has focus, which fire no focus change; returning false
     * lets the EditText still handle the touch.
     */
    class OnTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v instanceof EditText){
                EditText EditText = (EditText)v;
                if(v.hasFocus()){
                    btnSave.setVisibility(View.GONE);
                    hideTimeWidget();
                }
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here so keyboard-driven resizes of the root view reach onLayoutChange.
        activityRootView.addOnLayoutChangeListener(this);
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // 比较Activity根布局与当前布局的大小，软键盘收起时显示按钮
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            // The bottom growing by more than keyHeight means the keyboard closed; for example,
            // going from 1200 to 1700 with a 240 threshold shows the button. oldBottom 0 rules out
            // the first layout pass.
            btnSave.setVisibility(View.VISIBLE);
        }
    }
}
