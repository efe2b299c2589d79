/*
 * Collects a booking request for the person whose name, avatar and access token arrive in the
 * launching intent, then posts it to the addBook.do endpoint. The date and time-slot code come
 * from ScheduleDateView through showDate. The address and comment come back from child activities
 * through onActivityResult, and the specific time comes from TimeSelectDialog. Tapping the order
 * button checks the prices, asks for a payment method on deposit orders, then calls submitBook.
 * Depending on the response code, the screen either opens BookDetailActivity at once or starts
 * payment; paySuccess also ends in toDetail. The date, time, type, payType and bookId fields carry
 * state between these steps.
 */
package com.welvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.callback.DialogJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.MyApplication;
import com.welvolio.util.DateDescription;
import com.welvolio.util.ImageUtil;
import com.welvolio.util.DateUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.IntentUtil;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.ScheduleDateView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 填写预订需求
 */
public class BookAddActivity extends BasePayActivity {
    private TextView tvDate;
    private TextView tvDateDesc;
    private TextView tvSpecificTime;
    private ImageView ivAvatar;
    private TextView tvName;

    /**
     * Token of the person being booked, taken from the intent. It is sent as userAccessToken and
     * also binds the call button.
     */
    private String userAccessToken;

    /**
     * Kept in yyyy-MM-dd form. This field and time are written only by showDate and read by
     * submitBook.
     */
    private String date;
    private Integer time = 2;
    private TextView tvType1, tvType2;
    private EditText edtAddress, edtComment, edtTotalPrice, edtOrderPrice;
    private TextView tvOrder;
    private View lDate, ivTradeProcess, lOrderPrice;

    //1定金 2全款
    private int type = 1;
    /**
     * JSON text returned by the address picker; setHotelInfo reads it.
     */
    private String hotel;

    //支付方式 1支付宝 2微信
    private int payType = 1;

    private static final int REQUEST_CODE_SELECT_ADDRESS = 123;
    private static final int REQUEST_CODE_COMMENT = 124;
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WEIXIN = 2;

    private ScheduleDateView scheduleDateView;
    //预定返回
    private String bookId = "";

    private ImageView ivCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_add);
        setTitleMessage("填写预订需求");
        setBackButton();

        userAccessToken = getIntent().getStringExtra("userAccessToken");
        tvName.setText(getIntent().getStringExtra("name"));
        ImageUtil.load(getIntent().getStringExtra("avatar"), ivAvatar);

        tvDate.setOnClickListener(this);
        tvSpecificTime.setOnClickListener(this);
        tvType1.setOnClickListener(this);
        tvType2.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        edtAddress.setOnClickListener(this);
        edtComment.setOnClickListener(this);

        callPhoneBindViewByAccessToken(this, ivCall, userAccessToken);

        // Starts with today and slot 2, so date and time already hold values if the user submits
        // without opening the picker.
        showDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 2);

        scheduleDateView.setEmptyClickHideView();
        // The picker reports through showDate, which keeps the fields and both labels in step.
        scheduleDateView.setSelectDateCallBack(new ScheduleDateView.SelectDateCallBack() {
            @Override
            public void selectDate(String date, int time) {
                showDate(date, time);
            }
        });
    }

    /**
     * Stores date and time before parsing. If parsing throws, the fields still change but both
     * labels keep their previous text.
     */
    private void showDate(String date, int time) {
        try {
            this.date = date;
            this.time = time;
            Date instance = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            String dateStr = new SimpleDateFormat("yyyy年MM月dd日").format(instance);
            // The first label shows the yyyy年MM月dd日 date plus the slot text. The second label
            // shows the DateDescription text plus the weekday name.
            tvDate.setText(dateStr + " " + Schedule.getTimeStr(time));
            dateStr = new DateDescription(instance).toString();
            int week = DateUtil.getWeekDay(instance);
            dateStr = dateStr + " " + Schedule.getWeekStr(week);
            tvDateDesc.setText(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both keys must be present, because getString throws on a missing key. detailAddress is read
     * before setText, so its absence leaves the address field unchanged. Only the address value is
     * displayed.
     */
    private void setHotelInfo() {
        try {
            JSONObject object = new JSONObject(hotel);
            String address = object.getString("address");
            String detailAddress = object.getString("detailAddress");
            edtAddress.setText(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and data is read only when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            //选择的具体地址
            if (requestCode == REQUEST_CODE_SELECT_ADDRESS) {
                hotel = data.getStringExtra("addressInfo");
                setHotelInfo();
            } else if (requestCode == REQUEST_CODE_COMMENT) {
                edtComment.setText(data.getStringExtra("comment"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvDate) {
            scheduleDateView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tvSpecificTime) {
            new TimeSelectDialog(this).show();
        } else if (v.getId() == R.id.tvType1) {
            // Type 1 (deposit) shows the deposit row and the process image and highlights tvType1.
            // Type 2 hides them and swaps the styles.
            lOrderPrice.setVisibility(View.VISIBLE);
            ivTradeProcess.setVisibility(View.VISIBLE);


            tvType1.setBackgroundResource(R.drawable.shape_text_bg_theme_2);
            tvType2.setBackgroundResource(R.drawable.shape_text_bg_theme_3);
            tvType1.setTextColor(getResources().getColor(R.color.white));
            tvType2.setTextColor(Color.parseColor("#787878"));
            type = 1;
        } else if (v.getId() == R.id.tvType2) {
            lOrderPrice.setVisibility(View.GONE);
            ivTradeProcess.setVisibility(View.GONE);


            tvType1.setBackgroundResource(R.drawable.shape_text_bg_theme_3);
            tvType2.setBackgroundResource(R.drawable.shape_text_bg_theme_2);
            tvType1.setTextColor(Color.parseColor("#787878"));
            tvType2.setTextColor(getResources().getColor(R.color.white));

            type = 2;
        } else if (v.getId() == R.id.edtAddress) {
            // The address field opens the picker instead of taking typed text.
            IntentUtil.startForResult(this, NewPlannerOrderSelectAddressActivity.class, REQUEST_CODE_SELECT_ADDRESS);
        } else if (v.getId() == R.id.edtComment) {
            // Passes the current comment so the editor opens pre-filled.
            Map<String, Object> map = new HashMap<>();
            map.put("comment", edtComment.getText().toString().trim());
            IntentUtil.startForResultWithParams(this, BookAddCommentActivity.class, map, REQUEST_CODE_COMMENT);
        } else if (v.getId() == R.id.tvOrder) {
            //下单
            String total_price = edtTotalPrice.getText().toString().trim();
            // A total price is required for both payment types.
            if (!TextUtils.isEmpty(total_price)) {
                if (type == 1) {
                    String order_price = edtOrderPrice.getText().toString().trim();
                    if (TextUtils.isEmpty(order_price)) {
                        ToastUtil.show("请输入定金");
                        return;
                    }
                    // Integer.parseInt throws on text that is not a whole number, such as a
                    // decimal, and nothing here catches it.
                    Integer total_price_int = Integer.parseInt(total_price);
                    Integer order_price_int = Integer.parseInt(order_price);

                    if (order_price_int <= 0) {
                        ToastUtil.show("定金不能小于等于0");
                        return;
                    }
                    // For a total of 1000, a deposit of 1200 is rejected, 1000 passes (equal is
                    // allowed), and 0 was already rejected above.
                    if (total_price_int < order_price_int) {
                        ToastUtil.show("定金不能大于订单总价");
                        return;
                    }
                }

                // Each sheet item sets payType before submitBook reads it.
                if (type == 1) {
                    new ActionSheetDialog(this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            payType = PAY_TYPE_ALIPAY;
                                            submitBook();
                                        }
                                    })
                            .addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            payType = PAY_TYPE_WEIXIN;
                                            submitBook();
                                        }
                                    }).show();

                } else {
                    // Full payment skips the method choice.
                    submitBook();
                }

            } else {
                ToastUtil.show("请输入订单总价");
            }
        }
    }

    /**
     * Sends every field whatever the type, including orderPrice even when its row is hidden. hotel
     * is the address field text, not the JSON from the picker.
     */
    private void submitBook() {
        HttpParams params = new HttpParams();
        params.put("userAccessToken", userAccessToken);
        params.put("bookDate", date);
        params.put("bookTime", time.intValue());
        //具体时间
        params.put("specificTime", tvSpecificTime.getText().toString().trim());
        params.put("hotel", edtAddress.getText().toString().trim());
        params.put("totalPrice", edtTotalPrice.getText().toString().trim());
        params.put("comment", edtComment.getText().toString());

        params.put("type", type);
        params.put("orderPrice", edtOrderPrice.getText().toString().trim());
        params.put("payType", payType);
        // Tagged with this activity so the request can be looked up or cancelled by tag.
        OkGo.<String>post(MyApplication.baseUrl + "addBook.do").tag(this).params(params).execute(new DialogJsonCallback(this, "提交数据") {
            @Override
            public void onSuccess(int code, String reason, JSONObject result, String data) throws Exception {
                // Code 1 means the booking needs no payment, and code 2 means the result carries
                // payment data for the chosen method. Any other code shows the server's reason and
                // keeps the form open.
                if (code == 1) {
                    bookId = result.getString("bookId");
                    toDetail();
                } else if (code == 2) {
                    bookId = result.getString("bookId");
                    if (payType == PAY_TYPE_ALIPAY) {
                        callAliPay(result);
                    } else {
                        callWeiXinPay(result);
                    }
                } else {
                    showAlertDialog(reason);
                }
            }
        });
    }

    /**
     * Finishes the form after opening the detail, so Back does not return to a submitted request.
     */
    private void toDetail() {
        ToastUtil.show("发起预订成功！");
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        IntentUtil.start(this, BookDetailActivity.class, map);
        finish();
    }

    /**
     * Ends a paid booking the same way as an unpaid one, using the bookId stored from the
     * response.
     */
    @Override
    public void paySuccess() {
        toDetail();
    }

    /**
     * An inner class, so it can read and write tvSpecificTime on the enclosing activity.
     */
    class TimeSelectDialog extends BaseDialog {

        public TimeSelectDialog(Context context) {
            super(context, R.style.dialog_send_msg);
        }

        public TimeSelectDialog(Context context, int theme) {
            super(context, R.style.dialog_send_msg);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = LayoutInflater.from(BookAddActivity.this);
            View view = inflater.inflate(R.layout.dialog_time, null, false);
            setContentView(view);

            final TimePicker timePick = (TimePicker) view.findViewById(R.id.time_pick);
            timePick.setIs24HourView(true);
            // The picker defaults to 12:00 when the label is empty or shows "00:00".
            int hour = 12;
            int minute = 0;
            String specific_time = tvSpecificTime.getText().toString().trim();

            if (!(TextUtils.isEmpty(specific_time) || TextUtils.equals(specific_time, "00:00"))) {
                try {
                    // "08:30" gives hour 8 and minute 30. If the hour parses but the minute does
                    // not, the hour is kept and the minute stays 0.
                    String str_time[] = specific_time.split(":");
                    if (str_time.length == 2) {
                        hour = Integer.parseInt(str_time[0]);
                        minute = Integer.parseInt(str_time[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            timePick.setCurrentHour(hour);
            timePick.setCurrentMinute(minute);
            timePick.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay,
                                          int minuteOfHour) {
                }
            });

            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing focus commits any value typed into the picker before it is read.
                    timePick.clearFocus();
                    int hour = timePick.getCurrentHour();
                    int minute = timePick.getCurrentMinute();

                    // Zero-pads each part, so hour 9 and minute 5 become "09:05".
                    String time = (hour >= 10 ? hour : "0" + hour) + ":"
                            + (minute >= 10 ? minute : "0" + minute);
                    tvSpecificTime.setText(time);
                    // Black text marks that a time has been chosen.
                    tvSpecificTime.setTextColor(BookAddActivity.this.getResources().getColor(R.color.black));
                    dismiss();
                }
            });
        }

    }
}
