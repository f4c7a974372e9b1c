/*
 * Fills a grid of photo attachments for CameraModeNewActivity. Unless the list is empty or
 * isMyImageMode is set, the constructor adds two marker items with local paths "add" and "edit" to
 * the caller's own list. convert tells items apart by that path: an empty path is a photo, "add"
 * opens the activity's tip dialog, and "edit" toggles select mode. In select mode a photo click
 * selects only that photo and shows its delete badge; otherwise the click opens
 * CameraModePreviewActivity with the attachment.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.cameramodenew.CameraModeNewActivity;
import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.tools.ListViewTool;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;

/**
 * <p>描述：图述景象适配器<br>
 */
public class CameraModeAdapter extends CommonAdapter<PhotoModeAttachment> {
    /**
     * Changed by the edit item or by setIsSelectMode. It only changes how photos react to clicks
     * and whether a selected photo shows its delete badge.
     */
    private boolean isSelectMode = false;
    private final CameraModeNewActivity mContext;
    private ArrayList<PhotoModeAttachment> mDatas;


    public CameraModeAdapter(Context context, ArrayList<PhotoModeAttachment> datas, int layoutId, boolean isMyImageMode) {
        super(context, datas, layoutId);
        // The context must be a CameraModeNewActivity; any other context throws ClassCastException
        // here.
        mContext = (CameraModeNewActivity) context;
        this.mDatas = datas;
        if (datas!=null&&!isMyImageMode&&datas.size()!=0)
           addButton();
    }

    /**
     * Adds to mDatas itself, so the caller's list grows by two. For example, three photos become
     * five items, with the markers last.
     */
    private void addButton(){
        PhotoModeAttachment addButton =  new PhotoModeAttachment();
        addButton.setLocalPath("add");

        PhotoModeAttachment editButton =  new PhotoModeAttachment();
        editButton.setLocalPath("edit");

        mDatas.add(addButton);
        mDatas.add(editButton);
    }

    @Override
    public void convert(CommonViewHolder holder, PhotoModeAttachment bean) {
        View fl_image = holder.getView(R.id.fl_image);
        ListViewTool.setListwidthByCount(mContext, fl_image, 3);
        final ImageView iv = (ImageView) holder.getView(R.id.iv_item_record_add_photo);
        final ImageView iv_item_record_add_photo_delete = (ImageView) holder.getView(R.id.iv_item_record_add_photo_delete);
        // Views are recycled, so each bind hides the badge and makes the row visible before the
        // item type decides otherwise.
        iv_item_record_add_photo_delete.setVisibility(View.GONE);
        holder.getConvertView().setVisibility(View.VISIBLE);
        String localPath = bean.getLocalPath();

        if (StringUtil.StringisEmpty(localPath)) {
            holder.getConvertView().setVisibility(View.VISIBLE);
            ViewTools.showImage(bean.getAttachmentUrl(),iv);
            if (isSelectMode && bean.isSelect()) {
                iv_item_record_add_photo_delete.setVisibility(View.VISIBLE);
            } else
                iv_item_record_add_photo_delete.setVisibility(View.GONE);


            holder.getConvertView().setOnClickListener(v -> {
                if (isSelectMode) {
                    Boolean isSelect = bean.isSelect();
                    bean.setSelect(!isSelect);

                    // isSelect holds the state from before the toggle. Selecting a photo clears
                    // every other item's flag, so at most one photo is selected, and the rebind
                    // redraws all badges.
                    if (isSelect) {

                        iv_item_record_add_photo_delete.setVisibility(View.GONE);

                    } else {
                        iv_item_record_add_photo_delete.setVisibility(View.VISIBLE);
                        for (PhotoModeAttachment p:mDatas
                             ) {
                            if (p !=bean)
                                p.setSelect(false);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CameraModePreviewActivity.class);
                    intent.putExtra("photoMode", bean);
                    mContext.startActivity(intent);
                }
            });

        } else if ("add".equals(localPath)) {
            // The marker icon is set through post, so it is applied after the current bind
            // returns.
            holder.getConvertView().post(() -> iv.setImageResource(R.drawable.btn_carmera_circle_grey));
            iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.getConvertView().setOnClickListener(v -> mContext.showTipDialog());


        } else if ("edit".equals(localPath)) {
            holder.getConvertView().post(() -> iv.setImageResource(R.drawable.btn_more_circle_grey));
            iv.setScaleType(ImageView.ScaleType.CENTER);
            holder.getConvertView().setOnClickListener(v -> mContext.showTipDialog());

            // Clicking edit flips isSelectMode, passes the new value to showBottom and rebinds
            // every cell. When the row sits in a GridView, it also scrolls toward the end, where
            // the markers are.
            holder.getConvertView().setOnClickListener(v -> {
                boolean  selectMode =isSelectMode = !isSelectMode ;
                mContext.showBottom(selectMode);
                notifyDataSetChanged();

                ViewParent parent = v.getParent();
                if (parent != null && parent instanceof GridView) {
                    GridView gridView = (GridView) parent;
                    gridView.smoothScrollToPosition(mDatas.size());
                } else
                    LogUtil.info("parent != null && parent instanceof GridView 类型错误！");
            });
        } else
            LogUtil.info("localPath 不为空，但是没相应操作");
    }

    /**
     * Empties the current list before switching to the new one, so the list passed in earlier is
     * cleared too. The new list gets no add or edit markers unless it already holds them.
     */
    public void filterTag(ArrayList<PhotoModeAttachment> photoModeAttachments) {
        mDatas.clear();
        mDatas = photoModeAttachments;
        notifyDataChanged(photoModeAttachments);


    }


    public void setIsSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }




}
