package com.welvolio.util;

import com.welvolio.service.OpenWordService;

import java.util.List;
import java.util.Map;

/**
 * 音乐工具：times in seconds shown as mm:ss (h:mm:ss from an hour on), and the open word that
 * OpenWordService holds.
 */
public class MusicUtil {

    public static String formatTime(String second) {
        int total;
        try {
            // Fractions are cut off: "125.9" → 125 → "02:05". null or non-numeric text gives 0 →
            // "00:00".
            total = (int) Double.parseDouble(second);
        } catch (Exception e) {
            total = 0;
        }
        int hour = total / 3600;
        int minute = total % 3600 / 60;
        int sec = total % 60;
        // 3725 s → 1 h, 2 min, 5 s → "1:02:05"; under an hour the hour part is left out.
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, sec);
        }
        return String.format("%02d:%02d", minute, sec);
    }

    public static String formatMusicTime(String second) {
        return formatTime(second);
    }

    public static String formatDuration(String second) {
        return formatTime(second);
    }

    /** The open word being played or paused; null when none is. */
    public static Map<String, String> getPlayingOpenWord() {
        // When active is false this gives null even while currentPlayOpenWord still holds an
        // entry; getCurrentOpenWord does not check active.
        return OpenWordService.active ? OpenWordService.currentPlayOpenWord : null;
    }

    public static Map<String, String> getCurrentOpenWord() {
        return OpenWordService.currentPlayOpenWord;
    }

    public static List<Map<String, String>> getOpenWordList() {
        return OpenWordService.openWordList;
    }
}
