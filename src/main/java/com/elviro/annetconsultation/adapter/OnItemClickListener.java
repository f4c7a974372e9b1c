package com.elviro.annetconsultation.adapter;

/**
 * <p>Title：条目点击<p>
 */
public interface OnItemClickListener {

    /**
     * Receives the position of the clicked item.
     */
    void onItemClick(int position);
}
