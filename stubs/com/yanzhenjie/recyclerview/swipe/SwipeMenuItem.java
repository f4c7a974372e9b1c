// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): Central serves only 1.1.4, whose
// API differs (no SwipeMenuAdapter, another click listener), so the 1.0.x API the app calls is written here.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.ViewGroup;

public class SwipeMenuItem {
    final Context context;
    int background;
    int image;
    String text;
    int textColor;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) { background = resId; return this; }
    public SwipeMenuItem setImage(int resId) { image = resId; return this; }
    public SwipeMenuItem setText(String text) { this.text = text; return this; }
    public SwipeMenuItem setTextColor(int color) { textColor = color; return this; }
    public SwipeMenuItem setWidth(int width) { this.width = width; return this; }
    public SwipeMenuItem setHeight(int height) { this.height = height; return this; }
}
