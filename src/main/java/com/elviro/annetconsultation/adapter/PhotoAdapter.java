package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.ImageBean;

import java.util.List;

/**
 * The condition-photo page's name for {@link ImageAdapter}: the photos in a grid, loaded with a
 * progress bar while the list is at rest.
 */
public class PhotoAdapter extends ImageAdapter {

    public PhotoAdapter(Context context, List<ImageBean> images) {
        super(context, images);
    }

    public void setData(List<ImageBean> images) {
        setUrlList(images);
    }
}
