/*
 * Lets the team creator change the team's home page address, allowing a change only while the
 * cached change count is below two. onCreate reads the current address and change count from team
 * info cached in preferences. onClick validates the new text, asks for confirmation and posts it
 * to updateTeamHomeUrl.do. On success it refetches team info into preferences, so
 * TeamHomeUrlActivity can show the new address, and closes once the success dialog is confirmed.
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
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import org.json.JSONObject;

import java.math.BigInteger;

/**
 * 功能描述：
 * 团队创建者修改团队主页网址
 */
public class TeamHomeUrlEditActivity extends BaseActivity {
    private TextView tvHomeUrl;
    private EditText edtHomeUrl;
    private TextView tvHint;
    private Button btnSave;
    private String defaultUrl =  ResourceUrls.webUrl("");

    /**
     * The address loaded in onCreate; a save with the same text is refused.
     */
    private String initUrl;
    /**
     * Changes made so far, read from the cached teamInfo; it stays 0 if that value cannot be read.
     */
    private int homeCount = 0;

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.button_save){
            // Checks run in order: empty, unchanged, characters other than ASCII letters and
            // digits, then all digits. The first failure shows a toast and nothing is sent.
            final String url = edtHomeUrl.getText().toString().trim();
            if(TextUtils.isEmpty(url)){
                ToastUtil.showToast("请输入"+RoleNames.getOrgName()+"网址");
            }
            else if(TextUtils.equals(url, initUrl)){
                ToastUtil.showToast("新"+RoleNames.getOrgName()+"网址不能和原网址一样");
            }
            else{
                String normalChar = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";  //判断字符是否属于这些字符中
                for (int i = 0; i < url.length(); i++) { //判断字符是否属于正常字符
                    // Any character outside the list, such as a hyphen, underscore, space or
                    // non-ASCII letter, rejects the whole address.
                    if(!normalChar.contains(""+url.charAt(i))){
                        ToastUtil.showToast("地址中包含非法字符");
                        return;
                    }
                }
                try {
                    // Parsing succeeds only for all-digit input, of any length, which is then
                    // refused; any input with a letter throws and passes this check.
                    new BigInteger(url);
                    ToastUtil.showToast(RoleNames.getOrgName()+"网址不能全为数字");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
				// The dialog states the changes left as 2 - homeCount, so 0 gives 2 and 1 gives 1;
				// at 2 or more the else branch refuses.
				if (homeCount < 2) {
					new AlertDialog(this).builder()
							.setTitle("提示")
							.setMsg(
									"修改后之前的"
											+ RoleNames.getOrgName()
											+ "网址将失效，并且您只仅剩"
											+ (2 - homeCount) + "次修改机会，确认修改吗？")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									HttpParams params = new HttpParams();
									// Posts the team id from preferences together with the new
									// address.
									params.put("teamId", AppPreferenceStore.getTeamId());
									params.put("homeUrl", url);
									OkGo.post(MyApplication.apiUrl + "updateTeamHomeUrl.do").tag(TeamHomeUrlEditActivity.this).params(params).execute(new ProgressJsonCallback(TeamHomeUrlEditActivity.this, "提交数据") {
										@Override
										public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
											// On any other result no success dialog appears and
											// the screen stays open.
											if(result == 1){
												HttpParams params = new HttpParams();
												params.put("id", AppPreferenceStore.getTeamId());
												// Team info is fetched again, and its raw response
												// is stored only on result 1; TeamHomeUrlActivity
												// reads that stored copy on resume. The success
												// dialog below is shown without waiting for this
												// request.
												OkGo.post(MyApplication.apiUrl + "teamInfo.do").tag(TeamHomeUrlEditActivity.this).params(params).execute(new JsonCallback() {
													@Override
													public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
														if(result == 1){
															AppPreferenceStore.setTeamInfo(raw);
														}
													}
												});

												// Counts the change in this screen as well; the
												// refetched teamInfo is not reread here.
												homeCount++;
												new AlertDialog(TeamHomeUrlEditActivity.this).builder().setTitle("提示").setMsg("修改"+ RoleNames.getOrgName()+"网址成功").setPositiveButton("确定", new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														// Confirming the success dialog closes the screen.
														finish();
													}
												}).show();
											}
										}
									});
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
				else{
					ToastUtil.showToast("您的"+ RoleNames.getOrgName()+"网址已修改过两次，不能在进行修改！");
				}
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_home_url_edit);
        setBackButton();
        setTitleMessage("修改"+ RoleNames.getOrgName()+"主页网址");

        // defaultUrl is replaced with the label's text from the layout.
        defaultUrl = tvHomeUrl.getText().toString().trim();
        tvHint.setText("请设置您的"+RoleNames.getOrgName()+"主页网址：");

        try {
            // The same cached team info JSON that TeamHomeUrlActivity reads.
            String teamInfo = AppPreferenceStore.getTeamInfo();
            if(!TextUtils.isEmpty(teamInfo)){
                JSONObject teamObject = new JSONObject(teamInfo);
                int result = teamObject.getInt("result");
                String message = teamObject.getString("message");
                if(result == 1){
                    JSONObject dataObject = teamObject.getJSONObject("data");
                    JSONObject objectTeamInfo = dataObject.getJSONObject("teamInfo");

                    final String homeUrl = objectTeamInfo.getString("homeUrl");
                    initUrl = homeUrl;
                    edtHomeUrl.setText(homeUrl);
                    // Read after the address is set, so if homeCount is missing, the exception
                    // leaves initUrl and the field filled and homeCount at 0.
                    homeCount = objectTeamInfo.getInt("homeCount");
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
