// Stand-in for the Aliyun player's log helper (com.aliyun.utils, not served).
package com.aliyun.utils;

import android.util.Log;

public class VcPlayerLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
