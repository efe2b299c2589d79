/*
 * Pairs a numeric ad type with a string key. The constructor stores the type and picks one of ten
 * static keys, built once when the class loads, for types 1 to 10; any other type leaves the key
 * null. setKey replaces the key only with a non-null value and returns the instance, so calls can
 * be chained.
 */
package com.ab.ads;

import codec.StringDecoder2;

public class AdTypeKey {
    private static final String KEY_1 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_2 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_3 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_4 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_5 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_6 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_7 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_8 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_9 = StringDecoder2.decode(new byte[]{}, "");
    private static final String KEY_10 = StringDecoder2.decode(new byte[]{}, "");
    /**
     * Null until resolveKey or setKey assigns it.
     */
    private String key;
    private int type;

    public AdTypeKey(int type) {
        this.type = type;
        resolveKey();
    }

    /**
     * The mapping does not follow the constant numbering: type 1 takes KEY_5 and type 8 takes
     * KEY_1. An unlisted type leaves key unchanged.
     */
    private void resolveKey() {
        switch (this.type) {
            case 1:
                this.key = KEY_5;
                return;
            case 2:
                this.key = KEY_6;
                return;
            case 3:
                this.key = KEY_7;
                return;
            case 4:
                this.key = KEY_8;
                return;
            case 5:
                this.key = KEY_9;
                return;
            case 6:
                this.key = KEY_4;
                return;
            case 7:
                this.key = KEY_10;
                return;
            case 8:
                this.key = KEY_1;
                return;
            case 9:
                this.key = KEY_3;
                return;
            case 10:
                this.key = KEY_2;
                return;
            default:
                return;
        }
    }

    public int getType() {
        return this.type;
    }

    /**
     * A null argument is ignored, so an existing key cannot be cleared through this method.
     */
    public AdTypeKey setKey(String key) {
        if (key != null) {
            this.key = key;
        }
        return this;
    }
}
