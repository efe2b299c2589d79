/*
 * Shows and edits the signed-in user's profile. It fetches the profile from the userInfo endpoint,
 * or reads the cached copy when offline or on error, and fills labelled rows through initInfo.
 * Each edit starts in onClick, which opens an action sheet, the date picker or another screen
 * started for a result; onActivityResult maps those request codes back to a field and calls
 * updateInfo, which posts one field to editInfo and redraws that row on success. The instance
 * fields for name, intro, signature, birthday, role and area are shared by these paths, so a value
 * must be stored in its field before updateInfo reads it. Role changes go through changeRole,
 * which asks for confirmation, posts the new role and may clear the login; avatar changes go
 * through the gallery crop into a multipart upload.
 */
package com.welvolio.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.StringUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人资料
 */
public class InfoActivity extends BaseActivity {

    /**
     * The dialog id that the birthday and age rows pass to showDialog; onCreateDialog builds the
     * date picker only for this id.
     */
    private static final int DATA_PICKER_ID = 1;

    /**
     * View references used by onCreate to attach click listeners and by parseData and updateInfo
     * to show the avatar, intro and signature.
     */
    private ImageView ivAvatar;
    private View lAvatar;

    /**
     * tvIntro and tvSignature show the full text, and their gravity switches to left once the text
     * is longer than 20 characters.
     */
    private TextView tvIntro;//简介
    private TextView tvSignature;//个人签名
    private View lIntro;
    private View lSignature;
    /**
     * 姓名
     */
    private String name;

    /***
     * 电话
     */
    private String phone;

    /***
     * 生日
     */
    private String birthday;

    /**
     * Current intro and signature; onActivityResult sets them before calling updateInfo, and
     * updateInfo's success branch reads them back for display.
     */
    private String intro;
    private String signature;

    /**
     * Set only from the area picker result (request 123) and posted by updateInfo for type "area";
     * parseData works on local variables with the same names, so loading the profile leaves these
     * untouched.
     */
    private String province;
    private String city;
    private String county;

    /**
     * Role code kept as a string; parseData fills it, the role picker result overwrites it, and
     * the name editor receives its display name.
     */
    private String role;


    /**
     * Request code for the role picker; onActivityResult routes its result to changeRole instead
     * of updateInfo.
     */
    private static final int REQUEST_CDOE_ROLE = 12345;


    // 修改职业，确认后提交
    private void changeRole(final int role) {
        // Display name of the chosen role, used in the prompt text and in the role row after a
        // successful change.
        final String roleStr = RoleNames.getRoleNameByCode(String.valueOf(role));
        // Picking the role that is already stored locally only shows a notice, and no request is
        // sent.
        if (role == AppPreferenceStore.getRole()) {
            ToastUtil.showNotice("当前职业已经是"+roleStr+"，不需要进行修改！");
            return;
        }


        AlertDialog builder = new AlertDialog(this).builder();

        // The message is chosen from the old and new role codes. For example, old 2 and new 1
        // takes the second override, and the note about the two-change limit is then appended to
        // it.
        String msg = "确定要将职业修改为" + roleStr + "？";

        if (AppPreferenceStore.getRole() == 1) {
            msg = "职业修改为" + roleStr + "后将不能再查看订单。";
        }

        if (AppPreferenceStore.getRole() != 1) {
            if(role==1){
                msg = "职业修改为" + roleStr + "将不能再查看档期！";
            }
        }

        msg += "\n职业仅能修改两次，确认修改？";



        builder
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //修改职业
                        HttpParams params = new HttpParams();
                        // Only the new role code is posted; tagging the request with the activity
                        // ties it to this screen's requests.
                        params.put("role", role);
                        OkGo.post(MyApplication.apiUrl + "changeRole.do").tag(InfoActivity.this).params(params).execute(new ProgressJsonCallback(InfoActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(final int code, final String message, final JSONObject data, final String result) throws Exception {
                                // The role row is redrawn before the stored role changes, using
                                // roleStr captured when the dialog was built.
                                initInfo(R.id.lRole, "职业", roleStr);

                                // The old role must be read before setRole, because the logout
                                // checks below compare old and new codes.
                                int origin= AppPreferenceStore.getRole();//原来职业

                                AppPreferenceStore.setRole(role);
                                ToastUtil.showMessage("修改角色成功!");


                                // Moving away from role code 1 forces a new login. The username is
                                // read before clearLoginInfo and written back afterwards, so it
                                // survives the clear.
                                if (origin==1) {
                                    ToastUtil.showNotice("请重新登录!");
                                    String username = AppPreferenceStore.getString3("username");
                                    MyApplication.clearLoginInfo();
                                    //save username to login
                                    AppPreferenceStore.putString("username", username);

                                    startIntent(LoginActivity.class);
                                }

                                // This is exclusive with the block above, so at most one logout
                                // path runs. Here it runs only when the new role is 1 and the old
                                // one was not.
                                if (origin!=1) { //新职业为1时退出登录
                                    if(role==1){
                                        ToastUtil.showNotice("请重新登录!");
                                        String username = AppPreferenceStore.getString3("username");
                                        MyApplication.clearLoginInfo();
                                        //save username to login
                                        AppPreferenceStore.putString("username", username);

                                        startIntent(LoginActivity.class);
                                    }
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }


    /**
     * Age in whole years; a null birthday gives 0, and a birthday after the current moment throws
     * IllegalArgumentException. The year difference drops by one if today's day-of-year is still
     * before the birthday's: born with day-of-year 200 and now 24 years later on day 150 gives 24
     * − 1 = 23.
     */
    public static int getAge(Date birthDay) {
        int age = 0;
        Calendar cal = Calendar.getInstance();

        Calendar now = Calendar.getInstance();
        if (birthDay != null) {
            now.setTime(new Date());
            cal.setTime(birthDay);
            if (cal.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future,设置生日失败");
            }
            age = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            int monthNow = now.get(Calendar.DAY_OF_YEAR);
            int monthBirth = cal.get(Calendar.DAY_OF_YEAR);
            if (monthNow < monthBirth) {
                age--;
            }
        }
        return age;
    }

    /**
     * A null result falls back to the cached user info, and an empty string does nothing. The JSON
     * must have result, message and data.info. A missing key makes getString throw into the catch
     * below, which leaves the rows that were already filled in place.
     */
    private void parseData(String result) {

        try {

            if (result == null) {
                result = AppPreferenceStore.getUserInfo();
            }

            if (!TextUtils.isEmpty(result)) {
                JSONObject j = new JSONObject(result);

                int re = j.getInt("result");
                String message = j.getString("message");


                // Only a result of 1 fills the screen; any other value shows the server message
                // instead.
                if (re == 1) {


                    JSONObject data = j.getJSONObject("data");
                    JSONObject info = data.getJSONObject("info");

                    String avatar = info.getString("avatar");
                    role = info.getString("role");
                    name = info.getString("name");


                    // The name is also saved to preferences, so other screens can read it without
                    // this JSON.
                    AppPreferenceStore.setName(name);

                    String sex = info.getString("sex");
                    phone = info.getString("phone");

                    String province = info.getString("province");
                    String city = info.getString("city");
                    String county = info.getString("county");

                    birthday = info.getString("birthday");
                    String age = info.getString("age");
                    String height = info.getString("height");
                    String weight = info.getString("weight");

                    intro = info.getString("intro");
                    signature = info.getString("signature");

                    ImageLoader2.loadThumbnail80(avatar, ivAvatar);

                    String addr=province + " " + city + " " + county;

                    // If province equals city the city is not repeated, for example "A A B"
                    // becomes "A B".
                    initInfo(R.id.lAddr, "城市", TextUtils.equals(province,city)?  (province+" "+county): addr);
                    initInfo(R.id.lName, "姓名", name);
                    initInfo(R.id.lRole, "职业", RoleNames.getRoleNameByCode(info.getString("role")));

                    String newPrice = info.getString("newPrice");
                    // The price text is coloured red before its value is set.
                    TextView tvPrice = (TextView) findViewById(R.id.lProductNewPrice).findViewById(R.id.tvPrice);
                    tvPrice.setTextColor(getResources().getColor(R.color.red));
                    initInfo(R.id.lProductNewPrice, "价格", newPrice);

                    // Sex codes "1" and "0" are mapped to display text; any other value is shown
                    // as it arrives.
                    if (TextUtils.equals(sex, "1")) {
                        sex = "男";
                    } else if (TextUtils.equals(sex, "0")) {
                        sex = "女";
                    }
                    initInfo(R.id.lSex, "性别", sex);
                    initInfo(R.id.lPhone, "电话", phone);
                    initInfo(R.id.lBirthday, "生日", birthday);
                    // Units are appended only to non-empty values, so a missing age, height or
                    // weight leaves its row blank instead of showing just "岁", "cm" or "kg".
                    initInfo(R.id.lAge, "年龄\t", !TextUtils.isEmpty(age) ? age + "岁" : age);
                    initInfo(R.id.lHeight, "身高", !TextUtils.isEmpty(height) ? height + "cm" : height);
                    initInfo(R.id.lWeight, "体重", !TextUtils.isEmpty(weight) ? weight + "kg" : weight);


                    // This writes the address row again. When the city is "不限" only the province
                    // is shown; otherwise all three parts are shown, separated by spaces.
                    if (!TextUtils.equals("不限", city)) {
                        initInfo(R.id.lAddr, "城市", province + " " + city + " " + county);
                    } else {
                        initInfo(R.id.lAddr, "城市", province);
                    }

                    //个人简介
                    tvIntro.setText(intro);

                    // Texts longer than 20 characters are left-aligned and shorter or empty ones
                    // right-aligned. For example, 21 characters gives LEFT and 20 gives RIGHT. The
                    // signature below follows the same rule.
                    if (!TextUtils.isEmpty(intro)) {
                        if (intro.length() > 20) {
                            tvIntro.setGravity(Gravity.LEFT);
                        } else {
                            tvIntro.setGravity(Gravity.RIGHT);
                        }
                    } else {
                        tvIntro.setGravity(Gravity.RIGHT);
                    }


                    //个人签名
                    tvSignature.setText(signature);

                    if (!TextUtils.isEmpty(signature)) {
                        if (signature.length() > 20) {
                            tvSignature.setGravity(Gravity.LEFT);
                        } else {
                            tvSignature.setGravity(Gravity.RIGHT);
                        }
                    } else {
                        tvSignature.setGravity(Gravity.RIGHT);
                    }


                } else {
                    showLongToast(message);
                }


            }


        } catch (Exception e) {
            // Any parse or view error is only printed, so a bad payload leaves the screen partly
            // filled without any notice.
            e.printStackTrace();
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {


        // mPhotoPath is set from the crop result in openPhoto just before this call; without it
        // nothing is sent.
        if (StringUtil.isEmpty(mPhotoPath)) {
            ToastUtil.showNotice("请重新选择图片重试！");
            return;
        }

        HttpParams params = new HttpParams();
        // The token and the cropped file go in one multipart post.
        params.put("accessToken", AppPreferenceStore.getAccessToken());
        params.put("file", new File(mPhotoPath));

        OkGo.post(MyApplication.apiUrl + "editInfoAvatar.do").tag(this).params(params).isMultipart(true).execute(new ProgressJsonCallback(InfoActivity.this, "正在上传头像...") {
            @Override
            public void onSuccess(final int code, final String message, final JSONObject data, final String result) throws Exception {
                // The server returns the new avatar URL in data.avatar, which replaces the
                // thumbnail at once without reloading the profile.
                String avatar = data.getString("avatar");

                ImageLoader2.loadThumbnail80(avatar, ivAvatar);

                showLongToast("更新头像成功");
            }
        });
    }

    @Override
    public void loadData() {

        //加载数据
        HttpParams params = new HttpParams();

        OkGo.post(MyApplication.apiUrl + "userInfo.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // The title progress indicator stays up from onBefore until onAfter, whatever the
                // outcome.
                showTitleProgress();
            }

            @Override
            public void onAfter(final String result, final Exception e) {
                super.onAfter(result, e);
                hideTitleProgress();
            }

            @Override
            public void onError(final String message) {
                super.onError(message);
                ToastUtil.showMessage(message);

                //load user info from local file
                parseData(null);
            }

            @Override
            public void onSuccess(final int code, final String message, final JSONObject data, final String result) throws Exception {

                // Only a code of 1 replaces the cached copy; parseData still runs, so its own
                // result check can show the server message.
                if (code == 1) {
                    AppPreferenceStore.setUserInfo(result);
                }

                parseData(result);


            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each handled branch sets key and value and falls through to updateInfo; branches that
        // return do not post anything here.
        String key = "";
        String value = "";

        //修改姓名
        if (resultCode == RESULT_OK && requestCode == 11) {
            key = "name";
            value = data.getStringExtra("value");
            // The field is set before updateInfo because its name checks read the field, and the
            // intro and signature success branches display the fields, not value.
            name = value;
        } else if (resultCode == RESULT_OK && requestCode == 12) {
            key = "intro";
            value = data.getStringExtra("value");
            intro = value;
        } else if (resultCode == RESULT_OK && requestCode == 13) {
            key = "signature";
            value = data.getStringExtra("value");
            signature = value;
        } else if (resultCode == RESULT_OK && requestCode == 133) {
            // The phone change is finished in the other screen, so only the new number is read
            // from preferences and the profile is reloaded.
            phone = AppPreferenceStore.getString3("username");
            initInfo(R.id.lPhone, "电话", phone);
            loadData();
            return;

        } else if (resultCode == RESULT_OK && requestCode == 123) {

            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            county = data.getStringExtra("county");

            // The area edit needs no single value; updateInfo posts the province, city and county
            // fields set just above.
            key = "area";
            value = "";
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CDOE_ROLE) { //选择职业
            // If the picker returns no role extra, the code defaults to 2 before being passed to
            // changeRole.
            role = String.valueOf(data.getIntExtra("role", 2));

            changeRole(Integer.parseInt(role));

            return;
        } else {
            return;
        }

        updateInfo(key, value);

    }


    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {


            // DatePicker months start at 0, so 1 is added. Month and day are padded to two digits:
            // month index 2 and day 5 become "-03-05", which matches the yyyy-MM-dd pattern parsed
            // in onCreateDialog and updateInfo.
            month = month + 1;//月份默认是从0
            birthday = year + "-" + (month < 10 ? ("0" + month) : (month)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);


            updateInfo("birthday", birthday);


        }
    };

    @Override
    public void onClick(View v) {
        // Each branch returns after it handles its view, so a click triggers at most one action.
        super.onClick(v);

        final int viewId = v.getId();

        //修改头像,选择图片
        if (viewId == R.id.lAvatar) {
            // Without storage permission, an explanation dialog comes first; "允许" continues to
            // openPhoto and "禁止" does nothing.
            if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog(this)
                        .builder()
                        .setTitle("存储权限说明")
                        .setTitleSize(14)
                        .setMsg("用于实现您更换头像、发布作品-图片、在线客服/私聊-图片等功能")
                        .setMsgSize(12)
                        .setPositiveButton("允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPhoto();
                            }
                        })
                        .setNegativeButton("禁止", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                return;
            }

            openPhoto();
            return;
        }

        //修改职业
        if (viewId == R.id.lRole) {

            startIntentForResult(RegisterRoleActivity.class, REQUEST_CDOE_ROLE);

            return;
        }


        //修改价格
        if (viewId == R.id.lProductNewPrice) {

            // Price editing happens in another screen with no result returned here; onResume
            // reloads the profile on return.
            ActivityNavigator.startActivityByClass(this, WeddingOrderQiangDanSetActivity.class);

            return;
        }

        //修改名称
        if (viewId == R.id.lName) {
            // The name editor receives the role's display name and the current name; its result
            // comes back under request code 11.
            Map<String, Object> map = new HashMap<>();
            map.put("role", RoleNames.getRoleNameByCode(role));
            map.put("value", name);
            startIntentForResult(InfoNameActivity.class, map, 11);
            return;
        }

        //修改性别
        if (viewId == R.id.lSex) {
            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            // The sheet posts the sex code directly, with no result screen
                            // involved.
                            updateInfo("sex", "1");

                        }
                    }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                @Override
                public void onClick(int which) {
                    updateInfo("sex", "0");

                }
            }).show();
            return;
        }


        //修改手机
        if (viewId == R.id.lPhone) {
            Map<String, Object> map = new HashMap<>();
            // The phone editor receives the old number; its result comes back under request code
            // 133.
            map.put("oldPhone", phone);
            startIntentForResult(InfoChangePhoneActivity.class, map, 133);
            return;
        }

        //修改城市
        if (viewId == R.id.lAddr) {
            startIntentForResult(SelectAreaActivity.class, 123);
            return;
        }

        //修改生日和年龄
        if (viewId == R.id.lBirthday || viewId == R.id.lAge) {


            // The activity creates a managed dialog for an id only on first use, so the picker's
            // starting date is taken from birthday as it was the first time it opened.
            showDialog(DATA_PICKER_ID);
            return;
        }

        //修改身高
        if (viewId == R.id.lHeight) {
            final ActionSheetDialog builder = new ActionSheetDialog(this).builder().setTitle("请选择身高").setCancelable(true).setCanceledOnTouchOutside(true);

            final List<String> heights = new ArrayList<>();
            // Offers heights from 150 to 199. The listener treats which as 1-based, so which 3
            // gives index 2, which is "152".
            for (int i = 150; i < 200; i++) {
                heights.add(String.valueOf(i));
                builder.addSheetItem(i + "cm", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updateInfo("height", heights.get(which - 1));
                    }
                });
            }

            // The red item posts an empty height, which the success handler shows as a blank row.
            builder.addSheetItem("清空身高数据", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    updateInfo("height", "");
                }
            });

            builder.show();
            return;
        }

        //修改体重
        if (viewId == R.id.lWeight) {
            final ActionSheetDialog builder = new ActionSheetDialog(this).builder().setTitle("请选择体重").setCancelable(true).setCanceledOnTouchOutside(true);

            final List<String> weights = new ArrayList<>();
            // Offers weights from 30 to 99, with the same 1-based which mapping: which 1 gives
            // "30".
            for (int i = 30; i < 100; i++) {
                weights.add(String.valueOf(i));
                builder.addSheetItem(i + "kg", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updateInfo("weight", weights.get(which - 1));
                    }
                });
            }

            builder.addSheetItem("清空体重数据", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    updateInfo("weight", "");
                }
            });
            builder.show();
            return;
        }


        //修改简介
        if (viewId == R.id.tvIntro || viewId == R.id.lIntro) {
            Map<String, Object> map = new HashMap<>();

            map.put("value", intro);
            map.put("title", "修改个人简介");
            // The intro editor allows 15 lines and 2000 characters; its result returns under
            // request code 12.
            map.put("lines", 15);
            map.put("maxLength", 2000);

            startIntentForResult(InfoEditActivity.class, map, 12);
            return;
        }


        //修改个人签名
        if (viewId == R.id.tvSignature || viewId == R.id.lSignature) {
            Map<String, Object> map = new HashMap<>();

            map.put("value", signature);
            map.put("title", "修改主页签名");
            map.put("lines", 15);
            // The signature editor uses the same layout but allows only 50 characters; its result
            // returns under request code 13.
            map.put("maxLength", 50);

            startIntentForResult(InfoEditActivity.class, map, 13);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_main);

        setTitleMessage("个人资料");

        setBackButton();
        realod();
        lAvatar.setOnClickListener(this);
        lIntro.setOnClickListener(this);
        lSignature.setOnClickListener(this);
        tvIntro.setOnClickListener(this);
        tvSignature.setOnClickListener(this);

        // Role code 1 hides both price rows. Roles other than 1 and 2 hide height and weight with
        // their divider lines, and role 2 keeps every row.
        if (AppPreferenceStore.getRole() == 1) {
            findViewById(R.id.lProductNewPrice).setVisibility(View.GONE);
            findViewById(R.id.lProductWeddingPrice).setVisibility(View.GONE);
        } else if (AppPreferenceStore.getRole() != 2) {// 其他
            findViewById(R.id.lHeight).setVisibility(View.GONE);
            findViewById(R.id.line_height).setVisibility(View.GONE);
            findViewById(R.id.lWeight).setVisibility(View.GONE);
            findViewById(R.id.line_weight).setVisibility(View.GONE);
        }

        // When offline, the cached profile is shown without a request.
        if (NetworkUtil.isConnected(getApplicationContext())) {
            loadData();
        } else {
            //load user info from local file
            parseData(null);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATA_PICKER_ID:
                //当前天日期
                final Date date = new Date();
                // Date's year counts from 1900 and its month from 0, which matches what
                // DatePickerDialog expects.
                int year = date.getYear() + 1900;
                int month = date.getMonth();
                int day = date.getDate();


                // A stored birthday becomes the starting date. An empty or malformed string makes
                // parse throw, so the picker starts at today.
                if (null != birthday) {//修改日期
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date beginDate = formatter.parse(birthday);
                        year = beginDate.getYear() + 1900;
                        month = beginDate.getMonth();
                        day = beginDate.getDate();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }


                // onStop is overridden with an empty body, so the superclass's stop handling does
                // not run when this dialog stops.
                final DatePickerDialog selectDateDialog = new DatePickerDialog(this, onDateSetListener, year, month, day) {
                    @Override
                    protected void onStop() {
                    }
                };
                selectDateDialog.setCanceledOnTouchOutside(true);//使点击屏幕外围，弹出框消失
                selectDateDialog.setCancelable(true);//使点击返回键，弹出框消失
                // The negative button becomes a clear action: birthday is emptied in the field and
                // on the server, and the age row is then blanked by updateInfo's success handler.
                selectDateDialog.setButton(Dialog.BUTTON_NEGATIVE, "清空生日", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        birthday = "";
                        updateInfo("birthday", "");
                    }
                });

                return selectDateDialog;
        }
        return super.onCreateDialog(id);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate and each time the screen returns, so edits made in other screens
        // show up here.
        loadData();

    }

    @Override
    public void openPhoto() {
        PictureSelectorHelper.openGalleryWithCrop(this, 1, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // An empty result is ignored; only the first item's crop path is used for the
                // upload.
                if (result.size() > 0) {
                    //裁剪绝对路径
                    mPhotoPath = result.get(0).getCutPath();

                    uploadAvatar();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 提交修改的个人信息
     *
     * @param type  修改的字段
     * @param value 新的值
     */
    public void updateInfo(final String type, final String value) {

        // A name edit is checked before any request. It must not be empty, it must pass
        // validateName on the name field (set by onActivityResult), and a name longer than 5
        // characters shows a hint dialog instead; for example, a 6-character name is not sent.
        if (TextUtils.equals(type, "name")) {
            if (TextUtils.isEmpty(value)) {
                ToastUtil.showMessage("姓名不能为空！");
                return;
            }

            if (!validateName(name)) {
                return;
            }

            if(name.length()>5){
                String hintName = (AppPreferenceStore.getRole() == 1)
                        ? "请输入真实姓名，勿包含公司名称等信息，注册成功后可创建公司!"
                        : "请输入真实姓名，勿包含职业、团队等信息，注册成功后可创建团队!";

                showAlertDialog(hintName);
                return;
            }
        }


        // One parameter is posted per type. Area posts the three stored fields, and birthday posts
        // the birthday field rather than value, so callers must set that field first.
        HttpParams params = new HttpParams();


        if (TextUtils.equals(type, "name")) {
            params.put("name", value);
        }

        if (TextUtils.equals(type, "sex")) {
            params.put("sex", value);
        } else if (TextUtils.equals(type, "age")) {
            params.put("age", value);
        } else if (TextUtils.equals(type, "height")) {//身高
            params.put("height", value);
        } else if (TextUtils.equals(type, "weight")) {//体重
            params.put("weight", value);
        } else if (TextUtils.equals(type, "intro")) {//个人简介
            params.put("intro", value);
        } else if (TextUtils.equals(type, "signature")) {//个人签名
            params.put("signature", value);
        } else if (TextUtils.equals(type, "area")) {//区域
            params.put("province", province);
            params.put("city", city);
            params.put("county", county);
        } else if (TextUtils.equals(type, "phone")) {//手机号
            params.put("phone", value);
        } else if (TextUtils.equals(type, "intro")) {
            params.put("intro", value);
        } else if (TextUtils.equals(type, "birthday")) {
            params.put("birthday", birthday);
        }

        // On success, only the row for this type is redrawn, from value or from the matching
        // field.
        OkGo.post(MyApplication.apiUrl + "editInfo.do").tag(this).params(params).execute(new ProgressJsonCallback(InfoActivity.this, "提交数据") {
            @Override
            public void onSuccess(final int code, final String message, final JSONObject data, final String result) throws Exception {

                if (TextUtils.equals(type, "name")) {
                    initInfo(R.id.lName, "姓名", value);
                } else if (TextUtils.equals(type, "sex")) {

                    // Only the codes "1" and "0" update the sex row.
                    if (TextUtils.equals(value, "1")) {
                        initInfo(R.id.lSex, "性别", "男");
                    } else if (TextUtils.equals(value, "0")) {
                        initInfo(R.id.lSex, "性别", "女");
                    }

                } else if (TextUtils.equals(type, "age")) {
                    initInfo(R.id.lAge, "年龄\t", value + "岁");
                } else if (TextUtils.equals(type, "height")) {//身高
                    initInfo(R.id.lHeight, "身高", !TextUtils.isEmpty(value) ? value + "cm" : value);
                } else if (TextUtils.equals(type, "weight")) {//体重
                    initInfo(R.id.lWeight, "体重", !TextUtils.isEmpty(value) ? value + "kg" : value);
                } else if (TextUtils.equals(type, "intro")) {//个人简介

                    if (!TextUtils.isEmpty(intro)) {
                        if (intro.length() > 20) {
                            tvIntro.setGravity(Gravity.LEFT);
                        } else {
                            tvIntro.setGravity(Gravity.RIGHT);
                        }
                    } else {
                        tvIntro.setGravity(Gravity.RIGHT);
                    }

                    tvIntro.setText(intro);

                } else if (TextUtils.equals(type, "signature")) {//个人签名


                    if (!TextUtils.isEmpty(signature)) {
                        if (signature.length() > 20) {
                            tvSignature.setGravity(Gravity.LEFT);
                        } else {
                            tvSignature.setGravity(Gravity.RIGHT);
                        }
                    } else {
                        tvSignature.setGravity(Gravity.RIGHT);
                    }

                    tvSignature.setText(signature);

                } else if (TextUtils.equals(type, "area")) {
                    initInfo(R.id.lAddr, "城市", province + " " + city + " " + county);

                } else if (TextUtils.equals(type, "phone")) {
                    initInfo(R.id.lPhone, "电话", phone);
                } else if (TextUtils.equals(type, "birthday")) {
                    // A cleared birthday also clears the age row. Otherwise the age is recomputed
                    // with getAge, whose parse and future-date exceptions are thrown out of
                    // onSuccess, which is declared to throw Exception.
                    initInfo(R.id.lBirthday, "生日", birthday);

                    if (TextUtils.isEmpty(birthday)) {
                        initInfo(R.id.lAge, "年龄\t", "");
                    } else {//计算年龄
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                        int age = getAge(df.parse(birthday));

                        String cAge = String.valueOf(age);

                        initInfo(R.id.lAge, "年龄\t", !TextUtils.isEmpty(cAge) ? cAge + "岁" : cAge);
                    }
                }
                // The success toast is shown after every type once its row is updated.
                showShortToast("保存信息成功");

            }
        });
    }


}
