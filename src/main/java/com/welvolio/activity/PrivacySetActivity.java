/*
 * Shows a summary of the user's privacy settings and opens the editor for each one. loadData posts
 * to getPermission.do and caches the reply in AppPreferenceStore. parseData then reads that cache
 * and turns the schedule, team-home-schedule, phone and price flags into one line of text each.
 * Tapping a row starts a detail screen with a "prefix" extra and request code 123. When that
 * screen returns RESULT_OK, onActivityResult re-parses the cache, which the detail screen has
 * already refreshed, so no new request is made. The "teamSet" intent extra and the stored role
 * decide which rows and hints are visible.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ManagerWhiteBlackDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacySetActivity extends BaseActivity {

    private Button btnManager;
    private TextView tvSchedule, tvTeamHomeSchedule, tvPhone, tvPrice, tvTmSchedule, tvTaSchedule;
    private View lSchedule, lTeamHomeSchedule, lPhone, lPrice, lTmSchedule, lTaSchedule;
    private View lTmScheduleLine1, lTmScheduleLine2, lTaScheduleLine1, lTaScheduleLine2, lScheduleLine1, lScheduleLine2,
            lTeamHomeScheduleLine1, lTeamHomeScheduleLine2, lPriceLine1, lPriceLine2, lPhoneLine1, lPhoneLine2;

    /**
     * Read from the "teamSet" intent extra in onCreate. parseData uses it to decide whether to
     * warn that the team-member schedule check has no effect.
     */
    private boolean teamSet = false;

    /**
     * 目前一个隐私设置可以选择多个：所有人、关注的人、组织成员、策划师、白名单用户
     */
    private void parseData() {
        // Any exception below, including a JSONException from a missing key, ends up in the catch
        // at the bottom. When that happens, none of the summary texts are updated.
        try {
            // Reads the cached reply saved by loadData or by the detail screen, not the network.
            // An empty or absent cache leaves the views as they are.
            String s = AppPreferenceStore.getPermission();
            if (TextUtils.isEmpty(s)) {
                return;
            }
            // Expects the stored string to hold a top-level "result" and "message", with the flags
            // under data.permission. Only result 1 is rendered.
            JSONObject jo = new JSONObject(s);
            int result = jo.getInt("result");
            String message = jo.getString("message");
            if (1 == result) {
                JSONObject joData = jo.getJSONObject("data");
                JSONObject joPermission = joData.getJSONObject("permission");
                // getInt throws if a key is absent or not numeric, so every one of these keys must
                // be present for any summary to show. Each flag is treated as set only when it
                // equals 1.
                Integer phoneAll = joPermission.getInt("phoneAll");
                Integer phoneAttention = joPermission.getInt("phoneAttention");
                Integer phoneTeam = joPermission.getInt("phoneTeam");
                Integer phonePlanner = joPermission.getInt("phonePlanner");
                Integer phoneWhite = joPermission.getInt("phoneWhite");
                Integer phoneBlack = joPermission.getInt("phoneBlack");
                Integer phoneMe = joPermission.getInt("phoneMe");
                Integer priceAll = joPermission.getInt("priceAll");
                Integer priceAttention = joPermission.getInt("priceAttention");
                Integer priceTeam = joPermission.getInt("priceTeam");
                Integer pricePlanner = joPermission.getInt("pricePlanner");
                Integer priceWhite = joPermission.getInt("priceWhite");
                Integer priceBlack = joPermission.getInt("priceBlack");
                Integer priceMe = joPermission.getInt("priceMe");
                Integer scheduleAll = joPermission.getInt("scheduleAll");
                Integer scheduleAttention = joPermission.getInt("scheduleAttention");
                Integer scheduleTeam = joPermission.getInt("scheduleTeam");
                Integer schedulePlanner = joPermission.getInt("schedulePlanner");
                final Integer scheduleWhite = joPermission.getInt("scheduleWhite");
                Integer scheduleBlack = joPermission.getInt("scheduleBlack");
                Integer scheduleMe = joPermission.getInt("scheduleMe");
                Integer teamHomeScheduleAll = joPermission.getInt("teamHomeScheduleAll");
                Integer teamHomeScheduleAttention = joPermission.getInt("teamHomeScheduleAttention");
                Integer teamHomeScheduleTeam = joPermission.getInt("teamHomeScheduleTeam");
                Integer teamHomeSchedulePlanner = joPermission.getInt("teamHomeSchedulePlanner");
                Integer teamHomeScheduleWhite = joPermission.getInt("teamHomeScheduleWhite");
                Integer teamHomeScheduleBlack = joPermission.getInt("teamHomeScheduleBlack");
                Integer teamHomeScheduleMe = joPermission.getInt("teamHomeScheduleMe");
                // 以下字段只校验存在，不在本页显示
                joPermission.getInt("taSchedule");
                // These results are discarded, but any missing key here still throws and cancels
                // all four summaries below.
                joPermission.getInt("taScheduleCompany");
                joPermission.getInt("taSchedulePlanner");
                joPermission.getInt("taScheduleAddress");
                joPermission.getInt("taSchedulePrice");
                joPermission.getInt("taScheduleContract");
                joPermission.getInt("taScheduleComment");
                joPermission.getInt("tmSchedule");
                joPermission.getInt("tmScheduleCompany");
                joPermission.getInt("tmSchedulePlanner");
                joPermission.getInt("tmScheduleAddress");
                joPermission.getInt("tmSchedulePrice");
                joPermission.getInt("tmScheduleContract");
                joPermission.getInt("tmScheduleComment");

                // Each summary is built the same way: the "all" flag wins, then the "me" flag,
                // otherwise one phrase per set flag, each followed by "、". The trailing separator
                // is then cut off.
                String text = "";
                String textPhone = "";
                String textPrice = "";

                // 档期的回显
                {
                    // All is checked before Me, so if both are 1 the text is "向所有人公开". Example:
                    // All=0, Me=0, Attention=1, White=1 gives "向我关注的公开、向白名单用户公开、", which is
                    // trimmed to "向我关注的公开、向白名单用户公开".
                    if (1 == scheduleAll) {
                        text = "向所有人公开";
                    } else if (scheduleMe == 1) {
                        text = "向所有人隐藏";
                    } else {
                        if (scheduleAttention == 1) {
                            text = text + "向我关注的公开、";
                        }

                        // The team phrase appears only when a team id is stored, even if
                        // scheduleTeam is 1.
                        if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId()) && scheduleTeam == 1) {
                            text = text + "向团队成员公开、";
                        }

                        if (schedulePlanner == 1) {
                            text = text + "向策划师公开、";
                        }

                        if (scheduleWhite == 1) {
                            text = text + "向白名单用户公开、";
                        }

                        if (scheduleBlack == 1) {
                            text = text + "向黑名单用户隐藏、";
                        }

                        // Strips the single trailing separator. If no flag was set, text stays ""
                        // and the row shows empty.
                        if (text.endsWith("、")) {
                            text = text.substring(0, text.length() - 1);
                        }
                    }
                    tvSchedule.setText(text);
                    // Reset so the next block starts from an empty string, since it reuses the
                    // same variable.
                    text = "";
                }

                // 团队主页档期
                {

                    // Same precedence and joining as the schedule block, using the
                    // teamHomeSchedule flags.
                    if (teamHomeScheduleAll == 1) {
                        text = "向所有人公开";
                    } else if (teamHomeScheduleMe == 1) {
                        text = "向所有人隐藏";
                    } else {
                        if (teamHomeScheduleAttention == 1) {
                            text = text + "向我关注的公开、";
                        }

                        if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId()) && teamHomeScheduleTeam == 1) {
                            text = text + "向团队成员公开、";
                        }

                        if (teamHomeSchedulePlanner == 1) {
                            text = text + "向策划师公开、";
                        }

                        if (teamHomeScheduleWhite == 1) {
                            text = text + "向白名单用户公开、";
                        }

                        if (teamHomeScheduleBlack == 1) {
                            text = text + "向黑名单用户隐藏、";
                        }

                        if (text.endsWith("、")) {
                            text = text.substring(0, text.length() - 1);
                        }
                    }
                    tvTeamHomeSchedule.setText(text);
                    text = "";
                }

                //电话的回显
                {
                    if (phoneAll == 1) {
                        textPhone = "向所有人公开";
                    } else if (phoneMe == 1) {
                        textPhone = "向所有人隐藏";
                    } else {
                        if (phoneAttention == 1) {
                            textPhone = textPhone + "向我关注的公开、";
                        }

                        if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId()) && phoneTeam == 1) {
                            textPhone = textPhone + "向团队成员公开、";
                        }

                        // The planner phrase is left out of the phone summary when the stored role
                        // is 1, even if phonePlanner is 1. The other summaries have no such role
                        // check.
                        if (AppPreferenceStore.getRole() != 1 && phonePlanner == 1) {
                            textPhone = textPhone + "向策划师公开、";
                        }

                        if (phoneWhite == 1) {
                            textPhone = textPhone + "向白名单用户公开、";
                        }

                        if (phoneBlack == 1) {
                            textPhone = textPhone + "向黑名单用户隐藏、";
                        }

                        if (textPhone.endsWith("、")) {
                            textPhone = textPhone.substring(0, textPhone.length() - 1);
                        }
                    }
                    tvPhone.setText(textPhone);
                    textPhone = "";
                }

                //价格的回显
                {
                    // Same rules as above for price. With role 1 this row is hidden in onCreate,
                    // but its text is still filled.
                    if (priceAll == 1) {
                        textPrice = "向所有人公开";
                    } else if (priceMe == 1) {
                        textPrice = "向所有人隐藏";
                    } else {
                        if (priceAttention == 1) {
                            textPrice = textPrice + "向我关注的公开、";
                        }

                        if (!TextUtils.isEmpty(AppPreferenceStore.getTeamId()) && priceTeam == 1) {
                            textPrice = textPrice + "向团队成员公开、";
                        }

                        if (pricePlanner == 1) {
                            textPrice = textPrice + "向策划师公开、";
                        }

                        if (priceWhite == 1) {
                            textPrice = textPrice + "向白名单用户公开、";
                        }

                        if (priceBlack == 1) {
                            textPrice = textPrice + "向黑名单用户隐藏、";
                        }

                        if (textPrice.endsWith("、")) {
                            textPrice = textPrice.substring(0, textPrice.length() - 1);
                        }
                    }
                    tvPrice.setText(textPrice);
                    textPrice = "";
                }

                // Only when opened with teamSet: if the schedule is neither open to all nor to
                // team members, a dialog explains that the team schedule-check setting needs one
                // of those options.
                if (teamSet && scheduleAll != 1 && scheduleTeam != 1) {
                    showAlertDialog("团队成员查档隐私设置必须要求档期隐私设置“团队成员可见”才生效，请打开“我面板->隐私设置->档期->勾选‘所有人可见’或‘团队成员可见’选项”。");
                }
            } else {
                // A non-1 result from the cached reply is shown as a long toast, and nothing is
                // rendered.
                showLongToast(message);
            }
        } catch (Exception e) {
            // Parsing failures are only logged, and the screen keeps its previous texts.
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        // The request carries no parameters of its own.
        HttpParams params = new HttpParams();
        // Tagged with this activity so the request can be looked up or cancelled by tag through
        // OkGo.
        OkGo.<String>post(MyApplication.baseUrl + "getPermission.do")
                .tag(this)
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // onBefore shows the title progress indicator, and onAfter hides it again,
                        // whether the request succeeded or failed.
                        hideTitleProgress();
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showTitleProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(int result, String message, JSONObject jo, String data) throws Exception {
                        // The reply is cached first because parseData only reads from
                        // AppPreferenceStore. Swapping these two lines would render the old cache.
                        AppPreferenceStore.setPermission(data);
                        parseData();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used by startIntentForResult in onClick. The detail screen sets
        // RESULT_OK only after a successful update that it has already cached, so re-parsing is
        // enough.
        if (resultCode == RESULT_OK && requestCode == 123) {
            parseData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Map<String, Object> params;
        Class clazz;
        // The prefix is the key stem the next screen combines with suffixes. For example, "phone"
        // leads to the keys "phoneAll", "phoneMe" and so on.
        if (v.getId() == R.id.lSchedule) {
            params = new HashMap<>();
            params.put("prefix", "schedule");
            clazz = PrivacySetDetailActivity.class;
        } else if (v.getId() == R.id.lTeamHomeSchedule) {
            params = new HashMap<>();
            params.put("prefix", "teamHomeSchedule");
            clazz = PrivacySetDetailActivity.class;
        } else if (v.getId() == R.id.lPhone) {
            params = new HashMap<>();
            params.put("prefix", "phone");
            clazz = PrivacySetDetailActivity.class;
        } else if (v.getId() == R.id.lPrice) {
            params = new HashMap<>();
            params.put("prefix", "price");
            clazz = PrivacySetDetailActivity.class;
        } else if (v.getId() == R.id.lTmSchedule) {
            params = new HashMap<>();
            params.put("prefix", "tmSchedule");
            clazz = PrivacySetTeamScheduleActivity.class;
        } else if (v.getId() == R.id.lTaSchedule) {
            params = new HashMap<>();
            params.put("prefix", "taSchedule");
            clazz = PrivacySetTeamScheduleActivity.class;
        } else if (v.getId() == R.id.btnManager) {
            // Opens the white/black list dialog and returns early, so nothing is started for
            // result.
            ManagerWhiteBlackDialog dialog = new ManagerWhiteBlackDialog(this, this);
            dialog.show(this);
            return;
        } else {
            // Any other view id is ignored.
            return;
        }

        startIntentForResult(clazz, params, 123);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_set);
        setTitleMessage("隐私设置");
        setBackButton();

        // Row listeners are registered before the role check. Hidden rows keep their listener but
        // cannot be tapped while GONE.
        lSchedule.setOnClickListener(this);
        lTeamHomeSchedule.setOnClickListener(this);
        lPhone.setOnClickListener(this);
        lPrice.setOnClickListener(this);
        lTaSchedule.setOnClickListener(this);
        lTmSchedule.setOnClickListener(this);

        // With stored role 1, only the phone row and its lines stay visible. The schedule,
        // team-home, price, ta and tm rows and their divider lines are all hidden.
        if (AppPreferenceStore.getRole() == 1) {
            lSchedule.setVisibility(View.GONE);
            lTeamHomeSchedule.setVisibility(View.GONE);
            lPrice.setVisibility(View.GONE);
            lTaSchedule.setVisibility(View.GONE);
            lTmSchedule.setVisibility(View.GONE);
            lScheduleLine1.setVisibility(View.GONE);
            lScheduleLine2.setVisibility(View.GONE);
            lTeamHomeScheduleLine1.setVisibility(View.GONE);
            lTeamHomeScheduleLine2.setVisibility(View.GONE);
            lPriceLine1.setVisibility(View.GONE);
            lPriceLine2.setVisibility(View.GONE);
            lTaScheduleLine1.setVisibility(View.GONE);
            lTaScheduleLine2.setVisibility(View.GONE);
            lTmScheduleLine1.setVisibility(View.GONE);
            lTmScheduleLine2.setVisibility(View.GONE);
        }

        // Defaults to false when the extra is absent.
        teamSet = getIntent().getBooleanExtra("teamSet", false);

        // With teamSet the lTeam section stays and tvHint2 is hidden. Without it, the reverse
        // applies.
        if (teamSet) {
            findViewById(R.id.tvHint2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lTeam).setVisibility(View.GONE);
        }

        // Called last, so the visibility and listener setup is done before the network reply
        // triggers parseData.
        loadData();
    }
}
