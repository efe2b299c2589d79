/*
 * Mutable record of one ad event, serialized field by field by reportEventList.
 */
package com.ab.ads.adapter;

public class AdEventItem {
    public String   name;
    public String value;
    public int startTime;
    public int endTime;

    public int count;
    public int code;
    public int flag;
}
