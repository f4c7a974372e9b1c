/*
 * Switches between a fixed list of fragments in one container, indexed by tab position. The
 * constructor removes every fragment already attached to the activity's manager and adds the first
 * one under tag "0". onCheckedChanged adds each other fragment on its first visit, and after that
 * only hides and shows, with the slide direction taken from the index change. currentTab and the
 * added set are the shared state, and replace swaps the tab-0 fragment in place.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.utils.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 切换的Fragment管理器
 */
public class FragmentTabAdapter {
    private final List<Fragment> fragments;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    private final FragmentManager mFManager;
    private int currentTab = 0;
    /**
     * Fragments already added through this adapter, so a revisited tab is only shown and never
     * added a second time.
     */
    private final Set<Fragment> added = new HashSet<>();

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId) {
        this.fragments = fragments;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.mFManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = mFManager.beginTransaction();
        if (null != fragments && fragments.size() > 0) {
            // Removes any fragment the manager already has attached, so only this adapter's
            // fragments occupy the container.
            if (mFManager.getFragments() != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                for (Fragment f : mFManager.getFragments()) {
                    if (f != null && f.isAdded()) {
                        ft.remove(f);
                    }
                }
            }
            Fragment first = fragments.get(0);
            ft.add(fragmentContentId, first, "0");
            ft.show(first);
            ft.commit();
            added.add(first);
        }
    }

    /**
     * Tab切换事件的回调
     */
    public void onCheckedChanged(int tabId) {
        // Selecting the current tab returns early, before anything is hidden, shown or animated.
        if (currentTab == tabId) {
            LogUtil.info(FragmentTabAdapter.class, " currentTab == idx ==" + tabId);
            return;
        }
        Fragment fragment = fragments.get(tabId);
        // Must run before currentTab is updated, because the animation direction compares the new
        // index with the old one. For example, moving from tab 0 to tab 2 uses the left-slide
        // pair.
        FragmentTransaction ft = obtainFragmentTransaction(tabId);
        Fragment currentFragment = getCurrentFragment();
        if (!added.contains(fragment)) {//当没有添加过的时候再去添加，否则重复添加会出现重复的问题
            ft.add(fragmentContentId, fragment, "" + tabId);
            added.add(fragment);
        }
        // The outgoing fragment is only hidden, not removed, so it keeps its state for the next
        // visit.
        ft.hide(currentFragment);
        ft.show(fragment);
        currentTab = tabId;
        ft.commit();

    }

    /**
     * Swaps the tab-0 fragment: the old one is removed and the new one takes tag "0". It is shown
     * only when tab 0 is current, and otherwise stays hidden.
     */
    public void replace(Fragment fragment) {
        FragmentTransaction ft = mFManager.beginTransaction();
        ft.remove(fragments.get(0));
        ft.add(fragmentContentId, fragment, "0");
        if (currentTab != 0) {
            ft.hide(fragment);
        }
        ft.commit();
        fragments.set(0, fragment);
        added.add(fragment);
    }

    /**
     * 获取一个带动画的FragmentTransaction
     */

    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = fragmentActivity.
                getSupportFragmentManager().beginTransaction();
        // 设置切换动画

        if (index > currentTab) {
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);

        }
        return ft;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

}
