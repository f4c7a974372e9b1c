/*
 * Handles long presses on the web view. When the touched element is an image, it asks in a dialog
 * whether to save it. On confirmation it loads the image URL through Glide as a bitmap and writes
 * it as a JPEG to the public Pictures directory on a new thread. It then broadcasts a media-scan
 * request for the file and posts a success toast to the main thread. The hit-test result read at
 * press time is carried into the dialog callback, so the saved URL is the one under the finger
 * when the dialog opened.
 */
package com.elviro.annetconsultation.activity.x5webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util2.MainHandler;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.tencent.smtt.sdk.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * WebView的长点击图片监听器
 */
public class ImageLongClickListener implements View.OnLongClickListener {

    private final WebView webView;

    public ImageLongClickListener(WebView webView) {
        this.webView = webView;
    }

    /**
     * Asks the media scanner, through an application-context broadcast, to index the newly written
     * file.
     */
    private void scanMediaFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        CCPApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public boolean onLongClick(View view) {

        // The hit test describes the touch being handled, so it is read here and kept for the
        // dialog callback rather than re-read later.
        WebView.HitTestResult result = webView.getHitTestResult();
        int hitType = result.getType();

        // 是否为图片资源
        boolean isImg = hitType == 5 || hitType == 8;

        // Returning false for non-images leaves the long press unconsumed so other handling can
        // proceed.
        if (!isImg) return false;

        new AlertDialog.Builder(view.getContext())
                .setTitle("提示")
                .setMessage("保存图片?")
                .setPositiveButton("保存", (dialogInterface, i) -> {
                    //保存图片
                    onSaveConfirmed(result, dialogInterface, i);
                })
                .setNegativeButton("取消", (dialogInterface, i) ->
                        dialogInterface.dismiss()
                )
                .show();

        // The press is consumed as soon as the dialog is shown; the save itself happens only after
        // the positive button is tapped.
        return true;
    }

    private void onSaveConfirmed(WebView.HitTestResult result, DialogInterface dialogInterface, int which) {
        String url = result.getExtra();
        saveImageFromUrl(url);
        dialogInterface.dismiss();
    }

    private void saveBitmap(Bitmap bitmap) {
        // A millisecond timestamp plus a random 0–999 suffix keeps names apart, e.g. time t and
        // random 42 give webImage_t_42.jpg.
        String imageName = "webImage_" + System.currentTimeMillis() + "_" + new Random().nextInt(1000) + ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        boolean success = true;
        if (!dir.exists()) {
            success = dir.mkdirs();
        }
        // If the Pictures directory is missing and cannot be created, the save is abandoned with
        // no toast.
        if (!success) return;
        File file = new File(dir, imageName);
        String filePath = file.getAbsolutePath();
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure the method returns before scanning or toasting, so the user sees
            // no message.
            return;
        }
        scanMediaFile(filePath);
        // saveBitmap runs on a worker thread, so the toast is posted to the main thread.
        MainHandler.getInstance().post(() -> ToastUtils.show("保存成功"));
    }

    /**
     * 以Url形式保存图片
     */
    public void saveImageFromUrl(String url) {

        // Glide is bound to the application context, so the load follows the application's
        // lifecycle rather than the activity's.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(CCPApplication.getInstance()).asBitmap();
        requestBuilder.load(url);
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Glide delivers the bitmap on the main thread, so compressing and writing the
                // file is moved to a new thread.
                new Thread(() -> saveInBackground(bitmap)).start();
            }

            private void saveInBackground(Bitmap loadFinishedBitmap) {
                saveBitmap(loadFinishedBitmap);
            }

        });

    }
}
