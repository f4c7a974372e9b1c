/*
 * Shows a full-screen dialog with seven filter conditions that toggle on and off, plus reset and
 * OK buttons. A condition click flips one flag in the shared FilterState and restyles that
 * condition. It then restyles both buttons by whether any condition is on. Reset and OK both clear
 * every flag and repaint all nine views, and OK also dismisses the dialog. bindViews must run
 * before any handler or resetFilter, because they all use the TextView fields it fills.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.hospital.szykyy.R;

/**
 * 筛选会话视图
 */
public class FilterConsultingFragment extends BaseFullScreenDialogFragment {

    /**
     * Holds the inflated layout so that later onCreateView calls reuse it, and inflation and
     * listener wiring happen only once per fragment instance.
     */
    private View rootView;

    /**
     * The first four fields map to the group-1 ids (1_1 to 1_4) and the next three to the group-2
     * ids (2_1 to 2_3), so the field numbering runs across both groups.
     */
    private TextView conditionOneView;
    private TextView conditionTwoView;
    private TextView conditionThreeView;
    private TextView conditionFourView;
    private TextView conditionFiveView;
    private TextView conditionSixView;
    private TextView conditionSevenView;
    private TextView resetView;
    private TextView okView;

    /**
     * Created with the fragment, so selections last as long as the reused view but are not written
     * to any Bundle.
     */
    private final FilterState filterState = new FilterState();

    /**
     * Looks up and stores each view, then wires it to its handler. The close icon only gets a
     * listener and is not kept in a field.
     */
    private void bindViews(View v) {
        conditionOneView = v.findViewById(R.id.conversation_filter_condition_1_1);
        conditionTwoView = v.findViewById(R.id.conversation_filter_condition_1_2);
        conditionThreeView = v.findViewById(R.id.conversation_filter_condition_1_3);
        conditionFourView = v.findViewById(R.id.conversation_filter_condition_1_4);
        conditionFiveView = v.findViewById(R.id.conversation_filter_condition_2_1);
        conditionSixView = v.findViewById(R.id.conversation_filter_condition_2_2);
        conditionSevenView = v.findViewById(R.id.conversation_filter_condition_2_3);
        resetView = v.findViewById(R.id.conversation_filter_reset);
        okView = v.findViewById(R.id.conversation_filter_ok);

        v.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        conditionOneView.setOnClickListener(this::onConditionOneClick);
        conditionTwoView.setOnClickListener(this::onConditionTwoClick);
        conditionThreeView.setOnClickListener(this::onConditionThreeClick);
        conditionFourView.setOnClickListener(this::onConditionFourClick);
        conditionFiveView.setOnClickListener(this::onConditionFiveClick);
        conditionSixView.setOnClickListener(this::onConditionSixClick);
        conditionSevenView.setOnClickListener(this::onConditionSevenClick);
        resetView.setOnClickListener(this::onResetClick);
        okView.setOnClickListener(this::onOkClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * All seven condition handlers work the same way: flip the flag, then pass the new value to
     * updateCondition. For example, from all false, one click sets conditionOneSelected to true,
     * and both buttons switch to the selected style.
     */
    private void onConditionOneClick(View v) {
        filterState.conditionOneSelected = !filterState.conditionOneSelected;
        filterState.updateCondition(conditionOneView, filterState.conditionOneSelected);
    }

    private void onConditionTwoClick(View v) {
        filterState.conditionTwoSelected = !filterState.conditionTwoSelected;
        filterState.updateCondition(conditionTwoView, filterState.conditionTwoSelected);
    }

    private void onConditionThreeClick(View v) {
        filterState.conditionThreeSelected = !filterState.conditionThreeSelected;
        filterState.updateCondition(conditionThreeView, filterState.conditionThreeSelected);
    }

    private void onConditionFourClick(View v) {
        filterState.conditionFourSelected = !filterState.conditionFourSelected;
        filterState.updateCondition(conditionFourView, filterState.conditionFourSelected);
    }

    private void onConditionFiveClick(View v) {
        filterState.conditionFiveSelected = !filterState.conditionFiveSelected;
        filterState.updateCondition(conditionFiveView, filterState.conditionFiveSelected);
    }

    private void onConditionSixClick(View v) {
        filterState.conditionSixSelected = !filterState.conditionSixSelected;
        filterState.updateCondition(conditionSixView, filterState.conditionSixSelected);
    }

    private void onConditionSevenClick(View v) {
        filterState.conditionSevenSelected = !filterState.conditionSevenSelected;
        filterState.updateCondition(conditionSevenView, filterState.conditionSevenSelected);
    }

    private void onResetClick(View v) {
        resetFilter();
    }

    /**
     * resetFilter runs before dismiss, so the reused view shows no selection when the dialog
     * reopens.
     */
    private void onOkClick(View v) {
        resetFilter();
        dismiss();
    }

    /**
     * After clearing, every condition is repainted with false, and hasAnySelected() is also false.
     * Everything therefore returns to the plain drawables and white text.
     */
    private void resetFilter() {
        filterState.clearSelections();
        filterState.applyConditionStyle(conditionOneView, filterState.conditionOneSelected);
        filterState.applyConditionStyle(conditionTwoView, filterState.conditionTwoSelected);
        filterState.applyConditionStyle(conditionThreeView, filterState.conditionThreeSelected);
        filterState.applyConditionStyle(conditionFourView, filterState.conditionFourSelected);
        filterState.applyConditionStyle(conditionFiveView, filterState.conditionFiveSelected);
        filterState.applyConditionStyle(conditionSixView, filterState.conditionSixSelected);
        filterState.applyConditionStyle(conditionSevenView, filterState.conditionSevenSelected);
        filterState.applyButtonStyle(resetView, filterState.hasAnySelected());
        filterState.applyButtonStyle(okView, filterState.hasAnySelected());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls return the same View with its listeners and
        // current styles.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_filter_conversation, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    /**
     * Non-static so its methods can reach the fragment's resetView and okView. All flags start
     * false.
     */
    private class FilterState {
        private boolean conditionOneSelected = false;
        private boolean conditionTwoSelected = false;
        private boolean conditionThreeSelected = false;
        private boolean conditionFourSelected = false;
        private boolean conditionFiveSelected = false;
        private boolean conditionSixSelected = false;
        private boolean conditionSevenSelected = false;

        /**
         * hasAnySelected is read after the caller has flipped its flag, so the buttons follow the
         * latest state.
         */
        private void updateCondition(TextView v, boolean isSelected) {
            applyConditionStyle(v, isSelected);
            applyButtonStyle(resetView, filterState.hasAnySelected());
            applyButtonStyle(okView, filterState.hasAnySelected());
        }
        /**
         * Selected means the select drawable with blue text, and unselected means the plain
         * drawable with white text. Colours are resolved through the context returned by
         * CCPApplication.getInstance().
         */
        private void applyConditionStyle(TextView v, boolean isSelected) {
            v.setBackgroundResource(isSelected ? R.drawable.shape_conversation_filter_condition_select : R.drawable.shape_conversation_filter_condition);
            v.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), isSelected ? R.color.blue : R.color.white));
        }
        /**
         * Here isSelected means at least one condition is on.
         */
        private void applyButtonStyle(TextView v, boolean isSelected) {
            v.setBackgroundResource(isSelected ? R.drawable.shape_conversation_filter_btn_select : R.drawable.shape_conversation_filter_btn);
            v.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), isSelected ? R.color.blue : R.color.white));
        }
        /**
         * False only when all seven flags are false.
         */
        boolean hasAnySelected() {
            return conditionOneSelected || conditionTwoSelected || conditionThreeSelected || conditionFourSelected || conditionFiveSelected || conditionSixSelected || conditionSevenSelected;
        }
        /**
         * Only changes state, so the caller must repaint the views afterwards.
         */
        void clearSelections() {
            conditionOneSelected = conditionTwoSelected = conditionThreeSelected = conditionFourSelected = conditionFiveSelected = conditionSixSelected = conditionSevenSelected = false;
        }
    }


}
