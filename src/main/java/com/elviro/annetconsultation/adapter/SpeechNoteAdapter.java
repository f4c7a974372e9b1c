/*
 * Shows voice notes as a chat-style list: notes whose source is "1" use the right-hand layout and
 * all others use the left-hand one. getItemViewType picks the type and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder then routes each holder to a show method that fills the
 * text, decides whether the timestamp is visible by comparing with the previous note, and attaches
 * click listeners. Both holder types register a copy/delete context menu on the note body, and a
 * long click stores the pressed position in mPosition before calling back.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;

import java.util.List;

/**
 * 语音便签
 *
 */
public class SpeechNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;

    //用来控制弹出菜单的位置
    private int mPosition;

    /**
     * Returns the layout position stored by the last long click; it is 0 until any long click
     * happens.
     */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    private final List<NoteBean> speechNoteList;

    /**
     * The list is kept by reference, so addItem and addMoreItem also change the caller's list.
     */
    public SpeechNoteAdapter(List<NoteBean> list, Context context) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        speechNoteList = list;
    }

    //定义一个item的点击，长按监听口
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Ids are simply positions, so an item's id changes when notes are inserted ahead of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns these two values, so one of the branches always matches.
        if (viewType == ItemType.RIGHT_TEXT) {
            View layoutView = mInflater.inflate(R.layout.smart_note_right_item, parent, false);
            holder = new RightTextViewHolder(layoutView);
        } else if (viewType == ItemType.LEFT_TEXT) {
            View layoutView = mInflater.inflate(R.layout.smart_note_left_item, parent, false);
            holder = new LeftNoteViewHolder(layoutView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof LeftNoteViewHolder) {
            showLeftNoteViewHolder((LeftNoteViewHolder) holder, position);
        } else if (holder instanceof RightTextViewHolder) {
            showRightNoteViewHolder((RightTextViewHolder) holder, position);
        }
    }


    private void showRightNoteViewHolder(final RightTextViewHolder holder,
                                         final int position) {

        final NoteBean noteBean = speechNoteList.get(position);

        showTimeStamp(holder.tv_note_timestamp, noteBean, position);
        ViewTools.setTextViewText(holder.tv_note_text, noteBean.getMsgContent());
        addItemClickListener(holder, holder.ll_note_body);
    }

    private void showLeftNoteViewHolder(final LeftNoteViewHolder holder, final int position) {
        final NoteBean noteBean = speechNoteList.get(position);
        showTimeStamp(holder.tv_note_timestamp, noteBean, position);
        ViewTools.setTextViewText(holder.tv_note_text, noteBean.getMsgContent());
        addItemClickListener(holder, holder.ll_note_body);
    }

    /**
     * Listeners are attached only if a callback was set before binding; each rebind replaces the
     * previous listeners on the same view.
     */
    private void addItemClickListener(final RecyclerView.ViewHolder holder, final LinearLayout ll_note_body) {
        // 如果设置了回调，则设置点击事件
        if (onItemClickListener != null) {
            ll_note_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than captured at
                    // bind time, so it stays correct after items move without a rebind.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(ll_note_body, position);
                }
            });

            ll_note_body.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    // The position is stored before the callback runs, so the callback can already
                    // read it through getPosition.
                    setPosition(position);
                    onItemClickListener.onItemLongClick(ll_note_body, position);
                    // Returning false leaves the long click unconsumed, which lets Android go on
                    // to show the context menu registered on the note body.
                    return false;
                }
            });
        }
    }

    /**
     * Puts the new notes ahead of the existing ones. First the old notes are appended to newDatas,
     * then every note now in newDatas is removed from the list, and finally newDatas is added
     * back. With list [A, B] and new [C]: newDatas becomes [C, A, B], the list empties, and the
     * list ends as [C, A, B]. newDatas itself is modified.
     */
    void addItem(List<NoteBean> newDatas) {
        newDatas.addAll(speechNoteList);
        speechNoteList.removeAll(newDatas);
        speechNoteList.addAll(newDatas);
        // 通知列表 更新数据集合的改变
        notifyDataSetChanged();
    }

    /**
     * Appends at the end without checking for duplicates.
     */
    public void addMoreItem(List<NoteBean> newDatas) {
        speechNoteList.addAll(newDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" selects the right-hand layout; any other source, including
        // null, gets the left one.
        return "1".equals(speechNoteList.get(position).getMsgSource()) ? ItemType.RIGHT_TEXT : ItemType.LEFT_TEXT;
    }

    @Override
    public int getItemCount() {
        return speechNoteList.size();
    }

    static class RightTextViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener {

        TextView tv_note_text;
        TextView tv_note_timestamp;
        LinearLayout ll_note_body;

        RightTextViewHolder(View itemView) {
            super(itemView);

            tv_note_timestamp = (TextView) itemView.findViewById(R.id.tv_note_timestamp);
            tv_note_text = (TextView) itemView.findViewById(R.id.tv_note_text);
            ll_note_body = (LinearLayout) itemView.findViewById(R.id.ll_note_body);
            ll_note_body.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Item ids 1 (copy) and 2 (delete) identify the choice to whatever handles the context
            // menu selection.
            menu.add(0, 1, 0, "复制");
            menu.add(0, 2, 0, "删除");
        }
    }

    static class LeftNoteViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener {

        TextView tv_note_text;
        TextView tv_note_timestamp;
        LinearLayout ll_note_body;

        LeftNoteViewHolder(View itemView) {
            super(itemView);

            tv_note_timestamp = (TextView) itemView.findViewById(R.id.tv_note_timestamp);
            tv_note_text = (TextView) itemView.findViewById(R.id.tv_note_text);
            ll_note_body = (LinearLayout) itemView.findViewById(R.id.ll_note_body);
            ll_note_body.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 1, 0, "复制");
            menu.add(0, 2, 0, "删除");
        }
    }

    /**
     * 定义的类型
     *
     */
    interface ItemType {

        int RIGHT_TEXT = 0;//右边Text

        int LEFT_TEXT = 1;//左边Text
    }

    /**
     * 消息的监听
     *
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Shows the note's time and decides whether it is visible. It is always visible for a sole
     * note or the first note; otherwise it shows only when at least 180 seconds separate this note
     * from the previous one. A 13-digit time string is treated as milliseconds and divided by
     * 1000, so both sides are compared in seconds. For example, previous "1000000000000" becomes
     * 1000000000 and current "1000000150" stays 1000000150, a gap of 150, so the time is hidden.
     */
    private void showTimeStamp(TextView tv_note_timestamp, NoteBean speechNoteBean, int position) {
        String msgTime = speechNoteBean.getMsgTime();
        //获取当前聊天项存储时间
        Long lastTimeStamp = Long.valueOf(speechNoteBean.getMsgTime());
        if (msgTime.length() == 13) {
            lastTimeStamp = lastTimeStamp / 1000;
        }
        ViewTools.setTextViewText(tv_note_timestamp, TimeUtil.getChatTimeStr(lastTimeStamp));

        int totalCount = speechNoteList.size();
        //聊天项总数为1
        if (totalCount == 1) {
            tv_note_timestamp.setVisibility(View.VISIBLE);
        } else if (totalCount >= 2) {
            //当前项为第一条，显示时间
            if (position == 0) {
                tv_note_timestamp.setVisibility(View.VISIBLE);
            } else {
                //获取上一条聊天时间
                NoteBean previousSpeechNoteBean = speechNoteList.get(position - 1);
                String previousMsgTime = previousSpeechNoteBean.getMsgTime();
                Long previousTimeStamp = StringUtil.str2Long(previousMsgTime);
                // 毫秒时间戳换算为秒，与当前项保持一致
                if (previousMsgTime != null && previousMsgTime.length() == 13) {
                    previousTimeStamp = previousTimeStamp / 1000;
                }
                if (lastTimeStamp - previousTimeStamp >= 180) {
                    tv_note_timestamp.setVisibility(View.VISIBLE);
                } else {
                    tv_note_timestamp.setVisibility(View.GONE);
                }
            }
        } else {
            // A count below one leaves the timestamp hidden.
            tv_note_timestamp.setVisibility(View.GONE);
        }
    }

}
