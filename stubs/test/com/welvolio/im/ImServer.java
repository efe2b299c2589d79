// Stand-in for the Tencent IM service (test side). The served IM SDK (com.tencent.imsdk 5.1.62)
// does its work in native code that does not load under Robolectric; these shadows replace the
// SDK calls the app makes with an in-memory chat service: one logged-in user, profiles,
// one-to-one messages with read marks, group joins. A test plays the other side with
// profile(...) and deliver(...). Registered for com.welvolio.tencentim tests in
// src/test/resources/com/welvolio/tencentim/robolectric.properties.
package com.welvolio.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each shadowed TIMConversation and TIMMessage is rebuilt on demand from the shared static fields,
 * so state lasts until reset(), which tests call between runs. Message ids are the list size plus
 * one at creation. deliver() posts listener calls to the main looper, so they run only once that
 * looper is idled.
 */
public class ImServer {
    /** A one-to-one text message as the service keeps it. */
    public static class Message {
        public final String from, to, text;
        public final long time;
        public final String id;
        public boolean read;

        Message(String from, String to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = System.currentTimeMillis() / 1000;
            this.id = String.valueOf(messages.size() + 1);
        }
    }

    static String user;
    static final Map<String, String[]> profiles = new LinkedHashMap<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    static final Set<String> groups = new LinkedHashSet<>();
    public static String pushToken;

    public static void reset() {
        user = null;
        profiles.clear();
        messages.clear();
        listeners.clear();
        groups.clear();
        pushToken = null;
    }

    /** The logged-in user, or null. */
    public static String user() {
        return user;
    }

    public static void profile(String identifier, String nickName, String faceUrl) {
        profiles.put(identifier, new String[]{nickName, faceUrl});
    }

    public static List<Message> messages() {
        return messages;
    }

    public static Set<String> groups() {
        return groups;
    }

    /** from sends text to the logged-in user; the app's message listeners hear it. */
    public static void deliver(String from, String text) {
        Message m = new Message(from, user, text);
        messages.add(m);
        final List<TIMMessage> list = new ArrayList<>();
        list.add(toTim(m));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : new ArrayList<>(listeners)) l.onNewMessages(list);
            }
        });
    }

    static String peerOf(Message m) {
        return TextUtils.equals(m.from, user) ? m.to : m.from;
    }

    static TIMConversation conversation(String peer) {
        return ReflectionHelpers.callConstructor(TIMConversation.class,
                ClassParameter.from(TIMConversationType.class, TIMConversationType.C2C), ClassParameter.from(String.class, peer));
    }

    static TIMMessage toTim(Message m) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(m.text);
        message.addElement(elem);
        ShadowMessage s = Shadow.extract(message);
        s.sender = m.from;
        s.time = m.time;
        s.id = m.id;
        s.conversation = conversation(peerOf(m));
        return message;
    }

    static TIMUserProfile toProfile(String identifier) {
        TIMUserProfile p = new TIMUserProfile();
        p.setIdentifier(identifier);
        String[] v = profiles.get(identifier);
        ReflectionHelpers.setField(p, "nickName", v == null ? identifier : v[0]);
        ReflectionHelpers.setField(p, "faceUrl", v == null ? "" : v[1]);
        return p;
    }

    @Implements(value = TIMManager.class, isInAndroidSdk = false)
    public static class ShadowManager {
        @Implementation
        protected boolean init(android.content.Context context, TIMSdkConfig config) {
            return true;
        }

        /**
         * The body is empty, so the config is dropped here, whereas the SDK applies it to the
         * session.
         */
        @Implementation
        protected void setUserConfig(TIMUserConfig config) {
        }

        @Implementation
        protected void login(String identifier, String userSig, TIMCallBack callBack) {
            if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
                if (callBack != null) callBack.onError(6017, "identifier or userSig is empty");
                return;
            }
            user = identifier;
            if (callBack != null) callBack.onSuccess();
        }

        @Implementation
        protected void logout(TIMCallBack callBack) {
            user = null;
            if (callBack != null) callBack.onSuccess();
        }

        @Implementation
        protected String getLoginUser() {
            return user;
        }

        @Implementation
        protected List<TIMConversation> getConversationList() {
            Set<String> peers = new LinkedHashSet<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                if (user != null && (user.equals(m.from) || user.equals(m.to))) peers.add(peerOf(m));
            }
            List<TIMConversation> list = new ArrayList<>();
            for (String peer : peers) list.add(conversation(peer));
            return list;
        }

        @Implementation
        protected TIMConversation getConversation(TIMConversationType type, String peer) {
            return conversation(peer);
        }

        /**
         * This returns true and removes nothing in this stub, unlike the SDK, which deletes the
         * conversation.
         */
        @Implementation
        protected boolean deleteConversation(TIMConversationType type, String peer) {
            return true;
        }

        @Implementation
        protected boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
            for (Message m : new ArrayList<>(messages)) if (user != null && peer.equals(peerOf(m))) messages.remove(m);
            return true;
        }

        @Implementation
        protected void addMessageListener(TIMMessageListener listener) {
            listeners.add(listener);
        }

        @Implementation
        protected void removeMessageListener(TIMMessageListener listener) {
            listeners.remove(listener);
        }

        @Implementation
        protected void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
            pushToken = token.getToken();
            if (callBack != null) callBack.onSuccess();
        }
    }

    @Implements(value = TIMConversation.class, isInAndroidSdk = false)
    public static class ShadowConversation {
        String peer;
        TIMConversationType type;

        @Implementation
        protected void __constructor__(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }

        @Implementation
        protected TIMConversationType getType() {
            return type;
        }

        @Implementation
        protected String getPeer() {
            return peer;
        }

        private List<Message> thread() {
            List<Message> list = new ArrayList<>();
            for (Message m : messages) if (user != null && peer.equals(peerOf(m)) && (user.equals(m.from) || user.equals(m.to))) list.add(m);
            return list;
        }

        @Implementation
        protected long getUnreadMessageNum() {
            long n = 0;
            for (Message m : thread()) if (!m.read && peer.equals(m.from)) n++;
            return n;
        }

        @Implementation
        protected TIMMessage getLastMsg() {
            List<Message> t = thread();
            return t.isEmpty() ? null : toTim(t.get(t.size() - 1));
        }

        /** Newest first, as the SDK answers. */
        @Implementation
        protected void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
            List<Message> t = thread();
            List<TIMMessage> list = new ArrayList<>();
            for (int i = t.size() - 1; i >= 0 && list.size() < count; i--) list.add(toTim(t.get(i)));
            callBack.onSuccess(list);
        }

        /**
         * The message argument is ignored and every incoming message of the thread is marked read;
         * the SDK marks messages up to the one given.
         */
        @Implementation
        protected void setReadMessage(TIMMessage message, TIMCallBack callBack) {
            for (Message m : thread()) if (peer.equals(m.from)) m.read = true;
            if (callBack != null) callBack.onSuccess();
        }

        /**
         * Drafts are never kept here: hasDraft is always false and getDraft always null, while the
         * SDK returns a saved draft.
         */
        @Implementation
        protected boolean hasDraft() {
            return false;
        }

        @Implementation
        protected TIMMessageDraft getDraft() {
            return null;
        }

        @Implementation
        protected void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
            if (user == null) {
                callBack.onError(6014, "not logged in");
                return;
            }
            TIMElem elem = message.getElement(0);
            Message m = new Message(user, peer, elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : "");
            messages.add(m);
            callBack.onSuccess(toTim(m));
        }
    }

    @Implements(value = TIMMessage.class, isInAndroidSdk = false)
    public static class ShadowMessage {
        final List<TIMElem> elems = new ArrayList<>();
        String sender, id;
        long time = System.currentTimeMillis() / 1000;
        TIMConversation conversation;

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected int addElement(TIMElem elem) {
            elems.add(elem);
            return 0;
        }

        @Implementation
        protected TIMElem getElement(int i) {
            return i < elems.size() ? elems.get(i) : null;
        }

        @Implementation
        protected int getElementCount() {
            return elems.size();
        }

        @Implementation
        protected String getSender() {
            return sender;
        }

        @Implementation
        protected boolean isSelf() {
            return TextUtils.equals(sender, user);
        }

        @Implementation
        protected String getMsgId() {
            return id;
        }

        @Implementation
        protected long timestamp() {
            return time;
        }

        /**
         * The status is always SendSucc, unlike the SDK, which also reports sending and failed
         * states.
         */
        @Implementation
        protected TIMMessageStatus status() {
            return TIMMessageStatus.SendSucc;
        }

        @Implementation
        protected TIMConversation getConversation() {
            return conversation;
        }
    }

    @Implements(value = TIMFriendshipManager.class, isInAndroidSdk = false)
    public static class ShadowFriendship {
        @Implementation
        protected int getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
            if (user == null) callBack.onError(6014, "not logged in");
            else callBack.onSuccess(toProfile(user));
            return 0;
        }

        @Implementation
        protected void getUsersProfile(List<String> ids, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> callBack) {
            List<TIMUserProfile> list = new ArrayList<>();
            for (String id : ids) list.add(toProfile(id));
            callBack.onSuccess(list);
        }
    }

    @Implements(value = TIMGroupManager.class, isInAndroidSdk = false)
    public static class ShadowGroups {
        @Implementation
        protected void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
            groups.add(groupId);
            callBack.onSuccess();
        }
    }
}
