/*
 * Callbacks the bank card presenter calls on its view: error messages for loading and deleting,
 * removal of one row by index, and replacement of the whole card list.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface MyBankCardView extends BaseView {

    void showLoadError(String message);

    void showDeleteError(String message);

    void removeCard(int position);

    void updateCards(List<BankCardBean> bankCardResponse);
}
