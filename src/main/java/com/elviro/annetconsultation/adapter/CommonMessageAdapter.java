/*
 * Fills each row's tv_text_title with the content of one common message; setData only passes the
 * list through to the base adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.chat.CommonMessage;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class CommonMessageAdapter extends BaseListAdapter<CommonMessage> {
    public CommonMessageAdapter(Context context, List<CommonMessage> data, int itemLayoutRes) {
        super(context, data, itemLayoutRes);
    }

    @Override
    public void setData(List<CommonMessage> data) {
        super.setData(data);
    }

    @Override
    public void bindView(CommonViewHolder2 h, CommonMessage data) {
        ((TextView) h.getView(R.id.tv_text_title)).setText(data.getContent());
    }
}
