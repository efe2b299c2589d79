/*
 * Holds a chat user's id, display name, avatar and access token; all four are fixed by the
 * constructor, as the class has no setters.
 */
package com.welvolio.domain;

/**
 * 聊天好友: the user data FriendCache keeps under the chat user id.
 */
public class Friend {

    private String userId;
    private String name;
    private String avatar;
    private String accessToken;

    public Friend(String userId, String name, String avatar, String accessToken) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
