/*
 * Shows a paged, pull-to-refresh list of music items for one music type, and lets the user play
 * one item at a time through a bound MusicService, mark items as collected and ask for a download
 * by email. Requests go out through OkGo. loadData fills listData according to the selected tab
 * (ranking, newest or collected) and the isRefresh/pageNo pair, and the adapter redraws rows from
 * listData and currentPlayPostion. onCreate sets the layout and reads musicTypeId, then initView
 * wires the controls, binds the service and starts the first load. loadDownInfo fetches the free
 * download quota and email into static fields that the lazily built download dialog also reads.
 */
package com.welvolio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ab.ads.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.MusicService;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.log.Log;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.SwipeRefreshView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐播放主页面
 */
public class MusicPlayActivity extends BaseActivity {
    /**
     * One map per music item, built from the JSON objects in musicItemList. Keys read here include
     * name, second, isCollect, musicItemId and url. It is cleared only on a refresh; otherwise new
     * pages are appended to it.
     */
    private List<Map<String, String>> listData;
    private ListView listView;
    private MusicItemAdapter musicItemAdapter = null;
    private View lBack;
    /**
     * When true, the next loadData restarts at page 1 and replaces the list. onAfter sets it back
     * to false after every request, so a plain loadData call appends the next page.
     */
    private boolean isRefresh = true;
    /**
     * pageNo is the last page that has been appended. A load-more request asks for pageNo + 1 and
     * advances pageNo only when that page returned items.
     */
    private int pageNo = 1, pageSize = 20;
    private SwipeRefreshView swipeRefreshView;

    private String musicTypeId;
    /**
     * INDEX_PAIHANG and INDEX_ZUIXIN are the two segmented buttons, and INDEX_COLLECT is the
     * collect icon in the header; index starts on the first.
     */
    private int INDEX_PAIHANG = 0, INDEX_ZUIXIN = 1, INDEX_COLLECT = 2, index = INDEX_PAIHANG;
    SegmentedGroup segmented;
    RadioButton rbButton1, rbButton2;
    /**
     * Built on the first download tap and reused afterwards.
     */
    private DownLoadDialog downLoadDialog = null;
    /**
     * musicItemId of the row whose download icon opened the dialog; it is read when the download
     * request is sent.
     */
    private String downMusicItemId = "";
    /**
     * Static, so the value fetched by loadDownInfo is kept across instances of this page. -1
     * selects the message that all music downloads free, 0 leads to the VIP prompt instead of a
     * request, and any other value is shown as the remaining weekly count.
     */
    public static int freeDownCount = 0;
    public static String email = "";
    /**
     * These views live inside the download dialog and stay null until it is first shown, which is
     * why every writer checks them for null.
     */
    EditText edtEmail;
    TextView tvFreeDownCount;
    TextView tvMusicVip;

    public MusicPlayActivity() {
        this.listData = new ArrayList<Map<String, String>>();

    }

    /**
     * Each tab change resets isRefresh and currentPlayPostion before loading, because row
     * positions refer to the old list once it is replaced.
     */
    private void initView() {
        lBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collect icon again while already on that tab does nothing, so the
                // list is not reloaded.
                if (index != INDEX_COLLECT) {
                    index = INDEX_COLLECT;
                    isRefresh = true;
                    currentPlayPostion = -1;
                    loadData();
                }
            }
        });
        // Guests get no collected tab.
        if (LoginChecker.isGuest(this)){
            findViewById(R.id.iv_collect).setVisibility(View.GONE);
        }

        segmented.setTintColor(ContextCompat.getColor(this, R.color.colorAccent));
        rbButton1.setOnClickListener(this);
        rbButton2.setOnClickListener(this);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The first button's id selects ranking and any other id selects newest;
                // re-selecting the current tab returns early.
                if (checkedId == R.id.rb_button1) {
                    if (index == INDEX_PAIHANG) {
                        return;
                    }
                    index = INDEX_PAIHANG;
                } else {
                    if (index == INDEX_ZUIXIN) {
                        return;
                    }
                    index = INDEX_ZUIXIN;
                }
                isRefresh = true;
                currentPlayPostion = -1;
                loadData();
            }
        });
        // 下拉刷新效果
        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshView.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright,
                R.color.black, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeRefreshView.setItemCount(pageSize);
        swipeRefreshView.measure(0, 0);

        // Shows the spinner for the initial load started at the end of this method.
        swipeRefreshView.setRefreshing(true);

        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 and replaces the list.
                isRefresh = true;
                loadData();
            }
        });

        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more leaves isRefresh as it is, which is false after any finished request,
                // so this appends the next page.
                loadData();
            }
        });
        OpenWordService.sendPauseBroadcast(this);

        // The adapter must exist before loadData runs, since its success handler calls
        // notifyDataSetChanged.
        musicItemAdapter = new MusicItemAdapter();
        listView.setAdapter(musicItemAdapter);
        musicConnector = new MusicConnector();
        Intent intent = new Intent();
        intent.setClass(this, MusicService.class);
        // Binding is asynchronous. musicService stays null until
        // MusicConnector.onServiceConnected, and row taps change no playback until then.
        bindService(intent, musicConnector, Context.BIND_AUTO_CREATE);
        loadData();
    }

    /**
     * Fetches the free download count and the stored email once on create. This response and the
     * dialog's onCreate both write the dialog views, so whichever happens later fills them.
     */
    private void loadDownInfo() {
        HttpParams params = new HttpParams();
        String url = MyApplication.apiBaseUrl + "musicDownloadInfo.do";
        OkGo.post(url).tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int responseCode, String message, JSONObject response, String json) throws Exception {
                // getInt and getString throw if a key is missing, which ends the handler before
                // any view is updated.
                freeDownCount = response.getInt("freeDownCount");
                email = response.getString("email");
                if (edtEmail != null) {
                    edtEmail.setText(email);
                }
                if (tvFreeDownCount != null) {
                    // Example: freeDownCount 3 shows the weekly text with 3 in the highlight
                    // colour, while -1 shows the all-free text.
                    tvFreeDownCount.setText(freeDownCount == -1 ? Html.fromHtml("您是婚语VIP，可免费下载所有婚礼音乐") : Html.fromHtml("您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
                }
                if (tvMusicVip != null && freeDownCount == -1) {
                    tvMusicVip.setText("您是婚语VIP，可免费下载所有婚礼音乐");
                }
            }
        });
    }

    /**
     * Builds the list request from isRefresh, pageNo, pageSize, musicTypeId and index. Example: on
     * the ranking tab with pageNo 2 and isRefresh false, it posts pageNo 3, pageSize 20 and type 2
     * to listMusicItem.do.
     */
    @Override
    protected void loadData() {
        super.loadData();
        HttpParams httpParams = new HttpParams();
        if (isRefresh) {
            swipeRefreshView.setRefreshing(true);
            pageNo = 1;
            httpParams.put("pageNo", 1);
        } else {
            httpParams.put("pageNo", pageNo + 1);
        }
        httpParams.put("pageSize", pageSize);
        httpParams.put("musicTypeId", musicTypeId);
        // Ranking maps to type 2 and newest to type 1; the collected tab sends no type and uses
        // its own endpoint.
        if (index == INDEX_PAIHANG) {
            httpParams.put("type", 2);
        } else if (index == INDEX_ZUIXIN) {
            httpParams.put("type", 1);
        }
        String urlStr = "listMusicItem.do";
        if (index == INDEX_COLLECT) {
            urlStr = "listCollectMusicItem.do";
        }
        String url = MyApplication.apiBaseUrl + urlStr;

        OkGo.post(url).tag(this).params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int responseCode, String message, JSONObject response, String json) throws Exception {
                JSONArray array = response.getJSONArray("musicItemList");
                // A refresh clears the old rows only once the new response has arrived, so a
                // failed refresh keeps what was shown.
                if (isRefresh) {
                    listData.clear();
                } else {
                    // Example: with pageNo 3, a request for page 4 that returns no items leaves
                    // pageNo at 3, so the next load-more asks for page 4 again.
                    if (array.length() > 0) {
                        pageNo++;
                    }
                }

                // A row that fails to convert stops the loop. Rows added before it are kept, and
                // the adapter is still notified.
                try {
                    Map<String, String> map = null;
                    for (int i = 0; i < array.length(); ++i) {
                        map = JsonUtils.jsonToMap(array.getJSONObject(i));
                        listData.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                musicItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                ToastUtil.showError(errorMessage);
            }

            @Override
            public void onAfter(String json, Exception e) {
                super.onAfter(json, e);
                isRefresh = false;
                if (swipeRefreshView != null) {
                    swipeRefreshView.setLoading(false);
                    if (swipeRefreshView.isRefreshing()) {
                        swipeRefreshView.setRefreshing(false);
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // musicTypeId must be read before initView, whose final loadData call sends it.
        musicTypeId = getIntent().getStringExtra("musicTypeId");
        initView();
        loadDownInfo();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if the service had connected and set musicService.
        unbindService(musicConnector);
        if (musicService != null) {
            musicService.stop();
        }
        super.onDestroy();
    }

    /**
     * Rows come from listData. The row matching currentPlayPostion is drawn as playing, with its
     * seek bar, loading label and accent colours.
     */
    class MusicItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MusicItemViewHolder holder;
            // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new MusicItemViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.music_play_item, null);
                holder.rootView = convertView.findViewById(R.id.root_view);
                holder.lLeft = convertView.findViewById(R.id.lLeft);
                holder.sbMusicProgress = (SeekBar) convertView.findViewById(R.id.sbMusicProgress);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvSecond = (TextView) convertView.findViewById(R.id.tv_second);
                holder.tvLoad = (TextView) convertView.findViewById(R.id.tv_load);
                holder.ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
                holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (MusicItemViewHolder) convertView.getTag();
            }
            final Map<String, String> item = listData.get(position);
            holder.tvName.setText(item.get("name"));
            // Splits a duration in seconds into hours, minutes and seconds and leaves out zero
            // parts. Example: 3725 gives hour 1 with 125 left, then minute 2 and second 5, shown
            // as 1时2分5秒; 3605 gives 1时5秒; 0 gives an empty label. A missing or non-numeric second
            // value makes parseInt throw.
            int second = Integer.parseInt(item.get("second"));
            int hour = second / 3600;
            if (hour > 0) {
                second = second % 3600;
            }
            int minute = second / 60;
            if (minute > 0) {
                second = second % 60;
            }
            String tiem = "";
            if (hour > 0) {
                tiem += hour + "时";
            }
            if (minute > 0) {
                tiem += minute + "分";
            }
            if (second > 0) {
                tiem += second + "秒";
            }
            holder.tvSecond.setText(tiem);

            // isCollect "1" draws the selected star; any other value draws the normal star.
            if (TextUtils.equals(item.get("isCollect"), "1")) {//已收藏
                holder.ivCollect.setImageResource(R.mipmap.ic_start_sel);
            } else {//未收藏
                holder.ivCollect.setImageResource(R.mipmap.ic_start_nor);
            }
            holder.ivCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.checkLogin(MusicPlayActivity.this)) {
                        StatisticsUtil.onEvent("5me_5_06_itemCollect");
                        // Only exactly "0" sends a collect request. Any other value, including a
                        // missing key, sends uncollect.
                        if (TextUtils.equals(item.get("isCollect"), "0")) {//未收藏，则进行收藏
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("musicItemId", item.get("musicItemId"));
                            String url = MyApplication.apiBaseUrl + "collectMusic.do";

                            OkGo.post(url).tag(MusicPlayActivity.this).params(httpParams).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int responseCode, String message, JSONObject response, String json) throws Exception {
                                    // Updating the shared map keeps the new state when the row is
                                    // redrawn or recycled.
                                    item.put("isCollect", "1");
                                    holder.ivCollect.setImageResource(R.mipmap.ic_start_sel);
                                    ToastUtil.showSuccess("收藏成功");
                                }
                            });
                        } else {
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("musicItemId", item.get("musicItemId"));
                            String url = MyApplication.apiBaseUrl + "uncollectMusic.do";

                            OkGo.post(url).tag(MusicPlayActivity.this).params(httpParams).execute(new JsonCallback() {
                                @Override
                                public void onSuccess(int responseCode, String message, JSONObject response, String json) throws Exception {
                                    item.put("isCollect", "0");
                                    holder.ivCollect.setImageResource(R.mipmap.ic_start_nor);
                                    ToastUtil.showSuccess("取消收藏成功");
                                }
                            });
                        }
                    }
                }
            });
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginChecker.checkLogin(MusicPlayActivity.this)) {
                        if (downLoadDialog == null) {
                            downLoadDialog = new DownLoadDialog(MusicPlayActivity.this);
                        }
                        if (!downLoadDialog.isShowing()) {
                            // The item id is captured only when the dialog is not already showing,
                            // so a second tap cannot change which item an open dialog downloads.
                            downMusicItemId = listData.get(position).get("musicItemId");
                            downLoadDialog.show();
                        }
                        StatisticsUtil.onEvent("5me_5_07_download");
                    }
                }
            });

            // currentPlayPostion -1 matches no row, so every row draws as idle.
            if (currentPlayPostion == position) {
                holder.sbMusicProgress.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.colorAccent));
                holder.tvSecond.setTextColor(getResources().getColor(R.color.colorAccent));
                holder.ivPlay.setImageResource(R.mipmap.ic_music_progress);
                holder.sbMusicProgress.setVisibility(View.VISIBLE);
                holder.lLeft.setVisibility(View.VISIBLE);
            } else {
                holder.sbMusicProgress.setVisibility(View.GONE);
                holder.lLeft.setVisibility(View.INVISIBLE);
                holder.sbMusicProgress.setVisibility(View.GONE);
                holder.ivPlay.setImageResource(R.mipmap.ic_music_play);
                holder.tvName.setTextColor(getResources().getColor(R.color.black));
                holder.tvSecond.setTextColor(getResources().getColor(R.color.gray999));
            }
            // The loading label shows on the current row until onPrepared hides it again.
            holder.tvLoad.setVisibility(currentPlayPostion == position ? View.VISIBLE : View.GONE);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicService != null) {
                        // Tapping the row that is playing stops it. Tapping any other row, or the
                        // current row when it is not playing, starts that item's url and rebinds
                        // the seek callback to this row's holder.
                        if (musicService.isPlaying() && currentPlayPostion == position) {
                            currentPlayPostion = -1;
                            musicService.stop();
                        } else {
                            currentPlayPostion = position;
                            holder.tvLoad.setVisibility(View.VISIBLE);
                            musicService.play(item.get("url"));
                            musicService.setSeekCallBack(new MusicService.SeekCallBack() {
                                @Override
                                public void callBack(int position) {
                                    holder.sbMusicProgress.setProgress(position);
                                }

                                @Override
                                public void onPrepared() {
                                    holder.tvLoad.setVisibility(View.GONE);
                                }
                            });
                        }

                    }
                    // Redraws every row, so the previously playing row goes back to idle and the
                    // new one shows its progress.
                    musicItemAdapter.notifyDataSetChanged();
                }
            });

            holder.sbMusicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.debug("MusicPlayActivity", "progress=" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.debug("MusicPlayActivity", "拖动开始：" + seekBar.getProgress());
                }

                // Only the final position of a drag is sent to the service, not each intermediate
                // progress change.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.debug("MusicPlayActivity", "拖动结束" + seekBar.getProgress());
                    if (musicService != null) {
                        musicService.seekTo(seekBar.getProgress());
                    }
                }
            });

            return convertView;
        }

        /**
         * Views of one row, cached in the row's tag.
         */
        class MusicItemViewHolder {
            View rootView;
            View lLeft;
            SeekBar sbMusicProgress;
            TextView tvName;
            TextView tvSecond;
            TextView tvLoad;
            ImageView ivDownload;
            ImageView ivCollect;
            ImageView ivPlay;
            ImageView ivDelete;
        }
    }

    MusicConnector musicConnector = null;
    private MusicService musicService;
    /**
     * Position in listData of the row last started, or -1 when none. Row taps set and clear it,
     * and tab changes reset it.
     */
    private int currentPlayPostion = -1;

    /**
     * Holds the service reference obtained from MusicService.MyMusicBinder while the binding is
     * connected, and nulls it when the connection drops.
     */
    private class MusicConnector implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MyMusicBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    }

    /**
     * Download dialog opened from a row's download icon. Its onCreate runs on the first show: it
     * wires the buttons, fills the email and quota views from the static fields, and checks the
     * email before asking for a download.
     */
    class DownLoadDialog extends BaseDialog {
        public DownLoadDialog(Context context) {
            super(context, R.style.MessageDialog);
        }

        public DownLoadDialog(Context context, int theme) {
            super(context, R.style.MessageDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(MusicPlayActivity.this).inflate(R.layout.dialog_download, null, false);
            setContentView(view);
            TextView textView = (TextView) view.findViewById(com.aliyun.vodplayer.R.id.textView);
            textView.setText(Html.fromHtml("上传10首音乐，可以获得<font color='#f55e54'>2个月VIP权限</font>"));
            view.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent(MusicUploadActivity.class);
                    StatisticsUtil.onEvent("5me_5_08_upload");
                }
            });

            view.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the download dialog, then opens a share popup whose link carries the
                    // current access token.
                    downLoadDialog.dismiss();
                    //邀请
                    final SharePopupWindow sharePopupWindow;
                    String url = MyApplication.webBaseUrl + "appweb/musicInvite.do?accessToken=" + AppPreferenceStore.getAccessToken();
                    sharePopupWindow = new SharePopupWindow(MusicPlayActivity.this, MusicPlayActivity.this, "我正在用“婚语”婚礼人工具，推荐给你。", "策划师找主持、四大金刚、档期管理、团队管理", null, url, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {

                        }
                    });
                    sharePopupWindow.show(MusicPlayActivity.this);
                    StatisticsUtil.onEvent("5me_5_09_invite");
                }
            });

            view.findViewById(R.id.btn_vip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 开通VIP
                    Map<String, Object> map = new HashMap<>();
                    // enterType 2 is handed to MusicVipActivity through startIntent.
                    map.put("enterType", 2);
                    startIntent(MusicVipActivity.class, map);
                    StatisticsUtil.onEvent("5me_5_10_vip");
                }
            });

            // Assigned to the activity fields so that loadDownInfo can still update them if its
            // response arrives after this.
            edtEmail = (EditText) view.findViewById(R.id.edt_email);
            if (edtEmail != null) {
                edtEmail.setText(email);
            }
            tvFreeDownCount = (TextView) view.findViewById(R.id.tv_freeDownCount);
            tvMusicVip = (TextView) view.findViewById(R.id.tv_music_vip);
            if (tvFreeDownCount != null) {
                tvFreeDownCount.setText(freeDownCount == -1 ? Html.fromHtml("您是婚语VIP，可免费下载所有婚礼音乐") : Html.fromHtml("您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
            }
            if (tvMusicVip != null && freeDownCount == -1) {
                tvMusicVip.setText("您是婚语VIP，可免费下载所有婚礼音乐");
            }

            // Checks run in this order: empty email, then email format, then quota. The dialog is
            // closed only after the email passes both checks.
            view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String edtEmailStr = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(edtEmailStr)) {
                        ToastUtil.showError("请输入音乐下载邮箱");
                        return;
                    }
                    Pattern p = Pattern
                            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                    Matcher m = p.matcher(edtEmailStr);
                    if (!m.matches()) {
                        ToastUtil.showError("请输入正确的邮箱地址");
                        return;
                    }
                    if (downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    // A quota of 0 shows the VIP prompt and sends nothing; -1 or any positive
                    // count goes on to the request.
                    if (freeDownCount == 0) {
                        AlertDialog alertDialog = new AlertDialog(MusicPlayActivity.this).builder()
                                .setTitle("提示")
                                .setMsg("婚礼音乐仅婚语VIP会员免费下载，您可以选择开通VIP，即可免费下载所有婚礼音乐。")
                                .setCancelable(false)
                                .setPositiveButton("开通VIP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 开通VIP
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("enterType", 2);
                                        startIntent(MusicVipActivity.class, map);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                        alertDialog.show();
                    } else {
                        HttpParams httpParams = new HttpParams();
                        httpParams.put("musicItemId", downMusicItemId);
                        httpParams.put("email", edtEmailStr);
                        String url = MyApplication.apiBaseUrl + "musicDownload.do";

                        OkGo.post(url).tag(MusicPlayActivity.this).params(httpParams).execute(new ProgressJsonCallback(MusicPlayActivity.this, "下载音乐"){
                            @Override
                            public void onSuccess(int responseCode, String message, JSONObject response, String json) throws Exception {
                                // The response may omit freeDownCount or set it to null, so the
                                // shown count is updated only when it is present.
                                if (!response.isNull("freeDownCount")){
                                    freeDownCount = response.getInt("freeDownCount");
                                    if (tvFreeDownCount != null) {
                                        tvFreeDownCount.setText(freeDownCount == -1 ? Html.fromHtml("您是婚语VIP，可免费下载所有婚礼音乐") : Html.fromHtml("您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
                                    }
                                }
                                // The success message is shown whether or not the count came back.
                                showAlertDialog("下载音乐成功！音乐已通过邮件发送到您的邮箱中！");
                            }
                        });
                    }
                }
            });
        }

    }

}
