/*
 * A callback that receives the adapter position of a clicked list row.
 */
package com.elviro.annetconsultation.view.recycle;

/**
 * 列表项点击事件
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
