/*
 * Full-screen dialog that tells the user about an on-duty schedule or about missing hospital data,
 * chosen by an int type in the arguments. showOnDutyTip reuses the fragment found under the tag.
 * If that fragment is already added, it only swaps the type and redraws; otherwise it sets fresh
 * arguments and shows the dialog. updateContent does nothing until the view exists, and
 * onCreateView calls it once after binding the views, so content is drawn whichever happens first.
 * The close icon and the acknowledge button both dismiss the dialog.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

public class OnDutyTipFragment extends BaseFullScreenDialogFragment {

    View rootView;
    private ImageView tipImage;
    private TextView titleView;
    private TextView contentView;

    /**
     * A null manager is ignored. Example: calling with type 2 while the dialog is showing under
     * the same tag switches it to the no-data notice without opening a second dialog.
     */
    public static void showOnDutyTip(FragmentManager fragmentManager, String tag, int type) {
        if (fragmentManager == null) return;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new OnDutyTipFragment();
        }
        // An added fragment without arguments keeps none, and updateContent then shows a toast and
        // dismisses it.
        if (fragment.isAdded()) {
            Bundle args = fragment.getArguments();
            if (args != null) args.putInt("type_data_key", type);
            ((OnDutyTipFragment) fragment).updateContent();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type_data_key", type);
        fragment.setArguments(bundle);
        ((OnDutyTipFragment) fragment).updateContent();
        ((OnDutyTipFragment) fragment).show(fragmentManager, tag);
    }

    private void bindViews(View rootView) {
        tipImage = rootView.findViewById(R.id.iv_tip_bg);
        titleView = rootView.findViewById(R.id.tv_tip_title);
        contentView = rootView.findViewById(R.id.tv_tip_content);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        rootView.findViewById(R.id.btn_i_know).setOnClickListener(this::onKnowClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onKnowClick(View view) {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept. updateContent runs here because calls made
        // before inflation return early.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_on_duty_tip, container, false);
            bindViews(rootView);
            updateContent();
        }
        return rootView;
    }

    /**
     * Types 0 and 1 share the same message with a different image and title. Type 2 adds the
     * hospital name when one is set. Any other type leaves the views as they were.
     */
    public void updateContent() {
        if (rootView == null) return;
        Bundle bundle = getArguments();
        // Missing arguments close the dialog with an error toast.
        if (bundle == null) {
            ToastUtils.show("数据异常");
            dismiss();
            return;
        }
        int bundleData = bundle.getInt("type_data_key", 0);
        if (bundleData == 0) {
            tipImage.setImageResource(R.drawable.bg_alert_pic_message);
            UiUtils.setTextSafe(titleView, "默认消息");
            UiUtils.setTextSafe(contentView, "今天您作为会诊专家有排班，请关注APP通知及短信通知，如有会诊请求，请及时响应。");
        } else if (bundleData == 1) {
            tipImage.setImageResource(R.drawable.bg_alert_pic_notice);
            UiUtils.setTextSafe(titleView, "您今天有会诊排班哦～");
            UiUtils.setTextSafe(contentView, "今天您作为会诊专家有排班，请关注APP通知及短信通知，如有会诊请求，请及时响应。");
        } else if (bundleData == 2) {
            tipImage.setImageResource(R.drawable.bg_alert_pic_lock);
            UiUtils.setTextSafe(titleView, "暂无数据");
            // With no hospital or a blank hospital name, the notice is shown without the name
            // prefix.
            if (UserSession.getCurrentUser().getHospital() == null || CommonUtil.isBlank(UserSession.getCurrentUser().getHospital().getName())) {
                UiUtils.setTextSafe(contentView, "暂未对接院内患者医疗信息，后续将根据医院安排，逐步接入开放。");
            } else {
                UiUtils.setTextSafe(contentView, UserSession.getCurrentUser().getHospital().getName() + "，暂未对接院内患者医疗信息，后续将根据医院安排，逐步接入开放。");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Once the dialog exists, its window is stretched to fill the screen and centred.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
}
