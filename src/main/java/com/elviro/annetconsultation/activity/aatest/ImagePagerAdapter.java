/*
 * Builds one page view per image URL for a ViewPager. The constructor inflates a layout for each
 * URL and keeps it in an ImageHolder. instantiateItem attaches that view and loads the URL with
 * the same index into its ImageView, and destroyItem detaches it again. The page count comes from
 * the holder list, so holders and imageUrls must keep the same length and order. The key object
 * for each page is its view, compared by identity.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final List<ImageHolder> holders = new ArrayList<>();

    private final List<String> imageUrls;

    ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        for (String url : imageUrls) {
            // No parent is given here; the view only joins the pager when instantiateItem adds it.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_image_test, null, false);
            holders.add(new ImageHolder(convertView));
        }
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView(holders.get(position).view);
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        ((ViewPager) container).addView(holders.get(position).view);
        // The image is reloaded every time the page is instantiated again, not only the first
        // time.
        UiUtils.loadImage(imageUrls.get(position), holders.get(position).imageView);
        return holders.get(position).view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public static class ImageHolder {
        public View view;
        public ImageView imageView;

        public ImageHolder(View view) {
            this.view = view;
            imageView = view.findViewById(R.id.iv);
        }
    }
}
