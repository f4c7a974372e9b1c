/*
 * Lists the forms passed in the "FormMsg" extra by title, adding the creation time when present,
 * and opens the tapped form in X5WebViewActivity. The titles list is built in the same order as
 * forms, so a list position indexes both.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊室的表单（随访单、问卷）列表：按标题列出，点开一张在网页中查看（完整地址，没有时为地址加参数）。
 * extras：FormMsg（List&lt;FormMsg&gt;）。
 */
public class ConsultingFormActivity extends BaseActivity {

    private final List<FormMsg> forms = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_form_list);
        initHeadView();
        titleText.setText(R.string.consulting_form_title);
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);

        // A missing extra leaves the list empty.
        List<FormMsg> list = (List<FormMsg>) getIntent().getSerializableExtra("FormMsg");
        if (list != null) {
            forms.addAll(list);
        }
        List<String> titles = new ArrayList<>();
        for (FormMsg form : forms) {
            // Example: title "Follow-up" with createTime "T" gives "Follow-up  T"; a blank time
            // gives the title alone.
            titles.add(form.getTitle() + (CommonUtil.isBlank(form.getCreateTime()) ? "" : "  " + form.getCreateTime()));
        }
        ListView listView = (ListView) findViewById(R.id.lv_consulting_forms);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> openForm(forms.get(position)));
    }

    private void openForm(FormMsg form) {
        String url = form.getFullUrl();
        if (CommonUtil.isBlank(url)) {
            // Example: url "form/a" with param "id=5" gives "form/a?id=5"; a blank param gives the
            // url alone.
            url = CommonUtil.isBlank(form.getUrlParam()) ? form.getUrl() : form.getUrl() + "?" + form.getUrlParam();
        }
        X5WebViewActivity.startWithTitle(this, url, form.getTitle());
    }
}
