/*
 * Shows a tab bar above a pager whose only page is a tool fragment. The view is inflated and wired
 * once, on the first onCreateView, and later calls return that same cached view. bindViews must
 * run before setupPager, because setupPager uses the tab layout and pager that bindViews looks up.
 * The status bar is then fitted to the tab layout.
 */
package com.elviro.annetconsultation.fragment.found;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.fragment.foundtool.FoundToolFragment;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Fragment
 */
public class FoundFragment extends Fragment {
    /*RootView*/
    private View rootView;

    /*TabLayout*/
    private TabLayout tabLayout;

    /*Pager*/
    private ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view binding and pager setup run only while rootView is null, so they happen
        // once for the life of this fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_found, container, false);

            bindViews(rootView);
            setupPager();

            StatusBarUtils.fitStatusBar(getActivity(), tabLayout);
        }

        return rootView;
    }

    /**
     * 关联控件与初始化
     * @param rootView rootView
     */
    private void bindViews(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_found_tab);
        tabLayout.setBackground(ThemeResources.getGradientDrawable());

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_found_pager);
    }

    /**
     * 创建Adapter、组装Pager
     */
    private void setupPager() {
        // Both lists are cleared before they are filled, so a second call still gives one tab. The
        // adapter is built from these lists only the first time.
        fragments.clear();
        titles.clear();

        fragments.add(new FoundToolFragment());
        titles.add(getString(R.string.tool));

        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        }

        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // The tabs are created from the pager's adapter, so each tab's text comes from the
        // matching entry in titles.
        tabLayout.setupWithViewPager(viewPager);
    }

}
