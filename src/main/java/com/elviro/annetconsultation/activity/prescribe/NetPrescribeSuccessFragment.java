/*
 * Full-screen page shown after a prescription succeeds. Both the back icon and the return-to-list
 * button just dismiss the dialog. The layout is inflated once and cached in rootView, and
 * initViews wires the two buttons on that first inflation.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.hospital.szykyy.R;

/**
 * 类名：NetPrescribeSuccessFragment.java
 * 功能：处方成功页面
 */
public class NetPrescribeSuccessFragment extends BaseFullScreenDialogFragment {
    private ImageButton ivBack;
    private Button btnReturnList;
    private View rootView;
    
    private void initViews(View view) {
        // These casts require the layout to declare the IDs as an ImageButton and a Button; any
        // other widget type throws ClassCastException.
        ivBack = (ImageButton) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this::onBackClick);
        btnReturnList = (Button) view.findViewById(R.id.btn_return_list);
        btnReturnList.setOnClickListener(this::onReturnListClick);
    }
    
    @SuppressWarnings("UnusedParameters")
    private void onBackClick(View view) {
        dismiss();
    }
    
    @SuppressWarnings("UnusedParameters")
    private void onReturnListClick(View view) {
        // Closes only this dialog, exactly as the back icon does.
        dismiss();
    }
    
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflating only when rootView is null keeps the listeners from being attached twice if
        // onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_net_prescribe_success,
                    container,
                    false);
            initViews(rootView);
        }
        return rootView;
    }
}
