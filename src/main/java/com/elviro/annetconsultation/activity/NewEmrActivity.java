/*
 * Displays one medical record text for a patient and lets the user send a selection of it to a
 * remote word splitter. onCreate fills the header and finds the views in initViews, then
 * loadEmrData fetches the record in the background by the EMRID intent extra. When the text
 * arrives, showEmrContent removes a trailing KEYWORDS= section, highlights those terms and turns
 * on text selection with a custom menu. Choosing the notes item posts the selected text through
 * searchLexer, and showLexerResult opens LexerListFragment with the parsed terms. Tapping the text
 * twice within a second switches its size between 16 and 24 sp.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.pm.LexerListFragment;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Lexer;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewEmrActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView contentScroll;
    private TextView contentText;
    private TextView noDataText;
    /**
     * Stays null until parseKeywords finds a non-empty list after the marker; showEmrContent
     * checks it for null to choose between highlighted and plain text.
     */
    private String[] keywords;
    /**
     * Read from the intent in initViews; the value 1 makes the header use ConsultationInfo instead
     * of HospitalCache.
     */
    private int consultationMode;
    /**
     * Time of a pending first tap in milliseconds; 0 means no tap is waiting, which is how
     * zoomTextView tells a first tap from a second.
     */
    private long firstTapTime = 0;
    private long secondTapTime = 0;
    // 当前设置的字体大小
    private int textSizeSp = 16;
    private View rootLayout;

    /**
     * 缩放或者还原textview
     */
    private void zoomTextView() {
        // Example: a tap at 5000 ms stores firstTapTime = 5000; a tap at 5600 ms gives diff 600,
        // switches 16 to 24 sp and resets firstTapTime to 0, so a third tap starts a new pair. A
        // gap of exactly 1000 ms passes the outer test but not the inner one, so it clears the
        // pending tap without resizing.
        secondTapTime = System.currentTimeMillis();
        if (firstTapTime != 0 && (secondTapTime - firstTapTime) <= 1000) {//双击
            long diff = secondTapTime - firstTapTime;
            //两次点击时间差小于1秒时设置文字
            if (diff < 1000) {
                textSizeSp = 16 == textSizeSp ? 24 : 16;
                contentText.setTextSize(textSizeSp);
            }
            firstTapTime = 0;
        } else {//单击
            firstTapTime = secondTapTime;
        }
        secondTapTime = 0;
    }

    /**
     * 解析病历的标识关键词，不显示，当用于分词时候高亮KEYWORDS=A;B;C
     */
    private String parseKeywords(String emrContent) {
        // Example: "abc KEYWORDS=A;B" returns "abc " and sets keywords to {"A", "B"}. With nothing
        // after the marker, keywords is left as it was, since this method only assigns it and
        // never clears it.
        if (emrContent.contains("KEYWORDS=")) {
            String[] args = emrContent.split("KEYWORDS=", 2);
            if (args.length == 2) {
                if (!args[1].isEmpty())
                    keywords = args[1].split(";");
                return args[0];
            } else {
                return "";
            }
        }
        return emrContent;
    }

    private void initTextSelectAction() {
        // Replaces the text view's selection menu with manus_menu, so the notes and search items
        // appear when text is selected.
        contentText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                if (inflater != null)
                    inflater.inflate(R.menu.manus_menu, menu);
                // Returning true is what lets the action mode start at all.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False reports that the menu was not changed on prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The selection bounds are ordered and clamped at 0, so a selection dragged
                // backwards still gives a valid range; for example, start 12 and end 5 give
                // substring(5, 12). The text is sent only while the view has focus.
                if (item.getItemId() == R.id.notes) {
                    if (contentText == null)
                        return false;
                    float max = contentText.getTextSize();
                    if (contentText.isFocused()) {
                        int selectionStart = contentText.getSelectionStart();
                        int selectionEnd = contentText.getSelectionEnd();
                        int min = Math.max(0, Math.min(selectionStart, selectionEnd));
                        int max1 = Math.max(0, Math.max(selectionStart, selectionEnd));
                        String substring = contentText.getText().toString().substring(min, max1);
                        searchLexer(substring);
                    }
                } else if (item.getItemId() == R.id.search) {
                    if (contentText == null)
                        return false;
                    float max = contentText.getTextSize();
                    if (contentText.isFocused()) {
                        int selectionStart = contentText.getSelectionStart();
                        int selectionEnd = contentText.getSelectionEnd();
                        int min = Math.max(0, Math.min(selectionStart, selectionEnd));
                        int max1 = Math.max(0, Math.max(selectionStart, selectionEnd));
                        String substring = contentText.getText().toString().substring(min, max1);
                    }
                }
                // Both items return false, reporting the click as not consumed by this callback.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    private void searchLexer(String text) {
        // The progress dialog is closed in showLexerResult on a response, or in the error lambda
        // below on failure.
        DialogUtil.showProgressWithText(this, "大爆炸...");
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        // Sends the map {"text": text} as the JSON body; a successful response goes to
        // showLexerResult.
        VolleyRequestManager.getInstance()
                .postJsonWithBody("http://203.0.113.10:9990/vh1/option/smartMed/lexer",
                        this::showLexerResult,
                        error -> {
                            LogUtils.logError(error);
                            DialogUtil.dismiss();
                        }, params);
    }

    /**
     * 长按选中，查找
     */
    private boolean onSelectionLongClick(String emrContent, View view) {
        // Sends the whole string it is given rather than a selection, and returns true so the long
        // click counts as handled.
        searchLexer(emrContent);
        return true;
    }

    /**
     * 显示病历内容
     *
     * @param medicalRecordContent
     */
    private void showEmrContent(String medicalRecordContent) {
        // Selection must be enabled for the custom action mode set up next to appear.
        contentText.setTextIsSelectable(true);
        initTextSelectAction();
        // Parsing has to come before the null check below, because parseKeywords is what assigns
        // keywords.
        String content = parseKeywords(medicalRecordContent);
        contentScroll.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        if (keywords != null) {
            SpannableString spannString = CommonUtil.highlightKeywords(content, keywords);
            contentText.setText(spannString);
        } else
            contentText.setText(content);
    }

    /**
     * The anonymous task keeps a reference to this activity; the annotation only silences the lint
     * warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadEmrData() {
        DialogUtil.showWaitingDialog(this);
        // doInBackground runs off the UI thread and returns the record text only when the request
        // reports success, otherwise null. onPostExecute then runs on the UI thread, closes the
        // waiting dialog and shows either the content or a no-data message.
        new WebServiceTask<Object>() {
            @Override
            protected String doInBackground(Object... params) {
                if (params == null)
                    return "";
                Intent intent = getIntent();
                String emrId = intent.getStringExtra("EMRID");
                int consultationMode = intent.getIntExtra("consultationMode", 0);
                // The mode is read again from the intent here rather than from the field set in
                // initViews.
                if (!CommonUtil.isEmpty(emrId)) {
                    CDSRequestResult result = CdsRequestManager.getInstance().getEmrData(emrId, consultationMode);
                    if (result != null && result.isRequestSuccess()) {
                        return result.getData();
                    } else return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String emr) {
                DialogUtil.dismiss();
                if (!CommonUtil.isEmpty(emr)) {
                    showEmrContent(emr);
                } else {
                    contentScroll.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    // The wording of the no-data message follows the application-wide consultation
                    // flag, not the intent's consultationMode.
                    if (CCPApplication.getInstance().isConsultationMode()) {
                        UiUtils.setText(noDataText, CommonUtil.getString(R.string.consultation_no_data));
                    } else {
                        UiUtils.setText(noDataText, CommonUtil.getString(R.string.current_no_data));
                    }
                    LogUtils.warn(NewEmrActivity.class, "通过emrId获取emrData失败" + emr);
                }
            }
        }.executeProxy();
    }

    private void initViews() {
        initBaseHead();
        baseHeadLayout.setBackgroundResource(R.color.common_bg_gray);
        baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRightImage.setVisibility(View.GONE);
        rootLayout = findViewById(R.id.ll_root_new_emr);
        Intent intent = getIntent();
        consultationMode = intent.getIntExtra("consultationMode", 0);
        String title = intent.getStringExtra("EMRNAME");
        // Mode 1 takes name, bed and age from ConsultationInfo. Otherwise the focused patient of
        // the cached hospital is used, or the HospitalCache values when no hospital is cached. If
        // a hospital is cached but has no focused patient, the header fields are left unchanged.
        if (consultationMode == 1) {
            baseHeadPatientName.setText(ConsultationInfo.getPatientName());
            UiUtils.setBedNoText(baseHeadBedNo, ConsultationInfo.getBedNo());
            baseHeadPatientAge.setText(ConsultationInfo.getAge());
        } else {
            NewHospitalBean hospitalBean = HospitalCache.getHospital();
            if (hospitalBean != null) {
                PatientBean patientBean = hospitalBean.getFocusPatient();
                if (patientBean != null) {
                    UiUtils.setText(baseHeadPatientName, patientBean.getPatientName());
                    UiUtils.setBedNoText(baseHeadBedNo, patientBean.getBedNo());
                    UiUtils.setText(baseHeadPatientAge, patientBean.getAge());
                }
            } else {
                UiUtils.setText(baseHeadPatientName, HospitalCache.getPatientName());
                UiUtils.setBedNoText(baseHeadBedNo, HospitalCache.getBedNo());
                UiUtils.setText(baseHeadPatientAge, HospitalCache.getAge());
            }
        }
        baseHeadPatientLayout.setVisibility(View.VISIBLE);
        // Falls back to the generic record title when the intent carries no EMRNAME.
        if (CommonUtil.isEmpty(title)) {
            baseHeadPatientTitle.setText(CommonUtil.getString(R.string.medical_emr));
        } else
            baseHeadPatientTitle.setText(title);

        baseHeadBack.setOnClickListener(this);
        baseHeadRight.setVisibility(View.INVISIBLE);
        baseHeadBack.setOnClickListener(this);
        contentScroll = (ScrollView) findViewById(R.id.sv_item_emr);
        contentText = (TextView) findViewById(R.id.tv_emr);
        // Clicks on the record text go to onClick, which calls zoomTextView for double-tap
        // resizing.
        contentText.setOnClickListener(this);
        noDataText = (TextView) findViewById(R.id.tv_emr_item_no_data);
    }

    private void showLexerResult(JSONObject response) {
        DialogUtil.dismiss();
        // A missing code defaults to -1, so only an explicit 0 goes on to parse terms; any other
        // code only reaches the debug log below.
        int code = response.optInt("code", -1);
        JSONArray jsonArray = response.optJSONArray("data");
        if (code == 0) {
            List<Lexer> lexers = JsonUtils.parseList(jsonArray.toString(), Lexer[].class);
            if (lexers == null || lexers.size() <= 0) {
                ToastUtils.show("分词失败");
            } else {
                if (getFragmentManager() != null) {
                    // Looks up an existing fragment by tag and reuses it, so a second search
                    // refreshes its lexers instead of creating a new instance.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("LexerListFragment");
                    LexerListFragment lexerListFragment = (LexerListFragment) (fragment == null ?
                            new LexerListFragment()
                            : fragment);
                    lexerListFragment.setLexers(lexers);
                    lexerListFragment.show(getSupportFragmentManager(), "LexerListFragment");
                }
            }
        }
        // The raw response is logged in every case, including failures.
        LogUtils.debug(response.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_emr);
        // The views must be found before loading starts, because onPostExecute and showEmrContent
        // use contentScroll, contentText and noDataText.
        initViews();
        loadEmrData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and passes rootLayout, which initViews set, together with the
        // current user name and two 1000 values.
        new ListLoadingHelper().show(this, rootLayout, UserSession.getUserName(), 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the record text are handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_emr:
                zoomTextView();
                break;
        }
    }
}
