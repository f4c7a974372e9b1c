/*
 * Full-screen, swipeable viewer of chat images. The path list and starting position come from the
 * imgUrl and position extras on first launch, or from the imgPaths and nowP keys after recreation.
 * onSaveInstanceState writes those keys from imagePaths and currentPosition, which the page
 * listener keeps current. ImagePagerAdapter builds one zoomable page per path, loads it with a
 * progress bar and finishes the activity when the photo is tapped.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.ViewFinder;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.view.ViewPagerFixed;
import com.elviro.hospital.szykyy.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天，查看大图
 *
 */
public class ChatBigImgActivity extends BaseActivity {

    /**
     * Must be non-null before the adapter is attached, since getCount reads its size.
     */
    private List<String> imagePaths;

    private int currentPosition;

    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_chat_activity_detail);
        ActivityStack.getInstance().addActivity(ChatBigImgActivity.this);
        int nowP = 0;
        if (savedInstanceState != null) {
            imagePaths = savedInstanceState.getStringArrayList("imgPaths");
            nowP = savedInstanceState.getInt("nowP");
        } else {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {// 读取上个 Activity 传递的消息
                imagePaths = bundle.getStringArrayList("imgUrl");
                nowP = bundle.getInt("position");
            }
        }

        // Stays 0 when neither the extras nor the saved state supply a position.
        currentPosition = nowP;//注意默认值

        ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.vp);
        adapter = new ChatBigImgActivity.ImagePagerAdapter();
        pager.setAdapter(adapter);
        //设置当前显示的
        pager.setCurrentItem(nowP);

        // Keeps currentPosition in step with swipes so a recreated activity reopens on the page
        // last viewed.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; the event still falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same keys onCreate already used, restoring them after the view setup.
        imagePaths = savedInstanceState.getStringArrayList("imgPaths");
        currentPosition = savedInstanceState.getInt("nowP");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because imagePaths is only ever assigned from getStringArrayList, which
        // returns an ArrayList.
        outState.putStringArrayList("imgPaths", (ArrayList<String>) imagePaths);
        outState.putInt("nowP", currentPosition);
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
            PhotoView iv = (PhotoView) ViewFinder.findView(view, R.id.pv_image);
            ProgressBar pb = (ProgressBar) ViewFinder.findView(view, R.id.progress);
            UiUtils.loadImageWithProgress(pb, iv, imagePaths.get(position));
            iv.setOnClickListener(v -> onPhotoClick(v));
            // Index 0 inserts the page at the front of the container's children; destroyItem
            // removes the same view object by reference.
            container.addView(view, 0);
            return view;
        }

        private void onPhotoClick(View v) {
            finish();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated view itself, as instantiateItem returns it.
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the position is kept by the activity's own instance state
            // instead.
            return null;
        }
    }
}
