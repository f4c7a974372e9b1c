/*
 * Full-screen dialog in which staff type a reason for rejecting a refund. Confirm trims the input
 * and refuses a blank reason. Otherwise it hands the reason to the host's handleRefund with state
 * 30 when the host is RefundApplicationDetailActivity, then closes. Back closes without sending
 * anything.
 */
package com.elviro.annetconsultation.activity.refundapplicationdetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

public class RefuseRefundFragment extends BaseFullScreenDialogFragment {
    /**
     * Tag the detail activity uses to find an existing instance and to show this one.
     */
    public static final String REFUSE_REFUND_FRAGMENT_TAG = "RefuseRefundFragmentTag";
    /**
     * Cached so that later onCreateView calls return the same view instead of inflating it again;
     * initViews rebinds the listeners each time.
     */
    View rootView;
    private TextView confirmText;
    private TextInputEditText contentInput;

    private void initViews(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        confirmText = view.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this::onConfirmClick);
        contentInput = view.findViewById(R.id.et_content);
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        submitRefuse();
    }

    private void submitRefuse() {
        String explain = contentInput.getText().toString().trim();
        // Checked after trimming, so input made only of spaces is rejected as well.
        if (CommonUtil.isBlank(explain)) {
            ToastUtils.show("驳回理由不能为空");
            return;
        }
        FragmentActivity activity = getActivity();
        // With any other host nothing is sent, but the dialog still dismisses.
        if (activity instanceof RefundApplicationDetailActivity) {
            ((RefundApplicationDetailActivity) activity).handleRefund(30, explain);
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this callback, so it can be stretched to fill the screen in
        // both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_refuse_refund, container, false);
        initViews(rootView);
        return rootView;
    }
}
