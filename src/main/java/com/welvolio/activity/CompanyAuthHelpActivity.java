/*
 * Lets the user search colleagues by name and complete company qualification authentication on
 * their behalf. loadData posts the current key and fills listDatas from the "users" array. The
 * adapter shows each row either as already authenticated or with a help button, depending on
 * whether its auth value is "1". Confirming help posts the colleague's userAccessToken. Code 1
 * marks the row as done, and code 2 opens CompanyAuthPhoneDialog to bind a phone number, which
 * also marks the row when it succeeds. In both cases the shared row map is updated and redrawn
 * rather than reloaded from the server.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyAuthHelpActivity extends BaseActivity {

    /**
     * This is null on the first load, because onCreate calls loadData before any search. After
     * that it holds whatever the search box last contained.
     */
    private String key;
    private List<Map<String, String>> listDatas = new ArrayList<>();
    private TextView tvSearch;
    private EditText edtKey;
    private ListView listView;
    private HelpAdapter adapter;

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("key", key);
        PostRequest request = OkGo.post(MyApplication.apiRootUrl + "getCompanyAuthUserList.do")
            .tag(this)
            .params(params);

        request.execute(new ProgressJsonCallback(this, "加载数据") {
            @Override
            public void onError(String errorDesc) {
                super.onError(errorDesc);
                ToastUtil.show(errorDesc);
            }

            @Override
            public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                if (resultCode == 1) {
                    // The rows are replaced rather than appended, so repeated searches do not pile
                    // up results.
                    listDatas.clear();
                    listDatas.addAll(JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("users")));
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(resultDesc);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_auth_help);
        setBackButton();
        setTitleMessage("帮同事认证");

        // The adapter is created before the first loadData, because the success callback notifies
        // it.
        adapter = new HelpAdapter();
        listView.setAdapter(adapter);

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is assigned before the checks, so a rejected search still overwrites it,
                // though no request is sent.
                key = edtKey.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.show("请输入姓名搜索");
                    return;
                }
                // The length is counted in characters. A one-character name is rejected and a
                // two-character name passes.
                if (key.length() < 2) {
                    ToastUtil.show("搜索姓名最少两个字");
                    return;
                }
                loadData();
            }
        });

        loadData();
    }

    class HelpAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.company_auth_help_item, null);
                viewHolder.ivAvatar = convertView.findViewById(R.id.iv_avatar);
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                viewHolder.tvHelp = convertView.findViewById(R.id.tv_help);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // This is the same map object that listDatas holds. Putting auth "1" into it later
            // changes what this row shows on its next bind.
            final Map<String, String> itemMap = listDatas.get(position);

            viewHolder.ivAvatar.setImage(itemMap.get("avatar"), 32);
            final String name = RoleNames.getRoleNameByCode(itemMap.get("role")) + " " + itemMap.get("name");
            viewHolder.tvName.setText(name);

            // Only an auth value of exactly "1" counts as authenticated. Any other value,
            // including a missing one, shows the green help button.
            if (TextUtils.equals(itemMap.get("auth"), "1")) {
                viewHolder.tvHelp.setBackgroundResource(R.drawable.edit_bg_gray);
                viewHolder.tvHelp.setText("已认证");
                viewHolder.tvHelp.setTextColor(getResources().getColor(R.color.gray01));
                // The empty listener replaces any help handler left on a recycled view, so tapping
                // an authenticated row does nothing.
                viewHolder.tvHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                viewHolder.tvHelp.setBackgroundResource(R.drawable.edit_bg_green);
                viewHolder.tvHelp.setText("帮他认证");
                viewHolder.tvHelp.setTextColor(getResources().getColor(R.color.green01));
                viewHolder.tvHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirmation message uses the same role-prefixed label shown in the
                        // row.
                        new AlertDialog(CompanyAuthHelpActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("确定帮助" + name + "完成资质认证？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitCompanyAuthHelpUser(itemMap);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();


                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            public VipImageView ivAvatar;
            public TextView tvName;
            public TextView tvHelp;
        }
    }

    //绑定被帮助人的手机号
    private void submitCompanyAuthHelpUserPhone(Map<String, String> itemMap) {
        // The dialog gets the same row map, so its success path can mark that row as
        // authenticated.
        CompanyAuthPhoneDialog companyAuthPhoneDialog = new CompanyAuthPhoneDialog(CompanyAuthHelpActivity.this);
        companyAuthPhoneDialog.setActivity(CompanyAuthHelpActivity.this);
        companyAuthPhoneDialog.setItemMap(itemMap);
        companyAuthPhoneDialog.show();
    }

    //帮同事完成资质认证，需绑定手机号时弹出手机号输入框
    private void submitCompanyAuthHelpUser(final Map<String, String> itemMap) {

        HttpParams params = new HttpParams();
        // The colleague is identified only by the row's userAccessToken.
        params.put("userAccessToken", itemMap.get("userAccessToken"));
        PostRequest request = OkGo.post(MyApplication.apiRootUrl + "submitCompanyAuthHelpUser.do")
            .tag(this)
            .params(params);

        request.execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onError(String errorDesc) {
                super.onError(errorDesc);
                ToastUtil.show(errorDesc);
            }

            @Override
            public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                // Code 1 marks the row and redraws it, then falls through to the alert showing
                // resultDesc. Code 2 returns early, showing the phone dialog instead of an alert.
                // Any other code only shows the alert.
                if (resultCode == 1) {
                    itemMap.put("auth", "1");
                    adapter.notifyDataSetChanged();

                } else if (resultCode == 2) {
                    submitCompanyAuthHelpUserPhone(itemMap);
                    return;
                }

                CompanyAuthHelpActivity.this.showAlertDialog(resultDesc);
            }
        });
    }

    /**
     * Collects a phone number for a colleague whose authentication needs one. setItemMap must come
     * before the OK tap, because the handler reads the map's token and later marks it.
     */
    class CompanyAuthPhoneDialog extends BaseDialog {

        private Context mContext;
        private Activity mActivity;
        private Map<String, String> itemMap;

        public CompanyAuthPhoneDialog(Context context) {
            // The dialog can be dismissed with the back key or by tapping outside it, in which
            // case the row stays unauthenticated.
            super(context, R.style.MyAlertDialogStyle);
            mContext = context;
            setCancelable(true);           //可按返回键取消
            setCanceledOnTouchOutside(true);// 点击Dialog外部时取消
        }

        public CompanyAuthPhoneDialog(Context context, int theme) {
            super(context, R.style.MyAlertDialogStyle);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(mContext).inflate(R.layout.company_auth_phone_dialog, null);
            setContentView(view);

            final EditText edtPhone = view.findViewById(R.id.edt_phone);

            TextView tvOk = view.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String phone = edtPhone.getText().toString().trim();
                    // Only emptiness is checked here. The trimmed value is sent without any format
                    // check.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show("请输入手机号");
                        return;
                    }

                    HttpParams params = new HttpParams();
                    params.put("userAccessToken", itemMap.get("userAccessToken"));
                    params.put("phone", phone);
                    PostRequest request = OkGo.post(MyApplication.apiRootUrl + "submitCompanyAuthHelpUserPhone.do")
                        .tag(CompanyAuthHelpActivity.this)
                        .params(params);

                    request.execute(new ProgressJsonCallback(CompanyAuthHelpActivity.this, "提交数据") {
                        @Override
                        public void onError(String errorDesc) {
                            super.onError(errorDesc);
                            ToastUtil.show(errorDesc);
                        }

                        @Override
                        public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                            // On success the dialog closes and the row is marked and redrawn. The
                            // server's resultDesc alert appears for every result code, and the
                            // dialog stays open when the call fails.
                            if (resultCode == 1) {
                                CompanyAuthPhoneDialog.this.dismiss();
                                CompanyAuthPhoneDialog.this.itemMap.put("auth", "1");
                                CompanyAuthHelpActivity.this.adapter.notifyDataSetChanged();
                            }
                            CompanyAuthHelpActivity.this.showAlertDialog(resultDesc);
                        }
                    });

                }
            });

        }

        public void setActivity(Activity activity) {
            this.mActivity = activity;
        }

        public void setItemMap(Map<String, String> itemMap) {
            this.itemMap = itemMap;
        }
    }
}
