/*
 * Shows one clinical photo from the "photoMode" extra: the image, its labels joined into one line,
 * and its remark. A missing extra leaves the page with only its header.
 */
package com.elviro.annetconsultation.activity.cameramodepreview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

/**
 * 看一张临床照片：大图、标签和备注（extra "photoMode"）
 */
public class CameraModePreviewActivity extends MVPBaseActivity<CameraModePreviewContract.View, CameraModePreviewPresenter>
        implements CameraModePreviewContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_mode_preview);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.camera_mode_preview_title));

        PhotoModeAttachment photo = (PhotoModeAttachment) getIntent().getSerializableExtra("photoMode");
        if (photo == null) {
            return;
        }
        ImageView imageView = findViewById(R.id.iv_camera_mode_preview);
        // A local path, when not blank, is preferred over the remote URL, so a photo just taken on
        // this device loads from disk.
        UiUtils.loadImage(CommonUtil.isBlank(photo.getLocalPath()) ? photo.getAttachmentUrl() : photo.getLocalPath(), imageView);
        StringBuilder labels = new StringBuilder();
        if (photo.getPhotoLabels() != null) {
            for (PhotoLabel label : photo.getPhotoLabels()) {
                // The separator is added before every label but the first: labels A, B, C give
                // "A、B、C"; a null or empty label list gives an empty line.
                labels.append(labels.length() == 0 ? "" : "、").append(label.getName());
            }
        }
        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_camera_mode_labels), labels.toString());
        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_camera_mode_remark), photo.getRemark());
    }
}
