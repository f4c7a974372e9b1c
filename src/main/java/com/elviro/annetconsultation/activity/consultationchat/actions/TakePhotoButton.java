/*
 * Builds the chat card button that takes a photo with the system camera and sends it into the
 * chat. A click requests the camera permission. On grant, launchCamera creates a timestamped file
 * under the app photo directory, stores its path in imagePath and starts the capture intent.
 * onCameraResult later reads imagePath back, rotates the image by its EXIF rotation and sends it.
 * imagePath is the state shared between the two steps, so it must be set before the camera starts.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elviro.annetconsultation.FileProviderUtil;
import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionHelper;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.util.ImageUtils;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class TakePhotoButton extends CardButtonBean<Runnable> {

    private final ConsultingChatActivity activity;
    /**
     * Path of the file the last capture writes to; after rotation it holds the path returned by
     * rotateAndSaveImage.
     */
    private String imagePath;

    public TakePhotoButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getCameraIcon(), "拍照");
        this.activity = activity;
        setExpand(() -> requestCameraPermission());
    }

    private void requestCameraPermission() {
        PermissionHelper.requestPermissions3(activity, 1, new String[]{Manifest.permission.CAMERA},
            new PermissionCallback() {
                @Override
                public void onGranted() {
                    launchCamera();
                }

                @Override
                public void onDenied() {
                    // A denial shows a dialog with the camera failure text and starts no camera.
                    PermissionHelper.showPermissionFailDialogWithMessage(
                        activity, CommonUtil.getStringRes(R.string.camera_fail_tip));
                }
            });
    }

    /**
     * data is not checked, so success is judged by resultCode and imagePath. If rotation
     * throws, the unrotated path is kept and sent.
     */
    private void onCameraResult(int requestCode, int resultCode,
                                Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (!CommonUtil.isBlank(imagePath)) {
            try {
                int rotation = ImageUtils.readExifRotation(imagePath);
                imagePath = ImageUtils.rotateAndSaveImage(imagePath, rotation);
            } catch (
                Exception e) {

                e.printStackTrace();
            }

            // Checked again after rotation: if rotateAndSaveImage returned a blank path, the send
            // fails with a toast instead of sending it.
            if (CommonUtil.isBlank(imagePath)) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.msg_send_fail));
                return;
            }
            Uri uri = Uri.parse(imagePath);
            activity.sendImages(Collections.singletonList(uri));
        } else {
            // No stored path means there is no file to send, so only the failure toast is shown.
            ToastUtils.show(CommonUtil.getStringRes(R.string.msg_send_fail));
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
            Locale.US);
        String timestamp = dateFormat.format(new Date());
        // The pattern gives second precision, so two captures within the same second target the
        // same file name.
        String imageFileName = timestamp + ".jpg";
        String rootDir = AppPaths.photoDir;
        File rootFileDir = new File(rootDir);
        // The directory is created, including parents, on first use.
        if (!rootFileDir.exists()) {
            rootFileDir.mkdirs();
        }
        File file = new File(rootDir, imageFileName);
        // The camera writes to file, so its path is the one read back.
        imagePath = file.getAbsolutePath();
        // The camera app gets a content URI from FileProviderUtil rather than the file path; the
        // local path stays in imagePath for reading back.
        Uri imageUri = FileProviderUtil.getUriForFile(activity, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        ActivityResultHelper.startForResult(activity, intent, 12,
            this::onCameraResult);
    }


}
