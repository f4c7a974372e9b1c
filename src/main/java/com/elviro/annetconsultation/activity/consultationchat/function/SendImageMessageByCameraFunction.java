/*
 * Adds a card button that takes a photo with the system camera and sends it into the consulting
 * chat. Running it first asks for the CAMERA permission. Only when permission is granted does it
 * create a JPEG file named by timestamp in the chat image directory and pass its FileProvider URI
 * to the capture intent. It then starts the camera through ProxyActivityResultManager. The result
 * callback corrects the photo's rotation and hands the path to activity.sendImages.
 * picAbsolutePath is shared between launch and callback and holds the file of the latest capture.
 */
package com.elviro.annetconsultation.activity.consultationchat.function;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elviro.annetconsultation.FileProviderUtil;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.consultationchat.ChatMenuIconProvider;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.permission.IPermissionListener;
import com.elviro.annetconsultation.permission.MPermissionUtils;
import com.elviro.annetconsultation.tools.ImageTools;
import com.elviro.annetconsultation.tools.result.ProxyActivityResultManager;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class SendImageMessageByCameraFunction extends CardButtonBean<Runnable> {

    /**
     * This is the request code for the capture activity; it is separate from the permission
     * request code 1 used below.
     */
    private final static int RESULT_TAKE_IMAGE = 12;
    private final ConsultingChatActivity activity;
    /**
     * Set just before the camera starts, and possibly replaced by the rotated file's path in the
     * result callback.
     */
    private String picAbsolutePath;

    public SendImageMessageByCameraFunction(ConsultingChatActivity activity) {
        super(ChatMenuIconProvider.getSendImageIcon(), "拍照");
        this.activity = activity;
        setExpand(this::cameraMessage);
    }

    private void cameraMessage() {
        MPermissionUtils.requestPermissionsResult(activity, 1,
                new String[]{Manifest.permission.CAMERA},
                new IPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        sendCamMessage();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // A denial only shows the camera-failure tips dialog; no file is created
                        // and the camera is not started.
                        MPermissionUtils.showTipsDialog(activity, StringUtil
                                .getResourcesStr(R.string.camera_fail_tip));
                    }
                });

    }

    private void sendCamMessage() {
        // 保存图片
        Intent _imageCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The name has one-second resolution: a capture at 10:15:30 gets the suffix "101530.jpg",
        // and two captures in the same second reuse one name.
        String newUriStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date());
        newUriStr += ".jpg";
        File imageDir = new File(FileAccessor.IMESSAGE_IMAGE);
        // The directory must exist before the camera writes into it; the result of mkdirs is not
        // checked.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File contentFile = new File(FileAccessor.IMESSAGE_IMAGE,
                newUriStr);
        // This path is built by string concatenation rather than taken from contentFile, so it
        // matches the file the camera writes only when IMESSAGE_IMAGE ends with a separator.
        picAbsolutePath = FileAccessor.IMESSAGE_IMAGE + newUriStr;
        Uri newUri = FileProviderUtil.getUriForFile(activity, contentFile);
        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full image to
        // this URI instead of returning a thumbnail.
        _imageCaptureIntent.putExtra("output", newUri);
        // This is MediaStore.EXTRA_VIDEO_QUALITY; the value 1 asks for high quality.
        _imageCaptureIntent.putExtra(
                "android.intent.extra.videoQuality", 1);


        ProxyActivityResultManager.startActivityForResult(activity, _imageCaptureIntent, RESULT_TAKE_IMAGE, (resultCode, requestCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (!StringUtil.StringisEmpty(picAbsolutePath)) {
                // If reading or applying the rotation throws, the exception is only printed, and
                // the previous path is kept so the unrotated photo can still be sent.
                try {
                    // 如果旋转了照片 picAbsolutePath会改变
                    int degree = ImageTools.readPictureDegree(picAbsolutePath);
                    picAbsolutePath = ImageTools.rotateToDegrees(picAbsolutePath,
                            degree);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is checked again because rotation can leave the path empty, and an empty
                // path must not reach sendImages.
                if (StringUtil.StringisEmpty(picAbsolutePath)) {
                    ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.msg_send_fail));
                    return;
                }
                // Uri.parse on a bare file path gives a URI without a scheme that carries the
                // path.
                Uri uri = Uri.parse(picAbsolutePath);
                activity.sendImages(Collections.singletonList(uri));
            } else {
                // This is reached when no path was recorded for the capture.
                ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.msg_send_fail));
            }
        });
    }
}
