/*
 * Pages a ViewPager through a fixed list of prebuilt views, with each view serving as its own page
 * key. instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes the view again.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The empty default is replaced by the constructor argument, so getCount needs a non-null
     * pages list.
     */
    private List<View> pages = new ArrayList<>();
    private List<String>titles;

    public ViewPagerAdapter(List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // A null titles list gives empty titles; otherwise the list needs an entry for every page
        // position.
        if (titles!=null){
            return titles.get(position);
        }
        return "";
    }

    /**
     * The container must be a ViewPager, and each page view can be attached to only one parent at
     * a time, since addView rejects a child that already has a parent.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

}
