/*
 * Shows a SzykEmr record in a bottom-sheet dialog, with its BLMC text as title and its BLNR text
 * as content. setEmr may come before or after the view exists. bindData fills the text only when
 * both the kept root view and the record are present, so whichever of setEmr and onCreateView runs
 * last fills it. Tapping the title dismisses the sheet.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.szyk.SzykEmr;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.view.click.ClickCallback;
import com.elviro.hospital.szykyy.R;

public class SzykEmrDetailsFragment extends BottomSheetDialogFragment {

    private SzykEmr emr;
    private TextView titleView;
    private TextView contentView;
    private View rootView;

    private void dismissOnClick(View view) {
        dismiss();
    }

    private void bindData() {
        if (rootView == null) {
            // not created
            return;
        }
        if (emr == null) {
            // record not set
            return;
        }
        UiUtils.setTextSafe(titleView, emr.getBLMC());
        UiUtils.setTextSafe(contentView, emr.getBLNR());
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.tv_emr_title);
        titleView.setOnClickListener(this::dismissOnClick);
        contentView = root.findViewById(R.id.tv_emr_content);
        contentView.setOnClickListener(new ClickCallback() {
            // textSize starts at 0, not 16, so the first double click sets 16, the next sets 24,
            // then 16 again.
            int textSize;

            @Override
            public void onMultiClick(int clickCount) {
                // double click toggles the text size
                if (clickCount == 2) {
                    if (16 == textSize) {
                        textSize = 24;
                    } else {
                        textSize = 16;
                    }
                    contentView.setTextSize(textSize);

                }

            }
        });
    }

    public void setEmr(SzykEmr emr) {
        this.emr = emr;
        bindData();
    }

    @Nullable
    @Override
    public View onCreateView
        (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated and its views bound only once; a later onCreateView reuses the same
        // view and its bound listeners.
        if (null == rootView) {
            rootView =
                inflater.inflate(R.layout.fragment_emr_details, container, false);
            bindViews(rootView);
        } else {
            //if there's a parent, remove root from it.
            ViewParent parent = rootView.getParent();
            // A view may have only one parent, so the kept root is detached from its old container
            // before it is returned for the new one.
            if (null != parent) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(rootView);
            }
        }
        bindData();
        return rootView;
    }
}
