/*
 * Supplies ViewPager pages, one per image URL, all inflated up front in the constructor. Holders
 * sit in a list whose index matches urlList, so position i shows urlList.get(i). instantiateItem
 * attaches the prebuilt root view and loads its image, and destroyItem detaches it. The root view
 * doubles as the page key.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    /**
     * Built once and never changed; its size is the page count.
     */
    private final List<ViewHolder> viewHolders = new ArrayList<>();
    private final List<String> urlList;

    ImageAdapter(Context context, ArrayList<String> urlList) {
        // Inflates one page per URL, so getCount equals urlList.size().
        for (String s : urlList) {
            // No parent here; the pager attaches the view later in instantiateItem.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_test, null, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolders.add(viewHolder);
        }
        this.urlList = urlList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the root view itself as the key, so identity comparison matches
        // a page to its view.
        return view == object;
    }

    @Override
    public int getCount() {
        return viewHolders.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(viewHolders.get(position).rootView);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(viewHolders.get(position).rootView);
        // The image loads each time the page is instantiated, not when it is inflated.
        ViewTools.showImage(urlList.get(position), viewHolders.get(position).iv);
        return viewHolders.get(position).rootView;
    }

    public static class ViewHolder {
        public View rootView;
        public ImageView iv;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv = (ImageView) rootView.findViewById(R.id.iv);
        }
    }
}
