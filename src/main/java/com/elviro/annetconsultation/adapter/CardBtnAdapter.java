/*
 * Shows a list of CardButtonBean items as clickable buttons in a RecyclerView, with every row
 * using one layout chosen through setLayoutType. getItemViewType returns that single layout value
 * for every position. onCreateViewHolder turns it into either a card holder or a list-row holder,
 * and onBindViewHolder hands the bean at that position to the holder's bindData. A click on any
 * row reports the row position through the one OnItemClickListener stored on the adapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CardButtonBean;

import java.util.List;

public class CardBtnAdapter<T> extends RecyclerView.Adapter<CardBtnAdapter<T>.ViewHolder> {

    /**
     * The constant values are the view-type ints handed to RecyclerView; the third constant
     * carries 2, and onCreateViewHolder treats any value other than 0 and 1 as the list layout.
     */
    public enum LayoutType {
        CARD_BUTTON_LAYOUT_TYPE_0(0),
        CARD_BUTTON_LAYOUT_TYPE_1(1),
        CARD_BUTTON_LAYOUT_TYPE_3(2);

        private final int type;

        LayoutType(int type) {
            this.type = type;
        }

        int value() {
            return this.type;
        }
    }

    private final List<CardButtonBean<T>> dataList;
    private OnItemClickListener onItemClickListener;
    /**
     * Defaults to the big-card layout, and it applies to every row at once, not per item.
     */
    private LayoutType layoutType = LayoutType.CARD_BUTTON_LAYOUT_TYPE_1;

    public CardBtnAdapter(List<CardButtonBean<T>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Value 1 inflates the big card, 0 the regular card, and anything else (the constant
        // holding 2) the list row. Both card layouts share CardViewHolder, so they must contain
        // the same three view ids.
        if (viewType == LayoutType.CARD_BUTTON_LAYOUT_TYPE_1.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_button_big, parent, false);
            return new CardViewHolder(view);
        } else if (viewType == LayoutType.CARD_BUTTON_LAYOUT_TYPE_0.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_button, parent, false);
            return new CardViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_button_list, parent, false);
            return new ListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list, a position past the end or a null bean leaves the holder untouched, so a
        // recycled holder keeps showing whatever it last bound.
        if (dataList == null || position >= dataList.size() || dataList.get(position) == null) {
            return;
        }

        CardButtonBean<T> cardButtonBean = dataList.get(position);
        holder.bindData(cardButtonBean);

    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same value, so RecyclerView sees a single view type and pools
        // holders of one kind.
        return layoutType.value();
    }

    public void setLayoutType(LayoutType layoutType) {
        // Nothing here notifies the RecyclerView, so a changed type is picked up only when items
        // are next bound and new holders are created.
        this.layoutType = layoutType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // Set once per holder, but the listener field is read at click time, so a listener set
            // after holders exist still takes effect. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed or laid out.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(getAdapterPosition());
                }
            });
        }

        abstract void bindData(CardButtonBean<T> cardButtonBean);
    }

    public class CardViewHolder extends ViewHolder {
        ImageView icSrcView;
        TextView headlineView;
        TextView subheadView;
        private final ColorStateList defaultHeadlineColors;

        CardViewHolder(View itemView) {
            super(itemView);
            icSrcView = itemView.findViewById(R.id.item_card_button_image);
            headlineView = itemView.findViewById(R.id.item_card_button_headline);
            subheadView = itemView.findViewById(R.id.item_card_button_subhead);
            // Captured from the freshly inflated layout so that a recycled holder greyed out by a
            // nonzero alpha can be put back to its original headline colours.
            defaultHeadlineColors = headlineView.getTextColors();
        }

        @Override
        void bindData(CardButtonBean<T> cardButtonBean) {
            int icSrc = cardButtonBean.getIcSrc();
            String headline = cardButtonBean.getHeadline();
            String subhead = cardButtonBean.getSubhead();
            icSrcView.setImageResource(icSrc);
            headlineView.setText(headline);
            // An alpha of 0 means "not set": the icon alpha and headline colour are restored to
            // their defaults. setImageAlpha expects 0–255.
            if (cardButtonBean.getAlpha() != 0) {
                // The alpha is narrowed to int, so 127.9 becomes 127, and any nonzero value also
                // greys the headline.
                icSrcView.setImageAlpha((int) cardButtonBean.getAlpha());
                headlineView.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_gray));
            } else {
                icSrcView.setImageAlpha(255);
                headlineView.setTextColor(defaultHeadlineColors);
            }
            // Only null hides the subhead; an empty string keeps it visible with no text.
            // Visibility is reset in both branches because holders are reused.
            if (subhead != null) {
                subheadView.setVisibility(View.VISIBLE);
                subheadView.setText(subhead);
            } else {
                subheadView.setVisibility(View.GONE);
            }
        }
    }

    public class ListViewHolder extends ViewHolder {
        TextView textView;

        ListViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        void bindData(CardButtonBean<T> cardButtonBean) {
            // The list row uses only the icon and headline, ignoring subhead and alpha. The icon
            // goes on the left and a fixed grey arrow on the right, both at their intrinsic sizes.
            int icSrc = cardButtonBean.getIcSrc();
            String headline = cardButtonBean.getHeadline();
            Drawable left = textView.getContext().getResources().getDrawable(icSrc);
            Drawable tip = textView.getContext().getResources().getDrawable(R.drawable.annet_general_right_small_grey);
            textView.setCompoundDrawablesWithIntrinsicBounds(left, null, tip, null);
            textView.setText(headline);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

}
