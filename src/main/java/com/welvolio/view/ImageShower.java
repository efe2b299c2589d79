/*
 * Activity without a title bar that loads the URL from the "imageUrl" extra into one image view
 * through the shared ImageLoader, and finishes on a tap.
 */
package com.welvolio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvolio.R;

/**
 * Shows one picture (extra "imageUrl") full screen; a tap closes it.
 */
public class ImageShower extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imageshower);
        ImageView image = findViewById(R.id.iv_image_shower);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
