package com.welvolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of one page of the photo viewer (HomePhotoActivity).
 */
public class RecyclerImageView extends ImageView {

    /**
     * Both constructors only pass through; the class adds no behaviour to ImageView.
     */
    public RecyclerImageView(Context context) {
        super(context);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
