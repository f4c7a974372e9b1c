/*
 * Binds a card row with the issuing organization and a masked card number that keeps only the last
 * four characters.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MarsterCardBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MarsterCardListAdapter extends CommonAdapter<MarsterCardBean> {

	public MarsterCardListAdapter(Context context, List<MarsterCardBean> datas,
			int layoutid) {
		super(context, datas, layoutid);
	}

    @Override
    public void convert(CommonViewHolder holder, MarsterCardBean bean) {

		holder.setText(R.id.tv_account_hospital_name,bean.getCardOrg());
        // The number is cleared first, so a recycled row whose new number is empty or too short
        // shows blank.
        holder.setText(R.id.tv_card_id,"");
        if (!StringUtil.StringisEmpty(bean.getCardNumber())){
            // Only numbers longer than 15 characters are shown. A 19-digit number ending in 3445
            // displays as four masked groups followed by "3445".
            if (bean.getCardNumber().length() > 15){
                String card_last4 = bean.getCardNumber().substring(bean.getCardNumber().length() - 4);

                String card_id = "* * * *   * * * *   * * * *   * * * *   " + card_last4;
                holder.setText(R.id.tv_card_id,card_id);
            }
        }

    }
}
