/*
 * Shows a list of academic items and lets the user close an inline comment panel before leaving
 * the screen. onCreate inflates the layout, sets up the header and the list adapter, then asks the
 * presenter to load data. The presenter answers through showAcademics or showError. The adapter is
 * given the academics list and the comment panel held here, so a refresh rewrites that same list
 * in place and then notifies the adapter. A back press first hides an open comment panel and its
 * keyboard, and only a later press closes the screen.
 */
package com.elviro.annetconsultation.activity.academiclist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.AcademicAdapter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class AcademicListActivity extends MVPBaseActivity<AcademicListView, AcademicListPresenter> implements AcademicListView {

    private ListView academicList;
    /**
     * The adapter is given this list directly, so showAcademics changes it in place with clear and
     * addAll and never replaces it; a new list would leave the adapter showing the old one.
     */
    private final List<AcademicBean> academics = new ArrayList<>();
    private AcademicAdapter adapter;
    /**
     * The comment input panel, which is also handed to the adapter; whether it is visible decides
     * what the back key does.
     */
    private LinearLayout commentLayout;


    /**
     * Hides the soft keyboard using the field's window token, then drops the field's focus; if the
     * input service is unavailable, only the focus is cleared.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
    }


    private void initData() {
        presenter.loadAcademics();
    }


    private void initViews() {
        // headLayout is assigned before setupHeader, and the header fields below are used only
        // after setupHeader has run.
        headLayout = findViewById(R.id.include_academic_head);
        setupHeader();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        rightView.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.academic_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backImage.setOnClickListener(view->onBackClick(view));

        academicList = findViewById(R.id.lv_academic);
        commentLayout = findViewById(R.id.ll_academic_comment_send);
        // The adapter is built only once, so it stays bound to the same academics list and comment
        // panel.
        if (null == adapter) {
            adapter = new AcademicAdapter(this, academics, R.layout.item_academic, commentLayout);
        }
        academicList.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void showError(String message) {
        LogUtils.logMessage(message);
        ToastUtils.show(message);
    }

    @Override
    public void onBackPressed() {
        // With the comment panel hidden, the normal back behaviour runs; with it visible, this
        // press only hides the keyboard and the panel, and the screen stays open.
        if (commentLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            return;
        }
        EditText etComment = commentLayout.findViewById(R.id.et_academic_comment);
        hideKeyboard(etComment);
        commentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_list);
        // The views come first because showAcademics, which the load leads to, calls
        // notifyDataSetChanged on the adapter that initViews creates.
        initViews();
        initData();
    }

    @Override
    public void showAcademics(List<AcademicBean> academics) {
        // Clearing first means a null or empty result empties the list instead of keeping stale
        // rows; for example, 5 old rows followed by an empty result leave 0 rows.
        this.academics.clear();
        if (academics != null) {
            if (academics.size() > 0) {
                this.academics.addAll(academics);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
