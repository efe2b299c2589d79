/*
 * Shows a template of yes/no switches for schedule entries, one tappable icon per field, read from
 * getTemplate.do and written back through updateTemplate.do. loadData fetches the JSON, caches the
 * raw text in AppPreferenceStore and passes it to parseData, which fills the string fields ("1"
 * means on) and sets each icon; if the request fails, parseData falls back to the cached text. A
 * tap is mapped to a type number from 1 to 10. changeSet then posts all ten current values with
 * only the tapped one flipped, and flips the local field and icon only after the server answers
 * with result 1. The fields are the state shared by these steps, so every update sends whatever
 * parseData or earlier successful toggles left in them.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

/**
 * 档期模板
 */
public class TemplateActivity extends BaseActivity {
    /**
     * Each flag holds the server's string as is: "1" shows the selected icon, and anything else,
     * including null, shows the unselected one. templateId is sent back as "id" on every update.
     */
    private String templateId, time, company, person, marryPerson, hotel, dj, vj, assistant, dudao, price;

    /**
     * One clickable icon per flag; the activity itself is the click listener, so every tap arrives
     * in onClick.
     */
    private ImageView ivTime, ivCompany, ivPerson, ivMarryPerson, ivHotel, ivDj, ivVj, ivAssistant, ivDudao, ivPrice;
    /**
     * Row containers and their divider lines, hidden below depending on the user's role.
     */
    private View lDj, lDjLine, lVj, lVjLine, lAssistant, lAssistantLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setTitleMessage("档期模板");
        setBackButton();
        ((TextView) findViewById(R.id.tvPrice)).setText("价格 & 结款状态");
        ivTime = ((ImageView) findViewById(R.id.ivTime));
        ivCompany = ((ImageView) findViewById(R.id.ivCompany));
        ivPerson = ((ImageView) findViewById(R.id.ivPerson));
        ivMarryPerson = ((ImageView) findViewById(R.id.ivMarryPerson));
        ivHotel = ((ImageView) findViewById(R.id.ivHotel));
        ivDj = ((ImageView) findViewById(R.id.ivDj));
        ivVj = ((ImageView) findViewById(R.id.ivVj));
        ivAssistant = ((ImageView) findViewById(R.id.ivAssistant));
        ivPrice = ((ImageView) findViewById(R.id.ivPrice));
        ivDudao = ((ImageView) findViewById(R.id.ivDudao));
        ivTime.setOnClickListener(this);
        ivCompany.setOnClickListener(this);
        ivPerson.setOnClickListener(this);
        ivMarryPerson.setOnClickListener(this);
        ivHotel.setOnClickListener(this);
        ivDj.setOnClickListener(this);
        ivVj.setOnClickListener(this);
        ivAssistant.setOnClickListener(this);
        ivPrice.setOnClickListener(this);
        ivDudao.setOnClickListener(this);
        lDj = findViewById(R.id.lDj);
        lDjLine = findViewById(R.id.lDjLine);
        lVj = findViewById(R.id.lVj);
        lVjLine = findViewById(R.id.lVjLine);
        lAssistant = findViewById(R.id.lAssistant);
        lAssistantLine = findViewById(R.id.lAssistantLine);
        // Role 2 hides the assistant row and keeps DJ and VJ; any other role hides DJ and VJ and
        // keeps assistant. Hidden flags are still loaded and still sent on every update.
        if (AppPreferenceStore.getRole() == 2) {
            lAssistant.setVisibility(View.GONE);
            lAssistantLine.setVisibility(View.GONE);
        } else {
            lDj.setVisibility(View.GONE);
            lDjLine.setVisibility(View.GONE);
            lVj.setVisibility(View.GONE);
            lVjLine.setVisibility(View.GONE);
        }
        // Runs only after every icon is bound, because parseData writes straight into the icons.
        loadData();
    }

    @Override
    public void loadData() {
        // Nothing is added to the params, so the request carries no fields.
        HttpParams params = new HttpParams();
        OkGo.<String>post(MyApplication.baseUrl + "getTemplate.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onSuccess(int result, String message, JSONObject jsonData, String jsonText) throws Exception {
                // The raw text is cached before parsing, so a later failed request can still show
                // this last good answer.
                AppPreferenceStore.setTemplate(jsonText);
                parseData(jsonText);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // onAfter runs on both success and error, so the title progress is always hidden
                // again.
                hideTitleProgress();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showError(msg);
                // Passing null makes parseData use the cached text, so the screen shows the last
                // saved template; with nothing cached, fields and icons stay as they were.
                parseData(null);
            }
        });
    }

    /**
     * Expects {"result", "message", "data": {"template": {...}}}; an empty argument is replaced by
     * the cached template text first. A missing key throws a JSONException that the catch below
     * swallows, leaving earlier fields assigned and the icons untouched.
     */
    private void parseData(String jsonText) {
        try {
            if (TextUtils.isEmpty(jsonText)) {
                jsonText = AppPreferenceStore.getTemplate();
            }
            if (!TextUtils.isEmpty(jsonText)) {
                JSONObject jsonObject = new JSONObject(jsonText);
                // getInt and getString throw when the key is absent, so a reply without result or
                // message is dropped whole.
                int result = jsonObject.getInt("result");
                String msg = jsonObject.getString("message");
                // Any result other than 1 only shows the server message; fields and icons keep
                // their previous state.
                if (result == 1) {
                    jsonObject = jsonObject.getJSONObject("data");
                    jsonObject = jsonObject.getJSONObject("template");
                    templateId = jsonObject.getString("templateId");
                    time = jsonObject.getString("time");
                    company = jsonObject.getString("company");
                    person = jsonObject.getString("person");
                    marryPerson = jsonObject.getString("marryPerson");
                    hotel = jsonObject.getString("hotel");
                    dj = jsonObject.getString("dj");
                    vj = jsonObject.getString("vj");
                    assistant = jsonObject.getString("assistant");
                    dudao = jsonObject.getString("dudao");
                    price = jsonObject.getString("price");
                    // An empty assistant becomes "0" so that changeSet sends "0" for it rather
                    // than an empty value.
                    if (TextUtils.isEmpty(assistant)) {
                        assistant = "0";
                    }
                    // TextUtils.equals is null-safe: "0", "" or null all lead to the unselected
                    // icon.
                    if (TextUtils.equals("1", time)) {
                        ivTime.setImageResource(R.drawable.icon_select);
                    } else {
                        ivTime.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", company)) {
                        ivCompany.setImageResource(R.drawable.icon_select);
                    } else {
                        ivCompany.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", person)) {
                        ivPerson.setImageResource(R.drawable.icon_select);
                    } else {
                        ivPerson.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", marryPerson)) {
                        ivMarryPerson.setImageResource(R.drawable.icon_select);
                    } else {
                        ivMarryPerson.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", hotel)) {
                        ivHotel.setImageResource(R.drawable.icon_select);
                    } else {
                        ivHotel.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", dj)) {
                        ivDj.setImageResource(R.drawable.icon_select);
                    } else {
                        ivDj.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", vj)) {
                        ivVj.setImageResource(R.drawable.icon_select);
                    } else {
                        ivVj.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", assistant)) {
                        ivAssistant.setImageResource(R.drawable.icon_select);
                    } else {
                        ivAssistant.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", dudao)) {
                        ivDudao.setImageResource(R.drawable.icon_select);
                    } else {
                        ivDudao.setImageResource(R.drawable.icon_unselect);
                    }
                    if (TextUtils.equals("1", price)) {
                        ivPrice.setImageResource(R.drawable.icon_select);
                    } else {
                        ivPrice.setImageResource(R.drawable.icon_unselect);
                    }
                } else {
                    showLongToast(msg);
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so a partly parsed reply leaves some fields new and others
            // old.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // These numbers must match the branches in changeSet and in its success callback; type 8
        // always means assistant, for example.
        int type = 0;
        if (view.getId() == R.id.ivTime) {
            type = 1;
        } else if (view.getId() == R.id.ivCompany) {
            type = 2;
        } else if (view.getId() == R.id.ivPerson) {
            type = 3;
        } else if (view.getId() == R.id.ivMarryPerson) {
            type = 4;
        } else if (view.getId() == R.id.ivHotel) {
            type = 5;
        } else if (view.getId() == R.id.ivDj) {
            type = 6;
        } else if (view.getId() == R.id.ivVj) {
            type = 7;
        } else if (view.getId() == R.id.ivAssistant) {
            type = 8;
        } else if (view.getId() == R.id.ivDudao) {
            type = 9;
        } else if (view.getId() == R.id.ivPrice) {
            type = 10;
        } else {
            // Clicks on any other view, already passed to super, never trigger an update.
            return;
        }
        changeSet(type);
    }

    /**
     * The local fields stay unchanged until the server answers, so a failed request leaves both
     * the screen and the fields as they were.
     */
    public void changeSet(final int type) {
        // Every flag is sent, not only the changed one, so the server receives the whole template
        // each time.
        HttpParams params = new HttpParams();
        params.put("time", time);
        params.put("company", company);
        params.put("person", person);
        params.put("dudao", dudao);
        params.put("price", price);
        params.put("marryPerson", marryPerson);
        params.put("hotel", hotel);
        params.put("dj", dj);
        params.put("vj", vj);
        params.put("assistant", assistant);
        // Flips only the tapped key: with time "1" it sends "0"; with time "0", null or any other
        // value it sends "1".
        if (type == 1) {
            if (TextUtils.equals(time, "1")) {
                params.put("time", "0");
            } else {
                params.put("time", "1");
            }
        } else if (type == 2) {
            if (TextUtils.equals(company, "1")) {
                params.put("company", "0");
            } else {
                params.put("company", "1");
            }
        } else if (type == 3) {
            if (TextUtils.equals(person, "1")) {
                params.put("person", "0");
            } else {
                params.put("person", "1");
            }
        } else if (type == 4) {
            if (TextUtils.equals(marryPerson, "1")) {
                params.put("marryPerson", "0");
            } else {
                params.put("marryPerson", "1");
            }
        } else if (type == 5) {
            if (TextUtils.equals(hotel, "1")) {
                params.put("hotel", "0");
            } else {
                params.put("hotel", "1");
            }
        } else if (type == 6) {
            if (TextUtils.equals(dj, "1")) {
                params.put("dj", "0");
            } else {
                params.put("dj", "1");
            }
        } else if (type == 7) {
            if (TextUtils.equals(vj, "1")) {
                params.put("vj", "0");
            } else {
                params.put("vj", "1");
            }
        } else if (type == 8) {
            if (TextUtils.equals(assistant, "1")) {
                params.put("assistant", "0");
            } else {
                params.put("assistant", "1");
            }
        } else if (type == 9) {
            if (TextUtils.equals(dudao, "1")) {
                params.put("dudao", "0");
            } else {
                params.put("dudao", "1");
            }
        } else if (type == 10) {
            if (TextUtils.equals(price, "1")) {
                params.put("price", "0");
            } else {
                params.put("price", "1");
            }
        }
        // The id comes from the last successful parseData; before that it is still null.
        params.put("id", templateId);
        // ProgressJsonCallback is given this activity and a label for the submit step; the request
        // is tagged with the activity like the load.
        OkGo.<String>post(MyApplication.baseUrl + "updateTemplate.do").tag(this).params(params).execute(new ProgressJsonCallback(this, "提交数据") {
            @Override
            public void onSuccess(int result, String message, JSONObject jsonData, String jsonText) throws Exception {
                // Only result 1 changes local state; any other result leaves the field and icon
                // untouched.
                if (result == 1) {
                    // The update reply replaces the cached template text that parseData falls back
                    // to when loading fails.
                    AppPreferenceStore.setTemplate(jsonText);
                    ToastUtil.show("保存设置成功！");
                    // Uses the same test as the request built above, so the local flip matches the
                    // value sent as long as the field hasn't changed in between; e.g. hotel "0"
                    // was sent as "1" and now becomes "1" with the selected icon.
                    if (type == 1) {
                        if (TextUtils.equals(time, "1")) {
                            time = "0";
                            ivTime.setImageResource(R.drawable.icon_unselect);
                        } else {
                            time = "1";
                            ivTime.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 2) {
                        if (TextUtils.equals(company, "1")) {
                            company = "0";
                            ivCompany.setImageResource(R.drawable.icon_unselect);
                        } else {
                            company = "1";
                            ivCompany.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 3) {
                        if (TextUtils.equals(person, "1")) {
                            person = "0";
                            ivPerson.setImageResource(R.drawable.icon_unselect);
                        } else {
                            person = "1";
                            ivPerson.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 4) {
                        if (TextUtils.equals(marryPerson, "1")) {
                            marryPerson = "0";
                            ivMarryPerson.setImageResource(R.drawable.icon_unselect);
                        } else {
                            marryPerson = "1";
                            ivMarryPerson.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 5) {
                        if (TextUtils.equals(hotel, "1")) {
                            hotel = "0";
                            ivHotel.setImageResource(R.drawable.icon_unselect);
                        } else {
                            hotel = "1";
                            ivHotel.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 6) {
                        if (TextUtils.equals(dj, "1")) {
                            dj = "0";
                            ivDj.setImageResource(R.drawable.icon_unselect);
                        } else {
                            dj = "1";
                            ivDj.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 7) {
                        if (TextUtils.equals(vj, "1")) {
                            vj = "0";
                            ivVj.setImageResource(R.drawable.icon_unselect);
                        } else {
                            vj = "1";
                            ivVj.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 8) {
                        if (TextUtils.equals(assistant, "1")) {
                            assistant = "0";
                            ivAssistant.setImageResource(R.drawable.icon_unselect);
                        } else {
                            assistant = "1";
                            ivAssistant.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 9) {
                        if (TextUtils.equals(dudao, "1")) {
                            dudao = "0";
                            ivDudao.setImageResource(R.drawable.icon_unselect);
                        } else {
                            dudao = "1";
                            ivDudao.setImageResource(R.drawable.icon_select);
                        }
                    } else if (type == 10) {
                        if (TextUtils.equals(price, "1")) {
                            price = "0";
                            ivPrice.setImageResource(R.drawable.icon_unselect);
                        } else {
                            price = "1";
                            ivPrice.setImageResource(R.drawable.icon_select);
                        }
                    }
                }
            }
        });
    }
}
