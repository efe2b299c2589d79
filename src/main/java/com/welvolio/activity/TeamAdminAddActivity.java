/*
 * Lists the members of the current team, sorted by the first letter of each name's pinyin, and
 * lets the user grant or revoke the team admin and Kefu roles for a member. onCreate wires up the
 * side letter bar, the list adapter with four role callbacks and the search box, then calls
 * loadData, which fetches the members and rebuilds SourceDateList. Each role action asks for
 * confirmation in a dialog, posts the member's access token, and on result 1 calls loadData again.
 * filterData is the one path that hands rows to the adapter, both on typing and after a reload, so
 * the current search text survives a reload.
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
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.ClearEditText;
import com.welvolio.view.sortlist.CharacterParser;
import com.welvolio.view.sortlist.PinyinComparator;
import com.welvolio.view.sortlist.SideBar;
import com.welvolio.view.sortlist.SortAdapter;
import com.welvolio.view.sortlist.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：
 * 设置或取消团队管理员和团队客服。
 */
public class TeamAdminAddActivity extends BaseActivity {

    /**
     * Shows the adapter's rows; the side bar scrolls it with setSelection.
     */
    private ListView listView;
    // 展示列表的对象
    private SortAdapter adapter;
    /**
     * Search box whose text is the filter passed to filterData, both on each change and after each
     * reload.
     */
    private ClearEditText mClearEditText;

    /**
     * Converts names to pinyin, for each row's sort letter and for the pinyin prefix match in
     * filterData.
     */
    private CharacterParser characterParser;
    /**
     * Full member list from the last successful load; loadData clears and refills it, and
     * filterData reads it but copies only matching rows into a new list when the filter is not
     * empty.
     */
    private List<SortModel> SourceDateList = new ArrayList<>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Letter index on the side; touching a letter jumps the list to the first row with that
     * letter.
     */
    private SideBar sideBar;
    /**
     * Handed to the side bar through setTextView.
     */
    private TextView dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_admin_add);
        setBackButton();
        setTitleMessage("添加管理员");

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The position is used only when it is not -1, so touching a letter with no rows
                // leaves the list where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        // The item click listener below is empty; role changes come only from the adapter's button
        // callbacks.
        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        // SourceDateList is still empty here and is filled by loadData. The four ButtonClick
        // callbacks, in order, post to addTeamAdmin.do, cancelTeamAdmin.do, addTeamKefu.do and
        // cancelTeamKefu.do, and differ only in dialog text and endpoint.
        adapter = new SortAdapter(this, SourceDateList, new SortAdapter.ButtonClick() {
            @Override
            public void click(int position) {
                // The member is read through the adapter that reported the position, not from
                // SourceDateList, because with a search filter active the adapter is given a
                // different, shorter list.
                final SortModel sortModel = (SortModel) adapter.getItem(position);
                // Declared final so the dialog and request callbacks can use it; nothing is sent
                // unless the user presses the positive button.
                new AlertDialog(TeamAdminAddActivity.this).builder().setTitle("提示").setMsg("确定要把" + sortModel.getName() + "设置为管理员？").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        // The member is identified to the server by their access token under
                        // adminAccessToken, the same key all four actions use.
                        params.put("adminAccessToken", sortModel.getAccessToken());
                        // Tagged with this activity like every request in this class;
                        // ProgressJsonCallback is given the label 提交数据.
                        OkGo.post(MyApplication.apiUrl + "addTeamAdmin.do").tag(TeamAdminAddActivity.this).params(params).execute(new ProgressJsonCallback(TeamAdminAddActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
                                // Like the other three actions, only result 1 shows the toast
                                // and reloads.
                                if (result == 1) {
                                    ToastUtil.showSuccessToast("保存成功！");
                                    // Reloading from the server, rather than changing the row
                                    // locally, brings back the member's new teamAdmin and teamKefu
                                    // values.
                                    loadData();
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
        }, new SortAdapter.ButtonClick() {
            @Override
            public void click(int position) {
                final SortModel sortModel = (SortModel) adapter.getItem(position);
                new AlertDialog(TeamAdminAddActivity.this).builder().setTitle("提示").setMsg("确定要取消" + sortModel.getName() + "管理员权限？").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("adminAccessToken", sortModel.getAccessToken());
                        // Revokes the admin role through cancelTeamAdmin.do; result 1 reloads the
                        // list as in the other actions.
                        OkGo.post(MyApplication.apiUrl + "cancelTeamAdmin.do").tag(TeamAdminAddActivity.this).params(params).execute(new ProgressJsonCallback(TeamAdminAddActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
                                if (result == 1) {
                                    ToastUtil.showSuccessToast("保存成功！");
                                    loadData();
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
        }, new SortAdapter.ButtonClick() {
            @Override
            public void click(int position) {
                final SortModel sortModel = (SortModel) adapter.getItem(position);
                new AlertDialog(TeamAdminAddActivity.this).builder().setTitle("提示").setMsg("确定要设置" + sortModel.getName() + "为团队客服？").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("adminAccessToken", sortModel.getAccessToken());
                        // Grants the Kefu role through addTeamKefu.do.
                        OkGo.post(MyApplication.apiUrl + "addTeamKefu.do").tag(TeamAdminAddActivity.this).params(params).execute(new ProgressJsonCallback(TeamAdminAddActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
                                if (result == 1) {
                                    ToastUtil.showSuccessToast("保存成功！");
                                    loadData();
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
        }, new SortAdapter.ButtonClick() {
            @Override
            public void click(int position) {
                final SortModel sortModel = (SortModel) adapter.getItem(position);
                new AlertDialog(TeamAdminAddActivity.this).builder().setTitle("提示").setMsg("确定要取消" + sortModel.getName() + "客服权限？").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("adminAccessToken", sortModel.getAccessToken());
                        // Revokes the Kefu role through cancelTeamKefu.do.
                        OkGo.post(MyApplication.apiUrl + "cancelTeamKefu.do").tag(TeamAdminAddActivity.this).params(params).execute(new ProgressJsonCallback(TeamAdminAddActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
                                if (result == 1) {
                                    ToastUtil.showSuccessToast("保存成功！");
                                    loadData();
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
        });
        listView.setAdapter(adapter);

        // Looked up after the adapter exists, because the watcher added below calls filterData,
        // which calls adapter.updateListView.
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Called last, because its callback uses characterParser, pinyinComparator, adapter and
        // mClearEditText, all assigned above.
        loadData();
    }

    @Override
    protected void loadData() {
        // BaseActivity's loadData runs first; this override adds the member request.
        super.loadData();
        HttpParams params = new HttpParams();
        // The team id comes from stored preferences, so the list is for whichever team is saved
        // there.
        params.put("id", AppPreferenceStore.getTeamId());
        // Uses a plain JsonCallback; progress appears in the title bar through onBefore and
        // onAfter rather than in a dialog.
        OkGo.post(MyApplication.apiUrl + "teamAdminList.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int result, String message, JSONObject jsonObject, String raw) throws Exception {
                // On any result other than 1, SourceDateList and the adapter keep their previous
                // rows.
                if (result == 1) {
                    JSONArray users = jsonObject.getJSONArray("users");
                    // Cleared before refilling so the reload after each role change does not
                    // duplicate members.
                    SourceDateList.clear();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        SortModel sortModel = new SortModel();
                        // getString throws if a key is absent, which ends this callback before the
                        // sort and filterData run.
                        sortModel.setAccessToken(user.getString("accessToken"));
                        sortModel.setAvatar(user.getString("avatar"));
                        sortModel.setName(user.getString("name"));
                        sortModel.setTeamAdmin(user.getString("teamAdmin"));
                        sortModel.setTeamKefu(user.getString("teamKefu"));

                        // 汉字转换成拼音
                        String pinyin = characterParser.getSelling(sortModel.getName());
                        // Takes the first pinyin letter in upper case; for example, if getSelling
                        // returns zhangsan, sortString is Z.
                        String sortString = pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            // Only a single letter A to Z becomes the section letter; anything
                            // else, such as a leading digit, goes to the # group.
                            sortModel.setSortLetters(sortString.toUpperCase());
                        } else {
                            sortModel.setSortLetters("#");
                        }

                        SourceDateList.add(sortModel);
                    }

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    // The current filter text is reapplied so the adapter shows the reloaded rows.
                    filterData(mClearEditText.getText().toString());
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Shown before the request starts and hidden again in onAfter.
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // The error message is shown as a toast; SourceDateList is not touched.
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // A new list, so filtering never removes rows from SourceDateList.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // With no filter the adapter is given SourceDateList itself, not a copy, so the sort
            // below works on the source list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when its name contains the text anywhere or its pinyin starts with
                // it, and both tests are case-sensitive; for a name whose pinyin is zhangsan, zh
                // matches but san does not, being neither a pinyin prefix nor part of the name.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter gets the result even when nothing matches, which leaves the list empty.
        adapter.updateListView(filterDateList);
    }

}
