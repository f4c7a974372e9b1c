/*
 * Shows a full-screen dialog with a search field, a cancel button and a results list. The back
 * button is wired to dismiss but hidden straight away, so cancel is the visible way out, and both
 * buttons only call dismiss. Each edit to the search field calls onSearchTextChanged, which reads
 * the trimmed text and returns when it is blank. The results RecyclerView gets a linear layout
 * manager here and no adapter.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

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

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class SearchAddressBookFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageView backButton;
    private EditText searchEdit;
    private TextView cancelButton;
    private RecyclerView resultList;


    private void initViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> onBackClick(v));
        // Hidden after its listener is set, so it can only dismiss the dialog if it is made
        // visible again.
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
                if (editable != null) {
                    CommonUtil.isBlank(editable.toString());
                }
                SearchAddressBookFragment.this.onSearchTextChanged();
            }
        });
        cancelButton = view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        // 获取RecyclerView
         resultList = view.findViewById(R.id.rv_conversation_list);
        // 创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        resultList.setLayoutManager(layoutManager);
    }


    private void onBackClick(View view) {
        this.dismiss();
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    private void onSearchTextChanged() {
        // The text is trimmed, so input made only of spaces counts as blank.
        String keyword = searchEdit.getText().toString().trim();
        if (CommonUtil.isBlank(keyword)) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are found and listeners added only once, and the cached root view is returned
        // after that.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_conversation, container, false);
            initViews(rootView);
        }
        return rootView;
    }
}
