/*
 * Shows the opening-word item that OpenWordService is currently playing and lets the user control
 * playback, like, comment, share, follow the author and ask for the lyrics or background music.
 * onCreate binds the service. Once connected, the activity registers a callback, may jump to a
 * position passed in the intent, and calls setData, which fills the UI from the service's current
 * item and ends with loadData, a server fetch of like, comment, VIP and follow state. Child
 * screens report back through onActivityResult with request codes 111 to 114.
 */
package com.welvolio.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.ab.ads.R;
import com.welvolio.adapter.DynamicListAdapter;
import com.welvolio.callback.JsonCallback;
import com.welvolio.callback.ProgressJsonCallback;
import com.welvolio.service.OpenWordService;
import com.welvolio.util.ActivityNavigator;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.LoginChecker;
import com.welvolio.util.MusicUtil;
import com.welvolio.util.MyApplication;
import com.welvolio.util.RoleNames;
import com.welvolio.util.ShareHelper;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.BaseDialog;
import com.welvolio.view.SharePopupWindow;
import com.welvolio.view.VipImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class OpenWordPlayActivity extends BaseActivity {
    private TextView tvTitle, tvName, tvCurrentPostion, tvTotalPostion;
    private TextView tvBgMusic, tvZan, tvComment, tvWord, tvPlayList, tvShare;
    private TextView tvOpenWordName;
    private VipImageView ivAvatar;
    private ImageView ivClose, ivBgMusic, ivWord, ivZan, ivComment, ivShare, ivBg;
    private View lBgMusic, lWord, lZan, lComment, lShare;
    private ImageView ivBefore, ivPlay, ivNext;
    private SeekBar sbMusicProgress;
    /**
     * Null until onServiceConnected runs; only setData and onDestroy check it, so every other use
     * relies on the binding having completed first.
     */
    private OpenWordService openWordService = null;
    /**
     * commentTotal feeds the comment label; isVip is 1 for a VIP user, read from the detail
     * response or set to 1 when the VIP screen returns OK.
     */
    private int commentTotal = 0, isVip = 0;
    /**
     * Created on the first background-music tap and reused afterwards.
     */
    DownLoadDialog downLoadDialog = null;
    /**
     * Becomes "1" once the current item is liked; the like listener reads it so a second tap sends
     * no request.
     */
    String isZan = "0";
    /**
     * Email from the latest detail response, used to prefill the download dialog.
     */
    private String email;

    /**
     * Connects the activity to the service, and the service's callbacks back to this screen, once
     * the bind from onCreate completes.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder serviceBinder) {
            openWordService = ((OpenWordService.OpenWordBinder) serviceBinder).getService();
            openWordService.setPlayOpenWordCallBack(new PlayOpenWordCallBack());
            // -1 is the default when the extra is absent and keeps whatever the service already
            // plays; any other value is a list index to switch to before the UI is filled.
            int isListPlayListPostion = getIntent().getIntExtra("isListPlayListPostion", -1);
            if (isListPlayListPostion != -1) {
                openWordService.playPosition(isListPlayListPostion);
            }
            setData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openWordService.setPlayOpenWordCallBack(null);
            openWordService = null;
        }
    };

    /**
     * Receives playback events from the service; only start, pause, progress and buffering change
     * the UI, the other events are ignored.
     */
    class PlayOpenWordCallBack implements OpenWordService.OpenWordCallBack {
        @Override
        public void onStart() {
            setData();
        }

        @Override
        public void onPause() {
            // Swaps the play button image; setData sets the other image whenever playback starts.
            ivPlay.setImageResource(2131165780);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onAllPlayCompletion() {
        }

        @Override
        public void onProgress(int progress, int currentPosition, int duration) {
            // Updates are skipped while the user holds the thumb so the bar does not jump away
            // under the finger; these values go to formatTime unchanged, unlike setData which
            // divides by 1000 first.
            if (!sbMusicProgress.isPressed()) {
                tvTotalPostion.setText(MusicUtil.formatTime(String.valueOf(duration)));
                tvCurrentPostion.setText(MusicUtil.formatTime(String.valueOf(currentPosition)));
                sbMusicProgress.setProgress(progress);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // The buffered percentage is drawn as the seek bar's secondary progress.
            sbMusicProgress.setSecondaryProgress(percent);
        }

    }

    /**
     * Fills the player UI from the service's current item and ends by calling loadData; does
     * nothing before binding. The background is cached in the download root's openWord folder
     * under the last path segment of the logo URL, so a logo ending in /a/pic.jpg is stored as
     * openWord/pic.jpg.
     */
    private void setData() {
        if (openWordService != null) {
            String logo = openWordService.getCurrentOpenWord().get("logo");
            String filename = logo.substring(logo.lastIndexOf("/") + 1, logo.length());
            File file = new File(MyApplication.getDownloadRoot() + "openWord/" + filename);
            // An existing non-empty file is treated as a finished download. The file is created
            // empty before the download starts and removed if the download fails, so an empty
            // file found here leads to a new download.
            if (file.exists() && file.length() > 0) {
                Picasso.with(ivBg.getContext()).load(file).config(Bitmap.Config.RGB_565).into(ivBg);
            } else {
                // The folder may not exist on first use, and createNewFile needs it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    // The empty placeholder is created before downloading; an IOException here is
                    // only logged and the download still runs.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Downloads to the same folder and file name, so success fills the placeholder
                // path that the existence check above looks for.
                OkGo.get(openWordService.getCurrentOpenWord().get("logo")).tag(this).execute(new FileCallback(file.getParentFile().getAbsolutePath(), file.getName()) {
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }

                    @Override
                    public void onSuccess(File currentFile, Call call, Response response) {
                        try {
                            // The download can finish after the screen is closing; the image is
                            // not loaded then.
                            if (!isFinishing()) {
                                Picasso.with(ivBg.getContext()).load(currentFile).config(Bitmap.Config.RGB_565).into(ivBg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Deleting the placeholder makes the next setData retry the download
                        // instead of treating it as cached; a fallback image is shown meanwhile.
                        file.delete();
                        Picasso.with(ivBg.getContext()).load(2131166174).config(Bitmap.Config.RGB_565).into(ivBg);
                    }
                });
            }
            ivPlay.setImageResource(2131165778);
            tvOpenWordName.setText(openWordService.getCurrentOpenWord().get("title"));
            // The item's word and musicBgUrl fields act as "1" flags that show or hide the lyrics
            // and background-music buttons.
            if (TextUtils.equals(openWordService.getCurrentOpenWord().get("word"), "1")) {
                lWord.setVisibility(View.VISIBLE);
            } else {
                lWord.setVisibility(View.GONE);
            }
            if (TextUtils.equals(openWordService.getCurrentOpenWord().get("musicBgUrl"), "1")) {
                lBgMusic.setVisibility(View.VISIBLE);
            } else {
                lBgMusic.setVisibility(View.GONE);
            }
            // The service position is zero-based, so the second of five items shows 2/5.
            tvTitle.setText("正在播放" + (openWordService.getCurrentPlayPostion() + 1) + "/" + openWordService.getOpenWordList().size());
            ivAvatar.setImage(openWordService.getCurrentOpenWord().get("avatar"), 33);
            tvName.setText(RoleNames.getRoleNameByCode(openWordService.getCurrentOpenWord().get("role")) + " " + openWordService.getCurrentOpenWord().get("name"));
            // Service positions are divided by 1000 before formatting, e.g. 65000 becomes 65.
            tvCurrentPostion.setText(MusicUtil.formatTime(String.valueOf(openWordService.getCurrentPosition() / 1000)));
            tvTotalPostion.setText(MusicUtil.formatTime(String.valueOf(openWordService.getDuration() / 1000)));
            loadData();
        }
    }

    @Override
    public void loadData() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("openWordId", openWordService.getCurrentOpenWord().get("openWordId"));
        OkGo.post(MyApplication.baseUrl + "openWordDetail.do").tag(this)
                .params(httpParams).execute(new JsonCallback() {
            @Override
            public void onSuccess(int code, String msg, JSONObject info, String data) throws Exception {
                isVip = info.getInt("isVip");
                email = info.getString("email");
                commentTotal = info.getInt("commentCount");
                // A zero count shows the bare label; a count of 3 shows the label followed by 3.
                tvComment.setText("评论" + (commentTotal > 0 ? commentTotal : ""));
                final String zanCount = info.getString("zanCount");
                tvZan.setText(TextUtils.equals(zanCount, "0") ? "点赞" : "点赞" + zanCount);
                isZan = info.getString("isZan");
                if (TextUtils.equals(isZan, "1")) {
                    tvZan.setTextColor(getResources().getColor(2131034517));
                    ivZan.setImageResource(2131165787);
                } else {
                    ivZan.setImageResource(2131165786);
                    tvZan.setTextColor(getResources().getColor(2131034515));
                    // The like listener is attached only when the response says the item is not
                    // yet liked; an already liked item gets no listener here.
                    lZan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LoginChecker.isLoggedIn(OpenWordPlayActivity.this)) {
                                // Stops a second like request after one has succeeded on this
                                // screen.
                                if (TextUtils.equals(isZan, "0")) {
                                    HttpParams httpParams = new HttpParams();
                                    httpParams.put("openWordId", openWordService.getCurrentOpenWord().get("openWordId"));
                                    OkGo.post(MyApplication.baseUrl + "openWordZan.do").tag(OpenWordPlayActivity.this)
                                            .params(httpParams).execute(new JsonCallback() {
                                        @Override
                                        public void onSuccess(int code, String msg, JSONObject info, String data) throws Exception {
                                            isZan = "1";
                                            ToastUtil.show("点赞成功");
                                            tvZan.setTextColor(OpenWordPlayActivity.this.getResources().getColor(2131034517));
                                            // The new count is computed locally from the
                                            // response's zanCount plus one, e.g. 7 becomes 8,
                                            // without fetching the detail again.
                                            tvZan.setText("点赞" + (Integer.parseInt(zanCount) + 1));
                                            ivZan.setImageResource(2131165787);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                final TextView tvAttention = (TextView) findViewById(R.id.tv_attention);
                // The follow button is hidden on the user's own account; otherwise the adapter
                // binds it with the author's attention state and token, and its callback removes
                // the click listener.
                if (!LoginChecker.isOwnAccount(OpenWordPlayActivity.this)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("attention", info.getString("attention"));
                    map.put("accessToken", info.getString("accessToken"));
                    DynamicListAdapter.bindAttentionButton(OpenWordPlayActivity.this, tvAttention, map,
                            new DynamicListAdapter.OnResultCallback() {
                                @Override
                                public void callBack(String msg) {
                                    tvAttention.setOnClickListener(null);
                                }
                            });
                } else {
                    tvAttention.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                int position = data.getIntExtra("position", 0);
                // Choosing the item already playing does nothing, so playback is not restarted.
                if (position != openWordService.getCurrentPlayPostion()) {
                    openWordService.playPosition(position);
                }
            } else if (requestCode == 112) {
                // The count is applied only if it belongs to the item still playing, since the
                // track may have changed meanwhile; a missing extra keeps the current count.
                if (TextUtils.equals(data.getStringExtra("openWordId"), openWordService.getCurrentOpenWord().get("openWordId"))) {
                    commentTotal = data.getIntExtra("commentTotal", commentTotal);
                    tvComment.setText("评论" + (commentTotal > 0 ? commentTotal : ""));
                }
            } else if (requestCode == 113 || requestCode == 114) {
                // Set locally so the buttons work at once, then loadData reads the server value
                // again.
                isVip = 1;
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_play_list) {
            startIntentForResult(OpenWordPlayListActivity.class, 111);
        } else if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.iv_play) {
            // Toggles between pause and start based on the service's current state.
            if (openWordService.isPlaying()) {
                openWordService.pause();
            } else {
                openWordService.start();
            }
        } else if (v.getId() == R.id.iv_before) {
            openWordService.playBefore();
        } else if (v.getId() == R.id.iv_next) {
            openWordService.playNext();
        } else if (v.getId() == R.id.l_word) {
            if (LoginChecker.isLoggedIn(this)) {
                if (isVip == 1) {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("openWordId", openWordService.getCurrentOpenWord().get("openWordId"));
                    startIntent(OpenWordWordActivity.class, hashMap);
                } else {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("alertTitle", "开通VIP即可下载开场白台词和背景音乐！");
                    hashMap.put("enterType", 9);
                    startIntentForResult(MusicVipActivity.class, hashMap, 113);
                }
            }
        } else if (v.getId() == R.id.l_bg_music) {
            if (LoginChecker.isLoggedIn(this)) {
                if (isVip == 1) {
                    // One reused dialog plus the isShowing check keeps repeated taps from stacking
                    // dialogs.
                    if (downLoadDialog == null) {
                        downLoadDialog = new DownLoadDialog(this);
                    }
                    if (!downLoadDialog.isShowing()) {
                        downLoadDialog.show();
                    }
                } else {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("alertTitle", "开通VIP即可下载开场白台词和背景音乐！");
                    hashMap.put("enterType", 8);
                    startIntentForResult(MusicVipActivity.class, hashMap, 114);
                }
            }
        } else if (v.getId() == R.id.l_comment) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("openWordId", openWordService.getCurrentOpenWord().get("openWordId"));
            startIntentForResult(OpenWordCommentListActivity.class, hashMap, 112);
        } else if (v.getId() == R.id.l_share) {
            // Shares name and title as text, the logo as image, and a web link built from the item
            // id and the stored access token; both share callbacks do nothing.
            new SharePopupWindow(this, this, openWordService.getCurrentOpenWord().get("name") + "：" +
                    openWordService.getCurrentOpenWord().get("title"), null,
                    openWordService.getCurrentOpenWord().get("logo"),
                    MyApplication.webBaseUrl + "appweb/shareOpenWord.do?openWordId=" + openWordService.getCurrentOpenWord().get("openWordId") +
                            "&accessToken=" + AppPreferenceStore.getAccessToken(), new ShareHelper.ShareCallback() {
                @Override
                public void start() {
                }

                @Override
                public void success() {
                }
            }).show(this);
        } else if (v.getId() == R.id.iv_avatar) {
            // Opens the author's home page using the item's accessToken and role.
            ActivityNavigator.startUserHome(this, openWordService.getCurrentOpenWord().get("accessToken")
                    , openWordService.getCurrentOpenWord().get("role"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openword_play);
        Intent intent = new Intent();
        intent.setClass(this, OpenWordService.class);
        bindService(intent, conn, BIND_AUTO_CREATE);
        tvPlayList.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivBefore.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        lWord.setOnClickListener(this);
        lBgMusic.setOnClickListener(this);
        lComment.setOnClickListener(this);
        lShare.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        sbMusicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Previews the time at the dragged spot as duration in seconds times progress over
                // 100, e.g. a 200000 ms duration at 25 shows 50 seconds; the division by 1000
                // happens first.
                tvCurrentPostion.setText(MusicUtil.formatTime(String.valueOf(openWordService.getDuration() / 1000 * progress / 100)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only on release, passing the bar's progress value to the
                // service.
                int progress = seekBar.getProgress();
                openWordService.seekTo(progress);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unbinds first; the callbacks and field are cleared only when nothing is playing,
        // otherwise they are left as they are.
        unbindService(conn);
        if (openWordService != null) {
            if (!openWordService.isPlaying()) {
                openWordService.setSchoolOpenWordCallBack(null);
                openWordService.setPlayOpenWordCallBack(null);
                openWordService = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Asks for an email and requests the background music be sent there; it reads the activity's
     * email and service fields, which is why it is an inner class.
     */
    class DownLoadDialog extends BaseDialog {

        public DownLoadDialog(Context context) {
            // Both constructors pass the same style resource to BaseDialog.
            super(context, 2131820797);
        }

        public DownLoadDialog(Context context, int style) {
            super(context, 2131820797);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_openwordplay_download_dialog, null, false);
            setContentView(view);
            final EditText edtEmail = (EditText) view.findViewById(R.id.edtEmail);
            // Prefilled with the email from the latest detail response, which may still be null
            // before loadData has answered.
            edtEmail.setText(email);
            Button btnQuery = (Button) view.findViewById(R.id.btnQuery);
            btnQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local shadows the activity field; the typed address is sent, but the
                    // field keeps the server's value.
                    String email = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.showWarning("请输入音乐下载邮箱");
                        return;
                    }
                    String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
                    Pattern pat = Pattern.compile(regex);
                    if (pat.matcher(email).matches()) {
                        // The dialog closes before the request, and the server's message is shown
                        // in an alert when the request succeeds.
                        if (downLoadDialog.isShowing()) {
                            downLoadDialog.dismiss();
                        }
                        HttpParams httpParams = new HttpParams();
                        httpParams.put("openWordId", openWordService.getCurrentOpenWord().get("openWordId"));
                        httpParams.put("email", email);
                        OkGo.post(MyApplication.baseUrl + "openWordBgMusicDownload.do")
                                .tag(OpenWordPlayActivity.this)
                                .params(httpParams)
                                .execute(new ProgressJsonCallback(OpenWordPlayActivity.this, "下载音乐") {
                                    @Override
                                    public void onSuccess(int code, String msg, JSONObject info, String data) throws Exception {
                                        OpenWordPlayActivity.this.showAlertDialog(msg);
                                    }
                                });
                    } else {
                        ToastUtil.showWarning("请输入正确的邮箱地址");
                        return;
                    }
                }
            });
        }
    }
}
