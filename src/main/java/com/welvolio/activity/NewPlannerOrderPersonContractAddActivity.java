/*
 * Lets the user build or edit the person contact list of one planner order and save it to the
 * server. The list lives in contractArray, a fastjson array of objects with role, name and phone
 * keys and an optional line key. The adapter draws each object as a row and writes edits, contact
 * picks, additions and deletions straight back into that array, then asks listView to redraw.
 * onCreate restores any saved array and pending pick row, then initView reads plannerOrderId and
 * loadData fetches the stored list, which initData swaps in on success. save posts the whole array
 * as one JSON string and, on success, broadcasts a refresh, returns RESULT_OK and closes.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.ContactHelper;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PlannerRefreshSender;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PlannerOrderContractAddDialog;
import com.uuzuche.lib_zxing.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewPlannerOrderPersonContractAddActivity extends BaseActivity{
    /**
     * Backing data for the adapter: getCount reads its size and every row action changes it in
     * place, so each change must be followed by listView.notifyChange() before it shows on screen.
     */
    private JSONArray contractArray = new JSONArray();
    private LinearListView listView;
    private ContractAdapter adapter;
    private TextView tvAddContract;

    /**
     * Read from the intent in initView and sent with both the load and the save request.
     */
    private String plannerOrderId = "";
    private String orderInfo;

    /**
     * Row whose contact icon was tapped last, -1 until then; onActivityResult writes the picked
     * contact into this row, and it goes into the saved state so it still points at the right row
     * if the activity is recreated while the picker is open.
     */
    private int selectContractPosition = -1;
    /**
     * Request code passed to ContactHelper.pickContactForResult and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CONTRACT = 0x7b;

    /**
     * Taken from the toDetail intent extra; when true, a successful save also opens the detail
     * screen for the same order before this screen finishes.
     */
    private boolean toDetail = false;

    /**
     * Replaces the whole list with the array parsed from the server's personContract string; a
     * null or empty string leaves the current rows untouched, and a parse failure is only logged,
     * so contractArray keeps its old value because the assignment never runs.
     */
    private void initData(String orderContract){
        if (!TextUtils.isEmpty(orderContract)){
            try {
                if (!TextUtils.isEmpty(orderContract)){
                    contractArray = JSON.parseArray(orderContract);
                }
                listView.notifyChange();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs the layout from onCreate; it wires the adapter and the add button, then reads
     * plannerOrderId before calling loadData so the request carries the id.
     */
    private void initView(){
        adapter = new ContractAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);

        tvAddContract.setOnClickListener(this);

        Intent intent = getIntent();
        plannerOrderId = intent.getStringExtra("plannerOrderId");

        loadData();
    }

    /**
     * Sends the order id and the full list, serialised with toJSONString, in one POST; rows are
     * sent as they stand, so a row added but left with empty name and phone is included.
     */
    private void save(){
        HttpParams params = new HttpParams();
        params.put("plannerOrderId",plannerOrderId,new boolean[0]);
        params.put("personContract",contractArray.toJSONString(),new boolean[0]);

        OkGo.<String>post(MyApplication.baseUrl + "savePlannerOrderPersonContract.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(NewPlannerOrderPersonContractAddActivity.this,"提交数据"){
                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String extra)throws Exception {
                        // Code 1 means success; any other code only shows the server message, so
                        // the screen stays open and the typed rows are kept.
                        if(code == 1){
                            // The broadcast lets other planner screens reload;
                            // setResult(RESULT_OK) is what makes the detail screen reload when it
                            // opened this one for result.
                            PlannerRefreshSender.sendRefreshBroadcast(NewPlannerOrderPersonContractAddActivity.this);
                            if (toDetail){
                                Map<String,Object> map = new HashMap<>();
                                map.put("plannerOrderId",plannerOrderId);
                                ActivityNavigator.launchWithParams(NewPlannerOrderPersonContractAddActivity.this,NewPlannerOrderPersonContractDetailActivity.class,map);
                            }
                            ToastUtil.show(msg);
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showAlertDialog(msg);
                        }
                    }
                });
    }

    /**
     * Fetches the list stored for this order; on code 1 its personContract string goes through
     * initData, otherwise the server message is shown in a dialog.
     */
    @Override
    protected void loadData() {
        super.loadData();

        HttpParams params = new HttpParams();
        params.put("plannerOrderId",plannerOrderId,new boolean[0]);

        OkGo.<String>post(MyApplication.baseUrl + "getPlannerOrderEditPersonContract.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(NewPlannerOrderPersonContractAddActivity.this,"获取数据"){

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int code, String msg, JSONObject obj, String extra)throws Exception {
                        if(code == 1){
                            // A non-empty string here replaces whatever contractArray already
                            // holds, including rows restored from saved state in onCreate.
                            initData(obj.getString("personContract"));
                        }else{
                            showAlertDialog(msg);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the matching code is handled; a cancelled pick leaves every
        // row unchanged.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_SELECT_CONTRACT){
                String contactName = ContactHelper.getContactName(this,data);
                String contactPhone = ContactHelper.getContactPhone(this,data);
                // selectContractPosition has to name an existing row; the row's contact icon sets
                // it just before the picker opens.
                contractArray.getJSONObject(selectContractPosition).put("name",contactName);
                contractArray.getJSONObject(selectContractPosition).put("phone",contactPhone);
                listView.notifyChange();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The dialog supplies only a role; the new row starts with empty name and phone and is
        // appended at the end, so the positions of existing rows stay the same.
        if(v.getId() == R.id.tvAddContract){
            new PlannerOrderContractAddDialog(NewPlannerOrderPersonContractAddActivity.this, new PlannerOrderContractAddDialog.CallBack() {
                @Override
                public void selectContract(String content) {
                    com.alibaba.fastjson.JSONObject contractObj = new com.alibaba.fastjson.JSONObject();
                    contractObj.put("role",content);
                    contractObj.put("name","");
                    contractObj.put("phone","");
                    contractArray.add(contractObj);
                    listView.notifyChange();
                }
            }).show(NewPlannerOrderPersonContractAddActivity.this);
        }
    }

    /**
     * toDetail and the saved state are read before initView, because initView starts loadData and
     * sets up the adapter that reads contractArray.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_order_person_contract_add);
        setTitleMessage("创建人员联系表");
        setBackButton();

        Intent intent = getIntent();
        toDetail = intent.getBooleanExtra("toDetail",false);
        // After recreation the unsaved rows and the pending pick row come back from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState != null){
            selectContractPosition = savedInstanceState.getInt("selectContractPosition",-1);
            String savedContract = savedInstanceState.getString("contractArray");
            if (!TextUtils.isEmpty(savedContract)){
                contractArray = JSON.parseArray(savedContract);
            }
        }

        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        initView();
    }

    /**
     * Stores the list as a JSON string plus the pending pick row, so a pick result delivered after
     * recreation still finds its row and unsaved edits are kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectContractPosition",selectContractPosition);
        outState.putString("contractArray",contractArray.toJSONString());
    }

    /**
     * Draws one editable row per object in contractArray; getItem and getItemId carry no data, and
     * rows are addressed only by position.
     */
    class ContractAdapter extends BaseAdapter{
        class ViewHolder{
            TextView tvRole;
            EditText edtName,edtPhone;
            ImageView ivContract,ivDelete;
            View lBg;
        }

        @Override
        public int getCount() {
            return contractArray.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Inflates and looks up the child views only for a new row; a recycled view reuses the
            // ViewHolder kept in its tag.
            if (v == null){
                holder = new ViewHolder();
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_planner_order_person_contract_add, null);
                holder.tvRole = (TextView) v.findViewById(R.id.tv_role);
                holder.edtName = (EditText) v.findViewById(R.id.edt_name);
                holder.edtPhone = (EditText) v.findViewById(R.id.edt_phone);
                holder.ivContract = (ImageView) v.findViewById(R.id.iv_contract);
                holder.ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
                holder.lBg = (View) v.findViewById(R.id.l_bg);
                v.setTag(holder);
            }else{
                holder = (ViewHolder) v.getTag();
            }
            try {
                com.alibaba.fastjson.JSONObject contractObject = contractArray.getJSONObject(position);

                // Objects with a line key show the lBg view and others hide it; both branches are
                // needed because a recycled row may still carry the other state.
                if (contractObject.containsKey("line")){
                    holder.lBg.setVisibility(View.VISIBLE);
                }else{
                    holder.lBg.setVisibility(View.GONE);
                }

                holder.tvRole.setText(contractObject.getString("role") + ":");
                holder.edtName.setText(contractObject.getString("name"));
                holder.edtPhone.setText(contractObject.getString("phone"));

            } catch (Exception e){
                e.printStackTrace();
            }
            // Watchers copy typed text into the object at this position on every change, so save
            // sends what is on screen without reading the EditTexts.
            holder.edtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    contractArray.getJSONObject(position).put("name",s.toString());
                }
            });
            holder.edtPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    contractArray.getJSONObject(position).put("phone",s.toString());
                }
            });
            // Remembers which row asked before the picker opens, because onActivityResult receives
            // only the request code and the intent.
            holder.ivContract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContractPosition = position;
                    ContactHelper.pickContactForResult(NewPlannerOrderPersonContractAddActivity.this,REQUEST_CODE_SELECT_CONTRACT);
                }
            });
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first; the negative button has an empty
                    // handler.
                    new AlertDialog(NewPlannerOrderPersonContractAddActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("确定删除联系人？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removing by position shifts later rows up by one, e.g.
                                    // deleting row 1 of 3 moves row 2 to position 1; notifyChange
                                    // redraws so each row binds to its new position.
                                    contractArray.remove(position);
                                    listView.notifyChange();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            });
            return v;
        }
    }
}
