package com.elviro.annetconsultation.adapter;

/**
 * <p>Title：viewpager的item被点击的监听事件<p>
 */
public interface OnItemMenuClickListener {
    /**
     * item被点击的事件的回调
     */
    void onItemMenuClick(int position);
}
