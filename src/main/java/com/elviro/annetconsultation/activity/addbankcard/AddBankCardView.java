package com.elviro.annetconsultation.activity.addbankcard;

import com.elviro.annetconsultation.mvp.BaseView;

/**
 *
 * 添加银行卡的View
 */
interface AddBankCardView extends BaseView{
    //添加成功
    void onAddCardSuccess();
    //错误
    void showError(String message);
}
