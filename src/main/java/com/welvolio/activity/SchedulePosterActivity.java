/*
 * Lists poster templates in a grid and lets the user pick one or choose random selection.
 * `loadData` posts to `schedulePosterList.do`, appends each returned object as a map to
 * `listDatas` and refreshes the adapter. The random-selection row shows checked only when no
 * template has `select` equal to "1", and it becomes clickable only in that unchecked case.
 * Tapping a template or the random row calls `setTemplate`, which confirms and then posts to
 * `schedulePosterSet.do`. A reply with status 1 finishes the screen with `RESULT_OK`.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.R;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.ImageLoader2;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulePosterActivity extends BaseActivity {
    private View lRandomSelect;
    private ImageView ivRandomSelect;
    private GridView gridView;

    private PosterAdapter adapter;
    /**
     * Each row is a map built from one JSON object. The keys read are `schedulePosterId`, `image`
     * and `select`.
     */
    private List<Map<String, String>> listDatas = new ArrayList<>();

    /**
     * Starts true and is cleared during loading if any template is marked selected.
     */
    private boolean randomFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_poster);
        setTitleMessage("海报模板");
        setBackButton();

        adapter = new PosterAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes `listDatas` directly, which matches the adapter's
                // order.
                setTemplate(listDatas.get(i).get("schedulePosterId"));
            }
        });

        loadData();
    }

    /**
     * An id of "0" is used for random selection, and only the dialog text changes for it. The id
     * itself is posted unchanged.
     */
    private void setTemplate(final String schedulePosterId) {
        String msg = "确认设置当前海报模板?";
        if(TextUtils.equals("0", schedulePosterId))
            msg = "确认设置随机选择海报模板?";

        new AlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpParams params = new HttpParams();
                        params.put("schedulePosterId", schedulePosterId);
                        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "schedulePosterSet.do").tag(SchedulePosterActivity.this).params(params);
                        request.execute(new ProgressJsonCallback(SchedulePosterActivity.this, "提交数据") {
                            @Override
                            public void onSuccess(int status, String message, JSONObject jsonObject, String rdata) throws Exception {
                                // Success shows the server message and closes with `RESULT_OK`;
                                // failure shows the message in a dialog and stays open.
                                if (status == 1) {
                                    ToastUtil.show(message);
                                    setResult(RESULT_OK);
                                    SchedulePosterActivity.this.finish();
                                } else {
                                    showAlertDialog(message);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    protected void loadData() {
        HttpParams params = new HttpParams();
        PostRequest request = OkGo.<String>post(MyApplication.baseUrl + "schedulePosterList.do").tag(this).params(params);
        request.execute(new ProgressJsonCallback(this, "获取数据") {
            @Override
            public void onSuccess(int status, String message, JSONObject jsonObject, String rdata) throws Exception {
                if (status == 1) {
                    JSONArray array = jsonObject.getJSONArray("schedulePosters");
                    for(int i = 0; i < array.length(); i++){
                        Map<String, String> map = JsonUtils.jsonToMap(array.getJSONObject(i));

                        listDatas.add(map);

                        // Any row whose `select` equals "1" clears the flag. For example, with
                        // three templates where only the second is "1", the flag ends false.
                        if(TextUtils.equals("1", map.get("select")))
                            randomFlag = false;
                    }

                    adapter.notifyDataSetChanged();

                    // When random is already active, the row is checked and gets no listener.
                    // Otherwise it is unchecked and tapping it requests id "0".
                    if(randomFlag) {
                        ivRandomSelect.setImageResource(R.mipmap.partner_checked);
                    }
                    else {
                        ivRandomSelect.setImageResource(R.mipmap.partner_unchecked);
                        lRandomSelect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTemplate("0");
                            }
                        });
                    }
                } else {
                    showAlertDialog(message);
                }
            }
        });
    }

    class PosterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listDatas.size();
        }

        /**
         * Returns null and 0 because the click listener reads `listDatas` by position and never
         * uses these.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells, keeping their looked-up views in a `ViewHolder` stored as the
            // view tag.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the cell's root layout parameters from XML are
                // not applied.
                convertView = LayoutInflater.from(SchedulePosterActivity.this).inflate(R.layout.item_schedule_poster, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.tvSelect = (TextView) convertView.findViewById(R.id.tv_select);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = listDatas.get(position);

            // Loads the URL from the `image` key into the cell using `ImageLoader2.loadNoCache`.
            ImageLoader2.loadNoCache(map.get("image"), holder.imageView);

            // The visibility is set in both branches because a recycled cell keeps whatever it
            // showed for its previous row.
            if(TextUtils.equals(map.get("select"), "1")) {
                holder.tvSelect.setVisibility(View.VISIBLE);
            }
            else
                holder.tvSelect.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Caches the two child views of a cell so `findViewById` runs only when a new cell is
         * inflated.
         */
        class ViewHolder {
            ImageView imageView;
            TextView tvSelect;
        }
    }
}
