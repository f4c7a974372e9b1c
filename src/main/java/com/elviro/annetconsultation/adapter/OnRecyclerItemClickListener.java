package com.elviro.annetconsultation.adapter;

/**
 * <p>RecyclerView条目点击事件的回调接口</p>
 */
public interface OnRecyclerItemClickListener {

    /**
     * Receives the adapter position of the clicked RecyclerView item.
     */
    void onItemClick(int position);
}
