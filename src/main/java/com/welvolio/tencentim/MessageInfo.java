/*
 * Plain holder for one message. It keeps the ids, sender and nickname, content, summary, extra,
 * time text, group id, avatar URL, unread count and state, plus the underlying TIMMessage. The
 * setters store values exactly as given, with no checks. setReserved1 to setReserved4 accept an
 * int and store nothing.
 */
package com.welvolio.tencentim;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private int msgType;
    private String msgId;
    private String sender;
    private String nickName;
    private String content;
    /**
     * state starts at 1 until setState changes it. msgType and unreadCount start at 0, and the
     * object fields start at null.
     */
    private int state = 1;
    private String time;
    private String extra;
    private String avatarUrl;
    private String groupId;
    private String summary;
    /**
     * Holds the reference passed to setMessage, so getMessage returns that same SDK object.
     */
    private TIMMessage message;
    private int unreadCount;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The value is discarded: no field records it and no getter returns it. The same holds for
     * setReserved2, setReserved3 and setReserved4.
     */
    public void setReserved1(int reserved1) {

    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSummary() {
        return summary;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getExtra() {
        return extra;
    }

    public int getState() {
        return state;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSender() {
        return sender;
    }

    public void setReserved2(int reserved2) {

    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setReserved3(int reserved3) {

    }

    public void setReserved4(int reserved4) {

    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
