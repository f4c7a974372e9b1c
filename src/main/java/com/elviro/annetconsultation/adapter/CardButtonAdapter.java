/*
 * Supplies a RecyclerView with card buttons built from CardButtonBean items, all drawn in one
 * layout chosen through setLayoutType. getItemViewType returns that layout's enum value for every
 * position, and onCreateViewHolder maps it to one of three item layouts and a matching holder.
 * onBindViewHolder then passes the item to that holder's bind. Holders report clicks through the
 * adapter's shared clickListener, passing the row's current adapter position.
 */
package com.elviro.annetconsultation.adapter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * CardButton 布局的 CardButtonAdapter 只有图文的和只有文字两个类型
 */
public class CardButtonAdapter<T> extends RecyclerView.Adapter<CardButtonAdapter<T>.ItemViewHolder> {

    /**
     * The caller's list reference; getItemCount and onBindViewHolder treat a null list as empty.
     */
    private final List<CardButtonBean<T>> items;
    private OnItemClickListener clickListener;
    /**
     * Defaults to TYPE_1, so without a call to setLayoutType every row uses the big image layout.
     */
    private LayoutType layoutType = LayoutType.CARD_BUTTON_LAYOUT_TYPE_1;

    /**
     * The int values are what getItemViewType returns; TYPE_3 carries value 2, which
     * onCreateViewHolder handles in its fallback branch as the text-only list layout.
     */
    public enum LayoutType {
        CARD_BUTTON_LAYOUT_TYPE_0(0),
        CARD_BUTTON_LAYOUT_TYPE_1(1),
        CARD_BUTTON_LAYOUT_TYPE_3(2);

        private final int value;

        LayoutType(int i) {
            this.value=i;
        }

        int getValue() {
            return this.value;
        }
    }

    public CardButtonAdapter(List<CardButtonBean<T>> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Skips binding for a null list, an out-of-range position or a null item, so the holder
        // keeps whatever it showed before.
        if (null==items || position>=items.size() || null==items.get(position)){
            return;
        }
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Values 1 and 0 both use the image holder and differ only in layout file; any other
        // value, such as 2, gets the text holder.
        if (viewType == LayoutType.CARD_BUTTON_LAYOUT_TYPE_1.getValue()) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_card_button_big, parent, false);
            return new ImageItemViewHolder(view);
        } else if (viewType == LayoutType.CARD_BUTTON_LAYOUT_TYPE_0.getValue()) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_card_button, parent, false);
            return new ImageItemViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_card_button_list, parent, false);
            return new TextItemViewHolder(view);
        }
    }


    /**
     * The new type is only read through getItemViewType, so it takes effect when RecyclerView next
     * asks for view types while laying out or rebinding rows.
     */
    public void setLayoutType(LayoutType type) {
        layoutType = type;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return layoutType.getValue();
    }


    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        abstract void bind(CardButtonBean<T> itemData);

        /**
         * Click handling is attached once per holder, and the position is looked up at click time
         * through getAdapterPosition, so it follows rows that have moved; it can be
         * RecyclerView.NO_POSITION while a row is being removed.
         */
        private void onItemClick(View v) {
            if (null != clickListener) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public class TextItemViewHolder extends ItemViewHolder {

        TextView textView;

        TextItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }

        @Override
        void bind(CardButtonBean<T> itemData) {
            int icSrc = itemData.getIcSrc();
            String headline = itemData.getHeadline();
            // The item's icon goes on the left and a fixed small grey arrow on the right;
            // setCompoundDrawablesWithIntrinsicBounds sizes each one to its own intrinsic
            // dimensions.
            Drawable left = textView.getContext().getResources().getDrawable(icSrc);
            Drawable right = textView.getContext().getResources().getDrawable(R.drawable.annet_general_right_small_grey);
            textView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
            textView.setText(headline);
        }
    }

    public class ImageItemViewHolder extends ItemViewHolder {

        ImageView icon;
        TextView headlineView;
        TextView subheadView;
        /**
         * Captured in the constructor before any bind changes the headline color, so bind can
         * restore the layout's original colors on a recycled holder that was dimmed earlier.
         */
        private final ColorStateList defaultHeadlineColors;

        ImageItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_card_button_image);
            headlineView = itemView.findViewById(R.id.item_card_button_headline);
            subheadView = itemView.findViewById(R.id.item_card_button_subhead);
            defaultHeadlineColors = headlineView.getTextColors();
        }

        @Override
        void bind(CardButtonBean<T> itemData) {
            int icSrc = itemData.getIcSrc();
            String headline = itemData.getHeadline();
            String subhead = itemData.getSubhead();

            icon.setImageResource(icSrc);
            headlineView.setText(headline);
            // An alpha of 0.0F means no dimming: the icon is reset to opaque 255 and the headline
            // colors are restored, undoing dimming left from an earlier item. Any other value is
            // truncated to int for the image alpha and the headline turns grey, e.g. 128.5F gives
            // alpha 128.
            if (itemData.getAlpha()!=0.0F){
                icon.setImageAlpha((int)itemData.getAlpha());
               Resources resources = CCPApplication.getInstance().getResources();
                headlineView.setTextColor(resources.getColor(R.color.common_font_gray));
            } else {
                icon.setImageAlpha(255);
                headlineView.setTextColor(defaultHeadlineColors);
            }
            // A null subhead hides the view with GONE so it takes no space; an empty string still
            // shows it.
            if (null != subhead) {
                subheadView.setVisibility(View.VISIBLE);
                subheadView.setText(subhead);
            } else {
                subheadView.setVisibility(View.GONE);
            }
        }
    }
}
