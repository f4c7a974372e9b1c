/*
 * Row holder shared by ListView and RecyclerView code. get reuses the holder tagged on a recycled
 * ListView row or inflates a new one, and create always inflates one for RecyclerView. getView
 * caches child lookups by id, and the setters use it and return this for chaining. resolveColor is
 * package-visible so CommonViewHolder2 can reuse its rule.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的条目 ViewHolder：列表（ListView）用 {@link #get} 复用 convertView，RecyclerView 用 {@link #create}。
 * 条目里的控件按 id 查找一次后缓存。
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int mPosition;

    public CommonViewHolder(@NonNull View itemView) {
        super(itemView);
        this.convertView = itemView;
        // The tag is how get recovers this holder from a recycled convertView.
        itemView.setTag(this);
    }

    /**
     * ListView 条目：convertView 为空时按 layoutId 新建，否则取出它保存的 holder。
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        // A convertView tagged with anything other than this class is not reused, and a fresh row
        // is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            // attachToRoot is false because the ListView adds the returned view itself. The parent
            // is still passed so the layout params of the row's root apply.
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(view);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        // Updated on every get, because a reused holder still carries the position of the row it
        // last showed.
        holder.mPosition = position;
        return holder;
    }

    /** RecyclerView 条目 */
    public static CommonViewHolder create(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CommonViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A found view is cached. An id with no match yields null, so it is looked up again on
        // each call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked. A mismatched view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    /** 条目在列表中的位置（ListView） */
    public int getmPosition() {
        return mPosition;
    }

    /**
     * 文字：空值显示为空串，其他对象显示其字符串形式。
     */
    public CommonViewHolder setText(int viewId, Object text) {
        TextView view = getView(viewId);
        // String.valueOf converts any object, so an Integer 5 shows as "5".
        view.setText(text == null ? "" : String.valueOf(text));
        return this;
    }

    /**
     * hideWhenEmpty 为 true 时，空文字的控件隐藏，否则显示。
     */
    public CommonViewHolder setText(int viewId, String text, boolean hideWhenEmpty) {
        TextView view = getView(viewId);
        view.setText(text == null ? "" : text);
        boolean empty = text == null || text.isEmpty();
        // An empty text with the flag true gives GONE, and with it false gives VISIBLE, which also
        // shows again a row hidden earlier by recycling.
        view.setVisibility(hideWhenEmpty && empty ? View.GONE : View.VISIBLE);
        return this;
    }

    /** 颜色字符串，如 "#DE000000" */
    public CommonViewHolder setTextColor(int viewId, String color) {
        TextView view = getView(viewId);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // nothing here catches it.
        view.setTextColor(Color.parseColor(color));
        return this;
    }

    /** 颜色资源 id 或颜色值 */
    public CommonViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(resolveColor(view.getContext(), color));
        return this;
    }

    /**
     * Treats an int whose top byte is 0x7f as a color resource id and anything else as a color
     * value. For example, 0x7f060012 is resolved through the resources, while 0xFF2196F3 is
     * returned as given.
     */
    static int resolveColor(Context context, int color) {
        // 资源 id 形如 0x7fxxxxxx；颜色值带不透明度，最高字节不会是 0x7f 以外的资源包号时也按颜色处理
        if ((color >>> 24) == 0x7f) {
            try {
                // If no resource matches, for example for a half-transparent color value such as
                // 0x7fFF0000, the exception is caught and the int is used as the color.
                return ContextCompat.getColor(context, color);
            } catch (Exception ignored) {
                return color;
            }
        }
        return color;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImage(int viewId, int resId) {
        return setImageResource(viewId, resId);
    }

    public CommonViewHolder setBackground(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // GONE rather than INVISIBLE, so a hidden view gives up its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
