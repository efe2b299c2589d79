/*
 * Shows the user's one-to-one chats from the IM SDK, merged with fixed system entries (hunyu,
 * book, comment, zan, access, recommend and customer service), and opens a dedicated screen or the
 * chat screen for each row. onCreate builds the views, then runs init once the IM login is ready.
 * init wires taps, long-press delete, a connection-state broadcast receiver and a new-message
 * listener, then calls refreshConversations. That method rebuilds the shared conversations list on
 * one background thread, adds placeholder rows for system entries that have no real conversation,
 * and posts the list to the adapter on the main thread. It then fills in missing names and avatars
 * from an SDK profile request or from a JSON cache that onDestroy writes to preferences.
 */
package com.welvolio.tencentim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.AccessActivity;
import com.welvolio.activity.BaseActivity;
import com.welvolio.activity.BookMessageActivity;
import com.welvolio.activity.HunyuCycleMessageCommentActivity;
import com.welvolio.activity.HunyuCycleMessageRecommendActivity;
import com.welvolio.activity.HunyuCycleMessageZanActivity;
import com.welvolio.activity.MessageActivity;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.AppUtils;
import com.welvolio.util.DateUtil;
import com.welvolio.util.LogUtils;
import com.welvolio.util.MyApplication;
import com.welvolio.util.NetworkUtil;
import com.welvolio.util.ResourceUrls;
import com.welvolio.util.ToastUtil;
import com.welvolio.view.AlertDialog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TencentImConversationListActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyView;
    private ConversationAdapter adapter;
    /**
     * Banner header for connection and login problems; its message goes into statusText and
     * handleConnectionEvent toggles it.
     */
    private View statusBar;
    private TextView statusText;
    private String TAG = "TencentImConversationListActivity";

    private ConnectionStateReceiver connectionReceiver;

    /**
     * Rows in display order, shared between threads: each refresh clears and refills it on the
     * executor thread and hands it to the adapter on the main thread; click handlers index into it
     * by list position.
     */
    private List<ConversationItem> conversations = new ArrayList<>();
    /**
     * Display info keyed by peer id: seeded with the system entries, then filled from profile
     * lookups or the local cache; a null value marks an id whose profile was requested but has not
     * arrived.
     */
    private Map<String, ConversationItem> conversationMap = new HashMap<>();

    /**
     * Own account id, avatar and name, read once from the SDK profile in init and passed to the
     * chat screen so it can draw both sides.
     */
    private String selfIdentifier;
    private String selfAvatar;
    private String selfName;

    /**
     * Timestamp in seconds of the last message of the first conversation that had one at the
     * previous refresh; when it is unchanged the refresh stops early, and it is reset to 0 after a
     * delete to force a full rebuild.
     */
    private long lastMessageTime = 0;
    /**
     * A single worker thread, so refreshes triggered by new messages, broadcasts, deletes and
     * restarts queue up and run one after another, never two at once.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Needs a logged-in IM SDK; onCreate calls it either at once or from the login callback, so
     * everything registered here exists only after login.
     */
    private void init() {
        // Seeds the system entries before the first refresh reads conversationMap for names and
        // placeholders.
        initDefaultConversations();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationItem conversationItem = conversations.get(position);
                String userId = conversationItem.getUserId();
                // Marks the peer's messages read in the SDK before navigating, for system ids as
                // well as real chats.
                markConversationRead(userId);

                Intent intent;
                // The fixed system ids each open their own screen; any other id is treated as a
                // person and opens the chat screen with both sides' id, avatar and name.
                if (TextUtils.equals(userId, "hunyu")) {
                    intent = new Intent(TencentImConversationListActivity.this,MessageActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                } else if (TextUtils.equals(userId, "book")) {
                    intent = new Intent(TencentImConversationListActivity.this,BookMessageActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                }else if (TextUtils.equals(userId,"comment")) {
                    intent = new Intent(TencentImConversationListActivity.this, HunyuCycleMessageCommentActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                }else if(TextUtils.equals(userId,"zan")) {
                    intent = new Intent(TencentImConversationListActivity.this,HunyuCycleMessageZanActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                }else if (TextUtils.equals(userId,"access")){
                    intent = new Intent(TencentImConversationListActivity.this,AccessActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                }else if(TextUtils.equals(userId,"recommend")){
                    intent = new Intent(TencentImConversationListActivity.this,HunyuCycleMessageRecommendActivity.class);
                    TencentImConversationListActivity.this.startActivity(intent);
                }else {
                    Intent i = new Intent(TencentImConversationListActivity.this, TencentImConversationActivity.class);
                    i.putExtra("identifier", conversationItem.getUserId());
                    i.putExtra("avatar", conversationItem.getAvatarUrl());
                    i.putExtra("name", conversationItem.getNickName());
                    i.putExtra("selfIdentifier", selfIdentifier);
                    i.putExtra("selfAvatar", selfAvatar);
                    i.putExtra("selfName", selfName);
                    startActivity(i);
                }
                // Clears the badge locally so the row shows zero at once instead of waiting for
                // the next refresh.
                conversations.get(position).setUnreadCount(0);
                adapter.setItems(conversations);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Confirms before deleting; the choice is made in the dialog callbacks, and the
                // negative button just closes the dialog.
                new AlertDialog(TencentImConversationListActivity.this).builder().
                        setTitle("提示").
                        setMsg("确定删除聊天消息？").
                        setCancelable(false).
                        setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String userId = conversations.get(position).getUserId();
                                // The same system ids as the tap handler are refused here, so
                                // their rows cannot be removed from the list by the user.
                                if (TextUtils.equals(userId, "hunyu") ||
                                        TextUtils.equals(userId, "book") ||
                                        TextUtils.equals(userId, "zan") ||
                                        TextUtils.equals(userId, "comment") ||
                                        TextUtils.equals(userId, "access") ||
                                        TextUtils.equals(userId, "recommend")) {
                                    ToastUtil.showToast("系统消息，不能删除！");
                                } else {
                                    // Removes the C2C conversation with this peer, then removes it
                                    // together with its locally stored messages.
                                    TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, userId);
                                    TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, userId);
                                    Log.e(TAG,"删除本地消息成功");
                                    ToastUtil.showToast("删除消息成功！");
                                    // Zeroing the stored timestamp stops the refresh from
                                    // returning early on an unchanged last message, so the list is
                                    // rebuilt without the deleted row.
                                    lastMessageTime = 0;
                                    refreshConversations();
                                }
                            }
                        }).
                        setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        // Listens for TencentIM:Message broadcasts and applies the status already kept in
        // ChatLauncher.connectionEvent, so the banner matches an event that arrived before this
        // screen existed.
        connectionReceiver = new ConnectionStateReceiver();
        IntentFilter intentFilter = new IntentFilter("TencentIM:Message");
        registerReceiver(connectionReceiver, intentFilter);
        handleConnectionEvent(ChatLauncher.connectionEvent);

        // Any batch of new messages triggers a full refresh; the listener is removed again in
        // onDestroy.
        TIMManager.getInstance().addMessageListener(messageListener);

        // 获取本人的信息
        if (TextUtils.isEmpty(selfIdentifier)) {
            // Fetched only when no id is known yet; on error only the id falls back to the stored
            // user id, while avatar and name stay null.
            TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
                @Override
                public void onSuccess(TIMUserProfile result) {
                    selfIdentifier = result.getIdentifier();
                    selfAvatar = result.getFaceUrl();
                    selfName = result.getNickName();
                }

                @Override
                public void onError(int code, String desc) {
                    selfIdentifier = AppPreferenceStore.getUserId();
                }
            });
        }
        // First load of the list once everything above is registered.
        refreshConversations();
    }

    /**
     * Builds the fixed entries keyed by id; their names and avatars are used both for placeholder
     * rows and to name real conversations with those ids. Avatars are image paths under
     * MyApplication.baseUrl.
     */
    private void initDefaultConversations() {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.setUserId("hunyu");
        conversationItem.setNickName("婚语助手");
        conversationItem.setAvatarUrl(MyApplication.baseUrl + "resources/images/logo.png");
        conversationMap.put("hunyu", conversationItem);

        ConversationItem conversationItemtt = new ConversationItem();
        // The customer-service id comes from preferences, so its key can differ between users or
        // sessions.
        conversationItemtt.setUserId(AppPreferenceStore.getPutKeFu());
        conversationItemtt.setNickName("在线客服");
        conversationItemtt.setAvatarUrl(ChatLauncher.customerServiceAvatar);
        conversationMap.put(AppPreferenceStore.getPutKeFu(), conversationItemtt);

        ConversationItem conversationItemtt2 = new ConversationItem();
        conversationItemtt2.setUserId("book");
        conversationItemtt2.setNickName("预订");
        conversationItemtt2.setAvatarUrl(MyApplication.baseUrl + "resources/images/book.png");
        conversationMap.put("book", conversationItemtt2);

        ConversationItem conversationItemtt3 = new ConversationItem();
        conversationItemtt3.setUserId("comment");
        conversationItemtt3.setNickName("评论");
        conversationItemtt3.setAvatarUrl(MyApplication.baseUrl + "resources/images/comment.png");
        conversationMap.put("comment", conversationItemtt3);

        ConversationItem conversationItemtt4 = new ConversationItem();
        conversationItemtt4.setUserId("zan");
        conversationItemtt4.setNickName("赞");
        conversationItemtt4.setAvatarUrl(MyApplication.baseUrl + "resources/images/zan.png");
        conversationMap.put("zan", conversationItemtt4);

        ConversationItem conversationItemtt5 = new ConversationItem();
        conversationItemtt5.setUserId("access");
        conversationItemtt5.setNickName("访客记录");
        conversationItemtt5.setAvatarUrl(MyApplication.baseUrl + "resources/images/access.png");
        conversationMap.put("access", conversationItemtt5);

        ConversationItem conversationItemtt6 = new ConversationItem();
        conversationItemtt6.setUserId("recommend");
        conversationItemtt6.setNickName("推荐");
        conversationItemtt6.setAvatarUrl(MyApplication.baseUrl + "resources/images/recommend.png");
        conversationMap.put("recommend", conversationItemtt6);

        // A later put under an existing key replaces the earlier value in the map, so this item,
        // with the kefu.png avatar, is the customer-service entry that refreshes read.
        ConversationItem conversationItemtt7 = new ConversationItem();
        conversationItemtt7.setUserId(AppPreferenceStore.getPutKeFu());
        conversationItemtt7.setNickName("在线客服");
        conversationItemtt7.setAvatarUrl(MyApplication.baseUrl + "resources/images/kefu.png");
        conversationMap.put(AppPreferenceStore.getPutKeFu(),conversationItemtt7);
    }

    /**
     * 导入所有会话消息。
     */
    private synchronized void refreshConversations() {
        // The whole rebuild runs on the executor; only adapter and view updates go back to the UI
        // thread through baseHandler.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"导入会话消息");
                long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Snapshot of every conversation the SDK holds, of all types; filtering happens in
                // the loop below.
                List<TIMConversation> convers = TIMManager.getInstance().getConversationList();

                // Change check: only the first conversation with a last message is compared. If
                // its timestamp equals the stored one the whole refresh returns here and the list
                // stays as it is; otherwise the new value is stored and the loop ends. With 500
                // stored, a first last message at 500 skips the rebuild, while 520 rebuilds and
                // stores 520.
                if(convers.size() > 0){
                    for(TIMConversation conversation : convers){
                        TIMMessage hm = conversation.getLastMsg();
                        if(hm != null) {
                            long thisMessageTime = hm.timestamp();
                            Log.e(TAG, "上次最后一条消息时间："+"lastMessageTime=" + lastMessageTime + " 这一次消息时间：" + thisMessageTime);
                            if (thisMessageTime == lastMessageTime) {
                                Log.e(TAG, "最后一次消息时间一致,无需重新加载聊天记录");
                                return;
                            }else{
                                lastMessageTime = thisMessageTime;
                            }
                            break;
                        }
                    }
                }
                // Rebuild starts from empty. Each flag below starts true; any flag still true
                // after the loop adds that system entry as a placeholder row.
                conversations.clear();
                boolean hasCustomer = true; //默认有在线客服
                boolean hasHunyuHelper = true; //默认有婚语助手
                boolean needBook = true; //默认有预订通知
                boolean needComment = true;
                boolean needZan = true;
                boolean needRecommendation = true;
                boolean needAccess = true;
                Date date;
                // Cutoff fifteen days before now, used for the old-history purge below.
                date = DateUtil.add(new Date(),Calendar.DATE,-15);

                for (int i = 0; i < convers.size(); ++i) {
                    TIMConversation conversation = convers.get(i);
                    // Only one-to-one chats become rows; group and system conversations are
                    // skipped.
                    if (conversation.getType() == TIMConversationType.Group
                            || conversation.getType() == TIMConversationType.System) {
                        continue;
                    }

                    String userId = conversation.getPeer();

                    if (TextUtils.isEmpty(userId)) {
                        continue;
                    }

                    // Skips a conversation with oneself and the weddingOrder peer, which never get
                    // rows.
                    if (TextUtils.equals(userId, selfIdentifier)) {
                        continue;
                    }
                    if (TextUtils.equals(userId, "weddingOrder")) {
                        continue;
                    }

                    // Read before the purge check, but only used when a row is built for this
                    // conversation.
                    long unreadCount = conversation.getUnreadMessageNum();

                    // A real conversation with one of these ids means a real row stands for it, so
                    // its placeholder is not added.
                    if (TextUtils.equals(userId, "hunyu")) {
                        hasHunyuHelper = false;
                    } else if (TextUtils.equals(userId, "book")) {
                        needBook = false;
                    }else if (TextUtils.equals(userId,"zan")){
                        needZan = false;
                    }else if (TextUtils.equals(userId,"access")){
                        needAccess = false;
                    }else if(TextUtils.equals(userId,"recommend")){
                        needRecommendation = false;
                    }else if (TextUtils.equals(userId,AppPreferenceStore.getPutKeFu())){
                        hasCustomer = false;
                    }

                    TIMMessage message = conversation.getLastMsg();
                    // Purge applies only when the stored user id is "1" and the last message is
                    // older than the cutoff; SDK timestamps are in seconds, so the cutoff in
                    // milliseconds is divided by 1000. A purged conversation gets no row in this
                    // refresh.
                    if(TextUtils.equals(AppPreferenceStore.getUserId(),"1") && message != null && ((date.getTime()/1000) > message.timestamp())) {  //如果有15天前的聊天记录，则清除聊天记录
                        String id;
                        // The peer to delete is the conversation's peer when this user sent the
                        // last message, otherwise the message's sender.
                        if (TextUtils.equals(message.getSender(),AppPreferenceStore.getUserId())) {
                            id = message.getConversation().getPeer();
                        }else{
                            id = message.getSender();
                        }
                        Log.e(TAG,"删除本地聊天记录id："+id);
                        TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, id);
                        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, id);
                    }else if (message != null) {
                        // Preview is the first element's text for text messages; any other element
                        // type is shown as [图片].
                        TIMElem elem = message.getElement(0);
                        String lastMessage = elem.getType() == TIMElemType.Text
                                ? ((TIMTextElem) elem).getText() : "[图片]";

                        // Seconds to milliseconds for Date. This local shadows the field of the
                        // same name, so the stored change-check timestamp is not touched here.
                        long lastMessageTime = message.timestamp() * 1000;
                        Date lastMessageDate = new Date(lastMessageTime);
                        ConversationItem conversationItem = new ConversationItem();
                        conversationItem.setLastMessage(lastMessage);
                        conversationItem.setUnreadCount((int)unreadCount);
                        conversationItem.setUserId(userId);

                        // Name and avatar come from conversationMap when already known; otherwise
                        // they stay unset until the profile lookup or cache below fills them.
                        ConversationItem conversationItem1 = conversationMap.get(userId);
                        if (conversationItem1 != null) {
                            conversationItem.setNickName(conversationItem1.getNickName());
                            conversationItem.setAvatarUrl(conversationItem1.getAvatarUrl());
                        }

                        conversationItem.setLastTime(ConversationItem.formatMessageTime(lastMessageDate));

                        // messageType holds 2 for a failed send, 0 while sending, and 1 for sent
                        // or any other status.
                        TIMMessageStatus status;
                        status = message.status();
                        if (status == TIMMessageStatus.SendFail) {
                            conversationItem.setMessageType(2);
                        } else if (status == TIMMessageStatus.SendSucc) {
                            conversationItem.setMessageType(1);
                        } else if (status == TIMMessageStatus.Sending) {
                            conversationItem.setMessageType(0);
                        } else {
                            conversationItem.setMessageType(1);
                        }

                        // A draft replaces the preview with the draft's user-defined bytes decoded
                        // as UTF-8 and sets the mentioned flag; without a draft the flag is
                        // cleared.
                        if (conversation.hasDraft()) {
                            conversationItem.setMentioned(true);
                            TIMMessageDraft draft = conversation.getDraft();
                            byte[] data = draft.getUserDefinedData();
                            String draftData = new String(data, Charset.forName("utf-8"));
                            conversationItem.setLastMessage(draftData);
                        } else {
                            conversationItem.setMentioned(false);
                        }

                        conversations.add(conversationItem);
                    }
                }

                // Placeholder rows reuse the shared map items, reset to an empty time, no badge
                // and the no-new-messages text. They follow the real conversations in this fixed
                // order: customer service, hunyu, book, zan, recommend, comment, access.
                if(hasCustomer){
                    ConversationItem conversationItem1 = conversationMap.get(AppPreferenceStore.getPutKeFu());
                    if(conversationItem1 != null) {
                        conversationItem1.setLastTime("");
                        conversationItem1.setMentioned(false);
                        conversationItem1.setUnreadCount(0);
                        conversationItem1.setLastMessage("暂无新消息");
                        conversationItem1.setMessageType(1);
                        conversations.add(conversationItem1);
                    }
                }
                if (hasHunyuHelper) {
                    ConversationItem conversationItem = conversationMap.get("hunyu");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }
                if (needBook) {
                    ConversationItem conversationItem = conversationMap.get("book");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }

                if (needZan) {
                    ConversationItem conversationItem = conversationMap.get("zan");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }

                if (needRecommendation){
                    ConversationItem conversationItem = conversationMap.get("recommend");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }

                if (needComment) {
                    ConversationItem conversationItem = conversationMap.get("comment");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }

                if (needAccess){
                    ConversationItem conversationItem = conversationMap.get("access");
                    if (conversationItem != null) {
                        conversationItem.setLastTime("");
                        conversationItem.setMentioned(false);
                        conversationItem.setUnreadCount(0);
                        conversationItem.setLastMessage("暂无新消息");
                        conversationItem.setMessageType(1);
                        conversations.add(conversationItem);
                    }
                }

                // The adapter is updated on the main thread; the empty hint shows only when not a
                // single row, real or placeholder, was added.
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(conversations);
                        emptyView.setVisibility(conversations.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });

                // Collects the ids of rows whose map value is absent or null and stores null under
                // each key, marking them pending for the prepared check further down.
                List<String> user = new ArrayList<>();
                for (int i = 0; i < conversations.size(); ++i) {
                    ConversationItem conversationItem2 = conversationMap.get(conversations.get(i).getUserId());
                    if (conversationItem2 == null) {
                        user.add(conversations.get(i).getUserId());
                        conversationMap.put(conversations.get(i).getUserId(), null);
                    }
                }

                if (user.size() > 0) {
                    Log.e(TAG, "获取用户信息数量user.Size=" + user.size() + " userMap.size=" + conversationMap.size());

                    // Offline, names are restored from the JSON cache straight away; the SDK
                    // request below is still made afterwards.
                    if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
                        restoreUserInfoFromLocal();
                    }

                    // One request for all collected ids; the callbacks run later, after this
                    // refresh task has finished.
                    TIMFriendshipManager.getInstance().getUsersProfile(user, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "getUsersProfile failed: " + code + " desc");
                            // On failure, names and avatars come from the local cache instead.
                            restoreUserInfoFromLocal();
                        }

                        @Override
                        public void onSuccess(List<TIMUserProfile> result) {
                            Log.e(TAG, "getUsersProfile succ");
                            // Each returned profile's nickname and face URL go to every row with
                            // that id and replace the null placeholder in the map with a filled
                            // item.
                            for (TIMUserProfile res : result) {
                                for (int j = 0; j < conversations.size(); j++) {
                                    if (TextUtils.equals(res.getIdentifier(), conversations.get(j).getUserId())) {
                                        conversations.get(j).setNickName(res.getNickName());
                                        conversations.get(j).setAvatarUrl(res.getFaceUrl());
                                        ConversationItem conversationItem = new ConversationItem();
                                        conversationItem.setUserId(res.getIdentifier());
                                        conversationItem.setNickName(res.getNickName());
                                        conversationItem.setAvatarUrl(res.getFaceUrl());
                                        conversationMap.put(res.getIdentifier(), conversationItem);
                                    }
                                }
                            }
                            // The list is posted again only when no key in the map still holds
                            // null, meaning every pending id has received a profile.
                            boolean prepared = true;
                            for (Map.Entry<String, ConversationItem> entry : conversationMap.entrySet()) {
                                if (entry.getValue() == null) {
                                    prepared = false;
                                    break;
                                }
                            }
                            if (prepared) {
                                Log.e(TAG, "获取用户信息之后刷新列表：");
                                baseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setItems(conversations);
                                    }
                                });
                            }
                        }
                    });
                }
                // Logs how many milliseconds the rebuild took.
                Log.e(TAG,"导入会话消息成功："+(System.currentTimeMillis()-time));
            }
        });
    }

    /**
     * Reads the JSON array written by saveUserInfoToLocal, with objects holding identifier, name
     * and avatar, copies name and avatar to matching rows and to the map, then updates the
     * adapter. A missing key or malformed text throws into the catch, which prints the trace;
     * objects already handled keep their effect, but the adapter update is skipped.
     */
    private void restoreUserInfoFromLocal() {
        String tencentImUserConversationsJson = AppPreferenceStore.getString3("tencentImUChatUserInfos");
        try {
            JSONArray jsonArray = new JSONArray(tencentImUserConversationsJson);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (int j = 0; j < conversations.size(); j++) {
                    if (TextUtils.equals(jsonObject.getString("identifier"), conversations.get(j).getUserId())) {
                        conversations.get(j).setNickName(jsonObject.getString("name"));
                        conversations.get(j).setAvatarUrl(jsonObject.getString("avatar"));
                        ConversationItem conversationItem = new ConversationItem();
                        conversationItem.setUserId(jsonObject.getString("identifier"));
                        conversationItem.setNickName(jsonObject.getString("name"));
                        conversationItem.setAvatarUrl(jsonObject.getString("avatar"));
                        conversationMap.put(jsonObject.getString("identifier"), conversationItem);
                    }
                }
            }
            adapter.setItems(conversations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the map as a JSON array of identifier, name and avatar for restoreUserInfoFromLocal,
     * skipping the hunyu, zan, comment, access and recommend entries; book and customer-service
     * entries are written.
     */
    private void saveUserInfoToLocal() {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, ConversationItem> entry : conversationMap.entrySet()) {
            String userId = entry.getKey();
            if (TextUtils.equals(userId, "hunyu") ||
                    TextUtils.equals(userId, "zan") ||
                    TextUtils.equals(userId, "comment") ||
                    TextUtils.equals(userId, "access") ||
                    TextUtils.equals(userId, "recommend")
                    ) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // For a key that still holds null, the getter call throws inside the try, so an
                // empty object is still added to the array.
                ConversationItem conversationItem = conversationMap.get(userId);
                jsonObject.put("identifier", conversationItem.getUserId());
                jsonObject.put("name", conversationItem.getNickName());
                jsonObject.put("avatar", conversationItem.getAvatarUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        // Same preference key that restoreUserInfoFromLocal reads.
        AppPreferenceStore.putString("tencentImUChatUserInfos", jsonArray.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_im_conversation_list);
        setTitleMessage("消息");
        setBackButton();
        // The title button shows a note about background limits; confirming opens a web guide
        // chosen for this device.
        setTitleButton(R.drawable.tencentim_about, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog(TencentImConversationListActivity.this).builder().setTitle("提示").setMsg("由于安卓手机系统限制，默认第三方应用后台长时间运行会直接被系统回收，这时婚语也将不能收到聊天消息。可以通过以下方式进行设置，可以提高消息到达率。\n" +
                        "将婚语添加到系统的自启动应用列表当中，具体设置方法不同手机设置方式不同，这里给出部分主流手机设置教程，其他手机请自行查找方法设置。")
                        .setPositiveButton("查看教程", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Build's brand and model are found by field name through
                                // reflection; a field that cannot be read is skipped, and its
                                // value stays null.
                                Field[] fields = android.os.Build.class.getDeclaredFields();
                                String m = null;
                                String m2 = null;
                                //遍历字段获取设备信息
                                for( Field field : fields ){
                                    try {
                                        field.setAccessible(true);
                                        String name = field.getName().toLowerCase();
                                        if ( TextUtils.equals(name,"brand")) {
                                            Object value = field.get(null);
                                            m = value.toString();
                                        }else if(TextUtils.equals(name,"model")){
                                            Object value = field.get(null);
                                            m2 = value.toString();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // The type parameter is brand and model joined by a space: brand X
                                // and model Y give "X Y", and an unread value appears as null.
                                m = m + " " + m2;
                                Uri uri = Uri.parse(ResourceUrls.webUrl("appweb/alarmSet.do?accessToken="+AppPreferenceStore.getAccessToken() + "&type="+m));
                                AppUtils.startUriActivity(TencentImConversationListActivity.this,uri);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }
        });
        listView = (ListView) findViewById(R.id.activity_tencentim_conversationlist_listview);
        emptyView = (TextView) findViewById(R.id.activity_tencentim_conversationlist_empty);

        statusBar = findViewById(R.id.activity_tencentim_conversationlist_header);
        statusText = (TextView) findViewById(R.id.activity_tencentim_conversationlist_header_message);

        // The adapter starts empty; rows arrive only once init has run a refresh.
        adapter = new ConversationAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        // init needs a logged-in SDK, so it runs now if ChatLauncher is ready, or otherwise from
        // the login callback.
        if (ChatLauncher.isReady) {
            init();
        } else {
            ChatLauncher.login(getApplicationContext(), new ChatLauncher.LoginCallback() {
                @Override
                public void callBack() {
                    LogUtils.logMessage("腾讯聊天：聊天列表登录！");
                    init();
                }
            });
        }
    }

    /**
     * Any batch of new messages triggers a full refresh of the list; the return value is false.
     */
    TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            refreshConversations();
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Detaches the listener and receiver that init registered, then saves the name cache for
        // the next start.
        TIMManager.getInstance().removeMessageListener(messageListener);
        // The receiver is null when init never ran, for example when login had not finished before
        // the screen closed.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        // Stores names and avatars so the next visit can show them offline.
        saveUserInfoToLocal();
        super.onDestroy();
    }

    /**
     * Forwards the cmd extra of each TencentIM:Message broadcast to handleConnectionEvent, on the
     * main thread.
     */
    class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("cmd");
            handleConnectionEvent(cmd);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, for example from a chat whose messages changed the
        // list.
        refreshConversations();
        Log.e(TAG,"onRestart调用");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 将会话中的信息设置为已读。
     *
     * @param id 会话id
     */
    public void markConversationRead(String id) {
        // Uses the C2C conversation for any id, including system ids; the outcome is only logged.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, id);
        conversation.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "setReadMessage succ");
            }
        });
    }

    /**
     * 处理连接改变。
     *
     * @param cmd 连接状态。
     */
    public void handleConnectionEvent(String cmd) {
        // Maps status strings to the banner: it is shown with text for disconnected, login
        // failure, forced offline and expired signature, and hidden for connected, WiFi auth and
        // login success; onRefresh reloads the list, and any other or null value leaves the banner
        // as it is.
        if (TextUtils.equals(cmd, "TencentIM:Connected")) {
            statusBar.setVisibility(View.GONE);
        } else if (TextUtils.equals(cmd, "TencentIM:Disconnected")) {
            statusBar.setVisibility(View.VISIBLE);
            statusText.setText("当前网络不可用，请检查你的网络设置");
        } else if (TextUtils.equals(cmd, "TencentIM:WifiNeedAuth")
                || TextUtils.equals(cmd, "TencentIM:loginSuccess")) {
            statusBar.setVisibility(View.GONE);
        } else if (TextUtils.equals(cmd, "TencentIM:loginFail")) {
            statusBar.setVisibility(View.VISIBLE);
            statusText.setText("登录失败，请重新打开APP");
        } else if (TextUtils.equals(cmd, "TencentIM:onRefresh")) {
            refreshConversations();
        } else if (TextUtils.equals(cmd, "TencentIM:ForceOffline")) {
            statusBar.setVisibility(View.VISIBLE);
            statusText.setText("已在其他设备登录");
        } else if (TextUtils.equals(cmd, "TencentIM:UserSigExpired")) {
            statusBar.setVisibility(View.VISIBLE);
            statusText.setText("用户签名已过期，请重新打开APP");
        }
    }
}
