package com.bellalor.commonlib.utils;

/**
 * SDK 日志：与 Logger 是同一组方法
 */
public class LogUtils extends Logger {
}
