/*
 * Plays a live video stream on a SurfaceView through AliVcMediaPlayer and shows the live room's
 * chat, online count and pinned system message next to the video. onCreate registers two broadcast
 * receivers, reads liveId and pullUrl from the intent, measures the screen, builds the views in
 * init and then asks the server for the live state with liveEnter.do. Playback starts when the
 * surface is created. Player errors and stream completion start a countdown that tears the player
 * down and builds a fresh surface, and that new surface starts playback again. Chat arrives as
 * local broadcasts that fill messageList, and setMessage hands a copy of that list to the adapter.
 * Manager accounts get extra long-press menus that post moderation requests to the server.
 */
package com.welvolio.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.AppUtils;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.ToastUtil;
import com.welvolio.util.DensityUtil;
import com.welvolio.util.StatisticsUtil;
import com.welvolio.util.player.PlayerController;
import com.welvolio.util.LogUtils;
import com.welvolio.view.ActionSheetDialog;
import com.welvolio.view.AlertDialog;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.SharePopupWindow;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.uuzuche.lib_zxing.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registers itself with activityRootView in onResume as an OnLayoutChangeListener so that it can
 * notice the soft keyboard opening or closing. It also overrides the onClick of BaseActivity,
 * which receives every click listener set to this in init.
 */
public class LivePlayerActivity extends BaseActivity implements View.OnLayoutChangeListener {
    public static final String TAG = "LivePlayerActivity";

    /**
     * Action of the local chat broadcasts handled by rongMessageReceiver. Each broadcast is
     * expected to carry the extras liveId, content, extra (a JSON string) and sendTime.
     */
    public static final String RONG_MESSAGE = "com.welvolio.activity.LivePlayerActivity.RongMessage";

    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_RESUME = 4;
    /**
     * Values for Message.what that mTimerHandler dispatches on. mController maps its own command
     * numbers onto these values.
     */
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_PAUSE = 3;
    public static final int CMD_RESUME = 4;
    public static final int CMD_VOLUME = 5;
    public static final int CMD_SEEK = 6;

    /**
     * Null whenever no player exists. startToPlay creates it lazily, and every teardown path
     * (stop, reconnectLive, the decline dialogs, the end-of-live broadcast) destroys it and sets
     * it back to null.
     */
    private AliVcMediaPlayer mPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;

    private TextView mErrInfoView = null;
    private TextView tvBuffer = null;
    private boolean mEnableUpdateProgress = true;

    private int mLastPercent = -1;
    /**
     * Playback position saved just before the player is destroyed. startToPlay seeks a newly
     * created player to it when it is not 0.
     */
    private int mPosition = 0;
    /**
     * Volume within 0..100 that starts at 50. onVolumeSlide moves it one step for each vertical
     * scroll callback.
     */
    private int mVolumn = 50;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set once wifi has been seen connected. connectionReceiver prompts about mobile data only
     * when wifi drops while this is true, and then clears it, so each wifi-to-mobile switch
     * prompts once.
     */
    private boolean isLastWifiConnected = false;
    private boolean isStopPlayer = false;
    private boolean isPausePlayer = false;
    private boolean isPausedByUser = false;
    private boolean isCurrentRunningForeground = true;  //判断当前页面是否在前台，false表示已经被切换到后台
    private View activityRootView;
    private String liveId = "";
    private String pullUrl = "";
    /**
     * Every chat entry received for this room, in arrival order. rongMessageReceiver caps it at
     * about 300 entries. The adapter never holds this list itself, because setMessage passes a
     * copy.
     */
    private List<Map<String, String>> messageList = new ArrayList<Map<String, String>>();
    private View lMessage;
    private MapListAdapter messageAdapter;
    private ListView messageListView;
    private ImageView ivBack;
    private ImageView ivShare;
    private Button btnSend;
    private EditText edtContent;
    private Button btnChatMessage;
    private View lNewMessage;
    private int liveState = 0;  //3已结束，2结束中，1未开始，0直播中
    private int mobileLive = 0; //0电脑直播，1手机直播
    private ImageView ivFullScreen;
    /**
     * Height of the video area in pixels in portrait, non-mobile mode. onCreate replaces the
     * default 200 with 200dp converted to pixels before anything uses it.
     */
    private int videoHeight = 200;
    private TextView tvOnlineCount2;
    private View lTopView;
    private View lCenterView;
    /**
     * Reposts itself on baseHandler until onDestroy removes it. Only a manager's long press on the
     * share icon starts it.
     */
    private MessageRunnable messageRunnable = new MessageRunnable();
    /**
     * Time of entering the room in epoch milliseconds. Ban and unban notices with a sendTime at or
     * before it are added to the list but raise no dialog.
     */
    private long enterLiveTime = 0;
    private boolean isLeaveActivity = false;
    private LivePlayCommentDialog livePlayCommentDialog;
    private FrameLayout frameContainer = null;
    /**
     * Stays true until the viewer declines mobile data or the live ends. exitLive asks for
     * confirmation only while this is true and liveState is 0.
     */
    private boolean isLive = true;
    /**
     * Set by ChatRoomRunnable after a successful group join, so later runs of that runnable do
     * nothing.
     */
    private boolean isJoinChatroom = false;
    private TextView tvSystemMessage;
    private String shareTitle = "";
    private String systemTitle = "";
    private String systemContent = "";
    private int titleColor = 0;
    private int textColor = 0;
    private int bannedColor = 0;
    private int unbannedColor = 0;
    private ChatRoomRunnable chatRoomRunnable = new ChatRoomRunnable();
    private TextView tvOnlineCount;
    TextView tvReliveCount;
    /**
     * Both are read once in onCreate from the default display and never updated.
     * onConfigurationChanged swaps them to size the landscape layout.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Creates the wake lock only on the first call and acquires it on each call. onDestroy calls
     * releaseWakeLock once, which releases it and drops the reference, so acquire and release stay
     * paired only if this is called once, as onCreate does.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(10, "SmsSyncService.sync() wakelock.");

        }
        mWakeLock.acquire();
    }


    /**
     * Handles back on ACTION_DOWN and returns false without calling super, so the default back
     * handling and onKeyDown never see that event. In landscape the first back press only returns
     * to portrait, and in portrait it goes through exitLive.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            }
            exitLive();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While a live is running (isLive and liveState 0), a confirmation dialog is shown and
     * confirming finishes with result code 102. In every other state the activity finishes at once
     * without setting a result here.
     */
    private void exitLive() {
        if (isLive && liveState == 0) {
            new AlertDialog(this).builder().setTitle("提示").setMsg("确定要退出直播间！").setCancelable(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(102);
                            finish();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * Wires the chat list, the click and long-click handlers and the video surface. It must run
     * after onCreate has set screenWidth, screenHeight and videoHeight, because
     * setMessageViewHeight reads them. It always returns true.
     */
    private boolean init() {
        tvBuffer = (TextView) findViewById(R.id.tv_buffer);
        mErrInfoView = (TextView) findViewById(R.id.alivc_info_text);
        initSurface();
        this.setMessageViewHeight();
        messageListView = (ListView) findViewById(R.id.lv);
        //用来显示聊天内容
        messageAdapter = new MapListAdapter(getApplicationContext(), messageList, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, Map<String, String> map, int position) {
                String content = map.get("content");
                if (mobileLive == 0) {
                    holder.textViews.get(0).setBackgroundResource(R.drawable.bg_live_message);
                } else {
                    // 针对手机直播，对文本颜色做处理
                    content = content.replace("#333333", "#ffffff");
                    // 替换背景
                    holder.textViews.get(0).setBackgroundResource(R.drawable.bg_live_play_transpant);
                }
                holder.textViews.get(0).setText(Html.fromHtml(content));
            }
        }, R.layout.item_live_message);
        messageListView.setAdapter(messageAdapter);
        //聊天显示界面长按删除,需要权限
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Non-managers may only copy the text of type "1" entries, taken from msgContent
                // and not from the HTML content. Managers get an action sheet that uses the token
                // and messageId captured below.
                final Map<String, String> item = (Map<String, String>) messageAdapter.getItem(position);

                if (!MyApplication.isManager()) {/*不是管理员,只能复制聊天内容,其他都不可以*/
                    if (TextUtils.equals(item.get("msgType"), "1")) {
                        String content = item.get("msgContent");
                        if (!TextUtils.isEmpty(content)) {
                            AppUtils.copyToClipboard(getApplicationContext(), content);
                            ToastUtil.showToast("复制消息成功!");
                        }
                    }
                    return false;
                }
                final String userAccessToken = item.get("userAccessToken");
                final String messageId = item.get("messageId");
                //禁言或解禁,删除消息是这里点击消息后操作对这条消息进行的操作
                new ActionSheetDialog(LivePlayerActivity.this).builder().setTitle("请选择操作").setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("用户禁言", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                HttpParams params = new HttpParams();
                                params.put("liveId", liveId);
                                params.put("userAccessToken", userAccessToken);
                                // cmd 1 bans the sender identified by userAccessToken, and the
                                // next item sends cmd 0 to lift the ban. The server's reply
                                // message is shown as is.
                                params.put("cmd", 1);
                                OkGo.<String>post(MyApplication.baseUrl + "sendBannedMessage.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                        showAlertDialog(msg);
                                    }
                                });
                            }
                        })
                        .addSheetItem("取消用户禁言", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                HttpParams params = new HttpParams();
                                params.put("liveId", liveId);
                                params.put("userAccessToken", userAccessToken);
                                params.put("cmd", 0);
                                OkGo.<String>post(MyApplication.baseUrl + "sendBannedMessage.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                        showAlertDialog(msg);
                                    }
                                });
                            }
                        })
                        .addSheetItem("删除这条消息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Entries without a messageId cannot be targeted on the server. A
                                // successful delete reaches every viewer as a type "5" broadcast,
                                // which removes the entry in rongMessageReceiver.
                                if (TextUtils.isEmpty(messageId)) {
                                    ToastUtil.showToast("不能删除这一条消息");
                                    return;
                                }
                                HttpParams params = new HttpParams();
                                params.put("liveId", liveId);
                                params.put("messageId", messageId);
                                OkGo.<String>post(MyApplication.baseUrl + "sendDeleteMessage.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                        showAlertDialog(msg);
                                    }
                                });
                            }
                        })
                        .addSheetItem("复制消息", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (TextUtils.equals(item.get("msgType"), "1")) {
                                    String content = item.get("msgContent");
                                    if (!TextUtils.isEmpty(content)) {
                                        AppUtils.copyToClipboard(getApplicationContext(), content);
                                        ToastUtil.showToast("复制消息成功!");
                                    }
                                }
                            }
                        }).show();
                return false;
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the new-message badge once the user has scrolled to the last item and the
                // list has stopped moving.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    lNewMessage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Each of these routes to this activity's onClick, which dispatches on the view id.
        ivBack.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        lNewMessage.setOnClickListener(this);
        tvReliveCount.setOnClickListener(this);
        // Only managers get this long press. It starts messageRunnable, which keeps posting
        // messages until onDestroy removes it.
        if (MyApplication.isManager()) {
            ivShare.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    baseHandler.post(messageRunnable);
                    return true;
                }
            });
        }
        btnSend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for non-managers leaves the long press unconsumed. Managers get
                // the room-control action sheet.
                if (!MyApplication.isManager()) {
                    return false;
                }
                new ActionSheetDialog(LivePlayerActivity.this).builder().setTitle("请选择操作").setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("设置问题", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The dialog is built once and reused, so its fields keep what was
                                // typed on earlier opens.
                                if (problemDialog == null) {
                                    problemDialog = new ProblemDialog(LivePlayerActivity.this);
                                }
                                problemDialog.show();

                            }
                        })
                        .addSheetItem("隐藏问题", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                HttpParams params = new HttpParams();
                                params.put("liveId", liveId);
                                // Sending an empty title and content through the same endpoint as
                                // ProblemDialog replaces the pinned question.
                                params.put("title", "");
                                params.put("content", "");
                                OkGo.<String>post(MyApplication.baseUrl + "sendSystemMessage.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                        showAlertDialog(msg);
                                    }
                                });
                            }
                        }).addSheetItem("全员禁言", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        HttpParams params = new HttpParams();
                        params.put("liveId", liveId);
                        // state "0" mutes the whole room and the next item sends "1" to restore
                        // it. The success text is fixed, and the server's msg is not shown.
                        params.put("state", "0");
                        OkGo.<String>post(MyApplication.baseUrl + "setLiveMessageState.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                showAlertDialog("全员禁言成功");
                            }
                        });
                    }
                })
                        .addSheetItem("取消禁言", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                HttpParams params = new HttpParams();
                                params.put("liveId", liveId);
                                params.put("state", "1");
                                OkGo.<String>post(MyApplication.baseUrl + "setLiveMessageState.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                        showAlertDialog("取消禁言成功");
                                    }
                                });
                            }
                        }).addSheetItem("电脑直播", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        HttpParams params = new HttpParams();
                        params.put("liveId", liveId);
                        // Only the server setting changes here. The local layout changes when the
                        // matching type "10" broadcast arrives and changeLiveLayout runs.
                        params.put("mobileLive", "0");
                        OkGo.<String>post(MyApplication.baseUrl + "setMobileLive.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                showAlertDialog("设置成功");
                            }
                        });
                    }
                }).addSheetItem("手机直播", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        HttpParams params = new HttpParams();
                        params.put("liveId", liveId);
                        params.put("mobileLive", "1");
                        OkGo.<String>post(MyApplication.baseUrl + "setMobileLive.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                            @Override
                            public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                showAlertDialog("设置成功");
                            }
                        });
                    }
                })
                        .addSheetItem("结束直播", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                new AlertDialog(LivePlayerActivity.this).builder().setTitle("提示").setMsg("确定要结束直播？").setCancelable(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                HttpParams params = new HttpParams();
                                                params.put("liveId", liveId);
                                                // Uses liveState 3, the ended state listed in the
                                                // liveState field comment.
                                                params.put("liveState", "3");
                                                OkGo.<String>post(MyApplication.baseUrl + "setLiveState.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                                                    @Override
                                                    public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                                                        ToastUtil.showLongToast("结束直播成功");
                                                    }
                                                });
                                            }
                                        }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }
                        }).show();
                return false;
            }
        });
        // Warns about mobile data when the viewer enters while not on wifi. Declining cancels any
        // reconnect countdown, saves the position, tears the player down and clears isLive, so
        // back then leaves without confirmation.
        if (!NetworkUtil.isWifiConnected(getApplicationContext())) {
            new AlertDialog(this).builder().setTitle("提示").setMsg("非Wifi状态观看直播会大量消耗流量，是否继续观看直播？").setCancelable(false)
                    .setPositiveButton("继续观看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setNegativeButton("不看了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseHandler.removeCallbacks(reliveRunnable);
                    if (mPlayer != null) {
                        mPosition = mPlayer.getCurrentPosition();
                        mPlayer.releaseVideoSurface();
                        mPlayer.stop();
                        // 释放播放器
                        mPlayer.destroy();
                        mPlayer = null;
                    }
                    isLive = false;
                }
            }).show();
        }
        return true;
    }

    /**
     * Swaps whatever frameContainer holds for a brand new SurfaceView and registers
     * mSurfaceHolderCB on it. When that surface is created, the callback starts playback if
     * mPlayer is null, which is how reconnectLive restarts the stream. It always returns true.
     */
    private boolean initSurface() {
        frameContainer = findViewById(R.id.frame_container);
        frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));
        mSurfaceView = new SurfaceView(this); // 创建 SurfaceView
        // Scroll gestures on the video change the volume through MyGestureListener.
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(params);
        frameContainer.removeAllViews();
        frameContainer.addView(mSurfaceView);

        mSurfaceView.setZOrderOnTop(false);
        this.mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            private long mLastDownTimestamp = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gestures the detector consumes, such as scrolls, skip the tap handling below.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastDownTimestamp = System.currentTimeMillis();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Any release over a player that is not playing and reports a positive
                    // duration resumes playback.
                    if (mPlayer != null && mPlayer.isPlaying() != true
                            && mPlayer.getDuration() > 0)
                    {
                        start();
                        return false;
                    }

                    // Holding for more than 200 ms schedules mUIRunnable. A shorter tap pauses.
                    // For example, a 120 ms tap on a playing stream with a positive duration
                    // pauses it, and the next release resumes it through the branch above. A
                    // player whose duration is 0 is neither paused nor resumed by taps.
                    if ((System.currentTimeMillis() - mLastDownTimestamp) > 200) {
                        mTimerHandler.postDelayed(mUIRunnable, 3 * 1000);
                        return true;
                    } else {
                        if (mPlayer != null && mPlayer.getDuration() > 0) {
                            pause();
                        }
                    }
                    return false;
                }
                return false;
            }

        });

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCB);
        return true;
    }

    //手势控制播放器
    private GestureDetector mGestureDetector;

    /**
     * Compares the gesture's starting Y with the current Y rather than the step distance. A drag
     * that started at y=500 and is now at y=480 gives 20 > 0.5, so the volume rises by 1. Any
     * point below the start lowers it. Each onScroll callback moves the volume by one step, so a
     * long drag changes it by many steps.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if ((e1.getY() - e2.getY() > 0.5) && Math.abs(distanceY) > 0.5) {
                onVolumeSlide(1);
            }
            if ((e1.getY() - e2.getY() < 0.5) && Math.abs(distanceY) > 0.5) {
                onVolumeSlide(-1);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Adds the step and clamps to 0..100, so 100 + 1 stays 100 and 0 - 1 stays 0. Nothing changes
     * when no player exists.
     */
    private void onVolumeSlide(int index) {
        if (mPlayer != null) {
            mVolumn += index;
            if (mVolumn > 100) {
                mVolumn = 100;
            }
            if (mVolumn < 0) {
                mVolumn = 0;
            }
            mPlayer.setVolume(mVolumn);
        }
    }

    private void update_progress(int percent) {
    }

    private void show_buffering_ui(boolean b) {
        tvBuffer.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Both flags are set only when a player exists. start clears them again and also clears
     * isStopPlayer.
     */
    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
            isPausePlayer = true;
            isPausedByUser = true;
        }
    }

    private void start() {
        if (mPlayer != null) {
            isPausePlayer = false;
            isPausedByUser = false;
            isStopPlayer = false;
            mPlayer.play();
        }
    }


    /**
     * Once the stream is prepared, this starts the one-second mRunnable loop and schedules
     * mUIRunnable after 3 seconds.
     */
    private class VideoPreparedListener implements MediaPlayer.MediaPlayerPreparedListener {
        public void onPrepared() {
            Log.d(TAG, "onPrepared");
            if (mPlayer != null) {
                mTimerHandler.postDelayed(mRunnable, 1000);
                mTimerHandler.postDelayed(mUIRunnable, 3 * 1000);
            }
        }
    }

    class NetworkRunnable implements Runnable {

        @Override
        public void run() {
            NetworkUtil.isWifiConnected(getApplicationContext());
        }
    }

    /**
     * Dispatches on the player's own getErrorCode, not on the what argument. Each listed code
     * shows its text in the red error label. Most also reset the player, and 401, 504, 510 and 511
     * additionally start the reconnect countdown. Codes not listed are ignored.
     */
    private class VideoErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        public void onError(int what, int extra) {
            String info = "error";
            if (mPlayer != null) {     //context check
                switch (mPlayer.getErrorCode()) {
                    case 400:
                        info = "illegal call";
                        report_error(info, true);
                        break;
                    case 501:
                        info = "unknown error";
                        report_error(info, true);
                        mPlayer.reset();
                        break;
                    case 502:
                        info = "no input file";
                        report_error(info, true);
                        mPlayer.reset();
                        break;
                    case 503:
                        info = "no surface";
                        report_error(info, true);
                        mPlayer.reset();
                        break;
                    case 505:
                        info = "no codec";
                        report_error(info, true);
                        mPlayer.reset();
                        break;
                    case 509:
                        info = "auth failed";
                        report_error(info, true);
                        break;
                    case 402:
                        info = "no priority";
                        report_error(info, true);
                        mPlayer.reset();
                        break;
                    case 510: {
                        info = "资源访问失败,请重试";
                        report_error(info, true);
                        mPlayer.reset();
                        startReConnectLive();
                    }
                    break;
                    case 511: {
                        info = "缓冲超时,请确认网络连接正常后重试";
                        report_error(info, true);
                        mPlayer.reset();
                        startReConnectLive();
                    }
                    break;
                    case 504: {
                        info = "直播已断开，再次尝试连接中";
                        report_error(info, true);
                        startReConnectLive();
                    }
                    break;
                    case 401: {
                        info = "网络不稳定，再次尝试连接中";
                        report_error(info, true);
                        mPlayer.reset();
                        startReConnectLive();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * what 101 shows the buffering label and 102 hides it. what 3 only logs the difference of two
     * player properties, and 104 puts a fixed text into the error label.
     */
    private class VideoInfolistener implements MediaPlayer.MediaPlayerInfoListener {
        public void onInfo(int what, int extra) {
            Log.d(TAG, "onInfo what = " + what + " extra = " + extra);
            switch (what) {
                case 104:
                    report_error("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!", true);
                    break;
                case 3:
                    if (mPlayer != null) {
                        Log.d(TAG, "on Info first render start : "
                                + ((long) mPlayer.getPropertyDouble(18004, -1)
                                - (long) mPlayer.getPropertyDouble(18003, -1)));
                    }
                    break;
                case 101:
                    show_buffering_ui(true);
                    break;
                case 102:
                    show_buffering_ui(false);
                    break;
                default:
                    break;
            }
        }

    }

    private class VideoSeekCompletelistener implements MediaPlayer.MediaPlayerSeekCompleteListener {

        public void onSeekCompleted() {
            mEnableUpdateProgress = true;
        }
    }

    /**
     * A live stream is not expected to end, so completion is handled as a disconnect: the error
     * label is shown and the reconnect countdown starts.
     */
    private class VideoCompletelistener implements MediaPlayer.MediaPlayerCompletedListener {
        public void onCompleted() {
            Log.d(TAG, "onCompleted.");
            report_error("直播已断开，正在尝试重新连接中...", true);
            startReConnectLive();
        }
    }

    /**
     * Mobile live uses the crop-to-fill scaling mode and computer live uses fit-inside, whatever
     * the reported size.
     */
    private class VideoSizeChangelistener implements MediaPlayer.MediaPlayerVideoSizeChangeListener {

        public void onVideoSizeChange(int width, int height) {
            Log.d(TAG, "onVideoSizeChange width = " + width + " height = "
                    + height);
            if (mPlayer != null) {
                if (mobileLive == 1) {
                    mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } else {
                    mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }
            }
        }

    }

    private class VideoStoppedListener implements MediaPlayer.MediaPlayerStopedListener {
        public void onStopped() {
            Log.d(TAG, "onVideoStopped.");
        }
    }


    private class VideoBufferUpdatelistener implements MediaPlayer.MediaPlayerBufferingUpdateListener {
        public void onBufferingUpdateListener(int percent) {
        }

    }

    /**
     * Keeps the player bound to the current surface. surfaceCreated reattaches an existing player,
     * for example after coming back from the background, or creates one by calling startToPlay.
     * surfaceDestroyed detaches the player so it stops rendering to a surface that is gone.
     */
    private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

            Log.d(TAG, "onSurfaceChanged is valid ? "
                    + holder.getSurface().isValid());
            LogUtils.logMessage(holder + "   format=" + format + " w=" + width + " h=" + height);

            if (width != screenWidth) {
                height = screenHeight;
            }

            if (mPlayer != null) {
                mPlayer.setSurfaceChanged();
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            holder.setKeepScreenOn(true);
            Log.d(TAG, "AlivcPlayer onSurfaceCreated.");

            if (mPlayer != null) {
                mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());

            } else {
                startToPlay();
            }
            Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
            return;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceDestroy.");
            if (mPlayer != null) {
                mPlayer.releaseVideoSurface();
            }
        }
    };

    Runnable mUIRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Created with the looper of the thread that constructs the activity, so commands and the
     * mRunnable and mUIRunnable posts run on the main thread. CMD_VOLUME and CMD_SEEK use mPlayer
     * without a null check.
     */
    private Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START:
                    startToPlay();
                    break;
                case CMD_STOP:
                    stop();
                    break;
                case CMD_PAUSE:
                    pause();
                    break;
                case CMD_RESUME:
                    start();
                    break;
                case CMD_VOLUME:
                    mPlayer.setVolume(msg.arg1);
                    break;
                case CMD_SEEK:
                    mPlayer.seekTo(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Turns external command numbers into handler messages. Numbers 1 to 4 map to start, stop,
     * pause and resume. 5 becomes CMD_SEEK and 6 becomes CMD_VOLUME, each with num in arg1, so
     * notifyController(5, 3000) ends in mPlayer.seekTo(3000). Any other number sends a message
     * with what 0, which the handler ignores.
     */
    private PlayerController mController = new PlayerController() {
        public void notifyController(int command, int num) {
            Message msg = Message.obtain();
            int cmd = 0;
            switch (command) {
                case 1:
                    cmd = CMD_START;
                    msg.what = cmd;
                    break;
                case 2:
                    cmd = CMD_STOP;
                    msg.what = cmd;
                    break;
                case 3:
                    cmd = CMD_PAUSE;
                    msg.what = cmd;
                    break;
                case 4:
                    cmd = CMD_RESUME;
                    msg.what = cmd;
                    break;
                case 5:
                    cmd = CMD_SEEK;
                    msg.what = cmd;
                    msg.arg1 = num;
                    break;
                case 6:
                    cmd = CMD_VOLUME;
                    msg.what = cmd;
                    msg.arg1 = num;
                    break;
                default:
                    break;
            }
            mTimerHandler.sendMessage(msg);
        }
    };

    //判断当前页面是否运行在前台或后台
    public boolean isRunningForeground() {
        // Returns true only if a running process with foreground importance has this application's
        // process name. onStop uses it to record whether the app went to the background.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        //枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                    Log.d(TAG, "EntryActivity isRunningForeGround");
                    return true;
                }
            }
        }
        Log.d(TAG, "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * Reposts itself every second for as long as the activity lives, including while nothing
     * plays. onDestroy removes it from mTimerHandler.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                update_progress((int) mPlayer.getCurrentPosition());
            }
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Clears the error text, then on the first call builds the player, attaches every listener,
     * selects live media mode and a timeout, and seeks to any saved position. On every call it
     * sends OpenWordService's pause broadcast before preparing pullUrl. It is reached from
     * surfaceCreated when no player exists and from CMD_START, and it always returns true.
     */
    private boolean startToPlay() {
        Log.d(TAG, "start play.");
        resetUI();

        if (mPlayer == null)
        {
            mPlayer = new AliVcMediaPlayer(this, mSurfaceView);
            // 设置Prepared listener
            VideoPreparedListener vpl = new VideoPreparedListener();
            mPlayer.setPreparedListener(vpl);

            // 设置Error listener
            VideoErrorListener vel = new VideoErrorListener();
            mPlayer.setErrorListener(vel);

            // 设置Info listener
            VideoInfolistener vil = new VideoInfolistener();
            mPlayer.setInfoListener(vil);

            // 设置seek complete listener
            VideoSeekCompletelistener vscl = new VideoSeekCompletelistener();
            mPlayer.setSeekCompleteListener(vscl);

            // 设置complete listener
            VideoCompletelistener vcl = new VideoCompletelistener();
            mPlayer.setCompletedListener(vcl);

            // 设置视频大小改变listener
            VideoSizeChangelistener vscal = new VideoSizeChangelistener();
            mPlayer.setVideoSizeChangeListener(vscal);

            // 设置buffre变化监听
            VideoBufferUpdatelistener vbul = new VideoBufferUpdatelistener();
            mPlayer.setBufferingUpdateListener(vbul);

            VideoStoppedListener vtl = new VideoStoppedListener();
            mPlayer.setStopedListener(vtl);

            Bundle b = getIntent().getExtras();

            mPlayer.setDefaultDecoder(1);
            // 设置为直播
            MediaPlayer.MediaType nMediaType = MediaPlayer.MediaType.Live;
            mPlayer.setMediaType(nMediaType);
            mPlayer.setTimeout(30000);
            if (mPosition != 0) {
                mPlayer.seekTo(mPosition);
            }

        }

        OpenWordService.sendPauseBroadcast(this);

        // 准备视频流
        mPlayer.prepareAndPlay(pullUrl);

        return true;
    }

    /**
     * Destroys the player without releasing its surface or saving its position. onDestroy saves
     * mPosition before calling this.
     */
    private void stop() {
        Log.d(TAG, "AudioRender: stop play");

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * With bErr true the label is made visible, red and set to the text. With bErr false it is
     * hidden and updated only if it is not already GONE, so a call with false on a hidden label
     * does nothing.
     */
    private void report_error(String err_info, boolean bErr) {
        if (mErrInfoView.getVisibility() != View.GONE || bErr) {
            mErrInfoView.setVisibility(bErr ? View.VISIBLE : View.GONE);
            mErrInfoView.setText(err_info);
            mErrInfoView.setTextColor(Color.RED);
        }
    }

    /**
     * Only the text is cleared. A label made visible by report_error stays visible but empty.
     */
    private void resetUI() {
        mErrInfoView.setText("");
    }


    /**
     * Counts down once per second and reconnects when the count reaches 0. startReConnectLive sets
     * the count to 5 and posts the first run after 1 s. Runs at about 1 to 5 s lower it 5→0, and
     * the run at about 6 s calls reconnectLive.
     */
    class ReLiveRunnable implements Runnable {
        @Override
        public void run() {
            if (reLiveCount <= 0) {
                reconnectLive();
            } else {
                System.out.println(reLiveCount + "秒之后重试");
                reLiveCount--;
                baseHandler.postDelayed(reliveRunnable, 1000);
            }
        }
    }

    /**
     * Reset to 5 by both startReConnectLive and reconnectLive so that each countdown starts fresh.
     */
    private int reLiveCount = 5;  //直播断开后重新连接直播的秒数
    ReLiveRunnable reliveRunnable = new ReLiveRunnable();

    /**
     * Cancels any pending countdown, saves the position and destroys the player, then rebuilds the
     * surface. Because mPlayer is null when the new surface is created, surfaceCreated calls
     * startToPlay and the stream starts again. The relive label calls this directly to skip the
     * countdown.
     */
    private void reconnectLive() {
        System.out.println("重试连接直播");
        reLiveCount = 5;
        baseHandler.removeCallbacks(reliveRunnable);
        tvReliveCount.setVisibility(View.GONE);
        if (mPlayer != null) {
            mPosition = mPlayer.getCurrentPosition();
            mPlayer.releaseVideoSurface();
            mPlayer.stop();
            mPlayer.destroy();
            mPlayer = null;
        }
        initSurface();
    }

    private void startReConnectLive() {
        reLiveCount = 5;
        baseHandler.postDelayed(reliveRunnable, 1000);
    }

    /**
     * Assumes acquireWakeLock has run, because mWakeLock is dereferenced without a check.
     */
    private void releaseWakeLock() {
        mWakeLock.release();
        mWakeLock = null;
    }

    private void setLiveViewHeight(int height) {
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        params.width = screenWidth;
        params.height = height;
        frameContainer.setLayoutParams(params);
        ViewGroup.LayoutParams topParams = lTopView.getLayoutParams();
        topParams.width = screenWidth;
        topParams.height = height;
        lTopView.setLayoutParams(topParams);
    }

    /**
     * 更改消息控件的高度
     */
    private void setMessageViewHeight() {
        ViewGroup.LayoutParams params = lMessage.getLayoutParams();
        params.width = screenWidth;
        int statusBarHeight = DensityUtil.getStatusBarHeight(getApplicationContext());
        int bottomButtonHeight = DensityUtil.dp2px(getApplicationContext(), 368);
        int topHeight = DensityUtil.dp2px(getApplicationContext(), 52);
        int messageHeight = screenHeight - statusBarHeight - topHeight - videoHeight;
        params.height = messageHeight;
        lMessage.setLayoutParams(params);
        lMessage.measure(screenWidth, messageHeight);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            exitLive();
            return;
        } else if (v.getId() == R.id.iv_full_screen) {
            // Toggles the requested orientation. The views are resized in onConfigurationChanged
            // when the new orientation is applied.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            StatisticsUtil.recordEvent("7school_1_07_liveplay_fullsrceen");
            return;
        } else if (v.getId() == R.id.iv_share) {
            // The share link carries the room id and the viewer's access token. A successful share
            // is recorded with shareRecord.do, using type "0" and the liveId as shareId.
            String shareUrl = MyApplication.baseUrl + "appweb/shareLive.do?liveId=" + liveId + "&accessToken=" + AppPreferenceStore.getAccessToken();
            String logo = getIntent().getStringExtra("logo");
            SharePopupWindow sharePopupWindow = new SharePopupWindow(this, this, shareTitle, null, logo, shareUrl, new ShareHelper.ShareCallback() {
                @Override
                public void start() {

                }

                @Override
                public void success() {
                    HttpParams params = new HttpParams();
                    params.put("type", "0");
                    params.put("shareId", liveId);
                    OkGo.<String>post(MyApplication.baseUrl + "shareRecord.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {

                        }
                    });
                }
            });
            sharePopupWindow.show(this);
            StatisticsUtil.recordEvent("7school_1_06_liveplay_share");
        } else if (v.getId() == R.id.l_new_message) {
            // Pushes the full message list to the adapter and jumps to the newest entry.
            lNewMessage.setVisibility(View.INVISIBLE);
            this.setMessage(messageList);
            scrollMessageListViewToBottom();
        } else if (v.getId() == R.id.btn_send) {
            // The text is trimmed, so input that is only whitespace is rejected. The send button
            // is disabled from onBefore until onAfter so the same text cannot be sent twice while
            // the request is pending, and the input is cleared only on success.
            String content = edtContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showLongToast("发送聊天内容不能为空");
                return;
            }
            HttpParams params = new HttpParams();
            params.put("liveId", liveId);
            params.put("content", content);
            OkGo.<String>post(MyApplication.baseUrl + "sendLiveMessage.do").tag(this).params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                    edtContent.setText("");
                    ToastUtil.showLongToast("发送消息成功");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastUtil.showToast(msg);
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    btnSend.setEnabled(false);
                }

                @Override
                public void onAfter(String msg, Exception e) {
                    super.onAfter(msg, e);
                    btnSend.setEnabled(true);
                }
            });
            StatisticsUtil.recordEvent("7school_1_08_liveplay_sendmessage");
        } else if (v.getId() == R.id.tv_relive_count) {
            // Tapping the countdown label reconnects at once instead of waiting.
            reconnectLive();
        } else if (v.getId() == R.id.btn_chat_message) {
            List<Map<String, String>> list;
            // The button label itself holds the toggle state. While it contains "不看", chat is
            // shown, so the tap hides it by passing an empty list. Otherwise the tap shows chat by
            // passing messageList. setMessage checks the same label.
            if (btnChatMessage.getText().toString().contains("不看")) {
                btnChatMessage.setText("显示\n聊天");
                btnChatMessage.setBackgroundResource(R.drawable.image_live_close_chat);
                list = new ArrayList<>();
            } else {
                btnChatMessage.setText("不看\n聊天");
                btnChatMessage.setBackgroundResource(R.drawable.image_live_opened_chat);
                list = messageList;
            }
            this.setMessage(list);
        }
    }

    /**
     * An empty list hides the list view: GONE in mobile mode so the video shows through, INVISIBLE
     * otherwise so the layout keeps its space. A non-empty list makes the view visible and gives
     * the adapter a new copy, but only while chat is toggled on. With chat off the adapter gets an
     * empty list, and changes to messageList appear only on the next call.
     */
    private synchronized void setMessage(List<Map<String, String>> list) {
        if (list.isEmpty()) {
            if (mobileLive == 1) {
                if (messageListView.getVisibility() == View.VISIBLE) {
                    messageListView.setVisibility(View.GONE);
                }
            } else {
                if (messageListView.getVisibility() == View.VISIBLE) {
                    messageListView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (messageListView.getVisibility() != View.VISIBLE) {
                messageListView.setVisibility(View.VISIBLE);
            }
            List<Map<String, String>> list2 = new ArrayList<>();
            if (btnChatMessage.getText().toString().contains("不看")) {
                list2.addAll(list);
            }
            messageAdapter.setItems(list2);
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void scrollMessageListViewToBottom() {
        // Posting defers the jump until the list has laid out the items just set, so getCount
        // includes them.
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(messageAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Lays out the screen for the current mobileLive value and re-renders the system message and
     * chat bubbles with that mode's colors. In mobile mode the video fills the screen below the
     * status bar and the top area takes half of it minus 60 px. For example, 1920 - 72 = 1848
     * gives a 1848 px video and an 864 px top area. Otherwise the video gets videoHeight and the
     * full-screen button is shown.
     */
    public void changeLiveLayout() {
        // Forces portrait whatever the current orientation is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁死为竖屏
        this.setSystemMessage(systemTitle, systemContent);
        messageAdapter.notifyDataSetChanged();
        if (mobileLive == 1) {
            /**
             * 手机直播高度
             */
            ivFullScreen.setVisibility(View.INVISIBLE);
            tvSystemMessage.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvSystemMessage.setMinHeight(DensityUtil.dp2px(getApplicationContext(), 40));
            lCenterView.setBackgroundColor(getResources().getColor(R.color.transparent));
            ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
            params.width = screenWidth;
            params.height = screenHeight - DensityUtil.getStatusBarHeight(getApplicationContext());
            frameContainer.setLayoutParams(params);
            lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, params.height / 2 - 60));
            tvOnlineCount.setVisibility(View.INVISIBLE);
            tvOnlineCount2.setVisibility(View.VISIBLE);
        } else {
            ivFullScreen.setVisibility(View.VISIBLE);
            ivFullScreen.setImageResource(R.drawable.image_full_screen);
            tvSystemMessage.setBackgroundColor(getResources().getColor(com.ab.ads.R.color.white));
            tvSystemMessage.setMinHeight(DensityUtil.dp2px(getApplicationContext(), 54));
            lCenterView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
            params.width = screenWidth;
            params.height = videoHeight;
            frameContainer.setLayoutParams(params);
            lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, videoHeight));
            tvOnlineCount.setVisibility(View.VISIBLE);
            tvOnlineCount2.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenWidth and screenHeight are the portrait values read in onCreate, so landscape
        // swaps them. For example, on a 1080x1920 screen the video becomes 1920 wide and 1080
        // tall, the top area 1080 minus the status bar, and the chat area is hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lCenterView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
            params.width = screenHeight;
            params.height = screenWidth;
            frameContainer.setLayoutParams(params);
            lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenHeight,
                    screenWidth - DensityUtil.getStatusBarHeight(getApplicationContext())));
            ivFullScreen.setImageResource(R.drawable.image_exit_full_screen);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lCenterView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
            params.width = screenWidth;
            params.height = videoHeight;
            frameContainer.setLayoutParams(params);
            lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, videoHeight));
            ivFullScreen.setImageResource(R.drawable.image_full_screen);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are registered before the views exist. If a broadcast arrives in that
        // window, it is handled by the catch block in rongMessageReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
        IntentFilter rongFilter = new IntentFilter();
        rongFilter.addAction(RONG_MESSAGE);
        // On API 33 and later the chat receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach it. The connectivity receiver listens for a system
        // broadcast and is registered without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rongMessageReceiver, rongFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rongMessageReceiver, rongFilter);
        }
        titleColor = getResources().getColor(R.color.colorPrimary);
        textColor = getResources().getColor(com.ab.ads.R.color.black);
        bannedColor = Color.parseColor("#ff0000");
        unbannedColor = Color.parseColor("#888888");
        isLeaveActivity = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_live_player);

        // 记录进入时间
        enterLiveTime = new Date().getTime();
        // 防止屏幕变暗
        AppUtils.keepScreenOn(this);

        // Both the room id and the stream address come only from the launching intent, and
        // startToPlay uses pullUrl unchanged.
        liveId = getIntent().getStringExtra("liveId");
        pullUrl = getIntent().getStringExtra("pullUrl");
        shareTitle = getIntent().getStringExtra("shareTitle");

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        videoHeight = DensityUtil.dp2px(getApplicationContext(), 200);
        // A layout shift larger than one eighth of the screen height counts as the keyboard
        // opening or closing. A 1920 px screen gives a threshold of 240 px.
        keyHeight = screenHeight / 8;  //计算界面变化时的键盘高度，即屏幕高度的1/8

        activityRootView = findViewById(com.google.android.material.R.id.container);

        // get PowerManager.
        acquireWakeLock();

        init();

        // 获取人数和系统消息，根据liveState设置界面数据和状态
        HttpParams params = new HttpParams();
        params.put("liveId", liveId);
        // The reply decides what the room shows. liveState 1 shows a not-started dialog that
        // finishes the activity. States 2 and 3 show an ended dialog that finishes with RESULT_OK.
        // Any other state fills in the counts, the system message and the layout, joins the chat
        // group and returns before the dialog code.
        OkGo.<String>post(MyApplication.baseUrl + "liveEnter.do").tag(this).params(params).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                liveState = json.getInt("liveState");//3表示话题已结束，2是结束中，1是直播还未开始
                AlertDialog dialog;
                if (liveState == 1) {
                    dialog = new AlertDialog(LivePlayerActivity.this).builder().setCancelable(false).setTitle("提示").setMsg("直播未开始！");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else if (liveState == 2 || liveState == 3) {
                    dialog = new AlertDialog(LivePlayerActivity.this).builder().setCancelable(false).setTitle("提示").setMsg("直播已结束！");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    String onlineCount = json.getString("onlineCount");
                    tvOnlineCount.setText(onlineCount);
                    tvOnlineCount2.setText(onlineCount);
                    systemTitle = json.getString("systemTitle");
                    systemContent = json.getString("systemContent");
                    // mobileLive may be absent or null in the reply, and then the previous value,
                    // 0 at first, stays.
                    if (!json.isNull("mobileLive")) {
                        mobileLive = json.getInt("mobileLive");
                    }
                    setSystemMessage(systemTitle, systemContent);
                    changeLiveLayout();
                    // 仅仅是开始直播的时候，加入聊天室
                    baseHandler.post(chatRoomRunnable);
                    return;
                }
                dialog.show();
                // The send and full-screen controls stay disabled while the blocking dialog is
                // shown.
                edtContent.setEnabled(false);
                btnSend.setEnabled(false);
                ivFullScreen.setEnabled(false);
            }
        });
        // 系统消息长按复制
        tvSystemMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(systemContent)) {
                    AppUtils.copyToClipboard(getApplicationContext(), systemContent);
                    ToastUtil.showToast("复制消息成功!");
                }
                return false;
            }
        });
    }

    /**
     * Joins the chat group named by liveId. On failure it retries after 5 s, and success stops the
     * retries and sets isJoinChatroom. Once joined, later runs do nothing.
     */
    class ChatRoomRunnable implements Runnable {
        @Override
        public void run() {
            if (!isJoinChatroom) {
                TIMGroupManager.getInstance().applyJoinGroup(liveId, null, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {//错误码code和错误描述desc，可用于定位请求失败原因
                        //错误码code列表请参见错误码表
                        Log.e(TAG, "加入聊天室失败 code=" + code + " desc=" + desc);
                        baseHandler.postDelayed(chatRoomRunnable, 5000);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "加入聊天室成功");
                        isJoinChatroom = true;
                        LogUtils.logMessage("加入聊天室成功");
                        baseHandler.removeCallbacks(chatRoomRunnable);
                    }
                });
            }
        }
    }

    /**
     * Moves rendering to a new SurfaceView placed in the ll_swich layout. The player is detached,
     * the callback leaves the old holder and frameContainer is emptied. When the new surface is
     * created, surfaceCreated attaches it because mPlayer is not null. Nothing happens when there
     * is no player.
     */
    public void switchSurface(View view) {
        if (mPlayer != null) {
            mPlayer.releaseVideoSurface();
            mSurfaceHolder.removeCallback(mSurfaceHolderCB);
            frameContainer = findViewById(R.id.frame_container);
            frameContainer.removeAllViews();
            LinearLayout swichLayout = (LinearLayout) findViewById(R.id.ll_swich);
            mSurfaceView = new SurfaceView(this); // 创建 SurfaceView
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(params);
            swichLayout.addView(mSurfaceView);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(mSurfaceHolderCB);
        }


    }

    /**
     * Only logs the playback flags. Playback is not paused when the activity leaves the screen.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause." + isStopPlayer + " " + isPausePlayer + " "
                + (mPlayer == null));
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isLeaveActivity = true;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Registers the keyboard detection listener on the root view each time the activity
        // resumes.
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart.");
        super.onStart();
        boolean isRunningForeground = isCurrentRunningForeground;
        if (!isRunningForeground) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
        }
    }

    /**
     * Records whether the whole app, not just this screen, is still in the foreground. onStart
     * reads that record when the activity becomes visible again.
     */
    @Override
    protected void onStop() {
        Log.e(TAG, "onStop.");

        super.onStop();
        isCurrentRunningForeground = isRunningForeground();
        boolean isRunningForeground = isCurrentRunningForeground;
        if (!isRunningForeground) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
    }

    /**
     * Stops every repeating task before the activity goes away: the progress loop, the reconnect
     * countdown, the chat join retry and messageRunnable. It also releases the wake lock and both
     * receivers, and saves the position before destroying the player.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "AudioRender: onDestroy.");

        mTimerHandler.removeCallbacks(mRunnable);
        if (reliveRunnable != null) {
            baseHandler.removeCallbacks(reliveRunnable);
        }
        releaseWakeLock();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        if (rongMessageReceiver != null) {
            unregisterReceiver(rongMessageReceiver);
        }
        // 显式停止播放器
        if (mPlayer != null) {
            mPosition = mPlayer.getCurrentPosition();
            stop();
        }
        baseHandler.removeCallbacks(chatRoomRunnable);
        baseHandler.removeCallbacks(messageRunnable);
        super.onDestroy();
    }

    //点击返回键时怎么处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isStopPlayer = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 软键盘弹出或收起时调整手机直播的顶部区域高度
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            if (mobileLive == 1) {
                lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, videoHeight));
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            if (mobileLive == 1) {
                lTopView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
                        (screenHeight - DensityUtil.getStatusBarHeight(getApplicationContext())) / 2 - 60));
            }
        }
    }

    /**
     * Set in onCreate to one eighth of the screen height.
     */
    private int keyHeight = 0;
    /**
     * Tracks wifi-to-mobile switches. Wifi connecting sets isLastWifiConnected. Later, mobile
     * connected with wifi down clears the flag and calls dialog(). Nothing happens when either
     * NetworkInfo is null.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobNetInfo != null && wifiNetInfo != null) {
                Log.d(TAG, "mobile " + mobNetInfo.isConnected() + " wifi "
                        + wifiNetInfo.isConnected());
                if (!isLastWifiConnected && wifiNetInfo.isConnected()) {
                    isLastWifiConnected = true;
                }

                if (isLastWifiConnected && mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                    isLastWifiConnected = false;
                    dialog();
                }
            }
        }
    };


    /**
     * Prompts only when wifi is down and a player exists and is playing. Declining releases the
     * player in the same way as the prompt in init.
     */
    protected void dialog() {
        if (!NetworkUtil.isWifiConnected(getApplicationContext())) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                new AlertDialog(this).builder().setTitle("提示").setMsg("非Wifi状态观看直播会大量消耗流量，是否继续观看直播？").setCancelable(false)
                        .setPositiveButton("继续观看", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setNegativeButton("不看了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseHandler.removeCallbacks(reliveRunnable);
                        if (mPlayer != null) {
                            mPosition = mPlayer.getCurrentPosition();
                            mPlayer.releaseVideoSurface();
                            mPlayer.stop();
                            // 释放播放器
                            mPlayer.destroy();
                            mPlayer = null;
                        }
                        isLive = false;
                    }
                }).show();
            }
        }
    }

    /**
     * Sends a stream of chat messages to the room, each built from 1 to 50 random characters taken
     * from the first 191 positions of the sample text. Each message ends with an increasing
     * counter, for example "abc 0", "xyz 1". After each post it reschedules itself after a random
     * delay of 200 to 699 ms.
     */
    class MessageRunnable implements Runnable {
        private int messageIndex = 0;

        @Override
        public void run() {
            int contentLength = new Random().nextInt(50) + 1;
            String text = "扫描二维码登录微信. 登录手机微信. 手机上安装并登录微信. 从“发现”，进入“扫一扫”，扫码登录微信网页版. 扫描成功. 请在手机上点击确认以登录一款跨平台的通讯工具。支持单人、多人参与。通过手机网络发送语音、图片、视频和文字微信公众平台,给个人、企业和组织提供业务服务与用户管理能力的全新服务平台。... 一种新的开放能力,可以在微信内被便捷地获取和传播,同时具有出色的使用体验。";
            String content = "";
            for (int i = 0; i < contentLength; i++) {
                content += text.charAt(new Random().nextInt(191));
            }
            content = content + " " + (messageIndex++);
            HttpParams params = new HttpParams();
            params.put("liveId", liveId);
            params.put("content", content);
            OkGo.<String>post(MyApplication.baseUrl + "sendLiveMessage.do").tag(LivePlayerActivity.this).params(params).execute(new JsonCallback() {
                @Override
                public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                    System.out.println("发送消息成功");
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                }

                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter(String msg, Exception e) {
                    super.onAfter(msg, e);
                    System.out.println("发送消息失败");
                }
            });
            int delayMillis = new Random().nextInt(500) + 200;
            baseHandler.postDelayed(messageRunnable, delayMillis);
        }
    }

    /**
     * Ignores broadcasts for any other room. It parses the extra JSON and dispatches on msgType.
     * Any exception, for example a missing key or malformed JSON, is caught and printed, so only
     * that one message is dropped.
     */
    private BroadcastReceiver rongMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!TextUtils.equals(intent.getStringExtra("liveId"), liveId)) {
                    return;
                }
                String msg = intent.getStringExtra("content");
                String extra = intent.getStringExtra("extra");
                long sendTime = intent.getLongExtra("sendTime", 0);
                JSONObject jsonObject = new JSONObject(extra);
                String msgType = jsonObject.getString("msgType");
                LogUtils.logMessage("接收到消息  消息类型=" + msgType + " 消息内容=" + msg);
                // The oldest entry is removed before adding once the size exceeds 300. A list of
                // 301 drops to 300 and then returns to 301, so it never grows past 301.
                if (messageList.size() > 300) {//不显示超过300条记录
                    messageList.remove(0);
                }
                // Types 1, 3, 4, 6 and 7 become chat entries. Type 1 takes its copyable text only
                // when a title is present, and the other types take it from content when present.
                if (TextUtils.equals(msgType, "1") || TextUtils.equals(msgType, "3") || TextUtils.equals(msgType, "4") || TextUtils.equals(msgType, "6") || TextUtils.equals(msgType, "7")) {
                    String userAccessToken = jsonObject.getString("userAccessToken");
                    //判断是否是最后显示的一条消息
                    boolean isLast;
                    // The view counts as scrolled to the newest entry when its last child sits
                    // flush with the list's bottom edge. This is measured before the new entry is
                    // added.
                    View lastVisibleItemView = messageListView.getChildAt(messageListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == messageListView.getHeight()) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }
                    int position = messageListView.getFirstVisiblePosition();
                    Map<String, String> map = new HashMap<>();
                    map.put("content", msg);
                    map.put("userAccessToken", userAccessToken);
                    map.put("msgType", msgType);
                    map.put("messageId", jsonObject.getString("messageId"));
                    if (TextUtils.equals(msgType, "1")) {
                        if (!jsonObject.isNull("title")) {
                            String title = jsonObject.getString("title");
                            String content = jsonObject.getString("content");
                            map.put("title", title);
                            map.put("msgContent", content);
                        }
                    } else if (TextUtils.equals(msgType, "3")) {
                        if (!jsonObject.isNull("content")) {
                            String content = jsonObject.getString("content");
                            map.put("msgContent", content);
                        }
                    } else if (TextUtils.equals(msgType, "4")) {
                        if (!jsonObject.isNull("content")) {
                            String content = jsonObject.getString("content");
                            map.put("msgContent", content);
                        }
                    } else if (TextUtils.equals(msgType, "6")) {
                        if (!jsonObject.isNull("content")) {
                            String content = jsonObject.getString("content");
                            map.put("msgContent", content);
                        }
                    } else if (TextUtils.equals(msgType, "7")) {
                        if (!jsonObject.isNull("content")) {
                            String content = jsonObject.getString("content");
                            map.put("msgContent", content);
                        }
                    }
                    messageList.add(map);
                    if (position == 0) {   //收到消息时，如果消息在第一行，说明用户正在看最新信息
                        isLast = true;
                    }
                    // If the user was reading the newest entries, the list is refreshed and
                    // scrolled. Otherwise the list is left where it is and only the new-message
                    // badge appears, in portrait only.
                    if (isLast) {
                        setMessage(messageList);
                        scrollMessageListViewToBottom();
                        lNewMessage.setVisibility(View.INVISIBLE);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        lNewMessage.setVisibility(View.VISIBLE);
                    }
                    //被禁言或解禁的是自己时提示
                    if (TextUtils.equals(msgType, "3") && TextUtils.equals(userAccessToken, AppPreferenceStore.getAccessToken())) {
                        if (enterLiveTime >= sendTime) {/*管理员发送的禁言信息时间比进入聊天室的时间要早*/
                            return;
                        }
                        showAlertDialog("你已被管理员禁言！");
                    } else if (TextUtils.equals(msgType, "4") && TextUtils.equals(userAccessToken, AppPreferenceStore.getAccessToken())) {
                        if (enterLiveTime >= sendTime) {/*管理员发送的解禁信息时间比进入聊天室的时间要早*/
                            return;
                        }
                        showAlertDialog("你已被管理员解除禁言！");
                    }
                } else if (TextUtils.equals(msgType, "2")) {  //系统消息
                    // msg "-1" clears and hides the pinned message. Otherwise the new title and
                    // content are shown, and they are also kept for copying and for re-rendering
                    // on a layout change.
                    systemTitle = jsonObject.getString("title");
                    systemContent = jsonObject.getString("content");
                    if (TextUtils.equals(msg, "-1")) {
                        tvSystemMessage.setText("");
                        tvSystemMessage.setVisibility(View.GONE);
                    } else {
                        setSystemMessage(systemTitle, systemContent);
                    }
                } else if (TextUtils.equals(msgType, "0")) {
                    tvOnlineCount.setText(msg);
                    tvOnlineCount2.setText(msg);
                } else if (TextUtils.equals(msgType, "5")) {
                    // Removes only the first entry with a matching messageId, then refreshes the
                    // list.
                    String messageId = jsonObject.getString("messageId");
                    for (int i = 0; i < messageList.size(); i++) {
                        if (TextUtils.equals(messageId, messageList.get(i).get("messageId"))) {
                            messageList.remove(i);
                            break;
                        }
                    }
                    setMessage(messageList);
                } else if (TextUtils.equals(msgType, "8") || TextUtils.equals(msgType, "9")) {
                } else if (TextUtils.equals(msgType, "10")) {  //改变直播是否为手机直播
                    // The layout is rebuilt only when the mode actually changes.
                    int mobileLive = jsonObject.getInt("mobileLive");
                    if (mobileLive != LivePlayerActivity.this.mobileLive) {
                        LivePlayerActivity.this.mobileLive = mobileLive;
                        changeLiveLayout();
                    }
                } else if (TextUtils.equals(msgType, "-1")) { //结束直播
                    // End of live: cancels any reconnect, destroys the player and shows the ended
                    // text. It then opens the comment dialog, which is built once and cannot be
                    // cancelled, so the viewer leaves through it.
                    baseHandler.removeCallbacks(reliveRunnable);
                    if (mPlayer != null) {
                        mPosition = mPlayer.getCurrentPosition();
                        mPlayer.releaseVideoSurface();
                        mPlayer.stop();
                        // 释放播放器
                        mPlayer.destroy();
                        mPlayer = null;
                    }
                    report_error("直播已结束", true);
                    isLive = false;
                    if (livePlayCommentDialog == null) {
                        livePlayCommentDialog = new LivePlayCommentDialog(LivePlayerActivity.this);
                    }
                    livePlayCommentDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An empty title leaves the view as it was and does not hide it. Otherwise the title is drawn
     * in a fixed red tone and the content in dark grey, or in white in mobile mode: title "问题"
     * with content "x" gives "<font color='#f55e54'>问题：</font><font color='#333333'>x</font>".
     */
    private void setSystemMessage(String systemTitle, String systemContent) {
        if (!TextUtils.isEmpty((systemTitle))) {
            String colorString = "#333333";
            if (mobileLive == 1) {
                colorString = "#ffffff";
            }
            tvSystemMessage.setVisibility(View.VISIBLE);
            String systemMessage = "<font color='#f55e54'>" + systemTitle + "：" + "</font>" + "<font color='" + colorString + "'>" + systemContent + "</font>";
            tvSystemMessage.setText(Html.fromHtml(systemMessage));
        }
    }

    /**
     * Asks for a comment after the live ends. It cannot be dismissed by back or by touching
     * outside, so both buttons end by finishing the activity with RESULT_OK.
     */
    class LivePlayCommentDialog extends BaseDialog {

        public LivePlayCommentDialog(Context context) {
            super(context, R.style.BaseDialog);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        public LivePlayCommentDialog(Context context, int themeResId) {
            super(context, R.style.BaseDialog);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(LivePlayerActivity.this).inflate(R.layout.dialog_live_play_comment, null, false);
            setContentView(view);
            final EditText edtContent = (EditText) view.findViewById(R.id.edt_content);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });

            Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = edtContent.getText().toString().trim();
                    // Empty text keeps the dialog open. Otherwise the dialog closes and the
                    // activity finishes in onAfter once the request ends, whether or not the
                    // comment was saved.
                    if (TextUtils.isEmpty(content)) {
                        LivePlayerActivity.this.showLongToast("请输入您的赞美");
                        return;
                    }
                    dismiss();
                    HttpParams params = new HttpParams();
                    params.put("content", content);
                    params.put("liveId", liveId);
                    OkGo.<String>post(MyApplication.baseUrl + "addLiveComment.do").tag(LivePlayerActivity.this).params(params).execute(new ProgressJsonCallback(LivePlayerActivity.this, "提交数据") {
                        @Override
                        public void onAfter(String msg, Exception e) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                            ToastUtil.showToast("评论成功");
                        }
                    });
                }
            });
        }
    }

    /**
     * Built on the first use of the question menu item and reused afterwards.
     */
    private ProblemDialog problemDialog;

    /**
     * Lets a manager pin a question as the room's system message. The title starts as "问题", and
     * the dialog closes only in onSuccess, so it stays open with its text when the request does
     * not succeed.
     */
    class ProblemDialog extends BaseDialog {

        public ProblemDialog(Context context) {
            super(context, R.style.BaseDialog);
        }

        public ProblemDialog(Context context, int themeResId) {
            super(context, R.style.BaseDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(LivePlayerActivity.this).inflate(R.layout.dialog_live_play_system, null, false);
            setContentView(view);
            final EditText edtTitle = view.findViewById(R.id.edt_title);
            edtTitle.setText("问题");
            final EditText edtContent = (EditText) view.findViewById(R.id.edt_content);

            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    problemDialog.dismiss();
                }
            });

            Button btnSubmit = (Button) view.findViewById(R.id.btn_ok);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title and content are sent as typed, without trimming or an empty check.
                    HttpParams params = new HttpParams();
                    params.put("liveId", liveId);
                    params.put("title", edtTitle.getText().toString());
                    params.put("content", edtContent.getText().toString());
                    OkGo.<String>post(MyApplication.baseUrl + "sendSystemMessage.do").tag(LivePlayerActivity.this).params(params).execute(new ProgressJsonCallback(LivePlayerActivity.this, "提交数据") {
                        @Override
                        public void onSuccess(int code, String msg, JSONObject json, String data) throws Exception {
                            problemDialog.dismiss();
                            LivePlayerActivity.this.showAlertDialog(msg);
                        }
                    });
                }
            });
        }
    }
}
