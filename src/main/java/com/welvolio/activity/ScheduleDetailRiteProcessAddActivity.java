/*
 * Lets the user build and edit the ordered list of ceremony steps for one schedule, where each
 * step has a title and a comment, and then submits the list to the server. loadData fetches the
 * existing steps and a set of title templates, and processArray holds the steps that the adapter
 * draws from. Adding and editing both go through one shared PlannerOrderRiteProcessAddDialog,
 * whose save callback reads addPostion and isEdit, so every entry point sets both fields before
 * showing it. Moving a row swaps its title and comment with a neighbour, and deleting removes it
 * by index; each change is followed by listView.notifyChange. save() posts the whole array as JSON
 * and, on code 1, notifies schedule listeners, may open the detail screen, sets RESULT_OK and
 * finishes.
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
import com.welvolio.util.ScheduleNotifier;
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

/**
 * 计划管理-订单-仪式流程表
 *
 */
public class ScheduleDetailRiteProcessAddActivity extends BaseActivity {
    private LinearListView listView;
    private TextView tvAdd;

    private ProcessAdapter adapter;
    /**
     * The steps in display order, each an object with "title" and "comment" keys. initData
     * replaces the whole array, and the adapter always reads this field, so after a reassignment
     * the next notifyChange shows the new list.
     */
    private JSONArray processArray = new JSONArray();

    private String scheduleId = ""; // 计划id，获取列表时传递
    PlannerOrderRiteProcessAddDialog dialog = null;
    /**
     * For an edit this is the index of the existing item. For an add it is the index passed to
     * processArray.add(index, obj), so it may range from 0 to size. Tapping add under the row at
     * index 2 sets it to 3.
     */
    private int addPostion = 0; // 记录点击位置，修改或新增内容到正确的位置
    private boolean isEdit = false; // 用于判断对话框中是修改原有内容还是增加新内容
    /**
     * Filled only when loadData succeeds. While it is empty, addItem skips the template chooser
     * and opens a blank dialog.
     */
    private List<Map<String, String>> addTitles = new ArrayList<Map<String, String>>(); // 获取列表时，服务器返回的templates转成list保存，用于选择标题

    private boolean toDetail = false; // 保存后是否跳转到详情，如果是从详情跳到添加界面的只要返回即可

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail_rite_process_add);
        setTitleMessage("创建仪式流程表");
        setBackButton();

        // Read here so that save() can decide, after a successful submit, whether to open the
        // detail screen.
        toDetail = getIntent().getBooleanExtra("toDetail", false);
        setTitleButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_add:
                isEdit = false;
                // Appending at the end means the insertion index equals the current size, e.g.
                // with 4 steps the new one is inserted at index 4.
                addPostion = processArray.size();
                addItem();
                break;

            default:
                break;
        }
    }

    /**
     * 点击新增时
     */
    private void addItem() {
        // The dialog is one reused instance, so both fields are reset after showing it. Otherwise
        // the text from a previous add or edit would carry over into a new step.
        if (addTitles.isEmpty()) {
            dialog.show();
            dialog.setTitle("");
            dialog.setComment("");
        } else {
            // When templates exist, the user first picks one, and the chosen title and comment
            // prefill the add dialog.
            new PlannerOrderRiteProcessTitleDialog(this, new PlannerOrderRiteProcessTitleDialog.CallBack() {
                @Override
                public void select(String title, String comment) {
                    dialog.show();
                    dialog.setTitle(title);
                    dialog.setComment(comment);
                }
            }, addTitles).show(this);
        }
    }

    /**
     * 解析数据
     */
    private void initData(String riteProcess) {
        // A null or empty riteProcess leaves the current list untouched. A parse failure is
        // printed and also keeps the old list.
        if (!TextUtils.isEmpty(riteProcess)) {
            try {
                processArray = !TextUtils.isEmpty(riteProcess) ? JSON.parseArray(riteProcess) : new JSONArray();
                listView.notifyChange();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化view
     *
     */
    private void initView() {

        // The adapter holds no data of its own and renders straight from processArray.
        adapter = new ProcessAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(R.color.transparent);
        tvAdd.setOnClickListener(this);

        // This id is sent by both loadData and save.
        scheduleId = getIntent().getStringExtra("scheduleId");

        // Created before loadData and before any row is bound, because addItem and the row tap
        // listeners call dialog.show() on this instance.
        dialog = new PlannerOrderRiteProcessAddDialog(this);
        dialog.setCallBack(new PlannerOrderRiteProcessAddDialog.CallBack() {
            @Override
            public void save(String title, String comment) {
                // In edit mode the existing object is changed in place. Otherwise a new object is
                // inserted at addPostion, which shifts later steps down by one.
                if (isEdit) {
                    processArray.getJSONObject(addPostion).put("title", title);
                    processArray.getJSONObject(addPostion).put("comment", comment);
                } else {
                    JSONObject taskJson = new JSONObject();
                    taskJson.put("title", title);
                    taskJson.put("comment", comment);
                    processArray.add(addPostion, taskJson);
                }
                listView.notifyChange();
            }
        });

        loadData();
    }

    /**
     * getItem returns null and getItemId returns 0, so nothing should rely on them; getView reads
     * processArray by position.
     */
    class ProcessAdapter extends BaseAdapter {
        class ViewHolder {
            TextView tvTitle;
            View lUp;
            View lDown;
            View lDelete;
            TextView tvComment;
            View lAdd;
        }

        @Override
        public int getCount() {
            return processArray.size();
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
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_schedule_detail_rite_process_add_item, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.lUp = convertView.findViewById(R.id.l_up);
                holder.lDown = convertView.findViewById(R.id.l_down);
                holder.lDelete = convertView.findViewById(R.id.l_delete);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.lAdd = convertView.findViewById(R.id.l_add);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each listener below captures this object and the position as they were when the row
            // was bound. The notifyChange calls after every change rebind the rows, so the
            // captured indexes are refreshed.
            final com.alibaba.fastjson.JSONObject jsonObject = processArray.getJSONObject(position);
            try {
                holder.tvTitle.setText(jsonObject.getString("title"));
                holder.tvComment.setText(jsonObject.getString("comment"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tapping either the title or the comment opens the shared dialog in edit mode,
            // prefilled with this row's values.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        addPostion = position;
                        isEdit = true;
                        dialog.show();
                        dialog.setTitle(jsonObject.getString("title"));
                        dialog.setComment(jsonObject.getString("comment"));
                    } catch (Exception e) {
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.lDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(ScheduleDetailRiteProcessAddActivity.this).builder()
                        .setTitle("提示")
                        .setMsg("确定删除流程？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only after the user confirms. Later steps move up by one
                                // index.
                                processArray.remove(position);
                                listView.notifyChange();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                }
            });

            holder.lAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts the new step directly after this row rather than at the end.
                    addPostion = position + 1;
                    isEdit = false;
                    addItem();
                }
            });

            holder.lUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first row cannot move up, so only a warning toast is shown.
                    if (position == 0) {
                        ToastUtil.showWarning("不能更往上了额");
                    } else {
                        // The rows are swapped by copying values, not by moving objects. With A at
                        // 0 and B at 1, pressing up on row 1 gives row 0 B's title and comment and
                        // row 1 A's. Keys other than title and comment stay where they were.
                        JSONObject upTaskJson = processArray.getJSONObject(position - 1);
                        String upTitle = upTaskJson.getString("title");
                        String upComment = upTaskJson.getString("comment");
                        JSONObject currentTaskItem = processArray.getJSONObject(position);
                        String currentTitle = currentTaskItem.getString("title");
                        String currentComment = currentTaskItem.getString("comment");
                        processArray.getJSONObject(position - 1).put("title", currentTitle);
                        processArray.getJSONObject(position - 1).put("comment", currentComment);
                        processArray.getJSONObject(position).put("title", upTitle);
                        processArray.getJSONObject(position).put("comment", upComment);
                        listView.notifyChange();
                    }
                }
            });

            holder.lDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last row cannot move down, so only a warning toast is shown.
                    if (position == (processArray.size() - 1)) {
                        ToastUtil.showWarning("不能更往下了额");
                    } else {
                        // This is the mirror of the move-up swap. Only title and comment are
                        // copied between this row and the next.
                        JSONObject nextTaskJson = processArray.getJSONObject(position + 1);
                        String nextTitle = nextTaskJson.getString("title");
                        String nextComment = nextTaskJson.getString("comment");
                        JSONObject currentTaskItem = processArray.getJSONObject(position);
                        String currentTitle = currentTaskItem.getString("title");
                        String currentComment = currentTaskItem.getString("comment");
                        processArray.getJSONObject(position + 1).put("title", currentTitle);
                        processArray.getJSONObject(position + 1).put("comment", currentComment);
                        processArray.getJSONObject(position).put("title", nextTitle);
                        processArray.getJSONObject(position).put("comment", nextComment);
                        listView.notifyChange();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * 保存
     *
     */
    private void save() {
        // The whole array is sent in its current order, so the server receives the complete list,
        // not a set of changes.
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);
        params.put("riteProcess", processArray.toJSONString());

        OkGo.post(MyApplication.baseUrl + "saveScheduleRiteProcess.do").tag(this).params(params)
            .execute(new ProgressJsonCallback(this, "提交数据") {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter(String s, Exception e) {
                    super.onAfter(s, e);
                }

                @Override
                public void onSuccess(int code, String msg, org.json.JSONObject data, String result) throws Exception {
                    // Code 1 means success. Any other code leaves the screen open and shows the
                    // server message.
                    if(code == 1) {
                        ScheduleNotifier.notifyScheduleChanged(ScheduleDetailRiteProcessAddActivity.this);
                        ScheduleNotifier.notifyScheduleListChanged(ScheduleDetailRiteProcessAddActivity.this);
                        // Set when this screen was opened with the "toDetail" extra. The detail
                        // screen for the same schedule is opened before this one finishes.
                        if (toDetail) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("scheduleId", scheduleId);
                            ActivityNavigator.launchWithParams(ScheduleDetailRiteProcessAddActivity.this, ScheduleDetailRiteProcessDetailActivity.class, params);
                        }
                        ToastUtil.showMessage(msg);
                        // RESULT_OK is what makes the detail screen, when it started this one for
                        // a result, reload its list.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showAlertDialog(msg);
                    }
                }
            });
    }

    /**
     * 加载数据
     *
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        params.put("scheduleId", scheduleId);

        OkGo.post(MyApplication.baseUrl + "getScheduleRiteProcess.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, org.json.JSONObject data, String result) throws Exception {
                        if(code == 1) {
                            // The steps are applied first, and then the templates are rebuilt from
                            // "addTitles".
                            initData(data.getString("riteProcess"));

                            // Cleared first so that a repeated load does not duplicate the
                            // templates.
                            addTitles.clear();
                            // Each template is reduced to a map holding only its title and
                            // comment, the form the title chooser dialog receives.
                            JSONArray templates = JSON.parseArray(data.getString("addTitles"));
                            for (int n = 0; n < templates.size(); n++) {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("title", templates.getJSONObject(n).getString("title"));
                                dataMap.put("comment", templates.getJSONObject(n).getString("comment"));
                                addTitles.add(dataMap);
                            }
                        } else {
                            showAlertDialog(msg);
                        }
                    }
                });
    }

}
