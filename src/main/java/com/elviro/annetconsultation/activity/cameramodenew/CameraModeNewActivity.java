/*
 * Clinical photo screen with two tabs: photos taken by the current user and photos of the current
 * patient, shown in a three-column grid. switchMode builds a new adapter for the chosen tab,
 * empties the shared photos list and asks the presenter to load. The presenter answers through
 * loadingImageSuccess or loadingImageFail. In patient mode, the grid positions past the photos are
 * the take-photo cell and the select cell. A photo is taken with the camera into a cache file,
 * uploaded to cloud storage, then registered on the server, and on success it is put at the top of
 * the list. The select cell turns on selection, and the delete bar removes the checked photos
 * locally and asks the server to delete each one.
 */
package com.elviro.annetconsultation.activity.cameramodenew;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.adapter.CameraModeNewAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.engine.CameraModeEngine;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tools.ALiYunTools;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.FileProviderUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * 临床照片：“我拍的”列出当前用户拍的全部照片，“本患者”列出当前患者的照片；
 * 本患者页末尾有拍照（拍一张传到云存储并记为该患者的照片）和选择（选中后删除）两格，点照片看大图。
 */
public class CameraModeNewActivity extends MVPBaseActivity<CameraModeNewContract.View, CameraModeNewPresenter>
        implements CameraModeNewContract.View {

    /**
     * Request code that ties onActivityResult back to takePhoto.
     */
    private static final int TAKE_PHOTO_REQUEST = 1201;

    /**
     * The single list the adapter shows; every load, upload and delete edits it and then calls
     * refresh.
     */
    private final ArrayList<PhotoModeAttachment> photos = new ArrayList<>();
    private boolean myImageMode = true;
    private boolean selectMode;
    private CameraModeNewAdapter adapter;
    private RecyclerView photoList;
    private TextView mineTab;
    private TextView patientTab;
    private View bottomLayout;
    private View emptyView;
    /**
     * Path of the file the camera writes to; it survives recreation through onSaveInstanceState
     * and onCreate.
     */
    private String photoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera app can cause this activity to be recreated, and without the saved path
            // the result could not find the file.
            photoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.activity_camera_mode_new);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.camera_mode_title));
        mineTab = findViewById(R.id.tv_camera_mode_mine);
        patientTab = findViewById(R.id.tv_camera_mode_patient);
        mineTab.setOnClickListener(v -> switchMode(true));
        patientTab.setOnClickListener(v -> switchMode(false));
        bottomLayout = findViewById(R.id.ll_camera_mode_bottom);
        emptyView = findViewById(R.id.ll_no_data);
        findViewById(R.id.tv_camera_mode_delete).setOnClickListener(v -> deleteSelected());
        photoList = findViewById(R.id.rv_camera_mode);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        // Opens on the tab named by the "myImageMode" extra, defaulting to the user's own photos.
        switchMode(getIntent().getBooleanExtra("myImageMode", true));
    }

    private void switchMode(boolean mine) {
        // The patient tab needs a current patient; without one a toast is shown and the tab and
        // mode stay unchanged.
        if (!mine && CachePatientData.getPatientBean() == null) {
            ToastUtils.show(getString(R.string.camera_mode_no_patient));
            return;
        }
        myImageMode = mine;
        mineTab.setSelected(mine);
        patientTab.setSelected(!mine);
        // Leaving a tab always ends selection and clears all check marks.
        showBottom(false);
        // 本患者页才有拍照和选择两格
        adapter = new CameraModeNewAdapter(!mine);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setDatas(photos);
        photoList.setAdapter(adapter);
        // Old photos are dropped and the empty state repainted before the load, so the previous
        // tab's grid doesn't linger while waiting.
        photos.clear();
        refresh();
        CommandTools.showProgressDialog(this);
        presenter.loadingImage(mine);
    }

    private void onItemClick(int position) {
        // Positions map as: below photos.size() a photo, equal to it the take-photo cell, one past
        // it the select cell. With 4 photos, position 4 takes a photo and 5 toggles selection.
        if (position < photos.size()) {
            PhotoModeAttachment photo = photos.get(position);
            if (selectMode) {
                // In selection mode a tap only toggles the check mark; outside it, the photo opens
                // in the preview screen.
                photo.setSelect(!photo.isSelect());
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(this, CameraModePreviewActivity.class);
                intent.putExtra("photoMode", photo);
                startActivity(intent);
            }
        } else if (position == photos.size()) {
            showTipDialog();
        } else {
            // The select cell toggles selection: on turns it on, and off turns it off and clears
            // the marks.
            showBottom(!selectMode);
        }
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The empty placeholder shows only on the user's own tab, because the patient grid still
        // holds its take-photo and select cells when there are no photos.
        emptyView.setVisibility(photos.isEmpty() && myImageMode ? View.VISIBLE : View.GONE);
    }

    /** 拍照前的提示：照片记在当前患者名下 */
    public void showTipDialog() {
        // This check repeats the patient test from switchMode, so taking a photo needs a current
        // patient too.
        if (CachePatientData.getPatientBean() == null) {
            ToastUtils.show(getString(R.string.camera_mode_no_patient));
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.camera_mode_tip_title));
        builder.setLayout(R.layout.view_base_dialog);
        builder.setMessage(getString(R.string.camera_mode_tip_message));
        builder.setPositiveButton(getString(R.string.camera_mode_take), (dialog, which) -> {
            dialog.dismiss();
            takePhoto();
        });
        builder.setNegativeButton(getString(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /** 选择模式：显示底部删除栏，照片上显示选中标记 */
    public void showBottom(boolean show) {
        selectMode = show;
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            for (PhotoModeAttachment photo : photos) {
                photo.setSelect(false);
            }
        }
        // The adapter can be null here because switchMode calls this before assigning its new
        // adapter only on the first call; the null check covers that.
        if (adapter != null) {
            adapter.setSelectMode(show);
            adapter.notifyDataSetChanged();
        }
    }

    private void takePhoto() {
        // The external cache is used when available, with the internal cache as a fallback.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "photoMode");
        dir.mkdirs();
        // File names are fourteen timestamp digits down to the second plus ".jpg", so two shots in
        // the same second share a name.
        File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg");
        photoPath = file.getAbsolutePath();
        Uri uri = FileProviderUtil.getUriForFile(this, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write permission on the content URI to save the picture into the
        // file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file must exist as well as the result being OK, because a cancelled or failed
        // capture may leave no file.
        if (requestCode == TAKE_PHOTO_REQUEST && resultCode == RESULT_OK && photoPath != null && new File(photoPath).exists()) {
            uploadPhoto(photoPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /** 先传到云存储，再在服务器上记为当前患者的照片 */
    private void uploadPhoto(String path) {
        PhotoModeAttachment photo = new PhotoModeAttachment();
        photo.setLocalPath(path);
        // The storage key is built from today's yyyyMMdd folder and the local file name, and the
        // same bean is later registered on the server.
        photo.setAttachmentUrl(ALiYunTools.getPhotoAttachmentObjectKey(
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), new File(path).getName()));
        photo.setAttachmentOwner(CacheUser.getUserId());
        photo.setAttachmentType("2");
        photo.setOrgCode(CachePatientData.getOrgCode());
        photo.setPatientSno(CachePatientData.getPatientSno());
        photo.setPhotoLabels(new ArrayList<PhotoLabel>());
        photo.setRemark("");
        CommandTools.showProgressDialog(this);
        CameraModeEngine.getInstance().uploadPhotoMode(photo, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // Registration runs only after the upload succeeds, so the server never records a
                // photo whose file wasn't stored.
                CameraModeEngine.getInstance().createPhotoAttachment(photo, new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object created) {
                        CommandTools.closeProgressDialog();
                        // The new photo goes to the top only when the patient tab is showing; on
                        // the user's own tab it appears on the next load.
                        if (!myImageMode && created instanceof PhotoModeAttachment) {
                            photos.add(0, (PhotoModeAttachment) created);
                            refresh();
                        }
                    }

                    @Override
                    public void failCallBack(String errInfo) {
                        onUploadFailed();
                    }
                });
            }

            @Override
            public void failCallBack(String errInfo) {
                onUploadFailed();
            }
        });
    }

    private void onUploadFailed() {
        // Failure paths switch to the UI thread before touching the dialog and toast.
        runOnUiThread(() -> {
            CommandTools.closeProgressDialog();
            ToastUtils.show(getString(R.string.camera_mode_upload_fail));
        });
    }

    private void deleteSelected() {
        // An explicit iterator is used so checked photos can be removed while walking the list
        // without a concurrent-modification error.
        for (Iterator<PhotoModeAttachment> it = photos.iterator(); it.hasNext(); ) {
            PhotoModeAttachment photo = it.next();
            if (!photo.isSelect()) {
                continue;
            }
            // Each photo leaves the list before the server answers; a failed delete only shows a
            // toast and the photo stays out of the list.
            it.remove();
            CameraModeEngine.getInstance().deletePhotoAttachment(photo.getId(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object object) {
                }

                @Override
                public void failCallBack(String errInfo) {
                    ToastUtils.show(getString(R.string.camera_mode_delete_fail));
                }
            });
        }
        // Selection mode ends after deleting, which also clears any remaining marks.
        showBottom(false);
        refresh();
    }

    @Override
    public void loadingImageSuccess(ArrayList<PhotoModeAttachment> photoModeAll) {
        CommandTools.closeProgressDialog();
        photos.clear();
        // A null result is treated as no photos.
        if (photoModeAll != null) {
            photos.addAll(photoModeAll);
        }
        refresh();
    }

    @Override
    public void loadingImageFail() {
        CommandTools.closeProgressDialog();
        ToastUtils.show(getString(R.string.camera_mode_load_fail));
        refresh();
    }
}
