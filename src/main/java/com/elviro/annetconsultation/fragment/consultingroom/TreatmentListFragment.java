/*
 * Dialog that lists treatments and turns a confirmed one into a consulting-room request.
 * setTreatments may be called before or after the view exists, because the adapter reads the field
 * live and a refresh is triggered only once the view and adapter are built. Tapping a row opens a
 * confirmation dialog whose positive button calls createConsultingRoom, which shows a waiting
 * dialog and posts the request; handleCreateRoomResult or the error callback then closes it. After
 * the activity is created, the window is sized to wrap its content and centred.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Treatment;
import com.elviro.annetconsultation.engine.event.RoomCreatedMarker;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing the treatments passed to setTreatments. Confirming one posts a room-creation
 * request; on success it posts a RoomCreatedMarker on the default EventBus and closes.
 */
public class TreatmentListFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    /**
     * Set from outside through setTreatments and kept by reference; it may be null, which the
     * adapter counts as zero rows.
     */
    private List<Treatment> treatments;
    private RecyclerView treatmentRecycler;
    private RecyclerView.Adapter<TreatmentViewHolder> treatmentAdapter;

    private void initViews(View view) {
        ImageView backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);

        treatmentRecycler = view.findViewById(R.id.lv_list);
        treatmentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        treatmentRecycler.addItemDecoration(new DividerItemDecoration());

        treatmentAdapter = new RecyclerView.Adapter<TreatmentViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull TreatmentViewHolder holder, int position) {
                // Null entries in the list are skipped and nothing is bound for that row.
                Treatment treatment = treatments.get(position);
                if (treatment != null) {
                    String name = treatment.getPatientName();
                    String department = treatment.getResourceName();
                    UiUtils.setTextSafe(holder.nameView, name);
                    UiUtils.setTextSafe(holder.deptView, department);

                    UiUtils.setTextSafe(holder.idView, "诊疗号：" + treatment.getCureNo());
                    // A deal status of "3" shows the first label on the green background, and any
                    // other value shows the second label on blue; getDealStatus is dereferenced
                    // directly, so it must not be null.
                    UiUtils.setTextSafe(holder.statusView, treatment.getDealStatus().equals("3") ? "已诊" : "待诊");
                    holder.statusView.setBackground(getActivity().getResources().getDrawable(treatment.getDealStatus().equals("3") ? R.drawable.shape_green_rounded_rectangle : R.drawable.shape_blue_rounded_rectangle));
                }
            }

            @NonNull
            @Override
            public TreatmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new TreatmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_treatment_list, parent, false));
            }

            @Override
            public int getItemCount() {
                // The null check lets the dialog show before setTreatments has been called.
                return treatments == null ? 0 : treatments.size();
            }
        };

        treatmentRecycler.setAdapter(treatmentAdapter);
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void handleCreateRoomResult(JSONObject object) {
        try {
            // getInt throws when code is missing or not numeric, which lands in the catch and
            // logs; a code that is present but non-zero simply falls through.
            if (object.getInt("code") == 0) {
                String data = object.optString("data");
                // Success needs both code 0 and a non-blank data string; anything else leaves this
                // dialog open with no message.
                if (!CommonUtil.isBlank(data)) {
                    EventBus.getDefault().post(new RoomCreatedMarker());
                    dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logMessage("就诊获取失败：" + e.getMessage());
        }
        // Reached after a success dismissal, blank data, a non-zero code, or a parse failure.
        DialogUtil.dismissAll();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_treatment_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    public void setTreatments(List<Treatment> treatments) {
        this.treatments = treatments;
        // Before the view exists only the field is set, and onBindViewHolder reads it once the
        // adapter attaches, so no refresh is needed then.
        if (rootView != null && treatmentAdapter != null) {
            treatmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the window to its content and centres it; this is skipped when the dialog has no
        // window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * The class is inner, not static, so its click handler can read treatments and call the
     * fragment's methods.
     */
    private class TreatmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView deptView;
        private final TextView idView;
        private final TextView statusView;

        TreatmentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            deptView = itemView.findViewById(R.id.tv_dept);
            idView = itemView.findViewById(R.id.tv_id);
            statusView = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // NO_POSITION comes back while the adapter is mid-update, so the tap is ignored
            // instead of indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The treatment is captured now, so the confirmation acts on the tapped row even if
            // the list changes before the user confirms.
            Treatment treatment = treatments.get(position);
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setLayout(R.layout.view_base_dialog);
            builder.setMessage("确定创建诊室，联系" + treatment.getPatientName() + "患者");
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("确定", (dialog, which) -> onConfirmCreate(treatment, dialog, which));
            builder.create().show();
        }

        private void onConfirmCreate(Treatment treatment, DialogInterface dialog, int which) {
            // The confirmation closes before the request starts, so only the waiting dialog
            // remains visible.
            dialog.dismiss();
            createConsultingRoom(treatment);
        }
    }

    /**
     * The waiting dialog shown here is closed by both callbacks, so both result paths must keep
     * calling DialogUtil.dismissAll.
     */
    private void createConsultingRoom(Treatment treatment) {
        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", UserSession.getInstance().getInfo().getDoctorId());
        param.put("cureNo", treatment.getCureNo());
        param.put("patientName", treatment.getPatientName());
        param.put("patientCardId", treatment.getCureNo());

        DialogUtil.showWaitingDialog(getActivity());

        VolleyRequestManager.getInstance().postJsonWithBody("https://consult.example/thirdparty/partnerclinic/inquiry/add",
                this::handleCreateRoomResult,
                error -> {
                    ToastUtils.show("诊室创建失败");
                    LogUtils.logMessage("诊室创建失败：" + error);
                    DialogUtil.dismissAll();
                }, param);
    }
}
