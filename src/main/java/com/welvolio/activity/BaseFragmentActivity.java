/*
 * Base activity for fragment-hosting screens: it binds view fields to layout ids by reflection
 * whenever setContentView is called, builds intents from plain parameter maps, and offers helpers
 * for the title bar, a progress dialog and simple alert dialogs. onCreate must run before the
 * progress dialog helpers, because it creates the dialog, and before setContentView, because it
 * removes the window title. It also hands QQ share results to the Tencent SDK and can turn a view
 * into a call button that fetches a user's phone number, offering a chat instead for unexpected
 * server statuses.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseProgressDialog;
import com.tencent.tauth.Tencent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private BaseProgressDialog progressDialog = null;

    /**
     * Runtime retention keeps the annotation readable by reflection; its value is a layout id
     * name.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ID {
        String value();
    }

    /**
     * Null params give an intent with no extras. Each value is stored by its runtime type:
     * Boolean, Float, Double, Integer and Long go in as primitives, anything else as its toString,
     * and a null value becomes an empty string extra. Example: 5L is read back with getLongExtra,
     * while a Short 3 arrives only as the string "3".
     */
    private Intent getIntent(Class cls, Map<String, Object> params) {
        Intent intent = new Intent(this, cls);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), Boolean.parseBoolean(value.toString()));
                } else if (value instanceof Float) {
                    intent.putExtra(entry.getKey(), Float.parseFloat(value.toString()));
                } else if (value instanceof Double) {
                    intent.putExtra(entry.getKey(), Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), Long.parseLong(value.toString()));
                } else {
                    intent.putExtra(entry.getKey(), value.toString());
                }
            }
        }

        return intent;
    }

    /**
     * Does nothing when the view is null or the token is empty, so callers may pass unchecked
     * values. A click is ignored unless LoginChecker accepts the user.
     */
    protected void callPhoneBindViewByAccessToken(final Context mContext, View view, final String accessToken) {
        if (view != null && !TextUtils.isEmpty(accessToken)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.checkLogin(mContext)) {
                        StatisticsUtil.onEvent("5me_4_14_call");
                        HttpParams params = new HttpParams();
                        params.put("userAccessToken", accessToken);
                        PostRequest request = OkGo.post(MyApplication.apiUrl + "getUserPhone.do").tag(BaseFragmentActivity.this).params(params);
                        request.execute(new ProgressJsonCallback(BaseFragmentActivity.this, "正在获取电话号码，请稍后") {
                            @Override
                            public void onSuccess(int status, String msg, JSONObject data, String resp) throws Exception {
                                // Status 1 carries the phone number and status 0 only a message to
                                // toast; any other status shows the message in a dialog whose
                                // positive button loads the user's profile and starts a chat with
                                // their chat id, avatar and role-prefixed name.
                                if (status == 1) {
                                    AppUtils.showCallDialog(BaseFragmentActivity.this, data.getString("phone"));
                                } else if (status == 0) {
                                    ToastUtil.showMessage(msg);
                                } else {
                                    new AlertDialog(BaseFragmentActivity.this).builder().setTitle("").setMsg(msg).setPositiveButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HttpParams params = new HttpParams();
                                            params.put("userAccessToken", accessToken);
                                            PostRequest request = OkGo.post(MyApplication.apiUrl + "getUserInfo.do").tag(BaseFragmentActivity.this).params(params);
                                            request.execute(new JsonCallback() {
                                                @Override
                                                public void onSuccess(int status, String msg, JSONObject data, String resp) throws Exception {
                                                    if (status == 1) {
                                                        ChatLauncher.startChat(BaseFragmentActivity.this, data.getString("rongUserId"), data.getString("avatar"), RoleNames.getRoleNameByCode(data.getString("role")) + "" + data.getString("name"));
                                                    } else {
                                                        ToastUtil.showMessage(msg);
                                                    }
                                                }
                                            });
                                        }
                                    }).setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void closeProgressDialog() {
        // progressDialog is created in onCreate, so calling this before then throws a
        // NullPointerException.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty by default; initComponent registers this activity as listener on Button fields, so
     * subclasses override this to handle those clicks.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    protected void initComponent() {
        // getDeclaredFields returns only fields declared by the runtime class itself, not those of
        // intermediate base classes, and includes private ones, hence setAccessible.
        Class clazz = this.getClass();
        Field[] fields = clazz.getDeclaredFields();
        if (null != fields && fields.length > 0) {
            for (Field field : fields) {
                field.setAccessible(true);
                // Only View-typed fields are bound; the id name is the field name unless a
                // BaseActivity.ID annotation overrides it.
                if (View.class.isAssignableFrom(field.getType())) {
                    String fieldName = field.getName();
                    BaseActivity.ID id = field.getAnnotation(BaseActivity.ID.class);
                    if (id != null) {
                        fieldName = id.value();
                    }
                    View v = findViewById(getResources().getIdentifier(fieldName, "id", getPackageName()));
                    // The underscore fallback is tried only for unannotated fields, so an
                    // annotated name must match exactly; lWeiXinCycle, for example, becomes
                    // l_wei_xin_cycle.
                    if (v == null && id == null) {
                        // 布局 id 也可用下划线写法，如 tvDate 对应 tv_date
                        String underscored = fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                        v = findViewById(getResources().getIdentifier(underscored, "id", getPackageName()));
                    }
                    if (v != null) {
                        // Compares the simple class name exactly, so only plain Button views get
                        // this activity as click listener; a Button subclass with another name
                        // does not.
                        if ("Button".equals(v.getClass().getSimpleName())) {
                            v.setOnClickListener(this);
                        }
                        // A failed assignment is printed and the field keeps its old value; a view
                        // that is not found leaves the field untouched too.
                        try {
                            field.set(this, v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so fragments still receive their results before the Tencent SDK gets
        // the codes it handles.
        super.onActivityResult(requestCode, resultCode, data);
        // QQ share request codes
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11103
                || requestCode == 11104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.qqListener);
        }

        // Request code 10100 is handled separately, by result code, through handleResultData
        // instead of onActivityResultData.
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, ShareHelper.qqListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be removed before any content is set, so subclasses may call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Created once here and reused by every show and close helper; touching outside does not
        // dismiss it.
        progressDialog = new BaseProgressDialog(BaseFragmentActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void openAlbum() {
        ImagePicker.launchPicker(this, 12321);
    }

    /**
     * 设置返回按钮
     */
    protected void setBackButton() {
        // Needs a layout whose title view holds l_back, otherwise a lookup returns null and this
        // throws; the default action finishes the activity.
        View titleLayout = findViewById(R.id.title);
        View back = titleLayout.findViewById(R.id.l_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置返回按钮
     */
    protected void setBackButton(final View.OnClickListener onClickListener) {
        // Same lookup, but the caller's listener replaces finishing, so it must close the screen
        // itself if that is wanted.
        View titleLayout = findViewById(R.id.title);
        View back = titleLayout.findViewById(R.id.l_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(onClickListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding here fills every subclass view field as soon as the layout is set, without an
        // explicit call.
        initComponent();
    }

    /**
     * 设置ProgressDialog的消息
     *
     * @param message
     */
    public void setProgressDialogMessage(String message) {
        progressDialog.setMessageText(message);
    }

    /**
     * 设置标题按钮
     */
    protected void setTitleButton(int resId, View.OnClickListener onClick) {
        // The listener goes on the l_right container while the image goes on img_right inside it.
        View titleLayout = findViewById(R.id.title);
        View back = titleLayout.findViewById(R.id.l_right);
        back.setOnClickListener(onClick);
        back.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.title).findViewById(R.id.img_right)).setImageResource(resId);
    }

    /**
     * 设置标题按钮
     */
    protected void setTitleButton(String text, View.OnClickListener onClick) {
        // The text variant uses the tvRight view directly, separate from the l_right image button.
        TextView back = (TextView) findViewById(R.id.title).findViewById(R.id.tvRight);
        back.setOnClickListener(onClick);
        back.setVisibility(View.VISIBLE);
        back.setText(text);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleMessage(String title) {
        ((TextView) findViewById(R.id.title).findViewById(R.id.titleInfo)).setText(title);
    }

    protected void showAlertDialog(String msg) {
        // The positive listener is empty, so the dialog only informs.
        new AlertDialog(BaseFragmentActivity.this)
                .builder().setTitle("")
                .setMsg(msg)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    public void showProgressDialog() {
        // show comes before startAnim; the message overload sets the text first so it is in place
        // when the dialog appears.
        progressDialog.show();
        progressDialog.startAnim();
    }

    public void showProgressDialog(String message) {
        setProgressDialogMessage(message);
        progressDialog.show();
        progressDialog.startAnim();
    }

    public void startIntent(Class cls) {
        startIntent(cls, null);
    }

    /**
     * Every start helper goes through getIntent, so plain and for-result launches follow the same
     * type rules for extras.
     */
    public void startIntent(Class cls, Map<String, Object> params) {
        Intent intent = getIntent(cls, params);
        startActivity(intent);
    }

    public void startIntentForResult(Class cls, int requestCode) {
        Intent intent = getIntent(cls, null);
        startActivityForResult(intent, requestCode);
    }

    public void startIntentForResult(Class cls, Map<String, Object> params, int requestCode) {
        Intent intent = getIntent(cls, params);
        startActivityForResult(intent, requestCode);
    }

}
