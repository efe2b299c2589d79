/*
 * Adds a full-size ImageView to a container and loads an image URL into it through ImageLoader2.
 * The view id doubles as a marker: a second call on the same container finds that id and returns
 * early, instead of stacking another image layer.
 */
package com.ab.ads.abadimpl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellalor.commonlib.utils.image.ImageLoader2;

public class ImageContainerHelper {
    private int viewId = 1024;

    public void loadImage(String imageUrl, ViewGroup viewGroup) {
        View view = viewGroup.findViewById(viewId);
        // already added to this container
        if (view != null) {
            return;
        }
        Context context = viewGroup.getContext();

        // The RelativeLayout wrapper is sized to match its parent. It holds the ImageView so the
        // image fills the container.
        RelativeLayout relativeLayout = new RelativeLayout(viewGroup.getContext());
        viewGroup.addView(relativeLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        relativeLayout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The id is set after the ImageView is attached. findViewById on a later call searches
        // descendants, so it finds the ImageView inside the wrapper, which is what the early
        // return relies on.
        imageView.setId(viewId);
        viewGroup.requestLayout();
        ImageLoader2.getInstance().loadImage(context, imageUrl, imageView);
    }
}
