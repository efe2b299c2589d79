/*
 * Shows the team's public home page address, read from team info cached in preferences, and copies
 * it to the clipboard on request. onCreate sets the role-dependent texts and adds a 修改 title
 * button, which opens TeamHomeUrlEditActivity, only for the team's creator. onResume fills in the
 * address, so it is read again each time the screen comes back to the foreground.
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
import com.welvolio.util.ResourceUrls;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 功能描述：
 * 展示团队的主页地址的展示，不能在这里修改
 */
public class TeamHomeUrlActivity extends BaseActivity {
    private TextView tvHomeUrl;
    private Button btnCopy;
    private TextView tvUrlHint;
    private TextView tvZhuanfa;
    private TextView tvBottom;

    /**
     * Base web address; onResume puts it in front of the team's homeUrl with no separator added,
     * so a homeUrl of abc is shown as defaultUrl followed directly by abc.
     */
    private String defaultUrl =  ResourceUrls.webUrl("");

    private int homeCount = 0;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs for every click; only the copy button is handled here.
        if(v.getId() == R.id.button_copy){
            final String url = tvHomeUrl.getText().toString().trim();
            // Copies whatever the label shows, trimmed; an empty label gives a prompt toast and
            // copies nothing.
            if(TextUtils.isEmpty(url)){
                ToastUtil.showToast("请输入" + RoleNames.getOrgName() + "网址");
                return;
            }
            AppUtils.copyToClipboard(this, url);
            ToastUtil.showToast(RoleNames.getOrgName()+"网址复制成功！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home_url);
        setBackButton();
        setTitleMessage(RoleNames.getOrgName()+"网址");

        tvUrlHint.setText("您的"+RoleNames.getOrgName()+"主页网址是：");
        tvBottom.setText("这是一个专属"+RoleNames.getOrgName()+"的网址。");

        // Role 1 gets the company page wording; every other role gets the team wording.
        if(AppPreferenceStore.getRole() == 1){
            tvZhuanfa.setText("将网址转发给朋友，即可通过任何手机打开网址、电脑查看婚语公司主页。");
        }else{
            tvZhuanfa.setText("将网址转发给朋友，即可查看团队档期、视频。\n通过任何手机打开网址、电脑查看团队主页。");
        }

        try {
            // The cached team info is the raw JSON of a team info response, read here as result,
            // message and data.teamInfo.
            String teamInfo = AppPreferenceStore.getTeamInfo();
            if(!TextUtils.isEmpty(teamInfo)){
                JSONObject teamObject = new JSONObject(teamInfo);
                int result = teamObject.getInt("result");
                String message = teamObject.getString("message");
                if(result == 1){
                    JSONObject dataObject = teamObject.getJSONObject("data");
                    JSONObject objectTeamInfo = dataObject.getJSONObject("teamInfo");

                    final String createAccessToken = objectTeamInfo.getString("createAccessToken");
                    // The edit button is added only when the stored creator token equals the
                    // current user's access token.
                    if(TextUtils.equals(createAccessToken, AppPreferenceStore.getAccessToken())){
                        setTitleButton("修改", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startIntent(TeamHomeUrlEditActivity.class);
                            }
                        });
                    }

                }
                else{
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            // A missing key or malformed JSON is printed and ignored, and the page shows without
            // the edit button.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Reading the address here rather than in onCreate means a return from
        // TeamHomeUrlEditActivity shows whatever team info it has stored by then.
        super.onResume();
        try {
            String teamInfo = AppPreferenceStore.getTeamInfo();
            if(!TextUtils.isEmpty(teamInfo)){
                JSONObject teamObject = new JSONObject(teamInfo);
                int result = teamObject.getInt("result");
                String message = teamObject.getString("message");
                if(result == 1){
                    JSONObject dataObject = teamObject.getJSONObject("data");
                    JSONObject objectTeamInfo = dataObject.getJSONObject("teamInfo");

                    final String homeUrl = objectTeamInfo.getString("homeUrl");
                    tvHomeUrl.setText(defaultUrl + homeUrl);

                }
                else{
                    showLongToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
