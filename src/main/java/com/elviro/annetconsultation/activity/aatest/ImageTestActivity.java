/*
 * Shows ten fixed image URLs in a ViewPager with previous and next buttons. onCreate inflates the
 * layout and calls initImages, which builds the list, hands it to ImagePagerAdapter and wires both
 * buttons. The next handler receives the list to bound its step, while the previous handler stops
 * at page zero.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

public class ImageTestActivity extends AppCompatActivity {

    private ViewPager imagePager;
    private View lastPagerButton;
    private View nextPagerButton;

    private void initImages() {
        imagePager = (ViewPager) findViewById(R.id.vp_image);
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add("http://images.example/temp/CRRT.png");
        imageList.add("http://images.example/temp/出入量.png");
        imageList.add("http://images.example/temp/管道.png");
        imageList.add("http://images.example/temp/呼吸机.png");
        imageList.add("http://images.example/temp/检验.png");
        imageList.add("http://images.example/temp/科室概览.jpg");
        imageList.add("http://images.example/temp/科室概览2.png");
        imageList.add("http://images.example/temp/评分.png");
        imageList.add("http://images.example/temp/生命体征趋势图.png");
        imageList.add("http://images.example/temp/医嘱执行.png");
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageList);
        imagePager.setAdapter(adapter);
        // An offscreen limit equal to the list size keeps every page view alive once created, so
        // paging back does not rebuild it.
        imagePager.setOffscreenPageLimit(imageList.size());
        lastPagerButton = findViewById(R.id.last_pager);
        lastPagerButton.setOnClickListener(v -> showPreviousPage(v));
        nextPagerButton = findViewById(R.id.next_pager);
        nextPagerButton.setOnClickListener(v -> showNextPage(imageList, v));
    }

    private void showPreviousPage(View v) {
        int currentItem = imagePager.getCurrentItem();
        int lastItem = currentItem - 1;
        // On the first page lastItem is -1, so the click does nothing.
        if (lastItem >= 0) {
            imagePager.setCurrentItem(lastItem, true);
        }
    }

    private void showNextPage(ArrayList<String> imageList, View v) {
        int currentItem = imagePager.getCurrentItem();
        int nextItem = currentItem + 1;
        // With ten images, page 9 gives nextItem 10, which is not below the size, so the click is
        // ignored.
        if (nextItem < imageList.size()) {
            imagePager.setCurrentItem(nextItem, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_test);
        // initImages must follow setContentView because it looks up views in that layout.
        initImages();
    }
}
