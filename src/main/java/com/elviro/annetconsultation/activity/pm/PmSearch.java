/*
 * Screen with a selectable text view whose text-selection menu carries two custom actions. One
 * sends the selected text to a lexer service and shows the returned Lexer list in a
 * LexerListFragment dialog. The other sends it to a translation service and opens a PubMed search
 * for the translation in a web view. Each request shows a loading dialog that its response handler
 * or error callback dismisses, and both handlers count only a code of 0 as success and log the raw
 * reply.
 */
package com.elviro.annetconsultation.activity.pm;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Lexer;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ViewUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ResourceUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PmSearch extends BaseActivity {
    private TextView searchText;

    /**
     * Posts a JSON body with a single "text" key; onLexerResponse handles the reply.
     */
    private void searchLexer(String text) {
        DialogUtil.showLoading(this);
        HashMap requestBody = new HashMap<>();
        requestBody.put("text", text);
        VolleyRequestManager.getInstance().postJsonWithBody("http://203.0.113.10:9990/vh1/option/smartMed/lexer", (jsonObject) -> {
            onLexerResponse(jsonObject);
        }, (error) -> {
            LogUtils.error(error);
            DialogUtil.dismissLoading();
        }, requestBody);
    }

    private void initViews() {
        initTitleBar();
        titleBar.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightView.setVisibility(View.INVISIBLE);
        ViewUtils.setText(titleText, ResourceUtils.getString(R.string.about_annet));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this::onBackClicked);
        searchText = findViewById(R.id.tv_text);
        searchText.setOnClickListener(this::onTextClicked);
        // Replaces the menu shown for a text selection so that it offers the notes and search
        // items from the menu resource.
        searchText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                if (inflater != null) {
                    inflater.inflate(R.menu.manus_menu, menu);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed on refresh.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The notes item sends the selection to searchLexer, and the search item below
                // sends it to translate.
                if (item.getItemId() == R.id.notes) {
                    if (searchText == null)
                        return false;
                    searchText.getTextSize();

                    // The selection is read only while the text view has focus; otherwise no
                    // request is sent.
                    if (searchText.isFocused()) {
                        final int selStart = searchText.getSelectionStart();
                        final int selEnd = searchText
                                .getSelectionEnd();

                        // The selection may run backwards, so order and clamp its bounds
                        int min = 0;
                        int max = Math.min(selStart, selEnd);
                        min = Math.max(min, max);

                        max = Math.max(0, Math.max(selStart, selEnd));

                        // Example: a selection dragged from 8 back to 3 gives min 3 and max 8, so
                        // characters 3 to 7 are sent; with no selection (-1, -1) both bounds
                        // become 0, giving an empty string.
                        String sub = searchText
                                .getText()
                                .toString().substring(min, max);
                        searchLexer(sub);
                    }
                } else if (item.getItemId() == R.id.search) {
                    if (searchText == null)
                        return false;
                    searchText.getTextSize();

                    if (searchText.isFocused()) {
                        final int selStart = searchText.getSelectionStart();
                        final int selEnd = searchText
                                .getSelectionEnd();

                        // The selection may run backwards, so order and clamp its bounds
                        int min = 0;
                        int max = Math.min(selStart, selEnd);
                        min = Math.max(min, max);

                        max = Math.max(0, Math.max(selStart, selEnd));

                        String sub = searchText
                                .getText()
                                .toString().substring(min, max);
                        translate(sub);
                    }
                }
                // Returns false for both items, reporting the click as not handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    private void onLexerResponse(JSONObject json) {
        DialogUtil.dismissLoading();
        int code = json.optInt("code", -1);
        JSONArray data = json.optJSONArray("data");
        if (code == 0) {
            // The data array is serialised again and parsed into Lexer objects; a null or empty
            // result shows a failure toast instead of the dialog.
            List<Lexer> lexers = JsonUtils.parseList(data.toString(), Lexer[].class);
            if (lexers != null && lexers.size() > 0) {

                if (getFragmentManager() != null) {
                    // An existing dialog is found by tag and reused, so later results update one
                    // fragment; setLexers runs before show so that a live view is refreshed.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("LexerListFragment");
                    LexerListFragment lexerListFragment = fragment == null ? new LexerListFragment() : (LexerListFragment) fragment;
                    lexerListFragment.setLexers(lexers);
                    lexerListFragment.show(getSupportFragmentManager(), "LexerListFragment");
                }
            } else {
                ToastUtils.show("分词失败");
            }
        }
        LogUtils.info(json.toString());
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onTextClicked(View view) {
        onAboutClicked();
    }

    /**
     * Works like LexerListFragment.onTranslateResponse but shows no toast.
     */
    private void onTranslateResponse(JSONObject json) {
        DialogUtil.dismissLoading();
        int code = json.optInt("code", -1);
        JSONObject data = json.optJSONObject("data");
        if (code == 0) {
            String translate = data.optString("translate");

            // The translated text is encoded and appended to the query string.
            String url = "https://pubmed.ncbi.nlm.nih.gov/?term=" + Uri.encode(translate);
            X5WebViewActivity.startWithTitle(this, url, "医循");
        }
        LogUtils.info(json.toString());
    }

    /**
     * Sends the same request as in LexerListFragment, and this activity's onTranslateResponse
     * handles the reply.
     */
    private void translate(String query) {
        DialogUtil.showLoading(this);
        HashMap requestBody = new HashMap<>();
        requestBody.put("query", query);
        VolleyRequestManager.getInstance().postJsonWithBody("http://203.0.113.10:9990/vh1/option/translate/youdao", (jsonObject) -> {
            onTranslateResponse(jsonObject);
        }, (error) -> {
            LogUtils.error(error);
            DialogUtil.dismissLoading();
        }, requestBody);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, which looks up its views.
        setContentView(R.layout.activity_pm_search);
        initViews();
    }

    private void onAboutClicked() {
    }

}
