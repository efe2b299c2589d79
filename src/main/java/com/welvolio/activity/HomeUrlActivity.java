/*
 * Shows the user's personal home page address, built from the fixed prefix in defaultUrl plus the
 * homeUrl read from the stored user info JSON. The user can copy it or open HomeUrlEditActivity to
 * change it. The address is reloaded in onResume, so returning from the edit screen shows whatever
 * user info is stored at that moment.
 */
package com.welvolio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 庄园URL
 */
public class HomeUrlActivity extends BaseActivity {

    private String defaultUrl = "https://www.homepage.example/";

    private TextView tvHomeUrl;
    private TextView tvBottom;
    @ID("btn_copy")
    private Button btnCopy;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_copy) {
            String homeUrl = tvHomeUrl.getText().toString().trim();
            if (TextUtils.isEmpty(homeUrl)) {
                ToastUtil.show("请输入个人网址");
                return;
            }
            // The full displayed address, prefix included, is copied, and the copy is recorded as
            // a statistics event.
            AppUtils.copyToClipboard(this, homeUrl);
            ToastUtil.show("个人网址复制成功！");
            StatisticsUtil.onEvent("5me_4_10_url_copy");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_url);
        setBackButton();
        setTitleMessage("主页网址");

        // Role code 1 gets a different hint below the address; other roles keep the layout text.
        if (AppPreferenceStore.getRole() == 1) {
            tvBottom.setText("将网址转发给朋友，即可通过任何手机、电脑查看自己的主页。");
        }

        setTitleButton("修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(HomeUrlEditActivity.class);
                StatisticsUtil.onEvent("5me_4_11_url_edit");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String userInfo = AppPreferenceStore.getUserInfo();
            // With no stored user info the field keeps its layout text; a result other than 1
            // shows the server message instead.
            if (userInfo != null && userInfo.length() > 0) {
                JSONObject jsonObject = new JSONObject(userInfo);
                int result = jsonObject.getInt("result");
                String message = jsonObject.getString("message");
                if (result == 1) { // 成功
                    JSONObject info = jsonObject.getJSONObject("data").getJSONObject("info");
                    String homeUrl = info.getString("homeUrl");
                    // Example: a stored homeUrl of "abc" is shown as the defaultUrl prefix
                    // immediately followed by "abc".
                    tvHomeUrl.setText(defaultUrl + homeUrl);
                } else {
                    showLongToast(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
