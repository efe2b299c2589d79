/*
 * Lazily created singleton that turns each Han character of a string into lowercase ASCII pinyin
 * with ICU's "Han-Latin; Latin-ASCII" transliterator, leaving other characters as they are. Below
 * API 29 no transliterator is made, so strings come back unchanged.
 */
package com.welvolio.view.sortlist;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 汉字转拼音: getSelling("张三") gives "zhangsan"; other characters stay as they are.
 */
public class CharacterParser {
    private static CharacterParser instance;
    private Transliterator toPinyin;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        // the Han-Latin rules of the platform's ICU (Android 10 and later)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            // Handles one UTF-16 char at a time, so each Han character is transliterated alone and
            // the syllables run together with no spaces.
            String one = chs.substring(i, i + 1);
            if (toPinyin != null && Character.UnicodeScript.of(one.codePointAt(0)) == Character.UnicodeScript.HAN) {
                one = toPinyin.transliterate(one).trim().toLowerCase(Locale.ROOT);
            }
            buffer.append(one);
        }
        return buffer.toString();
    }
}
