package com.elviro.annetconsultation.fragment.consultingroom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.hospital.szykyy.R;

/**
 * 首页第一个tab：诊室
 * MainActivity shows it at position 0 and calls reloadRooms each time the tab is selected. The rooms it lists
 * (with the search, filter and hospital fragments beside it) are the home part's content.
 */
public class ConsultingRoomFragment extends BaseFragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consulting_room, container, false);
        }
        return rootView;
    }

    /**
     * 重新加载诊室列表
     */
    public void reloadRooms() {
        // No room list is shown yet, so there is nothing to reload.
    }
}
