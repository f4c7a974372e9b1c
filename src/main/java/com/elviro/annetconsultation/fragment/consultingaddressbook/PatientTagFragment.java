/*
 * Lists the doctor's patient labels in a pull-to-refresh list and lets the doctor create new ones.
 * loadTags fetches all labels from ConsultApi and replaces the contents of the shared labels list
 * that the adapter renders. It runs when the view is first created, on every resume and on a
 * pull-down. The add button opens a dialog whose confirm button passes the typed name to addTag,
 * which reloads the list once the server accepts it. Tapping a label opens LabelMangerActivity for
 * that label's id.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.LabelMangerActivity;
import com.elviro.annetconsultation.adapter.LabelAdapter;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.Label;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PatientTagFragment extends Fragment {

    private RecyclerView recyclerView;
    private LabelAdapter tagAdapter;
    private View rootView;
    private TextView addTagButton;
    /**
     * Final and shared with LabelAdapter, so loads clear and refill it rather than replacing it.
     */
    private final List<Label> labels = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Sends the new label for the current doctor. On success it closes the input dialog, shows a
     * success toast and reloads the labels, and on failure it leaves the dialog open with the
     * typed name.
     */
    private void addTag(String labelName, DialogInterface dialog) {
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        // A blank doctor id logs a message, stops any refresh animation and leaves the dialog
        // open.
        if (CommonUtil.isBlank(doctorId)) {
            LogUtils.logMessage(" 医生ID不能为空");
            stopRefreshing();
            return;
        }
        ConsultApi.addLabel(doctorId, labelName, new ValueCallBack<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                dialog.dismiss();
                ToastUtils.showSuccess("添加标签成功");
                loadTags();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showFailure("添加标签失败");
            }
        });
    }


    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            // Labels are not paged, so a pull-up only ends the load-more animation at once.
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                PatientTagFragment.this.refreshLayout.finishLoadmore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadTags();
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_tag);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        tagAdapter = new LabelAdapter(labels);
        tagAdapter.setOnItemClickListener(position -> {
            PatientTagFragment.this.openLabelManager(position);
        });
        recyclerView.setAdapter(tagAdapter);
        refreshTagAdapter();
        addTagButton = rootView.findViewById(R.id.tv_add_tag);
        addTagButton.setOnClickListener(view -> PatientTagFragment.this.onAddTagClick(view));
    }


    /**
     * The position indexes labels, the list the adapter renders, and the label's id is passed as
     * the "labelId" extra.
     */
    private void openLabelManager(int position) {
        Label label = labels.get(position);
        Intent intent = new Intent(this.getContext(), LabelMangerActivity.class);
        intent.putExtra("labelId", label.getId());
        this.getActivity().startActivity(intent);
    }

    private void onAddTagClick(View view) {
        showAddTagDialog();
    }


    /**
     * A blank name is rejected with a toast and the dialog stays open. Otherwise addTag receives
     * the dialog so that it can close it on success.
     */
    private void onConfirmTagInput(CustomDialog.Builder builder, DialogInterface dialog, int which) {
        String tagName = builder.getInputText();
        if (!CommonUtil.isBlank(tagName)) {
            addTag(tagName, dialog);
        } else {
            ToastUtils.showToast("标签名称不能为空");
        }
    }


    /**
     * The guard matters because the adapter only exists after initViews, which needs rootView.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshTagAdapter() {
        if (rootView != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The positive button captures the builder so that the input text can be read from it when the
     * user confirms.
     */
    private void showAddTagDialog() {
        CustomDialog.Builder tagDialogBuilder = new CustomDialog.Builder(getActivity());
        tagDialogBuilder.setContentLayout(R.layout.view_edittext_dialog);
        tagDialogBuilder.setPositiveButton("创建", (dialog, which) -> PatientTagFragment.this.onConfirmTagInput(tagDialogBuilder, dialog, which));
        tagDialogBuilder.setNegativeButton(CommonUtil.getString(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        tagDialogBuilder.setTitle("新建标签");
        tagDialogBuilder.create().show();
    }

    /**
     * Fetches all labels for the current doctor and replaces the list contents, so a null result
     * leaves it empty. An error is logged and stops the refresh animation, and the old labels stay
     * on screen.
     */
    private void loadTags() {
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            LogUtils.logMessage(" 医生ID不能为空");
            stopRefreshing();
            return;
        }
        ConsultApi.getLabels(doctorId, new ValueCallBack<List<Label>>() {

            @Override
            public void onSuccess(List<Label> value) {
                PatientTagFragment.this.stopRefreshing();
                PatientTagFragment.this.labels.clear();
                if (null != value) {
                    PatientTagFragment.this.labels.addAll(value);
                }
                PatientTagFragment.this.refreshTagAdapter();
            }

            @Override
            public void onError(int code, String message) {
                PatientTagFragment.this.stopRefreshing();
                LogUtils.info(message);
            }
        });

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, and later calls return the cached view without
        // reloading.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_tag, container, false);
            initViews();
            loadTags();
            refreshTagAdapter();
        }
        return rootView;
    }

    /**
     * This runs after onCreateView and again whenever the fragment resumes, such as on return from
     * the label manager screen, so label changes made there appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTags();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
