/*
 * Drives the record-image grid: it loads one image category from the launching intent and shows
 * its attachments. A tap either opens an image full-screen or, in select mode, picks images to
 * delete or move to another category. The images list backs the grid adapter, and selectedImages
 * holds the picked subset. Every delete or move first strips the picked items from images by URL,
 * then writes the remaining list back into currentBean and replaces that bean inside allBeans. On
 * leaving, allBeans is passed through RecordImageHelper and returned to the caller as the activity
 * result.
 */
package com.elviro.annetconsultation.activity.recordimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter2;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.RecordImageHelper;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util.ViewUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.DeletePopupWindow;
import com.elviro.annetconsultation.view.FolderPopupWindow;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordImagePresenter extends BasePresenterImpl<RecordImageView>
        implements AdapterView.OnItemClickListener {
    private RecordImageActivity activity;
    private LinearLayout titleLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout addToLayout;
    private TextView titleText;
    private GridView gridView;
    /**
     * Backs the adapter created in bindViews; the list object itself is never replaced, only
     * cleared, refilled or trimmed, so the adapter keeps seeing the same list.
     */
    private final ArrayList<Attachment> images = new ArrayList<>();
    /**
     * Attachments picked in select mode, in the order they were tapped; emptied after each delete
     * or move.
     */
    private final ArrayList<Attachment> selectedImages = new ArrayList<>();
    private AttachmentAdapter2 adapter;
    private boolean selectMode = false;
    private ImageView deleteIcon;
    private TextView deleteText;
    private ImageView addToIcon;
    private TextView addToText;
    private FolderPopupWindow folderPopup;
    private DeletePopupWindow actionPopup;

    /**
     * currentBean is the category shown on screen and allBeans holds the categories passed in by
     * the caller; both are replaced from the intent in initData, and allBeans is sent back in
     * finishWithResult.
     */
    private RecordImageTypeBean currentBean;
    private List<RecordImageTypeBean> allBeans = new ArrayList<>();

    /**
     * Runs when a target category is picked. The selection is removed from the grid and moved into
     * a bean for the chosen type. Both the shrunk current bean and the target bean are then stored
     * in allBeans before the selection is cleared.
     */
    private final AdapterView.OnItemClickListener folderItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            removeCommonImages(images, selectedImages);
            adapter.notifyDataSetChanged();
            String typeName = folderPopup.getFolderNames().get(position);
            // The folder entry text is parsed as a number and used as the type code for
            // moveToType.
            int typeCode = CommonUtil.parseInt(typeName);
            RecordImageTypeBean recordImageTypeBean = RecordImageHelper.moveToType(typeCode, selectedImages);
            RecordImageHelper.setBeanImages(currentBean, images);
            RecordImageHelper.replaceBean(allBeans, currentBean);
            RecordImageHelper.addBean(allBeans, recordImageTypeBean);
            RecordImageHelper.commitSelection(selectedImages);
            updateButtons();
            // Cleared only after the helper calls above have used the selection.
            selectedImages.clear();
            folderPopup.dismiss();
        }
    };

    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            actionPopup.dismiss();
            // Only the delete entry acts; any other view in the popup just dismisses it.
            if (view.getId() == R.id.tv_record_image_delete) {
                deleteSelected();
            }
        }
    };

    /**
     * Opens the folder chooser only when at least one image is selected; with none, the tap does
     * nothing.
     */
    private void showAddToPopup() {
        boolean enable = selectedImages.size() > 0;
        if (enable) {
            showFolderPopup();
        }
    }

    /**
     * Same sequence as a move, minus the target bean. It removes the picked images from the grid
     * by URL and lets the helper delete them. The remaining images are then written back into
     * currentBean and allBeans.
     */
    private void deleteSelected() {
        removeCommonImages(images, selectedImages);
        adapter.notifyDataSetChanged();
        RecordImageHelper.deleteAttachments(selectedImages);
        RecordImageHelper.setBeanImages(currentBean, images);
        RecordImageHelper.replaceBean(allBeans, currentBean);
        selectedImages.clear();
        updateButtons();
    }

    private void showDeletePopup() {
        boolean enable = selectedImages.size() > 0;
        if (enable) {
            showActionPopup();
        }
    }

    // Removes from "from" every attachment whose URL matches one in "selected".
    private void removeCommonImages(ArrayList<Attachment> from, ArrayList<Attachment> selected) {
        // Uses the iterator's remove so entries can be dropped while looping, and the inner break
        // stops at the first URL match. Example: from holding URLs a, b, c and selected holding b
        // leaves a, c.
        for (Iterator<Attachment> attachmentIt = from.iterator(); attachmentIt.hasNext(); ) {
            Attachment attachment = attachmentIt.next();
            for (Attachment attachmentSelected : selected) {
                if (attachment.getAttachmentUrl().equals(attachmentSelected.getAttachmentUrl())) {
                    attachmentIt.remove();
                    break;
                }
            }
        }
    }

    private void toggleSelectMode() {
        selectMode = !selectMode;
        // The delete and move bar is shown only while selecting, and the activity is told to
        // relabel its right button.
        bottomLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        view.setSelectMode(selectMode);
    }

    /**
     * A new popup is created on every call and shown at the bottom centre of the main layout.
     */
    private void showFolderPopup() {
        folderPopup = new FolderPopupWindow(activity, folderItemListener);
        folderPopup.showAtLocation((View) activity.findViewById(R.id.ll_record_image_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showActionPopup() {
        actionPopup = new DeletePopupWindow(activity, actionClickListener);
        actionPopup.showAtLocation((View) activity.findViewById(R.id.ll_record_image_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Replaces the grid content; a null or empty list leaves the grid empty, and the adapter is
     * notified in both cases.
     */
    private void setImages(List<Attachment> attachments) {
        images.clear();
        if (attachments != null && attachments.size() > 0) {
            images.addAll(attachments);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateButtons() {
        // Blue icons and text mark the actions as enabled and grey marks them as disabled; the
        // state follows only whether selectedImages is non-empty.
        boolean enable = selectedImages.size() > 0;
        deleteIcon.setImageResource(enable ? R.drawable.ic_trash_blue : R.drawable.ic_trash_grey);
        addToIcon.setImageResource(enable ? R.drawable.ic_move_blue : R.drawable.ic_move_grey);
        ViewUtils.setTextColor(deleteText, enable ? R.color.common_font_blue : R.color.common_font_gray);
        ViewUtils.setTextColor(addToText, enable ? R.color.common_font_blue : R.color.common_font_gray);
    }

    /**
     * Lets the helper process all categories, then returns them under the key allBean with result
     * code 102 and closes the screen; the cast selects the Serializable overload of putExtra.
     */
    void finishWithResult() {
        Intent intent = new Intent();
        RecordImageHelper.prepareResult(allBeans);
        RecordImageHelper.normalizeBeans(allBeans);
        intent.putExtra("allBean", (Serializable) allBeans);
        activity.setResult(102, intent);
        activity.finish();
    }

    @SuppressWarnings("unused")
    public void onClick(View v) {
        // Called by the activity both for its title-bar buttons and for the bottom-bar layouts
        // wired in bindViews; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.tv_basehead_right_text:
                toggleSelectMode();
                break;
            case R.id.iv_basehead_back:
                finishWithResult();
                break;
            case R.id.rl_record_image_delete:
                showDeletePopup();
                break;
            case R.id.rl_record_image_add_to:
                ToastUtils.showToast("添加");
                showAddToPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In select mode a tap toggles the image's select flag, treating null as false, then adds
        // it to or removes it from selectedImages to match.
        if (selectMode) {
            Attachment attachment = images.get(position);
            attachment.setSelect(!Boolean.TRUE.equals(attachment.getSelect()));
            adapter.notifyDataSetChanged();
            if (attachment.getSelect()) {
                selectedImages.add(attachment);
            } else {
                selectedImages.remove(attachment);
            }
            updateButtons();
        } else {
            // Otherwise every image is handed to the viewer, using the local path and falling back
            // to the network URL when the local one is empty; the tapped position becomes the
            // start index.
            ArrayList<String> imgUrl = new ArrayList<>();
            for (Attachment bean : images) {
                String imgLocalUrl = bean.getAttachmentLocal();
                String imgNetUrl = bean.getAttachmentUrl();
                if (CommonUtil.isEmpty(imgLocalUrl)) {
                    imgUrl.add(imgNetUrl);
                } else {
                    imgUrl.add(imgLocalUrl);
                }
            }
            Intent startBigImgIntent = new Intent(activity, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", imgUrl);
            bundle.putInt("position", position);
            startBigImgIntent.putExtras(bundle);
            activity.startActivity(startBigImgIntent);
        }
    }

    /**
     * Reads allBean, currentBean and a medical record from the intent. Without currentBean it logs
     * and stops, leaving the grid empty. Images are shown only when the bean has at least one
     * attachment.
     */
    public void initData() {
        Intent intent = activity.getIntent();
        allBeans = (List<RecordImageTypeBean>) intent.getSerializableExtra("allBean");
        currentBean = (RecordImageTypeBean) intent.getSerializableExtra("currentBean");
        MedicalRecordBean recordBean = (MedicalRecordBean) intent.getSerializableExtra("mMedicalRecordBean");
        if (currentBean == null) {
            LogUtils.logWithTag(RecordImagePresenter.class, "initData ---- currentBean == null");
            return;
        }

        List<Attachment> attachments = currentBean.getImageAttachments();
        String imageTypeName = currentBean.getImageTypeName();
        ViewUtils.setText(titleText, imageTypeName);
        // prepareImages runs on the attachments before they are copied into images.
        RecordImageHelper.prepareImages(attachments);
        if (attachments != null && attachments.size() > 0) {
            setImages(attachments);
        }
    }

    /**
     * Must run before initData. It looks up the views and routes clicks on the title and bottom
     * layouts through the activity's onClick to this presenter. It creates the adapter over images
     * only once.
     */
    public void bindViews(RecordImageActivity activity) {
        RecordImagePresenter.this.activity = activity;
        LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.ll_record_image_main);
        this.titleLayout = (LinearLayout) activity.findViewById(R.id.ll_record_image_title);
        this.bottomLayout = (LinearLayout) activity.findViewById(R.id.ll_record_image_bottom);
        this.deleteLayout = (RelativeLayout) activity.findViewById(R.id.rl_record_image_delete);
        this.addToLayout = (RelativeLayout) activity.findViewById(R.id.rl_record_image_add_to);
        this.deleteIcon = (ImageView) activity.findViewById(R.id.iv_image_delete);
        this.deleteText = (TextView) activity.findViewById(R.id.tv_image_delete);
        this.addToIcon = (ImageView) activity.findViewById(R.id.iv_image_add_to);
        this.addToText = (TextView) activity.findViewById(R.id.tv_image_add_to);

        titleLayout.setOnClickListener(this.activity);
        deleteLayout.setOnClickListener(this.activity);
        addToLayout.setOnClickListener(this.activity);

        titleText = (TextView) activity.findViewById(R.id.tv_record_image_title);
        gridView = (GridView) activity.findViewById(R.id.gv_record_image);
        if (adapter == null) {
            adapter = new AttachmentAdapter2(activity, images, R.layout.item_record_image);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

}
