/*
 * Builds watermark bitmaps and sets them as a View's background. The public setWaterMarkTextBg
 * overloads read the organization config of the cached NewHospitalBean. When watermarking is off
 * or data is missing, they fall back to the common white color. Otherwise they take a band count,
 * text size and color from the "_"-separated watermark config string, or use fixed defaults when
 * that string is empty. drawTextOnBitmapNew then draws the text from parseWaterText along each
 * diagonal path that createPath returns. The two overloads differ only in whether the bitmap
 * starts transparent or filled with a color the caller gives.
 */
package com.elviro.annetconsultation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.CachePatientData;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can serve any number of views.
 */
public class WaterMarkTextUtil {

    /**
     * 绘制水印，一个文字
     */
    private Bitmap drawOneText(String gText, int width, int height) {
        // Draws one slanted band of text on an opaque white bitmap. Any failure is printed and
        // becomes a null return, including createBitmap rejecting a width or height that is not
        // positive.
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);

            cv.drawColor(Color.WHITE);
            Paint paint = new Paint();
            // color 颜色
            paint.setColor(Color.GRAY);
            // 设置透明度
            paint.setAlpha(80);
            // 字体对齐方式
            paint.setTextAlign(Paint.Align.LEFT);
            ///执行抗锯齿。此设置很大程度上影响字体，图像和线条等。
            paint.setAntiAlias(true);
            paint.setTextSkewX(0.25f);
            // text size 字体大小
            paint.setTextSize(40);
            Path path = new Path();
            // With width 600 and height 1000, the line rises from (0, 800) to (600, 0), so the
            // text runs from bottom-left to top-right and starts 200 px above the bottom edge.
            path.moveTo(0, height - 200);
            path.lineTo(width, 0);
            // 绘制Text
            cv.drawTextOnPath(parseWaterText(gText), path, 0, 0, paint);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 绘制水印，页面上的,直接在bitmap（可以直接设置为背景了）上绘制
     *
     * @param gText      文字内容
     * @param pathNum    绘制多少条线
     * @param size       字体大小
     * @param color      字体颜色
     * @param width      视图宽度
     * @param height     视图高度
     */
    private Bitmap drawTextOnBitmapNew(String gText, int pathNum, int size, int color, int width, int height) {
        try {
            // createBitmap throws IllegalArgumentException for a width or height of zero or less.
            // The catch below prints it and the method returns null, which the callers pass on to
            // BitmapDrawable.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);
            // CLEAR mode writes fully transparent pixels whatever color is given, so anything
            // drawn behind the view shows between the bands.
            cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // draw watermark into 在 cv 上画 watermark
            Paint paint = new Paint();
            // color 颜色
            paint.setColor(color);
            // 设置透明度
            paint.setAlpha(70);
            ///执行抗锯齿。此设置很大程度上影响字体，图像和线条等。
            paint.setAntiAlias(true);
            // text size 字体大小
            paint.setTextSize(size);
            paint.setStrokeWidth(5f);
            // setAlpha came after setColor, so the alpha of 70 replaces the color's own alpha.
            // Every path then gets the same repeated string, so pathNum decides how many bands
            // appear.
            List<Path> paths = createPath(pathNum, width, height);
            for (Path path : paths) {
                // 绘制Text
                cv.drawTextOnPath(parseWaterText(gText), path, 0, 0, paint);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 绘制水印，页面上的,直接在bitmap（可以直接设置为背景了）上绘制
     *
     * @param gText      文字内容
     * @param pathNum    绘制多少条线
     * @param size       字体大小
     * @param color      字体颜色
     * @param width      视图宽度
     * @param height     视图高度
     * @param backGround 视图背景色
     */
    private Bitmap drawTextOnBitmapNew(String gText, int pathNum, int size, int color, int width, int height, int backGround) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmap);
            // drawColor uses the default SRC_OVER mode on a freshly created transparent bitmap. An
            // opaque backGround gives a solid fill, and a translucent one leaves the bitmap partly
            // see-through.
            cv.drawColor(backGround);
            // draw watermark into 在 cv 上画 watermark
            Paint paint = new Paint();
            // color 颜色
            paint.setColor(color);
            // 设置透明度
            paint.setAlpha(70);
            ///执行抗锯齿。此设置很大程度上影响字体，图像和线条等。
            paint.setAntiAlias(true);
            // text size 字体大小
            paint.setTextSize(size);
            paint.setStrokeWidth(5f);
            List<Path> paths = createPath(pathNum, width, height);
            for (Path path : paths) {
                // 绘制Text
                cv.drawTextOnPath(parseWaterText(gText), path, 0, 0, paint);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 拼接字符串
     */
    private String parseWaterText(String gText) {
        // "abc" becomes "  abc  abc  abc  abc  ". The four copies with two-space gaps let one
        // drawTextOnPath call lay a long run of text along a path that can span the whole view
        // diagonally.
        return "  " + gText + "  " + gText + "  " + gText + "  " + gText + "  ";
    }

    /**
     * 根据数量创建路径
     */
    private List<Path> createPath(int pathsNum, int width, int height) {
        List<Path> paths = new ArrayList<>();
        float x, y;
        // x and y are computed in int arithmetic before widening, so width 1005 gives x = 100.
        // They push every end point about a tenth of the view past the right edge and above the
        // top.
        x = width / 10;
        y = -height / 10;
        // A count of 1 gives the single corner-to-corner band. A count of 2 gives the two bands on
        // either side of it, and 3 gives all three. A count of 4 gives four bands without the
        // corner one. Any other value, including 0, negatives and 5 or more, falls to the last
        // branch and draws five.
        if (pathsNum == 1) {
            Path path = new Path();
            // With width 1000 and height 2000, x = 100 and y = -200, so this path runs from (0,
            // 2000) to (1100, -200).
            path.moveTo(0, height);
            path.lineTo((width + x), (0 + y));
            paths.add(path);
        } else if (pathsNum == 2) {
            Path path = new Path();
            // The upper band starts two thirds of the way down the left edge, and path2 starts a
            // third of the way along the bottom. With width 1000 and height 2000 they run (0,
            // 1333.3) to (766.7, -200) and (333.3, 2000) to (1100, 466.7).
            path.moveTo(0, (height * 2.0F / 3.0F));
            path.lineTo((width * 2.0F / 3.0F + x), (0 + y));
            paths.add(path);
            Path path2 = new Path();
            path2.moveTo(width / 3.0F, height);
            path2.lineTo((width + x), (height / 3.0F + y));
            paths.add(path2);
        } else if (pathsNum == 3) {
            Path path = new Path();
            path.moveTo(0, (height * 2.0F / 3.0F));
            path.lineTo((width * 2.0F / 3.0F + x), (0 + y));
            paths.add(path);

            path = new Path();
            path.moveTo(0, height);
            path.lineTo((width + x), (0 + y));
            paths.add(path);

            Path path2 = new Path();
            path2.moveTo((width / 3.0F), height);
            path2.lineTo((width + x), (height / 3.0F + y));
            paths.add(path2);
        } else if (pathsNum == 4) {
            Path path = new Path();
            path.moveTo(0, height / 3.0F);
            path.lineTo(width / 3.0F + x, 0 + y);
            paths.add(path);

            path = new Path();
            path.moveTo(0, height * 2.0F / 3.0F);
            path.lineTo((width * 2.0F / 3.0F + x), (0 + y));
            paths.add(path);

            Path path2 = new Path();
            path2.moveTo((width / 3.0F), height);
            path2.lineTo((width + x), (height / 3.0F + y));
            paths.add(path2);

            Path path3 = new Path();
            path3.moveTo((width * 2.0F / 3.0F), height);
            path3.lineTo((width + x), (height * 2.0F / 3.0F + y));
            paths.add(path3);
        } else {
            Path path = new Path();
            path.moveTo(0, height / 3.0F);
            path.lineTo(width / 3.0F + x, 0 + y);
            paths.add(path);

            path = new Path();
            path.moveTo(0, height * 2.0F / 3.0F);
            path.lineTo(width * 2.0F / 3.0F + x, 0 + y);
            paths.add(path);

            path = new Path();
            path.moveTo(0, height);
            path.lineTo((width + x), (0 + y));
            paths.add(path);

            Path path2 = new Path();
            path2.moveTo((width / 3.0F), height);
            path2.lineTo((width + x), (height / 3.0F + y));
            paths.add(path2);

            Path path3 = new Path();
            path3.moveTo((width * 2.0F / 3.0F), height);
            path3.lineTo((width + x), (height * 2.0F / 3.0F + y));
            paths.add(path3);
        }
        return paths;
    }

    public void setWaterMarkTextBg(Context context, View view, String text, int width, int height) {
        // A null context or view returns without touching the view. Each later guard sets the
        // plain common_bg_white color instead, so a watermark appears only when the cached config
        // exists, its isWatermark value is exactly "1" and text is not null.
        if (context == null) {
            LogUtil.info("act == null");
            return;
        }
        if (view == null) {
            LogUtil.info("view == null");
            return;
        }
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            LogUtil.info("selectedHospital == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        NewHospitalBean.OrganizationConfigBean configBean = selectedHospital.getOrganizationConfig();
        if (configBean == null) {
            LogUtil.info("organizationConfig == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        if (!"1".equals(selectedHospital.getOrganizationConfig().getIsWatermark())) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        if (text == null) {
            LogUtil.info("gText == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        Bitmap bitmap = null;
        // The config string is split on "_" and needs at least four parts. Part 0 goes through
        // StringUtil.str2Int as the band count, part 1 as the text size, and part 3 through
        // Color.parseColor as the color; part 2 is not read here. With three or fewer parts,
        // bitmap stays null.
        if (!StringUtil.StringisEmpty(selectedHospital.getOrganizationConfig().getWaterMarkConfig())) {
            String[] textBg = selectedHospital.getOrganizationConfig().getWaterMarkConfig().split("_");
            if (textBg.length > 3) {
                // str2Int and parseColor run outside the try in the drawing method, so an
                // unparseable color string is caught here and leaves bitmap null.
                try {
                    bitmap = drawTextOnBitmapNew(text, StringUtil.str2Int(textBg[0]), StringUtil.str2Int(textBg[1]), Color.
                            parseColor(textBg[3]), width, height);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An empty config string gives one band at size 40 in #8C8C8C.
            bitmap = drawTextOnBitmapNew(text, 1, 40, Color.parseColor("#8C8C8C"), width, height);
        }
        // bitmap is null after a short config, a parse exception or a failed draw. The drawable is
        // still built and set, so the view's previous background is replaced in every case that
        // reaches here.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawable.setDither(true);//设置是否抖动
        view.setBackground(bitmapDrawable);
    }

    public void setWaterMarkTextBg(Context context, View view, String text, int width, int height, int backGroundColor) {
        // Runs the same guards and config parsing as the first overload. The only difference is
        // that backGroundColor is passed on, so the bitmap is filled with it before the text is
        // drawn.
        if (context == null) {
            LogUtil.info("act == null");
            return;
        }
        if (view == null) {
            LogUtil.info("view == null");
            return;
        }
        NewHospitalBean selectedHospital = CachePatientData.getNewHospitalBean();
        if (selectedHospital == null) {
            LogUtil.info("selectedHospital == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        NewHospitalBean.OrganizationConfigBean configBean = selectedHospital.getOrganizationConfig();
        if (configBean == null) {
            LogUtil.info("organizationConfig == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        if (!"1".equals(selectedHospital.getOrganizationConfig().getIsWatermark())) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        if (text == null) {
            LogUtil.info("gText == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }
        Bitmap bitmap = null;
        if (!StringUtil.StringisEmpty(selectedHospital.getOrganizationConfig().getWaterMarkConfig())) {
            String[] textBg = selectedHospital.getOrganizationConfig().getWaterMarkConfig().split("_");
            if (textBg.length > 3) {
                try {
                    bitmap = drawTextOnBitmapNew(text, StringUtil.str2Int(textBg[0]), StringUtil.str2Int(textBg[1]), Color.
                            parseColor(textBg[3]), width, height, backGroundColor);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = drawTextOnBitmapNew(text, 1, 40, Color.parseColor("#8C8C8C"), width, height, backGroundColor);
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawable.setDither(true);//设置是否抖动
        view.setBackground(bitmapDrawable);
    }

}
