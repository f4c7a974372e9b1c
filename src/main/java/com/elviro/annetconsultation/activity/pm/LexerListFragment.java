/*
 * Dialog fragment that lists Lexer items in a flow layout, where each item can be tapped. A host
 * hands the list in through setLexers, either before or after the view exists; the adapter reads
 * the field on every bind, so a later notify is enough. Tapping an item posts its text to a
 * translation service behind a loading dialog, and on success opens a PubMed search for the
 * translated text in a web view. The inflated root view is cached across onCreateView calls and
 * detached from any old parent before it is returned.
 */
package com.elviro.annetconsultation.activity.pm;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Lexer;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ViewUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.FlowLayoutManager;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LexerListFragment extends BaseFullScreenDialogFragment {
    /**
     * Cached inflated layout; a non-null value also tells setLexers that the view has been built.
     */
    private View rootView;
    private RecyclerView lexerRecycler;
    /**
     * Shared with the adapter, which reads it on every bind and count; when it is null the list
     * has zero rows.
     */
    private List<Lexer> lexers;
    private RecyclerView.Adapter<LexerViewHolder> adapter;

    private void initViews(View rootView) {
        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this::onBackClicked);
        lexerRecycler = rootView.findViewById(R.id.rv_lexer);
        lexerRecycler.setNestedScrollingEnabled(false);
        lexerRecycler.setLayoutManager(new FlowLayoutManager());
        // The adapter is built once and kept, so a recreated view reuses it and its tie to the
        // lexers field.
        if (adapter == null) {
            adapter = new RecyclerView.Adapter<LexerViewHolder>() {

                @Override
                public void onBindViewHolder(@NonNull LexerViewHolder holder, int position) {
                    Lexer lexer = lexers.get(position);
                    // A null entry skips setText, so that row keeps the text it had before.
                    if (lexer != null) {
                        ViewUtils.setText(holder.textView, lexer.getItem());
                    }
                }

                @NonNull
                @Override
                public LexerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new LexerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_overview_setting, parent, false));
                }

                @Override
                public int getItemCount() {
                    return lexers == null ? 0 : lexers.size();
                }
            };
        }
        lexerRecycler.setAdapter(adapter);
        // Refreshes the adapter with any list that was set before the view existed.
        setLexers(lexers);
    }

    private void onBackClicked(View view) {
        dismiss();
    }

    private void onTranslateResponse(String query, JSONObject json) {
        DialogUtil.dismissLoading();
        // A missing code defaults to -1, so only an explicit 0 counts as success; any other reply
        // is only logged.
        int code = json.optInt("code", -1);
        JSONObject data = json.optJSONObject("data");
        if (code == 0) {
            String translate = data.optString("translate");
            // The toast shows the original term followed directly by its translation.
            ToastUtils.show("检索：" + query + translate);
            // The translated text is encoded before it is appended to the query string.
            String url = "https://pubmed.ncbi.nlm.nih.gov/?term=" + Uri.encode(translate);
            X5WebViewActivity.startWithTitle(getActivity(), url, "医循");
        }
        LogUtils.info(json.toString());
    }

    private class LexerViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        LexerViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_lexer);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // Looks up the term by the holder's adapter position at click time, so it matches the
            // list bound now.
            translate(lexers.get(getAdapterPosition()).getItem());
        }
    }

    /**
     * Posts a JSON body with a single "query" key; the loading dialog stays up until the success
     * or the error callback dismisses it.
     */
    private void translate(String query) {
        DialogUtil.showLoading(getActivity());
        HashMap requestBody = new HashMap<>();
        requestBody.put("query", query);
        VolleyRequestManager.getInstance().postJsonWithBody("http://203.0.113.10:9990/vh1/option/translate/youdao", (jsonObject) -> {
            onTranslateResponse(query, jsonObject);
        }, (error) -> {
            LogUtils.error(error);
            DialogUtil.dismissLoading();
        }, requestBody);
    }

    public void setLexers(List<Lexer> lexers) {
        this.lexers = lexers;
        // notifyDataSetChanged is needed only once the view and adapter exist; otherwise initViews
        // picks up the field later.
        if (rootView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes the dialog window to its content and centres it; this step is skipped when the
        // dialog has no window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lexer_list, container, false);
            initViews(rootView);
        }
        // initViews runs on every onCreateView, so listeners, the layout manager and the adapter
        // are attached to the cached view again each time.
        initViews(rootView);
        // A cached view still attached to an earlier container has to be removed first, since a
        // view that has a parent cannot be added again.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
