/*
 * Compares two millisecond timestamps in either order; exactly one hour apart is not over.
 */
package com.bellalor.commonlib.utils;

/**
 * 时间比较
 */
public class DateUtils2 {

    /** 两个毫秒时间相差超过一小时 */
    public static boolean isOverOneHour(long start, long end) {
        return Math.abs(end - start) > 60 * 60 * 1000L;
    }
}
