/*
 * Shows a pull-to-refresh list of music items awaiting audit, lets the user play one item at a
 * time, and approves or rejects each one through a dialog. loadMusicAudit posts to the server,
 * turns each returned JSON object into a string map in musicList, and MusicListAdapter draws the
 * rows. A row's pass or reject button records musicItemId and opens a dialog, whose OK button
 * posts auditMusic.do with audit 1 (plus type ids) or 0 (plus a cause) and then reloads the list.
 * The player and the selected row live in static fields shared by every instance, and index tells
 * the tabs apart, so only one row in the whole screen plays at a time. Tab 0 loads in onCreate;
 * other tabs load when their index-suffixed broadcast arrives, which needs the receivers
 * registered in onCreateView.
 */
package com.welvolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.JsonUtils;
import com.welvolio.util.audio.AudioPlayer;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.RefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicAuditFragment extends BaseFragment {

    /**
     * Set in onCreateView; after the clamp there, screenHeight never exceeds screenWidth, so it
     * holds the shorter side.
     */
    int screenWidth;
    int screenHeight;
    private RefreshAndLoadMoreListView listView;
    private MusicListAdapter listAdapter;
    /**
     * Bound when the reject dialog's onCreate runs, and read by that dialog's OK button.
     */
    EditText causeInput;

    /**
     * Tab position from the arguments. It decides whether onCreate loads at once (only 0),
     * suffixes both broadcast actions, and is compared with the static selectedIndex to tell which
     * tab owns playback.
     */
    private int index = 0;

    MusicItemReceiver musicItemReceiver = null;
    ScrollTopReceiver scrollTopReceiver = null;

    /**
     * Starts at 1 and grows by one after each non-refresh load that returned items.
     */
    private int page = 1;

    /**
     * Lets MusicItemReceiver start loading only on its first broadcast for this instance.
     */
    private boolean firstLoad = true;

    /**
     * Stops a second load-more request while one is pending; onAfter clears it.
     */
    private boolean loadingMore = false;
    /**
     * Starts true so the first response is handled as a refresh; onRefresh sets it, onLoadMore and
     * onAfter clear it.
     */
    private boolean refreshing = true;

    /**
     * Each entry is a flat string map made by JsonUtils.jsonToMap; the code reads the keys role,
     * userName, musicName, second, musicType, url and musicItemId.
     */
    private List<Map<String, String>> musicList = new ArrayList<>();

    // 静态变量选中的当前音乐索引
    private static int selectedIndex = -1;
    /**
     * Position of the playing row, -1 when nothing plays. Being static, it is shared with every
     * other instance, which is why selectedIndex is stored beside it.
     */
    private static int selectedPosition = -1;
    /**
     * Views of the row that was clicked to start playback, used to reset that row when playback
     * moves or stops.
     */
    private static MusicListAdapter.ViewHolder selectedHolder;

    // 音乐播放器
    private static AudioPlayer audioPlayer;

    /**
     * Reject dialog, created on the first reject tap and reused afterwards.
     */
    DownLoadDialog downLoadDialog = null;

    /**
     * Approval dialog, created on the first pass tap and reused afterwards.
     */
    AuditTongGuoDialog auditDialog = null;

    /**
     * Both dialogs share this field, so it holds the id of the row whose pass or reject button was
     * tapped last.
     */
    private String musicItemId = "";

    // A Handler is created on construction but not kept
    {
        new Handler();
    }

    GridView typeGridView = null;
    /**
     * Filled by loadMusicTypes; each map supplies a "name" shown in the grid and a "musicTypeId"
     * sent on approval.
     */
    List<Map<String, String>> musicTypes = new ArrayList<>();
    /**
     * Holds type names, not ids: prefilled from the row's musicType, toggled in the grid, and
     * mapped to ids only when the approval is sent.
     */
    List<String> selectedTypes = new ArrayList<>();

    MusicTypeAdapter typeAdapter = new MusicTypeAdapter();

    /**
     * Binds musicList to list rows and wires each row's play, pass and reject actions.
     */
    class MusicListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.fragment_music_list_item_layout, null);
                holder.itemLayout = view.findViewById(R.id.listitem);
                holder.playerPanel = view.findViewById(R.id.title_music_player_panel);
                holder.seekBar = (SeekBar) view.findViewById(R.id.title_music_bar);
                holder.titleText = (TextView) view.findViewById(R.id.listitem_title);
                holder.infoText = (TextView) view.findViewById(R.id.listitem_info);
                holder.passButton = (TextView) view.findViewById(R.id.tongguo);
                holder.rejectButton = (TextView) view.findViewById(R.id.jujue);
                holder.playIcon = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Map<String, String> item = musicList.get(position);

            String typeName = "";
            String role = item.get("role");
            // The role code becomes a display name that is prefixed to the user name with no
            // separator.
            typeName = RoleNames.getRoleNameByCode(role);

            String userName = item.get("userName");
            String fullName = typeName + userName;

            // The title is the music name, a full-width space, then the role-prefixed user name.
            holder.titleText.setText(item.get("musicName") + "　" + fullName);
            // Integer.parseInt throws NumberFormatException if "second" is missing or not a whole
            // number.
            int musicSecond = Integer.parseInt(item.get("second"));
            int hour = 0;
            int second = 0;

            int minute = 0;
            // Splits the duration greedily: 3725 gives hour 1 with 125 left, then minute 2 with 5
            // left, so second is 5.
            if (musicSecond / 3600 > 0) {
                hour = musicSecond / 3600;
                musicSecond = musicSecond % 3600;
            }

            if (musicSecond / 60 > 0) {
                minute = musicSecond / 60;
                musicSecond = musicSecond % 60;
            }

            second = musicSecond;

            String timeInfo = "";

            // A unit whose value is zero is left out, so 3725 shows as "1时2分5秒", 3600 as "1时", and
            // 0 as an empty string.
            if (hour > 0) {
                timeInfo = hour + "时";
            }

            if (minute > 0) {
                timeInfo += minute + "分";
            }

            if (second > 0) {
                timeInfo += second + "秒";
            }

            // Both branches set every view, so a recycled row never keeps the highlight of the row
            // it came from.
            if (selectedPosition == position) {
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(getResources().getColor(R.color.red));
                holder.playIcon.setImageResource(R.drawable.music_stop);
                holder.seekBar.setVisibility(View.VISIBLE);
                holder.playerPanel.setVisibility(View.VISIBLE);

            } else {
                holder.seekBar.setVisibility(View.GONE);
                holder.playerPanel.setVisibility(View.INVISIBLE);
                holder.seekBar.setVisibility(View.GONE);
                holder.playIcon.setImageResource(R.drawable.music_play);
                holder.titleText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
            }

            holder.infoText.setText(timeInfo + "　" + item.get("musicType"));
            // One listener serves both the row and the play icon, so tapping either toggles
            // playback the same way.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row that is already playing in this same tab stops it: the row
                    // is reset, the player released and the position cleared. Comparing
                    // selectedIndex too means the same position in another tab starts new playback
                    // instead.
                    if (selectedIndex == index && selectedPosition == position) {
                        if (selectedHolder != null) {
                            selectedHolder.playerPanel.setVisibility(View.INVISIBLE);
                            selectedHolder.seekBar.setVisibility(View.GONE);
                            selectedHolder.playIcon.setImageResource(R.drawable.music_play);
                            selectedHolder.titleText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                            if (audioPlayer != null) {
                                audioPlayer.release();
                                audioPlayer = null;
                            }
                            selectedPosition = -1;
                        }
                    } else {
                        // The player is created on demand and reused when playback moves from one
                        // row to another.
                        if (audioPlayer == null) {
                            audioPlayer = new AudioPlayer();
                        }

                        // 是否存在选中的列表项
                        if (selectedPosition != -1) {
                            if (selectedHolder != null) {
                                selectedHolder.playerPanel.setVisibility(View.INVISIBLE);
                                selectedHolder.seekBar.setVisibility(View.GONE);
                                selectedHolder.playIcon.setImageResource(R.drawable.music_play);
                                selectedHolder.titleText.setTextColor(getResources().getColor(com.ab.ads.R.color.black));
                            }
                        }

                        // Records this row as the playing one, then highlights it and shows its
                        // seek bar.
                        selectedHolder = holder;
                        selectedPosition = position;
                        selectedHolder.titleText.setTextColor(getResources().getColor(R.color.red));
                        selectedHolder.playIcon.setImageResource(R.drawable.music_stop);
                        selectedHolder.seekBar.setVisibility(View.VISIBLE);
                        selectedHolder.playerPanel.setVisibility(View.VISIBLE);
                        // The player gets this row's seek bar, and dragging that bar is routed
                        // through SeekBarListener.
                        audioPlayer.setSeekBar(selectedHolder.seekBar);
                        selectedHolder.seekBar.setOnSeekBarChangeListener(new SeekBarListener());
                        if (audioPlayer != null) {
                            // With no url the row is still highlighted but play is never called.
                            if (item.get("url") != null) {
                                System.out.println("音乐地址：" + item.get("url"));
                                // play is queued on handler rather than called directly from the
                                // click.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        audioPlayer.play(item.get("url"));
                                    }
                                });

                            }
                        }
                    }
                    // Set in both branches, so after any tap the static selection belongs to this
                    // tab.
                    selectedIndex = index;
                }

                // Turns the bar's progress into a time in the track and seeks there when the user
                // lets go.
                class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
                    int seekPosition;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Scales progress to the track length: a duration of 200000 with progress
                        // 25 of max 100 gives 200000 * 25 / 100 = 50000. Multiplying before
                        // dividing keeps the whole-number result exact.
                        seekPosition = audioPlayer.mediaPlayer.getDuration() * i / seekBar.getMax();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeking happens only on release, so dragging does not seek at every
                        // step.
                        audioPlayer.mediaPlayer.seekTo(seekPosition);
                    }
                }
            };
            holder.itemLayout.setOnClickListener(listener);

            // Opens the approval dialog for this row; taps are ignored while it is already
            // showing.
            holder.passButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 显示选择对话框
                    if (auditDialog == null) {
                        auditDialog = new AuditTongGuoDialog(getActivity());
                    }

                    if (!auditDialog.isShowing()) {
                        // Records the row's id and prefills selectedTypes by splitting its
                        // comma-separated musicType, so "A,B" becomes ["A", "B"]. When musicType
                        // is null, selectedTypes keeps its previous contents.
                        musicItemId = musicList.get(position).get("musicItemId");

                        String musicType = musicList.get(position).get("musicType");
                        if (musicType != null) {
                            String[] split = musicType.split(",");
                            selectedTypes.clear();
                            if (split != null) {
                                for (String value : split) {
                                    selectedTypes.add(value);
                                }
                            }
                        }

                        auditDialog.show();
                    }

                }
            });

            // Opens the reject dialog for this row; taps are ignored while it is already showing.
            // The dialog is reused, so nothing here clears its cause field.
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 显示拒绝原因输入框
                    if (downLoadDialog == null) {
                        downLoadDialog = new DownLoadDialog(getActivity());
                    }
                    if (!downLoadDialog.isShowing()) {

                        musicItemId = musicList.get(position).get("musicItemId");

                        downLoadDialog.show();
                    }

                }
            });

            // Gives the icon the same toggle as the row itself.
            holder.playIcon.setOnClickListener(listener);
            return view;
        }

        /**
         * Caches the row's views in the view's tag so that recycled rows skip the findViewById
         * calls.
         */
        class ViewHolder {
            View itemLayout;
            TextView titleText;
            TextView infoText;
            TextView passButton;
            TextView rejectButton;
            ImageView playIcon;
            View playerPanel;
            SeekBar seekBar;
        }
    }

    /**
     * Starts the first load for this instance when a broadcast with action "musicItemFragment"
     * plus index arrives; later broadcasts change nothing because firstLoad is then false.
     */
    class MusicItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (firstLoad) {
                firstLoad = false;
                loadMusicAudit();
            }
        }
    }

    /**
     * Sends the list back to its first row when a broadcast with action
     * "musicItemScrollTopFragment" plus index arrives, jumping there and also animating there.
     */
    class ScrollTopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            listView.setSelection(0);
            listView.setSelectionAfterHeaderView();
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * 获取音乐审核列表
     */
    private void loadMusicAudit() {

        // The request carries no parameters, so the server alone decides which items are returned.
        HttpParams params = new HttpParams();

        // The request is tagged with this fragment, while the type request below is tagged with
        // the activity.
        OkGo.<String>post(MyApplication.baseUrl + "listMusicAudit.do").tag(this).params(params).execute(new JsonCallback() {

            @Override
            public void onSuccess(int i, String s, JSONObject result, String body) throws Exception {

                // 获取作品列表
                JSONArray musicListArray = result.getJSONArray("musicList");

                // A refresh empties the list; a non-refresh load moves page on only when items
                // came back.
                if (refreshing) {
                    musicList.clear();
                } else {
                    if (musicListArray.length() > 0) {
                        page++;
                    }
                }

                try {
                    // The list is cleared again here, so after any successful response it holds
                    // exactly this response's items. If one object fails to convert, the items
                    // before it stay and the rest are dropped.
                    musicList.clear();
                    for (int index = 0; index < musicListArray.length(); index++) {
                        JSONObject object = musicListArray.getJSONObject(index);
                        Map<String, String> music = JsonUtils.jsonToMap(object);
                        musicList.add(music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.show(msg);
            }

            // Runs after success or failure, clearing both flags and stopping both list
            // indicators. The null check covers a response that arrives after onDestroy has set
            // listView to null.
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                loadingMore = false;
                refreshing = false;
                if (listView != null) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            }
        });
    }

    /**
     * 获取音乐类型列表
     */
    private void loadMusicTypes() {

        // Adds every returned type to musicTypes; nothing in this class clears that list.
        HttpParams params = new HttpParams();

        OkGo.<String>post(MyApplication.baseUrl + "listMusicType.do").tag(getActivity()).params(params).execute(new JsonCallback() {

            @Override
            public void onSuccess(int i, String s, JSONObject result, String body) throws Exception {

                // 获取音乐类型列表
                JSONArray messages = result.getJSONArray("musicTypes");

                for (int j = 0; j < messages.length(); j++) {
                    JSONObject object = messages.getJSONObject(j);
                    musicTypes.add(JsonUtils.jsonToMap(object));
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastUtil.show(msg);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Creates a fragment with the given music type id and index as arguments.
     *
     * @return The newly created MusicAuditFragment object.
     */
    public static MusicAuditFragment newInstance(int musicTypeId, int index) {
        // The values go into the arguments Bundle, where onCreate reads index back.
        MusicAuditFragment fragment = new MusicAuditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("musicTypeId", musicTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments index stays 0, so the instance behaves as the first tab.
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index", 0);
            bundle.getInt("musicTypeId", 0);
        }

        // Only the first tab fetches in onCreate; every other tab waits for its broadcast.
        if (index == 0) {
            loadMusicAudit();
            loadMusicTypes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both receivers are registered on the activity with actions ending in index, so each tab
        // hears only its own broadcasts; onDestroyView unregisters them.
        musicItemReceiver = new MusicItemReceiver();
        IntentFilter musicItemFilter = new IntentFilter();
        musicItemFilter.addAction("musicItemFragment" + index);
        getActivity().registerReceiver(musicItemReceiver, musicItemFilter);

        scrollTopReceiver = new ScrollTopReceiver();
        IntentFilter scrollTopFilter = new IntentFilter();
        scrollTopFilter.addAction("musicItemScrollTopFragment" + index);
        getActivity().registerReceiver(scrollTopReceiver, scrollTopFilter);
        screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();

        // Clamps the height to the width, leaving the smaller of the two in screenHeight.
        if (screenHeight > screenWidth) {
            screenHeight = screenWidth;
        }
        View contextView = inflater.inflate(R.layout.activity_wheel_list_audit, null);
        listView = (RefreshAndLoadMoreListView) contextView.findViewById(R.id.listview);
        listAdapter = new MusicListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Shifts every position above 0 down by one before indexing musicList, treating
                // position 0 as the list header.
                if (position > 0) {
                    position = position - 1;
                }
                Map<String, String> map = musicList.get(position);

            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.fragment_vertical_divider));
        // Load-more does nothing but stop the indicators when the list holds exactly 3 items;
        // otherwise loadingMore lets only one request run at a time. A refresh sets refreshing so
        // that its response replaces the list.
        listView.setonRefreshListener(new RefreshAndLoadMoreListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                if (musicList.size() == 3) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                } else {
                    if (!loadingMore) {
                        loadingMore = true;
                        refreshing = false;
                        loadMusicAudit();
                    }
                }

            }

            @Override
            public void onRefresh() {
                refreshing = true;
                loadMusicAudit();
            }
        });
        listView.showRefreshView();
        contextView.findViewById(R.id.title_right_button);
        contextView.findViewById(R.id.title_right_share);
        contextView.findViewById(R.id.title_right_favorite);
        return contextView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player and selected holder are static, so the tab that is playing clears them here;
        // otherwise they would outlive this fragment and still refer to its views.
        if (audioPlayer != null && selectedIndex == index) {
            audioPlayer.release();
            audioPlayer = null;
            selectedPosition = -1;
            selectedHolder = null;
        }
        // A callback that arrives later sees null and skips the list view calls.
        listView = null;
    }

    @Override
    public void onDestroyView() {
        // Undoes the two registrations made in onCreateView; each view creation registers them
        // once more.
        super.onDestroyView();
        getActivity().unregisterReceiver(musicItemReceiver);
        getActivity().unregisterReceiver(scrollTopReceiver);
    }

    /**
     * Reject dialog: collects a cause and posts the current musicItemId with audit 0.
     */
    class DownLoadDialog extends BaseDialog {
        public DownLoadDialog(Context context) {
            super(context, R.style.MyDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Built once for each dialog instance, so causeInput keeps its text between uses.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_music_reject_layout, null, false);
            setContentView(view);
            causeInput = (EditText) view.findViewById(R.id.cause);
            Button okBtn = (Button) view.findViewById(R.id.okbutton);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cause is trimmed and sent even when it is empty.
                    String cause = causeInput.getText().toString().trim();

                    // The dialog closes before the request is sent, so the user is not kept
                    // waiting on it.
                    if (downLoadDialog.isShowing()) {
                        downLoadDialog.dismiss();
                    }

                    HttpParams params = new HttpParams();
                    params.put("musicItemId", musicItemId, new boolean[0]);
                    params.put("audit", 0, new boolean[0]);
                    params.put("cause", cause, new boolean[0]);
                    OkGo.<String>post(MyApplication.baseUrl + "auditMusic.do").tag(MusicAuditFragment.this).params(params).execute(
                            new ProgressJsonCallback(getActivity(), "提交数据") {

                                @Override
                                public void onSuccess(int i, String s, JSONObject result, String body) throws Exception {

                                    ToastUtil.show("审核成功");
                                    loadMusicAudit();
                                }
                            });

                }
            });

        }
    }

    /**
     * Approval dialog: lets the user pick up to four types and posts the current musicItemId with
     * audit 1 and the chosen type ids.
     */
    class AuditTongGuoDialog extends BaseDialog {
        public AuditTongGuoDialog(Context context) {
            super(context, R.style.MyDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_music_audit_layout, null, false);
            setContentView(view);

            // The grid is drawn from musicTypes and selectedTypes through typeAdapter.
            typeGridView = (GridView) view.findViewById(R.id.gridview);
            typeGridView.setAdapter(typeAdapter);
            Button okBtn = (Button) view.findViewById(R.id.okbutton);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Approval needs at least one type; the dialog stays open until one is picked.
                    if (selectedTypes.size() == 0) {
                        ToastUtil.showTip("请选择音乐类型");
                        return;
                    }
                    if (auditDialog.isShowing()) {
                        auditDialog.dismiss();
                    }

                    // Maps each chosen name to its id in list order: with musicTypes [{name A, id
                    // 3}, {name B, id 7}] and selectedTypes ["A", "B"], typeIds becomes "3,7". A
                    // name with no matching type adds no id.
                    String typeIds = "";

                    for (int i = 0; i < selectedTypes.size(); i++) {
                        String typeId = "";
                        for (int j = 0; j < musicTypes.size(); j++) {
                            if (TextUtils.equals(selectedTypes.get(i), musicTypes.get(j).get("name"))) {
                                typeId = musicTypes.get(j).get("musicTypeId");
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(typeId)) {
                            typeIds += typeId;
                            if (i != selectedTypes.size() - 1) {
                                typeIds += ",";
                            }
                        }
                    }

                    HttpParams params = new HttpParams();
                    params.put("musicItemId", musicItemId, new boolean[0]);
                    params.put("audit", 1, new boolean[0]);
                    params.put("musicTypeIds", typeIds, new boolean[0]);
                    // This plain callback shows no progress, unlike the reject request.
                    OkGo.<String>post(MyApplication.baseUrl + "auditMusic.do").tag(MusicAuditFragment.this).params(params).execute(
                            new JsonCallback() {

                                @Override
                                public void onSuccess(int i, String s, JSONObject result, String body) throws Exception {
                                    ToastUtil.showTip("审核成功");
                                    loadMusicAudit();
                                }
                            });

                }
            });

        }
    }

    /**
     * Draws the type grid in the approval dialog; a cell whose name is in selectedTypes is shown
     * white on red, any other cell black on white.
     */
    class MusicTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call; convertView is not reused.
            View picInfoBlock = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_music_audit_gridview_item, null);
            TextView textView = (TextView) picInfoBlock.findViewById(R.id.textView);
            textView.setText(musicTypes.get(position).get("name"));
            if (selectedTypes.contains(musicTypes.get(position).get("name"))) {
                textView.setTextColor(getActivity().getResources().getColor(com.ab.ads.R.color.white));
                textView.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
            } else {
                textView.setTextColor(getActivity().getResources().getColor(com.ab.ads.R.color.black));
                textView.setBackgroundColor(getActivity().getResources().getColor(com.ab.ads.R.color.white));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap toggles the name in selectedTypes; adding is refused once four are
                    // chosen. notifyDataSetChanged then redraws every cell so its colours match
                    // the selection.
                    if (selectedTypes.contains(musicTypes.get(position).get("name"))) {
                        selectedTypes.remove(musicTypes.get(position).get("name"));
                    } else {
                        if (selectedTypes.size() >= 4) {
                            ToastUtil.showTip("最多选择4个音乐类型");
                        } else {
                            selectedTypes.add(musicTypes.get(position).get("name"));
                        }

                    }
                    typeAdapter.notifyDataSetChanged();
                }
            });
            return picInfoBlock;
        }
    }
}
