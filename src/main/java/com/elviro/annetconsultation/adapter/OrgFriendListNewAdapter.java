/*
 * Shows an organisation contact directory as one flat RecyclerView list of ItemBean rows, each
 * carrying one of four row types: letter header, department, user or selectable user.
 * getItemViewType returns the bean's type, onCreateViewHolder picks a layout for it, and
 * onBindViewHolder fills that layout by looking views up on every bind. Clicks go through the
 * adapter itself: every ViewHolder registers the adapter as its click listener, binding stores the
 * row's position as the itemView tag, and onClick forwards the view and that position to the
 * listener set by setOnItemClickListener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

/**
 * @Description: 机构通讯录RecycleView适配器
 */
public class OrgFriendListNewAdapter extends RecyclerView.Adapter<OrgFriendListNewAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Rows in display order; the divider logic reads the entry after each user row, so the order
     * matters.
     */
    private List<ItemBean> itemBeanList;
    private Context mContext;

    //字母
    public static final int ITEM_LAYOUT_ALPHABET = 1;
    //科室
    public static final int ITEM_LAYOUT_DEP = 2;
    //用户
    public static final int ITEM_LAYOUT_USER = 3;
    //用户可选择
    public static final int ITEM_LAYOUT_USER_SELECT = 4;

    public OrgFriendListNewAdapter(Context context, List<ItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
        this.mContext = context;
    }

    /**
     * Receives the clicked row view and the position that binding stored in its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Both user types share one layout and differ only in which right-side icon the binding
        // shows.
        switch (viewType) {
            case ITEM_LAYOUT_ALPHABET: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_parent, parent, false);
                break;
            }
            case ITEM_LAYOUT_DEP: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_child_dep, parent, false);
                break;
            }
            case ITEM_LAYOUT_USER:
            case ITEM_LAYOUT_USER_SELECT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_child_name, parent, false);
                break;
            }
        }
        return new ViewHolder(view);
    }

    //绑定数据
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Out-of-range positions and null entries return without touching the view.
        if (itemBeanList == null || position >= itemBeanList.size()) {
            return;
        }
        ItemBean itemBean = itemBeanList.get(position);
        if (itemBean == null) {
            return;
        }
        // Set on every successful bind, so a recycled view reports the position it now shows.
        holder.itemView.setTag(position);
        int type = itemBean.getType();
        Object data = itemBean.getData();
        if (type == ITEM_LAYOUT_ALPHABET || type == ITEM_LAYOUT_DEP) {
            // Header and department rows expect String data; any other data leaves the text
            // unchanged.
            if (data instanceof String) {
                TextView textView;
                if (type == ITEM_LAYOUT_ALPHABET) {
                    textView = holder.itemView.findViewById(R.id.tv_item_org_friends_parent);
                } else {
                    textView = holder.itemView.findViewById(R.id.tv_item_org_friends_dept_name);
                }
                if (textView != null) {
                    textView.setText((String) data);
                }
            }
        } else if (type == ITEM_LAYOUT_USER || type == ITEM_LAYOUT_USER_SELECT) {
            if (data instanceof OrgFriendBean) {
                OrgFriendBean tempBean = (OrgFriendBean) data;
                ImageView iv_org_friends_face = holder.itemView.findViewById(R.id.iv_org_friends_face);
                TextView tv_item_org_friend_name = holder.itemView.findViewById(R.id.tv_item_org_friend_name);
                TextView tv_item_tab = holder.itemView.findViewById(R.id.tv_item_tab);

                // The avatar loads from the head icon URL with the male chat icon as the default.
                ViewTools.showImage(tempBean.getHeadIconUrl(), iv_org_friends_face, R.drawable.annet_chat_male);
                String name = tempBean.getName();
                String todayVisit = tempBean.getTodayVisit();
                // The tag label shows only when todayVisit is exactly "1".
                if("1".equals(todayVisit)){
                    tv_item_tab.setVisibility(View.VISIBLE);
                }else{
                    tv_item_tab.setVisibility(View.GONE);
                }
                ViewTools.setTextViewText(tv_item_org_friend_name, name);
                View v_org_friend_lines = holder.itemView.findViewById(R.id.v_org_friend_lines);
                if (v_org_friend_lines != null) {
                    // The divider shows only when the next row is also a user row, which separates
                    // users within a group. The last row hides it.
                    if (position + 1 < itemBeanList.size()) {
                        ItemBean nextBean = itemBeanList.get(position + 1);
                        int nextType = nextBean.getType();
                        if (nextType == ITEM_LAYOUT_USER || nextType == ITEM_LAYOUT_USER_SELECT) {
                            v_org_friend_lines.setVisibility(View.VISIBLE);
                        } else {
                            v_org_friend_lines.setVisibility(View.GONE);
                        }
                    } else {
                        v_org_friend_lines.setVisibility(View.GONE);
                    }
                }
                // Plain user rows show the right arrow; selectable rows show a check icon, blue
                // when isSelect() is true and a grey circle otherwise.
                if (type == ITEM_LAYOUT_USER) {
                    ImageView iv_right_tip = holder.itemView.findViewById(R.id.iv_right_tip);
                    if (iv_right_tip != null && iv_right_tip.getVisibility() != View.VISIBLE) {
                        iv_right_tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    ImageView iv_is_select = holder.itemView.findViewById(R.id.iv_is_select);
                    if (iv_is_select != null) {
                        iv_is_select.setVisibility(View.VISIBLE);
                        iv_is_select.setImageResource(
                                tempBean.isSelect() ? R.drawable.annet_general_check_blue
                                        : R.drawable.annet_check_circle_grey);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemBeanList != null ? itemBeanList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null entries fall back to the base adapter's view type.
        if (itemBeanList == null || position >= itemBeanList.size()) {
            return super.getItemViewType(position);
        }
        ItemBean itemBean = itemBeanList.get(position);
        if (itemBean == null) {
            return super.getItemViewType(position);
        }
        return itemBean.type;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag was stored as an int position in onBindViewHolder, so the cast unboxes that
            // Integer.
            mOnItemClickListener.onItemClick(v, (int)v.getTag());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // Every holder sends its clicks to the adapter's single onClick.
            itemView.setOnClickListener(OrgFriendListNewAdapter.this);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

}
