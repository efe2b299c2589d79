/*
 * Holds shared ad constants: the crash log file name and two orientation codes.
 */
package com.ab.ads.constans;

import decoder.StringDecoder4;

public class ABAdConstans {

    public final static String CRASH_LOG_NAME =StringDecoder4.decode(new byte[]{}, "");
    public static final int VERTICAL = 1;  //纵向
    public static final int HORIZONTAL = 2;  //横向
}
