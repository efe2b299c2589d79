/*
 * Lets the user change the personal home page path. onCreate reads the current homeUrl and the
 * number of past changes (homeCount) from stored user info. Pressing save validates the input,
 * asks for confirmation while fewer than two changes have been made, then posts the new path to
 * updateHomeUrl.do. On success it starts a refresh of the stored user info from userInfo.do, shows
 * a success dialog and finishes once that dialog is confirmed.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ResourceUrls;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import org.json.JSONObject;

import java.math.BigInteger;

/**
 * 庄园URL编辑
 */
public class HomeUrlEditActivity extends BaseActivity {

    private EditText edtHomeUrl;
    @ID("btn_save")
    private Button btnSave;

    private String defaultUrl = ResourceUrls.webUrl("");
    private TextView tvHomeUrl;

    /**
     * Stays null if the stored info is missing or unsuccessful; any non-empty input then counts as
     * a change.
     */
    private String initUrl; // 原来的一个庄园地址，如果新的地址和原来一样，则不需要进行验证等操作

    // 修改地址次数
    private int homeCount;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save) {
            final String homeUrl = edtHomeUrl.getText().toString().trim();
            // The allowed characters are exactly the ASCII digits and letters. Anything else, such
            // as '-', '.' or non-ASCII letters, fails the check below.
            String incompleAlphabet = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
            if (TextUtils.isEmpty(homeUrl)) {
                ToastUtil.show("请输入个人网址");
                return;
            }
            // 判断是否和原来是一样的，如果不一样才需要进行验证
            if (!TextUtils.equals(homeUrl, initUrl)) {
                // 验证是否包含非法字符，包含非法字符不允许提交
                for (int i = 0; i < homeUrl.length(); i++) {
                    // Each character is tested as a one-character string, and the first disallowed
                    // one stops the save.
                    if (!incompleAlphabet.contains("" + homeUrl.charAt(i))) {
                        ToastUtil.show("地址中包含非法字符");
                        return;
                    }
                }
                // 全部为纯数字不允许提交
                try {
                    // Any all-digit input is rejected this way, whatever its length.
                    new BigInteger(homeUrl);
                    // Reached only when the parse succeeds. Input containing any letter throws
                    // NumberFormatException, which is caught and printed, and validation then
                    // continues. Sign characters never get here because the character check has
                    // already rejected them.
                    ToastUtil.show("个人网址不能全为数字");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 首先判断下次数
                if (homeCount < 2) {
                    // Remaining changes are 2 - homeCount: 0 past changes offers 2, and 1 offers
                    // 1. At 2 or more the save is refused in the else branch.
                    new AlertDialog(HomeUrlEditActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("修改后之前的个人网址将失效，并且您只仅剩" + (2 - homeCount) + "次修改机会，确认修改吗？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HttpParams params = new HttpParams();
                                    params.put("homeUrl", homeUrl);
                                    // Requests are tagged with this activity, so OkGo can cancel
                                    // them by that tag.
                                    OkGo.post(MyApplication.apiUrl + "updateHomeUrl.do").tag(HomeUrlEditActivity.this).params(params)
                                            .execute(new ProgressJsonCallback(HomeUrlEditActivity.this, "提交数据") {
                                                @Override
                                                public void onSuccess(int requestCode, String request, JSONObject requestObject, String result) throws Exception {
                                                    // 更新本地存储的userinfo
                                                    HttpParams params = new HttpParams();
                                                    // This refresh is not waited for. homeCount is
                                                    // bumped and the dialog is shown at once, and the
                                                    // stored user info changes only when this response
                                                    // arrives.
                                                    OkGo.post(MyApplication.apiUrl + "userInfo.do").tag(HomeUrlEditActivity.this).params(params).execute(new JsonCallback() {
                                                        @Override
                                                        public void onSuccess(int requestCode, String request, JSONObject requestObject, String result) throws Exception {
                                                            AppPreferenceStore.setUserInfo(result);
                                                        }
                                                    });

                                                    // 成功之后次数加1
                                                    homeCount++;
                                                    // The count is only incremented in memory. The
                                                    // activity finishes after this dialog, and the next
                                                    // visit reads homeCount from the stored info again.
                                                    new AlertDialog(HomeUrlEditActivity.this).builder()
                                                            .setTitle("提示").setMsg("修改个人网址成功")
                                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                    finish();
                                                                }
                                                            }).show();
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    ToastUtil.show("您的个人网址已修改过两次，不能在进行修改！");
                    return;
                }
            } else {
                // An unchanged address is refused before any character checks run.
                ToastUtil.show("新个人网址不能和原网址一样");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_url_edit);
        setBackButton();
        setTitleMessage("修改个人主页网址");

        // This replaces the ResourceUrls value given at construction with the text already in the
        // tvHomeUrl view.
        defaultUrl = tvHomeUrl.getText().toString().trim(); // 从组件中获取default

        // 初始化
        try {
            String userInfo = AppPreferenceStore.getUserInfo();
            if (userInfo != null && userInfo.length() > 0) {
                JSONObject jsonObject = new JSONObject(userInfo);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) { // 成功
                    JSONObject info = jsonObject.getJSONObject("data").getJSONObject("info");
                    String homeUrl = info.getString("homeUrl");
                    initUrl = homeUrl; // 保存下初始值
                    // The edit box starts with the current path, which is also kept in initUrl for
                    // the unchanged-address check.
                    edtHomeUrl.setText(homeUrl);
                    homeCount = info.getInt("homeCount");

                } else {
                    showLongToast(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
