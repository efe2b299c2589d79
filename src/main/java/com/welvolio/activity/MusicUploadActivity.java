/*
 * Shows a help screen with two actions: one view opens a ChatLauncher conversation with the id
 * from AppPreferenceStore.getPutKeFu(), and the other opens WebActivity on
 * MyApplication.tutorialUrl.
 */
package com.welvolio.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.aliyun.vodplayer.R;
import com.welvolio.tencentim.ChatLauncher;
import com.welvolio.util.AppPreferenceStore;
import com.welvolio.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class MusicUploadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_upload);
        setTitleMessage("");
        setBackButton();

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(Html.fromHtml(""));

        View customerphone = findViewById(R.id.customerphone);
        customerphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so a value changed in preferences after the screen
                // opened is still used.
                ChatLauncher.startChat(MusicUploadActivity.this, AppPreferenceStore.getPutKeFu(), ChatLauncher.CONVERSATION_TYPE, "");
            }
        });
        View uploadvideo = findViewById(R.id.uploadvideo);
        uploadvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebActivity gets its title and address through the map passed to startIntent.
                Map<String, Object> map = new HashMap<>();
                map.put("title", "上传音乐视频教程");
                map.put("href", MyApplication.tutorialUrl);
                map.put("", true);
                startIntent(WebActivity.class, map);
            }
        });
    }
}
