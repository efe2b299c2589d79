/*
 * Lists company authentication requests waiting for review and lets the reviewer approve or reject
 * each one. loadData posts to the list endpoint, replaces listDatas with the returned "auths"
 * array and notifies HelpAdapter, which binds each row map to its views and click handlers.
 * Approving asks for confirmation and then posts the row's companyAuthId. Rejecting opens
 * CompanyAuthAuditRefuseDialog to collect a reason first. After either succeeds, loadData runs
 * again, so the list always mirrors the server instead of being edited locally.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.VipImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyAuthAuditActivity extends BaseActivity {

    /**
     * One string map per audit record. Each successful load replaces the whole list, and the
     * adapter reads it by position.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();
    private ListView listView;
    private HelpAdapter adapter;

    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        // The request sends no parameters, and it is tagged with the activity so OkGo can group it
        // with this screen's other requests.
        PostRequest request = OkGo.post(MyApplication.apiRootUrl + "getCompanyAuthAuditList.do")
            .tag(this)
            .params(params);

        request.execute(new ProgressJsonCallback(CompanyAuthAuditActivity.this, "加载数据") {
            @Override
            public void onError(String errorDesc) {
                super.onError(errorDesc);
                ToastUtil.show(errorDesc);
            }

            @Override
            public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                // Only result code 1 counts as success. Any other code shows the server's
                // description and leaves the rows already shown in place.
                if (resultCode == 1) {
                    // Clearing before addAll replaces the rows rather than appending them, so a
                    // reload after an approval or rejection does not duplicate records.
                    listDatas.clear();
                    listDatas.addAll(JsonUtils.jsonArrayToMapList(jsonObject.getJSONArray("auths")));
                    // The adapter reads listDatas directly, so it has to be told the data changed
                    // before the list redraws.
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
        setContentView(R.layout.company_auth_audit);
        setBackButton();
        setTitleMessage("认证审核");

        // The adapter must exist before loadData runs, because the success callback calls
        // adapter.notifyDataSetChanged.
        adapter = new HelpAdapter();
        listView.setAdapter(adapter);

        loadData();
    }

    /**
     * Only getCount and getView carry data. getItem returns null and getItemId returns 0, so every
     * row is looked up by position in listDatas.
     */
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
            // A new row inflates its layout and looks up its views once, keeping them in a
            // ViewHolder stored as the tag. A recycled row takes its holder back from the tag
            // instead.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.company_auth_audit_item, null);
                viewHolder.ivAvatar = convertView.findViewById(R.id.iv_avatar);
                viewHolder.tvUserName = convertView.findViewById(R.id.tv_user_name);
                viewHolder.ivImage = convertView.findViewById(R.id.iv_image);
                viewHolder.tvCompanyName = convertView.findViewById(R.id.tv_company_name);
                viewHolder.tvNo = convertView.findViewById(R.id.tv_no);
                viewHolder.tvOk = convertView.findViewById(R.id.tv_ok);
                viewHolder.tvIdcard = convertView.findViewById(R.id.tv_idcard);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The map is final so the click handlers below capture this row's record. Every
            // handler is set again on each bind, so a recycled view never acts on the record it
            // showed before.
            final Map<String, String> itemMap = listDatas.get(position);

            viewHolder.ivAvatar.setImage(itemMap.get("avatar"), 32);
            // The label is the role name for the row's role code, then a space, then the name,
            // giving "<role name> <name>".
            String name = RoleNames.getRoleNameByCode(itemMap.get("role")) + " " + itemMap.get("name");
            viewHolder.tvUserName.setText(name);

            ImageLoader2.loadNoCache(itemMap.get("image"), viewHolder.ivImage);
            viewHolder.tvCompanyName.setText(itemMap.get("companyName"));

            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    // Opens HomePhotoActivity on the row's image string, starting at position 0,
                    // with the scheduleEdit flag set to true.
                    params.put("scheduleEdit", true);
                    params.put("position", 0);
                    params.put("images", itemMap.get("image"));
                    CompanyAuthAuditActivity.this.startIntent(HomePhotoActivity.class, params);
                }
            });

            viewHolder.tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the row map before show() because its OK handler reads
                    // itemMap when tapped.
                    CompanyAuthAuditRefuseDialog dialog = new CompanyAuthAuditRefuseDialog(CompanyAuthAuditActivity.this);
                    dialog.setActivity(CompanyAuthAuditActivity.this);
                    dialog.setItemMap(itemMap);
                    dialog.show();
                }
            });

            viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Approval needs confirmation. Only the positive button sends the request, and
                    // the negative button's handler is empty.
                    new AlertDialog(CompanyAuthAuditActivity.this).builder().setTitle("提示")
                        .setMsg("确定通过认证？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                HttpParams params = new HttpParams();
                                params.put("companyAuthId", itemMap.get("companyAuthId"));
                                PostRequest request = OkGo.post(MyApplication.apiRootUrl + "submitCompanyAuthAuditYes.do")
                                    .tag(CompanyAuthAuditActivity.this)
                                    .params(params);

                                request.execute(new ProgressJsonCallback(CompanyAuthAuditActivity.this, "加载数据") {
                                    @Override
                                    public void onError(String errorDesc) {
                                        super.onError(errorDesc);
                                        ToastUtil.show(errorDesc);
                                    }

                                    @Override
                                    public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                                        if (resultCode == 1) {
                                            ToastUtil.show("审核成功");
                                            // On success the list is fetched again from the server
                                            // rather than having the row removed locally.
                                            CompanyAuthAuditActivity.this.loadData();
                                        } else {
                                            ToastUtil.show(resultDesc);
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

            viewHolder.tvIdcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keys idcard1 and idcard2 match the extras that
                    // CompanyAuthAuditIdcardActivity reads in onCreate.
                    Map<String, Object> params = new HashMap<>();
                    params.put("idcard1", itemMap.get("idcard1"));
                    params.put("idcard2", itemMap.get("idcard2"));
                    ActivityNavigator.launchWithParams(CompanyAuthAuditActivity.this, CompanyAuthAuditIdcardActivity.class, params);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's views so getView does not have to look them up again on each bind.
         */
        class ViewHolder {
            public VipImageView ivAvatar;
            public TextView tvUserName;
            public ImageView ivImage;
            public TextView tvCompanyName;
            public TextView tvNo;
            public TextView tvOk;
            public TextView tvIdcard;
        }
    }

    /**
     * Collects a rejection reason for one audit record. setItemMap must be called before the OK
     * button is tapped, because the submit handler reads itemMap.
     */
    class CompanyAuthAuditRefuseDialog extends BaseDialog {

        private Context mContext;
        private Activity mActivity;
        private Map<String, String> itemMap;

        public CompanyAuthAuditRefuseDialog(Context context) {
            // The dialog can be dismissed with the back key or by tapping outside it, without
            // sending anything.
            super(context, R.style.MyAlertDialogStyle);
            mContext = context;
            setCancelable(true);           //可按返回键取消
            setCanceledOnTouchOutside(true);// 点击Dialog外部时取消
        }

        public CompanyAuthAuditRefuseDialog(Context context, int theme) {
            super(context, R.style.MyAlertDialogStyle);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout and the OK handler are set up in onCreate, which the dialog runs the
            // first time it is shown.
            View view = LayoutInflater.from(mContext).inflate(R.layout.company_auth_audit_refuse_dialog, null);
            setContentView(view);

            final EditText edtReason = view.findViewById(R.id.edt_reason);

            TextView tvOk = view.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The trimmed reason is sent as it is, together with the record's
                    // companyAuthId.
                    String reason = edtReason.getText().toString().trim();

                    HttpParams params = new HttpParams();
                    params.put("companyAuthId", itemMap.get("companyAuthId"));
                    params.put("refuseReason", reason);
                    PostRequest request = OkGo.post(MyApplication.apiRootUrl + "submitCompanyAuthAuditNo.do")
                        .tag(CompanyAuthAuditActivity.this)
                        .params(params);

                    request.execute(new ProgressJsonCallback(CompanyAuthAuditActivity.this, "提交数据") {
                        @Override
                        public void onError(String errorDesc) {
                            super.onError(errorDesc);
                            ToastUtil.show(errorDesc);
                        }

                        @Override
                        public void onSuccess(int resultCode, String resultDesc, JSONObject jsonObject, String jsonString) throws Exception {
                            // On success the dialog closes, a toast is shown and the list reloads.
                            // On failure it stays open behind an alert, so the reviewer can change
                            // the reason and submit again.
                            if (resultCode == 1) {
                                CompanyAuthAuditRefuseDialog.this.dismiss();
                                ToastUtil.show("审核成功");
                                CompanyAuthAuditActivity.this.loadData();
                            } else {
                                CompanyAuthAuditActivity.this.showAlertDialog(resultDesc);
                            }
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
