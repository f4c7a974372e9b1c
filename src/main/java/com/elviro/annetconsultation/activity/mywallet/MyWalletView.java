/*
 * Callbacks the wallet presenter uses to hand its screen either an error message or the fetched
 * balance.
 */
package com.elviro.annetconsultation.activity.mywallet;

import com.elviro.annetconsultation.bean.BalancesBean;
import com.elviro.annetconsultation.mvp.BaseView;

interface MyWalletView extends BaseView {
    void showToast (String str);
    void showBalance (BalancesBean bean);
}
