/*
 * Callback contract for a long press on an adapter item, by position.
 */
package com.elviro.annetconsultation.view.recycle;

/**
 * 给RecyclerView.Adapter的每一个Item添加长按监听事件
 */

public interface OnItemLongClickListener {
    boolean onItemLongClick(int postion);

}
