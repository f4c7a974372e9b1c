/*
 * Lists one day's shifts, showing each as its type name above a begin-end range cut from the
 * shift's time strings. A tap stores the item's position as the single selection and redraws only
 * the old and new rows. getSelectDate turns that position back into a shift for the popup's
 * confirm step.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;

import java.util.List;

/**
 * ClassName : TimeAdapter
 * Description : 时间列表
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {
    private List<ScheduledShift> timeList;
    /**
     * -1 means nothing is chosen; setTimeList leaves this unchanged, so an index picked in one
     * day's list stays in force for the next.
     */
    private int selectTimePosition = -1;//选中的下标



    public void setTimeList(List<ScheduledShift> timeList) {
        this.timeList = timeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_time, parent, false);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is stored on the view for the click listener and refreshed on each bind, so
        // a recycled row reports its current position.
        holder.itemView.setTag(position);
        ScheduledShift timeInfo = timeList.get(position);

        TextView tv_time = holder.tv_time;
        // Cleared first so a row whose times cannot be formatted shows no leftover text.
        tv_time.setText("");

        // 判断该条时间是否选中
        if (position == selectTimePosition) {
            tv_time.setBackgroundResource(R.drawable.shape_time_is_select);
            tv_time.setTextColor(ContextCompat.getColor(tv_time.getContext(), R.color.white));
        } else {
            tv_time.setBackgroundResource(R.drawable.shape_teme_is_appointment);
            tv_time.setTextColor(ContextCompat.getColor(tv_time.getContext(), R.color.blue));
        }

        // Returning here leaves a recycled view with empty text and the current selection styling.
        if (timeInfo == null || timeInfo.getBeginTime() == null || timeInfo.getEndTime() == null) {
            return;
        }

        String begin = timeInfo.getBeginTime();
        String end = timeInfo.getEndTime();
        try {
            // 截取空格之后的时间部分，并去掉末尾的秒
            int beginSpace = begin.indexOf(' ');
            // A value shaped "yyyy-MM-dd 08:30:00" becomes " 08:30", keeping the leading space.
            // Without a space, indexOf gives -1, substring throws, and the text is left empty.
            begin =begin.substring(beginSpace,begin.length()-3);

            int endSpace = end.indexOf(' ');
           end=  end.substring(endSpace,end.length()-3);

            // The type name goes on the first line and the range below it, for example " 08:30-
            // 12:00" when both values carry seconds.
            tv_time.setText(timeInfo.getTypeName()+"\n"+begin + "-" + end);
        } catch (Exception ignore) {
        }
    }

    @Override
    public int getItemCount() {
        return timeList == null ? 0 : timeList.size();
    }




    public ScheduledShift getSelectDate(){
        // Returns null when nothing is chosen or when the stored index lies past the end of the
        // current list.
        if (selectTimePosition==-1){
            return null;
        }

        if (selectTimePosition < timeList.size()){
            return timeList.get(selectTimePosition);
        }
        return null;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();

                // Tapping the selected row again keeps it selected; there is no way to clear the
                // choice here.
                if (position == selectTimePosition) {
                    return;
                }
                int selectPosition = TimeAdapter.this.selectTimePosition;

                TimeAdapter.this.selectTimePosition = position;
                // 选中其他项
                if (selectPosition != -1) {
                    //有选中的，将该项刷新
                    TimeAdapter.this.notifyItemChanged(selectPosition);
                }
                // 将当前项刷新
                TimeAdapter.this.notifyItemChanged(TimeAdapter.this.selectTimePosition);


            });

            tv_time = itemView.findViewById(R.id.tv_time);

        }
    }
}
