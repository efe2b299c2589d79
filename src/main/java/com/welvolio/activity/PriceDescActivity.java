/*
 * Edits the price description stored in the cached user-info JSON. The current text is read from
 * AppPreferenceStore, not from the network. After a successful save to editInfo.do, the same
 * cached JSON is patched with the new text and written back, so later readers of the cache see it
 * without a reload.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class PriceDescActivity extends BaseActivity{
    EditText edtText;
    Button btnSubmit;
    /**
     * This limit is in characters and is checked against the trimmed text before sending.
     */
    int maxLength = 1000 ;

    /**
     * Expects a response-shaped JSON string with result, message and data.info.priceDesc; null
     * means read the cached user info. Any parse error or missing key is only printed, which
     * leaves the field empty.
     */
    private void parseData(String json){
        try {
            if(json==null){
                json = AppPreferenceStore.getUserInfo();
            }
            if(TextUtils.isEmpty(json)){ return ;}

            JSONObject object = new JSONObject(json);
            int result = object.getInt("result");
            String message = object.getString("message");
            // Only result 1 fills the field; any other value shows the message from the JSON
            // instead.
            if(result==1){
                String priceDesc = object.getJSONObject("data").getJSONObject("info").getString("priceDesc");
                edtText.setText(priceDesc);
            }else{
                showLongToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_price_desc);

        this.setBackButton();
        this.setTitleMessage("价格说明");

        parseData(null);

        //设置顶部按钮
        this.setTitleButton("提交",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String text = edtText.getText().toString().trim() ;
                // Empty input is dropped silently, with no hint shown.
                if(TextUtils.isEmpty(text)){
                    return ;
                }
                if(text.length() > maxLength){
                    ToastUtil.showHint("价格说明长度不能大于"+maxLength);
                    return ;
                }
                HttpParams params = new HttpParams();
                params.put("priceDesc",edtText.getText().toString().trim());
                OkGo.post(MyApplication.apiUrl + "editInfo.do").tag(PriceDescActivity.this).params(params).execute(new ProgressJsonCallback(PriceDescActivity.this,"提交数据"){
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                        // Any result other than 1 leaves both the cache and the screen as they
                        // are.
                        if(result== 1){
                            String json = AppPreferenceStore.getUserInfo();
                            JSONObject object = new JSONObject(json);
                            // This path must match the one parseData reads, or the next visit
                            // would show stale text.
                            object.getJSONObject("data").getJSONObject("info").put("priceDesc", edtText.getText().toString().trim());
                            AppPreferenceStore.setUserInfo(object.toString());
                            showShortToast("保存信息成功");
                            finish();
                        }
                    }
                });
            }
        });
    }
}
