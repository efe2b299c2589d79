package com.ab.ads;

import codec.StringDecoder4;

public class AdConstants {
    public static int CODE_10001 = 10001;
    public static int CODE_10002 = 10002;
    public static int CODE_10003 = 10003;
    public static int CODE_10004 = 10004;
    public static int CODE_10005 = 10005;
    public static int CODE_10006 = 10006;
    public static int CODE_10007 = 10007;
    public static int CODE_10008 = 10008;
    public static int CODE_10009 = 10009;
    public static int CODE_10010 = 10010;
    public static int CODE_10011 = 10011;
    public static int CODE_10012 = 10012;
    public static int CODE_10013 = 10013;
    public static int CODE_10014 = 10014;
    public static int CODE_10015 = 10015;
    public static int CODE_10016 = 10016;
    public static int CODE_10017 = 10017;
    public static int CODE_10018 = 10018;
    public static int CODE_10019 = 10019;
    public static int CODE_10020 = 10020;
    public static String TEXT_1 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_2 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_3 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_4 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_5 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_6 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_7 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_8 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_9 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_10 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_11 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_12 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_13 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_14 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_15 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_16 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_17 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_18 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_19 = StringDecoder4.decode(new byte[]{}, "");
    public static String TEXT_20 = StringDecoder4.decode(new byte[]{}, "");
}
