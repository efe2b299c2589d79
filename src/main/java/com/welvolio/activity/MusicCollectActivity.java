package com.welvolio.activity;

import android.os.Bundle;

import com.welvolio.R;
import com.welvolio.fragment.MusicItemFragment;

/**
 * 我收藏的音乐：the music list page without a music type, which lists the collected music
 * (listCollectMusicItem.do).
 */
public class MusicCollectActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_collect);
        setTitleMessage("我的收藏");
        setBackButton();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_collect_container, MusicItemFragment.newInstance(0)).commit();
        }
    }
}
