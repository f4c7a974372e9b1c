package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.List;

/**
 * Where the chosen pictures of a record go: one row per picture kind, in the order the record
 * lists its kinds. The listener gets the row's position; {@link #getFolderNames()} gives the kind's
 * code at that position.
 */
public class FolderPopupWindow extends BottomMenuPopup {

    private static final List<String> FOLDERS = Arrays.asList(
            "1", "2", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21");

    public FolderPopupWindow(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity);
        for (int i = 0; i < FOLDERS.size(); i++) {
            final int position = i;
            addRow("分类 " + FOLDERS.get(i), android.view.View.NO_ID,
                    v -> listener.onItemClick(null, v, position, position));
        }
    }

    /** 各行对应的分类代码 */
    public List<String> getFolderNames() {
        return FOLDERS;
    }
}
