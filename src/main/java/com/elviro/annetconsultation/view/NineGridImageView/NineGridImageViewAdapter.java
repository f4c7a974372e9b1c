package com.elviro.annetconsultation.view.NineGridImageView;

import android.content.Context;
import android.widget.ImageView;

/**
 * Tells a {@link NineGridImageView} how to show one of its images.
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
