/*
 * Pages a flat list of menu buttons across a ViewPager, eight per page. getCount works out the
 * page count from the list size, and instantiateItem slices the list for one page and wraps that
 * slice in a CardButtonGrid, a RecyclerView laid out as a four-column grid. Each cell shows the
 * button's icon and headline, applies the button's alpha to the icon and grays the headline when
 * that alpha is non-zero, and runs the button's Runnable on tap. The page view itself serves as
 * the pager's key object, so adding, matching and removing pages all work on that view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

    /**
     * Source for every page; it may be null, in which case getCount reports no pages.
     */
    private final List<CardButtonBean<Runnable>> buttons;
    /**
     * Grid created for each page position, appended in instantiateItem.
     */
    private final SparseArray<CardButtonGrid> gridViews = new SparseArray<>();

    public CardPagerAdapter(List<CardButtonBean<Runnable>> buttons) {
        this.buttons = buttons;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if(buttons == null){
            return 0;
        }
        // Rounds up: 17 buttons give 17 / 8 = 2 full pages, and the remainder 1 adds a third page.
        int size = buttons.size() / 8;
        if(buttons.size() % 8 != 0){
            size++;
        }
        return size;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final int SIZE_PER_PAGE = 8;
        final List<CardButtonBean<Runnable>> sources = new ArrayList<>();
        // Copies indices from position*8 up to but not including (position+1)*8, stopping at the
        // list end; for 17 buttons, page 2 gets index 16 only.
        for (int i = position * SIZE_PER_PAGE; i < (position + 1) * SIZE_PER_PAGE && i < buttons.size(); i++) {
            sources.add(buttons.get(i));
        }
        CardButtonGrid grid = new CardButtonGrid(container.getContext(),sources,4);
        container.addView(grid, 0);
        gridViews.append(position, grid);
        return grid;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        // instantiateItem returns the grid view itself, so a page matches its key only when they
        // are the same view.
        return view.equals(obj);
    }

    static class CardButtonGrid extends RecyclerView {

        private CardButtonGrid(Context context, List<CardButtonBean<Runnable>> items, int spanCount) {
            super(context);
            setLayoutManager(new GridLayoutManager(context, spanCount));
            setAdapter(new RecyclerView.Adapter<CardButtonViewHolder>() {
                @Override
                public void onBindViewHolder(@NonNull CardButtonViewHolder holder, int position) {
                    final CardButtonBean<Runnable> button = items.get(position);
                    final int icSrc = button.getIcSrc();
                    final String headline = button.getHeadline();
                    final String subhead = button.getSubhead();
                    if (holder.iconView != null) {
                        holder.iconView.setImageResource(icSrc);
                    }
                    if (holder.headlineView != null && headline != null) {
                        holder.headlineView.setText(headline);
                    }
                    // A zero alpha leaves the cell as it is; any other value is passed to
                    // setImageAlpha as an int, and the headline turns gray.
                    if (button.getAlpha() != 0.0f) {
                        holder.iconView.setImageAlpha((int) button.getAlpha());
                        holder.headlineView.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_gray));
                    }

                    // The click runs the button's expand Runnable if it has one; a button without
                    // one does nothing.
                    holder.itemView.setOnClickListener(v -> {
                        if (button.getExpand() != null) {
                            button.getExpand().run();
                        }
                    });
                }

                @NonNull
                @Override
                public CardButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    // 创建视图
                    View itemView = inflater.inflate(R.layout.item_menu_pager, parent, false);
                    return new CardButtonViewHolder(itemView);
                }

                @Override
                public int getItemCount() {
                    return items == null ? 0 : items.size();
                }
            });
        }
    }

    static class CardButtonViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView iconView;
        TextView headlineView;

        CardButtonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.item_card_button_image);
            headlineView = itemView.findViewById(R.id.item_card_button_headline);
        }

    }
}
