/*
 * Builds a discovery menu of four entries and routes taps on them to their screens. It also fills
 * in the stored province and city from the user profile when they are missing. onCreate labels
 * each entry through initMenu and hides the llOneKeyQueryCenter entry for role 1. It then posts a
 * user info request, and the result is saved only when no province is stored yet.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscoveryActivity extends BaseActivity {

    /**
     * Expects the view under id to contain ivImage, tvName and ivMore. It sets the icon and label,
     * hides ivMore and routes taps on the whole row to this activity's onClick.
     */
    public void initMenu(int id, int image, String name) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        ivImage.setImageResource(image);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setText(name);

        ImageView ivMore = (ImageView) view.findViewById(R.id.ivMore);
        ivMore.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Class<?> clazz = null;
        // Two entries start their screen with parameters and return early. The others set clazz
        // and share the parameterless start below. Any other id leaves clazz null, so nothing
        // starts.
        if (view.getId() == R.id.llOneKeyQueryCenter) {
            clazz = PlannerHomeActivity.class;
        } else if (view.getId() == R.id.llAttentionPerson) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            clazz = AttentionPersonActivity.class;
            startIntent(clazz, params);
            return;
        } else if (view.getId() == R.id.llHunyuMusic) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", "婚礼音乐");
            params.put("href", "https://music.weddingapp.example");
            // Opens the music page in WebActivity, passing a title and the isNoBack flag as
            // extras.
            params.put("isNoBack", true);
            clazz = WebActivity.class;
            startIntent(clazz, params);
            return;
        } else if (view.getId() == R.id.llHunYuCycle) {
            clazz = HunYuCycleActivity.class;
        }
        if (clazz != null) {
            startIntent(clazz);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        setTitleMessage("发现");

        initMenu(R.id.llOneKeyQueryCenter, R.drawable.discovery_one_key, "一键查档");
        initMenu(R.id.llAttentionPerson, R.drawable.discovery_find_people, "找人");
        initMenu(R.id.llHunyuMusic, R.drawable.discovery_music, "婚礼音乐");
        initMenu(R.id.llHunYuCycle, R.drawable.discovery_hunyu_cycle, "婚语圈");

        // Users with role 1 lose the llOneKeyQueryCenter entry together with its separator view.
        if (AppPreferenceStore.getRole() == 1) {
            findViewById(R.id.llOneKeyQueryCenter).setVisibility(View.GONE);
            findViewById(R.id.v_line_one_key).setVisibility(View.GONE);
        }
        // The user info request is sent with empty params.
        HttpParams params = new HttpParams();
        OkGo.post(MyApplication.baseUrl + "userInfo.do").tag(this)
                .params(params)
                .execute(new JsonCallback() {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject data, String totalMsg) throws Exception {
                        JSONObject userInfo = data.getJSONObject("info");
                        // A stored province takes precedence: province and city are written only
                        // when no province is saved yet, so an existing local value is not
                        // overwritten by the profile.
                        if (TextUtils.isEmpty(AppPreferenceStore.getProvince())) {
                            String province = userInfo.getString("province");
                            String city = userInfo.getString("city");
                            AppPreferenceStore.setProvince(province);
                            AppPreferenceStore.setCity(city);
                        }
                    }
                });
    }
}
