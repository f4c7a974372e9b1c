// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe): Central serves only 1.1.4, whose
// API differs (no SwipeMenuAdapter, another click listener), so the 1.0.x API the app calls is written here.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
