package com.welvolio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Tencent video id (for the player address and the cover) is read from either link form. */
@RunWith(RobolectricTestRunner.class)
public class VideoIdParserTest {

    @Test
    public void theIdComesFromThePageOrTheVidParameter() {
        // The id is the last path segment before ".html", or the "vid" parameter.
        assertEquals("k0012abcd", VideoIdParser.parse("https://v.qq.com/x/cover/mzc00200/k0012abcd.html"));
        assertEquals("k0012abcd", VideoIdParser.parse("https://v.qq.com/iframe/player.html?vid=k0012abcd&tiny=0"));
        // Links from other hosts give an empty id and an empty cover, not null.
        assertEquals("", VideoIdParser.parse("https://v.youku.com/v_show/id_XNDk.html"));
        assertEquals("", VideoIdParser.getTencentCover("https://www.example.org/a.mp4"));
    }
}
