/*
 * Collects the details a new account needs: name, password, area, role, sex and an avatar. It then
 * sends them in one multipart registration request. onCreate reads the phone and an optional
 * openId from the launching intent, opens the role picker at once and asks the server for an
 * avatar audit time. The role and area pickers report back through onActivityResult into the role,
 * province, city and county fields. Every tap goes through onClick, where submit checks the fields
 * in order and decides whether an avatar is required. On success it stores the returned session
 * data and opens a home screen chosen by the role in the response.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.MainActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.ImageOptions;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PictureSelectorHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class RegisterInfoActivity extends BaseActivity {

    /**
     * Request code used both by the role row tap and by the automatic launch in onCreate, and
     * matched in onActivityResult.
     */
    private final int REQUEST_CDOE_ROLE = 10032;
    private EditText edtName,edtPassword;
    @ID("edt_area")
    private EditText edtArea;
    /**
     * Role code sent at registration; it starts at 2 and is replaced by the role picker's result,
     * again 2 if that result carries no role extra.
     */
    private int role = 2;
    /**
     * phone comes from the launching intent; province, city and county stay null until the area
     * picker returns, and submit stops while province or city is empty.
     */
    private String phone, province, city, county;
    @ID("l_role")
    private View lRole;
    private TextView tvRole, tvCity;
    @ID("iv_avatar")
    private ImageView ivAvatar;
    @ID("btn_submit")
    private Button btnSubmit;
    @ID("tv_user_xieyi")
    private TextView tvUserXieYi;
    @ID("iv_sex")
    private ImageView ivSex;
    PopupWindow popupWindow;
    /**
     * Stays true until the first submit with a name longer than five characters; that submit only
     * shows a warning, so the next tap goes through.
     */
    boolean isFirst = true;
    /**
     * Holds 1 or 0, flipped by tapping iv_sex and sent as the string "1" or "0".
     */
    private int sex = 1;
    /**
     * Overwritten in onCreate by the intent extra, which may be absent; submit sends it only when
     * non-empty.
     */
    private String openId = "";
    private boolean isHuaWeiRequestPermission = false;
    /**
     * Filled in onCreate only when the server answers with code 1; while it is empty, submit
     * parses a fixed default time instead.
     */
    private String huaweiAvatarAuditTime = "";

    /**
     * Shows an explanatory dialog first only when the manufacturer string is exactly "HUAWEI" and
     * storage write permission is missing; every other path opens the picker directly. The dialog
     * does not request the permission itself: its positive button calls selectAvatar and its
     * negative button does nothing further.
     */
    private void checkPhoto() {
        if (android.os.Build.MANUFACTURER.equals("HUAWEI")) {
            //判断权限
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog(this).builder().setTitle("存储权限说明")
                        .setTitleSize(14)
                        .setMsg("用于实现您注册选择头像、发布作品-图片、在线客服/私聊-图片等功能")
                        .setMsgSize(12)
                        .setPositiveButton("允许", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectAvatar();
                            }
                        }).setNegativeButton("禁止", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                //有权限
                selectAvatar();
            }
        } else {
            selectAvatar();
        }
    }

    /**
     * Opens the gallery with cropping and uses only the first result, whose cropped path becomes
     * mPhotoPath; submit checks that path to decide whether a file is attached. A cancel or an
     * empty result keeps any earlier photo.
     */
    private void selectAvatar() {
        PictureSelectorHelper.openGalleryWithCrop(this, 1, 1, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result.size() > 0) {
                    LocalMedia media = result.get(0);
                    mPhotoPath = media.getCutPath();
                    ImageLoader.getInstance().displayImage("file://" + mPhotoPath, ivAvatar, ImageOptions.displayOptions);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showPopupWindow(View view) {
        View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_popup_window, null);
        ((TextView)root.findViewById(R.id.textView)).setText(role == 1 ? "输入真实姓名即可，勿包含公司名称等信息，注册成功后可创建公司!" : "输入真实姓名即可，勿包含团队名称等信息，注册成功后可创建团队!");
        // The popup is as wide as the name field and wraps its content vertically; its text
        // depends on whether role is 1.
        popupWindow = new PopupWindow(root, edtName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch so that taps outside the popup
        // can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        // The vertical position is the view's top on screen minus the popup height, the view
        // height and a 10dp gap, which places the hint above the field instead of over it.
        int y = location[1] - popupWindow.getHeight() - view.getHeight() - DensityUtil.dip2px(getApplicationContext(), 10);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return here, so a role or area chosen earlier stays unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 123:
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                // The area text is built from the three parts joined by single spaces; the submit
                // check reads this text separately from province and city.
                edtArea.setText(province + " " + city + " " + county);
                break;
            case 188:
                break;
            case REQUEST_CDOE_ROLE:
                // Falls back to role 2 when the extra is missing, and the label is refreshed from
                // the code so the screen matches what will be sent.
                role = data.getIntExtra("role", 2);
                tvRole.setText(RoleNames.getRoleNameByCode(String.valueOf(role)));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the role row reopens the same picker that onCreate launches automatically.
        if (v.getId() == R.id.l_role) {
            startIntentForResult(RegisterRoleActivity.class, REQUEST_CDOE_ROLE);
        } else if (v.getId() == R.id.iv_avatar) {
            // 相册
            checkPhoto();
        } else if (v.getId() == R.id.btn_submit) {
            String name = edtName.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();
            String area = edtArea.getText().toString().trim();
            // The checks run in a fixed order, and each failure shows one tip and stops, so only
            // the first problem is reported.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showTip("请输入姓名");
                return;
            }
            // A false result from validateName ends the submit here.
            if (!validateName(name)) {
                return;
            }

            // Example: a six-character name on the first tap shows the dialog and returns. isFirst
            // is already false by then, so tapping again with the same name continues.
            if (name.length() > 5 && isFirst) {
                isFirst = false;
                showAlertDialog(role == 1 ? "请输入真实姓名，勿包含公司名称等信息，注册成功后可创建公司!" : "请输入真实姓名，勿包含职业、团队等信息，注册成功后可创建团队!");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showTip("请输入密码");
                return;
            }
            // The area text and the picker's province and city are checked one after another, so
            // the text alone is not enough to pass.
            if (TextUtils.isEmpty(area)) {
                ToastUtil.showTip("请选择城市");
                return;
            }
            if (TextUtils.isEmpty(province)) {
                ToastUtil.showTip("请选择省份");
                return;
            }
            if (TextUtils.isEmpty(city)) {
                ToastUtil.showTip("请选择城市");
                return;
            }
            // The audit time is parsed from the server string when one arrived, otherwise from the
            // fixed default; a parse failure leaves it null, which rules out the no-avatar case
            // below.
            Date huaWeiAvatarTime = null;
            try {
                if (TextUtils.isEmpty(huaweiAvatarAuditTime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    huaWeiAvatarTime = format.parse("2022-03-18 00:00:00");
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    huaWeiAvatarTime = format.parse(huaweiAvatarAuditTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 华为手机在审核时间之前可以不设头像，其余情况必须设置头像
            if (huaWeiAvatarTime != null
                    && huaWeiAvatarTime.getTime() > new Date().getTime()
                    && Build.MANUFACTURER.equals("HUAWEI")
                    && TextUtils.isEmpty(mPhotoPath) ||
                    !TextUtils.isEmpty(mPhotoPath)) {
                HttpParams params = new HttpParams();
                if (sex == 1) {
                    params.put("sex", "1");
                } else {
                    params.put("sex", "0");
                }
                params.put("role", role);
                params.put("phone", phone);
                params.put("name", name);
                params.put("password", password);
                params.put("province", province);
                params.put("city", city);
                params.put("county", county);
                params.put("deviceType", "android");
                params.put("versionCode", AppUtils.getVersionCode(getApplicationContext()));
                params.put("varsionName", AppUtils.getVersionName(getApplicationContext()));

                // Build's static fields are read by reflection and matched by lowercased name;
                // get(null) works because they are static. Exceptions are swallowed, so brand or
                // model is sent as null when no match is read.
                Field[] declaredFields = Build.class.getDeclaredFields();
                String brand = null;
                String model = null;
                for (Field f : declaredFields) {
                    try {
                        f.setAccessible(true);
                        String str = f.getName().toLowerCase();
                        if (TextUtils.equals(str, "brand")) {
                            brand = f.get(null).toString();
                        } else if (TextUtils.equals(str, "model")) {
                            model = f.get(null).toString();
                        }
                    } catch (Exception e) {

                    }
                }

                params.put("brand", brand);
                params.put("model", model);
                // The file part is added only when a photo was chosen, and multipart is forced
                // below so the file and the text fields travel in one form.
                if (!TextUtils.isEmpty(mPhotoPath)) {
                    params.put("file", new File(mPhotoPath));
                }
                if (!TextUtils.isEmpty(openId)) {
                    params.put("openId", openId);
                }
                // Tagging the request with this activity ties it to the screen through OkGo's tag.
                OkGo.<String>post(MyApplication.baseUrl + "registerInfoAvatar.do")
                        .tag(this)
                        .params(params)
                        .isMultipart(true) // 强制使用multipart/form-data表单传递文件
                        .execute(new ProgressJsonCallback(this, "提交数据") {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
                                // Each getString or getInt throws a JSONException if its key is
                                // missing, which leaves onSuccess before the screen changes.
                                showShortToast("注册成功");
                                AppPreferenceStore.setAccessToken(data.getString("accessToken"));
                                String hunYu = data.getString("hunyu");
                                AppPreferenceStore.setHunyu(hunYu);

                                AppPreferenceStore.putString("username", phone);
                                AppPreferenceStore.setProvince(data.getString("province"));
                                AppPreferenceStore.setCity(data.getString("city"));

                                // This local role, read from the response, shadows the field and
                                // alone decides which home screen opens.
                                int role = data.getInt("role");
                                AppPreferenceStore.setRole(role);
                                AppPreferenceStore.setRongToken(data.getString("rongToken"));
                                AppPreferenceStore.setLastLoginToken(data.getString("lastLoginToken"));

                                // Keeps a comma-separated list of recent phones, newest first,
                                // with at most ten entries. Example: "b,c" with phone "a" becomes
                                // "a,b,c". A list that already starts with the phone is left
                                // alone. Otherwise a later ",a" is removed before prepending, and
                                // an eleventh entry is cut from the end.
                                String historyPhone = AppPreferenceStore.getHistoryPhone();
                                if (TextUtils.isEmpty(historyPhone)) {
                                    historyPhone = phone;
                                } else {
                                    if (!historyPhone.startsWith(phone)) {
                                        historyPhone = historyPhone.replace("," + phone, "");
                                        historyPhone = phone + "," +historyPhone;
                                        String[] ss = historyPhone.split(",");
                                        if (ss.length > 10) {
                                            historyPhone = historyPhone.substring(0, historyPhone.lastIndexOf(","));
                                        }
                                    }
                                }
                                AppPreferenceStore.setHistoryPhone(historyPhone);
                                // authToken is stored only when the key is present and not JSON
                                // null.
                                if (!data.isNull("authToken")) {
                                    AppPreferenceStore.setAuthToken(data.getString("authToken"));
                                }
                                MyApplication.onUserLogin();
                                Intent intent;
                                // Both routes start a new task and clear the old one, so back
                                // navigation cannot return to registration; only the MainActivity
                                // route carries the login flag.
                                if (role == 1) {
                                    intent = new Intent(RegisterInfoActivity.this, PlannerTabActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } else {
                                    intent = new Intent(RegisterInfoActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("login", true);
                                }
                                startActivity(intent);
                                finish();
                            }
                        });
            } else {
                // Reached when no photo is set and the HUAWEI exception does not apply; the
                // dialog's button restarts the same photo flow as tapping the avatar.
                new AlertDialog(this).builder().setTitle("提示").setMsg("设置头像之后才能注册")
                        .setPositiveButton("设置头像", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkPhoto();
                            }
                        }).show();
            }
        } else if (v.getId() == R.id.edt_area) {
            startIntentForResult(SelectAreaActivity.class, 123);
        } else if (v.getId() == R.id.tv_user_xieyi) {
            startIntent(UserXieYiActivity.class);
        } else if (v.getId() == R.id.iv_sex) {
            // Each tap flips sex between 1 and 0 and swaps the icon to match.
            if (sex == 1) {
                ivSex.setImageResource(R.drawable.pic_nan_n);
                sex = 0;
            } else {
                ivSex.setImageResource(R.drawable.pic_nan_s);
                sex = 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
        setTitleMessage("注册");
        phone = getIntent().getStringExtra("phone");
        openId = getIntent().getStringExtra("openId");
        edtArea.setOnClickListener(this);
        tvUserXieYi.setOnClickListener(this);
        tvUserXieYi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvUserXieYi.getPaint().setAntiAlias(true);//抗锯齿

        tvRole.setText(RoleNames.getRoleNameByCode(String.valueOf(role)));
        ivAvatar.setOnClickListener(this);
        lRole.setOnClickListener(this);
        ivSex.setOnClickListener(this);
        if (role == 3) {
            sex = 0;
            ivSex.setImageResource(R.drawable.pic_nan_n);
        }

        // Gaining focus on the name field shows the hint popup unless the activity is finishing,
        // and any exception from showing it is caught and printed. Losing focus dismisses a popup
        // that is still showing.
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity activity = RegisterInfoActivity.this;
                    while (activity.getParent() != null) {
                        activity = activity.getParent();
                    }
                    if (!RegisterInfoActivity.this.isFinishing()) {
                        try {
                            showPopupWindow(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
        // The role picker opens as soon as the screen is created, so a role is normally chosen
        // first; its result arrives in onActivityResult.
        startIntentForResult(RegisterRoleActivity.class, REQUEST_CDOE_ROLE);

        // The audit-time request runs asynchronously with no parameters, so a submit made before
        // it answers uses the fixed default time.
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "huaweiAvatarAuditDate.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String response) throws Exception {
                        if (code == 1) {
                            huaweiAvatarAuditTime = data.getString("auditTime");
                        }
                    }
                });
    }

}
