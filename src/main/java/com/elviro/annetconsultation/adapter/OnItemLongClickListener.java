package com.elviro.annetconsultation.adapter;

/**
 * <p>Title：条目击监听器描述<p>
 */
public interface OnItemLongClickListener {
    /**
     * 条目长击监听器
     */
    void onItemLongClick(int position);
}
