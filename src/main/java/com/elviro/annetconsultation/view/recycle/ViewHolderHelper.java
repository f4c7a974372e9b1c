/*
 * Wraps a RecyclerView holder with cached view lookups and chainable setters that skip ids the row
 * lacks. from reuses one helper per item view by storing it in a view tag. Repeated binds of the
 * same row therefore share the same cache of views found by id.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * 视图持有者包装器
 */
public class ViewHolderHelper {
    /**
     * Caches views by id. NO_ID maps to the item view itself.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final RecyclerView.ViewHolder holder;

    private ViewHolderHelper(RecyclerView.ViewHolder holder) {
        this.holder = holder;
        views.put(View.NO_ID, holder.itemView);
        // Storing itself on the item view is what lets from return this instance for later binds.
        holder.itemView.setTag(R.id.recycle_holder_helper_tag_key, this);
    }

    /**
     * Creates a helper only when the item view has no helper tag yet.
     */
    public static ViewHolderHelper from(@NonNull RecyclerView.ViewHolder holder) {
        Object objHelper = holder.itemView.getTag(R.id.recycle_holder_helper_tag_key);
        return objHelper instanceof ViewHolderHelper ? (ViewHolderHelper) objHelper : new ViewHolderHelper(holder);
    }

    private void dispatchClick(OnItemClickListener listener, View v) {
        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition());
        }
    }

    public static RecyclerView.ViewHolder createHolder(@NonNull View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the call site. An id that
     * is not found is looked up again on each call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            views.put(id, view = holder.itemView.findViewById(id));
        }
        return (V) view;
    }

    /**
     * The consumer runs only when the view exists, and the call still returns this for chaining.
     */
    public <V extends View> ViewHolderHelper forView(@IdRes int id, ViewConsumer<V> consumer) {
        V view = findView(id);
        if (view != null) consumer.run(view);
        return this;
    }

    public ViewHolderHelper setImage(@IdRes int id, @DrawableRes int resId) {
        ImageView imageView = findView(id);
        if (imageView != null) imageView.setImageResource(resId);
        return this;
    }

    /**
     * Replaces any click listener already on the item view. The position is read at click time.
     */
    public ViewHolderHelper setItemClickListener(OnItemClickListener listener) {
        holder.itemView.setOnClickListener(v -> dispatchClick(listener, v));
        return this;
    }

    public ViewHolderHelper setText(@IdRes int id, CharSequence text) {
        TextView textView = findView(id);
        // Null text is replaced with an empty string, so the old text is cleared rather than left
        // in place.
        if (textView != null) textView.setText(text == null || text.length() == 0 ? "" : text);
        return this;
    }

    public ViewHolderHelper setTextColor(@IdRes int id, @ColorInt int color) {
        TextView textView = findView(id);
        if (textView != null) textView.setTextColor(color);
        return this;
    }

    public ViewHolderHelper setVisible(@IdRes int id, boolean visible) {
        View view = findView(id);
        // Hiding uses GONE, so a hidden view also gives up its layout space.
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public interface ViewConsumer<V extends View> {
        void run(V view);
    }
}
