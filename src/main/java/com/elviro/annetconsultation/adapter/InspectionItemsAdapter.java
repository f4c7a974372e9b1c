/*
 * Shows check items in a RecyclerView, one row per item, with the item name, a coloured
 * appointment status and a single-choice check icon, all inside a sliding menu layout. Binding
 * reads the shared selectIndex to draw the icon. A tap on the row content moves selectIndex,
 * repaints the previously checked row, and then reports the position to the item click listener. A
 * tap on a row's menu reports the position to the menu listener instead. Every row's sliding
 * layout is given the same menu-group manager.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.commit.CheckItem;
import com.elviro.annetconsultation.bean.commit.FinOprOrderRecord;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.SlidingMenuLayout;

import java.util.List;

public class InspectionItemsAdapter extends RecyclerView.Adapter<InspectionItemsAdapter.ViewHolder> {
    private final List<CheckItem> prescriptionList;
    private OnItemClickListener onItemClickListener;
    private OnItemMenuClickListener onItemMenuClickListener;
    /**
     * Position of the single checked row, where -1 means none; taps and setSelectIndex write it,
     * and every bind reads it.
     */
    private int selectIndex = -1; // 被选中的位置
    /**
     * One instance shared by all rows' sliding layouts; each ViewHolder constructor hands it to
     * its layout.
     */
    private final SlidingMenuLayout.MenuGroupOpenMenuManage menuGroupOpenMenuManage = new SlidingMenuLayout.MenuGroupOpenMenuManage();

    public InspectionItemsAdapter(List<CheckItem> inspectionItemList) {
        prescriptionList = inspectionItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The icon is chosen on every bind, so a recycled row shows the current selection rather
        // than the state of the row it showed before.
        if (position == selectIndex) {
            holder.cb_is_select_item.setImageResource(R.drawable.annet_general_check_blue);
        } else {
            holder.cb_is_select_item.setImageResource(R.drawable.annet_check_circle_grey);
        }

        CheckItem prescription = prescriptionList.get(position);
        RecipeDetail metOrdRecipeDetail = prescription.getMetOrdRecipeDetail();
        FinOprOrderRecord finOprOrderRecord = prescription.getFinOprOrderRecord();

        ViewTools.setTextViewText(holder.tv_title, metOrdRecipeDetail.getItem_name());

        // A missing order record means no appointment, shown as red "未预约". Otherwise the cancel
        // flag picks the text: "1", or a flag that StringUtil.StringisEmpty treats as empty, shows
        // the booking time in blue; "2" shows the rescheduled time in blue; "0" shows the cancel
        // date in grey.
        if (finOprOrderRecord != null) {
            String cancle_flag = finOprOrderRecord.getCancle_flag();
            // 按照约-1
            if ("1".equals(cancle_flag) || StringUtil.StringisEmpty(cancle_flag)) {
                holder.tv_appointment_time.setText("已预约: " + StringUtil.toTimeString(finOprOrderRecord.getBegin_time()));
                holder.tv_appointment_time.setTextColor(ContextCompat.getColor(holder.tv_appointment_time.getContext(), R.color.blue)); // 设置颜色为蓝色
            } else if ("2".equals(cancle_flag) || StringUtil.StringisEmpty(cancle_flag)) {
                // 改约-2
                holder.tv_appointment_time.setText("已改约: " + StringUtil.toTimeString(finOprOrderRecord.getBegin_time()));
                holder.tv_appointment_time.setTextColor(ContextCompat.getColor(holder.tv_appointment_time.getContext(), R.color.blue)); // 设置颜色为蓝色
            } else if ("0".equals(cancle_flag) || StringUtil.StringisEmpty(cancle_flag)) {
                // 取消-0
                holder.tv_appointment_time.setText("已取消: " + StringUtil.toTimeString(finOprOrderRecord.getCancel_date()));
                holder.tv_appointment_time.setTextColor(ContextCompat.getColor(holder.tv_appointment_time.getContext(), R.color.common_font_dark_gray)); // 设置颜色为灰色
            }
        } else {
            holder.tv_appointment_time.setText("未预约"); // 设置默认的预约时间文本
            holder.tv_appointment_time.setTextColor(ContextCompat.getColor(holder.tv_appointment_time.getContext(), R.color.red_dark)); // 设置颜色为红色
        }

        // A recycled row may come back with its menu slid open, so closing it here makes each
        // freshly bound row start closed.
        if (holder.sliding_menu_layout.isOpenMenu()) { // 如果菜单已经打开
            holder.sliding_menu_layout.closeMenu();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return prescriptionList == null ? 0 : prescriptionList.size();
    }

    /**
     * Non-static, so the click lambdas can read the enclosing adapter's selectIndex, listener
     * fields and getItemCount.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_appointment_time;
        ImageView cb_is_select_item; // 选中标识图标
        SlidingMenuLayout sliding_menu_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_appointment_time = itemView.findViewById(R.id.tv_appointment_time);
            cb_is_select_item = itemView.findViewById(R.id.cb_is_select_item);
            sliding_menu_layout = itemView.findViewById(R.id.sliding_menu_layout);

            // 设置菜单组管理器
            sliding_menu_layout.setMenuGroupOpenMenuManage(menuGroupOpenMenuManage);
            // 菜单条目点击
            sliding_menu_layout.setMenuOnItemOnClickListener(() -> {
                if (onItemMenuClickListener != null) {
                    int adapterPosition = getAdapterPosition();
                    onItemMenuClickListener.onItemMenuClick(adapterPosition);
                }
            });
            // 内容视图点击
            sliding_menu_layout.setOnContentClickListener(() -> {
                // The check mark moves before the listener runs, so a listener that calls
                // getSelectIndex already sees the tapped position.
                updateCheck();
                if (onItemClickListener != null) {
                    int adapterPosition = getAdapterPosition();
                    onItemClickListener.onItemClick(adapterPosition);
                }
            });
        }

        /**
         * Moves the single selection to this row. Example: with row 2 selected, tapping row 5
         * posts a rebind of row 2, which turns it grey; it also sets row 5's icon blue at once and
         * stores 5. Tapping row 5 again changes nothing. The range check skips the repaint when
         * nothing was selected (-1) or when the old index lies past the current end of the list.
         */
        private void updateCheck() {
            if (selectIndex != getAdapterPosition()) {// 如果当前点击的不是已经被选中的一个
                if (selectIndex > -1 && selectIndex < getItemCount()) {
                    // 将之前选中的索引处元素的状态 设为 未选中
                    final int select = selectIndex;
                    // The old index is copied into a final local for the lambda, and the notify is
                    // posted to the view's queue so that it runs after the current click handling.
                    sliding_menu_layout.post(() -> notifyItemChanged(select));
                }
                cb_is_select_item.setImageResource(R.drawable.annet_general_check_blue);
                selectIndex = getAdapterPosition();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.onItemMenuClickListener = onItemMenuClickListener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Only stores the index; rows show it the next time they are bound.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
