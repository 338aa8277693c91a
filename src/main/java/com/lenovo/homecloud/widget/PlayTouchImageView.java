package com.lenovo.homecloud.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.homecloud.view.PictureLoading;

/**
 * One page of the picture player: a zoomable picture with the loading animation over it.
 */
public class PlayTouchImageView extends FrameLayout {

    private TouchImageView imageView;

    private PictureLoading pictureLoading;

    public PlayTouchImageView(Context context) {
        super(context);
        imageView = new TouchImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // PictureLoading sets its own layout params (bottom, centred).
        pictureLoading = new PictureLoading(context, null);
        addView(pictureLoading);
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    public PictureLoading getPictureLoading() {
        return pictureLoading;
    }
}
