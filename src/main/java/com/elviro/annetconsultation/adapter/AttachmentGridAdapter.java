/*
 * Shows a list of Attachment items as image cells in a RecyclerView, each cell a
 * ProgressImageViewNew that also shows a progress value. Binding picks one of four looks per item
 * from its attribute and paths: an add icon, an edit icon, an image loaded from its URL, or an
 * image loaded from its local path with the item's own progress. The bound position is stored as
 * the item view's tag. The holder's click handler reads that tag back and passes it to the
 * listener given to setClickListener, so a click reports the last position bound to that view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.ProgressImageViewNew;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 附件网格的适配器
 */
public class AttachmentGridAdapter extends RecyclerView.Adapter<AttachmentGridAdapter.AttachmentViewHolder> {

    //附件集合
    private final List<Attachment> attachments;

    //上下文对象
    private final Context context;

    //列表项布局 ID
    private final int itemLayoutId;

    /**
     * 点击事件监听器
     */
    private AttachmentClickListener clickListener;

    /**
     * 构造函数
     */
    public AttachmentGridAdapter(Context context, List<Attachment> attachments, int itemLayoutId) {
        this.context = context;
        // The list is held by reference, so changes the caller makes to it show on the next bind,
        // and getAttachments returns this same list.
        this.attachments = attachments;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * 获取附件集合
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {

        //判空，越界检查
        if (position >= attachments.size() || attachments.get(position) == null)
            return;

        final Attachment item = attachments.get(position);
        // Tagging the view with its position lets the holder's click handler know which item was
        // tapped; a rebound view gets the new position as its tag.
        holder.itemView.setTag(position);

        ProgressImageViewNew img = holder.imageView;
        String attribute = item.getAttachmentAttribute();
        // The attributes "addType" and "editType" mark control cells rather than images, so they
        // show a fixed centered icon. Every branch sets the progress, so a recycled view never
        // keeps the progress of the item it showed before.
        if ("addType".equals(attribute)) {
            img.setImageResource(R.drawable.annet_chat_add_max);
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setProgress(100);
        } else if ("editType".equals(attribute)) {
            img.setImageResource(R.drawable.annet_pencil_circle_grey);
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setProgress(100);
        } else if (CommonUtil.isBlank(item.getAttachmentLocal())) {
            //判断图片的路径是在线的还是本地的
            //加载网络图片
            UiUtils.loadImageWithPlaceholder(item.getAttachmentUrl(), img, R.drawable.annet_global_empty_pic);
            // A blank local path means the image is remote, so the URL is loaded and the progress
            // is shown as complete.
            img.setProgress(100);
        } else {
            //加载本地图片
            UiUtils.loadImageWithPlaceholder(item.getAttachmentLocal(), img, R.drawable.annet_global_empty_pic);
            // Local images show their own progress value; for example, an item at 40 shows 40
            // until the item is updated and bound again.
            img.setProgress(item.getProgress());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        // This only defers to the superclass, which calls the two-argument bind above, so an
        // update with payloads rebinds the whole cell.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * 创建 ViewHolder
     */
    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //将 XML 布局文件加载为 View 对象
        View itemView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new AttachmentViewHolder(itemView);
    }

    /**
     * 获取列表项总数
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return attachments == null ? 0 : attachments.size();
    }

    /**
     * 设置附件点击监听器，回传点击的位置
     */
    public void setClickListener(AttachmentClickListener listener) {
        clickListener = listener;
    }

    /**
     * 附件 ViewHolder
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        ProgressImageViewNew imageView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);

            //获取视图中的 imageView
            imageView = (ProgressImageViewNew) itemView.findViewById(R.id.progress_img_view);

            //设置项目点击事件监听器
            itemView.setOnClickListener(this::onItemClicked);
        }

        /**
         * 处理项目点击事件
         */
        private void onItemClicked(View itemView) {
            // The tag read here is the position stored in onBindViewHolder; with no listener set,
            // clicks are ignored.
            if (clickListener != null)
                clickListener.onAttachmentClick((Integer) itemView.getTag());
        }
    }
}
