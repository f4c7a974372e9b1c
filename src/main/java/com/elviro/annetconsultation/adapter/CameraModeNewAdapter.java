/*
 * Shows photo attachments in a RecyclerView. When hasFootMenu is set, two extra cells follow them:
 * a camera icon and a more icon. Positions below the data size are photos and the next two are
 * those footer cells. Every click passes only its position to the registered OnItemClickListener,
 * so the receiver must compare it with the data size itself.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.ArrayList;

/**
 * <p/>描述：拍摄文件适配器
 */
public class CameraModeNewAdapter extends RecyclerView.Adapter<CameraModeNewAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    private boolean isSelectMode = false;
    private final boolean hasFootMenu;
    private ArrayList<PhotoModeAttachment> mDatas;

    public CameraModeNewAdapter(boolean hasFootMenu) {
        this.hasFootMenu = hasFootMenu;
    }

    @NonNull
    @Override
    public CameraModeNewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CameraModeNewAdapter.ViewHolder holder, int position) {
        // The click listener is attached once per holder, so each bind stores the current position
        // in the tag, and a click reads it back.
        holder.itemView.setTag(position);
        int size = mDatas != null ? mDatas.size() : 0;
        if (position < size) {
            PhotoModeAttachment bean = mDatas.get(position);
            ViewTools.showImage(bean.getAttachmentUrl(), holder.iv_item_record_add_photo);

             // The delete badge shows only for a selected photo while select mode is on. The
             // selection flag lives on the bean, not in the adapter.
             if (isSelectMode && bean.isSelect()) {
                holder.iv_item_record_add_photo_delete.setVisibility(View.VISIBLE);
             } else {
                holder.iv_item_record_add_photo_delete.setVisibility(View.GONE);
             }
            holder.iv_item_record_add_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {

            // With three photos and hasFootMenu, getItemCount is 5: position 3 gets the camera
            // icon and position 4 the more icon.
            if (position == size) {
                holder.iv_item_record_add_photo.setImageResource(R.drawable.btn_carmera_circle_grey);
            } else {
                if (position == size + 1)
                    holder.iv_item_record_add_photo.setImageResource(R.drawable.btn_more_circle_grey);
            }
            holder.iv_item_record_add_photo.setScaleType(ImageView.ScaleType.CENTER);
            holder.iv_item_record_add_photo_delete.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        int mDatasCount = mDatas != null ? mDatas.size() : 0;
        // A null list counts as zero, so with hasFootMenu only the two footer cells show.
        return mDatasCount + (hasFootMenu ? 2 : 0);
    }

    /**
     * Neither this nor setDatas refreshes the list, so the caller must notify the adapter after
     * changing them.
     */
    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_item_record_add_photo;
        ImageView iv_item_record_add_photo_delete;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick((Integer) v.getTag());
            });
            iv_item_record_add_photo = (ImageView) itemView.findViewById(R.id.iv_item_record_add_photo);
            iv_item_record_add_photo_delete = (ImageView) itemView.findViewById(R.id.iv_item_record_add_photo_delete);
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next rebind.
     */
    public void setDatas(ArrayList<PhotoModeAttachment> datas) {
        mDatas = datas;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 当itemView被回收的时候调用该方法 在该方法中，我们可以取消图片的加载，防止其占用内存的情况
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        ViewTools.clearImage(holder.iv_item_record_add_photo);
        super.onViewRecycled(holder);
    }

}
