/*
 * Supplies a common Activity base that the app's screens extend: title-bar buttons, progress and
 * alert dialogs, toasts, back-key exit modes, launching other screens with typed extras, photo
 * capture, name checks and phone-call binding. After setContentView inflates a layout, fields in
 * the subclass that hold View types are filled in automatically by reflection. Network work runs
 * either on a BaseThread, which reports back through a Handler on the calling thread, or through
 * OkGo requests tagged with this activity. onDestroy cancels those tagged requests. onCreate must
 * run before any progress-dialog method, because the dialog is only built there.
 */
package com.welvolio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ImageCaptureManager;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.image.ImagePicker;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseProgressDialog;
import com.welvolio.view.ImageShower;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements both click interfaces with empty bodies, so subclasses override only the one they
 * need; initComponent and initInfo register this activity as the listener.
 */
public abstract class BaseActivity extends Activity implements  OnClickListener,
        OnItemClickListener {

    /**
     * RUNTIME retention is required because initComponent reads the annotation by reflection while
     * the app runs; its value replaces the field name as the view id name.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ID {
        String value();
    }

    /**
     * Counts back presses for exitByCount; a background thread puts it back to 0 two seconds after
     * a first press.
     */
    private int backCount = 0;
    /**
     * 0 means normal back handling; only values equal to BACK_MODE_2COUNT or BACK_MODE_DIALOG
     * change the behaviour in dispatchKeyEvent.
     */
    private int backMode = 0;
    protected int BACK_MODE_2COUNT = 1;
    protected int BACK_MODE_DIALOG = 2;
    /**
     * Built in onCreate; every show, close and message method below dereferences it, so they must
     * not be called earlier.
     */
    private BaseProgressDialog progressDialog = null;
    private ImageView loadingImg = null;
    private TextView loadingText = null;
    //当前页面是无数据内容
    protected View emptyLayout;

    //当前页面的加载更多layout
    protected View loadView;

    //当前页面的数据内容
    protected View contentLayout;


    /**
     * Contract for send(): sendData runs on the worker thread, and the three handle methods run
     * later on the thread that called send.
     */
    public interface BaseThreadCallBack {
        void handleEmpty();

        void handleError(String error);

        void handleSuccess(String obj) throws Exception;

        String sendData() throws Exception;
    }

    /**
     * Created in onCreate, so anything posted to it runs on the thread that ran onCreate.
     */
    protected Handler baseHandler;

    /**
     * Each title helper looks up R.id.title first, so the current layout must contain a view with
     * that id, or the nested lookup fails with a null view. This overload simply finishes the
     * activity on tap.
     */
    protected void setBackButton() {
        View titleLayout = findViewById(R.id.title);
        View backButton = titleLayout.findViewById(R.id.backBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    protected void setBackButton(OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        View backButton = titleLayout.findViewById(R.id.backBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(onClickListener);
    }

    /**
     * Shows the right-hand image button and sets its icon; the numbered variants below do the same
     * with the second and third slots.
     */
    protected void setTitleButton(int resid, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightImgButton);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.title).findViewById(
                R.id.rightImg);
        imageView.setImageResource(resid);
    }

    protected void setTitleButton(String content, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        TextView titleButton = (TextView) titleLayout.findViewById(R.id.rightTextButton);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(content);
    }

    protected void setTitle2Button(int resid, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightImgButton2);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.title).findViewById(
                R.id.rightImg2);
        imageView.setImageResource(resid);
    }

    protected void setTitle3Button(int resid, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightImgButton3);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.title).findViewById(
                R.id.rightImg3);
        imageView.setImageResource(resid);
    }


    protected void setTitleButton2(String content, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        TextView titleButton = (TextView) titleLayout.findViewById(R.id.rightTextButton2);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(content);
    }

    protected void setTitleButton3(String content, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        TextView titleButton = (TextView) titleLayout.findViewById(R.id.rightTextButton3);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setText(content);
    }

    protected void setTitleLeftButton(int resid, OnClickListener onClickListener) {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.leftImgButton);
        titleButton.setOnClickListener(onClickListener);
        titleButton.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.title).findViewById(
                R.id.leftImg);
        imageView.setImageResource(resid);
    }

    /**
     * Each hide helper uses GONE, so the hidden button also gives up its space in the title bar.
     */
    protected void hideTitleButton() {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightTextButton);
        titleButton.setVisibility(View.GONE);
    }

    protected void hideTitleButton2() {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightTextButton2);
        titleButton.setVisibility(View.GONE);
    }
    protected void hideTitleButton3() {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.rightTextButton3);
        titleButton.setVisibility(View.GONE);
    }

    protected void hideTitleLeftButton() {
        View titleLayout = findViewById(R.id.title);
        View titleButton = titleLayout.findViewById(R.id.leftImgButton);
        titleButton.setVisibility(View.GONE);
    }

    public void setTitleMessage(String message) {
        View titleLayout = findViewById(R.id.title);
        TextView textView = (TextView) titleLayout.findViewById(R.id.titleText);
        textView.setText(message);
    }

    /**
     * Dismisses only while the dialog is showing, so calling it twice, or without a prior show,
     * does nothing.
     */
    public void closeProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showProgressDialog() {
        progressDialog.show();
        progressDialog.startAnim();
    }

    /**
     * Sets the text before show() so the dialog appears with the new message rather than the
     * previous one.
     */
    public void showProgressDialog(String msg) {
        setProgressDialogMessage(msg);
        progressDialog.show();
        progressDialog.startAnim();
    }

    public void setProgressDialogMessage(String msg) {
        progressDialog.setMessageText(msg);
    }

    public void showAlertDialog(String msg) {
        showAlertDialog("提示", msg);
    }

    public void showAlertDialog(String title, String msg) {
        new AlertDialog(this).builder().setTitle(title).setMsg(msg)
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Starts a fresh thread for every call; nothing limits how many requests run at once.
     */
    public void send(BaseThreadCallBack call) {
        new BaseThread(call).start();
    }

    /**
     * Runs one request: it posts what=0 at once, then calls sendData off the UI thread and posts
     * what=1 with the error text or what=2 with the result.
     */
    class BaseThread extends Thread {
        private BaseThreadCallBack mCallback = null;
        private Handler handler = null;
        private String result = null;

        public BaseThread(BaseThreadCallBack callback) {
            mCallback = callback;
            // The Handler is created in the constructor, so it binds to the Looper of the thread
            // that calls send(), normally the main thread, and callbacks run there; constructing
            // it on a thread without a Looper throws.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A null msg.obj skips handleError or handleSuccess, so an exception whose
                    // getMessage() is null reaches no callback at all.
                    switch (msg.what) {
                        case 0:
                            if (mCallback != null)
                                mCallback.handleEmpty();
                            break;
                        case 1:
                            if (mCallback != null && msg.obj != null)
                                mCallback.handleError(msg.obj.toString());
                            break;
                        // A failure inside handleSuccess is caught and shown as a long toast
                        // holding the raw response text.
                        case 2:
                            try {
                                if (mCallback != null && msg.obj != null) {
                                    mCallback.handleSuccess(msg.obj.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showLongToast("解析数据失败!数据：" + msg.obj.toString());
                            }
                            break;
                    }
                }
            };
        }

        @Override
        public void run() {
            // Sent before sendData even starts, so handleEmpty fires first on every request,
            // whatever the outcome.
            handler.sendEmptyMessage(0);
            try {
                if (mCallback != null)
                    result = mCallback.sendData();
            } catch (Exception e) {
                // If the activity is finishing when sendData throws, nothing more is posted, so no
                // callback runs on a closing screen.
                if (BaseActivity.this.isFinishing())
                    return;
                String error = e.getMessage();
                Message message = new Message();
                message.what = 1;
                message.obj = error;
                handler.sendMessage(message);
            }
            // After an exception, result keeps its initial null, so success is only posted when
            // sendData returned a non-null string. A null return leaves handleEmpty as the only
            // callback.
            if (result != null) {
                if (BaseActivity.this.isFinishing())
                    return;
                Message message = new Message();
                message.what = 2;
                message.obj = result.toString();
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup resets the configuration to defaults, so for example the font
        // scale goes back to 1 and text keeps its designed size whatever the system font setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes these request codes to the Tencent SDK along with ShareHelper's shared listener,
        // so login and share results reach that listener.
        if (requestCode == 10103 || requestCode == 10104
        || requestCode == 11103 || requestCode == 11104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.qqListener);
        }
        // A second route into the SDK: request 10100 with one of the listed result codes is handed
        // to handleResultData with the same listener.
        if (requestCode == 10100 && (resultCode == 10103
        || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, ShareHelper.qqListener);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // On API 26, the platform's Activity.onCreate rejects a fixed orientation for translucent
        // or floating activities. Clearing the orientation through reflection before
        // super.onCreate avoids that check.
        if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(arg0);
        // Must come before any setContentView call; subclasses call setContentView after
        // super.onCreate, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        baseHandler = new Handler();
        // On API 26 with a translucent theme, the override below swallows this call, so those
        // screens are not locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressDialog = new BaseProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 检测Activity是否是透明的
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            // Reads a hidden styleable array and a hidden static method by reflection; any failure
            // is caught and the method returns false, which turns off the API 26 workaround.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class
                    .getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 解决8.0系统透明主题的Activity不能设置屏幕方向的bug
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, written straight into the
            // activity's private info record.
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Skips the request entirely in the same case fixOrientation handles, so no fixed
        // orientation is set again later.
        if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, as call() does, so their callbacks
        // do not run against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Binding follows inflation, so every layout set through this overload fills the
        // subclass's View fields. Other setContentView overloads are not overridden and bind
        // nothing.
        super.setContentView(layoutResID);
        initComponent();
    }

    protected void initComponent() {
        // Only fields declared on the concrete subclass are scanned; fields of superclasses are
        // not. A field of any View type is looked up by its own name, else by that name in
        // underscore form (edtTime -> edt_time), or by the @ID value when one is present. A field
        // whose view is not found in the layout is left untouched.
        for (Field field : this.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            // setAccessible runs before the type check, so it is also applied to fields that are
            // not views.
            if (!View.class.isAssignableFrom(field.getType()))
                continue;

            String id = field.getName();
            ID idAnnotation = field.getAnnotation(ID.class);
            // With @ID present, the underscore fallback below is skipped and only the exact
            // annotated name is tried.
            if (null != idAnnotation) {
                id = idAnnotation.value();
            }
            View view = findViewById(getResources().getIdentifier(id, "id", getPackageName()));
            if (null == view && null == idAnnotation) {
                // Inserts an underscore at each lower-case-or-digit then upper-case boundary. For
                // example, btnSubmit2Now becomes btn_submit2_now.
                String underscored = id.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                view = findViewById(getResources().getIdentifier(underscored, "id", getPackageName()));
            }
            if (null != view) {

                // Compares the simple class name exactly, so only views whose runtime class is
                // named Button get this activity as click listener; subclasses with other names do
                // not.
                if ("Button".equals(view.getClass().getSimpleName())) {
                    view.setOnClickListener(this);
                }

                try {
                    field.set(this, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resources.getIdentifier returns 0 when no id with that name exists in this package.
     */
    protected int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public void startIntent(Class cls, Map<String, ?> mapping) {
        Intent intent = getIntent(cls,mapping);
        startActivity(intent);
    }

    public void startIntent(Class cls) {
        startIntent(cls, null);
    }

    public void startIntentForResult(Class cls, int requestCode) {
        startIntentForResult(cls, null, requestCode);
    }

    public void startIntentForResult(Class cls, Map<String, ?> mapping, int requestCode) {
        Intent intent = getIntent(cls,mapping);

        startActivityForResult(intent, requestCode);
    }

    /**
     * A null mapping gives a plain explicit Intent. Otherwise each entry becomes an extra whose
     * type follows the value's class.
     */
    private Intent getIntent(Class cls, Map<String, ?> mapping) {
        Intent intent = new Intent(this, cls);
        if (mapping != null) {
            java.util.Iterator<? extends Map.Entry<String, ?>> it = mapping.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ?> entry = it.next();
                Object obj = entry.getValue();
                // Null values are stored as empty-string extras, so the receiver reads "" with
                // getStringExtra rather than a missing key.
                if (obj == null) {
                    obj = "";
                }
                // Boolean, Float, Double, Integer and Long keep their primitive extra type;
                // anything else, including Short or a nested Map, is stored as its toString(). For
                // example, {"enterType": 12} becomes an int extra 12.
                if (obj instanceof Boolean) {
                    intent.putExtra(entry.getKey(), Boolean.parseBoolean(obj.toString()));
                } else if (obj instanceof Float) {
                    intent.putExtra(entry.getKey(), Float.parseFloat(obj.toString()));
                } else if (obj instanceof Double) {
                    intent.putExtra(entry.getKey(), Double.parseDouble(obj.toString()));
                } else if (obj instanceof Integer) {
                    intent.putExtra(entry.getKey(), Integer.parseInt(obj.toString()));
                } else if (obj instanceof Long) {
                    intent.putExtra(entry.getKey(), Long.parseLong(obj.toString()));
                } else {
                    intent.putExtra(entry.getKey(), obj.toString());
                }
            }
        }
        return intent;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK.
        final int KEYCODE_BACK = 4;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KEYCODE_BACK) {
            // In both custom modes, super is not called for the key-down, so the default back
            // handling does not run from this press.
            if (this.backMode == BACK_MODE_2COUNT) {
                this.exitByCount();
                return false;
            } else if (this.backMode == BACK_MODE_DIALOG) {
                this.exitByDialog();
                return false;
            } else if (this.backMode == 0) {
                return super.dispatchKeyEvent(event);
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setBackMode(int mode) {
        this.backMode = mode;
    }

    /**
     * First press: count becomes 1, a toast appears, and a thread clears the count after 2000 ms.
     * A second press inside that window makes the count 2, which opens the home screen and
     * finishes this activity.
     */
    public void exitByCount() {
        this.backCount++;
        if (this.backCount >= 2) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            this.finish();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次回到桌面", Toast.LENGTH_SHORT).show();
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    backCount = 0;
                }
            }.start();
        }
    }

    public void exitByDialog() {
        // Confirming finishes only this activity; cancelling just closes the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("确定要退出程序");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void showTitleProgress() {
        // Looks up the title image and its AnimationDrawable once, on first use; the image's
        // drawable must be an AnimationDrawable, or the cast fails.
        if (loadingImg == null) {
            loadingImg = (ImageView) findViewById(R.id.title_loading_img);
            animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        }
        loadingImg.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    public void hideTitleProgress() {
        // Does nothing unless showTitleProgress has run at least once, since that is where
        // loadingImg and animationDrawable are set.
        if (loadingImg != null) {
            loadingImg.setVisibility(View.INVISIBLE);
            animationDrawable.stop();
        }
    }

    private AnimationDrawable animationDrawable;

    public void lookBigAvatar(ImageView avatar, String imgUrl) {
        // TextUtils.isEmpty also catches null, so a null or empty URL is passed through without
        // calling replace. Otherwise the "!thumbnailvip" marker is removed, e.g.
        // "a.jpg!thumbnailvip" becomes "a.jpg".
        final String url = TextUtils.isEmpty(imgUrl) ? imgUrl : imgUrl.replace("!thumbnailvip", "");
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("imageUrl", url);
                startIntent(ImageShower.class, map);
            }
        });
    }

    public void showNetworkLayout() {
        findViewById(R.id.ll_title_network).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_title_network).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Above API 10 it uses the public wireless-settings action; older versions name
                // the settings component directly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                }
                startActivity(intent);
            }
        });
    }

    public void hideNetWorkLayout() {
        findViewById(R.id.ll_title_network).setVisibility(View.GONE);
    }

    public void showTheEnd() {
    }

    public void hideTheEnd() {
    }

    protected void loadData() {

    }

    public void realod() {
        // Binds the reload view only when the layout has rl_reload. Tapping it hides the view and
        // calls loadData, which does nothing unless a subclass overrides it.
        emptyLayout = findViewById(R.id.rl_reload);
        if (null != emptyLayout) {
            contentLayout = findViewById(R.id.fl_content);
            emptyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.setVisibility(View.GONE);
                    loadData();
                }
            });
        }
    }

    public void initInfo(int layoutId, String name, String value) {
        View itemLayout = findViewById(layoutId);
        itemLayout.setOnClickListener(this);
        TextView tv_key = (TextView) itemLayout.findViewById(R.id.titleText);
        tv_key.setText(name);
        TextView tv_value = (TextView) itemLayout.findViewById(R.id.tv_value);
        tv_value.setText(value);
        ImageView img = (ImageView) itemLayout.findViewById(R.id.img_value);
        // In this method the img_value view is optional; initInfoIcon below needs it to exist.
        if (null != img) {
            img.setVisibility(View.GONE);
        }
    }

    public void initInfoIcon(int layoutId, String name, String value, int resId) {
        View itemLayout = findViewById(layoutId);
        itemLayout.setOnClickListener(this);
        TextView tv_key = (TextView) itemLayout.findViewById(R.id.titleText);
        tv_key.setText(name);
        TextView tv_value = (TextView) itemLayout.findViewById(R.id.tv_value);
        tv_value.setText(value);
        ImageView img = (ImageView) itemLayout.findViewById(R.id.img_value);
        // Unlike initInfo, img_value is used without a null check, so the item layout must contain
        // it.
        img.setVisibility(View.VISIBLE);
        img.setImageResource(resId);
    }

    protected ImageCaptureManager imageCaptureManager;

    protected void openPhoto() {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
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
    }

    protected void openAlbum() {
        ImagePicker.launchPicker(this, 12321);
    }

    protected void openCamera() {
        // Created on first use and then kept, so later camera launches reuse the same manager.
        if (imageCaptureManager == null) {
            imageCaptureManager = new ImageCaptureManager(this);
        }
        try {
            // If building the capture Intent throws IOException, the error is only logged and no
            // camera activity starts.
            startActivityForResult(imageCaptureManager.createCaptureIntent(), 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void setRefresh() {

    }

    protected String mPhotoPath;

    protected String getRealFilePath() {
        // Sorting by date_modified descending and reading only the first row gives the newest
        // image's file path; with no images the loop never runs and "" is returned.
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, "date_modified desc");
        String data = "";
        while (cursor.moveToNext()) {
            //获取照片路径
            int nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            data = cursor.getString(nameIdx);
            break;
        }
        return data;
    }

    public void showPermissionDialog(String des, int requestCode) {
        new AppSettingsDialog.Builder(this).setRationale(des)
                .setTitle("提示")
                .setPositiveButton("去设置")
                .setNegativeButton("取消")
                .setRequestCode(requestCode)
                .build()
                .show();
    }

    protected boolean validateName(String name) {
        boolean isRightName = true;
        // Rejects empty names and names containing any of the listed role words before any symbol
        // check.
        if (TextUtils.isEmpty(name) || name.contains("主持")
                || name.contains("司仪") || name.contains("化妆")
                || name.contains("摄影") || name.contains("摄像")
                || name.contains("策划")) {
            isRightName = false;
        } else {
            // Any one ASCII or full-width punctuation character found anywhere makes the name
            // invalid.
            String regEx =
                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(name);
            isRightName = !m.find();
            // Plain space, newline, tab and the full-width space U+3000 are rejected; the loop
            // only ever clears the flag, so it cannot undo the symbol result.
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c == ' ' || c == '\n' || c == '\t' || c == '\u3000') {
                    isRightName = false;
                    break;
                }
            }

        }
        if (isRightName) {
            try {
                // Only a name that parses wholly as an int is rejected: "123" and "-5" fail. "12a"
                // and a digit string too long for int, such as "12345678901", throw inside
                // parseInt and stay valid.
                Integer.parseInt(name);
                isRightName = false;
            } catch (Exception e) {
                // not a plain number, the name stays valid
            }
        }
        if (!isRightName) {
            ToastUtil.show("请输入正确的姓名，姓名中不能包括 主持 主持人  司仪 化妆 摄影  摄像 策划  以及所有符号和数字");
        }
        return isRightName;
    }

    protected void callPhoneBindViewByAccessToken(Context mContext, View callButton, final String accessToken) {
        // Binds nothing when the view is null or the token is empty, so such a button keeps its
        // earlier listener, if any.
        if (null != callButton && !TextUtils.isEmpty(accessToken)) {
            callButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops at once if the user is not logged in; the statistics event below is
                    // only recorded for logged-in taps.
                    if (!LoginChecker.checkLogin(mContext)) {
                        return;
                    }
                    StatisticsUtil.onEvent("5me_4_14_call");
                    final String[] perms = {Manifest.permission.CALL_PHONE};
                    // With CALL_PHONE already granted, the number is fetched at once. Otherwise an
                    // explanation dialog appears whose positive button goes straight to call() and
                    // whose negative button does nothing.
                    if (EasyPermissions.hasPermissions(BaseActivity.this, perms)) {
                        call(accessToken);
                    } else {
                        new AlertDialog(BaseActivity.this).builder().setTitle("电话权限说明").setTitleSize(14)
                                .setMsg("用于实现拨打电话功能").setMsgSize(12)
                                .setPositiveButton("允许", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        call(accessToken);
                                    }
                                }).setNegativeButton("禁止", new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            });
        }
    }

    private void call(final String accessToken) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userAccessToken", accessToken);
        // Tagged with this activity so onDestroy cancels it. The progress callback shows the given
        // message while the request runs.
        OkGo.<String>post(MyApplication.prefix + "getUserPhone.do")
                .tag(this)
                .params(httpParams)
                .execute(new ProgressJsonCallback(this, "正在获取电话号码，请稍后") {
                    @Override
                    public void onSuccess(int state, String message, JSONObject datas, String error) throws Exception {
                        // state 1 reads "phone" and opens the call dialog; a missing key is caught
                        // and only logged. state 0 shows the server message as a long toast.
                        if (state == 1) {
                            try {
                                String phone = datas.getString("phone");
                                AppUtils.showCallDialog(BaseActivity.this, phone);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (state == 0) {
                            showLongToast(message);
                        } else {
                            // Any other state shows the server message in a dialog: state 3 offers
                            // the VIP screen, and every remaining state offers a private chat.
                            if (state == 3) {
                                new AlertDialog(BaseActivity.this).builder().setTitle("提示")
                                        .setMsg(message).setPositiveButton("购买VIP", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> mapping = new HashMap<>();
                                        // Passed through ActivityNavigator as an int extra, the
                                        // same way getIntent above would store an Integer.
                                        mapping.put("enterType", 12);
                                        ActivityNavigator.launchWithParams(BaseActivity.this, MusicVipActivity.class, mapping);
                                    }
                                })
                                        .setNegativeButton("取消", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            } else {
                                // The chat option makes a second request for the user's profile
                                // with the same token before any chat can start.
                                new AlertDialog(BaseActivity.this).builder().setTitle("提示")
                                        .setMsg(message).setPositiveButton("私聊", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HttpParams httpParams = new HttpParams();
                                        httpParams.put("userAccessToken", accessToken);
                                        OkGo.<String>post(MyApplication.prefix + "getUserInfo.do")
                                                .tag(BaseActivity.this)
                                                .params(httpParams)
                                                .execute(new JsonCallback() {
                                                    @Override
                                                    public void onSuccess(int state, String message, JSONObject datas, String error) throws Exception {
                                                        if (state == 1) {
                                                            // The chat title is the role name for the returned
                                                            // role code, a space, then the user's name;
                                                            // getString throws if rongUserId, role, name or
                                                            // avatar is missing.
                                                            String chaterId = datas.getString("rongUserId");
                                                            String chaterName = RoleNames
                                                                    .getRoleNameByCode(datas.getString("role")) + " " + datas.getString("name");
                                                            String portraitUrl = datas.getString("avatar");
                                                            ChatLauncher.startChat(BaseActivity.this, chaterId, portraitUrl, chaterName);
                                                        } else {
                                                            ToastUtil.show(message);
                                                        }
                                                    }
                                                });
                                    }
                                })
                                        .setNegativeButton("取消", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                        }
                    }
                });
    }

    protected void callPhoneBindView(View view, final String phone) {
        // A null view is skipped. Each tap opens the call dialog for the given number, then
        // records the statistics event.
        if (null != view) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showCallDialog(BaseActivity.this, phone);
                    StatisticsUtil.onEvent("1schedue_2_05_detal_call_phone");
                }
            });
        }
    }
}
