/*
 * Displays a doctor's share card and lets the user save it as a PNG or share it. The card shows
 * the hospital icon and name, the doctor's photo, name, position and department, and a QR code
 * fetched from the server. onCreate reads the "type" extra, binds the views, then loadDoctorInfo
 * fills the text from UserSession and posts the QR request. The request path is chosen by type: 1
 * and 2 use a combination id from the intent, and any other value uses the current user id.
 * handleQrResponse sets the code either from an image URL or from base64 data. Save and share both
 * render the root layout through createViewBitmap, so they capture the card as it is shown on
 * screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 医生二维码分享
 */
public class QRCodeSharingActivity extends BaseActivity {

    private ImageView hospitalIcon;
    private TextView hospitalName;
    private ImageView doctorFace;
    private TextView doctorName;
    private TextView doctorProfession;
    private TextView doctorDepartment;
    private ImageView qrCodeImage;

    /**
     * Mode read from the "type" extra; start always passes 0. Types 1 and 2 also need a
     * "combinationId" extra, and type 2 needs "doctorId" as well; a missing combinationId becomes
     * 0 in the path.
     */
    private int type = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, QRCodeSharingActivity.class);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_sharing);
        type = getIntent().getIntExtra("type", 0);
        initViews();

        loadDoctorInfo();
    }


    private void initViews() {
        ViewGroup root = (ViewGroup) findViewById(R.id.ll_qr_code_root);
        // Tapping anywhere on the card background closes the screen; the save and share buttons
        // handle their own clicks instead.
        root.setOnClickListener(this::onBackClick);

        hospitalIcon = (ImageView) findViewById(R.id.iv_hospital_icon);
        hospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        doctorFace = (ImageView) findViewById(R.id.iv_doctor_qr_face);
        doctorName = (TextView) findViewById(R.id.tv_doctor_qr_name);
        doctorProfession = (TextView) findViewById(R.id.tv_doctor_qr_profession);
        doctorDepartment = (TextView) findViewById(R.id.tv_doctor_qr_department);
        TextView saveImageBtn = (TextView) findViewById(R.id.save_image);
        TextView shareImageBtn = (TextView) findViewById(R.id.share_image);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);

        // The root layout is passed rather than the clicked button, so the saved or shared image
        // is the whole card.
        saveImageBtn.setOnClickListener(view -> onSaveClick(root, view));
        shareImageBtn.setOnClickListener(view -> onShareClick(root, view));

    }

    private void loadDoctorInfo() {
        Hospital hospital = UserSession.getUser().getHospital();
        // Without a hospital, nothing is filled in and no QR request is sent.
        if (hospital == null) {
            LogUtils.log("互联网医院信息为空！");
            return;
        }
        DoctorInfo doctor = UserSession.getUser().getInfo();

        // The hospital icon URL is preferred; when it is empty, the logo URL is loaded instead,
        // with the same default drawable.
        String hospitalIconUrl = hospital.getIconUrl();
        if (!CommonUtil.isEmpty(hospitalIconUrl)) {
            UiUtils.loadImage(hospitalIconUrl, hospitalIcon, R.drawable.ic_hospital_defalut);
        } else {
            UiUtils.loadImage(hospital.getLogoUrl(), hospitalIcon, R.drawable.ic_hospital_defalut);
        }

        UiUtils.setText(hospitalName, hospital.getName());
        UiUtils.loadImage(doctor.getHeadImage(), doctorFace, R.drawable.annet_chat_male);

        UiUtils.setText(doctorName, doctor.getName());
        UiUtils.setText(doctorProfession, CommonUtil.formatPosition(doctor.getPosition()));
        UiUtils.setText(doctorDepartment, doctor.getDepartment());

        String url;
        // The path ends with orgCode, then the id segments. For example, with type 2, orgCode X,
        // combinationId 5 and doctorId d1, it ends in member/createQRCode/X/5/d1. With type 0 it
        // ends in createQRCode/X/ followed by the user id.
        switch (type) {
            case 1:
                url = "https://api.example/v2/doctorCombination/createQRCode/" + hospital.getOrgCode() + "/" + getIntent().getLongExtra("combinationId", 0L);
                break;
            case 2:
                url = "https://api.example/v2/doctorCombination/member/createQRCode/" + hospital.getOrgCode() + "/" + getIntent().getLongExtra("combinationId", 0L) + "/" + getIntent().getStringExtra("doctorId");
                break;
            default:
                url = "https://api.example/user/createQRCode/" + hospital.getOrgCode() + "/" + UserSession.getUserId();
                break;
        }
        // The waiting dialog is dismissed on both paths: at the start of handleQrResponse and in
        // the error callback.
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJson(url, this::handleQrResponse, error -> {
            DialogUtil.dismissAll();
            LogUtils.handleVolleyError(error);
            ToastUtils.show("加载二维码异常");
        });
    }

    private void handleQrResponse(JSONObject response) {
        DialogUtil.dismissAll();
        // Only code 0 counts as success. A response with no code defaults to -1, so it shows the
        // error text.
        if (response.optInt("code", -1) == 0) {
            JSONObject data = response.optJSONObject("data");
            // This local type is the payload kind from the response, not the screen's type field.
            // "url" loads a remote image and "stream" decodes base64; any other value leaves the
            // QR image unchanged.
            String type = data.optString("type");
            String res = data.optString("data");
            if (type.equals("url")) {
                UiUtils.displayImage(res, qrCodeImage);
            } else if (type.equals("stream")) {
                Bitmap bitmap = decodeBase64Bitmap(res);
                qrCodeImage.setImageBitmap(bitmap);
            }
        } else {
            ToastUtils.show(response.optString("error"));
        }
        LogUtils.log(response.toString());
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(ViewGroup saveViewGroup, View view) {
        saveToImage(saveViewGroup);
    }

    private void onShareClick(ViewGroup shareViewGroup, View view) {
        Bitmap bitmap = createViewBitmap(shareViewGroup);
        shareBitmap(bitmap);
    }

    /**
     * Returns null when decoding throws (the exception is caught) or when the bytes are not an
     * image; setImageBitmap then receives null.
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        Bitmap bitmap = null;
        try {
            byte[] imgByte = Base64.decode(data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Draws the view into a new bitmap of its current size. The view must already be laid out,
     * because a zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap createViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(Color.WHITE);// 设置背景

        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);//设置Canvas背景白色，否则PNG图片默认黑色背景
        // Placing the view at the origin makes it draw from the canvas's top-left corner, so the
        // whole card fits the bitmap.
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    public void shareBitmap(Bitmap bitmap) {

        // insertImage writes the bitmap into the media store and returns a content URI string, or
        // null on failure; null stops the share and shows a toast.
        String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
        if (imagePath == null) {
            ToastUtils.show("分享二维码失败");
            return;
        }
        Uri imageUri = Uri.parse(imagePath);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The image is attached as EXTRA_STREAM with an image MIME type, and a chooser lets the
        // user pick the receiving app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享二维码"));
    }

    public void saveToImage(final View v) {
        Bitmap bitmap = createViewBitmap(v);
        try {
            // The image is written only when external storage is mounted; otherwise the user is
            // told there is no storage.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/AnnetConsultation/");
                if (!pictureFolder.exists()) {
                    pictureFolder.mkdirs();
                }
                // The file name is fixed, so each save overwrites the previous QR image in the
                // same folder.
                final File file = new File(pictureFolder, "doctor_qr_code.png");
                FileOutputStream fos = new FileOutputStream(file);
                // The finally block closes the stream even when compress or flush throws; that
                // exception then reaches the outer catch, which shows the failure toast.
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // Scanning the new file makes it show up in gallery apps without waiting for a
                // media rescan.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                ToastUtils.show("保存图片成功");

            } else {
                ToastUtils.show("手机没有存储");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("保存图片失败");
        }
        // This runs after success, the no-storage case or failure alike, and releases the drawing
        // cache that createViewBitmap enabled.
        v.destroyDrawingCache();
    }
}
