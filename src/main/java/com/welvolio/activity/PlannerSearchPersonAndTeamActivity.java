/*
 * Searches users and teams by a typed key and shows the matches in two lists. Each text change
 * stores the key and calls getData. getData sends a request only when the key is longer than one
 * character; otherwise it clears both lists and hides their headings. loadData posts the key,
 * rebuilds teamLists and userLists from the response, and sets the empty message and both section
 * headings from which lists received rows. Tapping a team opens a team home, and tapping a user
 * opens that user's home.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ClearEditText;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlannerSearchPersonAndTeamActivity extends BaseActivity {

    private MapListAdapter teamAdapter;
    private MapListAdapter userAdapter;
    /**
     * Backing lists shared by the adapters, the item binders and the click listeners. Positions
     * from any of them index these lists directly.
     */
    private List<Map<String, String>> userLists = new ArrayList<>();
    private List<Map<String, String>> teamLists = new ArrayList<>();

    private ListView teamListView;
    private ListView userListView;
    private TextView tvUser;

    private ClearEditText edtKey;
    private TextView tvHint;
    /**
     * Starts empty but is replaced in onCreate by the "key" extra. The text watcher then keeps it
     * equal to the field's contents.
     */
    private String key = "";
    private TextView tvTeam;
    private TextView tvEmpty;

    private void getData() {
        // Only keys of two or more characters search. For example "a" clears the results, while
        // "ab" sends a request.
        if (key.length() > 1) {
            loadData();
        } else {
            // Clearing hides the section headings and empties both lists but does not change
            // tvEmpty.
            tvUser.setVisibility(View.GONE);
            tvTeam.setVisibility(View.GONE);
            teamLists.clear();
            userLists.clear();
            teamAdapter.notifyDataSetChanged();
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams p = new HttpParams();
        p.put("key", key);
        PostRequest request = OkGo.post(MyApplication.apiBaseUrl + "plannerSearchUserAndTeam.do");
        request.tag(this).params(p).execute(new JsonCallback() {
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showErrorToast(msg);
            }

            @Override
            public void onSuccess(int success, String msg, JSONObject data, String errors) throws Exception {
                // Both arrays must be present, because getJSONArray throws when a key is missing.
                JSONArray userJSONArray = data.getJSONArray("users");
                JSONArray teamJSONArray = data.getJSONArray("teams");
                // Both lists are cleared before refilling, so each response replaces the previous
                // results instead of adding to them.
                teamLists.clear();
                userLists.clear();

                for (int i = 0; i < teamJSONArray.length(); i++) {
                    Map<String, String> m = JsonUtils.jsonToMap(teamJSONArray.getJSONObject(i));
                    teamLists.add(m);
                }
                for (int i = 0; i < userJSONArray.length(); i++) {
                    Map<String, String> m = JsonUtils.jsonToMap(userJSONArray.getJSONObject(i));
                    userLists.add(m);
                }
                // The empty message appears only when both lists are empty. Each heading depends
                // on its own list alone.
                if (userLists.isEmpty() && teamLists.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                if (teamLists.isEmpty()) {
                    tvTeam.setVisibility(View.GONE);
                } else {
                    tvTeam.setVisibility(View.VISIBLE);
                }
                if (userLists.isEmpty()) {
                    tvUser.setVisibility(View.GONE);
                } else {
                    tvUser.setVisibility(View.VISIBLE);
                }

                teamAdapter.notifyDataSetChanged();
                userAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attentionpersonandteam);
        setBackButton();
        setTitleMessage("查找用户");

        key = getIntent().getStringExtra("key");
        teamAdapter = new MapListAdapter(getApplicationContext(), this.teamLists,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                        // Reads the row from teamLists by position, which is the same entry the
                        // adapter passes in as map.
                        Map<String, String> m = teamLists.get(position);
                        ImageLoader2.loadThumbnail100(m.get("logo"), holder.logos.get(0));
                        holder.texts.get(0).setText(m.get("name"));
                    }
                }, R.layout.activity_attentionpersonandteam_team_item);
        teamListView.setAdapter(teamAdapter);
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = teamLists.get(position);
                Map<String, String> params = new HashMap<String, String>();
                params.put("teamId", map.get("teamId"));
                params.put("name", map.get("name"));
                // Role is compared as text with "1". The isEmpty check runs first, so a null role
                // never reaches toString, and a missing or different role opens the general team
                // home.
                if (!TextUtils.isEmpty(map.get("role")) && TextUtils.equals(map.get("role").toString(), String.valueOf(1))) {
                    //婚礼策划师团队
                    startIntent(TeamHomePlannerVisitorActivity.class, params);
                } else {
                    startIntent(TeamHomeActivity.class, params);
                }
            }
        });

        userAdapter = new MapListAdapter(getApplicationContext(), userLists, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> data,
                               final int position) {
                //头像
                VipImageView imageView = (VipImageView) holder.avatars.get(0);
                imageView.setImage(data.get("avatar"), 38);
                //行1
                holder.texts.get(0).setText(data.get("name")); //名称
                // The team name is shown when present; otherwise the role code is turned into a
                // role name. String.valueOf turns a missing role into the text "null" before that
                // lookup.
                String tn = data.get("teamName");
                if (TextUtils.isEmpty(tn)) {
                    tn = RoleNames.getRoleNameByCode(String.valueOf(data.get("role")));
                }
                holder.texts.get(2).setText(tn);//团队或角色
                // Binds the follow button in the fourth text slot to this user's data, with this
                // activity as context.
                DynamicListAdapter.bindAttentionButton(PlannerSearchPersonAndTeamActivity.this, holder.texts.get(3), data, null);//关注按钮
            }
        }, R.layout.activity_plannersearchscchedule_item);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = userLists.get(position);
                // The user's home is opened using the accessToken and role taken from the row.
                ActivityNavigator.startUserHome(PlannerSearchPersonAndTeamActivity.this, map.get("accessToken"), map.get("role"));
            }
        });
        edtKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke updates key and calls getData, so each change that leaves two or
                // more characters sends a new request.
                key = s.toString();
                getData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the hint is hidden, the field gets the search background, and the
                // clear icon shows only when there is text. On blur, the hint returns only if the
                // trimmed text is empty, so text made only of spaces also brings it back.
                if (hasFocus) {
                    tvHint.setVisibility(View.INVISIBLE);
                    edtKey.setBackgroundResource(R.drawable.search_edit_bg);
                    edtKey.setClearIconVisible((edtKey.getText().length() > 0 ? true : false));
                } else {
                    String str = edtKey.getText().toString().trim();
                    if (str.length() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // setText passes through the text watcher, which copies the field into key and runs
        // getData. The explicit getData call below then runs again with the same key.
        edtKey.setText(key);
        getData();
    }
}
