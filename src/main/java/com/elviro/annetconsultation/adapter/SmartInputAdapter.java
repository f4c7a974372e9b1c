/*
 * Binds each voice-input message to a row, writing its time and message text into the two text
 * fields; the constructor hands the list and layout id straight to CommonAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.SmartInputMessage;

import java.util.List;

/**
 * 语音录入adapter
 *
 */
public class SmartInputAdapter extends CommonAdapter<SmartInputMessage> {

    public SmartInputAdapter(Context context, List<SmartInputMessage> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    @Override
    public void convert(CommonViewHolder holder, SmartInputMessage bean) {
        holder.setText(R.id.tv_smart_input_time, bean.getTime());
        holder.setText(R.id.tv_smart_input_message, bean.getMessage());
    }

}
