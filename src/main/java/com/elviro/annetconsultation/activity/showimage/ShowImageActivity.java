/*
 * Shows the images behind the address passed as GaoPaiYiUrl. onCreate opens a progress dialog and
 * asks the presenter to load. updateData closes the dialog and adds one full-width image view per
 * URL to a vertical layout. Tapping an image opens the big-image screen with the whole URL list
 * and that image's index, so the viewer can page through all of them.
 */
package com.elviro.annetconsultation.activity.showimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

/**
 * 高拍仪图片：从高拍仪的地址（extra "GaoPaiYiUrl"）取回图片信息，逐张显示，点一张看大图
 */
public class ShowImageActivity extends MVPBaseActivity<ShowImageContract.View, ShowImagePresenter>
        implements ShowImageContract.View {

    /**
     * Entry point for callers. The address is stored under the same extra name that onCreate reads
     * back.
     */
    public static void start(Context context, String gaoPaiYiUrl) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("GaoPaiYiUrl", gaoPaiYiUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.show_image_title));
        CommandTools.showProgressDialog(this);
        presenter.loadingData(getIntent().getStringExtra("GaoPaiYiUrl"));
    }

    @Override
    public void updateData(LisImageBean lisImageBean) {
        // The dialog is closed before anything else, so it goes away even when there are no
        // images.
        CommandTools.closeProgressDialog();
        // A null bean counts as no images, which shows the empty-state text.
        ArrayList<String> urls = lisImageBean == null ? new ArrayList<>() : lisImageBean.getAllImageUrl();
        LinearLayout imageLayout = findViewById(R.id.ll_show_image);
        // Clearing the layout lets a repeated update replace the images instead of adding more.
        imageLayout.removeAllViews();
        findViewById(R.id.tv_show_image_empty).setVisibility(urls.isEmpty() ? View.VISIBLE : View.GONE);
        // 240 dp in pixels. At a density of 3.0 this is 720 px, and the int cast drops any
        // fraction.
        int height = (int) (getResources().getDisplayMetrics().density * 240);
        for (int i = 0; i < urls.size(); i++) {
            // The click lambda needs an effectively final copy of the loop index.
            final int position = i;
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(v -> {
                Intent intent = new Intent(this, ChatBigImgActivity.class);
                intent.putStringArrayListExtra("imgUrl", urls);
                intent.putExtra("position", position);
                startActivity(intent);
            });
            imageLayout.addView(image);
            // The view is added to the layout before the image is requested for it.
            UiUtils.loadImage(urls.get(i), image);
        }
    }
}
