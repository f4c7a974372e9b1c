/*
 * Binds SystemMessage records to RecyclerView rows, one row per list element. It reads the list it
 * was given at construction, so the owner of that list changes it and then calls
 * notifyDataSetChanged. onCreateViewHolder inflates a row, and the row's holder looks up its five
 * text views once. onBindViewHolder then fills those views from the message at that position.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.SystemMessageViewHolder> {

    /**
     * Held by reference, not copied. It may be null, and the adapter then reports zero rows.
     */
    private final List<SystemMessage> messages;

    public SystemMessageAdapter(List<SystemMessage> messages) {
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(SystemMessageViewHolder holder, int position) {
        // Guards against a position past the end, for example if the list shrank before a rebind.
        // Such a row is left as it was.
        if (messages == null || messages.size() <= position) {
            return;
        }

        SystemMessage message = messages.get(position);
        // A null element leaves its recycled row showing whatever it held before.
        if (message == null) {
            return;
        }

        UiUtils.setTextSafe(holder.historicalTimeView, message.getHistoricalTime());
        UiUtils.setTextSafe(holder.hospitalView, message.getHospital());
        UiUtils.setTextSafe(holder.titleView, message.getTitle());
        // The time field goes through parseLongSafe to a long, which DateUtils then formats for
        // display.
        UiUtils.setTextSafe(holder.timeView, DateUtils.formatTime(CommonUtil.parseLongSafe(message.getTime())));
        UiUtils.setTextSafe(holder.contentView, message.getContext());
    }

    @Override
    public SystemMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_massage,
                parent, false);
        return new SystemMessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    /**
     * Caches the row's text views so that binding does not search the view tree each time.
     */
    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {

        public TextView historicalTimeView;
        public TextView hospitalView;
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            historicalTimeView = (TextView) itemView.findViewById(R.id.tv_system_message_historical_time);
            titleView = (TextView)itemView.findViewById(R.id.tv_item_system_message_title);
            hospitalView = (TextView)itemView.findViewById(R.id.tv_item_system_message_hospital);
            timeView = (TextView)itemView.findViewById(R.id.tv_item_system_message_time);
            contentView = (TextView)itemView.findViewById(R.id.tv_item_system_message_context);
        }
    }

}
