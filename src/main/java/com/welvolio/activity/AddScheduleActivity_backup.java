/*
 * Runs an Android form for adding or editing a booking (档期): a date and time slot from a wheel
 * picker, a confirmed or reserved type, company and planner fields with server-side company
 * suggestions, prices, a text comment, up to 8 images, one voice recording, a list of contacts and
 * a list of reminders. onCreate either presets the date from the last save stored in
 * AppPreferenceStore or fills every field from a Schedule passed in the intent. Pressing save runs
 * onClick, which checks the prices, looks for a duplicate slot and then calls saveSchedule.
 * saveSchedule reads the shared state (photos, listContracts, listAlarms, voicePath, recordSecond,
 * the picker fields), picks one of four endpoints and posts everything with OkGo. On a network
 * error with kefuAccessToken set, a new or locally cached booking goes into ScheduleCache instead,
 * and in batch mode clearData resets the form for the next entry.
 */
package com.welvolio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.cache.ScheduleCache;
import com.welvolio.callback.JsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.photoselector.model.PhotoModel;
import com.welvolio.photoselector.ui.PhotoSelectorActivity;
import com.welvolio.util.AlarmScheduler;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.DateUtil;
import com.welvolio.util.FileUtils;
import com.welvolio.util.ImageCompressor;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LogUtils;
import com.welvolio.util.LunarDate;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ScheduleNotifier;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.image.ResultCallback;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.BottomPushPopupWindow;
import com.welvolio.view.LinearListView;
import com.welvolio.view.datepicker.TimeOptionView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加档期
 */
public class AddScheduleActivity_backup extends BaseActivity implements
        View.OnLayoutChangeListener, EasyPermissions.PermissionCallbacks {

    /**
     * Root view that gets this activity as layout-change listener in onResume; together with
     * keyHeight it detects the soft keyboard closing.
     */
    private View activityRootView;
    private int screenHeight = 0;
    /**
     * Pixel threshold for a keyboard change, set in onCreate to one eighth of the screen height;
     * on a 1920-pixel-tall screen it is 240.
     */
    private int keyHeight = 0;

    /**
     * Called after each layout of activityRootView. When the bottom edge grows by more than
     * keyHeight, the window got taller, which is taken as the keyboard closing, and btnSave is
     * shown again in place of btnSave2.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // A zero bottom on either side means no earlier layout to compare with, so it is skipped.
        // With oldBottom 1100, bottom 1800 and keyHeight 240 the gain of 700 passes the test.
        if (oldBottom != 0 && bottom != 0
                && (bottom - oldBottom > keyHeight)) {
            this.btnSave.setVisibility(View.VISIBLE);
            this.btnSave2.setVisibility(View.GONE);

        }
    }

    /**
     * The listener is registered here rather than in onCreate, so keyboard tracking starts once
     * the screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityRootView.addOnLayoutChangeListener(this);
    }

    /**
     * Two save buttons: btnSave2 is shown while an edit field has focus and btnSave otherwise;
     * both ids lead to the same save path in onClick. OnTouchListener, MyFocusChangeListener,
     * onLayoutChange, hideTimeWidget and the contract adapter switch between them.
     */
    private Button btnSave, btnSave2;
    /**
     * Booking passed as the intent extra "schedule" when editing; null means a new booking.
     * saveSchedule uses its id and isLocal() to choose between the edit endpoint and the add
     * endpoint, and onClick skips the duplicate warning when it is set.
     */
    private Schedule schedule = null;

    /**
     * Token sent with every save. It comes from preferences unless the intent carries
     * kefuAccessToken, in which case both tokens come from the intent; a non-empty kefuAccessToken
     * also turns on local caching when a save fails.
     */
    private String accessToken;
    private String kefuAccessToken;
    /**
     * Set while a passed booking is loaded so that the first afterTextChanged on edtCompany,
     * caused by setText, does not start a company lookup; the watcher clears it again on that
     * first call.
     */
    private boolean isEditFirst = false;
    /**
     * Selected date as a zero-padded "yyyy-MM-dd" string. It is what gets saved and what
     * setScheduleDate, the duplicate check and the reminder screen parse, so every writer must
     * keep this format.
     */
    private String scheduleDate;

    /**
     * Labels for the slot wheel; a label's index is the value stored in time, so index 0 ("不接单")
     * is time 0.
     */
    private ArrayList<String> optionsItems = new ArrayList<>();// 选择类型

    /**
     * Selected slot index, 0 to 4. At 0 setScheduleDate hides the team and reminder sections and
     * hideTimeWidget refuses to close the picker.
     */
    private int time = 1;
    /**
     * Read from the intent extra "batch". When true, a successful save or a local fallback clears
     * the form and stays open instead of finishing.
     */
    private boolean batch = false;

    // 基本信息
    private TimeOptionView timeOptionView;
    /**
     * Divider shown and hidden together with timeOptionView.
     */
    private View lDateLine;
    private View lScheduleDate;
    private TextView tvScheduleDate, tvLunar;
    private ImageView ivHint;

    /**
     * Type switch and the reserved-days widgets; the three text widgets are visible only while
     * type is 2.
     */
    private ImageView ivType; // 档期类型
    private TextView tvYuLiu, tvYuLiuDay;// 档期类型
    private EditText edtReservedTime;// 档期类型

    private TextView tvSpecificTime;

    private EditText edtCompany, edtPlannerName, edtPlannerPhone, edtAddress;

    private EditText edtPricePaid, edtPriceTotal;
    private ImageView ivPriceState;
    private TextView tvPriceState;
    private View lPriceState;

    /**
     * Booking type: 1 is confirmed, 2 is reserved. The ivType click toggles it, and only type 2
     * sends reservedTime.
     */
    private int type = 1;
    /**
     * Number of reserved days; 3 is used whenever the reserved-days field is empty at save time.
     */
    private int reservedTime = 3;
    private EditText edtComment;

    // popuWindow相关数据
    private String company;
    private ImageView ivPlanner;
    /**
     * Suggestion dropdown under edtCompany, built the first time a company lookup returns results
     * and reused after that.
     */
    PopupWindow popupWindow;
    private TextView popopWindowTvClose;
    ListView popupWindowListView;
    MapListAdapter popupWindowAdapter;
    /**
     * One map per suggested company, holding only the key "company"; the dropdown adapter binds
     * this list.
     */
    private List<Map<String, String>> popupWindowData = new ArrayList<>();

    /**
     * Each entry maps one company name to its list of person maps ("person", "phone"); the
     * dropdown click uses the first entry whose key matches the chosen company.
     */
    private List<Map<String, Object>> popupWindowPerson = new ArrayList<>();
    /**
     * Set just before a chosen suggestion is written into edtCompany, so the resulting
     * afterTextChanged does not start a new lookup.
     */
    private boolean isPopup = false;

    /**
     * Payment flag, 0 or 1, toggled by lPriceState; it picks the icon and the label colour and is
     * sent as priceState.
     */
    private int priceState = 0;
    /**
     * Single instances shared by every form EditText and by the edit fields of each contract row.
     */
    private MyFocusChangeListener focusChangeListener = new MyFocusChangeListener();
    private OnTouchListener touchListener = new OnTouchListener();
    private HttpParams params = new HttpParams();

    /**
     * Collapses the date picker and slides ivHint down into place over one second, then shows
     * btnSave. Nothing happens when the picker is already hidden or when time is 0, so a "no
     * orders" slot keeps the picker open.
     */
    private void hideTimeWidget() {
        if (time != 0 && timeOptionView.getVisibility() == View.VISIBLE) {
            timeOptionView.setVisibility(View.GONE);
            lDateLine.setVisibility(View.GONE);

            ivHint.setVisibility(View.VISIBLE);
            // Starts one full ivHint height above its resting place and moves down to it;
            // ivHint.getHeight() is 0 before the first layout, in which case there is no visible
            // motion.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -ivHint.getHeight(), 0);
            animation.setDuration(1000);
            ivHint.startAnimation(animation);

            btnSave.setVisibility(View.VISIBLE);
            btnSave2.setVisibility(View.GONE);
        }
    }

    /**
     * Slides a view down by its own full height (0 to 1.0 relative to itself) in 500 ms;
     * moveToViewLocation below plays the reverse, from one height below back into place.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * Puts the form back into its add state after a batch save or a local fallback. scheduleDate
     * and time are kept, so the next entry starts on the same date and slot. alarms is set to null
     * so the next save does not try to cancel reminders that belonged to the entry just saved.
     */
    private void clearData() {
        tvSpecificTime.setText("00:00");

        type = 1;
        ivType.setImageResource(R.drawable.schedule_type_confirmed);
        tvYuLiu.setVisibility(View.INVISIBLE);
        edtReservedTime.setVisibility(View.INVISIBLE);
        tvYuLiuDay.setVisibility(View.INVISIBLE);

        edtCompany.setText("");
        edtPlannerName.setText("");
        edtPlannerPhone.setText("");
        edtAddress.setText("");
        edtPricePaid.setText("");
        edtPriceTotal.setText("");
        priceState = 0;
        ivPriceState.setImageResource(2131165827);
        tvPriceState.setTextColor(getResources().getColor(2131034515));

        edtComment.setText("");

        // Clearing photos alone does not refresh the grid, so it is hidden and notified here.
        photos.clear();
        gridView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

        // Resets the recording; removing playRunnable stops the playback animation from posting
        // itself again.
        voicePath = null;
        voiceName = null;
        recodeTime = 0;
        recordSecond = 0;
        baseHandler.removeCallbacks(playRunnable);
        tvVideo.setVisibility(View.VISIBLE);
        lVideoPlay.setVisibility(View.GONE);
        lVideoDel.setVisibility(View.GONE);

        // remove all contract data
        listContracts.clear();
        lContract.setVisibility(View.GONE);

        // Opens the picker again so the user can choose the date of the next entry.
        showTimeWidget();

        contractListView.notifyChange();

        // remove all alarm data
        listAlarms.clear();
        alarms = null;
        lAlarmList.setVisibility(View.GONE);
        alarmListView.notifyChange();
    }

    /**
     * Builds a fresh parameter set from the form and posts it. The endpoint name is "editSchedule"
     * or "addSchedule" followed by "Image3" when files are attached and "3" otherwise, and ".do"
     * is appended to MyApplication.baseUrl. Reminder ids that were removed are cancelled before
     * the request is sent, so they stay cancelled even if the request fails.
     */
    private void saveSchedule() {

        // A local set is built on every call, so values from an earlier save attempt never leak
        // into this one.
        HttpParams params = new HttpParams();
        params.clear();
        params.put("scheduleDate", scheduleDate);
        params.put("time", time);
        // "00:00" is the label's unset value, so it is sent as an empty specificTime; a chosen
        // time such as "09:30" is sent as it is.
        if (!TextUtils.equals(tvSpecificTime.getText().toString(), "00:00")) {
            params.put("specificTime", tvSpecificTime.getText().toString());
        } else {
            params.put("specificTime", "");
        }
        params.put("type", type);
        // Only a reserved booking sends reservedTime. An empty field gives 3, otherwise the
        // trimmed text is parsed, and the field reservedTime is updated to the same number.
        if (type == 2) {
            int reservedTime = TextUtils.isEmpty(edtReservedTime.getText().toString()) ? 3 : Integer.parseInt(edtReservedTime.getText().toString().trim());
            this.reservedTime = reservedTime;
            params.put("reservedTime", reservedTime);
        }

        params.put("company", edtCompany.getText().toString().trim());
        params.put("plannerName", edtPlannerName.getText().toString().trim());
        params.put("plannerPhone", edtPlannerPhone.getText().toString().trim());
        params.put("address", edtAddress.getText().toString().trim());

        // Prices are sent as the trimmed strings; onClick has already checked that each is empty
        // or parses as an int.
        params.put("pricePaid", edtPricePaid.getText().toString().trim());
        params.put("priceTotal", edtPriceTotal.getText().toString().trim());
        params.put("priceState", priceState);
        params.put("comment", edtComment.getText().toString().trim());

        // contract
        try {
            // Serialises the contacts as a JSON array of {type, phone, name}. A row whose name and
            // phone are both empty is left out, so a role added but never filled in is not saved.
            JSONArray array = new JSONArray();
            for (int i = 0; i < listContracts.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("type", listContracts.get(i).get("type"));
                object.put("phone", listContracts.get(i).get("phone"));
                object.put("name", listContracts.get(i).get("name"));
                if (!TextUtils.isEmpty(listContracts.get(i).get("phone")) || !TextUtils.isEmpty(listContracts.get(i).get("name")))
                    array.put(object);
            }

            params.put("contract", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // alarm提醒
        try {
            // Every reminder row is serialised with all nine keys. ids collects each Android alarm
            // id whose matching alarmTime is non-empty, which are the alarms still in use after
            // this edit.
            List<String> ids = new ArrayList<>();

            JSONArray array = new JSONArray();
            for (int i = 0; i < listAlarms.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("alarmIosId", listAlarms.get(i).get("alarmIosId"));
                object.put("alarmAndroidId1", listAlarms.get(i).get("alarmAndroidId1"));
                object.put("alarmAndroidId2", listAlarms.get(i).get("alarmAndroidId2"));
                object.put("type", listAlarms.get(i).get("type"));
                object.put("address", listAlarms.get(i).get("address"));
                object.put("time", listAlarms.get(i).get("time"));
                object.put("comment", listAlarms.get(i).get("comment"));
                object.put("alarmTime1", listAlarms.get(i).get("alarmTime1"));
                object.put("alarmTime2", listAlarms.get(i).get("alarmTime2"));
                array.put(object);

                // collect the alarm ids still in use
                if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId1")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime1")))
                    ids.add(listAlarms.get(i).get("alarmAndroidId1"));
                if (!TextUtils.isEmpty(listAlarms.get(i).get("alarmAndroidId2")) && !TextUtils.isEmpty(listAlarms.get(i).get("alarmTime2")))
                    ids.add(listAlarms.get(i).get("alarmAndroidId2"));
            }
            params.put("alarms", array.toString());

            // cancel the old alarms that were removed
            if (!TextUtils.isEmpty(alarms) && !TextUtils.equals(alarms, "[]")) {
                // alarms holds the JSON the booking had when loaded. Every old id not in ids is
                // cancelled through AlarmScheduler. If the user deleted a row holding
                // alarmAndroidId1 "17", ids no longer contains "17" and alarm 17 is cancelled.
                JSONArray array2 = new JSONArray(alarms);
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject object = array2.getJSONObject(i);
                    // A JSON null stands for a reminder slot that never had an alarm, so it is
                    // skipped rather than read as a string.
                    if (!object.isNull("alarmAndroidId1")) {
                        String androidId = object.getString("alarmAndroidId1");
                        if (!TextUtils.isEmpty(androidId) && !ids.contains(androidId)) {
                            AlarmScheduler.cancelAlarm(this, Integer.parseInt(androidId));
                        }
                    }

                    if (!object.isNull("alarmAndroidId2")) {
                        String androidId = object.getString("alarmAndroidId2");
                        if (!TextUtils.isEmpty(androidId) && !ids.contains(androidId)) {
                            AlarmScheduler.cancelAlarm(this, Integer.parseInt(androidId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both tokens are always sent; kefuAccessToken may be null when the screen was not opened
        // with it.
        params.put("accessToken", accessToken);
        params.put("kefuAccessToken", kefuAccessToken);

        String methodName = "";
        // The edit path needs a server booking: an id present and not a locally cached copy. A
        // cached booking goes through the add path and is removed from the cache after a
        // successful non-batch save.
        if (schedule != null && schedule.getScheduleId() != null && !schedule.isLocal()) {
            params.put("id", schedule.getScheduleId());
            methodName = "editSchedule";

            // With a recording present the booking's existing voice reference is sent back; with
            // none, an empty voice is sent, which drops the stored voice.
            if (recordSecond != 0) {
                params.put("voice", schedule.getVoice());
            } else {
                params.put("voice", "");
            }

            // A new upload is needed only when the stored voice is empty or does not contain the
            // current voiceName. A stored ".../abc.amr" with voiceName "abc.amr" needs no upload;
            // a new recording named by the current time in milliseconds does.
            boolean isVoice = false;
            if (recordSecond != 0 && (TextUtils.isEmpty(schedule.getVoice()) || !schedule.getVoice().contains(voiceName)))
                isVoice = true;

            // check images
            List<String> currentImages = new ArrayList<String>();
            List<String> localImages = new ArrayList<String>();
            // Photos whose path starts with "http" are already on the server and are only listed
            // by URL; any other path is a local file that must be uploaded.
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getOriginalPath().startsWith("http"))
                    currentImages.add(photos.get(i).getOriginalPath());
                else
                    localImages.add(photos.get(i).getOriginalPath());
            }

            // Joins the server URLs with commas, with no trailing comma: two URLs u1 and u2 give
            // "u1,u2"; none gives "".
            String imagePaths = "";
            for (int i = 0; i < currentImages.size(); i++) {
                imagePaths += currentImages.get(i);

                if (i != currentImages.size() - 1)
                    imagePaths += ",";
            }

            // File array layout: the voice file at index 0 when it is uploaded, then the
            // compressed local images shifted by one. A voice and two local images give length 3
            // laid out as [voice, image0, image1].
            int length = localImages.size();
            if (isVoice) {
                params.put("uploadVoice", true);
                length++;
            }

            // voiceSecond is sent only with a newly uploaded voice; a kept voice keeps its stored
            // length on the server.
            String[] arrImages = new String[length];
            if (isVoice) {
                arrImages[0] = voicePath;
                params.put("voiceSecond", recordSecond);
            }

            for (int i = 0; i < localImages.size(); i++) {
                int voiceIndex = isVoice ? 1 : 0;
                try {
                    ImageCompressor compressor = new ImageCompressor(this);
                    compressor.setQuality(75);
                    // Each image is recompressed at quality 75 before upload. If compression
                    // throws, the original file is used instead.
                    File fPut = compressor.compress(new File(localImages.get(i)));

                    arrImages[i + voiceIndex] = fPut.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                    arrImages[i + voiceIndex] = localImages.get(i);
                }
            }

            params.put("images", imagePaths);

            // Any file, voice or image, switches to the "Image3" endpoint and sends all of them
            // under the multipart name "imgs".
            if (arrImages.length > 0) {
                methodName += "Image3";
                List<File> list = new ArrayList<File>();
                for (int i = 0; i < arrImages.length; i++)
                    list.add(new File(arrImages[i]));
                params.putFileParams("imgs", list);
            } else {
                methodName += "3";
            }

        } else {
            // A new booking with no recording and no photos goes to addSchedule3. Otherwise every
            // photo is compressed and sent, with the voice file first when there is one, the same
            // layout as on the edit path.
            if (recordSecond == 0 && photos.size() == 0) {
                methodName = "addSchedule3";
            } else {
                methodName = "addScheduleImage3";

                // index is the slot offset for the images: 1 when the voice occupies slot 0,
                // otherwise 0.
                int index = 0;
                int length = photos.size();
                if (recordSecond != 0) {
                    length++;
                    index = 1;
                    params.put("voiceSecond", recordSecond);
                }

                String[] arrImages = new String[length];
                if (recordSecond != 0)
                    arrImages[0] = voicePath;
                for (int i = 0; i < photos.size(); i++) {
                    try {
                        ImageCompressor compressor = new ImageCompressor(this);
                        compressor.setQuality(75);
                        File fPut = compressor.compress(new File(photos.get(i).getOriginalPath()));
                        arrImages[i + index] = fPut.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        arrImages[i + index] = photos.get(i).getOriginalPath();
                    }
                }

                List<File> list = new ArrayList<File>();
                for (int i = 0; i < arrImages.length; i++)
                    list.add(new File(arrImages[i]));
                params.putFileParams("imgs", list);
            }
        }

        // Tagging with this activity groups the request under this screen in OkGo.
        PostRequest request = OkGo.post(MyApplication.baseUrl + methodName + ".do").tag(this).params(params);
        request.execute(new JsonCallback() {
            // With no kefuAccessToken the error text is only shown. With it, a new or locally
            // cached booking is written to ScheduleCache from the same parameters, and a failed
            // edit of a server booking only shows a failure toast.
            @Override
            public void onError(String detailMsg) {
                super.onError(detailMsg);

                if (TextUtils.isEmpty(kefuAccessToken)) {
                    ToastUtil.show(detailMsg);
                } else {
                    if (schedule == null || schedule.isLocal()) {
                        Map<String, Object> objMap = new HashMap<String, Object>();
                        // Copies the first value of every text parameter into objMap. File parts
                        // are not copied, which is why images and voice are added by hand below.
                        LinkedHashMap<String, List<String>> map = params.urlParamsMap;
                        List<String> files = new ArrayList<String>();
                        Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, List<String>> entry = iterator.next();

                            List<String> value = entry.getValue();
                            if (value.size() > 0)
                                objMap.put(entry.getKey(), value.get(0));
                        }

                        // Stores the original photo paths, not the compressed copies, joined with
                        // commas; three photos p1, p2, p3 give "p1,p2,p3".
                        String images = "";
                        if (photos.size() > 0) {
                            for (int i = 0; i < photos.size(); i++) {
                                images += photos.get(i).getOriginalPath();
                                if (i != photos.size() - 1) {
                                    images += ",";
                                }
                            }
                        }
                        objMap.put("images", images);
                        if (recordSecond != 0) {
                            objMap.put("voiceSecond", recordSecond);
                            objMap.put("voice", voicePath);
                        }

                        // A cached booking is updated under its own scheduleId; anything else is
                        // added as a new cache entry.
                        if (schedule != null && schedule.isLocal()) {
                            // update
                            objMap.put("scheduleId", schedule.getScheduleId());
                            ScheduleCache.updateSchedule(objMap);
                        } else {
                            // add
                            ScheduleCache.addSchedule(objMap);
                        }

                        // The form is cleared in both modes; without batch the screen then closes,
                        // in batch mode it stays open for the next entry.
                        clearData();

                        if (!batch) {
                            ToastUtil.show("网络错误，档期仅保存到本地！");
                            finish();
                        } else {
                            ToastUtil.show("档期保存到本地成功，请继续添加档期！");
                        }
                    } else {
                        ToastUtil.show("编辑档期失败！");
                    }
                }

            }

            // The progress dialog opens before the request starts and onAfter closes it, which
            // OkGo calls after both success and error.
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showProgressDialog("提交数据");
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                closeProgressDialog();
            }

            // result 1 means saved; 4 is answered with the "slot already taken" dialog; any other
            // value shows the server's message.
            @Override
            public void onSuccess(int result, String message, JSONObject datas, String suffix) throws Exception {
                if (result == 1) {
                    // update voice name
                    voiceName = datas.getString("voiceName");
                    // Renames the local recording to the voiceName returned by the server, so that
                    // on a later edit the isVoice test in saveSchedule and the voicePath built in
                    // onCreate find the file.
                    if (!TextUtils.isEmpty(voiceName)) {
                        File newFile = new File(voicePath);
                        if (newFile.exists()) {
                            newFile.renameTo(new File(FileUtils.getVoiceDir() + voiceName));
                        }
                    }

                    // The time of this save, the date and the slot are remembered; onCreate uses
                    // them to preset the picker when the last save was at most 30 days ago.
                    AppPreferenceStore.setScheduleLastDate(new Date().getTime());
                    AppPreferenceStore.setScheduleDate(scheduleDate);
                    AppPreferenceStore.setScheduleLastTime(time);

                    //刷新通知
                    ScheduleNotifier.refresh(getApplicationContext());

                    // Sets the static refresh flag of ScheduleDeadlineActivity and returns
                    // RESULT_OK so the screen that opened this one can reload.
                    ScheduleDeadlineActivity.isRefresh = true;
                    setResult(RESULT_OK);

                    // Only a non-batch save removes the cached local copy of a booking that has
                    // now reached the server.
                    if (!batch) {
                        if (schedule != null && schedule.isLocal()) {
                            // update to server success, remove local data
                            ScheduleCache.deleteSchedule(schedule.getScheduleId());
                        }

                        if (!datas.isNull("integralInfo")) {
                            JSONObject integralInfo = datas.getJSONObject("integralInfo");
                            String integral = integralInfo.getString("integral");
                            int rank = integralInfo.getInt("rank");
                            // Builds the points message: integral "5" with rank 2 gives
                            // "添加档期，积分5，排名+2"; a rank of 0 or less leaves off the rank part.
                            String str = "添加档期，积分" + integral;
                            if (rank > 0)
                                str += "，排名+" + rank;
                            ToastUtil.showIntegral(str);
                        } else {
                            ToastUtil.showSuccess("保存档期成功！");
                        }
                        finish();
                    } else {
                        if (!datas.isNull("integralInfo")) {
                            JSONObject integralInfo = datas.getJSONObject("integralInfo");
                            String integral = integralInfo.getString("integral");
                            int rank = integralInfo.getInt("rank");
                            String str = "添加档期，积分" + integral;
                            if (rank > 0)
                                str += "，排名+" + rank;
                            ToastUtil.showIntegral(str);
                        }

                        // In batch mode the confirmation button clears the form, so the next entry
                        // starts from the same date and slot.
                        AlertDialog alertDialog = new AlertDialog(AddScheduleActivity_backup.this).builder().setTitle("提示").setMsg("保存档期成功,请继续添加");
                        alertDialog.setNegativeButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                clearData();
                            }
                        });
                        alertDialog.show();
                    }
                } else if (result == 4) {
                    // Confirmation dialog for result 4; neither button handler does anything
                    // further.
                    AlertDialog alertDialog = new AlertDialog(AddScheduleActivity_backup.this).builder().setTitle("提示").setMsg("该时段已经添加档期，您确认继续添加新档期吗？");
                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                        }
                    });
                    alertDialog.show();
                } else {
                    // For any other result the server's message is shown in a dialog with a single
                    // button.
                    AlertDialog alertDialog = new AlertDialog(AddScheduleActivity_backup.this).builder().setTitle("提示").setMsg(message);
                    alertDialog.setNegativeButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    // contract相关
    private List<Map<String, String>> listContracts = new ArrayList<Map<String, String>>();
    /**
     * listContracts holds one map per contact row with "type" (a string from "1" to "12"), "name"
     * and "phone"; rows are added from the role popup, and each row's edit fields write back into
     * its map.
     */
    private LinearListView contractListView;
    private MapListAdapter contractAdapter;
    private TextView tvContract;
    private View lContract;
    /**
     * Decides where a picked phone contact goes: -1 means the planner name and phone fields, any
     * other value is the index of the contract row to fill. onActivityResult reads it for request
     * 1284.
     */
    private int selectContextIndex = -1;

    //alarm相关
    private TextView tvAlarm;
    /**
     * One map per reminder with the alarm ids, type, address, time, comment and two alarm times;
     * request 666 to AddScheduleAlarmActivity creates or edits these.
     */
    private List<Map<String, String>> listAlarms = new ArrayList<Map<String, String>>();
    private LinearListView alarmListView;
    private MapListAdapter alarmAdatper;
    /**
     * The reminders JSON as loaded from the booking being edited, null for a new one; saveSchedule
     * compares it with listAlarms to cancel removed alarms.
     */
    private String alarms;
    private View lAlarm;
    private View lAlarmList;

    /**
     * Bottom sheet opened from tvAlarm with three reminder kinds; each button opens
     * AddScheduleAlarmActivity for request 666 as a new reminder, with type "1", "2" or "3", and
     * the current date, slot and specific time.
     */
    class AlarmPopupWindow extends BottomPushPopupWindow<Void> {

        public AlarmPopupWindow(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void param) {
            View view = View.inflate(context, R.layout.activity_addschedule_alarm_popwindow, null);

            // Type 1 is the only kind that is pre-filled with the address already typed in the
            // form.
            view.findViewById(R.id.btnCaiPai).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                    Map<String, Object> data = new HashMap<>();
                    data.put("scheduleDate", scheduleDate);
                    data.put("scheduleTime", time);
                    data.put("specificTime", tvSpecificTime.getText().toString());
                    data.put("positon", -1);
                    data.put("type", String.valueOf(1));
                    data.put("address", edtAddress.getText().toString().trim());
                    data.put("time", "");
                    data.put("comment", "");
                    data.put("alarmTime1", "");
                    data.put("alarmTime2", "");

                    data.put("alarmIosId", "");

                    startIntentForResult(AddScheduleAlarmActivity.class, data, 666);
                }
            });

            view.findViewById(R.id.btnYHYJ).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                    Map<String, Object> data = new HashMap<>();
                    data.put("scheduleDate", scheduleDate);
                    data.put("scheduleTime", time);
                    data.put("specificTime", tvSpecificTime.getText().toString());
                    data.put("positon", -1);
                    data.put("type", String.valueOf(2));
                    data.put("address", "");
                    data.put("time", "");
                    data.put("comment", "");
                    data.put("alarmTime1", "");
                    data.put("alarmTime2", "");

                    data.put("alarmIosId", "");

                    startIntentForResult(AddScheduleAlarmActivity.class, data, 666);
                }
            });

            view.findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                    Map<String, Object> data = new HashMap<>();
                    data.put("scheduleDate", scheduleDate);
                    data.put("scheduleTime", time);
                    data.put("specificTime", tvSpecificTime.getText().toString());
                    data.put("positon", -1);
                    data.put("type", String.valueOf(3));
                    data.put("address", "");
                    data.put("time", "");
                    data.put("comment", "");
                    data.put("alarmTime1", "");
                    data.put("alarmTime2", "");

                    data.put("alarmIosId", "");

                    startIntentForResult(AddScheduleAlarmActivity.class, data, 666);
                }
            });

            // The fourth view only closes the sheet.
            view.findViewById(2131232923).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return view;
        }
    }

    View lMore;
    int moreState = 0;

    /**
     * Sets up the form. Views are used directly, so they must be bound before the listeners below
     * are attached. The date preset runs first; when a booking is passed in, it is loaded at the
     * end and overwrites the preset date, slot and fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addschedule);

        setTitleMessage("添加档期");
        setBackButton();

        // With kefuAccessToken in the intent, the accessToken also comes from the intent;
        // otherwise the stored token is used.
        kefuAccessToken = getIntent().getStringExtra("kefuAccessToken");
        if (TextUtils.isEmpty(kefuAccessToken))
            accessToken = AppPreferenceStore.getAccessToken();
        else
            accessToken = getIntent().getStringExtra("accessToken");

        // keyHeight is one eighth of the screen height, the growth onLayoutChange needs before it
        // treats the keyboard as closed.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 8;

        // Batch mode is only announced here; its effect is in the save callbacks.
        batch = getIntent().getBooleanExtra("batch", false);
        if (batch)
            ToastUtil.show("批量增加档期");

        // Tapping the hint arrow reopens the date picker.
        ivHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimeWidget();
            }
        });

        // Order matters: the position in this list is the time value saved with the booking.
        optionsItems.add("不接单");
        optionsItems.add("上午");
        optionsItems.add("中午");
        optionsItems.add("下午");
        optionsItems.add("晚上");
        timeOptionView.setPicker(optionsItems);

        long currentDate = new Date().getTime();

        // scheduleDate is still unset at this point, so the picker is preset from the last save:
        // today if the last save was more than 30 days ago, otherwise the stored date. The stored
        // slot is selected in both cases.
        if (TextUtils.isEmpty(scheduleDate)) {
            long lastDate = AppPreferenceStore.getScheduleLastDate();
            time = AppPreferenceStore.getScheduleLastTime();
            timeOptionView.setSelectOption(time);

            if (DateUtil.daysBetween(currentDate, lastDate) > 30) {
                //超过一个月没添加档期，默认显示今天
                timeOptionView.setSelectOption(time);
                Date date = new Date();
                int year = date.getYear() + 1900;
                int month = date.getMonth() + 1;
                int day = date.getDate();

                // Date.getMonth() is zero-based, so 1 is added for the string while the picker
                // gets the raw value; month index 2 becomes "03" in scheduleDate and 2 in
                // setPicker.
                scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-"
                        + (day < 10 ? "0" + day : day);
                timeOptionView.setPicker(date.getYear() + 1900, date.getMonth(), date.getDate());
                setScheduleDate();
            } else {
                try {
                    // If the stored date is missing or fails to parse, the exception is caught and
                    // scheduleDate and the labels stay unset.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(AppPreferenceStore.getScheduleDate());
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();

                    scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-"
                            + (day < 10 ? "0" + day : day);
                    timeOptionView.setPicker(date.getYear() + 1900, date.getMonth(), date.getDate());

                    setScheduleDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each wheel change rebuilds scheduleDate as a zero-padded string from the reported
        // values, stores the slot index in time and refreshes the labels, so these fields always
        // follow the picker.
        timeOptionView.setWhellChangeListener(new TimeOptionView.WhellChangeListener() {

            @Override
            public void onWhellChange(int year, int month, int day, int options) {
                LogUtils.logMessage("year=" + year + " month=" + month + " day=" + day + " options=" + options);
                scheduleDate = year + "-" + (month < 10 ? "0" + month : month) + "-"
                        + (day < 10 ? "0" + day : day);
                time = options;
                setScheduleDate();
            }
        });

        // Every form field shares the same two listeners, which show btnSave2 while a field is
        // being edited and collapse the date picker.
        edtReservedTime.setOnFocusChangeListener(focusChangeListener);
        edtCompany.setOnFocusChangeListener(focusChangeListener);
        edtPlannerName.setOnFocusChangeListener(focusChangeListener);
        edtPlannerPhone.setOnFocusChangeListener(focusChangeListener);
        edtAddress.setOnFocusChangeListener(focusChangeListener);
        edtPricePaid.setOnFocusChangeListener(focusChangeListener);
        edtPriceTotal.setOnFocusChangeListener(focusChangeListener);
        edtComment.setOnFocusChangeListener(focusChangeListener);

        edtReservedTime.setOnTouchListener(touchListener);
        edtCompany.setOnTouchListener(touchListener);
        edtPlannerName.setOnTouchListener(touchListener);
        edtPlannerPhone.setOnTouchListener(touchListener);
        edtAddress.setOnTouchListener(touchListener);
        edtPricePaid.setOnTouchListener(touchListener);
        edtPriceTotal.setOnTouchListener(touchListener);
        edtComment.setOnTouchListener(touchListener);

        // The date header toggles the picker; closing goes through hideTimeWidget, so it stays
        // open while time is 0.
        lScheduleDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (timeOptionView.getVisibility() == View.VISIBLE) {
                    hideTimeWidget();
                } else {
                    showTimeWidget();
                }
            }
        });

        // Switches between confirmed (1) and reserved (2); only the reserved state shows the day
        // fields and a hint that a reminder fires after the reserved time runs out.
        ivType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    type = 2;
                    ivType.setImageResource(R.drawable.schedule_type_reserved);
                    tvYuLiu.setVisibility(View.VISIBLE);
                    edtReservedTime.setVisibility(View.VISIBLE);
                    tvYuLiuDay.setVisibility(View.VISIBLE);
                    ToastUtil.show("预留超时后将自动提醒");
                } else {
                    type = 1;
                    ivType.setImageResource(R.drawable.schedule_type_confirmed);
                    tvYuLiu.setVisibility(View.INVISIBLE);
                    edtReservedTime.setVisibility(View.INVISIBLE);
                    tvYuLiuDay.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Closes the picker before showing the time dialog, which writes the chosen time back to
        // tvSpecificTime.
        tvSpecificTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideTimeWidget();

                TimeSelectDialog dialog = new TimeSelectDialog(AddScheduleActivity_backup.this);
                dialog.show();
            }
        });

        // Company suggestions: a changed text is looked up on the server after a 600 ms pause, and
        // matching companies appear in a dropdown under the field. Choosing one also fills the
        // planner name and phone.
        edtCompany.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips exactly one call, the one caused by filling the field from a loaded
                // booking.
                if (isEditFirst) {
                    isEditFirst = false;
                    return;
                }

                // Clearing the field closes any open dropdown and starts no lookup.
                if (TextUtils.isEmpty(s)) {
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                } else {
                    if (isPopup) {
                        // 选择后不需要弹窗
                        isPopup = false;
                        return;
                    }

                    // Remembers the text to look up; the background thread compares against it
                    // after its pause.
                    company = s.toString();
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Debounce: after 600 ms the request goes out only if the field
                                // still shows the same text. Typing "a", "ab", "abc" quickly sends
                                // a single request for "abc".
                                Thread.sleep(600);
                                if (TextUtils.equals(company,
                                        edtCompany.getText().toString())) {
                                    // Any lookup still running under the scrollView tag is
                                    // cancelled before the new one starts, so only the latest
                                    // text's reply updates the dropdown.
                                    OkGo.getInstance().cancelTag(scrollView);
                                    HttpParams params = new HttpParams();
                                    params.put("company", company);
                                    PostRequest request = OkGo.post(MyApplication.baseUrl + "matchCompanyList.do")
                                            .tag(scrollView)
                                            .params(params);
                                    request.execute(new JsonCallback() {

                                        @Override
                                        public void onSuccess(int result, String message, JSONObject datas, String suffix) throws Exception {
                                            // An empty result closes the dropdown. Otherwise
                                            // popupWindowData is rebuilt from this reply, while
                                            // person lists are appended to popupWindowPerson.
                                            if (result == 1) {
                                                JSONArray companys = datas.getJSONArray("companys");
                                                if (companys.length() == 0) {
                                                    if (popupWindow != null && popupWindow.isShowing())
                                                        popupWindow.dismiss();
                                                    return;
                                                }

                                                popupWindowData.clear();
                                                for (int i = 0; i < companys.length(); i++) {
                                                    JSONObject object = companys.getJSONObject(i);

                                                    Map<String, String> item = new HashMap<>();
                                                    item.put("company", object.getString("company"));
                                                    popupWindowData.add(item);

                                                    //person map key is company,value is list different persons
                                                    Map<String, Object> personMap = new HashMap<>();
                                                    List<Map<String, String>> listPersons = new ArrayList<>();

                                                    JSONArray persons = object.getJSONArray("persons");
                                                    for (int j = 0; j < persons.length(); j++) {
                                                        Map<String, String> person = new HashMap<>();
                                                        person.put("person", persons.getJSONObject(j).getString("person"));
                                                        person.put("phone", persons.getJSONObject(j).getString("phone"));
                                                        listPersons.add(person);
                                                    }

                                                    personMap.put(object.getString("company"), listPersons);
                                                    popupWindowPerson.add(personMap);
                                                }

                                                // The dropdown is built once, as wide as edtCompany
                                                // and not focusable, so the field keeps focus and
                                                // typing continues while it is shown.
                                                if (popupWindow == null) {
                                                    View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_addschedule_popwindow, null);
                                                    popupWindow = new PopupWindow(contentView, edtCompany.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
                                                    popupWindow.setTouchable(true);
                                                    popupWindow.setTouchInterceptor(new OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v, MotionEvent event) {
                                                            LogUtils.logMessage("popupOnTouch : ");
                                                            // 这里如果返回true的话，touch事件将被拦截
                                                            // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                                                            return false;
                                                        }
                                                    });
                                                    // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
                                                    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.company_popup_bg));

                                                    popupWindowListView = (ListView) contentView.findViewById(2131232297);
                                                    popopWindowTvClose = (TextView) contentView.findViewById(2131232944);
                                                    popopWindowTvClose.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            popupWindow.dismiss();
                                                        }
                                                    });

                                                    popupWindowAdapter = new MapListAdapter(getApplicationContext(), popupWindowData, new MapListAdapter.ItemBinder() {

                                                        @Override
                                                        public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data, int position) {
                                                            vh.textViews.get(0).setText(data.get("company"));
                                                        }
                                                    }, R.layout.activity_addschedule_popwindow_item);
                                                    popupWindowListView.setAdapter(popupWindowAdapter);
                                                    // These handlers are attached only when the dropdown
                                                    // is first created; later replies reach them through
                                                    // the shared lists and adapter.
                                                    popupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @SuppressWarnings({"unchecked", "rawtypes"})
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                            // 选择公司后关闭popwindow
                                                            isPopup = true;
                                                            // isPopup is set before this setText so the watcher
                                                            // skips the change and does not reopen the dropdown.
                                                            edtCompany.setText(popupWindowData.get(position).get("company"));
                                                            popupWindow.dismiss();

                                                            //popu listview item click company,popu alterdaialog listview item click person name,phone.
                                                            for (int i = 0; i < popupWindowPerson.size(); i++) {
                                                                // Finds the person list for the chosen company: an
                                                                // empty list leaves the planner fields untouched,
                                                                // one person fills them at once, and several people
                                                                // open a dialog to choose from. The loop stops at
                                                                // the first match.
                                                                Map<String, Object> map = popupWindowPerson.get(i);
                                                                if (!map.containsKey(popupWindowData.get(position).get("company")))
                                                                    continue;

                                                                final List<Map<String, String>> personList = (List<Map<String, String>>) map.get(popupWindowData.get(position).get("company"));
                                                                if (personList.size() == 0)
                                                                    return;

                                                                if (personList.size() == 1) {
                                                                    Map<String, String> item = personList.get(0);
                                                                    edtPlannerName.setText(item.get("person"));
                                                                    edtPlannerPhone.setText(item.get("phone"));
                                                                } else {
                                                                    final Dialog personDialog = new Dialog(AddScheduleActivity_backup.this, R.style.dialog_contact_pick);
                                                                    personDialog.setCanceledOnTouchOutside(false);

                                                                    View personView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_addschedule_dialog, null);
                                                                    ListView lvPersons = (ListView) personView.findViewById(2131232297);
                                                                    TextView textClose = (TextView) personView.findViewById(2131232944);
                                                                    textClose.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            personDialog.dismiss();
                                                                        }
                                                                    });

                                                                    MapListAdapter adapter = new MapListAdapter(getApplicationContext(), personList, new MapListAdapter.ItemBinder() {
                                                                        @Override
                                                                        public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data, int position) {
                                                                            vh.textViews.get(0).setText(data.get("person"));
                                                                            vh.textViews.get(1).setText(data.get("phone"));
                                                                        }
                                                                    }, R.layout.activity_addschedule_dialog_item);
                                                                    lvPersons.setAdapter(adapter);
                                                                    lvPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                        @Override
                                                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                            personDialog.dismiss();
                                                                            edtPlannerName.setText(personList.get(position).get("person"));
                                                                            edtPlannerPhone.setText(personList.get(position).get("phone"));
                                                                        }
                                                                    });

                                                                    personDialog.setContentView(personView);
                                                                    personDialog.show();
                                                                }

                                                                break;
                                                            }
                                                        }
                                                    });
                                                }

                                                // showAsDropDown is called only when the dropdown is
                                                // hidden, so a later reply just refreshes its rows.
                                                if (!popupWindow.isShowing()) {
                                                    popupWindow.showAsDropDown(edtCompany);
                                                }
                                                popupWindowAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });

        // Picks a phone contact for the planner: selectContextIndex -1 sends the result to the
        // planner fields. Without permission, request 10005 resumes the pick from
        // onPermissionsGranted.
        ivPlanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimeWidget();

                selectContextIndex = -1;
                String[] perms = {Manifest.permission.READ_CONTACTS};
                if (EasyPermissions.hasPermissions(AddScheduleActivity_backup.this, perms)) {
                    ContactHelper.pickContact(AddScheduleActivity_backup.this);
                } else {
                    EasyPermissions.requestPermissions(AddScheduleActivity_backup.this, "请求读取通讯录的权限", 10005, perms);
                }

            }
        });

        // Toggles priceState between 0 and 1 and switches the icon and label colour to match.
        lPriceState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideTimeWidget();

                if (priceState == 0) {
                    priceState = 1;
                    ivPriceState.setImageResource(2131165826);
                    tvPriceState.setTextColor(getResources().getColor(R.color.black));
                } else {
                    priceState = 0;
                    ivPriceState.setImageResource(2131165827);
                    tvPriceState.setTextColor(getResources().getColor(2131034515));
                }
            }
        });

        adapter = new GridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);

        // Adds a comment image by camera or album, with at most 8 photos. Each option first checks
        // its permissions and otherwise requests them with a code (10003 camera, 10002 album) that
        // onPermissionsGranted uses to continue.
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent("1schedue_3_01_add_comment_image");
                hideTimeWidget();

                int size = photos.size();
                if (size >= 8) {
                    ToastUtil.show("最多选择8张备注图片！");
                } else {
                    new ActionSheetDialog(AddScheduleActivity_backup.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            String[] perms = {
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            };

                                            if (EasyPermissions.hasPermissions(AddScheduleActivity_backup.this,
                                                    perms)) {
                                                openCamera();
                                            } else {
                                                EasyPermissions.requestPermissions(AddScheduleActivity_backup.this, "请求相机与存取文件的权限", 10003, perms);
                                            }
                                        }
                                    })
                            .addSheetItem("相册选择", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            String[] perms = {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            };

                                            if (EasyPermissions.hasPermissions(AddScheduleActivity_backup.this,
                                                    perms)) {
                                                openPhotoAlbum();
                                            } else {
                                                EasyPermissions.requestPermissions(AddScheduleActivity_backup.this, "请求存取相册的权限", 10002, perms);
                                            }
                                        }
                                    }).show();
                }
            }
        });

        tvContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(  View v ) {
                StatisticsUtil.onEvent("1schedue_3_03_add_contract");
                hideTimeWidget();

                // Role picker shown at the bottom of the screen; choosing a role adds an empty
                // contact row of that type for the user to fill in.
                final PopupWindow contractWindow = new PopupWindow(AddScheduleActivity_backup.this);
                // 设置 View
                View contractView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.activity_addschedule_popwindow_contract, null);
                contractWindow.setContentView(contractView);

                TextView textView = (TextView) contractView.findViewById(2131232923);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contractWindow.dismiss();
                    }
                });

                GridView gridView = (GridView) contractView.findViewById(R.id.grid_contract);
                // 获取数据源
                final List<Map<String, String>> contractList = AppPreferenceStore.getScheduleContract();
                // The role presets come from AppPreferenceStore. A tap bumps that preset's use
                // count and appends a row that has only "type"; name and phone are added by the
                // row's edit fields or a contact pick.
                gridView.setAdapter(new MapListAdapter(getApplicationContext(), contractList, new MapListAdapter.ItemBinder() {

                    @Override
                    public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data, final int position) {
                        vh.textViews.get(0).setText(data.get("name"));
                        vh.textViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferenceStore.bumpScheduleContractCount(position);
                                contractWindow.dismiss();
                                lContract.setVisibility(View.VISIBLE);
                                Map<String, String> dataItem = new HashMap<String, String>();
                                dataItem.put("type", contractList.get(position).get("type"));
                                listContracts.add(dataItem);
                                contractListView.notifyChange();
                            }
                        });
                    }
                }, R.layout.activity_addschedule_popwindow_contract_item));

                contractWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                contractWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                contractWindow.setFocusable(true);
                // 实例化一个ColorDrawable颜色为半透明
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                contractWindow.setBackgroundDrawable(dw);

                // A finger lifted above the content area closes the popup. Returning true consumes
                // every touch that reaches this view, whether it closed the popup or not.
                contractView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        View view = contractView.findViewById(R.id.l_contract_content);
                        int top = view.getTop();
                        int y = (int) arg1.getY();

                        if (arg1.getAction() == MotionEvent.ACTION_UP&& y < top) {
                            contractWindow.dismiss();
                        }

                        return true;
                    }
                });

                // btnSave is only used as an anchor for the window token; the popup sits at the
                // bottom centre of the screen.
                contractWindow.showAtLocation(btnSave, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Binds a contact row: type "1" to "12" is shown as its role name, and any other type
        // shows an empty label. Name and phone edits are written straight into listContracts at
        // this position, and the row's pick button fills the row from a phone contact.
        contractAdapter = new MapListAdapter(getApplicationContext(), listContracts, new MapListAdapter.ItemBinder() {

            @Override
            public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data,
                               final int position) {
                String type = data.get("type");
                String txt = "";
                if (TextUtils.equals(type, "1"))
                    txt = "新郎";
                else if (TextUtils.equals(type, "2"))
                    txt = "新娘";
                else if (TextUtils.equals(type, "3"))
                    txt = "策划师";
                else if (TextUtils.equals(type, "4"))
                    txt = "助理";
                else if (TextUtils.equals(type, "5"))
                    txt = "督导师";
                else if (TextUtils.equals(type, "6"))
                    txt = "DJ师";
                else if (TextUtils.equals(type, "7"))
                    txt = "VJ师";
                else if (TextUtils.equals(type, "8"))
                    txt = "主持人";
                else if (TextUtils.equals(type, "9"))
                    txt = "化妆师";
                else if (TextUtils.equals(type, "10"))
                    txt = "摄影师";
                else if (TextUtils.equals(type, "11"))
                    txt = "摄像师";
                else if (TextUtils.equals(type, "12"))
                    txt = "其他";

                vh.textViews.get(0).setText(txt);
                vh.editTexts.get(0).setText(data.get("name"));
                vh.editTexts.get(1).setText(data.get("phone"));

                vh.editTexts.get(0).setOnFocusChangeListener(focusChangeListener);
                vh.editTexts.get(1).setOnFocusChangeListener(focusChangeListener);

                vh.editTexts.get(0).setOnTouchListener(touchListener);
                vh.editTexts.get(1).setOnTouchListener(touchListener);

                // The last row takes focus and shows btnSave, so a row just added from the role
                // popup is ready for typing.
                if (position == listContracts.size() - 1) {
                    vh.editTexts.get(0).requestFocus();

                    btnSave.setVisibility(View.VISIBLE);
                    btnSave2.setVisibility(View.GONE);
                }

                vh.editTexts.get(0).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        listContracts.get(position).put("name", s.toString());
                    }
                });

                vh.editTexts.get(1).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        listContracts.get(position).put("phone", s.toString());
                    }
                });

                // Picks a phone contact for this row; onActivityResult writes name and phone into
                // listContracts at selectContextIndex.
                vh.clickViews.get(0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectContextIndex = position;

                        String[] perms = {Manifest.permission.READ_CONTACTS};
                        if (EasyPermissions.hasPermissions(AddScheduleActivity_backup.this, perms)) {
                            ContactHelper.pickContact(AddScheduleActivity_backup.this);
                        } else {
                            EasyPermissions.requestPermissions(AddScheduleActivity_backup.this, "请求读取通讯录的权限", 10005, perms);
                        }
                    }
                });
            }
        }, R.layout.activity_addschedule_contract_item);
        contractListView.setDivider(2131166104);
        contractListView.setAdapter(contractAdapter);

        // Clicks on tvAlarm go to this activity's onClick, which opens the reminder sheet.
        tvAlarm.setOnClickListener(this);

        // Binds a reminder row: a label by type ("1" rehearsal, "2" meeting, "3" other) and a date
        // line. Deleting a row removes it from listAlarms, which makes the next save cancel its
        // Android alarms.
        alarmAdatper = new MapListAdapter(getApplicationContext(), listAlarms, new MapListAdapter.ItemBinder() {

            @Override
            public void handle(MapListAdapter.ViewHolder vh, Map<String, String> data,
                               final int position) {
                String type = data.get("type");
                String label = "";
                if (TextUtils.equals(type, "1"))
                    label = "彩排时间：";
                else if (TextUtils.equals(type, "2"))
                    label = "约见时间：";
                else if (TextUtils.equals(type, "3"))
                    label = "其他提醒：";

                vh.textViews.get(0).setText(label);

                // The "other" type keeps its date in alarmTime1 instead of time.
                String time = data.get("time");
                if (TextUtils.equals(type, "3"))
                    time = data.get("alarmTime1");
                try {
                    Date currentDate = new Date();
                    Date shenTimeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
                    // Both formats end in a space for the weekday: a reminder in the current year
                    // shows as month, day and time; one in another year also shows the year. A
                    // missing or unparsable value is caught and the second text is left unchanged.
                    time = currentDate.getYear() == shenTimeDate.getYear() ? new SimpleDateFormat("MM月dd日 HH:mm ").format(shenTimeDate) : new SimpleDateFormat("yyyy年M月d日 HH:mm ").format(shenTimeDate);

                    time += Schedule.getWeekStr(DateUtil.getWeekDay(shenTimeDate));

                    vh.textViews.get(1).setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vh.clickViews.get(0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final AlertDialog dialog = new AlertDialog(AddScheduleActivity_backup.this).builder().setTitle("提示").setMsg("确定要删除提醒？");

                        dialog.setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at bind time; the list is
                                // re-bound right after through notifyChange.
                                listAlarms.remove(position);
                                alarmListView.notifyChange();

                                if (listAlarms.isEmpty()) {
                                    lAlarmList.setVisibility(View.GONE);
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                });
            }
        }, R.layout.activity_addschedule_alarm_item);

        alarmListView.setDivider(2131166104);
        alarmListView.setAdapter(alarmAdatper);
        // Opens the reminder editor with this row's position, so the result for request 666
        // updates the row in place instead of adding a new one.
        alarmListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object item) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("scheduleDate", scheduleDate);
                data.put("scheduleTime", time);
                data.put("specificTime", tvSpecificTime.getText().toString());

                data.put("position", position);

                data.put("alarmAndroidId1", listAlarms.get(position).get("alarmAndroidId1"));
                data.put("alarmAndroidId2", listAlarms.get(position).get("alarmAndroidId2"));
                data.put("alarmIosId", listAlarms.get(position).get("alarmIosId"));
                data.put("type", listAlarms.get(position).get("type"));
                data.put("address", listAlarms.get(position).get("address"));
                data.put("time", listAlarms.get(position).get("time"));
                data.put("comment", listAlarms.get(position).get("comment"));
                data.put("alarmTime1", listAlarms.get(position).get("alarmTime1"));
                data.put("alarmTime2", listAlarms.get(position).get("alarmTime2"));

                startIntentForResult(AddScheduleAlarmActivity.class, data, 666);
            }
        });

        // Drops the recording: clears the voice state, stops playback and its animation, and shows
        // the record button again. The audio file itself is not deleted here.
        lVideoDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recodeTime = 0;
                recordSecond = 0;
                voicePath = null;
                voiceName = null;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playState = false;
                }
                baseHandler.removeCallbacks(playRunnable);

                tvVideo.setVisibility(View.VISIBLE);
                lVideoPlay.setVisibility(View.GONE);
                lVideoDel.setVisibility(View.GONE);
            }
        });

        // Hold-to-record on tvVideo: pressing starts a recording unless one is already running,
        // and lifting or cancelling the gesture stops it. Returning true keeps the rest of the
        // gesture coming to this listener.
        tvVideo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tvVideo.setBackgroundResource(R.drawable.record_button_pressed);

                    if (RECODE_STATE != RECORD_ING) {

                        // Each recording gets a new file named by the current time in milliseconds
                        // with ".amr" in the voice directory; saveSchedule compares this name with
                        // the stored voice to decide on an upload.
                        voiceName = System.currentTimeMillis() + ".amr";
                        voicePath = FileUtils.getVoiceDir() + voiceName;

                        voiceRecorder = new FileUtils(voiceName);
                        RECODE_STATE = RECORD_ING;
                        showVoiceDialog();

                        //开始准备录音
                        try {
                            voiceRecorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The state must be RECORD_ING before the counter thread starts, because
                        // its loop runs only while the state stays RECORD_ING.
                        mythread();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    tvVideo.setBackgroundResource(R.drawable.record_button_normal);

                    // Only a running recording is stopped here; a stop already done by the
                    // 60-second limit in ImgThread has moved the state on and is not repeated.
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            voiceRecorder.stop();
                            voiceValue = 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A recording shorter than MIX_TIME (1 second) is rejected with a warning
                        // and the state goes back to RECORD_NO; a longer one shows the player with
                        // its whole-second length, such as "7“".
                        if (recodeTime < MIX_TIME) {
                            showWarnToast();
                            tvVideo.setVisibility(View.VISIBLE);
                            lVideoPlay.setVisibility(View.GONE);
                            RECODE_STATE = RECORD_NO;
                        } else {
                            tvVideo.setVisibility(View.GONE);
                            lVideoPlay.setVisibility(View.VISIBLE);
                            ivVideoPlay.setImageResource(R.drawable.voice_play_3);
                            tvVideoTime.setText(recordSecond + "“");
                            lVideoDel.setVisibility(View.VISIBLE);

                        }
                    }

                }

                return true;
            }
        });
        // Toggles playback of voicePath; a missing file only shows a toast.
        lVideoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(new File(voicePath).exists())) {
                    ToastUtil.show("录音文件不存在！");
                    return;
                }

                // Each start creates a new MediaPlayer, prepares it synchronously and starts the
                // icon animation; the completion listener resets the icon and stops the animation
                // once playback ends.
                if (!playState) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(voicePath);
                        //准备，开始
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        baseHandler.post(playRunnable);

                        playState = true;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (playState) {
                                    ivVideoPlay.setImageResource(R.drawable.voice_play_3);
                                    playState = false;
                                    baseHandler.removeCallbacks(playRunnable);
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A second tap stops playback and the animation and puts the icon back to its
                    // resting frame.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    playState = false;
                    ivVideoPlay.setImageResource(R.drawable.voice_play_3);
                    baseHandler.removeCallbacks(playRunnable);
                }
            }
        });

        moreState = 1;
        lMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreState = 1;
            }
        });

        // When a booking is passed in, the screen switches to edit mode and every field is filled
        // from it, overwriting the date and slot preset above.
        schedule = (Schedule) getIntent().getSerializableExtra("schedule");
        if (schedule != null) {
            //编辑
            scheduleDate = schedule.getScheduleDate();
            // Must be set before edtCompany.setText below so that filling the company does not
            // start a lookup.
            isEditFirst = true;
            try {
                setTitleMessage("编辑档期");
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate);
                timeOptionView.setPicker(date.getYear() + 1900, date.getMonth(), date.getDate());
                setScheduleDate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            time = schedule.getTime();
            timeOptionView.setSelectOption(time);

            // An empty specific time is shown as "00:00", the same unset value saveSchedule sends
            // as empty.
            String specificTime = schedule.getSpecificTime();
            if (TextUtils.isEmpty(specificTime))
                specificTime = "00:00";
            tvSpecificTime.setText(specificTime);

            // Any type other than 1 is shown as reserved together with its stored day count.
            type = schedule.getType();
            if (type == 1)
                ivType.setImageResource(R.drawable.schedule_type_confirmed);
            else {
                ivType.setImageResource(R.drawable.schedule_type_reserved);
                edtReservedTime.setText(schedule.getReservedTime()+"");
                tvYuLiu.setVisibility(View.VISIBLE);
                edtReservedTime.setVisibility(View.VISIBLE);
                tvYuLiuDay.setVisibility(View.VISIBLE);
            }

            edtPlannerName.setText(schedule.getPlannerName());
            edtCompany.setText(schedule.getCompany());
            edtPlannerPhone.setText(schedule.getPlannerPhone());
            edtAddress.setText(schedule.getAddress());

            //限制不能输入太长
            try {
                // A stored price longer than 7 characters, or one that does not parse as an int,
                // gets a 50-character length filter: "12345678" and "abc" both do, while "5000"
                // keeps the field's own filters.
                String pricePaid = schedule.getPricePaid();
                if (!TextUtils.isEmpty(pricePaid)) {
                    if (pricePaid.length() > 7) {
                        edtPricePaid.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    }
                    int value = Integer.parseInt(pricePaid);
                }
            } catch (Exception e) {
                edtPricePaid.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            }

            try {
                String priceTotal = schedule.getPriceTotal();
                if (!TextUtils.isEmpty(priceTotal)) {
                    if (priceTotal.length() > 7) {
                        edtPriceTotal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    }
                    int value = Integer.parseInt(priceTotal);
                }
            } catch (Exception e) {
                edtPriceTotal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            }

            edtPricePaid.setText(schedule.getPricePaid());
            edtPriceTotal.setText(schedule.getPriceTotal());
            priceState = schedule.getPriceState();
            if (priceState == 1) {
                ivPriceState.setImageResource(2131165826);
                tvPriceState.setTextColor(getResources().getColor(R.color.black));
            } else {
                ivPriceState.setImageResource(2131165827);
                tvPriceState.setTextColor(getResources().getColor(2131034515));
            }

            edtComment.setText(schedule.getComment());

            // Stored image references are split on commas into checked photo models. Server URLs
            // start with "http", so saveSchedule keeps them by URL instead of uploading them
            // again.
            String images = schedule.getImages();
            if (!TextUtils.isEmpty(images)) {
                String[] arrImages = images.split(",");
                for (int i = 0; i < arrImages.length; i++) {
                    PhotoModel model = new PhotoModel();
                    model.setChecked(true);
                    model.setOriginalPath(arrImages[i]);
                    photos.add(model);
                }

                if (photos.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }

            // The local voice file name is the part after the last "/": "a/b/abc.amr" gives
            // "abc.amr" in the voice directory, which is the same name the save callback used when
            // renaming the file.
            String voice = schedule.getVoice();
            if (!TextUtils.isEmpty(voice)) {
                recordSecond = schedule.getVoiceSecond();
                voiceName = voice.substring(voice.lastIndexOf("/") + 1, voice.length());
                voicePath = FileUtils.getVoiceDir() + voiceName;
                tvVideo.setVisibility(View.GONE);
                lVideoPlay.setVisibility(View.VISIBLE);
                ivVideoPlay.setImageResource(R.drawable.voice_play_3);
                tvVideoTime.setText(recordSecond + "“");
                lVideoDel.setVisibility(View.VISIBLE);
            }

            // Each contact object becomes one row map; a malformed JSON string is caught and
            // leaves the rows read so far.
            String contract = schedule.getContract();
            try {
                if (!TextUtils.isEmpty(contract)) {
                    JSONArray con = new JSONArray(contract);
                    for (int i = 0; i < con.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(con.getJSONObject(i));
                        listContracts.add(map);
                    }

                    if (listContracts.size() > 0) {
                        lContract.setVisibility(View.VISIBLE);
                        contractListView.notifyChange();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The original reminders string is kept in alarms so saveSchedule can cancel alarms
            // the user deletes.
            alarms = schedule.getAlarms();
            try {
                if (!TextUtils.isEmpty(alarms)) {
                    JSONArray con = new JSONArray(alarms);
                    for (int i = 0; i < con.length(); i++) {
                        Map<String, String> map = JsonUtils.jsonToMap(con.getJSONObject(i));
                        listAlarms.add(map);
                    }

                    if (listAlarms.size() > 0) {
                        lAlarmList.setVisibility(View.VISIBLE);
                        alarmListView.notifyChange();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            moreState = 1;
        }
    }

    /**
     * Opens the picker if it is hidden and slides ivHint up out of view. It then always hides the
     * soft keyboard, using the picker's window token.
     */
    private void showTimeWidget() {
        if (timeOptionView.getVisibility() == View.GONE) {
            timeOptionView.setVisibility(View.VISIBLE);
            lDateLine.setVisibility(View.VISIBLE);
            ivHint.setVisibility(View.INVISIBLE);

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -ivHint.getHeight());
            animation.setDuration(1000);
            ivHint.startAnimation(animation);
        }

        timeOptionView.setFocusable(true);
        timeOptionView.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(timeOptionView.getWindowToken(), 0);
    }

    /**
     * Stops playback still running when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playState = false;
        }

    }

    /**
     * Writes the date label ("M月d日", with the year added when it is not the current year) plus the
     * slot name, and the lunar date with the weekday. Time 0 hides the team section, the reminder
     * section and their divider. A date that does not parse leaves everything unchanged.
     */
    private void setScheduleDate() {
        SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = ss.parse(scheduleDate);
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("M月d日");
            if (date.getYear() != now.getYear()) {
                format = new SimpleDateFormat("yyyy年M月d日");
            }
            tvScheduleDate.setText(format.format(date) + " " + Schedule.getTimeStr(time));

            LunarDate lunarDate = new LunarDate(date);
            tvLunar.setText(lunarDate.toString() + " " + Schedule.getWeekStr(DateUtil.getWeekDay(date)));

            if (time == 0) {
                lLayout1.setVisibility(View.GONE);
                lAlarm.setVisibility(View.GONE);
                findViewById(R.id.v_line_team).setVisibility(View.GONE);
            } else {
                lLayout1.setVisibility(View.VISIBLE);
                lAlarm.setVisibility(View.VISIBLE);
                findViewById(R.id.v_line_team).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the album picker with the current photos and a limit of 8; the result for request 123
     * replaces photos with the list it returns.
     */
    private void openPhotoAlbum() {
        Intent intent = new Intent(AddScheduleActivity_backup.this, PhotoSelectorActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("photos", photos);
        data.putInt("key_max", 8);
        intent.putExtras(data);
        startActivityForResult(intent, 123);
    }

    /**
     * Only RESULT_OK results are used. 1284 is a picked contact, 12323 a camera image, 123 the
     * album selection and 666 a created or edited reminder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A contact goes to the planner fields when selectContextIndex is -1 and otherwise
            // into that contract row.
            if (requestCode == 1284) {
                final String name = ContactHelper.getContactName(this, data);
                final String phone = ContactHelper.getContactPhone(this, data);
                if (selectContextIndex == -1) {
                    edtPlannerName.setText(name);
                    edtPlannerPhone.setText(phone);
                } else {
                    listContracts.get(selectContextIndex).put("name", name);
                    listContracts.get(selectContextIndex).put("phone", phone);
                    contractListView.notifyChange();
                }
            } else if (requestCode == 12323) {
                // A successful camera capture adds one checked photo and shows the grid; a failure
                // changes nothing.
                ImagePicker.handleResult(this, requestCode, data, ImagePicker.MODE_NONE, new ResultCallback() {
                    @Override
                    public void Success(String path) {

                        PhotoModel model = new PhotoModel();
                        model.setOriginalPath(path);
                        model.setChecked(true);
                        photos.add(model);
                        adapter.notifyDataSetChanged();
                        gridView.setVisibility(View.VISIBLE);
                    }

                    public void Failed(String error) {

                    }
                });
            } else if (requestCode == 123) {
                // The list is replaced rather than merged; GridAdapter reads the photos field on
                // every call, so it shows the new list after notify.
                Bundle b = data.getExtras();
                photos = (ArrayList<PhotoModel>) b.getSerializable("photos");
                adapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
            } else if (requestCode == 666) {
                // A missing position or -1 means a new reminder, which is appended. Otherwise the
                // existing map at that position is overwritten in place, which updates listAlarms
                // without a set call.
                final int position = data.getIntExtra("position", -1);
                final String alarmAndroidId1 = data.getStringExtra("alarmAndroidId1");
                final String alarmAndroidId2 = data.getStringExtra("alarmAndroidId2");
                final String type = data.getStringExtra("type");
                final String address = data.getStringExtra("address");
                final String time = data.getStringExtra("time");
                final String comment = data.getStringExtra("comment");
                final String alarmTime1 = data.getStringExtra("alarmTime1");
                final String alarmTime2 = data.getStringExtra("alarmTime2");
                final String alarmIosId = data.getStringExtra("alarmIosId");

                final Map<String, String> item;
                if (position != -1)
                    item = listAlarms.get(position);
                else
                    item = new HashMap<>();

                item.put("alarmAndroidId1", alarmAndroidId1);
                item.put("alarmAndroidId2", alarmAndroidId2);
                item.put("alarmIosId", alarmIosId);
                item.put("type", type);
                item.put("address", address);
                item.put("time", time);
                item.put("comment", comment);
                item.put("alarmTime1", alarmTime1);
                item.put("alarmTime2", alarmTime2);

                if (position == -1) {
                    //新增提醒
                    listAlarms.add(item);
                }

                lAlarmList.setVisibility(View.VISIBLE);
                alarmListView.notifyChange();
            }
        }
    }

    /**
     * Save runs in three steps: both prices must be empty or parse as an int, a duplicate slot is
     * checked against cached data, and then saveSchedule runs, or a confirm dialog runs it when a
     * duplicate is found.
     */
    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        if (arg0.getId() == R.id.btnSave || arg0.getId() == R.id.btnSave2) {
            // ---------检查已收，统计金额------------
            String pricePaid = edtPricePaid.getText().toString().trim();
            // "12.5", "1,000" and "3000000000" all fail Integer.parseInt and stop the save with a
            // toast; an empty field passes.
            try {
                if (!TextUtils.isEmpty(pricePaid)) {
                    int pay = Integer.parseInt(pricePaid);
                }
            } catch (Exception e) {
                ToastUtil.show("已收金额只能填写数字");
                return;
            }

            String priceTotal = edtPriceTotal.getText().toString().trim();
            try {
                if (!TextUtils.isEmpty(priceTotal)) {
                    int pay = Integer.parseInt(priceTotal);
                }
            } catch (Exception e) {
                ToastUtil.show("订单总价金额只能填写数字");
                return;
            }

            // ---------检查是否重复档期------------
            boolean duplicated = false;

            // Duplicate check against the cached list from AppPreferenceStore.getNewschedules:
            // groups whose "date" equals the chosen date formatted as "M月" are searched for an
            // entry with the same scheduleDate and slot. Only new bookings can be flagged, and any
            // JSON or parse error counts as no duplicate.
            try {
                String newschedules = AppPreferenceStore.getNewschedules();
                if (!TextUtils.isEmpty(newschedules)) {
                    JSONObject object = new JSONObject(newschedules);
                    if (object.getInt("result") == 1) {
                        JSONObject datas = object.getJSONObject("data");
                        JSONArray array = datas.getJSONArray("schedules");
                        if (array.length() != 0) {
                            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate);
                            SimpleDateFormat sdf = new SimpleDateFormat("M月");
                            String dateStr = sdf.format(date);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                if (TextUtils.equals(item.getString("date"), dateStr)) {
                                    JSONArray list = array.getJSONObject(i).getJSONArray("list");
                                    for (int j = 0; j < list.length(); j++) {
                                        JSONObject ct = list.getJSONObject(j);
                                        String date1 = ct.getString("scheduleDate");
                                        String time1 = ct.getString("time");
                                        if (TextUtils.equals(date1, scheduleDate) && TextUtils.equals(time1, time + "") && schedule == null) {
                                            duplicated = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (duplicated) {
                // The raw date string is used if the nicer date format below fails to parse.
                String msg = scheduleDate + " " + Schedule.getTimeStr(time) + "已经存在档期，请确认是否重复接单！";
                SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = ss.parse(scheduleDate);
                    Date now = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("M月d日");
                    if (date.getYear() != now.getYear()) {
                        format = new SimpleDateFormat("yyyy年M月d日");
                    }

                    msg = format.format(date) + " " + Schedule.getTimeStr(time) + "已经存在档期，请确认是否重复接单！";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new AlertDialog(this)
                        .builder()
                        .setTitle("提示").setMsg(msg)
                        .setCancelable(false)
                        .setPositiveButton("直接保存档期", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveSchedule();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                saveSchedule();
            }
        } else if (arg0.getId() == R.id.tvAlarm) {
            // Opens the reminder sheet anchored to this activity.
            new AlarmPopupWindow(this).show(this);
        }

    }

    /**
     * Recording dialog, created once by showVoiceDialog; its volume icon and countdown text are
     * set from the recording thread's messages.
     */
    private Dialog dialog;
    private ImageView ivDialogRecord;
    private ImageView ivComment;

    private ImageView ivVideoPlay;
    private GridView gridView;
    private GridAdapter adapter;
    private ArrayList<PhotoModel> photos = new ArrayList<>();

    private ScrollView scrollView;
    View lLayout1, lLayout2;

    /**
     * For a touch on a field that already has focus: shows btnSave2 and collapses the picker.
     * Returning false lets the field handle the touch as usual, with cursor and keyboard. A first
     * touch on an unfocused field is handled by MyFocusChangeListener.
     */
    class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof EditText) {
                EditText edtText = (EditText) v;
                if (v.hasFocus()) {
                    btnSave.setVisibility(View.GONE);
                    btnSave2.setVisibility(View.VISIBLE);
                    hideTimeWidget();
                }
            }

            return false;
        }

    }

    /**
     * On any focus change the cursor is moved to the end of the text and the picker collapses;
     * gaining focus also shows btnSave2 in place of btnSave.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                Editable edtext = ((EditText) v).getText();
                Selection.setSelection(edtext, edtext.length());
            }
            hideTimeWidget();

            if (hasFocus) {
                btnSave.setVisibility(View.GONE);
                btnSave2.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_addschedule_comment_item,
                        parent, false);
                holder = new ViewHolder();

                holder.ivComemnt = (ImageView) convertView.findViewById(R.id.ivComemnt);
                holder.tvDelete = (ImageView) convertView.findViewById(2131231436);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String path = photos.get(position).getOriginalPath();
            if (path.startsWith("http"))
                ImageLoader.getInstance().displayImage(path, holder.ivComemnt, ImageOptions.defaultOptions);
            else
                ImageLoader.getInstance().displayImage("file://" + path, holder.ivComemnt, ImageOptions.defaultOptions);

            // Deletes by the position captured at bind time, refreshes the grid and hides it once
            // no photos are left.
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

            // Opens the photo viewer on this image with the comma-joined paths of all photos and
            // the flag scheduleEdit.
            holder.ivComemnt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("scheduleEdit", true);
                    data.put("position", position);

                    String images = "";
                    for (int i = 0; i < photos.size(); i++) {
                        images += photos.get(i).getOriginalPath();
                        if (i != photos.size()) {
                            images += ",";
                        }
                    }

                    data.put("images", images);

                    startIntent(HomePhotoActivity.class, data);
                }
            });

            return convertView;
        }

        /**
         * Cached row views, kept on the convertView tag so a recycled row skips findViewById.
         */
        public class ViewHolder {
            public ImageView ivComemnt;
            public ImageView tvDelete;
        }
    }

    // 定义开始录音、录音ing、录音结束标示
    private int MAX_TIME = 60; // 最大录音时间
    /**
     * Recording limits in seconds: MAX_TIME stops a recording automatically and MIX_TIME is the
     * shortest length kept. The three state values below are what RECODE_STATE holds.
     */
    private int MIX_TIME = 1; // 最短录音时间

    private int RECORD_NO = 0; // 不在录音
    private int RECORD_ING = 1; // 正在录音
    private int RECODE_ED = 2; // 完成录音
    private int RECODE_STATE = 0; // 录音的状态

    /**
     * recodeTime grows by 0.2 on each 200 ms tick of ImgThread; recordSecond is its whole-second
     * part, shown on the player and sent as voiceSecond.
     */
    private float recodeTime = 0.0f; // 录音的时间
    private int recordSecond = 0;
    /**
     * Last amplitude read from the recorder; setDialogImage turns it into one of the volume icons.
     */
    private double voiceValue = 0.0; // 麦克风获取的音量值
    private Thread recordThread;

    private FileUtils voiceRecorder;

    private TextView tvVideo, tvVideoTime, tvDialogTime;
    private ImageView lVideoDel;
    private View lVideoPlay;
    View lVideo;
    boolean playState = false;

    private MediaPlayer mediaPlayer;
    PlayRunnable playRunnable = new PlayRunnable();

    /**
     * Playback animation: each run shows the next of three icons and posts itself again after 1000
     * ms until its callbacks are removed. voiceImage keeps its frame between plays.
     */
    class PlayRunnable implements Runnable {
        public int voiceImage = 0;

        @Override
        public void run() {
            if (voiceImage == 0) {
                voiceImage = 1;
                ivVideoPlay.setImageResource(R.drawable.voice_play_1);
            } else if (voiceImage == 1) {
                voiceImage = 2;
                ivVideoPlay.setImageResource(R.drawable.voice_play_2);
            } else {
                voiceImage = 0;
                ivVideoPlay.setImageResource(R.drawable.voice_play_3);
            }

            baseHandler.postDelayed(this, 1000);
        }
    }

    private String voicePath = null;
    private String voiceName = null;

    /**
     * Hands the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Continues the action that asked for permission: 10003 camera, 10002 album, 10005 contact
     * pick.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 10003)
            openCamera();
        else if (requestCode == 10002)
            openPhotoAlbum();
        else if (requestCode == 10005)
            ContactHelper.pickContact(this);
    }

    /**
     * A denial shows the settings hint only when a permission is permanently denied; an ordinary
     * denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10003) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相机和文件读取权限！", 10003);
            }
        } else if (requestCode == 10002) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请打开相册和文件读取权限！", 10002);
            }
        } else if (requestCode == 10005) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionDialog("请求读取通讯录的权限", 10005);
            }
        }
    }

    /**
     * Each recording starts a new thread running the same ImgThread runnable, which resets its
     * counters at the start of run.
     */
    void mythread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    /**
     * Timer for a recording: every 200 ms it advances recodeTime, reads the amplitude and asks the
     * handler to update the volume icon. It ends when the state is no longer RECORD_ING, either
     * because the button was released or because the 60-second limit stopped the recording.
     */
    private Runnable ImgThread = new Runnable() {
        private int index = 1;

        // Built when the activity's fields are initialised on the main thread, so it is bound to
        // the main looper and its messages safely touch views sent from the timer thread.
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 updates the volume icon, message 0 is the time-limit stop, the same
                // steps as releasing the button, and message 2 shows the remaining seconds.
                if (msg.what == 1) {
                    setDialogImage();
                } else if (msg.what == 0) {
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            voiceRecorder.stop();
                            voiceValue = 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (recodeTime < 1.0) {
                            showWarnToast();
                            tvVideo.setVisibility(View.VISIBLE);
                            lVideoPlay.setVisibility(View.GONE);
                            RECODE_STATE = RECORD_NO;
                        } else {
                            tvVideo.setVisibility(View.GONE);
                            lVideoPlay.setVisibility(View.VISIBLE);
                            ivVideoPlay.setImageResource(R.drawable.voice_play_3);
                            tvVideoTime.setText(recordSecond + "“");
                            lVideoDel.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (msg.what == 2) {
                    tvDialogTime.setVisibility(View.VISIBLE);
                    tvDialogTime.setText("还可以说" + (MAX_TIME - recordSecond) + "秒");
                }
            }
        };

        @Override
        public void run() {
            index = 0;
            recordSecond = 0;
            recodeTime = 0;

            while (RECODE_STATE == RECORD_ING) {
                LogUtils.logMessage("recordSecond=" + recordSecond + "  index=" + index + "  recodeTime=" + recodeTime);
                // From second 50 the countdown is refreshed about every 1.2 seconds (once per six
                // ticks); at recordSecond 50 it shows "还可以说10秒".
                if (recordSecond >= 50 && index == 5) {
                    imgHandle.sendEmptyMessage(2);
                }

                // At MAX_TIME seconds the stop goes to the main thread. The loop does not sleep on
                // this branch and ends once the handler has moved the state away from RECORD_ING.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        if (index == 5)
                            index = 0;
                        else
                            index++;

                        // Adds one tick; after five ticks recodeTime is about 1.0 and recordSecond
                        // becomes 1.
                        recodeTime += 0.2;
                        recordSecond = (int) (recodeTime);
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = voiceRecorder.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Maps the amplitude onto 14 icons with doubling-like bands; 900 falls in 800 to 1600 and
     * shows volume_3. A value exactly on a band edge, such as 200 or 400, matches no branch and
     * keeps the previous icon.
     */
    void setDialogImage() {
        if (voiceValue < 200.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_0);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_1);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_2);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_3);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_4);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_5);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_6);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_7);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_8);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_9);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_10);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_11);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_12);
        } else if (voiceValue > 28000.0) {
            ivDialogRecord.setImageResource(R.drawable.record_volume_13);
        }
    }

    /**
     * The dialog is created once, full screen and without a title, and shown again for each
     * recording.
     */
    void showVoiceDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog_record);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 设置布局
            dialog.setContentView(R.layout.activity_addschedule_record_dialog);
            ivDialogRecord = (ImageView) dialog.findViewById(R.id.iv_record_volume);
            tvDialogTime = (TextView) dialog.findViewById(R.id.tv_record_time);
        }

        dialog.show();
    }

    // 显示Toast警告
    void showWarnToast() {
        // Shows the "too short" warning as a custom centred toast with an icon and white text.
        Toast toast = new Toast(this);
        LinearLayout toast_layout = new LinearLayout(this);
        toast_layout.setOrientation(LinearLayout.VERTICAL);
        toast_layout.setPadding(20, 20, 20, 20);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.record_too_short);
        TextView title = new TextView(this);
        title.setText("时间太短   录音失败");
        title.setTextSize(14);
        title.setTextColor(Color.WHITE);

        // 用来存放载入的2个小部件
        toast_layout.addView(imageView);
        toast_layout.addView(title);
        toast_layout.setGravity(Gravity.CENTER);

        toast_layout.setBackgroundResource(R.drawable.record_toast_bg);
        toast.setView(toast_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Dialog for choosing the exact time of day; OK writes it to tvSpecificTime as zero-padded
     * "HH:mm", which saveSchedule sends as specificTime.
     */
    class TimeSelectDialog extends BaseDialog {

        public TimeSelectDialog(Context context) {
            super(context, 2131820797);
        }

        public TimeSelectDialog(Context context, int theme) {
            super(context, 2131820797);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            LayoutInflater factory = LayoutInflater.from(AddScheduleActivity_backup.this);
            View view = factory.inflate(R.layout.activity_schedule_timeselect_dialog, null, false);
            setContentView(view);

            final TimePicker timePick = (TimePicker) view.findViewById(R.id.time_pick);
            timePick.setIs24HourView(true);//设置24小时格式
            int hour = 12;
            int minute = 0;

            // Starts from the time already shown when it is set and splits into exactly two
            // numbers on ":"; "00:00", empty or malformed text starts the picker at 12:00.
            String specificTime = tvSpecificTime.getText().toString().trim();
            if (!TextUtils.isEmpty(specificTime) && !TextUtils.equals(specificTime, "00:00")) {
                try {
                    String[] time = specificTime.split(":");
                    if (time.length == 2) {
                        hour = Integer.parseInt(time[0]);
                        minute = Integer.parseInt(time[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            timePick.setCurrentHour(hour);
            timePick.setCurrentMinute(minute);
            timePick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                }
            });

            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btnOk = (Button) view.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePick.clearFocus();
                    int hour = timePick.getCurrentHour();
                    int minute = timePick.getCurrentMinute();
                    // Pads hour and minute to two digits: 9 and 5 give "09:05", 14 and 30 give
                    // "14:30". The label turns black to show a chosen value.
                    String str = (hour >= 10 ? hour : "0" + hour)
                            + ":" + (minute >= 10 ? minute : "0" + minute);
                    tvSpecificTime.setText(str);
                    tvSpecificTime.setTextColor(AddScheduleActivity_backup.this.getResources().getColor(R.color.black));
                    dismiss();
                }
            });
        }

    }
}
