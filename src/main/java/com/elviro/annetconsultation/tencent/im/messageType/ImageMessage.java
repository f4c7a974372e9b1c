/*
 * Represents an image chat message, either wrapping a received SDK message or building an outgoing
 * one from a local file path. Both forms expect the image in element 0. save downloads its
 * original-size image under FileAccessor.IMESSAGE_IMAGE and reports the result by toast.
 * getImageUrlMap exposes the URL of each size variant keyed by type name. A private helper decodes
 * a local file into a downscaled, EXIF-rotated bitmap.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 类名：ImageMessage.java
 * 类描述：图片消息
 * 类备注：
 */

public class ImageMessage extends MessageIMItem {

    public ImageMessage(TIMMessage message) {
        mMessage = message;
    }

    public ImageMessage(String path) {
        this(path, false);
    }

    /**
     * Builds a one-element message; isOri sets level 0 on the image element, otherwise level 1.
     */
    public ImageMessage(String path, boolean isOri) {
        mMessage = new TIMMessage();

        //添加图片
        final TIMImageElem e = new TIMImageElem();
        e.setPath(path);
        e.setLevel(isOri ? 0 : 1);

        //将elem添加到消息
        mMessage.addElement(e);
    }

    @Override
    public String getSummary() {
        return StringUtil.getResourcesStr(R.string.image_msg_type);
    }

    @Override
    public void save() {
        // Casts element 0 directly, so the message's first element must be an image.
        TIMImageElem e = (TIMImageElem) mMessage.getElement(0);
        for (TIMImage image : e.getImageList()){
            if (image.getType() == TIMImageType.Original){
                String uuid  = image.getUuid();
                // The file name is the image uuid plus .jpg, so saving the same image again
                // targets the same path.
                final String imageName = FileAccessor.IMESSAGE_IMAGE + uuid + ".jpg";
               // The download is asynchronous; the toast comes from the callback after save has
               // returned.
               image.getImage(imageName, new TIMCallBack() {
                   @Override
                   public void onError(int i, String s) {
                       ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.save_fail_str));
                   }

                   @Override
                   public void onSuccess() {
                       ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.save_success_str));
                   }
               });
            }
        }
    }

    /**
     * Returns null for a message with no elements and an empty map when element 0 is not an image.
     * Otherwise the keys are the enum names Original, Thumb and Large in the SDK's list order, and
     * a repeated type keeps the later URL.
     */
    public LinkedHashMap<String, String> getImageUrlMap(){
        if(mMessage.getElementCount() < 1) {
            return null;
        }
        TIMElem elem = mMessage.getElement(0);
        LinkedHashMap<String,String> ElemImageUrlList = new LinkedHashMap<>();
        if(elem.getType() == TIMElemType.Image) {
            TIMImageElem elemImage = (TIMImageElem) elem;
            ArrayList<TIMImage> imageList = elemImage.getImageList();
            for (TIMImage timImage:imageList) {
                switch (timImage.getType()){
                    case Original:
                        ElemImageUrlList.put(TIMImageType.Original.toString(), timImage.getUrl());
                        break;
                    case Thumb:
                        ElemImageUrlList.put(TIMImageType.Thumb.toString(), timImage.getUrl());
                        break;
                    case Large:
                        ElemImageUrlList.put(TIMImageType.Large.toString(), timImage.getUrl());
                        break;
                }
            }

        }
        return ElemImageUrlList;
    }

    private Bitmap getThumb(String filePath){
        Bitmap resizeBmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without decoding pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        // The target box is 198 by 198: the longer side becomes 198 and the other is scaled in
        // proportion, so a 4000x3000 file gives 198x148 with integer division.
        int dw = 198;
        int dh = 198;

        // 压缩尺寸
        int widthParam;
        int heightParam;
        if (outWidth > outHeight) {
            widthParam = dw;
            heightParam = dw * outHeight / outWidth;
        } else {
            widthParam = outWidth * dh / outHeight;
            heightParam = dh;
        }
        int inSample = 1;
        // Doubles the sample size while both halved dimensions divided by it still exceed the
        // target. For 4000x3000 the halves 2000 and 1500 step through 1, 2, 4, 8 and stop at 16,
        // decoding about 250x187.
        if (outHeight > heightParam || outWidth > widthParam) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            while ((halfHeight / inSample) > heightParam
                    && (halfWidth / inSample) > widthParam) {
                inSample *= 2;
            }
        }


        try {
            opts.inSampleSize = inSample;
            opts.inJustDecodeBounds = false;
            Matrix m = new Matrix();
            resizeBmp = BitmapFactory.decodeFile(filePath, opts);
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the 90 and 180 degree EXIF orientations are applied; any other value, including
            // 270 or mirrored, leaves the matrix as identity.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.postRotate(180);
                    break;
                default:
                    break;
            }

            return Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(), m, true);

        } catch (IOException e) {
            return null;
        }

    }

}
