/*
 * Lets the user draw a signature and upload it as an image attachment. SignatureView records every
 * finger stroke in one Path and tracks whether anything has been drawn. onClick routes the three
 * buttons to clearing, cancelling or confirmSignature. Confirming renders the view to a PNG in the
 * cache directory and builds an Attachment that points at both the local file and a dated remote
 * path. It then uploads that attachment through AttachmentManager while a waiting dialog shows. On
 * success the uploaded attachment becomes the RESULT_OK result; on failure a toast shows and the
 * page stays open for another try.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.AttachmentManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手写签名：在白板上签名，“确定”把签名存成图片并上传，返回该图片附件（RESULT_OK，extra "attachment"，附件属性"3"）；
 * “重写”清空白板
 */
public class HandWrittenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The drawing surface from the layout; the click handlers use its isEmpty, clear and toBitmap.
     */
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_written);
        signatureView = findViewById(R.id.view_hand_written);
        findViewById(R.id.tv_hand_written_clear).setOnClickListener(this);
        findViewById(R.id.tv_hand_written_confirm).setOnClickListener(this);
        findViewById(R.id.tv_hand_written_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_hand_written_clear) {
            signatureView.clear();
        } else if (id == R.id.tv_hand_written_cancel) {
            finish();
        } else if (id == R.id.tv_hand_written_confirm) {
            confirmSignature();
        }
    }

    private void confirmSignature() {
        // The view counts as empty until a move event has happened since creation or the last
        // clear, so a tap without dragging still counts as empty.
        if (signatureView.isEmpty()) {
            ToastUtils.show(getString(R.string.hand_written_empty));
            return;
        }
        // The millisecond timestamp in the name keeps confirmations made at different moments from
        // overwriting one another's cache file.
        File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream even when writing fails, and an IOException returns
        // before any upload starts.
        try (FileOutputStream out = new FileOutputStream(file)) {
            signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtils.show(getString(R.string.hand_written_save_fail));
            return;
        }
        // The remote path combines an eight-digit year-month-day string with the user ID and the
        // current time in milliseconds.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String remotePath = FileUploadHelper.remoteRoundAttachmentPath(day,
                UserSession.getUserId() + "_" + System.currentTimeMillis(), ".png");
        Attachment attachment = new Attachment("2", remotePath, file.getAbsolutePath(), "", "");
        attachment.setAttachmentAttribute("3");
        attachment.setAttachmentOwner(UserSession.getUserId());
        DialogUtil.showWaitingDialog(this);
        // Both callbacks go through runOnUiThread before touching dialogs, the result or finish,
        // so they work whichever thread AttachmentManager calls them on.
        new AttachmentManager().uploadAttachment(attachment, false, new AttachmentManager.UploadListener() {
            @Override
            public void onSuccess(Attachment target) {
                runOnUiThread(() -> {
                    DialogUtil.dismissAll();
                    Intent data = new Intent();
                    data.putExtra("attachment", target);
                    setResult(RESULT_OK, data);
                    finish();
                });
            }

            @Override
            public void onProgress(Attachment target, int progress) {
            }

            @Override
            public void onFailure(Attachment target) {
                runOnUiThread(() -> {
                    DialogUtil.dismissAll();
                    ToastUtils.show(getString(R.string.hand_written_upload_fail));
                });
            }
        });
    }

    /**
     * 签名白板：手指划过处画黑线
     */
    public static class SignatureView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * True until the first ACTION_MOVE; clear sets it back to true.
         */
        private boolean empty = true;

        public SignatureView(Context context) {
            this(context, null);
        }

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN only starts a new subpath and draws nothing; returning true is
                    // what makes the view receive the MOVE events that follow.
                    path.moveTo(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    invalidate();
                    return true;
                default:
                    // Other actions, including ACTION_UP, fall through to View's default handling;
                    // the path keeps every stroke until clear is called.
                    return super.onTouchEvent(event);
            }
        }

        public boolean isEmpty() {
            return empty;
        }

        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        public Bitmap toBitmap() {
            // Math.max keeps the size at least 1×1 for a view not yet laid out, because
            // createBitmap rejects a zero width or height. draw also paints the white background,
            // so the PNG is not transparent.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
