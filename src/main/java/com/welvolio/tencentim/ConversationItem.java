/*
 * Holds the display data for one conversation row: avatar, name, last message and its time text,
 * unread count, mention flag and message type. The data is filled through setters and read by
 * ConversationAdapter. formatMessageTime turns a Date into a short time label: the clock time
 * alone for today, a prefixed clock time for yesterday or the day before, and month-day plus clock
 * time otherwise.
 */
package com.welvolio.tencentim;

import android.text.TextUtils;

import com.welvolio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConversationItem {
    private int messageType;
    private String avatarUrl;
    private String nickName;
    private String userId;
    private String lastMessage;
    private String lastTime;
    private int unreadCount;
    private boolean mentioned = false;

    /**
     * All comparisons use the device's default time zone. For example, if today is day 10 of a
     * month, a date on day 9 gets the yesterday prefix plus HH:mm, a date on day 8 gets the
     * day-before prefix, and any other earlier date gets MM-dd HH:mm.
     */
    public static String formatMessageTime(Date date) {
        Date now = new Date();
        SimpleDateFormat format;

        // The date counts as today only when year, month and day of month all match; only then is
        // HH:mm used alone.
        if (now.getYear() == date.getYear() &&
                now.getMonth() == date.getMonth() &&
                now.getDate() == date.getDate()) {
            format = new SimpleDateFormat("HH:mm");
        } else {
            // Yesterday and the day before are compared as yyyy-MM-dd strings, so the time of day
            // plays no part in the match.
            Date yesterday = DateUtil.add(now, Calendar.DATE, -1);
            Date beforeYesterday = DateUtil.add(now, Calendar.DATE, -2);

            SimpleDateFormat yesterdayFormat = new SimpleDateFormat("yyyy-MM-dd");

            String ydt = yesterdayFormat.format(yesterday);
            String dt = yesterdayFormat.format(date);
            String bdt = yesterdayFormat.format(beforeYesterday);

            if (TextUtils.equals(dt, ydt)) {
                format = new SimpleDateFormat("昨天 HH:mm");
            } else if (TextUtils.equals(dt, bdt)) {
                format = new SimpleDateFormat("前天 HH:mm");
            } else {
                // Every remaining date, including one later than today, is shown without its year.
                format = new SimpleDateFormat("MM-dd HH:mm");
            }
        }
        return format.format(date);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getUserId() {
        return userId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getNickName() {
        return nickName;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getLastTime() {
        return lastTime;
    }

    public boolean isMentioned() {
        return mentioned;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMentioned(boolean mentioned) {
        this.mentioned = mentioned;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
