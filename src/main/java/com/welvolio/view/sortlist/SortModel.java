/*
 * Mutable holder for one team member row, with getters and setters that do no checks; every field
 * is a String that starts as null. SortAdapter tests the admin and service flags with "1".equals,
 * so any other value, null included, counts as not set. The pinyin comparators treat a null sort
 * letter as "#" and order "#" after all letters.
 */
package com.welvolio.view.sortlist;

/**
 * 团队成员一行 (设置管理员/客服): name, its sort letter ("A".."Z" or "#"), and the member's
 * accessToken, avatar and admin/service flags ("1" = yes).
 */
public class SortModel {
    private String name;
    private String sortLetters;
    private String accessToken;
    private String avatar;
    private String teamAdmin;
    private String teamKefu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTeamAdmin() {
        return teamAdmin;
    }

    public void setTeamAdmin(String teamAdmin) {
        this.teamAdmin = teamAdmin;
    }

    public String getTeamKefu() {
        return teamKefu;
    }

    public void setTeamKefu(String teamKefu) {
        this.teamKefu = teamKefu;
    }
}
