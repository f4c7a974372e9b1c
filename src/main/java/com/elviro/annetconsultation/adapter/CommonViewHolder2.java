/*
 * Row holder for BaseListAdapter. get reuses the holder tagged on a recycled row or inflates a new
 * one through the private constructor. getView caches child lookups by id, and the setters use it
 * and return this for chaining. Its int setTextColor follows the same resource-or-color rule as
 * CommonViewHolder.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * {@link BaseListAdapter} 的条目 ViewHolder：复用 convertView，控件按 id 查找一次后缓存。
 */
public class CommonViewHolder2 {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    /**
     * Private, so holders come only from get, which keeps the view and its tag paired.
     */
    private CommonViewHolder2(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get recover this holder when ListView hands the row back as convertView.
        convertView.setTag(this);
    }

    public static CommonViewHolder2 get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder2 holder;
        // A recycled view carrying a different tag is not reused, and a new row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder2)) {
            holder = new CommonViewHolder2(context, parent, layoutId);
        } else {
            holder = (CommonViewHolder2) convertView.getTag();
        }
        // Reset on every get, because a reused holder still carries the position of its previous
        // row.
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Found views are cached. A missing id returns null and is searched again next time.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * 文字：空值显示为空串，其他对象显示其字符串形式。
     */
    public CommonViewHolder2 setText(int viewId, Object text) {
        TextView view = getView(viewId);
        view.setText(text == null ? "" : String.valueOf(text));
        return this;
    }

    /**
     * hideWhenEmpty 为 true 时，空文字的控件隐藏，否则显示。
     */
    public CommonViewHolder2 setText(int viewId, String text, boolean hideWhenEmpty) {
        TextView view = getView(viewId);
        view.setText(text == null ? "" : text);
        // With the flag true, null or "" hides the view. Otherwise the view is made visible,
        // undoing a hide left by recycling.
        boolean empty = text == null || text.isEmpty();
        view.setVisibility(hideWhenEmpty && empty ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonViewHolder2 setTextWithFlag(int viewId, String text, boolean hideWhenEmpty) {
        // Same behavior as setText with the visibility flag.
        return setText(viewId, text, hideWhenEmpty);
    }

    public CommonViewHolder2 setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder2 setTextColor(int viewId, String color) {
        TextView view = getView(viewId);
        // An unparsable string makes Color.parseColor throw IllegalArgumentException.
        view.setTextColor(Color.parseColor(color));
        return this;
    }

    /** 颜色资源 id 或颜色值 */
    public CommonViewHolder2 setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        // Uses CommonViewHolder.resolveColor, so a value with top byte 0x7f is first looked up as
        // a resource and otherwise used as a color.
        view.setTextColor(CommonViewHolder.resolveColor(view.getContext(), color));
        return this;
    }

    public CommonViewHolder2 setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
