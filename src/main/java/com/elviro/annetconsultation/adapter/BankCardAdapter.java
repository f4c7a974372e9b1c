package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * <p>描述：我的银行卡列表 Adpater<br>
 */
public class BankCardAdapter extends CommonAdapter<BankCardBean> {

    private final List<BankCardBean> data;

    /**
     * <p>描述: 银行卡列表 Adpater 的构造方法 </p>
     *
     * @param context
     * @param datas
     * @param layoutId
     */
    public BankCardAdapter(Context context, List<BankCardBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.data = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, BankCardBean bean) {
        holder.setText(R.id.tv_account_hospital_name,bean.getCardOrg());
        // Only numbers longer than 15 characters are masked. Shorter or empty numbers clear
        // tv_card_id. A 16-digit number ending 4321 shows four masked groups, then "4321".
        if(!StringUtil.StringisEmpty(bean.getCardNumber())&& bean.getCardNumber().length()>15){
            String card_last4 = bean.getCardNumber().substring(bean.getCardNumber().length() - 4);
            String card_id = "* * * *   * * * *   * * * *   * * * *   " + card_last4;
            holder.setText(R.id.tv_card_id,card_id);
        } else {
            holder.setText(R.id.tv_card_id,"");
        }
    }

    @Override
    public void notifyDataChanged(List<BankCardBean> data) {
        super.notifyDataChanged(data);
    }
}
