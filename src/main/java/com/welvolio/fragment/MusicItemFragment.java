/*
 * Shows one tab of a paged music list, plays a track inline, collects or uncollects items and
 * requests downloads by email. Pages come from loadMusicItems, which either replaces or appends to
 * musicItems and then redraws the list through MusicItemAdapter; onCreate, pull-to-refresh,
 * load-more and a first broadcast start it. Playback state lives in static fields shared by every
 * instance, so one player serves all tabs, and the playing row is identified by playingTabType
 * plus playingPosition. The download dialog reads the static free-download count and email that
 * loadDownloadInfo fills in, and the download reply can write the count back. Receivers registered
 * in onCreateView are unregistered in onDestroyView.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.activity.MusicUploadActivity;
import com.welvolio.activity.MusicVipActivity;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.audio.AudioPlayer;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.RefreshAndLoadMoreListView;
import com.welvolio.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicItemFragment extends BaseFragment {

    /**
     * One player for all instances; a play tap creates it when none exists, and a stop sets it
     * back to null.
     */
    private static AudioPlayer musicPlayer = null;
    /**
     * Tab index of the instance that last handled a play tap; with playingPosition it tells each
     * adapter whether one of its rows is the playing one.
     */
    private static int playingTabType = -1;
    /**
     * List position of the playing row, or -1 after a stop or before any play.
     */
    public static int playingPosition = -1;
    /**
     * Row views of the playing item; getView re-points it whenever a recycled view is bound to the
     * playing position, so highlight changes reach the view that is on screen.
     */
    private static MusicItemAdapter.ViewHolder playingHolder = null;
    /**
     * Free downloads left, as sent by the server: -1 is shown as VIP with unlimited downloads, 0
     * makes the dialog offer VIP instead of downloading, and other values are shown as this week's
     * remaining count.
     */
    public static int freeDownCount = 0;
    /**
     * Download email from musicDownloadInfo.do, used to pre-fill the dialog's input.
     */
    public static String userEmail = "";
    /**
     * screenHeight is reduced to the shorter screen edge in onCreateView.
     */
    int screenHeight, screenWidth;

    private RefreshAndLoadMoreListView listView;

    private MusicItemAdapter adapter;

    /**
     * Tab index from the "index" argument; it picks the type parameter of the list request, the
     * broadcast action names and which tab owns the shared player.
     */
    private int tabType = 0;
    /**
     * Category from the arguments; 0 switches the list request to the collected-items endpoint.
     */
    private int musicTypeId = 0;

    RefreshReceiver refreshReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;

    public MusicItemFragment() {
        new Handler();
    }

    /**
     * pageNo is the last page appended; a refresh resets it to 1, and a load-more asks for pageNo
     * + 1 but advances it only after that page returns items.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Set by onLoadMore and cleared in onAfter, so only one load-more request runs at a time.
     */
    private boolean loading = false; //是否正在加载数据
    private boolean firstLoad = true; //第一次加载数据
    /**
     * Decides in onSuccess whether the reply replaces or extends the list; onAfter sets it back to
     * false after every response.
     */
    private boolean isRefresh = true; //是否是刷新数据

    /**
     * Each row is a flat map of one item's JSON; keys read here are name, second, url, musicItemId
     * and isCollect, and isCollect is rewritten locally after collect calls.
     */
    private List<Map<String, String>> musicItems = new ArrayList<Map<String, String>>();

    /**
     * 加载音乐列表
     */
    private void loadMusicItems() {
        HttpParams params = new HttpParams();

        // Example: after two successful load-mores pageNo is 3, so a load-more sends 4, while a
        // refresh resets pageNo and sends 1.
        if (isRefresh) {
            pageNo = 1;
            params.put("pageNo", pageNo, new boolean[0]);
        } else {
            params.put("pageNo", pageNo + 1, new boolean[0]);
        }
        params.put("pageSize", pageSize, new boolean[0]);

        params.put("musicTypeId", musicTypeId, new boolean[0]);
        // Tab 0 sends type 2, tab 1 sends type 1, and any other tab sends no type.
        if (tabType == 0) {
            params.put("type", 2, new boolean[0]);
        } else if (tabType == 1) {
            params.put("type", 1, new boolean[0]);
        }
        String methodName = "listMusicItem.do";
        if (musicTypeId == 0) {
            methodName = "listCollectMusicItem.do";
        }
        // Tagging with the fragment groups every request of this instance under one OkGo tag.
        OkGo.<String>post(MyApplication.apiUrl + methodName).tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onAfter(String content, Exception e) {
                super.onAfter(content, e);
                // Runs after success and error alike, so the indicators close and the load-more
                // guard clears even when the request fails.
                loading = false;
                isRefresh = false;
                // listView is nulled in onDestroy, so a reply arriving after that skips the
                // indicator calls.
                if (listView != null) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            }

            @Override
            public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                JSONArray dataArray = jsonObject.getJSONArray("musicItemList");
                // A refresh drops the old rows before adding the new page; an append advances
                // pageNo only for a non-empty page, so an empty page is asked for again on the
                // next load-more.
                if (isRefresh) {
                    musicItems.clear();
                } else {
                    if (dataArray.length() > 0) pageNo++;
                }
                // A failing element stops the loop but keeps the rows parsed before it, and the
                // list is still redrawn below.
                try {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        Map<String, String> map = JsonUtils.jsonToMap(dataObj);
                        musicItems.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Download dialog, created on the first download tap and reused; Dialog.onCreate runs when it
     * is first shown and stores its email field and count labels in fragment fields so later
     * replies can update them.
     */
    class DownLoadDialog extends BaseDialog {
        public DownLoadDialog(Context context) {
            super(context, R.style.DialogStyle2);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_free_down, null, false);

            setContentView(view);

            TextView textView = view.findViewById(R.id.textView);
            textView.setText(Html.fromHtml("上传10首音乐，可以获得<font color='#f55e54'>2个月VIP权限</font>"));
            Button uploadButton = (Button) view.findViewById(R.id.upload_button);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(MusicUploadActivity.class);
                    StatisticsUtil.onEvent("5me_5_08_upload");
                }
            });
            Button inviteButton = (Button) view.findViewById(R.id.invite_button);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog first leaves only the share popup on screen.
                    downLoadDialog.dismiss();
                    // The invite link carries the stored access token as a query parameter.
                    String url = MyApplication.webUrl
                            + "appweb/musicInvite.do?accessToken=" + AppPreferenceStore.getAccessToken();
                    // Both share callbacks are empty, so nothing here reacts to the share result.
                    new SharePopupWindow(getActivity(), getActivity(),
                            "我正在用“婚语”婚礼人工具，推荐给你。",
                            "策划师找主持、四大金刚、档期管理、团队管理", null, url, new ShareHelper.ShareCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void start() {

                        }
                    }).show(getActivity());
                    StatisticsUtil.onEvent("5me_5_09_invite");
                }
            });
            Button vipButton = (Button) view.findViewById(R.id.vip_button);
            vipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // enterType 2 is passed to the VIP screen; the no-free-downloads prompt below
                    // sends the same value.
                    Map<String, Object> extraMap = new HashMap<>();
                    extraMap.put("enterType", 2);
                    openActivityWithExtras(MusicVipActivity.class, extraMap);
                    StatisticsUtil.onEvent("5me_5_10_vip");
                }
            });

            // These views are kept in fragment fields; the null checks here and in
            // loadDownloadInfo cover a layout without them and a dialog not yet created.
            emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
            if (emailEditText != null) {
                emailEditText.setText(userEmail);
            }

            freeCountTextView = (TextView) view.findViewById(R.id.saleState);
            vipTextView = (TextView) view.findViewById(R.id.vip_text_view);
            if (freeCountTextView != null) {
                // -1 shows the VIP line; any other value, including 0, shows the weekly remaining
                // count.
                freeCountTextView.setText(freeDownCount == -1 ? Html.fromHtml("您是婚语VIP，可免费下载所有婚礼音乐")
                        : Html.fromHtml("您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
            }
            if (vipTextView != null && freeDownCount == -1) {
                vipTextView.setText("您是婚语VIP，可免费下载所有婚礼音乐");
            }
            // This button's handler submits the download: it checks the email, then either offers
            // VIP or sends the request.
            Button closeButton = view.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String email = emailEditText.getText().toString().trim();
                    // Empty or whitespace-only input stops here with a toast and the dialog stays
                    // open.
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.show("请输入音乐下载邮箱");
                        return;
                    }

                    // The pattern takes a local part of letters, digits, underscore, hyphen and
                    // dot, then either a bracketed dotted-number prefix or dot-terminated domain
                    // labels, ending in 2 to 4 letters or 1 to 3 digits with an optional closing
                    // bracket, so a domain without any dot is rejected.
                    Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                    Matcher matcher = emailPattern.matcher(email);
                    if (!matcher.matches()) {
                        ToastUtil.show("请输入正确的邮箱地址");
                        return;
                    }

                    // Once the address passes, the dialog closes whichever branch follows.
                    if (downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }
                    // Only exactly 0 blocks the download; -1 and positive counts both go to the
                    // server.
                    if (freeDownCount == 0) {
                        new AlertDialog(getActivity()).builder().setTitle("提示")
                                .setMsg("婚礼音乐仅婚语VIP会员免费下载，您可以选择开通VIP，即可免费下载所有婚礼音乐。").setCancelable(false)
                                .setPositiveButton("开通VIP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> extraMap = new HashMap<>();
                                        extraMap.put("enterType", 2);
                                        openActivityWithExtras(MusicVipActivity.class, extraMap);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        HttpParams params = new HttpParams();
                        // currentMusicItemId was set by the row's download button just before the
                        // dialog was shown.
                        params.put("musicItemId", currentMusicItemId, new boolean[0]);
                        params.put("email", email, new boolean[0]);
                        OkGo.<String>post(MyApplication.apiUrl + "musicDownload.do").tag(MusicItemFragment.this).params(params).
                                execute(new ProgressJsonCallback(getActivity(), "下载音乐") {

                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                                        // The reply may omit the new count; the label is refreshed
                                        // only when it is present, and the success alert shows
                                        // either way.
                                        if (!jsonObject.isNull("freeDownCount")) {
                                            freeDownCount = jsonObject.getInt("freeDownCount");
                                            if (freeCountTextView != null) {
                                                freeCountTextView.setText(Html.fromHtml(freeDownCount
                                                        == -1 ? "您是婚语VIP，可免费下载所有婚礼音乐"
                                                        : "您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
                                            }
                                        }
                                        showAlert("下载音乐成功！音乐已通过邮件发送到您的邮箱中！");
                                    }
                                });
                    }

                }
            });
        }
    }

    /**
     * Created by the first download tap and reused for later ones.
     */
    DownLoadDialog downLoadDialog = null;

    /**
     * Item id the dialog downloads; set from the row each time the dialog opens.
     */
    private String currentMusicItemId = "";

    /**
     * Creates a tab with only an index; musicTypeId then stays 0, so this tab requests collected
     * items.
     */
    public static MusicItemFragment newInstance(int index) {

        MusicItemFragment fragment = new MusicItemFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates a tab for one category; index still selects the type parameter and the broadcast
     * names.
     */
    public static MusicItemFragment newInstanceWithType(int musicTypeId, int index) {
        MusicItemFragment fragment = new MusicItemFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("musicTypeId", musicTypeId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 更新音乐播放数量
     */
    private void updatePlayCount(final String musicItemId) {
        // Reports a play to the server; nothing here handles the reply.
        HttpParams params = new HttpParams();
        params.put("musicItemId", musicItemId, new boolean[0]);
        OkGo.<String>post(MyApplication.apiUrl + "updateMusicPlayCount.do").tag(this).params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the tab stays 0 and musicTypeId stays 0.
        Bundle args = getArguments();
        if (args != null) {
            tabType = args.getInt("index", 0);
            musicTypeId = args.getInt("musicTypeId", 0);
        }
        // Tabs 0 and 2 load at once; other tabs wait for their first refresh broadcast.
        if (tabType == 0 || tabType == 2)
            loadMusicItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Action names end with the tab index, so each broadcast reaches only the instance for
        // that tab; every registration here is paired with an unregistration in onDestroyView.
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("musicItemFragment" + tabType);
        getActivity().registerReceiver(refreshReceiver, intentFilter);

        scrollTopReceiver = new ScrollTopReceiver();
        IntentFilter scrollTopFilter = new IntentFilter();
        scrollTopFilter.addAction("musicItemScrollTopFragment" + tabType);
        getActivity().registerReceiver(scrollTopReceiver, scrollTopFilter);

        // Pixel sizes of the display; the next lines keep the shorter edge, for example 1080 on a
        // 1080 by 1920 portrait screen.
        screenHeight = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        screenHeight = (screenHeight > screenWidth ? screenWidth : screenHeight);

        View view = inflater.inflate(R.layout.fragment_music, null);

        listView = view.findViewById(R.id.listView);
        adapter = new MusicItemAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = musicItems.get(position);
            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.line_height));
        listView.setonRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                // With exactly three rows, load-more only closes the indicators and sends no
                // request.
                if (musicItems.size() == 3) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                } else if (!loading) {
                    loading = true;
                    isRefresh = false;
                    loadMusicItems();
                }
            }

            @Override
            public void onRefresh() {
                // A refresh skips the loading guard and resets paging through isRefresh.
                isRefresh = true;
                loadMusicItems();
            }
        });
        // The indicator is closed by onRefreshComplete in the onAfter of loadMusicItems.
        listView.showRefreshView();
        // Every view creation fetches the download quota and email again.
        loadDownloadInfo();
        return view;
    }


    private void loadDownloadInfo() {

        HttpParams params = new HttpParams();

        OkGo.<String>post(MyApplication.apiUrl + "musicDownloadInfo.do").tag(this).params(params).
                execute(new JsonCallback() {

                    @Override
                    public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                        // getInt and getString throw when a key is missing, which ends onSuccess
                        // before the views are updated.
                        freeDownCount = jsonObject.getInt("freeDownCount");
                        userEmail = jsonObject.getString("email");
                        // The dialog views exist only after the dialog has been shown once, hence
                        // the null checks.
                        if (emailEditText != null) emailEditText.setText(userEmail);
                        if (freeCountTextView != null) {
                            freeCountTextView.setText(freeDownCount == -1 ? Html.fromHtml("您是婚语VIP，可免费下载所有婚礼音乐") :
                                    Html.fromHtml("您本周还可免费下载<font color='#f55e54'>" + freeDownCount + "</font>首音乐"));
                        }
                        if (vipTextView != null && freeDownCount == -1) {
                            vipTextView.setText("您是婚语VIP，可免费下载所有婚礼音乐");
                        }
                    }
                });

    }

    /**
     * Set by DownLoadDialog.onCreate and read by both replies that update the quota.
     */
    TextView freeCountTextView, vipTextView;
    EditText emailEditText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is shared, so only the tab that is playing stops it.
        if (musicPlayer != null && playingTabType == tabType) {
            musicPlayer.stop();
            musicPlayer = null;
            playingPosition = -1;
            playingHolder = null;
        }
        // Nulling the list lets late loadMusicItems replies skip their indicator calls.
        listView = null;
    }


    /**
     * First load for tabs that do not load in onCreate; after one broadcast, further ones are
     * ignored even if that load failed.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //仅在首次收到广播时加载数据
            if (firstLoad) {
                firstLoad = false;
                loadMusicItems();
            }
        }
    }

    /**
     * Scrolls the list back to the top on the tab's scroll-top broadcast; it uses listView
     * directly and relies on onDestroyView unregistering it before onDestroy nulls the list.
     */
    class ScrollTopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //列表返回到顶部
            listView.setSelection(0);
            // The selection jumps at once, including past any header, and then a smooth scroll to
            // position 0 starts.
            listView.setSelectionAfterHeaderView();
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are created anew in each onCreateView, so each one is removed here.
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(scrollTopReceiver);
    }


    /**
     * Binds musicItems to rows and attaches the play, download and collect handlers of each row;
     * all playback bookkeeping goes through the static fields.
     */
    class MusicItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Object getItem(int item) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder currentHolder;
            // Recycled rows keep their ViewHolder in the view tag, so the lookups run only when a
            // new row is inflated.
            if (view == null) {
                currentHolder = new ViewHolder();

                view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fragment_musicitem_item, null);

                currentHolder.playArea = view.findViewById(R.id.play_area);

                currentHolder.progressLayout = view.findViewById(R.id.progress_layout);

                currentHolder.seekBar = view.findViewById(R.id.seekBar);

                currentHolder.nameText = view.findViewById(R.id.musicName);
                currentHolder.durationText = view.findViewById(R.id.duration);


                currentHolder.downloadButton = view.findViewById(R.id.download_button);
                currentHolder.collectButton = view.findViewById(R.id.collect_button);
                currentHolder.playButton = view.findViewById(R.id.play_button);
                ImageView read_more = view.findViewById(R.id.read_more);
                view.setTag(currentHolder);
            } else {
                currentHolder = (ViewHolder) view.getTag();
            }

            final Map<String, String> item = musicItems.get(position);

            currentHolder.nameText.setText(item.get("name"));
            // "second" must hold a numeric string; Integer.parseInt throws on anything else,
            // including a missing key.
            int second = Integer.parseInt(item.get("second"));
            // Splits the seconds into hours, minutes and seconds and drops zero parts: 3725 gives
            // 1时2分5秒, 60 gives 1分, and 0 gives an empty string.
            int h = 0;
            if (second / 3600 > 0) {
                h = second / 3600;
                second = second % 3600;
            }
            int m = 0;
            if (second / 60 > 0) {
                m = second / 60;
                second = second % 60;
            }
            int s = 0;
            if (second > 0) {
                s = second;
            }
            String duration = "";
            if (h > 0) {
                duration = h + "时";
            }
            if (m > 0) {
                duration += m + "分";
            }
            if (s > 0) {
                duration += s + "秒";
            }

            // Recycled rows are reset on every bind; the bound row takes the playing look and
            // becomes playingHolder only when it is the playing position of the tab that owns the
            // player.
            if (playingTabType == tabType
                    && playingPosition == position) {

                currentHolder.seekBar.setVisibility(View.VISIBLE);
                currentHolder.nameText.setTextColor(getResources().getColor(R.color.main_color));
                currentHolder.playButton.setImageResource(R.mipmap.icon_music_play);
                currentHolder.seekBar.setVisibility(View.VISIBLE);
                currentHolder.progressLayout.setVisibility(View.VISIBLE);
                playingHolder = currentHolder;
            } else {
                currentHolder.seekBar.setVisibility(View.GONE);
                currentHolder.progressLayout.setVisibility(View.INVISIBLE);
                currentHolder.seekBar.setVisibility(View.GONE);
                currentHolder.playButton.setImageResource(R.mipmap.icon_music_pause);
                currentHolder.nameText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
            }
            currentHolder.durationText.setText(duration);


            // Only "1" shows as collected; any other value, including a missing key, shows as not
            // collected.
            if (TextUtils.equals(item.get("isCollect"), "1")) {
                currentHolder.collectButton.setImageResource(R.mipmap.icon_collected);
            } else {
                currentHolder.collectButton.setImageResource(R.mipmap.icon_uncollected);
            }

            // Tapping the playing row stops and drops the player; tapping another row
            // un-highlights the previous one, highlights this one, hands over the seek bar and
            // plays the new URL.
            currentHolder.playArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent("5me_5_04_play");
                    // The stop branch acts only when playingHolder is set, and the player is
                    // dropped so the next play tap builds a new one.
                    if (playingTabType == tabType && playingPosition == position) {
                        if (playingHolder != null) {
                            playingHolder.progressLayout.setVisibility(View.INVISIBLE);
                            playingHolder.seekBar.setVisibility(View.GONE);
                            playingHolder.playButton.setImageResource(R.mipmap.icon_music_pause);
                            playingHolder.nameText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                            if (musicPlayer != null) {
                                musicPlayer.stop();
                                musicPlayer = null;
                            }
                            playingPosition = -1;
                        }
                    } else {
                        if (musicPlayer == null) {
                            musicPlayer = new AudioPlayer();
                        }

                        // The previous row is reset whichever tab it belongs to, since
                        // playingHolder is static.
                        if (playingPosition != -1) {
                            if (playingHolder != null) {
                                playingHolder.progressLayout.setVisibility(View.INVISIBLE);
                                playingHolder.seekBar.setVisibility(View.GONE);
                                playingHolder.playButton.setImageResource(R.mipmap.icon_music_pause);
                                playingHolder.nameText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));

                            }
                        }

                        playingHolder = currentHolder;

                        playingPosition = position;
                        playingHolder.nameText.setTextColor(getResources().getColor(R.color.main_color));
                        playingHolder.playButton.setImageResource(R.mipmap.icon_music_play);
                        playingHolder.seekBar.setVisibility(View.VISIBLE);
                        playingHolder.progressLayout.setVisibility(View.VISIBLE);

                        // The new row's seek bar is handed to the player before play is posted.
                        if (musicPlayer != null) {
                            musicPlayer.bindSeekBar(playingHolder.seekBar);
                        }


                        playingHolder.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
                        // Playback starts in a posted task after this click handler returns; a
                        // null url skips playing while the row still shows as playing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (musicPlayer != null && item.get("url") != null)
                                    musicPlayer.play(item.get("url"));
                            }
                        });
                        // The play count is reported when the tap is handled, not when audio
                        // starts.
                        updatePlayCount(item.get("musicItemId"));
                    }
                    // Set after both branches, so the tab is recorded as owner even when the tap
                    // stopped playback.
                    playingTabType = tabType;
                }
            });


            currentHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item id changes only when the dialog is not showing, so a tap while it
                    // is open keeps the earlier item.
                    if (downLoadDialog == null) {
                        downLoadDialog = new DownLoadDialog(getActivity());
                    }
                    if (!downLoadDialog.isShowing()) {
                        currentMusicItemId = musicItems.get(position).get("musicItemId");
                        downLoadDialog.show();
                    }
                    StatisticsUtil.onEvent("5me_5_07_download");
                }
            });
            currentHolder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent("5me_5_06_itemCollect");
                    BaseRequest postRequest;
                    JsonCallback jsonCallback;
                    // isCollect "0" sends collect; any other value, including "1", sends
                    // uncollect.
                    if (TextUtils.equals(item.get("isCollect"), "0")) {
                        HttpParams params = new HttpParams();
                        params.put("musicItemId", item.get("musicItemId"), new boolean[0]);
                        postRequest = OkGo.<String>post(MyApplication.apiUrl + "collectMusic.do")
                                .tag(MusicItemFragment.this).params(params);
                        jsonCallback = new JsonCallback() {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                                // Updating the map keeps the icon right when this row is bound
                                // again.
                                item.put("isCollect", "1");
                                currentHolder.collectButton.setImageResource(R.mipmap.icon_collected);
                                ToastUtil.showSuccess("收藏成功");
                            }
                        };
                    } else {
                        HttpParams params = new HttpParams();
                        params.put("musicItemId", item.get("musicItemId"), new boolean[0]);
                        postRequest = OkGo.<String>post(MyApplication.apiUrl + "uncollectMusic.do")
                                .tag(MusicItemFragment.this).params(params);
                        jsonCallback = new JsonCallback() {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject jsonObject, String result) throws Exception {
                                item.put("isCollect", "0");
                                currentHolder.collectButton.setImageResource(R.mipmap.icon_uncollected);
                                ToastUtil.showSuccess("取消收藏成功");
                            }
                        };

                    }
                    // One execute call serves both branches; the chosen callback changes map and
                    // icon only on success.
                    postRequest.execute(jsonCallback);

                }
            });
            // Same toggle as playArea, so a tap on either starts or stops the same row.
            currentHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent("5me_5_04_play");
                    if (playingTabType == tabType && playingPosition == position) {
                        if (playingHolder != null) {
                            playingHolder.progressLayout.setVisibility(View.INVISIBLE);
                            playingHolder.seekBar.setVisibility(View.GONE);
                            playingHolder.playButton.setImageResource(R.mipmap.icon_music_pause);
                            playingHolder.nameText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                            if (musicPlayer != null) {
                                musicPlayer.stop();
                                musicPlayer = null;
                            }
                            playingPosition = -1;
                        }
                    } else {
                        if (musicPlayer == null) {
                            musicPlayer = new AudioPlayer();
                        }

                        if (playingPosition != -1) {
                            if (playingHolder != null) {
                                playingHolder.progressLayout.setVisibility(View.INVISIBLE);
                                playingHolder.seekBar.setVisibility(View.GONE);
                                playingHolder.playButton.setImageResource(R.mipmap.icon_music_pause);
                                playingHolder.nameText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));

                            }
                        }

                        playingHolder = currentHolder;

                        playingPosition = position;
                        playingHolder.nameText.setTextColor(getResources().getColor(R.color.main_color));
                        playingHolder.playButton.setImageResource(R.mipmap.icon_music_play);
                        playingHolder.seekBar.setVisibility(View.VISIBLE);
                        playingHolder.progressLayout.setVisibility(View.VISIBLE);

                        if (musicPlayer != null) {
                            musicPlayer.bindSeekBar(playingHolder.seekBar);
                        }


                        playingHolder.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (musicPlayer != null && item.get("url") != null)
                                    musicPlayer.play(item.get("url"));
                            }
                        });
                        updatePlayCount(item.get("musicItemId"));
                    }
                    playingTabType = tabType;
                }
            });
            return view;
        }

        /**
         * Converts seek bar positions to milliseconds and seeks the player when the drag ends.
         */
        class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: max 100, progress 25 and a 200000 ms track give 50000; the product is
                // formed in int before dividing.
                if (musicPlayer != null)
                    this.progress = progress * musicPlayer.mediaPlayer.getDuration() / seekBar.getMax();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress holds the last value from onProgressChanged, or 0 if none arrived since
                // this listener was attached.
                if (musicPlayer != null)//seekTo()的参数是相对与影片时间的数字，而不是与seekBar.setMax()的数字,转换一下，即可精确。
                    musicPlayer.mediaPlayer.seekTo(progress);
            }
        }

        /**
         * Views of one row, cached in the row's tag by getView.
         */
        class ViewHolder {
            View playArea;

            View progressLayout;

            SeekBar seekBar;


            TextView nameText;
            TextView durationText;

            ImageView downloadButton;

            ImageView collectButton;

            ImageView playButton;
        }
    }
}
