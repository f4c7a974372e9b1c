/*
 * Full-screen dialog for drug usage details. It inflates its layout on the first onCreateView call
 * and returns that same view afterward; initViews has an empty body.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.hospital.szykyy.R;

/**
 * 类名：NetDrugDetailsFragment.java
 * 功能：用药详情。
 */
public class NetDrugDetailsFragment extends BaseFullScreenDialogFragment {
    @SuppressWarnings("FieldCanBeLocal")
    private View rootView;
    
    private void initViews(View view) {
        
        
    }
    
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflation happens only while rootView is null, so a reused instance returns the view it
        // already built.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_net_drug_detail, container, false);
            initViews(rootView);
        }
        return rootView;
    }
    
    
}
