/*
 * Shows one booked schedule from the planner's side. onCreate fills its labels from Intent extras,
 * then showOrderView uses the numeric state extra to decide which buttons, status text and
 * sections appear. Button taps in onClick post the schedule id to a server action: pay, accept a
 * new protocol, confirm completion or cancel. On success each action moves the state field
 * forward, calls setResult(RESULT_OK) and redraws through showOrderView. The protocol clauses live
 * in protocolList; ProtocolAdapter renders that list, and onActivityResult and the row delete
 * dialog edit it in place.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.ScrollListView;
import com.welvolio.view.VipImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses BasePayActivity for callAliPay, callWeiXinPay and the paySuccess and payCancel hooks,
 * and serves as the click listener for the comment field and the add-protocol link.
 */
public class PlannerScheduleDetailActivity extends BasePayActivity {
    private TextView tvDateLunar, tvScheduleDate, tvAddress, tvTradeType, tvPriceTotal, tvPricePaid,
            tvName, tvTeamName, tvChat, tvPhone, tvStateText, tvComment, tvCheckProtocol;
    private VipImageView ivPlannerAvatar;
    private Button btnAddAlarm, button1, button2;
    /**
     * Order status code parsed from the "state" extra; showOrderView handles 0 through 6, and the
     * server callbacks set it to 2 after accepting a new protocol, 5 after confirming completion
     * and 6 after cancelling.
     */
    private Integer state;
    private ScrollListView listView;
    /**
     * One map per clause, holding only the "content" key; shared by the adapter, onActivityResult
     * and the row delete dialog, so each change to it is followed by notifyDataSetChanged to
     * redraw the list.
     */
    private List<Map<String, String>> protocolList = new ArrayList<>();
    private ProtocolAdapter adapter;
    /**
     * scheduleType "1" is the only value that keeps the paid-amount row visible and changes the
     * refusal text and the state 2 button text.
     */
    private String scheduleId, scheduleType;
    private EditText edtCommentMe;
    private View lProtocol, lBottom, lAlarm, lCommentMe, lCheckProtocol, lProtocolAgree;

    /**
     * Kept as the raw extras so the state 3 rebook flow can pass them on unformatted; tradeType
     * "1" also enables the check-protocol link in state 2.
     */
    String scheduleDate, time, tradeType;

    /**
     * Wraps obj.toString() in underline and font-color HTML tags with a space on each side, for
     * text later shown through Html.fromHtml; a null argument throws NullPointerException.
     */
    private String getULText(Object obj) {
        return "<u><font color='#f55e54'> " + obj.toString() + " </font></u>";
    }

    /**
     * Opens an action sheet titled with the pricePaid extra that back presses and outside touches
     * cannot close. Each of its two items posts scheduleId to create a payment order and hands the
     * returned JSON to the matching BasePayActivity launcher; the empty cancel callback means
     * cancelling only closes the sheet.
     */
    @SuppressWarnings("deprecation")
    private void payOrderMoney() {
        new ActionSheetDialog(this).builder().setTitle("" + getIntent().getStringExtra("pricePaid"))
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        HttpParams params = new HttpParams();
                        params.put("scheduleId", scheduleId);
                        // Tagging the request with this activity lets OkGo cancel it by tag
                        // together with the other requests of this screen.
                        PostRequest request = OkGo.<String>post(MyApplication.serverUrl + "generateAliPayScheduleMoneyOrder.do").tag(PlannerScheduleDetailActivity.this).params(params);

                        request.execute(new ProgressJsonCallback(PlannerScheduleDetailActivity.this, "") {
                            @Override
                            public void onSuccess(int code, String errmsg, JSONObject data, String rawData) throws Exception {
                                // The server's JSON data object is passed unchanged to the Alipay
                                // launcher.
                                callAliPay(data);
                            }
                        });
                    }
                }).addSheetItem("", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                HttpParams params = new HttpParams();
                params.put("scheduleId", scheduleId);
                // Same flow as the Alipay item, but against the WeChat order endpoint and
                // launcher.
                PostRequest request = OkGo.<String>post(MyApplication.serverUrl + "generateWeiXinScheduleMoneyOrder.do").tag(PlannerScheduleDetailActivity.this).params(params);

                request.execute(new ProgressJsonCallback(PlannerScheduleDetailActivity.this, "") {
                    @Override
                    public void onSuccess(int code, String errmsg, JSONObject task, String data) throws Exception {
                        callWeiXinPay(task);
                    }
                });
            }
        }).setCancelCallBack(new ActionSheetDialog.CancelCallBack() {
            @Override
            public void cancelCallBack() {

            }
        }).show();

    }

    /**
     * Redraws the controls for the current state; each branch changes only the views it names and
     * returns, so anything it does not touch keeps its visibility from layout or an earlier call.
     * State 0 also opens the payment sheet at once, so reaching it from onCreate prompts for
     * payment as soon as the screen opens.
     */
    private void showOrderView() {
        if (state == 0) {
            button1.setVisibility(View.VISIBLE);
            button1.setText("");
            button2.setVisibility(View.VISIBLE);
            button2.setText("");
            payOrderMoney();
            return;
        }
        if (state == 1) {
            button2.setVisibility(View.VISIBLE);
            button2.setText("");
            return;
        }
        if (state == 4) {
            tvStateText.setVisibility(View.VISIBLE);
            tvStateText.setText("\u5bf9\u65b9\u5df2\u91cd\u65b0\u7f16\u8f91\u534f\u8bae\u8bf7\u786e\u8ba4");
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button1.setText("");
            button2.setText("");
            return;
        }
        // The refusal message differs only by whether scheduleType is "1".
        if (state == 3) {
            tvStateText.setVisibility(View.VISIBLE);
            tvStateText.setText(TextUtils.equals(scheduleType, "1")
                    ? "\u5bf9\u65b9\u5df2\u62d2\u7edd\u9884\u5b9a\uff0c\u5b9a\u91d1\u5df2\u8fd4\u56de\u81f3\u5a5a\u8bed\u94b1\u5305"
                    : "\u5bf9\u65b9\u5df2\u62d2\u7edd\u9884\u5b9a");
            button1.setVisibility(View.VISIBLE);
            button1.setText("");
            button2.setVisibility(View.VISIBLE);
            button2.setText("");
            return;
        }
        if (state == 6) {
            tvStateText.setText("");
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.VISIBLE);
            button2.setText("");
            return;
        }
        // State 2 hides the protocol list and the status text. For scheduleType "1" it shows the
        // bottom bar; if tradeType is also "1", a link appears that, when tapped, swaps itself for
        // the protocol list.
        if (state == 2) {
            tvStateText.setVisibility(View.GONE);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            lProtocol.setVisibility(View.GONE);
            if (TextUtils.equals(scheduleType, "1")) {
                lBottom.setVisibility(View.VISIBLE);

                button1.setText("\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u786e\u8ba4\u4ed8\u6b3e");
                if (TextUtils.equals(tradeType, "1")) {
                    lCheckProtocol.setVisibility(View.VISIBLE);
                    tvCheckProtocol.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lProtocol.setVisibility(View.VISIBLE);
                            lCheckProtocol.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                button1.setText("\u786e\u8ba4\u5b8c\u6210\u8ba2\u5355");
            }
            lCommentMe.setVisibility(View.VISIBLE);
            lAlarm.setVisibility(View.VISIBLE);
            btnAddAlarm.setVisibility(View.VISIBLE);
            return;
        }
        // Reached after completion is confirmed; clearing the comment field's listener stops taps
        // from opening the comment editor, and button1 and the alarm button are hidden. No return
        // is needed as this is the last branch.
        if (state == 5) {
            tvStateText.setText("");
            tvStateText.setVisibility(View.VISIBLE);
            btnAddAlarm.setVisibility(View.GONE);
            edtCommentMe.setOnClickListener(null);
            button1.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                int position = data.getIntExtra("position", -1);
                if (position == -1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", data.getStringExtra("content"));
                    protocolList.add(map);
                } else {
                    protocolList.get(position).put("content", data.getStringExtra("content"));
                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == 124) {
                String text = data.getStringExtra("comment");
                edtCommentMe.setText(text);
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvAddProtocol) {
            startIntentForResult(PlannerScheduleAddProtocolActivity.class, 123);
        } else if (v.getId() == R.id.button1) {
            // button1 depends on state. 0 reopens payment, 4 accepts the new protocol, 3 rebooks,
            // and 2 confirms completion unless scheduleType and tradeType are both "1". The state
            // 0 check stands apart from the else-if chain, but no later branch matches 0, so one
            // action at most runs per tap.
            if (state == 0) {
                payOrderMoney();
            }
            if (state == 4) {
                new AlertDialog(this).builder().setTitle("")
                        .setMsg("\u63a5\u6536\u65b0\u534f\u8bae\u4e4b\u540e\u8ba2\u5355\u5c06\u7acb\u5373\u751f\u6548!")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("scheduleId", scheduleId);
                                PostRequest request = OkGo.<String>post(MyApplication.serverUrl + "agreePlannerScheduleNewProtocol.do").tag(PlannerScheduleDetailActivity.this).params(params);
                                request.execute(new ProgressJsonCallback(PlannerScheduleDetailActivity.this, "") {
                                    @Override
                                    public void onSuccess(int code, String errmsg, JSONObject task, String data) throws Exception {
                                        // After the server accepts, state becomes 2 and the screen
                                        // is redrawn before the server's message is shown in a
                                        // dialog.
                                        state = 2;
                                        setResult(RESULT_OK);
                                        showOrderView();
                                        showAlertDialog(errmsg);
                                    }
                                });
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else if (state == 3) {
                // Rebooking after a refusal passes the current details, including the access
                // token, to PlannerScheduleAddActivity. protocols is taken from the original
                // extra, so clause edits made in protocolList on this screen are not carried over.
                Map<String, Object> map = new HashMap<>();
                map.put("scheduleAccessToken", getIntent().getStringExtra("scheduleAccessToken"));
                map.put("scheduleDate", scheduleDate);
                map.put("time", time);
                map.put("address", tvAddress.getText().toString());
                map.put("priceTotal", getIntent().getStringExtra("priceTotal"));
                map.put("pricePaid", getIntent().getStringExtra("pricePaid"));
                map.put("scheduleType", scheduleType);
                map.put("tradeType", tradeType);
                map.put("scheduleComment", getIntent().getStringExtra("scheduleComment"));
                map.put("protocols", getIntent().getStringExtra("protocols"));
                startIntent(PlannerScheduleAddActivity.class, map);
            } else if (state == 2 && !(TextUtils.equals(scheduleType, "1") && TextUtils.equals(tradeType, "1"))) {
                new AlertDialog(this).builder().setTitle("")
                        .setMsg("\u786e\u8ba4\u8ba2\u5355\u5df2\u5b8c\u6210\uff01")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("scheduleId", scheduleId);
                                PostRequest request = OkGo.<String>post(MyApplication.serverUrl + "confirmPlannerScheduleFinish.do").tag(PlannerScheduleDetailActivity.this).params(params);
                                request.execute(new ProgressJsonCallback(PlannerScheduleDetailActivity.this, "") {
                                    @Override
                                    public void onSuccess(int code, String errmsg, JSONObject task, String data) throws Exception {
                                        // Confirmed completion moves to state 5, which hides
                                        // button1 and locks the comment field on redraw.
                                        state = 5;
                                        setResult(RESULT_OK);
                                        showOrderView();
                                        showAlertDialog(errmsg);
                                    }
                                });
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else if (v.getId() == R.id.button2) {
            // States 0, 3 and 6 only show a toast. State 1 asks for confirmation and, once the
            // cancel request succeeds, moves to state 6. Other states do nothing on button2.
            if (state == 0 || state == 6 || state == 3) {
                ToastUtil.show("");
            } else if (state == 1) {
                new AlertDialog(this).builder().setTitle("").setMsg("")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpParams params = new HttpParams();
                                params.put("scheduleId", scheduleId);
                                PostRequest request = OkGo.<String>post(MyApplication.serverUrl + "cancelPlannerSchedule.do").tag(PlannerScheduleDetailActivity.this).params(params);
                                request.execute(new ProgressJsonCallback(PlannerScheduleDetailActivity.this, "") {
                                    @Override
                                    public void onSuccess(int code, String errmsg, JSONObject task, String data) throws Exception {
                                        state = 6;
                                        setResult(RESULT_OK);
                                        showOrderView();
                                        showAlertDialog(errmsg);
                                    }
                                });
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else if (v.getId() == R.id.edtCommentMe) {
            // Opens the comment editor with type 1, the schedule id and the current text; its
            // result returns under request code 124.
            Map<String, Object> map = new HashMap<>();
            map.put("type", 1);
            map.put("scheduleId", scheduleId);
            map.put("comment", edtCommentMe.getText().toString());
            startIntentForResult(PlannerScheduleDetailCommentActivity.class, map, 124);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: fields and views are filled before the state is parsed, and
        // showOrderView runs last because it reads state, scheduleType and tradeType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planner_schedule_detail);
        setTitleMessage("");
        setBackButton();
        scheduleId = getIntent().getStringExtra("scheduleId");

        // scheduleDate must parse as yyyy-MM-dd and time as an integer slot for
        // Schedule.getTimeStr. Any failure, such as a missing extra or a non-numeric time, is
        // printed, and the date label is not set.
        try {
            scheduleDate = getIntent().getStringExtra("scheduleDate");
            time = getIntent().getStringExtra("time");
            tvScheduleDate.setText(new SimpleDateFormat("").format(new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate)) + " " + Schedule.getTimeStr(Integer.parseInt(time)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDateLunar.setText(getIntent().getStringExtra("lunar"));

        tvAddress.setText(getIntent().getStringExtra("address"));
        tvPriceTotal.setText(getIntent().getStringExtra("priceTotal"));
        tvPricePaid.setText(getIntent().getStringExtra("pricePaid"));
        ivPlannerAvatar.setImage(getIntent().getStringExtra("scheduleAvatar"), 38);
        // The role code is turned into a role name and joined to the person's name with a space.
        tvName.setText(RoleNames.getRoleNameByCode(getIntent().getStringExtra("scheduleRole")) + " "
                + getIntent().getStringExtra("scheduleName"));
        tvTeamName.setText(getIntent().getStringExtra("scheduleTeamName"));
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chat opens with the other user's id and avatar, and a display title built from
                // the role name and person name.
                ChatLauncher.startChat(PlannerScheduleDetailActivity.this,getIntent().getStringExtra("scheduleUserId"), getIntent()
                        .getStringExtra
                        ("scheduleAvatar"), RoleNames.getRoleNameByCode(getIntent().getStringExtra
                        ("scheduleRole")) + "" + getIntent().getStringExtra("scheduleName"));
            }
        });
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showCallDialog(PlannerScheduleDetailActivity.this, getIntent().getStringExtra("schedulePhone"));
            }
        });

        tradeType = getIntent().getStringExtra("tradeType");
        // tradeType "1" picks one of two trade-type labels; any other value, including a missing
        // extra, picks the second.
        tvTradeType.setText(TextUtils.equals(tradeType, "1") ? ""
                : "");

        scheduleType = getIntent().getStringExtra("scheduleType");
        // Any scheduleType other than "1", including a missing one, hides l1, the paid amount and
        // s8, and overwrites the trade-type label set just above.
        if (!TextUtils.equals(scheduleType, "1")) {
            findViewById(R.id.l1).setVisibility(View.GONE);
            tvPricePaid.setVisibility(View.GONE);
            tvTradeType.setText("");
            findViewById(R.id.s8).setVisibility(View.GONE);
        }

        String str = getIntent().getStringExtra("scheduleComment");
        // When the schedule comment is null or empty, its title and the s2 separator are hidden
        // instead.
        if (!TextUtils.isEmpty(str)) {
            tvComment.setText(str);
        } else {
            findViewById(R.id.tvCommentTitle).setVisibility(View.GONE);
            findViewById(R.id.s2).setVisibility(View.GONE);
        }

        String protocols = getIntent().getStringExtra("protocols");
        // The extra is expected to be a JSON array of objects with a "content" string. For
        // example, two objects give two maps in order. A parse error stops the loop but keeps the
        // rows already added.
        if (!TextUtils.isEmpty(protocols) && !TextUtils.equals("[]", protocols)) {
            try {
                JSONArray array = new JSONArray(protocols);
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", array.getJSONObject(i).getString("content"));
                    protocolList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The "state" extra must be a decimal integer string; otherwise parseInt throws and
        // creation fails.
        state = Integer.parseInt(getIntent().getStringExtra("state"));
        // Making the field non-focusable means a tap reaches onClick and opens the comment editor
        // instead of the keyboard.
        edtCommentMe.setFocusable(false);
        edtCommentMe.setOnClickListener(this);
        findViewById(R.id.tvAddProtocol).setOnClickListener(this);
        edtCommentMe.setText(getIntent().getStringExtra("plannerComment"));
        adapter = new ProtocolAdapter();
        listView.setAdapter(adapter);
        // Only rows from index 4 on open the clause editor; taps on the first four rows are
        // ignored, matching the delete-icon rule in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 4) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("position", position);
                    map.put("content", protocolList.get(position).get("content"));
                    startIntentForResult(PlannerScheduleAddProtocolActivity.class, map, 123);
                }
            }
        });

        showOrderView();
    }

    @Override
    public void paySuccess() {
    }

    @Override
    public void payCancel() {
        super.payCancel();
    }

    /**
     * Renders protocolList as numbered HTML text, with a delete icon only on rows from index 4 on.
     */
    class ProtocolAdapter extends BaseAdapter {
        /**
         * API 24 and later use the flags overload of Html.fromHtml; earlier versions fall back to
         * the one-argument form.
         */
        private void setText(TextView v, String text) {
            if (Build.VERSION.SDK_INT >= 24) {
                v.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                v.setText(Html.fromHtml(text));
            }
        }

        @Override
        public int getCount() {
            return protocolList.size();
        }

        @Override
        public Object getItem(int position) {
            return protocolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by their position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so inflating and the findViewById
            // lookups happen only once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.planner_schedule_detail_protocol_item, null);
                holder = new ViewHolder();
                holder.tvProtocol = (TextView) convertView.findViewById(R.id.tvProtocol);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = protocolList.get(position);
            // Numbering is 1-based, so index 0 shows "1." followed directly by the content.
            // Because the text is parsed as HTML, markup in content, such as getULText output, is
            // rendered rather than shown.
            String title = (position + 1) + ".";
            String content = map.get("content");
            setText(holder.tvProtocol, title + content);
            // Index 4 is the first row with a delete icon, so the fifth clause onward can be
            // removed.
            holder.ivDelete.setVisibility(position >= 4 ? View.VISIBLE : View.GONE);
            // The listener captures the position at bind time. After a removal,
            // notifyDataSetChanged rebinds the visible rows, so each icon gets its new index. For
            // example, deleting index 4 shifts the former index 5 down to 4.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(PlannerScheduleDetailActivity.this).builder().setTitle("")
                            .setMsg("\u786e\u5b9a\u8981\u5220\u9664\u672c\u6761\u534f\u8bae\uff1f")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    protocolList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views of a row so reused rows skip the lookups.
         */
        class ViewHolder {
            TextView tvProtocol;
            ImageView ivDelete;
        }
    }
}
