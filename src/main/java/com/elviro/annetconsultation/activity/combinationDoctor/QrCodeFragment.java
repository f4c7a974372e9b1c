/*
 * Dialog that fetches and shows a QR code, either for a whole combination (team) or for one member
 * doctor of it. newInstance stores the title, combination id, doctor id and mode flag in the
 * arguments, and each later step reads them from there. onViewCreated binds the views and starts
 * loadQrCode, which picks the endpoint by mode and shows a waiting dialog. The reply holds either
 * an image URL or base64 image data, and onQrCodeResponse puts it into qrCodeImage. The refresh
 * button repeats the same request.
 */
package com.elviro.annetconsultation.activity.combinationDoctor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.QRCodeSharingActivity;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.FeatureSwitch;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import org.json.JSONObject;

public class QrCodeFragment extends BaseFullScreenDialogFragment {

    private ImageView qrCodeImage;

    private void onQrCodeResponse(JSONObject jsonObject) {
        DialogUtil.dismissAll();
        // A reply without a "code" field defaults to -1, so it is treated as an error and its
        // "error" text is toasted.
        int code = jsonObject.optInt("code", -1);
        if (code == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            String type = data.optString("type");
            String content = data.optString("data");
            // Only the "url" and "stream" types change the image; any other type leaves the
            // previous image in place.
            if (type.equals("url")) {
                UiUtils.loadImage(content, qrCodeImage);
            } else if (type.equals("stream")) {
                Bitmap bitmap = QRCodeSharingActivity.decodeBase64Bitmap(content);
                qrCodeImage.setImageBitmap(bitmap);
            }
        } else {
            ToastUtils.showToast(jsonObject.optString("error"));
        }
        LogUtils.logMessage(jsonObject.toString());
    }

    private void onRefreshClick(View view) {
        loadQrCode();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void loadQrCode() {

        if (getArguments() == null) {
            return;
        }

        String url;
        // With no flag stored, the team code is the default. As an example, hospital id H and
        // combination 7 give ".../createQRCode/H/7", while member mode appends "/" and the doctor
        // id. A missing combination id becomes 0.
        if (getArguments().getBoolean("isCombinationCode", true)) {
            url = "https://api.example/v2/doctorCombination/createQRCode/" + FeatureSwitch.getHospitalId() + "/" + getArguments().getLong("combinationId", 0L);
        } else {
            url = "https://api.example/v2/doctorCombination/member/createQRCode/" + FeatureSwitch.getHospitalId() + "/" + getArguments().getLong("combinationId", 0L) + "/" + getArguments().getString("doctorId");
        }

        // The waiting dialog is closed by DialogUtil.dismissAll in both the success and the error
        // callback.
        DialogUtil.showWaitingDialog(getActivity());

        VolleyRequestManager.getInstance().postJson(url, this::onQrCodeResponse, error -> {
            DialogUtil.dismissAll();
            LogUtils.handleVolleyError(error);
            ToastUtils.showToast("加载二维码异常");
        });

    }

    /**
     * The argument keys set here must match the ones read in loadQrCode and onViewCreated.
     */
    public static QrCodeFragment newInstance(String title, Long combinationId, String doctorId, boolean isCombinationCode) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putLong("combinationId", combinationId);
        bundle.putString("doctorId", doctorId);
        bundle.putBoolean("isCombinationCode", isCombinationCode);

        QrCodeFragment fragment = new QrCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window is centred once it exists, which is after the hosting activity is
        // created.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        qrCodeImage = view.findViewById(R.id.iv_qr_code);
        view.findViewById(R.id.tv_refresh).setOnClickListener(this::onRefreshClick);
        // qrCodeImage is assigned before loadQrCode, because the response callback writes into it.
        loadQrCode();
        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        if (getArguments() != null) {
            TextView typeText = view.findViewById(R.id.tv_qr_code_type);
            if (getArguments().getBoolean("isCombinationCode", true)) {
                typeText.setText("团队码");
            } else {
                typeText.setText("团队成员码");
            }

            TextView titleText = view.findViewById(R.id.title);
            titleText.setText(getArguments().getString("title"));
        }
    }
}
