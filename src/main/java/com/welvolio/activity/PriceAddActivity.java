/*
 * One screen both adds a new price and edits an existing one, depending on whether the launching
 * intent carries a "priceId" extra. Without an id it hides the delete button, and submit posts
 * only area and price to addPrice.do. With an id it prefills both fields, sends the id with the
 * save, and allows deletePrice. A successful save or delete sets RESULT_OK and finishes, so the
 * caller can refresh.
 */
package com.welvolio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;

import org.json.JSONObject;

public class PriceAddActivity extends BaseActivity {
    private EditText edtArea ;
    private EditText edtPrice ;
    private Button btnDelete ;
    /**
     * Empty in add mode; read once from the intent in onCreate.
     */
    String priceId;


    /**
     * Reached only in edit mode, because the delete button is hidden whenever priceId is empty.
     */
    private void deletePrice(){
        HttpParams params = new HttpParams();
        params.put("id",priceId);
        OkGo.post(MyApplication.apiUrl + "deletePrice.do").tag(this).params(params).execute(new ProgressJsonCallback(PriceAddActivity.this,"提交数据"){
            @Override
            public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                ToastUtil.showMessage("删除价格成功!");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        // Clicks on other views get only the base class handling.
        if(v.getId() == R.id.btn_delete){
           deletePrice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_price_add);

        this.setBackButton();

        priceId = getIntent().getStringExtra("priceId");

        if(TextUtils.isEmpty(priceId)){
            this.setTitleMessage("添加价格");
            btnDelete.setVisibility(View.GONE);
        }else{
            this.setTitleMessage("修改价格");
            btnDelete.setVisibility(View.VISIBLE);
            // These extras use the same keys as the list row maps that PriceInputActivity passes
            // in.
            String price = getIntent().getStringExtra("price");
            String area = getIntent().getStringExtra("area");
            edtPrice.setText(price);
            edtArea.setText(area);
        }
        this.setTitleButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so whitespace-only input counts as empty and is
                // rejected below.
                String area = edtArea.getText().toString().trim();
                String price = edtPrice.getText().toString().trim();
                if(TextUtils.isEmpty(area)){
                    ToastUtil.showHint("请输入区域");
                    return ;
                }
                if(TextUtils.isEmpty(price)){
                    ToastUtil.showHint("请输入价格");
                    return ;
                }
                HttpParams params = new HttpParams();
                // The id is added only in edit mode; in add mode the request carries just area and
                // price.
                if(!TextUtils.isEmpty(priceId)){
                    params.put("id",priceId);
                }
                params.put("area",area);
                params.put("price",price);
                OkGo.post(MyApplication.apiUrl + "addPrice.do").tag(PriceAddActivity.this).params(params).execute(new ProgressJsonCallback(PriceAddActivity.this,"提交数据"){
                    @Override
                    public void onSuccess(int result, String message, JSONObject data, String apiId) throws Exception {
                        ToastUtil.showMessage("保存价格成功!");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
