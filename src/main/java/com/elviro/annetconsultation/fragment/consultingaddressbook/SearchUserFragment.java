/*
 * A full-screen dialog where the doctor searches patients by keyword, ticks some of them and saves
 * them under the id held in roomId. Typing non-blank text calls searchPatients, and the result
 * list replaces searchResults and is handed to the CheckablePatientAdapter. Taps toggle membership
 * in selectedUsers, which is kept across searches, and the cancel button becomes a save button
 * while anything is selected. Saving sends the selected ids with addLabelPatient and dismisses
 * whatever the outcome, and onDismiss forwards to the listener given through setDismissListener.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.CheckablePatientAdapter;
import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView backButton;
    private EditText searchEdit;
    private TextView cancelButton;
    private RecyclerView userList;
    private CheckablePatientAdapter selectAdapter;
    /**
     * Each search result replaces this field, so the click listener reads the current field rather
     * than the list the adapter was built with.
     */
    private List<PatientNet> searchResults = new ArrayList<>();
    /**
     * Holds each patient at most once, because a tap adds a patient only when contains finds no
     * equal entry.
     */
    private final List<PatientNet> selectedUsers = new ArrayList<>();
    /**
     * Set only through setRoomId and sent unchanged by saveSelectedUsers.
     */
    private String roomId;
    private String doctorId;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Copies the ids of the selected patients into an array in selection order and sends them. For
     * selectedUsers [A, B], indexOf gives 0 and 1, so the array is [A's id, B's id], which relies
     * on no two entries being equal. The dialog closes on both success and error and shows no
     * message.
     */
    private void saveSelectedUsers() {
        Long[] userIds = new Long[selectedUsers.size()];
        for (PatientNet patientNet : selectedUsers) {
            Long id = patientNet.getId();
            userIds[selectedUsers.indexOf(patientNet)] = id;
        }
        ConsultApi.addLabelPatient(this.roomId, userIds, new ValueCallBack<Object>() {
            @Override
            public void onError(int code, String message) {
                dismiss();
            }

            @Override
            public void onSuccess(Object value) {
                dismiss();
            }
        });

    }


    private void initViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> onBackClick(v));
        backButton.setVisibility(View.GONE);
        searchEdit = view.findViewById(R.id.et_search_content);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only text starts no request and leaves the previous results
                // on screen.
                if (editable != null && !CommonUtil.isBlank(editable.toString())) {
                    searchUsers();
                }
            }
        });
        cancelButton = view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        // 获取RecyclerView
        userList = view.findViewById(R.id.rv_user_list);
        // 创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        userList.setLayoutManager(layoutManager);
        // 设置adapter
        selectAdapter = new CheckablePatientAdapter(searchResults);
        userList.setAdapter(selectAdapter);
        this.selectAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (searchResults.get(position) == null) {
                    return;
                }
                PatientNet patientNet = searchResults.get(position);
                // The check uses equals, so tapping an equal patient from a later search toggles
                // the earlier selection.
                if (selectedUsers.contains(patientNet)) {
                    selectedUsers.remove(patientNet);
                } else {
                    selectedUsers.add(patientNet);
                }

                // The label and colour switch so the same button reads save while anything is
                // selected and cancel when the selection is empty. onCancelClick checks the same
                // size.
                if (selectedUsers.size() > 0) {
                    cancelButton.setText("保存");
                    cancelButton.setTextColor(getResources().getColor(R.color.common_bg_blue));
                } else {
                    cancelButton.setText("取消");
                    cancelButton.setTextColor(getResources().getColor(R.color.advice_gray));
                }

            }
        });
    }


    private void onBackClick(View view) {
        this.dismiss();
    }

    /**
     * With a selection it saves and leaves the dismiss to the save callback, and otherwise it
     * dismisses at once.
     */
    private void onCancelClick(View view) {
        if (selectedUsers.size() > 0) {
            saveSelectedUsers();
        } else {
            this.dismiss();
        }
    }

    private void searchUsers() {
        String keyword = searchEdit.getText().toString().trim();
        if (CommonUtil.isBlank(keyword)) {
            return;
        }
        ConsultApi.searchPatients(this.doctorId, keyword, new ValueCallBack<List<PatientNet>>() {

            @Override
            public void onSuccess(List<PatientNet> nets) {
                // Clears the old list before pointing the field at the new one, then turns the
                // adapter's selectable mode on, gives it the new list and redraws.
                searchResults.clear();
                searchResults = nets;
                selectAdapter.setSelectable(true);
                selectAdapter.setNets(searchResults);
                selectAdapter.notifyDataSetChanged();
            }

            // Errors are only logged, and the previous results stay on screen.
            @Override
            public void onError(int code, String message) {
                LogUtils.logMessage("加载失败");
            }
        });
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_user, container, false);
            initViews(rootView);
        }
        // Read on every onCreateView, after the cached-view check, so it reflects the current
        // session.
        this.doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        return rootView;

    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Lets the caller react after the dialog closes, including after saveSelectedUsers dismisses
     * it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
