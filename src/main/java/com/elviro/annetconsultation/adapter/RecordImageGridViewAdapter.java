/*
 * RecyclerView adapter for an attachment grid in which every cell is a progress image view. The
 * attributes "addType" and "editType" turn a cell into an add or edit button; other cells load the
 * local path or URL and show progress. Clicks report the position stored in the item view's tag to
 * an optional listener. The list is held by reference and also handed out by getDatas, so changes
 * to it show only after the usual notify calls.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.ProgressImageViewNew;

import java.util.List;

public class RecordImageGridViewAdapter extends RecyclerView.Adapter<RecordImageGridViewAdapter.ViewHolder> {

    private final Context mContext;

    /**
     * Held by reference and never copied; getItemCount treats null as empty.
     */
    private final List<Attachment> datas;

    private final int layoutId;

    //RecyclerView的ItemClick
    private OnRecyclerItemClickListener itemClickListener;

    public RecordImageGridViewAdapter(Context context, List<Attachment> datas, int layoutId) {
        this.mContext = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {

        // Only delegates to the base, which calls the two-argument overload, so a payload update
        // rebinds the whole cell.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Out-of-range positions and null entries are skipped, leaving the cell, and its tag, as
        // last bound.
        if (position >= datas.size() || datas.get(position) == null) {
            return;
        }
        Attachment bean = datas.get(position);
        // The tag holds the bound position, which the click listener made in the holder reads.
        holder.itemView.setTag(position);
        ProgressImageViewNew progress_img_view = holder.progress_img_view;
        String attribute = bean.getAttachmentAttribute();
        if ("addType".equals(attribute)) { // 代表加号
            progress_img_view.setImageResource(R.drawable.annet_chat_add_max);
            progress_img_view.setScaleType(ImageView.ScaleType.CENTER);
            // Button cells get progress 100, the same value remote images get.
            progress_img_view.setProgress(100);
        } else if ("editType".equals(attribute)) {// 代表编辑按钮
            progress_img_view.setImageResource(R.drawable.annet_pencil_circle_grey);
            progress_img_view.setScaleType(ImageView.ScaleType.CENTER);
            progress_img_view.setProgress(100);
        } else {
            /**
             * 如果有本地地址，就用本地地址，否则用网络地址
             */
            if (StringUtil.StringisEmpty(bean.getAttachmentLocal())) {
                ViewTools.showImage(bean.getAttachmentUrl(), progress_img_view, R.drawable.annet_global_empty_pic);
                // A remote image is given progress 100, while a local image shows the progress
                // stored on the attachment, which changes on screen only when the cell is bound
                // again.
                progress_img_view.setProgress(100);
            } else {
                ViewTools.showImage(bean.getAttachmentLocal(), progress_img_view, R.drawable.annet_global_empty_pic);
                progress_img_view.setProgress(bean.getProgress());
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public List<Attachment> getDatas(){
        return datas;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ProgressImageViewNew progress_img_view;

        public ViewHolder(View view) {
            super(view);
            progress_img_view = (ProgressImageViewNew) view.findViewById(R.id.progress_img_view);

            // The listener field is read at click time, so one set after the holders exist is
            // still used.
            view.setOnClickListener(v -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick((int) v.getTag());
            });
        }
    }

    /**
     * May be called at any time; a null listener makes clicks do nothing.
     */
    public void setItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
