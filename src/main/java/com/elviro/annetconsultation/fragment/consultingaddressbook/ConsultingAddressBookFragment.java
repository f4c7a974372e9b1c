/*
 * Hosts the consultation address book: a nav bar with search and hospital address book buttons,
 * above a tab pager of four patient lists. initViews binds the views and builds a TabPagerAdapter
 * over the fragments and titles lists; loadTabs then fills those lists and notifies the adapter.
 * When a tab is selected, its page is reloaded if it is a PatientCardFragment or a
 * CollectFragment. The whole view is built once and cached in rootView.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.addressbook.AddressBookActivity;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.fragment.consultingroom.SearchConsultingFragment;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsultingAddressBookFragment extends Fragment {
    private View rootView;
    private LinearLayout emptyView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * fragments and titles are parallel lists: index i holds a page and its tab label, and
     * onPageSelected looks pages up by the same index.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;


    //查询会诊室
    private void showSearch(View v) {
        // An existing dialog registered under the tag is reused instead of creating a second one;
        // nothing happens if there is no fragment manager.
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("SearchConsultingFragment");
            if (fragment == null) {
                fragment = new SearchConsultingFragment();
            }
            ((SearchConsultingFragment) fragment).show(getFragmentManager(), "SearchConsultingFragment");
        }
    }

    //打开医院通讯录
    private void openAddressBook(View v) {
        startActivity(new Intent(getContext(), AddressBookActivity.class));
    }

    private void loadTabs() {
        // Both lists are cleared first, so calling this again rebuilds exactly four tabs instead
        // of appending duplicates.
        fragments.clear();
        titles.clear();

        //1、最近
        titles.add("最近");
        PatientCardFragment patientCardFragment = new PatientCardFragment();
        Date now = new Date();
        // 48 hours in milliseconds is 172,800,000, which fits in an int, so the cutoff is exactly
        // two days before now; the formatted time is passed as the second filter argument.
        Date twoDaysAgo = new Date(now.getTime() - 48 * 60 * 60 * 1000);
        patientCardFragment.setFilter(null, CommonUtil.formatDateTimeGmt8(twoDaysAgo), null);
        fragments.add(patientCardFragment);

        //2、日间
        titles.add("日间");
        PatientCardByCreateWayFragment patientCardByCreateWayFragment = new PatientCardByCreateWayFragment();
        // PatientCardByCreateWayFragment stores this first argument as its collected filter and
        // sends it to the server as payed.
        patientCardByCreateWayFragment.setFilter(true, null, null);
        fragments.add(patientCardByCreateWayFragment);

        //3、关注
        titles.add("关注");
        CollectFragment collectFragment = new CollectFragment();
        fragments.add(collectFragment);

        //4、标签
        titles.add("标签");
        PatientTagFragment patientTagFragment = new PatientTagFragment();
        fragments.add(patientTagFragment);

        // The adapter normally already exists at this point, because initViews creates it before
        // calling this method.
        if (pagerAdapter == null) {
            if (getActivity() != null) {
                pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
            }
        }

        pagerAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        View navSearch = rootView.findViewById(R.id.iv_nav_search);
        navSearch.setOnClickListener(v -> showSearch(v));

        View hospitalAdress = rootView.findViewById(R.id.tv_hospital_address_book);
        hospitalAdress.setOnClickListener(v -> openAddressBook(v));

        emptyView = rootView.findViewById(R.id.no_context);//当没有搜索列表时显示
        viewPager = rootView.findViewById(R.id.vp_address_book);
        tabLayout = rootView.findViewById(R.id.tb_address_book_tab);

        // With four pages, a limit of 3 keeps every page alive once created, whichever tab is
        // showing.
        viewPager.setOffscreenPageLimit(3);

        if (getActivity() != null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages of other types keep what they already loaded;
                // PatientCardByCreateWayFragment extends Fragment directly, so the day tab is not
                // reloaded here.
                Fragment currentFragment = fragments.get(i);
                LogUtils.logMessage("重新进入通讯录页面，刷新列表" + i);
                //重新进入通讯录页面，刷新列表
                if (currentFragment instanceof PatientCardFragment) {
                    ((PatientCardFragment) currentFragment).refreshPatients();
                } else if (currentFragment instanceof CollectFragment) {
                    ((CollectFragment) currentFragment).reloadPatients();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        loadTabs();
        setContentVisible(true);
    }

    private void setContentVisible(boolean show) {
        if (show) {
            emptyView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consulting_address_book, container, false);
            StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.consultation_room_nav_view));
            initViews();
        }

        return rootView;
    }
}
