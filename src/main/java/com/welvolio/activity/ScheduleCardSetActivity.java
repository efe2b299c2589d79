/*
 * Lets the user choose which parts of the schedule card are shown and which hint text it uses.
 * loadData reads the four show flags and the content from getScheduleCardInfo.do and draws an open
 * or no icon for each flag. Tapping an icon sends the opposite flag to setScheduleCardInfo.do;
 * local state and icons change only after the server replies. Every successful change or returned
 * sub-screen sets RESULT_OK, so the card screen that opened this one regenerates the card.
 */
package com.welvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class ScheduleCardSetActivity extends BaseActivity {

    private ImageView ivText;
    private ImageView ivPhone;
    private ImageView ivPrice;
    private ImageView ivUrl;
    private View lText;
    @ID("l_content")
    private Button btnChange;
    private Button btnSelf;
    private TextView tvContent;

    /**
     * Each flag is 1 for shown; any other value is drawn as hidden. All start at 1 until loadData
     * replaces them.
     */
    private int textShow = 1;
    private int phoneShow = 1;
    private int priceShow = 1;
    private int urlShow = 1;
    private String content = "";

    /**
     * 档期卡设置
     * @param showType type = 1：表示文字提示显示与否，type = 2：表示电话显示与否，type = 3：表示价格显示与否，type = 4：表示链接显示与否，type = 5：表示提示文字内容。
     * @param show 当type = 1~4时有效，1：显示 0：不显示
     * @param content 当type = 5时有效，提示文字内容。
     */
    private void changeScheduleCard(final int showType, final int show, final String content){
        // Only the single setting named by showType is sent; a showType outside 1 to 5 sends no
        // parameters at all.
        HttpParams params = new HttpParams();
        if(showType == 1){
            params.put("textShow", show, new boolean[0]);
        }else if(showType == 2){
            params.put("phoneShow", show, new boolean[0]);
        }else if(showType == 3){
            params.put("priceShow", show, new boolean[0]);
        }else if(showType == 4){
            params.put("urlShow", show, new boolean[0]);
        }else if(showType == 5){
            params.put("content", content, new boolean[0]);
        }
        PostRequest request = OkGo.post(MyApplication.apiUrl + "setScheduleCardInfo.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "提交数据"){

            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String result) throws Exception {
                // The changed value is saved locally only here, after the request succeeds, so a
                // failed request leaves the old state and icons.
                if(showType == 1){
                    textShow = show;
                }else if(showType == 2){
                    phoneShow = show;
                }else if(showType == 3){
                    priceShow = show;
                }else if(showType == 4){
                    urlShow = show;
                }else if(showType == 5){
                    ScheduleCardSetActivity.this.content = content;
                }

                // All four icons are redrawn, not only the changed one; the text row lText is
                // hidden together with the text flag.
                if(textShow == 1) {
                    ivText.setImageResource(R.drawable.open);
                    lText.setVisibility(View.VISIBLE);
                }
                else {
                    ivText.setImageResource(R.drawable.no);
                    lText.setVisibility(View.GONE);
                }

                if(phoneShow == 1) {
                    ivPhone.setImageResource(R.drawable.open);
                }
                else {
                    ivPhone.setImageResource(R.drawable.no);
                }

                if(priceShow == 1) {
                    ivPrice.setImageResource(R.drawable.open);
                }
                else {
                    ivPrice.setImageResource(R.drawable.no);
                }

                if(urlShow == 1) {
                    ivUrl.setImageResource(R.drawable.open);
                }
                else {
                    ivUrl.setImageResource(R.drawable.no);
                }

                ScheduleCardSetActivity.this.tvContent.setText(ScheduleCardSetActivity.this.content);
                // Marks this screen's result as OK so the caller knows a setting changed.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.post(MyApplication.apiUrl + "getScheduleCardInfo.do").tag(this).params(params);
        request.execute(new JsonCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showTitleProgress();
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideTitleProgress();
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject obj, String result) throws Exception {
                // getInt and getString throw if a key is missing, so every one of the five keys
                // must be in the reply.
                textShow = obj.getInt("textShow");
                phoneShow = obj.getInt("phoneShow");
                priceShow = obj.getInt("priceShow");
                urlShow = obj.getInt("urlShow");
                content = obj.getString("content");

                if(textShow == 1) {
                    ivText.setImageResource(R.drawable.open);
                    lText.setVisibility(View.VISIBLE);
                }
                else {
                    ivText.setImageResource(R.drawable.no);
                    lText.setVisibility(View.GONE);
                }

                if(phoneShow == 1) {
                    ivPhone.setImageResource(R.drawable.open);
                }
                else {
                    ivPhone.setImageResource(R.drawable.no);
                }

                if(priceShow == 1) {
                    ivPrice.setImageResource(R.drawable.open);
                }
                else {
                    ivPrice.setImageResource(R.drawable.no);
                }

                if(urlShow == 1) {
                    ivUrl.setImageResource(R.drawable.open);
                }
                else {
                    ivUrl.setImageResource(R.drawable.no);
                }
                tvContent.setText(content);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.showMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // 123 returns from the content list, 124 from the custom content screen; both show the
            // returned content at once and then reload all settings from the server.
            if (requestCode == 123) {
                data.getStringExtra("textId");
                String content = data.getStringExtra("content");
                tvContent.setText(content);
                loadData();
            }else if (requestCode == 124) {
                String content = data.getStringExtra("content");
                tvContent.setText(content);
                loadData();
            }
            // Any OK return from a sub-screen also marks this screen's result OK.
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.l_content) {
            startIntentForResult(ScheduleCardSetListActivity.class, 123);
        }else if(v.getId() == R.id.btn_self){
            startIntentForResult(ScheduleCardSetContentActivity.class, 124);
        }else if(v.getId() == R.id.iv_text){
            // Sends the opposite of the current flag, e.g. textShow 1 sends changeScheduleCard(1,
            // 0, null) and textShow 0 sends (1, 1, null); the phone, price and link icons below
            // work the same way with types 2, 3 and 4.
            if(textShow == 1){
                changeScheduleCard(1, 0, null);
            }else{
                changeScheduleCard(1, 1, null);
            }
        }else if(v.getId() == R.id.iv_phone){
            if(phoneShow == 1){
                changeScheduleCard(2, 0, null);
            }else{
                changeScheduleCard(2, 1, null);
            }
        }else if(v.getId() == R.id.iv_price){
            if(priceShow == 1){
                changeScheduleCard(3, 0, null);
            }else{
                changeScheduleCard(3, 1, null);
            }
        }else if(v.getId() == R.id.iv_url){
            if(urlShow == 1){
                changeScheduleCard(4, 0, null);
            }else{
                changeScheduleCard(4, 1, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_card_set_activity);
        setBackButton();
        setTitleMessage("档期卡设置");
        // Only the four toggle icons get a click listener here; loadData then fills their state.
        ivText.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivPrice.setOnClickListener(this);
        ivUrl.setOnClickListener(this);
        loadData();
    }
}
