/*
 * Keeps user targeting data (gender, keywords, year of birth) in one process-wide instance, which
 * a holder class creates lazily the first time getInstance runs.
 */
package com.ab.ads.entity;

import java.util.List;

/**
 * 用户
 */
public class ABAdUser {

    private Integer gender;
    private List<String> keywords;
    private int yob;

    /**
     * The JVM initializes InstanceHolder only once, on first access, so getInstance needs no
     * locking to return the same instance.
     */
    private static class InstanceHolder {
        static ABAdUser instance = new ABAdUser();
    }

    public static ABAdUser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * gender is a boxed Integer and may be null when unset, while yob is an int that defaults to
     * 0.
     */
    public Integer getGender() {
        return this.gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public List<String> getKeywords() {
        return this.keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public int getYob() {
        return this.yob;
    }

    public void setYob(int yob) {
        this.yob = yob;
    }
}
