/*
 * Loads a planner order's ordered list of ceremony steps from the server, lets the user edit it,
 * and posts the whole list back. The steps live in processArray as JSON objects with "title" and
 * "comment", and the adapter draws one row per element. Row buttons edit, delete, insert below, or
 * swap with a neighbour, and each change ends with listView.notifyChange() to redraw. All adds and
 * edits go through one shared PlannerOrderRiteProcessAddDialog whose save callback reads
 * addPostion and isEdit, so every entry point must set both before the dialog opens.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.MyApplication;
import com.welvolio.util.PlannerRefreshSender;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.LinearListView;
import com.welvolio.view.PlannerOrderRiteProcessAddDialog;
import com.welvolio.view.PlannerOrderRiteProcessTitleDialog;
import com.uuzuche.lib_zxing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPlannerOrderRiteProcessAddActivity extends BaseActivity {

    private LinearListView listView;
    private ProcessAdapter adapter;
    private TextView tvAdd;
    /**
     * The editable step list. initData replaces it wholesale on load, and save serializes all of
     * it, so the element order here is the order sent to the server.
     */
    private JSONArray processArray = new JSONArray();
    private String plannerOrderId = "";
    PlannerOrderRiteProcessAddDialog dialog = null;
    /**
     * Index the dialog callback acts on: the row to overwrite when isEdit is true, otherwise the
     * insertion index (row + 1 for insert-below, size() for append).
     */
    private int addPostion = 0;
    /**
     * Selects overwrite (true) or insert (false) in the dialog's save callback; each click handler
     * sets it before opening the dialog.
     */
    private boolean isEdit = false;
    /**
     * Preset title/comment pairs from the server. When the list is non-empty, addItem shows a
     * picker before the edit dialog.
     */
    private List<Map<String,String>> addTitles = new ArrayList<>();
    /**
     * When this intent extra is true, a successful save also opens the detail screen for the same
     * order before this screen closes.
     */
    private boolean toDetail = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_planner_rite_process_add);
        setTitleMessage("创建仪式流程表");
        setBackButton();
        toDetail = getIntent().getBooleanExtra("toDetail",false);
        // The title-bar button posts the current list as it stands; there is no per-row saving.
        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               save();
            }
        });
        initView();
    }



    /**
     * Parses the server string into processArray and redraws. A null or empty string leaves the
     * current list untouched, and a parse failure is only logged, so the old list stays.
     */
    private void initData(String riteProcesStr){
        if (!TextUtils.isEmpty(riteProcesStr)) {
            try {
                if (!TextUtils.isEmpty(riteProcesStr)) {
                    processArray = JSON.parseArray(riteProcesStr);
                }
                listView.notifyChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        adapter = new ProcessAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);
        tvAdd.setOnClickListener(this);
        // The order id must be read before loadData() runs at the end of this method, because both
        // the load and save requests send it.
        plannerOrderId = getIntent().getStringExtra("plannerOrderId");
        dialog = new PlannerOrderRiteProcessAddDialog(this);
        // Either overwrites the row at addPostion or inserts a new object there. For example, with
        // 3 rows and addPostion 3 the new step is appended. Insertion needs addPostion within
        // 0..size().
        dialog.setCallBack(new PlannerOrderRiteProcessAddDialog.CallBack() {
            @Override
            public void save(String title, String comment) {
                if(isEdit){
                    processArray.getJSONObject(addPostion).put("title", title);
                    processArray.getJSONObject(addPostion).put("comment", comment);
                }else{
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("title", title);
                    jsonObject.put("comment", comment);
                    processArray.add(addPostion,jsonObject);
                }
                listView.notifyChange();
            }
        });
        // Runs last, after the adapter and dialog exist, because the response fills processArray
        // and calls notifyChange.
        loadData();
    }

    /**
     * Sends the full list as one JSON string under "riteProcess", together with the order id.
     */
    private void save() {
        HttpParams params = new HttpParams();
        params.put("plannerOrderId", plannerOrderId);
        params.put("riteProcess", processArray.toJSONString());
        OkGo.<String>post(MyApplication.apiRootUrl + "savePlannerOrderRiteProcess.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "提交数据"){
                    @Override
                    public void onAfter(String result, Exception e) {
                        super.onAfter(result, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int ret, String msg, org.json.JSONObject response, String saveDir) throws Exception {
                        // A ret of 1 means success. Any other value keeps the screen open with its
                        // edits and shows the server message.
                        if(ret == 1){
                            // Tells other planner screens to reload their data.
                            PlannerRefreshSender.sendRefreshBroadcast(NewPlannerOrderRiteProcessAddActivity.this);
                            if(toDetail){
                                Map<String,Object> map = new HashMap<>();
                                map.put("plannerOrderId", plannerOrderId);
                                ActivityNavigator.launchWithParams(NewPlannerOrderRiteProcessAddActivity.this, NewPlannerOrderRiteProcessDetailActivity.class, map);
                            }
                            ToastUtil.show(msg);
                            // RESULT_OK lets a caller that opened this screen for a result, such
                            // as the detail screen, reload the list.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showAlertDialog(msg);
                        }

                    }
                });
    }
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("plannerOrderId", plannerOrderId);
        OkGo.<String>post(MyApplication.apiRootUrl + "getPlannerOrderRiteProcess.do")
                .tag(this)
                .params(params)
                .execute(new ProgressJsonCallback(this, "获取数据"){
                    @Override
                    public void onAfter(String result, Exception e) {
                        super.onAfter(result, e);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(int ret, String msg, org.json.JSONObject response, String saveDir) throws Exception {
                        if(ret == 1){
                            // The process list is applied before the presets are rebuilt, so it is
                            // already shown even if the preset parsing below throws.
                            initData(response.getString("riteProcess"));
                            // Cleared first so that a repeated load does not duplicate the
                            // presets.
                            addTitles.clear();
                            JSONArray addTitleArray = JSON.parseArray(response.getString("addTitles"));
                            for(int i = 0; i < addTitleArray.size(); i++){
                                Map<String,String> addTitle = new HashMap<>();
                                addTitle.put("title", addTitleArray.getJSONObject(i).getString("title"));
                                addTitle.put("comment", addTitleArray.getJSONObject(i).getString("comment"));
                                addTitles.add(addTitle);
                            }

                        }else{
                            showAlertDialog(msg);
                        }

                    }
                });

    }

    /**
     * Reads processArray directly, so any change to the array shows up after notifyChange. getItem
     * and getItemId return fixed placeholders that nothing here uses.
     */
    class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_planner_order_rite_process_add, null);
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.lUp = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_lup);
                holder.lDown = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_ldown);
                holder.lDelete = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_ldelete);
                holder.tvComment = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_tvcomment);
                holder.lAdd = convertView.findViewById(R.id.adapter_planner_order_rite_process_add_ladd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured at bind time, so the click handlers below act on the object that was in
            // this row when it was last drawn.
            final JSONObject jsonObject = processArray.getJSONObject(position);

            try {
                holder.tvTitle.setText(jsonObject.getString("title"));
                holder.tvComment.setText(jsonObject.getString("comment"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the title or the comment opens the dialog in edit mode, pre-filled with this
            // row's current values.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addPostion = position;
                        isEdit = true;
                        dialog.show();
                        dialog.setTitle(jsonObject.getString("title"));
                        dialog.setComment(jsonObject.getString("comment"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addPostion = position;
                        isEdit = true;
                        dialog.show();
                        dialog.setTitle(jsonObject.getString("title"));
                        dialog.setComment(jsonObject.getString("comment"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            //删除
            holder.lDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(NewPlannerOrderRiteProcessAddActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("确定删除流程？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes by the position captured at bind time. Redrawing
                                    // right after rebinds every row, so later clicks use the
                                    // shifted positions.
                                    processArray.remove(position);
                                    listView.notifyChange();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

                }
            });
            //在下方插入
            holder.lAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Insert below: clicking row 2 sets addPostion to 3, so the new step lands
                    // directly after it.
                    addPostion = position+1;
                    isEdit = false;
                    addItem();
                }
            });

            //上移
            holder.lUp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first row cannot move up, so only a warning toast is shown.
                    if (position == 0) {
                        ToastUtil.showWarning("不能更往上了额");
                    } else {

                        // Swaps field values instead of moving the objects. For rows 1 and 2, row
                        // 1 gets row 2's title and comment and row 2 gets row 1's. Only these two
                        // keys move.
                        JSONObject jsonObjectUp = processArray.getJSONObject(position - 1);
                        String titleUp = jsonObjectUp.getString("title");
                        String commentUp = jsonObjectUp.getString("comment");

                        JSONObject jsonObjectDown = processArray.getJSONObject(position);
                        String titleDown = jsonObjectDown.getString("title");
                        String commentDown = jsonObjectDown.getString("comment");

                        processArray.getJSONObject(position-1).put("title",titleDown);
                        processArray.getJSONObject(position-1).put("comment",commentDown);

                        processArray.getJSONObject(position).put("title",titleUp);
                        processArray.getJSONObject(position).put("comment",commentUp);

                        listView.notifyChange();

                    }
                }
            });

            //下移
            holder.lDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The last row cannot move down; for 5 rows that is position 4.
                    if (position == (processArray.size() -1)) {
                        ToastUtil.showWarning("不能更往下了额");
                    } else {
                        JSONObject jsonObjectDown = processArray.getJSONObject(position + 1);
                        String titleDown = jsonObjectDown.getString("title");
                        String commentDown = jsonObjectDown.getString("comment");

                        JSONObject jsonObjectUp = processArray.getJSONObject(position);

                        String titleUp = jsonObjectUp.getString("title");
                        String commentUp = jsonObjectUp.getString("comment");

                        // Same value swap as moving up, applied to this row and the one below it.
                        processArray.getJSONObject(position+1).put("title",titleUp);
                        processArray.getJSONObject(position+1).put("comment",commentUp);

                        processArray.getJSONObject(position).put("title",titleDown);
                        processArray.getJSONObject(position).put("comment",commentDown);
                        listView.notifyChange();
                    }
                }
            });


            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            View lUp;
            View lDown;
            View lDelete;
            TextView tvComment;
            View lAdd;

        }
    }

    /**
     * The bottom add button appends: with 4 rows, addPostion becomes 4.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.tvAdd){
            isEdit = false;
            addPostion = processArray.size();
            addItem();
        }

    }

    /**
     * With no presets, opens a blank dialog. Otherwise the picker's selection pre-fills the
     * dialog. In both cases the later save uses the addPostion and isEdit values set by the
     * caller.
     */
    private void addItem() {
        if (addTitles.isEmpty()) {
            dialog.show();
            dialog.setTitle("");
            dialog.setComment("");
        }else {
            new PlannerOrderRiteProcessTitleDialog(this, new PlannerOrderRiteProcessTitleDialog.CallBack() {
                @Override
                public void select(String title, String remark) {
                    dialog.show();
                    dialog.setTitle(title);
                    dialog.setComment(remark);
                }
            }, addTitles).show(this);
        }
    }
}
