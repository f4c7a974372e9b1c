/*
 * Binds each CommonMessage to a row by writing its content into tv_text_title. The base adapter
 * handles storing, inflating and refreshing the list.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.chat.CommonMessage;

import java.util.List;

public class CommonMsgAdapter extends CommonAdapter<CommonMessage> {

    /**
     * Holds the list given to the constructor; notifyDataChanged here does not reassign it.
     */
    private final List<CommonMessage> data;

    public CommonMsgAdapter(Context context, List<CommonMessage> datas, int layoutId) {
        super(context, datas, layoutId);
        data = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, CommonMessage bean) {
        TextView textView = holder.getView(R.id.tv_text_title);
        textView.setText(bean.getContent());
    }

    @Override
    public void notifyDataChanged(List<CommonMessage> datas) {
        super.notifyDataChanged(datas);
    }
}
