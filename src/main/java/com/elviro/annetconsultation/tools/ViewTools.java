/*
 * Keeps the older view helper names as forwards to UiUtils. They fill and colour TextViews, load
 * images into ImageViews with an optional error image, placeholder, thumbnail or progress bar, and
 * post a chat message notification.
 */
package com.elviro.annetconsultation.tools;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util.UiUtils;

/**
 * 旧版调用处的界面工具名称，各方法交给 {@link UiUtils} 中做同一件事的方法。
 */
public class ViewTools {

    /**
     * Accepts any Object, not only strings; converting it to text and handling null are left to
     * setTextSafe.
     */
    public static void setTextViewText(TextView textView, Object text) {
        UiUtils.setTextSafe(textView, text);
    }

    /** 空值时隐藏控件（保留位置） */
    public static void setTextViewTextNoView(TextView textView, Object text) {
        UiUtils.setVisibleText(textView, text);
    }

    /** 前缀加值；值为空时隐藏控件（保留位置） */
    public static void setTextViewTextNoView(TextView textView, String prefix, Object value) {
        // This overload differs from the one above only by the prefix, and it goes to
        // setTextWithSuffix instead of setVisibleText.
        UiUtils.setTextWithSuffix(textView, prefix, value);
    }

    public static void setTextViewColor(TextView textView, int colorResId) {
        UiUtils.setTextColorRes(textView, colorResId);
    }

    /** 床号，补上"床"字 */
    public static void setBedNum(TextView textView, String bedNumber) {
        UiUtils.setPatientBedName(textView, bedNumber);
    }

    /**
     * Takes a drawable resource id with the ImageView first, unlike the path overloads below,
     * which put the path first.
     */
    public static void showImage(ImageView imageView, int resId) {
        UiUtils.loadImageRes(imageView, resId);
    }

    /**
     * Overloads are picked by their arguments. A path alone goes to loadImage. Adding an int goes
     * to loadImageWithPlaceholder, with that int named as an error image. Adding a thumbnail path
     * goes to loadImageWithThumbnail, with the int as a placeholder.
     */
    public static void showImage(String path, ImageView imageView) {
        UiUtils.loadImage(path, imageView);
    }

    public static void showImage(String path, ImageView imageView, int errorResId) {
        UiUtils.loadImageWithPlaceholder(path, imageView, errorResId);
    }

    public static void showImage(String path, String thumbnail, ImageView imageView, int placeholderResId) {
        UiUtils.loadImageWithThumbnail(path, thumbnail, imageView, placeholderResId);
    }

    /**
     * Passes the progress bar with the target view and URL to loadImageWithProgress, so both views
     * are handled in one call.
     */
    public static void showImageViewProgress(ProgressBar progressBar, ImageView imageView, String imageUrl) {
        UiUtils.loadImageWithProgress(progressBar, imageView, imageUrl);
    }

    public static void clearImage(ImageView imageView) {
        UiUtils.clearImage(imageView);
    }

    /**
     * Returns a drawable resource id, not a Bitmap.
     */
    public static int getAppIcon() {
        return UiUtils.getAppIconResId();
    }

    /**
     * Forwards the session and client ids, the text and the message count unchanged to
     * UiUtils.showNotification.
     */
    public static void showMsgNotification(CCPApplication application, String sessionId, String clientId, String content, int messageNum) {
        UiUtils.showNotification(application, sessionId, clientId, content, messageNum);
    }
}
