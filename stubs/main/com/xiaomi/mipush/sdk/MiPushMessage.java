// Stand-in for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk, not served): what the push
// service delivered; notified = it was shown in the notification bar.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String content;
    private final boolean notified;

    public MiPushMessage(String messageId, String title, String content, boolean notified) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.notified = notified;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},title={" + title + "},content={" + content + "},isNotified={" + notified + "}";
    }
}
