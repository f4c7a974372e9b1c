package com.elviro.annetconsultation.view.datatimepicker;

import java.util.Date;

/**
 * ClassName : OnDayClickListener
 * Description : 天
 */
public interface OnDayClickListener {

    /**
     * 点击事件
     * @param isAllowedTime 是否允许
     * @param time 点击的日期
     */
    void onItemClick(boolean isAllowedTime, Date time);
}
