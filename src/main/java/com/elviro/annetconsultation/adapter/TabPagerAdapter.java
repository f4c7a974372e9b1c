package com.elviro.annetconsultation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link FragmentListAdapter} with a title per page, for a ViewPager under a TabLayout.
 */
public class TabPagerAdapter extends FragmentListAdapter {

    private final List<String> titles;

    public TabPagerAdapter(FragmentManager fm) {
        this(fm, new ArrayList<>(), new ArrayList<>());
    }

    /** The pages' list is shared, not copied: a caller that changes it calls notifyDataSetChanged. */
    @SuppressWarnings("unchecked")
    public TabPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, (List<Fragment>) fragments);
        this.titles = titles;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
