/*
 * Lets the user edit a questionnaire template, made of a greeting text and an ordered list of
 * question strings, and then submit it. onCreate wires the views: add and edit dialogs feed the
 * shared StringListAdapter, and loadData's reply fills the greeting field and the adapter's items.
 * Tapping the greeting field opens WenJuanGreetwordActivity for a result, and onActivityResult
 * copies the returned text back and updates the empty hint. Saving reads the greeting field and
 * the adapter's items and sends them with scheduleId and plannerOrderId. On success it opens the
 * url in the reply and finishes with RESULT_OK.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.adapter.StringListAdapter;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.LinearListView;
import com.welvolio.view.WenJuanEditAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WenJuanEditActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the greeting editor's result;
     * results with any other code are ignored there.
     */
    private static final int REQUEST_CODE_GREETWORD = 10011;

    private EditText edtGreetWord;
    private TextView tvGreetWordEmpty;
    private ImageView ivXinLang;
    private TextView tvXinLang;
    private ImageView ivXinNiang;
    private TextView tvXinNiang;
    private LinearListView listView;
    private View lXinLang;
    private View lXinNiang;
    private View lAdd;
    private TextView tvSave;

    private StringListAdapter adapter;

    /**
     * Both ids are read from the launching intent and are sent only by the save request;
     * getStringExtra returns null when an extra is absent, so these empty defaults do not survive
     * a missing extra.
     */
    private String scheduleId = "";
    private String plannerOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjuan_edit);
        setTitleMessage("编辑问卷模板");
        setBackButton();

        scheduleId = getIntent().getStringExtra("scheduleId");
        plannerOrderId = getIntent().getStringExtra("plannerOrderId");

        // The adapter also gets listView; its EditListener passes the tapped item's text and
        // index, so the dialog can prefill the text and report back the same position.
        adapter = new StringListAdapter(this, listView, new StringListAdapter.EditListener() {
            @Override
            public void clickEdit(String msg, int position) {
                WenJuanEditAddDialog dialog = new WenJuanEditAddDialog(WenJuanEditActivity.this);
                dialog.show();
                dialog.setData(new WenJuanEditAddDialog.CallBack() {
                    @Override
                    public void clickOk(String msg, int position) {
                        // Replaces the item in place at the index the dialog echoes back, so order
                        // and length stay the same; for example, editing item 2 of 4 still leaves
                        // four items.
                        adapter.replaceItem(position, msg);
                    }
                }, msg, position);
            }
        });
        listView.setAdapter(adapter);
        listView.setDivider(R.drawable.divider);

        // The greeting is not typed on this screen: a click hands the current text to
        // WenJuanGreetwordActivity, and the edited text comes back through onActivityResult.
        edtGreetWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WenJuanEditActivity.this, WenJuanGreetwordActivity.class);
                intent.putExtra("greetWord", edtGreetWord.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_GREETWORD);
            }
        });

        // Each role row only swaps which icon and label look selected; the choice is not stored in
        // a field, and the save request sends no role.
        lXinLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivXinLang.setImageResource(R.drawable.bt_anniu_huang_2x);
                tvXinLang.setTextColor(getResources().getColor(R.color.lTextColorBlack));

                ivXinNiang.setImageResource(R.drawable.bt_anniu_hui_2x);
                tvXinNiang.setTextColor(getResources().getColor(R.color.textColorGray));

                ToastUtil.showTip("由新人选择");
            }
        });
        // Same as the handler above, but with the highlight on the second row.
        lXinNiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivXinLang.setImageResource(R.drawable.bt_anniu_hui_2x);
                tvXinLang.setTextColor(getResources().getColor(R.color.textColorGray));

                ivXinNiang.setImageResource(R.drawable.bt_anniu_huang_2x);
                tvXinNiang.setTextColor(getResources().getColor(R.color.lTextColorBlack));

                ToastUtil.showTip("由新人选择");
            }
        });

        lAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with empty text and is given no position, and its OK appends
                // the entered text as a new last item.
                WenJuanEditAddDialog dialog = new WenJuanEditAddDialog(WenJuanEditActivity.this);
                dialog.show();
                dialog.setData(new WenJuanEditAddDialog.CallBack() {
                    @Override
                    public void clickOk(String msg, int position) {
                        adapter.addItem( msg);
                    }
                }, "");
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String greetWord = edtGreetWord.getText().toString();
                // Questions come from the adapter, so items added or edited through the dialogs
                // are included in their current order.
                List<String> questions = adapter.getItems();
                // An empty question list stops the save with a toast before any request is sent;
                // an empty greeting is still accepted.
                if (questions.isEmpty()) {
                    ToastUtil.show("请填写问卷问题之后再保存");
                    return;
                }
                // The questions are sent as one string field holding a fastjson array; for
                // example, items A and B become ["A","B"].
                JSONArray questionsArray = new JSONArray();
                for (String question : questions) {
                    questionsArray.add(question);
                }
                final HttpParams params = new HttpParams();
                params.put("scheduleId", scheduleId);
                params.put("plannerOrderId", plannerOrderId);
                params.put("greetWord", greetWord);
                params.put("questions", questionsArray.toJSONString());
                // The request is tagged with this activity. ProgressJsonCallback receives the
                // activity and a label, and splits the reply into retcode, retmsg, data and
                // retextra for onSuccess.
                OkGo.<String>post(MyApplication.baseUrl + "editWenjuan.do").tag(WenJuanEditActivity.this).params(params)
                        .execute(new ProgressJsonCallback(WenJuanEditActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int retcode, String retmsg, JSONObject data, String retextra) throws Exception {
                                // Only retcode 1 counts as saved; any other value leaves the
                                // screen open and does nothing here.
                                if (retcode == 1) {
                                    // The reply's url is opened before the result is set and the
                                    // screen finishes; if url is missing, org.json's getString
                                    // throws before finish is reached.
                                    AppUtils.startUriActivity(WenJuanEditActivity.this, Uri.parse(data.getString("url")));

                                    ToastUtil.show("保存问卷成功！");
                                    // RESULT_OK tells the caller that the template was saved.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
            }
        });

        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so data is read only when the child returned RESULT_OK.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == REQUEST_CODE_GREETWORD) {
            String greetWord = data.getStringExtra("greetWord");
            edtGreetWord.setText(greetWord);
            // The hint follows the text: it is shown when the text is null or empty and hidden
            // otherwise, the same rule loadData uses.
            if (TextUtils.isEmpty(greetWord)) {
                tvGreetWordEmpty.setVisibility(View.VISIBLE);
            } else {
                tvGreetWordEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        // The fetch sends an empty parameter set, so the scheduleId and plannerOrderId read in
        // onCreate are not part of this request.
        OkGo.<String>post(MyApplication.baseUrl + "getWenjuan.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "获取数据") {
                    @Override
                    public void onSuccess(int retcode, String retmsg, JSONObject data, String retextra) throws Exception {
                        if (retcode == 1) {
                            String greetWord = data.getString("greetWord");
                            edtGreetWord.setText(greetWord);
                            if (TextUtils.isEmpty(greetWord)) {
                                tvGreetWordEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvGreetWordEmpty.setVisibility(View.GONE);
                            }
                            // Questions arrive as a JSON array encoded inside a string; an empty
                            // string leaves the adapter's current items untouched.
                            String questionsString = data.getString("questions");
                            if (!TextUtils.isEmpty(questionsString)) {
                                JSONArray questionsArray = JSON.parseArray(questionsString);
                                List<String> questions = new ArrayList<>();
                                // Elements are copied in order, so the adapter shows the questions
                                // in the order the server listed them.
                                for (int i = 0; i < questionsArray.size(); i++) {
                                    questions.add(questionsArray.getString(i));
                                }
                                adapter.setItems(questions);
                            }
                        }
                    }
                });
    }
}
