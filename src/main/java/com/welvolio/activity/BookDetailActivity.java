/*
 * Shows one booking, fetched from the server by its id, and lets the user act on it according to
 * the state the server reports. onCreate reads the "bookId" extra and calls loadData. loadData
 * posts to getBookDetail.do and, on status 1, fills the header fields, toggles the optional rows
 * and shows at most one of nine state panels, chosen by the "state" code. Each action posts the
 * same bookId to its own endpoint: delete, cancel, confirm payment, refuse or agree to a refund
 * request, or apply for a refund. On success, delete finishes the screen, while the others set
 * RESULT_OK and call loadData again to redraw from fresh data. The type field is refreshed on
 * every load and is read by the inner refund dialog.
 */
package com.welvolio.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity {
    /**
     * Identifies the booking and is sent as "bookId" in every request this screen makes. It is set
     * once in onCreate and never changed.
     */
    private String bookId;

    /**
     * Starts at 2 and is overwritten by the "type" field of each successful detail load.
     * BackOrderDialog reads it when the dialog is created and again on submit, so a value of 1
     * there makes the refund amount both visible and required.
     */
    private int type = 2;

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvDateDesc;
    private TextView tvSpecificTime;
    private ImageView ivCall;
    private EditText edtAddress;
    private EditText edtTotalPrice;
    /**
     * Row that holds the order price. It is hidden whenever the server's orderPrice is zero or
     * negative.
     */
    private View lOrderPrice;

    private EditText edtOrderPrice;
    private EditText edtComment;
    private TextView tvTradeDesc;

    /**
     * The state panels, from here down to lStateFinish. loadData hides all nine first, then shows
     * only the one whose state code matches: "2" cancelled, "3" refused.
     */
    private View lStateCancelOrder;
    private View lStateRefuse;

    /**
     * Panel for state "1". Its underlined link asks for confirmation, then posts
     * cancelBookOrder.do.
     */
    private View lStateWaitAccept;
    private TextView tvWaitAcceptCancelApply;

    /**
     * Panel for state "8". Its text view shows the server's "reason" field.
     */
    private View lStateAcceptAgree;
    private TextView tvStateAcceptAgreeReason;

    /**
     * Panel for state "9", which has no controls of its own.
     */
    private View lStateFinish;
    /**
     * Panel for state "4". The pay button appears only when "pay" is "1", and the apply-back link
     * opens BackOrderDialog.
     */
    private View lStateAccept;
    private TextView tvStateAcceptPay;
    private TextView tvStateAcceptApplyBack;

    /**
     * Panel for state "5", a pending refund request. It shows the reason and offers refuse and
     * accept buttons, which post to bookApplyBackRefuse.do and bookApplyBackAgree.do.
     */
    private View lStateAcceptApplyBack;
    private TextView tvStateAcceptApplyBackReason;
    private TextView tvStateAcceptApplyBackRefuse;
    private TextView tvStateAcceptApplyBackAccept;

    /**
     * Panel for state "6". Its text view shows the "reason" field.
     */
    private View lStateAcceptApplyBackAgree;
    private TextView tvStateAcceptApplyBackAgreeReason;

    /**
     * Panel for state "7". Its text view shows the "reason" field.
     */
    private View lStateApplyBack;
    private TextView tvStateApplyBackReason;

    /**
     * Shown only when "complain" is "1". A tap opens a chat with the id returned by
     * AppPreferenceStore.getPutKeFu().
     */
    private TextView tvComplain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_book_detail);
        setTitleMessage("");
        setBackButton();

        // Read before loadData because every request, including the first detail fetch, sends this
        // value.
        bookId = getIntent().getStringExtra("bookId");

        loadData();
    }

    /**
     * Called once from onCreate and again after every successful action except delete. Each call
     * rebuilds the whole screen from the server's latest response, so no view state carries over
     * between loads apart from listeners that are not reset. The request is tagged with this
     * activity, which lets OkGo cancel it by that tag.
     */
    @Override
    public void loadData() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("bookId", bookId);

        OkGo.<String>post(MyApplication.baseUrl + "getBookDetail.do").tag(this).params(httpParams)
                .execute(new ProgressJsonCallback(this, "") {
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess(int status, String msg, final JSONObject object, String jsonString)
                            throws Exception {
                        // Status 1 is the only success code. Any other status just toasts the
                        // server message, and network or parse failures reach onError, which also
                        // toasts.
                        if (status == 1) {
                            ImageLoader2.loadThumbnail38(object.getString("avatar"), ivAvatar);

                            tvName.setText(RoleNames.getRoleNameByCode(object.getString("role")) + " " + object.getString("name"));

                            String bookDateStr = object.getString("bookDate");

                            // bookDate must match yyyy-MM-dd. It is reformatted into the
                            // year/month/day pattern, then a space and Schedule.getTimeStr of the
                            // integer bookTime are appended. A date in any other shape makes parse
                            // throw, which leaves onSuccess at this point and skips every field
                            // set below.
                            tvDate.setText(new SimpleDateFormat("yyyy年MM月dd日").format(
                                    new SimpleDateFormat("yyyy-MM-dd").parse(bookDateStr)) + " " + Schedule.getTimeStr
                                    (object.getInt("bookTime")));
                            tvDateDesc.setText(object.getString("bookDateDesc"));
                            tvSpecificTime.setText(object.getString("specificTime"));
                            edtAddress.setText(object.getString("hotel"));
                            edtTotalPrice.setText(object.getString("totalPrice"));

                            // Read as an int, so a value of 150 shows "150" in a visible row,
                            // while 0 or any negative value hides the row entirely.
                            int orderPrice = object.getInt("orderPrice");
                            if (orderPrice > 0) {
                                lOrderPrice.setVisibility(View.VISIBLE);
                                edtOrderPrice.setText(String.valueOf(orderPrice));
                            } else {
                                lOrderPrice.setVisibility(View.GONE);
                            }

                            // Declared final so the click listener below can capture it. The
                            // listener is only attached when the comment is non-empty, and a tap
                            // passes the comment to BookDetailCommentActivity under the key
                            // "comment".
                            final String comment = object.getString("comment");
                            edtComment.setText(comment);
                            if (!TextUtils.isEmpty(comment)) {
                                edtComment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("comment", comment);
                                        ActivityNavigator.launchWithParams(BookDetailActivity.this,
                                                BookDetailCommentActivity.class, params);
                                    }
                                });
                            }

                            // Binds the call icon to the other party, identified by the
                            // userAccessToken from the response.
                            callPhoneBindViewByAccessToken(BookDetailActivity.this, ivCall, object.getString("userAccessToken"));

                            // The listener reads the token and role from the captured JSON at
                            // click time. A JSONException there is caught and printed, so a
                            // missing key does not crash the tap.
                            ivAvatar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        ActivityNavigator.startUserHome(BookDetailActivity.this,
                                                object.getString("userAccessToken"), object.getString("role"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // An empty timeDesc hides the line instead of leaving a blank row. A
                            // non-empty one is shown again, which covers a reload after the row
                            // was hidden.
                            String timeDesc = object.getString("timeDesc");
                            if (TextUtils.isEmpty(timeDesc)) {
                                tvTime.setVisibility(View.GONE);
                            } else {
                                tvTime.setVisibility(View.VISIBLE);
                                tvTime.setText(timeDesc);
                            }

                            // Same hide-when-empty rule as timeDesc, applied to the trade
                            // description.
                            String tradeDesc = object.getString("tradeDesc");
                            if (TextUtils.isEmpty(tradeDesc)) {
                                tvTradeDesc.setVisibility(View.GONE);
                            } else {
                                tvTradeDesc.setVisibility(View.VISIBLE);
                                tvTradeDesc.setText(tradeDesc);
                            }

                            // Deletion is offered only when "del" is "1". Any other value hides
                            // the title button, which also removes a button left over from an
                            // earlier load.
                            String del = object.getString("del");
                            if (TextUtils.equals(del, "1")) {
                                setTitleButton("", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        new AlertDialog(BookDetailActivity.this).builder().setTitle("").setMsg("").setPositiveButton
                                                ("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                                HttpParams httpParams = new HttpParams();
                                                httpParams.put("bookId", bookId);

                                                // On status 1 the screen sets RESULT_OK and finishes
                                                // instead of reloading, since the booking no longer
                                                // exists. Otherwise the message is shown in an alert
                                                // and the screen stays as it is.
                                                OkGo.<String>post(MyApplication.baseUrl + "deleteBook.do").tag(BookDetailActivity.this).params(httpParams)
                                                        .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                                            public void onSuccess(int status, String msg, JSONObject object, String
                                                                    jsonString) throws Exception {
                                                                if (status == 1) {
                                                                    ToastUtil.showToast(msg);
                                                                    setResult(RESULT_OK);
                                                                    finish();
                                                                } else {
                                                                    showAlertDialog(msg);
                                                                }
                                                            }
                                                        });
                                            }
                                        }).setNegativeButton("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                    }
                                });
                            } else {
                                hideTitleButton();
                            }

                            // The complaint link appears only when "complain" is "1". It is
                            // restyled each time it is shown.
                            String complain = object.getString("complain");
                            if (TextUtils.equals(complain, "1")) {
                                tvComplain.setVisibility(View.VISIBLE);
                                // setFlags replaces every paint flag, including anti-aliasing, so
                                // anti-aliasing is turned back on by the next line.
                                tvComplain.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                tvComplain.getPaint().setAntiAlias(true);
                                tvComplain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ChatLauncher.startChat(BookDetailActivity.this, AppPreferenceStore.getPutKeFu(), ChatLauncher.defaultType, "");
                                    }
                                });
                            } else {
                                tvComplain.setVisibility(View.GONE);
                            }

                            // All nine panels are hidden before the state switch. Without this, a
                            // reload after a state change would leave the previous state's panel
                            // visible next to the new one.
                            lStateWaitAccept.setVisibility(View.GONE);
                            lStateCancelOrder.setVisibility(View.GONE);
                            lStateRefuse.setVisibility(View.GONE);
                            lStateAccept.setVisibility(View.GONE);
                            lStateAcceptApplyBack.setVisibility(View.GONE);
                            lStateAcceptApplyBackAgree.setVisibility(View.GONE);
                            lStateApplyBack.setVisibility(View.GONE);
                            lStateAcceptAgree.setVisibility(View.GONE);
                            lStateFinish.setVisibility(View.GONE);

                            // Set before the state switch, so any BackOrderDialog opened from the
                            // state "4" panel sees this load's value.
                            type = object.getInt("type");

                            // State codes "1" to "9" each select one panel. Any other value,
                            // including a missing or empty one, leaves all panels hidden.
                            String state = object.getString("state");
                            if (TextUtils.equals(state, "1")) {
                                lStateWaitAccept.setVisibility(View.VISIBLE);
                                tvWaitAcceptCancelApply.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                tvWaitAcceptCancelApply.getPaint().setAntiAlias(true);
                                tvWaitAcceptCancelApply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // After the user confirms, cancelBookOrder.do is posted.
                                        // On status 1 the result is set and the detail reloads;
                                        // the server message is shown in an alert whether or not
                                        // the call succeeded.
                                        new AlertDialog(BookDetailActivity.this).builder().setTitle("").setMsg("\u786e\u5b9a\u8981\u53d6\u6d88\u9884\u8ba2\uff1f").setPositiveButton
                                                ("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                                HttpParams httpParams = new HttpParams();
                                                httpParams.put("bookId", bookId);
                                                OkGo.<String>post(MyApplication.baseUrl + "cancelBookOrder.do").tag(BookDetailActivity.this).params(httpParams)
                                                        .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                                            public void onSuccess(int status, String msg, JSONObject object, String
                                                                    jsonString) throws Exception {
                                                                if (status == 1) {
                                                                    setResult(RESULT_OK);
                                                                    loadData();
                                                                }
                                                                showAlertDialog(msg);
                                                            }
                                                        });
                                            }
                                        }).setNegativeButton("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                    }
                                });
                            } else if (TextUtils.equals(state, "2")) {
                                lStateCancelOrder.setVisibility(View.VISIBLE);
                            } else if (TextUtils.equals(state, "3")) {
                                lStateRefuse.setVisibility(View.VISIBLE);
                            } else if (TextUtils.equals(state, "4")) {
                                lStateAccept.setVisibility(View.VISIBLE);
                                tvStateAcceptApplyBack.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                tvStateAcceptApplyBack.getPaint().setAntiAlias(true);
                                // The pay button is shown only when "pay" is "1". Otherwise it is
                                // hidden, so a pay button from an earlier load does not linger.
                                if (TextUtils.equals(object.getString("pay"), "1")) {
                                    tvStateAcceptPay.setVisibility(View.VISIBLE);
                                    tvStateAcceptPay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new AlertDialog(BookDetailActivity.this).builder().setTitle("").setMsg("")
                                                    .setPositiveButton("", new View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            HttpParams httpParams = new HttpParams();
                                                            httpParams.put("bookId", bookId);

                                                            // Confirms payment for this booking. It follows the
                                                            // same pattern as cancel: set RESULT_OK and reload
                                                            // on status 1, then always show the server message.
                                                            OkGo.<String>post(MyApplication.baseUrl + "bookConfirmPay.do").tag(BookDetailActivity.this).params
                                                                    (httpParams)
                                                                    .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                                                        public void onSuccess(int status, String msg, JSONObject object,
                                                                                              String jsonString) throws Exception {
                                                                            if (status == 1) {
                                                                                setResult(RESULT_OK);
                                                                                loadData();
                                                                            }
                                                                            showAlertDialog(msg);
                                                                        }
                                                                    });
                                                        }
                                                    }).setNegativeButton("", new View.OnClickListener() {
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                        }
                                    });
                                } else {
                                    tvStateAcceptPay.setVisibility(View.GONE);
                                }
                                // Opens a new BackOrderDialog on each tap. The dialog cannot be
                                // dismissed by back or an outside touch, only by its close icon or
                                // a successful submit.
                                tvStateAcceptApplyBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new BackOrderDialog(BookDetailActivity.this).show();
                                    }
                                });
                            } else if (TextUtils.equals(state, "5")) {
                                // The reason shown here is the text sent with the refund request.
                                // Refusing or agreeing re-fetches the detail on success, so the
                                // panel switches to the server's next state.
                                lStateAcceptApplyBack.setVisibility(View.VISIBLE);
                                tvStateAcceptApplyBackReason.setText(object.getString("reason"));
                                tvStateAcceptApplyBackRefuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog(BookDetailActivity.this).builder().setTitle("").setMsg("")
                                                .setPositiveButton("", new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        HttpParams httpParams = new HttpParams();
                                                        httpParams.put("bookId", bookId);

                                                        // Rejects the pending refund request. On status 1 it
                                                        // sets RESULT_OK and reloads, and the server message
                                                        // is always shown.
                                                        OkGo.<String>post(MyApplication.baseUrl + "bookApplyBackRefuse.do").tag(BookDetailActivity.this)
                                                                .params(httpParams)
                                                                .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                                                    public void onSuccess(int status, String msg, JSONObject object,
                                                                                          String jsonString) throws Exception {
                                                                        if (status == 1) {
                                                                            setResult(RESULT_OK);
                                                                            loadData();
                                                                        }
                                                                        showAlertDialog(msg);
                                                                    }
                                                                });
                                                    }
                                                }).setNegativeButton("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                    }
                                });
                                tvStateAcceptApplyBackAccept.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog(BookDetailActivity.this).builder().setTitle("").setMsg("\u786e\u5b9a\u540c\u610f\u9000\u5355\uff1f")
                                                .setPositiveButton("", new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        HttpParams httpParams = new HttpParams();
                                                        httpParams.put("bookId", bookId);

                                                        // Accepts the pending refund request, with the same
                                                        // result handling as refusal.
                                                        OkGo.<String>post(MyApplication.baseUrl + "bookApplyBackAgree.do").tag(BookDetailActivity.this)
                                                                .params(httpParams)
                                                                .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                                                    public void onSuccess(int status, String msg, JSONObject object,
                                                                                          String jsonString) throws Exception {
                                                                        if (status == 1) {
                                                                            setResult(RESULT_OK);

                                                                            loadData();
                                                                        }
                                                                        showAlertDialog(msg);
                                                                    }
                                                                });
                                                    }
                                                }).setNegativeButton("", new View.OnClickListener() {
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                    }
                                });
                            } else if (TextUtils.equals(state, "6")) {
                                lStateAcceptApplyBackAgree.setVisibility(View.VISIBLE);
                                // States "6", "7" and "8" differ only in which panel displays the
                                // server's reason text.
                                tvStateAcceptApplyBackAgreeReason.setText(object.getString("reason"));
                            } else if (TextUtils.equals(state, "7")) {
                                lStateApplyBack.setVisibility(View.VISIBLE);
                                tvStateApplyBackReason.setText(object.getString("reason"));
                            } else if (TextUtils.equals(state, "8")) {
                                lStateAcceptAgree.setVisibility(View.VISIBLE);
                                tvStateAcceptAgreeReason.setText(object.getString("reason"));
                            } else if (TextUtils.equals(state, "9")) {
                                // A finished booking has no further actions on this screen.
                                lStateFinish.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Reached for any non-1 status. The panels and fields from a previous
                            // load are left untouched.
                            ToastUtil.showToast(msg);
                        }
                    }
                });
    }

    /**
     * Inner (non-static) dialog, so it reads the outer bookId and type and calls the outer
     * setResult, loadData and showAlertDialog directly. Its views only exist after onCreate has
     * run, which happens when show() is first called.
     */
    class BackOrderDialog extends BaseDialog {
        private EditText edtBackPrice;
        private EditText edtReason;
        private View lBackPrice;

        private Context mContext;

        /**
         * Cancelling is disabled here, so neither the back key nor a touch outside the dialog
         * dismisses it.
         */
        public BackOrderDialog(Context context) {
            super(context, R.style.myDialog);
            mContext = context;

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Unlike the one-argument constructor, this one does not disable cancelling.
         */
        public BackOrderDialog(Context context, int theme) {
            super(context, R.style.myDialog);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The layout is inflated with no parent and set as the whole dialog content. All views
            // below are looked up from it.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_backorder, null);
            setContentView(view);

            edtReason = view.findViewById(R.id.edt_tv);
            lBackPrice = view.findViewById(R.id.l_backprice);
            edtBackPrice = view.findViewById(R.id.edt_backprice);

            // the refund amount is only asked for when type is 1
            if (type == 1) {
                lBackPrice.setVisibility(View.VISIBLE);
            }

            view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The amount is read even when type is not 1. In that case it is sent as
                    // whatever the hidden field holds, normally an empty string.
                    String backPrice = edtBackPrice.getText().toString().trim();

                    // Checks run in order: a missing amount (only when type is 1) is rejected
                    // before the reason is looked at, and an empty reason is rejected after that.
                    // Either rejection returns without sending anything.
                    if (type == 1 && TextUtils.isEmpty(backPrice)) {
                        ToastUtil.showToast("");
                        return;
                    }

                    String reason = edtReason.getText().toString().trim();

                    if (TextUtils.isEmpty(reason)) {
                        ToastUtil.showWarning("");
                        return;
                    }

                    HttpParams httpParams = new HttpParams();
                    httpParams.put("bookId", bookId);

                    httpParams.put("backPrice", backPrice);
                    httpParams.put("reason", reason);

                    // Posts the refund application. On status 1 the dialog is dismissed before
                    // loadData, so the refreshed panel is not hidden behind it. The server message
                    // is shown in every case, and on failure the dialog stays open with its input
                    // kept.
                    OkGo.<String>post(MyApplication.baseUrl + "bookApplyBack.do").tag(BookDetailActivity.this).params(httpParams)
                            .execute(new ProgressJsonCallback(BookDetailActivity.this, "") {
                                public void onSuccess(int status, String msg, JSONObject object, String jsonString) throws Exception {
                                    if (status == 1) {
                                        BackOrderDialog.this.dismiss();
                                        setResult(RESULT_OK);
                                        loadData();
                                    }
                                    showAlertDialog(msg);
                                }
                            });
                }
            });

            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon is the only way to leave the dialog without a successful
                    // submit.
                    dismiss();
                }
            });
        }
    }
}
