/*
 * One-method click callback whose two default methods forward to onAttachmentClick, so
 * implementing that method answers all three names.
 */
package com.elviro.annetconsultation.adapter;

/**
 * 列表项（附件、病人卡片）点击回调，参数为位置；调用处用三个名字调用同一回调
 */
public interface AttachmentClickListener {

    void onAttachmentClick(int position);

    default void onItemClick(int position) {
        onAttachmentClick(position);
    }

    default void onClick(int position) {
        onAttachmentClick(position);
    }
}
