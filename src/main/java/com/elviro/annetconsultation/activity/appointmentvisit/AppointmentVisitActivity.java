/*
 * Hosts three AppointmentVisitFragment pages, titled for pending review, booked and completed, in
 * a ViewPager tied to a TabLayout. Each fragment gets tab type 0, 1 or 2. It is stored in the
 * fragments list in the same order it is added to the adapter, so a page position is also its
 * index in that list. Selecting a page reloads that fragment's list. Each fragment also loads once
 * by itself when its view is first created.
 */
package com.elviro.annetconsultation.activity.appointmentvisit;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class AppointmentVisitActivity extends BaseActivity {
    /**
     * Kept in adapter order, so the page listener can find the fragment for a selected position.
     */
    private final List<AppointmentVisitFragment> fragments = new ArrayList<>();

    private void initTabs() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        TabLayout tabLayout = findViewById(R.id.tb_appointment_visit);
        ViewPager viewPager = findViewById(R.id.vp_appointment_visit);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        AppointmentVisitFragment fragment = new AppointmentVisitFragment();
        fragments.add(fragment);
        adapter.addFragment(fragment, "待审核");
        // The tab type is set before the pager attaches the fragment, so its first load already
        // uses the right filter.
        fragment.setTabType(0);

        fragment = new AppointmentVisitFragment();
        fragments.add(fragment);
        adapter.addFragment(fragment, "已预约");
        fragment.setTabType(1);

        fragment = new AppointmentVisitFragment();
        fragments.add(fragment);
        adapter.addFragment(fragment, "已完成");
        fragment.setTabType(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reloads from page 0 on every tab switch, so a list that went stale while another
                // tab was showing is brought up to date.
                fragments.get(position).refresh();
            }
        });

        // Integer division gives 3 / 2 = 1, so one page on each side stays alive. With three tabs,
        // the middle page keeps all of them in memory.
        viewPager.setOffscreenPageLimit(fragments.size() / 2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_visit);
        initTabs();
    }
}
