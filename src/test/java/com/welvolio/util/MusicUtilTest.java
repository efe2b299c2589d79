package com.welvolio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The lengths the music and open-word lists show. */
public class MusicUtilTest {

    @Test
    public void secondsShowAsMinutesAndHours() {
        // 95 s is 1 min 35 s. null gives "00:00".
        assertEquals("01:35", MusicUtil.formatTime("95"));
        // 3725 s is 1 h 2 min 5 s.
        assertEquals("1:02:05", MusicUtil.formatDuration("3725"));
        assertEquals("00:00", MusicUtil.formatMusicTime(null));
    }
}
