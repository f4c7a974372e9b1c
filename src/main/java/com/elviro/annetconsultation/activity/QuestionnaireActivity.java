/*
 * Lists the questionnaires passed in the intent and opens a tapped one's template URL in a web
 * view. A static method sends a questionnaire to the consulting room number read from the same
 * intent. consultingRoomNo is static so submitQuestionnaire can run without an instance. It uses
 * the value from the most recently created screen, and null if none has been created.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.QuestionnaireAdapter;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.elviro.annetconsultation.engine.ApiEngine;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class QuestionnaireActivity extends BaseActivity {
    private ListView listView;
    private static String consultingRoomNo;

    private void initAdapter() {
        // The list from the "Questionnaire" extra backs both the adapter and the click handler, so
        // a row's position indexes the matching questionnaire.
        List<Questionnaire> mQuestionnaireList = (List<Questionnaire>) getIntent().getSerializableExtra("Questionnaire");
        // Each new instance overwrites the shared room number that later submissions use.
        consultingRoomNo = getIntent().getStringExtra("consultingRoomNo");
        QuestionnaireAdapter questionnaireAdapter = new QuestionnaireAdapter(this, mQuestionnaireList, R.layout.item_questionnaire_form);
        listView.setAdapter(questionnaireAdapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            onFormItemClick(mQuestionnaireList, adapterView, view, position, id);
        });
    }

    private void initViews() {
        View backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this::onBackClick);

        listView = (ListView) findViewById(R.id.lv_form);
    }

    private void onFormItemClick(List<Questionnaire> mQuestionnaireList, AdapterView adapterView, View view, int position, long id) {
        Questionnaire questionnaire = mQuestionnaireList.get(position);
        String templateUrl = questionnaire.getTemplate_url();
        // An empty template URL shows a toast and opens nothing.
        if (CommonUtil.isEmpty(templateUrl)) {
            ToastUtils.show("问卷未设置链接");
            return;
        }
        // The web view opens with an empty title string.
        X5WebViewActivity.startWithTitle(QuestionnaireActivity.this, templateUrl, "");
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void submitQuestionnaire(Questionnaire questionnaire) {
        // The outcome is only shown as a toast: a success message, or the error text from the
        // callback.
        ApiEngine.sendQuestionnaire(questionnaire, consultingRoomNo, new ValueCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean info) {
                ToastUtils.show("发送成功");
            }

            @Override
            public void onError(int code, String error) {
                ToastUtils.show(error);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_form);

        // initViews must come first because initAdapter sets the adapter on the listView found
        // here.
        initViews();
        initAdapter();
    }
}
