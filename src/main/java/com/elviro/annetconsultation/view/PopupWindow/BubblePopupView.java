/*
 * Maps the older long-press menu API onto ActionPopup. The two setters hand their values to
 * ActionPopup's setters. showPopupListWindow wraps a PopupListListener in an ActionPopupListener,
 * so callers keep the old callback names.
 */
package com.elviro.annetconsultation.view.PopupWindow;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.view.popup.ActionPopup;

import java.util.List;

/**
 * The older name of {@link ActionPopup}: the long-press menu bubble.
 */
public class BubblePopupView extends ActionPopup {

    /**
     * showPopupList decides whether the menu may open for the pressed view and position;
     * onPopupListClick receives the pressed view, its position and the index of the chosen menu
     * row.
     */
    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public BubblePopupView(Context context) {
        super(context);
    }

    public void setShowTouchLocation(boolean show) {
        setFlag(show);
    }

    public void setmReversalHeight(int dp) {
        setSize(dp);
    }

    public void showPopupListWindow(View anchorView, int contextPosition, float rawX, float rawY,
                                    List<String> items, final PopupListListener listener) {
        // All arguments pass through unchanged, and each ActionPopupListener callback forwards its
        // three arguments in the same order to the matching old method.
        show(anchorView, contextPosition, rawX, rawY, items, new ActionPopupListener() {
            @Override
            public boolean canShow(View rootView, View view, int position) {
                return listener.showPopupList(rootView, view, position);
            }

            @Override
            public void onItemClick(View view, int position, int menuItemPosition) {
                listener.onPopupListClick(view, position, menuItemPosition);
            }
        });
    }
}
