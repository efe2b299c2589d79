/*
 * Sets the title and back button, then loads once on create. loadData posts the "bookId" extra to
 * getBookDetail.do under the app's base URL, and the callback's onSuccess receives the booking
 * object and writes avatar, name with role, date and time, hotel, price and comment into the
 * layout's views.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.domain.Schedule;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;

import org.json.JSONObject;

/**
 * 预订详情 of a booking someone made with me ("bookId"): who, when, where, the price and the
 * remark, from getBookDetail.do.
 */
public class BookAcceptDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_accept_detail);
        setTitleMessage("预订详情");
        setBackButton();
        loadData();
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        // A missing extra puts a null bookId in the request.
        params.put("bookId", getIntent().getStringExtra("bookId"));
        // Tagging with the activity groups this request under it, so OkGo can cancel it by that
        // tag.
        OkGo.<String>post(MyApplication.baseUrl + "getBookDetail.do").tag(this).params(params)
                .execute(new ProgressJsonCallback(this, "加载数据") {
                    @Override
                    public void onSuccess(int status, String msg, JSONObject book, String json) throws Exception {
                        // optString gives "" for any missing field, so absent values show as empty
                        // text, e.g. a missing hotel shows only "地点：".
                        ImageLoader2.loadThumbnail38(book.optString("avatar"), (ImageView) findViewById(R.id.iv_book_avatar));
                        text(R.id.tv_book_name, RoleNames.getRoleNameByCode(book.optString("role")) + " " + book.optString("name"));
                        // Joins date, the slot text Schedule.getTimeStr builds from the bookTime
                        // code (0 when absent) and specificTime, separated by spaces.
                        text(R.id.tv_book_date, book.optString("bookDate") + " " + Schedule.getTimeStr(book.optInt("bookTime"))
                                + " " + book.optString("specificTime"));
                        text(R.id.tv_book_hotel, "地点：" + book.optString("hotel"));
                        text(R.id.tv_book_price, "价格：" + book.optString("totalPrice"));
                        text(R.id.tv_book_comment, book.optString("comment"));
                    }
                });
    }

    /**
     * Each id passed here has to be a TextView in the layout, otherwise the cast throws.
     */
    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
