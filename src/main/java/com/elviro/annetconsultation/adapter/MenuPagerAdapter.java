/*
 * Pages a flat list of card buttons through a ViewPager, eight to a page as two rows of four. Each
 * page is its own RecyclerView with a four-column grid, built from a slice of the list. mPager
 * maps each page position to the RecyclerView made for it. notifyIndex uses that map to swap one
 * button in place and redraw only its cell, without rebuilding the page.
 */
package com.elviro.annetconsultation.adapter;

import android.annotation.SuppressLint;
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
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CardButtonBean;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerAdapter extends PagerAdapter {
    //行数
    private final int rowCount = 2;
    //列数
    private final int columnsCount = 4;
    /**
     * Filled by instantiateItem. destroyItem does not remove entries, so a page position keeps its
     * last holder until that page is built again.
     */
    private final SparseArray<ItemHolder> mPager = new SparseArray<>();
    private final List<CardButtonBean<Runnable>> cardButtonBeans;

    public MenuPagerAdapter( List<CardButtonBean<Runnable>> cardButtonBeans ) {
        this.cardButtonBeans = cardButtonBeans;
    }

    /**
     * Pages needed for all beans, rounding up. Example: 10 beans over 8 slots gives 10 / 8 = 1,
     * plus 1 for the remainder of 2, so 2 pages. A null list gives 0.
     */
    @Override
    public int getCount() {
        return cardButtonBeans == null ? 0 : cardButtonBeans.size() / ( rowCount * columnsCount ) +
               ( cardButtonBeans.size() % ( rowCount * columnsCount ) == 0 ? 0 : 1 );
    }

    /**
     * Pages are keyed by the page view itself, the ItemHolder returned from instantiateItem, so
     * the key and the view are the same object.
     */
    @Override
    public boolean isViewFromObject( @NonNull View view, @NonNull Object object ) {
        return view.equals( object );
    }

    @Override
    public void destroyItem( @NonNull ViewGroup container, int position, @NonNull Object object ) {
        container.removeView( (View) object );
    }

    @NonNull
    @Override
    public Object instantiateItem( @NonNull ViewGroup container, int position ) {
        // Copies the slice [position * 8, (position + 1) * 8), cut at the list end. Example: with
        // 10 beans, page 1 gets indexes 8 and 9.
        ArrayList<CardButtonBean<Runnable>> cardButtonBeanList = new ArrayList<>();
        for ( int i = position * ( rowCount * columnsCount ); i < ( position + 1 ) * ( rowCount * columnsCount ) &&
                                                              i < cardButtonBeans.size(); i++ ) {
            cardButtonBeanList.add( cardButtonBeans.get( i ) );
        }

        ItemHolder itemHolder = new ItemHolder( container.getContext(), cardButtonBeanList, columnsCount );
        container.addView( itemHolder, 0 );
        // Storing the holder by position lets notifyIndex find the page later. Building a page
        // again for the same position replaces the old entry.
        mPager.append( position, itemHolder );
        return itemHolder;
    }

    /**
     * Replaces the bean at index in the full list, then, if that page has a holder, in its slice
     * too, and redraws only that cell. Example: index 11 maps to page 11 / 8 = 1, cell 11 % 8 = 3.
     * An index at or past the list size does nothing.
     */
    public void notifyIndex( CardButtonBean<Runnable> cardButtonBean, int index ) {
        if ( cardButtonBeans != null && cardButtonBeans.size() > index ) {
            cardButtonBeans.remove( index );
            cardButtonBeans.add( index, cardButtonBean );
            int pageIndex = index / ( rowCount * columnsCount );
            int itemIndex = index % ( rowCount * columnsCount );
            ItemHolder itemHolder = mPager.get( pageIndex );
            if ( itemHolder != null && itemHolder.pageBeans != null && itemHolder.pageBeans.size() > itemIndex ) {
                // pageBeans is the same list the page adapter binds from, so this set is what the
                // rebind shows.
                itemHolder.pageBeans.set( itemIndex, cardButtonBean );
                RecyclerView.Adapter adapter = itemHolder.getAdapter();
                adapter.notifyItemChanged( itemIndex );
            }
        }
    }

    @SuppressLint( "ViewConstructor" )
    static class ItemHolder extends RecyclerView {
        private final List<CardButtonBean<Runnable>> pageBeans;

        /**
         * The list is used as given, not copied. Both pageBeans and the inner adapter read this
         * one list.
         */
        private ItemHolder( @NonNull Context context, List<CardButtonBean<Runnable>> cardButtonBeans, int columnsCount ) {
            super( context );
            pageBeans = cardButtonBeans;
            setLayoutManager( new GridLayoutManager( context, columnsCount ) );
            setAdapter( new Adapter<MViewHolder>() {
                @NonNull
                @Override
                public MViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
                    View itemView = LayoutInflater.from( parent.getContext() )
                            .inflate( R.layout.item_card_button, parent, false );

                    return new MViewHolder( itemView );
                }

                @Override
                public void onBindViewHolder( @NonNull MViewHolder holder, int position ) {
                    CardButtonBean<Runnable> cardButtonBean = cardButtonBeans.get( position );
                    int icSrc = cardButtonBean.getIcSrc();
                    String headline = cardButtonBean.getHeadline();
                    String subhead = cardButtonBean.getSubhead();
                    if ( holder.icSrcView != null ) holder.icSrcView.setImageResource( icSrc );
                    if ( holder.headlineView != null && headline != null ) holder.headlineView.setText( headline );
                    // Holders are reused, so an absent subhead must hide the view, set to GONE so
                    // it takes no space. A present one must show it again.
                    if ( holder.subheadView != null ) {
                        if ( subhead != null ) {
                            holder.subheadView.setVisibility( View.VISIBLE );
                            holder.subheadView.setText( subhead );
                        }
                        else {
                            holder.subheadView.setVisibility( View.GONE );
                        }
                    }
                    // A nonzero alpha marks the button as dimmed. The float is cut to an int for
                    // the icon's alpha, and the headline turns gray. A zero alpha leaves the
                    // holder as it is.
                    if ( cardButtonBean.getAlpha() != 0.0f ) {
                        holder.icSrcView.setImageAlpha( (int) cardButtonBean.getAlpha() );
                        holder.headlineView
                                .setTextColor( CCPApplication.getInstance().getResources()
                                                       .getColor( R.color.common_font_gray ) );
                    }
                    // 设置点击
                    holder.rootView.setOnClickListener( view -> {
                        // A bean with no Runnable still takes the click but does nothing.
                        if ( cardButtonBean.getExpand() != null ) cardButtonBean.getExpand().run();
                    } );
                }

                @Override
                public int getItemCount() {
                    return cardButtonBeans == null ? 0 : cardButtonBeans.size();
                }
            } );
        }
    }

    /**
     * The findViewById lookups give null when item_card_button lacks an id, which is why binding
     * checks most of these fields first.
     */
    static class MViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icSrcView;
        TextView headlineView;
        TextView subheadView;

        MViewHolder( View itemView ) {
            super( itemView );
            rootView = itemView;
            icSrcView = itemView.findViewById( R.id.item_card_button_image );
            headlineView = itemView.findViewById( R.id.item_card_button_headline );
            subheadView = itemView.findViewById( R.id.item_card_button_subhead );
        }
    }
}
